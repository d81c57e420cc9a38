package dorranix.lite;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import dorranix.pr0.R;

public class Player implements Comparable<Player> {
	public String nombre, apellidos, fechaNacimiento, apodo, posicion, foto;

	public int dorsal, altura, peso, posicion_id = 0;

	public int id; // ID numerico

	private Team team;

	public boolean seleccionado; // Indica que su checkbox esta seleccionado
	public boolean alineado; // Indica que es titular en el siguiente partido
	public boolean expulsado; // Expulsado en el partido actual, no se podra
								// cambiar

	public int foto_id, matchCount = 0;

	/**
	 * The index is the quarter number. Totals and saving skip slot 0, and 0 as an argument means
	 * the whole match. Slots stay null until getQuarter creates them.
	 */
	private Quarter[] cuartos; // Un objeto Cuarto por cada cuarto posible
										// (Cuartos[1] es el primer cuarto)

	public Player(int id, Team equipo) {
		super();
		this.id = id; // ID en la DB
		setTeam(equipo); // Referencia al equipo al que pertenece
		seleccionado = false; // Por defecto no colocado
		alineado = false;
		expulsado = false;

		// Foto por defecto
		foto_id = R.drawable.jordan_small;

		// Control de minutos totales por partido y por cuartos
		cuartos = new Quarter[Match.minutosCuarto.length];
	}

	public Quarter[] getQuarters() {
		return cuartos;
	}

	// Devuelve el objeto encargado de contabilizar el cuarto que se le pide:
	// Si todavia no existe, lo crea en caliente
	public Quarter getQuarter(int cuarto) {
		// Creating on demand lets loops over 1.. call getQuarter without null checks. cuarto must
		// lie inside the array.
		if (cuartos[cuarto] == null)
			cuartos[cuarto] = new Quarter(cuarto, Match.minutosCuarto[cuarto]);
		return cuartos[cuarto];
	}

	// Devuelve el total de minutos del partido que ha jugado el jugador
	public int getMinutes() {
		int minutosJugados = 0;

		// Goes through getQuarter, so after this call every quarter from 1 exists.
		for (int i = 1; i < cuartos.length; i++) {
			minutosJugados += getQuarter(i).minutosJugados;
		}

		return minutosJugados;
	}

	// Coloca el equipo al que pertenece este jugador
	public void setTeam(Team equipo) {
		team = equipo;
	}

	// Devuelve el equipo al que pertenece este jugador
	public Team getTeam() {
		return team;
	}

	// Devuelve el nombre completo del jugador
	public String getFullName() {
		// With no nombre but apellidos set, the result starts with a space. Both null give an
		// empty string.
		String nombre = "";

		if (this.nombre != null)
			nombre += this.nombre;
		if (apellidos != null)
			nombre += " " + apellidos;

		return nombre;
	}

	public boolean estaExpulsado() {
		return estaExpulsado(0);
	}

	/**
	 * quarterId 0 totals the cards of quarters 1 onward. Any other id inside the array reads only
	 * that quarter, and an id past the end leaves both totals at 0. The slots are read directly
	 * rather than through getQuarter, so every quarter read must already exist.
	 */
	public boolean estaExpulsado(int quarterId) {
		// Conseguir el total de tarjetas amarillas y rojas
		int total_amarillas = 0, total_rojas = 0;

		// Todos las tarjetas de todo el partido
		if (quarterId == 0) {
			for (int i = 1; i < cuartos.length; i++) {
				total_amarillas += cuartos[i].tarjetas_amarillas;
				total_rojas += cuartos[i].tarjetas_rojas;
			}

		}
		// Solo las tarjetas de un cuarto en especifico
		else if (quarterId < cuartos.length) {
			total_amarillas = cuartos[quarterId].tarjetas_amarillas;
			total_rojas = cuartos[quarterId].tarjetas_rojas;

		}

		// The player is out once either count reaches its limit in Match.
		return (total_amarillas >= Match.maximoTarjetasAmarillas ||
		// Expulsado por rojas
				total_rojas >= Match.maximoTarjetasRojas);
	}

	// Indica que este jugador se ha convertido en titular y un momento
	// dado, contabilizando sus minutos; o dejara de serlo en ese momento.
	public void setAlineado(boolean alineadoNuevo, int cuarto, int minutoActual) {
		// Siempre actualizar los minutos primero
		updateMinutes(minutoActual, cuarto);
		// Minutes are settled before the flag changes, so the stretch up to minutoActual is
		// counted under the old state. Swapping these two steps would count time off the field, or
		// drop time on it.
		alineado = alineadoNuevo;
	}

	/**
	 * Adds the stretch since minutoUltimoCambio while the player is on the field and not sent off,
	 * then moves the mark to minutoActual, the quarter clock. Example: on from the start, a call
	 * at 7 gives 7 played and mark 7. A call at 12 adds 5 for 12. Taken off at 12, a call at 20
	 * only moves the mark. Back on, a call at 25 adds 5 for 17.
	 */
	public void updateMinutes(int minutoActual, int cuarto) {
		Quarter cuartoActual = getQuarter(cuarto);

		// Tiempo del partido en el que ha jugado
		int oldMinutos = cuartoActual.minutosJugados;

		// Si este tiempo es mayor que la anterior, continuar
		if (cuartoActual.minutosJugados < minutoActual) {
			// Si el jugador esta en el campo, toca
			// contar sus minutos
			if (alineado && !expulsado) {
				// Si es el primer cambio hasta el momento, agregar
				// de una vez el tiempo a los minutos
				if (cuartoActual.minutoUltimoCambio == 0)
					cuartoActual.minutosJugados = minutoActual;
				// Si ya hay un minuto de inicio, restar ambos y
				// agregarlo a Minutos
				else if (cuartoActual.minutoUltimoCambio < minutoActual) {
					cuartoActual.minutosJugados += (minutoActual - cuartoActual.minutoUltimoCambio);
				}
			}

			// En cualquier caso, buscamos una referencia desde la
			// que contar el siguiente cambio de minutos
			cuartoActual.minutoUltimoCambio = minutoActual;
		}

		// Si hubo cambios en los minutos, marcar el cuarto para guardarlo
		if (oldMinutos != cuartoActual.minutosJugados)
			cuartoActual.updated = true;
	}

	public void resetMinutes(int idCuarto) {
		Quarter q = getQuarter(idCuarto);

		q.minutoUltimoCambio = 0;
		q.minutosJugados = 0;
		q.updated = true;
	}

	/*
	 * Reinicia los minutos de todos los cuartos para este jugador
	 */
	public void resetMinutes() {
		// Starts at 0, so this also creates slot 0. Every quarter is marked updated, so the next
		// save rewrites quarters 1 onward with zero minutes and their other counters unchanged.
		for (int i = 0; i < cuartos.length; i++)
			resetMinutes(i);
	}

	/*
	 * Guarda todas sus propiedades en la base de datos
	 */
	public boolean save(Match partido) {

		// Estos datos son para cada cuarto diferente, hay que guardarlos
		// uno a uno
		for (int i = 1; i < cuartos.length; i++) {
			// Si este cuarto ha sufrido cambios, guardar sus nuevos datos
			if (cuartos[i] != null && cuartos[i].updated) {
				// 0 means there is no stats row yet for this match, player and quarter.
				int idEstadistica = this.getIdEstadistica(partido, i);

				// Guardar los datos del jugador tal y como estan en ese
				// momento
				if (idEstadistica == 0) {
					// The new row id is not kept from the insert, so the shot save looks it up
					// again. The insert must come before that lookup.
					Utils.db.insertPlayerStats(partido.id, id, i, cuartos[i].getValues());
					// Ahora guardar sus tiros (si hay alguno para este cuarto),
					this.saveShots(partido, i, this.getIdEstadistica(partido, i));
				} else {
					Utils.db.updatePlayerStats(partido.id, id, i, cuartos[i].getValues());
					this.saveShots(partido, i, idEstadistica);
				}

				// Cleared only after both the stats and the shots are written.
				cuartos[i].updated = false;
			}
		}

		// Always true. Slot 0 and quarters never created are not written.
		return true;
	}

	/*
	 * Obtiene el ID de un registro de estadisticas en concreto (si existe)
	 */
	private int getIdEstadistica(Match partido, int cuarto) {
		// Por defecto saldra al 0
		int id = 0;
		String sql = "SELECT idEstadistica FROM estadisticas WHERE idPartido=? AND idJugador=? AND idCuarto=?";

		// Sacar el ID de ese cuarto para este jugador en este partido
		Cursor cursor = Utils.db.getDatabase().rawQuery(sql,
				new String[] { String.valueOf(partido.id), String.valueOf(this.id), String.valueOf(cuarto) });

		// With no row, id stays 0, which save reads as not stored yet.
		if (cursor.moveToFirst()) {
			id = cursor.getInt(0);
		}

		cursor.close();
		return id;
	}

	/*
	 * Reinicia los tiros que hubiera registrados previamente
	 */
	@Deprecated
	public void resetShotPoints() {
		for (int i = 0; i < cuartos.length; i++) {
			if (cuartos[i] != null)
				cuartos[i].resetShots();
		}
	}

	/*
	 * Carga las estadisticas para este jugador en las posiciones
	 * correspondientes a cada cuarto
	 */
	public void loadStats(Match partido) {
		// Estos datos son para cada cuarto diferente, hay que recogerlos
		// individualmente desde la base de datos. Cada uno a su posicion
		// en el array
		for (int i = 1; i < Match.minutosCuarto.length; i++) {
			// Needs the team set. A quarter with no stored row is not created. Loading never sets
			// updated, so save does not write loaded data back unchanged.
			Cursor datosJugador = Utils.db.selectPlayerStats(partido.id, id, this.getTeam().id, i);

			// Si hay datos guardados de este mismo jugador en este cuarto y
			// ese partido, recuperarlos
			Quarter q;
			if (datosJugador.moveToFirst()) {
				q = getQuarter(i);

				q.tiros1_si = datosJugador.getInt(datosJugador.getColumnIndex("tiros1_si"));
				q.tiros2_si = datosJugador.getInt(datosJugador.getColumnIndex("tiros2_si"));
				q.tiros3_si = datosJugador.getInt(datosJugador.getColumnIndex("tiros3_si"));
				q.tiros1_no = datosJugador.getInt(datosJugador.getColumnIndex("tiros1_no"));
				q.tiros2_no = datosJugador.getInt(datosJugador.getColumnIndex("tiros2_no"));
				q.tiros3_no = datosJugador.getInt(datosJugador.getColumnIndex("tiros3_no"));
				q.minutosJugados = datosJugador.getInt(datosJugador.getColumnIndex("minutos"));
				q.goles = datosJugador.getInt(datosJugador.getColumnIndex("goles"));
				q.goles_propia = datosJugador.getInt(datosJugador.getColumnIndex("goles_propia"));
				q.asistencias = datosJugador.getInt(datosJugador.getColumnIndex("asistencias"));
				q.perdidas = datosJugador.getInt(datosJugador.getColumnIndex("perdidas"));
				q.faltas_recibidas = datosJugador.getInt(datosJugador.getColumnIndex("faltas_recibidas"));
				q.fueras_juego = datosJugador.getInt(datosJugador.getColumnIndex("fueras_juego"));
				q.paradas = datosJugador.getInt(datosJugador.getColumnIndex("paradas"));
				q.recuperaciones = datosJugador.getInt(datosJugador.getColumnIndex("recuperaciones"));
				q.faltas_cometidas = datosJugador.getInt(datosJugador.getColumnIndex("faltas_cometidas"));
				q.tarjetas_amarillas = datosJugador.getInt(datosJugador.getColumnIndex("tarjetas_amarillas"));
				q.tarjetas_rojas = datosJugador.getInt(datosJugador.getColumnIndex("tarjetas_rojas"));
			}

			datosJugador.close();
		}
	}

	/**
	 * Rebuilds shots from every stats row of this player in this match. Loaded shots get accion CARGADO,
	 * so saveShots neither inserts nor deletes them unless they are annulled later. Shots already
	 * in the quarters are kept, so a second call adds each shot again.
	 */
	public void loadShotPoints(Match partido) {
		String query = "SELECT e.idCuarto, et.* " + 
				"FROM estadisticas_tiros AS et " + 
				"INNER JOIN estadisticas AS e ON e.idEstadistica = et.idEstadistica " + 
				"WHERE e.idPartido = " + partido.id + " AND e.idJugador = " + id;

		// Realizar la consulta
		Cursor cursor = Utils.db.getDatabase().rawQuery(query, null);

		int cuarto, idTiro, tipoTiro, x, y, estado;
		Shot currentShot;

		// Recorrer todos los tiros guardados y reinsertarlos
		if (cursor.moveToFirst()) {
			do {
				cuarto = cursor.getInt(cursor.getColumnIndex("idCuarto"));

				// Rows for a quarter beyond the array are skipped.
				if (cuarto < cuartos.length) {
					// Interpretar el valor de su tipo de tiro
					estado = Shot.MARCADO;
					idTiro = cursor.getInt(cursor.getColumnIndex("idTiro"));
					tipoTiro = cursor.getInt(cursor.getColumnIndex("tiro"));
					x = cursor.getInt(cursor.getColumnIndex("x"));
					y = cursor.getInt(cursor.getColumnIndex("y"));

					switch (cursor.getInt(cursor.getColumnIndex("anotado"))) {
					case Shot.FALLADO:
						estado = Shot.FALLADO;
						break;
					case Shot.ANOTADO:
						estado = Shot.ANOTADO;
						break;
					case Shot.MARCADO:
						estado = Shot.MARCADO;
						break;
					}

					// Tipo 2: tiro de puerta; tipo 3: tiro de falta.
					// Cualquier otro valor se ignora
					if (tipoTiro == 2) {
						currentShot = getQuarter(cuarto).tiroPuerta(estado, x, y);
						currentShot.id = idTiro;
						currentShot.accion = Shot.CARGADO;

					} else if (tipoTiro == 3) {
						currentShot = getQuarter(cuarto).tiroFalta(estado, x, y);
						currentShot.id = idTiro;
						currentShot.accion = Shot.CARGADO;

					}
				}

			} while (cursor.moveToNext());
		}

		// Liberar el cursor
		cursor.close();
	}

	/*
	 * Guarda los tiros ("tirosPuerta" y "tirosFalta") en la base de datos para
	 * el id de Estadistica proporcionado
	 */
	public void saveShots(Match partido, int cuarto, int idEstadistica) {
		// Quarter 0 saves the shots of every quarter, all under the one idEstadistica passed in.
		// Quarters never created are skipped.
		if (cuarto == 0) {
			for (int i = 1; i < cuartos.length; i++) {
				saveShots(partido, i, idEstadistica);
			}
		} else if (cuartos[cuarto] != null) {
			// Insertar todos los tiros de puerta a la base de datos
			for (int i = 0; i < cuartos[cuarto].tirosPuerta.size(); i++) {
				ContentValues cv = new ContentValues();
				Shot currentShot = cuartos[cuarto].tirosPuerta.get(i);

				// Only shots with accion CREADO are inserted. Switching them to CARGADO and keeping the row
				// id stops a later save from inserting them again.
				if (currentShot.accion == Shot.CREADO) {
					cv.put("idEstadistica", idEstadistica);
					// Type 2 is read back by loadShotPoints into tirosPuerta.
					cv.put("tiro", 2);
					cv.put("x", currentShot.x);
					cv.put("y", currentShot.y);
					cv.put("anotado", currentShot.estado);

					// Marcar el tiro como ya guardado y
					// quedarse con su nuevo id
					currentShot.accion = Shot.CARGADO;
					currentShot.id = Utils.db.getDatabase().insert("estadisticas_tiros", null, cv);
				} else if (currentShot.accion == Shot.BORRADO) {
					// Annulled shots stay in the list with accion BORRADO, so this delete runs again on
					// every save. Once the row is gone it matches nothing.
					Utils.db.getDatabase().delete("estadisticas_tiros", "idTiro = ? AND idEstadistica = ?",
							new String[] { String.valueOf(currentShot.id), String.valueOf(idEstadistica) });
				}
			}

			// Insertar todos los tiros de falta a la base de datos
			for (int i = 0; i < cuartos[cuarto].tirosFalta.size(); i++) {
				ContentValues cv = new ContentValues();
				Shot currentShot = cuartos[cuarto].tirosFalta.get(i);

				if (currentShot.accion == Shot.CREADO) {
					cv.put("idEstadistica", idEstadistica);
					// Type 3 is read back by loadShotPoints into tirosFalta.
					cv.put("tiro", 3);
					cv.put("x", currentShot.x);
					cv.put("y", currentShot.y);
					cv.put("anotado", currentShot.estado);

					// Marcar el tiro como ya guardado y
					// quedarse con su nuevo id
					currentShot.accion = Shot.CARGADO;
					currentShot.id = Utils.db.getDatabase().insert("estadisticas_tiros", null, cv);
				} else if (currentShot.accion == Shot.BORRADO) {
					Utils.db.getDatabase().delete("estadisticas_tiros", "idTiro = ? AND idEstadistica = ?",
							new String[] { String.valueOf(currentShot.id), String.valueOf(idEstadistica) });
				}
			}

		}
	}

	/*
	 * Compara los dos jugadores por su ID o por su orden en las posiciones
	 * (alineados primero y titulares antes)
	 */
	@Override
	public int compareTo(Player otro) {
		// A player with id 0 sorts ahead of any other player.
		if (id == 0)
			return -1;
		else if (otro.id == 0)
			return 1;
		// Solo este jugador esta alineado: va delante
		else if (alineado && !otro.alineado) {
			return -1;
		}
		// Ambos estan alineados
		else if (alineado && otro.alineado) {
			// Y tienen la misma posicion, comparar sus dorsales
			if (posicion_id == otro.posicion_id) {
				// Among players who are both lined up, the lower posicion_id comes first, then the
				// lower dorsal.
				if (dorsal >= otro.dorsal) {
					return 1;
				} else {
					return -1;
				}
			}
			// Con distinta posicion, ordenar por posicion
			else if (posicion_id >= otro.posicion_id) {
				return 1;
			} else {
				return -1;
			}
		}
		// Solo el otro jugador esta alineado
		else if (!alineado && otro.alineado) {
			// Two players not lined up compare equal, so a stable sort such as Collections.sort
			// keeps their existing order.
			return 1;
		}

		// Ninguno de los dos esta alineado
		return 0;
	}

	/*
	 * Dibuja en el mapa proporcionado los tiros de cierto cuarto (o de todos si
	 * el cuarto es 0)
	 */
	public void drawShots(int cuarto, Bitmap mapa, LinearLayout contenedor) {
		if (cuarto == 0) {
			for (int i = 1; i < cuartos.length; i++)
				getQuarter(i).drawShots(mapa, contenedor);
		} else {
			getQuarter(cuarto).drawShots(mapa, contenedor);
		}
	}

	/*
	 * Representacion con dorsal y apodo; si el id es 0 solo el apodo
	 */
	@Override
	public String toString() {
		return (id == 0 ? apodo : dorsal + ") " + apodo);
	}

	public static class PlayerAdapter extends ArrayAdapter<Player> {

		private int textResource;
		private Context context;
		public ArrayList<Player> items;

		private static HashMap<Integer, View> cache = new HashMap<Integer, View>();

		public PlayerAdapter(Context contexto, int textViewResourceId, ArrayList<Player> objetos) {
			super(contexto, textViewResourceId, objetos);
			items = objetos;
			context = contexto;
			textResource = textViewResourceId;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		public View getCachedView(Player jugador, int position, int textResourceId) {
			// context must be an Activity for this cast.
			LayoutInflater inflator = ((Activity) context).getLayoutInflater();
			if (Utils.debug)
				Log.d("dorranix", "got inflated player, layout " + textResourceId);
			View v;

			switch (textResourceId) {
			case android.R.layout.simple_list_item_1:
				v = inflator.inflate(R.layout.player_row, null, true);
				break;
			case android.R.layout.simple_list_item_2:
				// Obtener los bitmaps originales de la galeria y copiarlos
				// a una misma en la lista que contendra los jugadores
				Player[] players = jugador.getTeam().galleryAdapter.getPlayers();
				ImageView[] bitmaps = jugador.getTeam().galleryAdapter.getBitmaps();
				v = new ImageView(getContext());

				// Recorrer la lista buscando este mismo jugador
				for (int i = 0; i < players.length; i++)
					if (players[i] == jugador) {
						Drawable fondo = bitmaps[i].getDrawable();

						((ImageView) v).setBackgroundDrawable(fondo);
						((ImageView) v).setLayoutParams(new AbsListView.LayoutParams(
							 AbsListView.LayoutParams.WRAP_CONTENT,
							 AbsListView.LayoutParams.WRAP_CONTENT ));
					}
				break;
			case android.R.layout.simple_list_item_checked:
				v = inflator.inflate(R.layout.player_row_checkbox, null, true);
				break;
			default:
				v = inflator.inflate(android.R.layout.simple_spinner_item, null, true);
				break;
			}

			return v;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = null;
			Player jugador = items.get(position);

			if (jugador != null) {

				String nombreJugador = jugador.nombre;
				// A blank nombre shows the placeholder even when apellidos is set.
				if (nombreJugador == null || nombreJugador.trim().length() == 0) {
					nombreJugador = "(" + getContext().getString(R.string.jugador_sin_nombre) + ")";
				} else if (jugador.apellidos != null && jugador.apellidos.length() > 0) {
					nombreJugador = jugador.nombre + " " + jugador.apellidos;
				}

				// Crear la vista segun el tipo de lista
				v = getCachedView(jugador, position, textResource);

				// simple_list_item_2 rows show only the gallery image and get no text.
				if (textResource == android.R.layout.simple_list_item_1) {
					// Rellenar la informacion especifica a este jugador
					((TextView) v.findViewById(R.id.APODO)).setText(jugador.dorsal + ") " + jugador.apodo);
					((TextView) v.findViewById(R.id.POSICION)).setText(String.valueOf(jugador.posicion));
					((TextView) v.findViewById(R.id.ALTURA)).setText(String.valueOf(jugador.altura) + "cm");
					((TextView) v.findViewById(R.id.PESO)).setText(String.valueOf(jugador.peso) + "kg");
					((TextView) v.findViewById(R.id.FECHA)).setText(Utils.dateFormat(jugador.fechaNacimiento));
					((TextView) v.findViewById(R.id.NOMBRE)).setText(nombreJugador);

					// Usar la foto del jugador solo si el fichero existe;
					// si no, la imagen por defecto
					if (jugador.foto != null && new File(Utils.api.sdcard + jugador.foto).isFile())
						((ImageView) v.findViewById(R.id.FOTO))
								.setImageBitmap(Utils.getImage(jugador.foto, Utils.IMAGE_WIDTH, Utils.IMAGE_HEIGHT, false));
					else
						((ImageView) v.findViewById(R.id.FOTO)).setImageResource(jugador.foto_id);
				} else if (textResource != android.R.layout.simple_list_item_2) {
					if (textResource == android.R.layout.simple_list_item_checked) {
						((TextView) v.findViewById(R.id.DORSAL)).setText(String.valueOf(jugador.dorsal));
						((TextView) v.findViewById(R.id.APODO)).setText(jugador.apodo);
						((TextView) v.findViewById(R.id.POSICION)).setText(jugador.posicion);
					
						if (jugador.alineado) {
							v.findViewById(R.id.linearLayoutMain).setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.border_selected));
						} else {
							v.findViewById(R.id.linearLayoutMain).setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.border_soft));
						}

						if (jugador.expulsado) {
							((TextView) v.findViewById(R.id.APODO)).setTextColor(Color.RED);
						}
					} else {
						((TextView) v.findViewById(android.R.id.text1)).setText(jugador.toString());
					}
				}
			}

			return v;
		}
	}

	static public class Quarter {
		public ArrayList<Shot> tirosFalta, tirosPuerta; // Tiros (falta y puerta)
														// en este partido y en
														// este cuarto
		public int minutosTotales = 0, minutoUltimoCambio = 0, minutosJugados = 0;

		public int tiros1_si, tiros1_no, tiros2_si, tiros2_no, tiros3_si, tiros3_no, goles, goles_propia, asistencias, perdidas,
				faltas_recibidas, fueras_juego, paradas, recuperaciones, faltas_cometidas, tarjetas_amarillas, tarjetas_rojas;

		public boolean updated = false; // Para guardar solo los cuartos
										// con datos actualizados

		public int id;

		/**
		 * id is the quarter number, and minutosTotales is that quarter's length taken from
		 * Match.minutosCuarto.
		 */
		public Quarter(int id, int minutosTotales) {
			super();
			this.id = id; // Numero de cuarto
			this.minutosTotales = minutosTotales;

			// Referencia a todos los tiros en este cuarto
			tirosFalta = new ArrayList<Shot>();
			tirosPuerta = new ArrayList<Shot>();

			// Todos los datos se resetean por primera vez
			resetValues();
		}

		public ContentValues getValues() {
			ContentValues valores = new ContentValues();
			valores.put("tiros1_si", tiros1_si);
			valores.put("tiros1_no", tiros1_no);
			valores.put("tiros2_si", tiros2_si);
			valores.put("tiros2_no", tiros2_no);
			valores.put("tiros3_si", tiros3_si);
			valores.put("tiros3_no", tiros3_no);
			valores.put("minutos", minutosJugados);
			valores.put("goles", goles);
			valores.put("goles_propia", goles_propia);
			valores.put("asistencias", asistencias);
			valores.put("perdidas", perdidas);
			valores.put("faltas_recibidas", faltas_recibidas);
			valores.put("fueras_juego", fueras_juego);
			valores.put("paradas", paradas);
			valores.put("recuperaciones", recuperaciones);
			valores.put("faltas_cometidas", faltas_cometidas);
			valores.put("tarjetas_amarillas", tarjetas_amarillas);
			valores.put("tarjetas_rojas", tarjetas_rojas);

			return valores;
		}

		/*
		 * Reinicia los tiros que hubiera registrados previamente
		 */
		public void resetShots() {
			tirosFalta.clear();
			tirosPuerta.clear();
		}

		/**
		 * Clears the counters and minutes but not the shot lists or updated.
		 */
		public void resetValues() {
			tiros1_si = 0;
			tiros1_no = 0;
			tiros2_si = 0;
			tiros2_no = 0;
			tiros3_si = 0;
			tiros3_no = 0; // Ninguno anotado
			minutoUltimoCambio = 0; // Sin tiempo de actualizacion, para
									// la
									// primera vez de la entrada como
									// titular
			minutosJugados = 0; // Minutos jugados en el cuarto
			goles = 0;
			goles_propia = 0;
			asistencias = 0;
			perdidas = 0;
			faltas_recibidas = 0;
			fueras_juego = 0;
			paradas = 0;
			recuperaciones = 0;
			faltas_cometidas = 0;
			tarjetas_amarillas = 0;
			tarjetas_rojas = 0;
		}

		/*
		 * Realimenta los datos sumandolos con algun otro cuarto
		 */
		public void mergeValues(Quarter q) {
			// Adds every counter of q, including minutosJugados. Shots, minutoUltimoCambio and
			// updated are left as they are. A null q changes nothing.
			if (q != null) {
				tiros1_si += q.tiros1_si;
				tiros1_no += q.tiros1_no;
				tiros2_si += q.tiros2_si;
				tiros2_no += q.tiros2_no;
				tiros3_si += q.tiros3_si;
				tiros3_no += q.tiros3_no;
				minutosJugados += q.minutosJugados;
				goles += q.goles;
				goles_propia += q.goles_propia;
				asistencias += q.asistencias;
				perdidas += q.perdidas;
				faltas_recibidas += q.faltas_recibidas;
				fueras_juego += q.fueras_juego;
				paradas += q.paradas;
				recuperaciones += q.recuperaciones;
				faltas_cometidas += q.faltas_cometidas;
				tarjetas_amarillas += q.tarjetas_amarillas;
				tarjetas_rojas += q.tarjetas_rojas;
			}
		}

		/*
		 * Realimenta los puntos de los tiros que los hubiera sumandolos con
		 * algun otro cuarto
		 */
		public void mergeShots(Quarter q) {
			if (q != null) {
				// addAll adds the same Shot objects, so the merged quarter shares them with q.
				// Annulling or saving a shot through one changes it in the other.
				tirosFalta.addAll(q.tirosFalta);
				tirosPuerta.addAll(q.tirosPuerta);
			}
		}

		public Shot tiroPuerta(int estado, int x, int y) {
			Shot currentShot = new Shot(estado, x, y);

			// Agregar este objeto al conteo de uno mas de puerta
			tirosPuerta.add(currentShot);
			return currentShot;
		}

		/*
		 * Pone como "removido" el ultimo tiro que se realizo
		 */
		public int anularTiroPuerta() {
			// Returns the estado of the shot just annulled, or MARCADO when none is left. That looks the
			// same as annulling a shot whose estado is MARCADO.
			int estado = Shot.MARCADO;

			// Marca como borrado el ultimo tiro de puerta no anulado
			for (int i = tirosPuerta.size() - 1; i >= 0; i--) {
				if (tirosPuerta.get(i).accion != Shot.BORRADO) {
					tirosPuerta.get(i).accion = Shot.BORRADO;
					estado = tirosPuerta.get(i).estado;
					break;
				}
			}

			return estado;
		}

		public Shot tiroFalta(int estado, int x, int y) {
			Shot currentShot = new Shot(estado, x, y);

			// Agregar este objeto al conteo de uno mas de falta
			tirosFalta.add(currentShot);
			return currentShot;
		}

		/*
		 * Pone como "removido" el ultimo tiro que se realizo
		 */
		public int anularTiroFalta() {
			int estado = Shot.MARCADO;

			// Marca como borrado el ultimo tiro de falta no anulado
			for (int i = tirosFalta.size() - 1; i >= 0; i--) {
				if (tirosFalta.get(i).accion != Shot.BORRADO) {
					tirosFalta.get(i).accion = Shot.BORRADO;
					estado = tirosFalta.get(i).estado;
					break;
				}
			}

			return estado;
		}

		public void clearFoulShots() {
			// Marks every free-kick shot as annulled, so the next saveShots deletes their rows.
			for (int i = 0; i < tirosFalta.size(); i++)
				tirosFalta.get(i).accion = Shot.BORRADO;
		}

		public void clearFieldShots() {
			// Marks every shot on goal as annulled, so the next saveShots deletes their rows.
			for (int i = 0; i < tirosPuerta.size(); i++)
				tirosPuerta.get(i).accion = Shot.BORRADO;
		}

		/*
		 * Dibuja en el mapa proporcionado los tiros de cierto cuarto
		 */
		public void drawShots(Bitmap mapa, LinearLayout contenedor) {
			// Draws straight onto mapa, so the bitmap must be mutable for Canvas to accept it.
			Canvas lienzo = new Canvas(mapa);
			float offsetx, offsety;

			// Sombra NEGRA
			Paint paintFaltaSi = new Paint();
			paintFaltaSi.setColor(Color.GREEN);
			paintFaltaSi.setShadowLayer(5, 0, 0, Color.BLACK);

			Paint paintFaltaNo = new Paint();
			paintFaltaNo.setColor(Color.RED);
			paintFaltaNo.setShadowLayer(5, 0, 0, Color.BLACK);

			Paint paintFaltaGol = new Paint();
			paintFaltaGol.setColor(Color.WHITE);
			paintFaltaGol.setShadowLayer(5, 0, 0, Color.BLACK);

			// Sombra GRIS
			Paint paintPuertaSi = new Paint();
			paintPuertaSi.setColor(Color.GREEN);
			paintPuertaSi.setShadowLayer(2, 0, 0, Color.GRAY);

			Paint paintPuertaNo = new Paint();
			paintPuertaNo.setColor(Color.RED);
			paintPuertaNo.setShadowLayer(2, 0, 0, Color.GRAY);

			Paint paintPuertaGol = new Paint();
			paintPuertaGol.setColor(Color.WHITE);
			paintPuertaGol.setShadowLayer(2, 0, 0, Color.GRAY);

			// Shots on goal use the black-shadow paints named Falta, and free-kick shots use the
			// grey-shadow paints named Puerta. FALLADO draws red, ANOTADO green and MARCADO white. Any
			// other estado, and shots with accion BORRADO, draw nothing.
			int i;
			Shot tiro;

			// Dibujar primero los tiros de puerta
			for (i = 0; i < tirosPuerta.size(); i++) {
				tiro = tirosPuerta.get(i);

				if (tiro.accion != Shot.BORRADO) {
					// x and y are percentages of the map size. For example, x 50 on a 320 px wide
					// bitmap draws at 160.
					offsetx = tiro.x * mapa.getWidth() / 100;
					offsety = tiro.y * mapa.getHeight() / 100;

					switch (tiro.estado) {
					case Shot.FALLADO:
						lienzo.drawCircle(offsetx, offsety, 10, paintFaltaNo);
						break;
					case Shot.ANOTADO:
						lienzo.drawCircle(offsetx, offsety, 10, paintFaltaSi);
						break;
					case Shot.MARCADO:
						lienzo.drawCircle(offsetx, offsety, 10, paintFaltaGol);
						break;
					}
				}
			}

			// Despues los tiros de falta
			for (i = 0; i < tirosFalta.size(); i++) {
				tiro = tirosFalta.get(i);

				if (tiro.accion != Shot.BORRADO) {
					offsetx = tiro.x * mapa.getWidth() / 100;
					offsety = tiro.y * mapa.getHeight() / 100;

					switch (tiro.estado) {
					case Shot.FALLADO:
						lienzo.drawCircle(offsetx, offsety, 10, paintPuertaNo);
						break;
					case Shot.ANOTADO:
						lienzo.drawCircle(offsetx, offsety, 10, paintPuertaSi);
						break;
					case Shot.MARCADO:
						lienzo.drawCircle(offsetx, offsety, 10, paintPuertaGol);
						break;
					}
				}
			}

		}
	}
}
