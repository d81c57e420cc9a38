package dorranix.lite;

public class Shot {
	
	public static class Point {
		
		int x = 0;
		int y = 0;
		
		public Point(int x, int y) {
			
			this.x = x;
			this.y = y;
		}
		
		/**
		 * Determina si el punto se encuentra dentro de un cuadrado.
		 * 
		 * Basta con 2 puntos opuestos (esquina inferior y esquina superior)
		 * para validar.
		 * 
		 * @param p1 El punto 1
		 * @param p2 El punto 2
		 * @return boolean true si se encuentra adentro
		 */
		public boolean insideSquare(Point p1, Point p2) {
			
			// Edges count as inside. p1 must be the lower corner and p2 the upper one, because
			// swapped corners match no point.
			boolean isValid = false;
			if (this.x >= p1.x && this.x <= p2.x) {
				
				if (this.y >= p1.y && this.y <= p2.y) {
					
					isValid = true;
				}
			}
			
			return isValid;
		}
		
		/**
		 * Determina si el punto se encuentra dentro de un triangulo.
		 * 
		 * @param p1 El punto 1
		 * @param p2 El punto 2
		 * @param p3 El punto 3
		 * @return boolean true si se encuentra adentro
		 */
		public boolean insideTriangle(Point p1, Point p2, Point p3) {
			
		    boolean b1, b2, b3;
		    
		    // The point is inside when all three cross products share a sign, which works for
		    // either winding. A zero counts as non-negative.
		    b1 = sign(this, p1, p2) < 0.0f;
		    b2 = sign(this, p2, p3) < 0.0f;
		    b3 = sign(this, p3, p1) < 0.0f;
		    
		    return ((b1 == b2) && (b2 == b3));
		}

		private float sign(Point p1, Point p2, Point p3) {
		    
			// 2D cross product, computed in int and widened to float.
			return (p1.x - p3.x) * (p2.y - p3.y) - (p2.x - p3.x) * (p1.y - p3.y);
		}
	}
	
	/**
	 * Each row is a region. Four values are the rectangle x1, y1, x2, y2, and rows of any other
	 * length are ignored.
	 */
	public static final int[][] PenaltyCollisionMap = { {15, 55, 84, 91} };
	
	public long id = 0;
	
	public int x;
	
	public int y;
	
	public int estado = Shot.MARCADO;
	
	public int accion = CARGADO;	

	public final static int FALLADO = 0;
	
	public final static int ANOTADO = 1;
	
	public final static int MARCADO = 2;
	
	public final static int CARGADO = 3;
	
	public final static int CREADO = 4;
	
	public final static int BORRADO = 5;
	
	public Shot(int estadoTiro, int x, int y) {
		
		this.x = x;
		this.y = y;
		this.estado = estadoTiro;
	}
	
	/**
	 * Returns ANOTADO if the point is in any rectangle, otherwise MARCADO. For example, (50, 60)
	 * gives ANOTADO and (10, 60) gives MARCADO.
	 */
	public static int locate(Point point) {
		
		int tipoTiro = MARCADO;
		
		for(int i = 0; i < PenaltyCollisionMap.length; i++) {
			
			if (PenaltyCollisionMap[i].length == 4) { // Cuadrado
				
				Point p1 = new Point(PenaltyCollisionMap[i][0], PenaltyCollisionMap[i][1]);
				Point p2 = new Point(PenaltyCollisionMap[i][2], PenaltyCollisionMap[i][3]);
				
				if (point.insideSquare(p1, p2)) {
					
					tipoTiro = ANOTADO;
					
					break;
				}
			}
		}
		
		return (tipoTiro);
	}
}
