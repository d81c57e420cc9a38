UPDATE partidos SET
golesLocal = ( SELECT IFNULL( SUM( CASE WHEN j.idEquipo = partidos.idEquipoLocal THEN IFNULL( s.goles, 0 ) WHEN j.idEquipo = partidos.idEquipoVisitante THEN IFNULL( s.goles_propia, 0 ) ELSE 0 END ), 0 ) FROM estadisticas AS s INNER JOIN jugadores AS j ON j.idJugador = s.idJugador WHERE s.idPartido = %d ),
golesVisitante = ( SELECT IFNULL( SUM( CASE WHEN j.idEquipo = partidos.idEquipoVisitante THEN IFNULL( s.goles, 0 ) WHEN j.idEquipo = partidos.idEquipoLocal THEN IFNULL( s.goles_propia, 0 ) ELSE 0 END ), 0 ) FROM estadisticas AS s INNER JOIN jugadores AS j ON j.idJugador = s.idJugador WHERE s.idPartido = %d )
WHERE idPartido = %d AND idPartido IN ( SELECT idPartido FROM estadisticas )
