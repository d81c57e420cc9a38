INSERT INTO clasificacion( idEquipo, nombre, puntos, partidos_jugados, partidos_ganados, partidos_empatados, partidos_perdidos, goles_anotados, goles_recibidos )
SELECT e.idEquipo, e.nombre,
TOTAL( CASE WHEN r.favor > r.contra THEN %PUNTOS_VICTORIA% WHEN r.favor = r.contra THEN %PUNTOS_EMPATE% WHEN r.favor < r.contra THEN %PUNTOS_DERROTA% ELSE 0 END ),
COUNT( r.favor ),
TOTAL( r.favor > r.contra ),
TOTAL( r.favor = r.contra ),
TOTAL( r.favor < r.contra ),
TOTAL( r.favor ),
TOTAL( r.contra )
FROM equipos AS e LEFT JOIN (
SELECT idEquipoLocal AS idEquipo, IFNULL( golesLocal, 0 ) AS favor, IFNULL( golesVisitante, 0 ) AS contra FROM partidos WHERE fecha <= date( 'now', 'localtime' )
UNION ALL
SELECT idEquipoVisitante, IFNULL( golesVisitante, 0 ), IFNULL( golesLocal, 0 ) FROM partidos WHERE fecha <= date( 'now', 'localtime' )
) AS r ON r.idEquipo = e.idEquipo
GROUP BY e.idEquipo
