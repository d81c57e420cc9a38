/*
 * Wraps one Android SQLite database of teams, players, matches, per-quarter player statistics and
 * shot records, and offers query, insert, update and delete methods over it. Callers must call
 * openToRead or openToWrite first: these build the inner SQLiteHelper and fill the database field
 * that the other methods use. Callers should call close when they are done. The static SQL map
 * holds the schema and, for five tables, triggers that log each inserted, updated or deleted row
 * into historial with a numeric estado, which desynchronized reads back. Those triggers also
 * cascade deletes from teams to players and matches, then to statistics and shots. Schema changes
 * are applied by the helper's onUpgrade through three patch methods chosen by the target version.
 */
package dorranix.pr0;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dorranix.lite.Match;
import dorranix.lite.Utils;
import dorranix.sync.ISynchronizedTable;

public class SQLiteAdapter
{
    /**
     * Passed as the schema version to every SQLiteHelper this class builds. An existing file with
     * a lower stored version makes the first open run onUpgrade, which with the value 6 runs
     * patch1, patch2 and patch3 in turn.
     */
    public static final int MYDATABASE_VERSION = 6;

    /**
     * File name handed to SQLiteOpenHelper; openToRead and openToWrite both open this same file.
     */
    public static final String MYDATABASE_NAME = "test.db";

    /**
     * Schema text keyed by name. A bare table name maps to its CREATE TABLE statement at index 0,
     * which createTable uses. The name plus "_triggers" or "_triggers_drop" maps to the statements
     * that createTrigger and dropTrigger run in order. clasificacion has an empty trigger list and
     * no drop list, and historial has neither. So dropTrigger on clasificacion, or either trigger
     * call on historial, gets null from SQL.get and throws NullPointerException.
     */
    public static Map<String, String[]> SQL = new HashMap<String, String[]>()
    {
        {
            // AUTOINCREMENT on idEquipo means ids of deleted teams are not handed out again.
            put( "equipos", new String[] {
                "CREATE TABLE equipos ( idEquipo INTEGER PRIMARY KEY AUTOINCREMENT, nombre TEXT, foto TEXT );"
            } );
            // Every drop list uses IF EXISTS, so running it on a database that lacks some or all
            // of these triggers does not fail. Each list names the same six triggers that the
            // matching _triggers list creates.
            put( "equipos_triggers_drop", new String[] {
                "DROP TRIGGER IF EXISTS [insert_equipos];",
                "DROP TRIGGER IF EXISTS [delete_equipos];",
                "DROP TRIGGER IF EXISTS [update_equipos];",
                "DROP TRIGGER IF EXISTS [delete_equipos2];",
                "DROP TRIGGER IF EXISTS [delete_equipos3];",
                "DROP TRIGGER IF EXISTS [update_equipos2];"
            } );
            // These triggers keep a historial row per equipos record. An insert adds estado 0. An
            // update adds a row with estado 1 when none exists and turns a non-zero estado into 1,
            // while a row still at 0 stays 0. On delete, an entry at 0 is removed, a non-zero
            // entry becomes 2, and a record with no entry gets one with 2. Each delete branch also
            // removes the team's players and every match where it played home or away, which fires
            // the delete triggers of those tables in turn.
            put( "equipos_triggers", new String[] {
                "CREATE TRIGGER [insert_equipos] AFTER INSERT ON [equipos] FOR EACH ROW BEGIN INSERT INTO historial( tabla, registro, estado ) VALUES( 'equipos', NEW.idEquipo, 0 ); END;",
                "CREATE TRIGGER [delete_equipos] AFTER DELETE ON [equipos] FOR EACH ROW WHEN ( SELECT estado FROM historial WHERE tabla = 'equipos' AND registro = OLD.idEquipo ) = 0 BEGIN DELETE FROM historial WHERE tabla ='equipos' AND registro = OLD.idEquipo; DELETE FROM jugadores WHERE idEquipo = OLD.idEquipo; DELETE FROM partidos WHERE OLD.idEquipo IN( idEquipoLocal, idEquipoVisitante ); END;",
                "CREATE TRIGGER [delete_equipos2] AFTER DELETE ON [equipos] FOR EACH ROW WHEN ( SELECT estado FROM historial WHERE tabla = 'equipos' AND registro = OLD.idEquipo ) <> 0 BEGIN UPDATE historial SET estado = 2  WHERE tabla = 'equipos' AND registro = OLD.idEquipo;DELETE FROM jugadores WHERE idEquipo = OLD.idEquipo; DELETE FROM partidos WHERE OLD.idEquipo IN( idEquipoLocal, idEquipoVisitante ); END;",
                "CREATE TRIGGER [delete_equipos3] AFTER DELETE ON [equipos] FOR EACH ROW WHEN ( SELECT estado FROM historial WHERE tabla = 'equipos' AND registro = OLD.idEquipo ) IS NULL BEGIN INSERT INTO historial( tabla, registro, estado ) VALUES( 'equipos', OLD.idEquipo, 2 );DELETE FROM jugadores WHERE idEquipo = OLD.idEquipo; DELETE FROM partidos WHERE OLD.idEquipo IN( idEquipoLocal, idEquipoVisitante ); END;",
                "CREATE TRIGGER [update_equipos] AFTER UPDATE ON [equipos] FOR EACH ROW WHEN ( SELECT COUNT(*) FROM historial WHERE tabla = 'equipos' AND registro = OLD.idEquipo ) = 0 BEGIN INSERT INTO historial( tabla, registro, estado ) VALUES( 'equipos' , OLD.idEquipo, 1 ); END;",
                "CREATE TRIGGER [update_equipos2] AFTER UPDATE ON [equipos] FOR EACH ROW WHEN ( SELECT COUNT(*) FROM historial WHERE tabla = 'equipos' AND registro = OLD.idEquipo AND estado <> 0 ) > 0 BEGIN UPDATE historial SET estado = 1 WHERE tabla = 'equipos' AND registro = OLD.idEquipo;END;"
            } );

            // One row per match, player and quarter. idCuarto falls back to 0 when an insert omits
            // it, while the boolean quarter filters in this class map to quarters 1 and up.
            // idEstadistica is INTEGER PRIMARY KEY without AUTOINCREMENT.
            put( "estadisticas", new String[] {
                "CREATE TABLE estadisticas ( idEstadistica INTEGER PRIMARY KEY, idPartido INTEGER NOT NULL, idJugador INTEGER NOT NULL, idCuarto INTEGER NOT NULL DEFAULT 0, puntos INTEGER, minutos INTEGER, tiros1_si INTEGER, tiros1_no INTEGER, tiros2_si INTEGER, tiros2_no INTEGER, tiros3_si INTEGER, tiros3_no INTEGER, rebotes_defensivos INTEGER rebotes_ofensivos INTEGER, recuperaciones INTEGER, perdidas INTEGER, asistencias INTEGER, tapones INTEGER, tapones_recibidos INTEGER, faltas_recibidas INTEGER, faltas_cometidas INTEGER, faltas_tecnicas INTEGER, faltas_antideportivas INTEGER, mates_realizados INTEGER);"
            } );
            put( "estadisticas_triggers_drop", new String[] {
                "DROP TRIGGER IF EXISTS [insert_estadisticas];",
                "DROP TRIGGER IF EXISTS [delete_estadisticas];",
                "DROP TRIGGER IF EXISTS [update_estadisticas];",
                "DROP TRIGGER IF EXISTS [delete_estadisticas2];",
                "DROP TRIGGER IF EXISTS [delete_estadisticas3];",
                "DROP TRIGGER IF EXISTS [update_estadisticas2];"
            } );
            // Same estado rules as for equipos, but the first two delete triggers run BEFORE the
            // row is removed. Each delete branch also removes the row's estadisticas_tiros entries
            // by idEstadistica.
            put( "estadisticas_triggers", new String[] {
                "CREATE TRIGGER [insert_estadisticas] AFTER INSERT ON [estadisticas] FOR EACH ROW BEGIN INSERT INTO historial( tabla, registro, estado ) VALUES( 'estadisticas', NEW.idEstadistica, 0 );END;",
                "CREATE TRIGGER [update_estadisticas] AFTER UPDATE ON [estadisticas] FOR EACH ROW WHEN ( SELECT COUNT(*) FROM historial WHERE tabla = 'estadisticas' AND registro = OLD.idEstadistica ) = 0 BEGIN INSERT INTO historial( tabla, registro, estado ) VALUES( 'estadisticas' , OLD.idEstadistica, 1 ); END;",
                "CREATE TRIGGER [update_estadisticas2] AFTER UPDATE ON [estadisticas] FOR EACH ROW WHEN ( SELECT COUNT(*) FROM historial WHERE tabla = 'estadisticas' AND registro = OLD.idEstadistica AND estado <> 0 ) > 0 BEGIN UPDATE historial SET estado = 1 WHERE tabla = 'estadisticas' AND registro = OLD.idEstadistica;END;",
                "CREATE TRIGGER [delete_estadisticas] BEFORE DELETE ON [estadisticas] FOR EACH ROW WHEN ( SELECT estado FROM historial WHERE tabla = 'estadisticas' AND registro = OLD.idEstadistica ) = 0 BEGIN DELETE FROM historial WHERE tabla = 'estadisticas' AND registro = OLD.idEstadistica; DELETE FROM estadisticas_tiros WHERE idEstadistica = OLD.idEstadistica;END;",
                "CREATE TRIGGER [delete_estadisticas2] BEFORE DELETE ON [estadisticas] FOR EACH ROW WHEN ( SELECT estado FROM historial WHERE tabla = 'estadisticas' AND registro = OLD.idEstadistica ) <> 0 BEGIN UPDATE historial SET estado = 2 WHERE tabla = 'estadisticas' AND registro = OLD.idEstadistica;DELETE FROM estadisticas_tiros WHERE idEstadistica = OLD.idEstadistica;END;",
                "CREATE TRIGGER [delete_estadisticas3] AFTER DELETE ON [estadisticas] FOR EACH ROW WHEN ( SELECT estado FROM historial WHERE tabla = 'estadisticas' AND registro = OLD.idEstadistica ) IS NULL BEGIN INSERT INTO historial( tabla, registro, estado ) VALUES( 'estadisticas', OLD.idEstadistica, 2 );DELETE FROM estadisticas_tiros WHERE idEstadistica = OLD.idEstadistica;END;"

            } );

            // Shot rows hang off an estadisticas row through idEstadistica, holding tiro, x, y and
            // anotado values.
            put( "estadisticas_tiros", new String[] {
                "CREATE TABLE estadisticas_tiros( idTiro INTEGER PRIMARY KEY, idEstadistica INTEGER, tiro SMALLINT, x SMALLINT, y SMALLINT, anotado BIT);"
            } );
            put( "estadisticas_tiros_triggers_drop", new String[] {
                "DROP TRIGGER IF EXISTS [insert_estadisticas_tiros];",
                "DROP TRIGGER IF EXISTS [delete_estadisticas_tiros];",
                "DROP TRIGGER IF EXISTS [update_estadisticas_tiros];",
                "DROP TRIGGER IF EXISTS [delete_estadisticas_tiros2];",
                "DROP TRIGGER IF EXISTS [delete_estadisticas_tiros3];",
                "DROP TRIGGER IF EXISTS [update_estadisticas_tiros2];"
            } );
            // Same estado rules as the other logged tables; shot rows have no child rows, so the
            // delete triggers only maintain historial.
            put( "estadisticas_tiros_triggers", new String[] {
                "CREATE TRIGGER [insert_estadisticas_tiros] AFTER INSERT ON [estadisticas_tiros] FOR EACH ROW BEGIN INSERT INTO historial( tabla, registro, estado ) VALUES( 'estadisticas_tiros', NEW.idTiro, 0 );END;",
                "CREATE TRIGGER [update_estadisticas_tiros] AFTER UPDATE ON [estadisticas_tiros] FOR EACH ROW WHEN ( SELECT COUNT(*) FROM historial WHERE tabla = 'estadisticas_tiros' AND registro = OLD.idTiro ) = 0 BEGIN INSERT INTO historial( tabla, registro, estado ) VALUES( 'estadisticas_tiros' , OLD.idTiro, 1 ); END;",
                "CREATE TRIGGER [update_estadisticas_tiros2] AFTER UPDATE ON [estadisticas_tiros] FOR EACH ROW WHEN ( SELECT COUNT(*) FROM historial WHERE tabla = 'estadisticas_tiros' AND registro = OLD.idTiro AND estado <> 0 ) > 0 BEGIN UPDATE historial SET estado = 1 WHERE tabla = 'estadisticas_tiros' AND registro = OLD.idTiro;END;",
                "CREATE TRIGGER [delete_estadisticas_tiros] BEFORE DELETE ON [estadisticas_tiros] FOR EACH ROW WHEN ( SELECT estado FROM historial WHERE tabla = 'estadisticas_tiros' AND registro = OLD.idTiro ) = 0 BEGIN DELETE FROM historial WHERE tabla = 'estadisticas_tiros' AND registro = OLD.idTiro; END;",
                "CREATE TRIGGER [delete_estadisticas_tiros2] BEFORE DELETE ON [estadisticas_tiros] FOR EACH ROW WHEN ( SELECT estado FROM historial WHERE tabla = 'estadisticas_tiros' AND registro = OLD.idTiro ) <> 0 BEGIN UPDATE historial SET estado = 2 WHERE tabla = 'estadisticas_tiros' AND registro = OLD.idTiro;END;",
                "CREATE TRIGGER [delete_estadisticas_tiros3] AFTER DELETE ON [estadisticas_tiros] FOR EACH ROW WHEN ( SELECT estado FROM historial WHERE tabla = 'estadisticas_tiros' AND registro = OLD.idTiro ) IS NULL BEGIN INSERT INTO historial( tabla, registro, estado ) VALUES( 'estadisticas_tiros', OLD.idTiro, 2 );END;"
            } );

            // idEquipo links a player to a team without a foreign key. alineado defaults to 0 and
            // is returned by selectPlayers.
            put( "jugadores", new String[] {
                "CREATE TABLE jugadores( idJugador INTEGER PRIMARY KEY AUTOINCREMENT, idEquipo INTEGER, nombre TEXT, apellidos TEXT, apodo TEXT, sexo TEXT, edad INTEGER, altura INTEGER, peso INTEGER, posicion INTEGER, dorsal INTEGER, fecha_nacimiento VARCHAR, foto VARCHAR NULL, alineado INTEGER DEFAULT 0);"
            } );
            put( "jugadores_triggers_drop", new String[] {
                "DROP TRIGGER IF EXISTS [insert_jugadores];",
                "DROP TRIGGER IF EXISTS [delete_jugadores];",
                "DROP TRIGGER IF EXISTS [update_jugadores];",
                "DROP TRIGGER IF EXISTS [delete_jugadores2];",
                "DROP TRIGGER IF EXISTS [delete_jugadores3];",
                "DROP TRIGGER IF EXISTS [update_jugadores2];"
            } );
            // Same estado rules. Each delete branch also deletes the player's estadisticas rows,
            // which fire the estadisticas delete triggers in turn.
            put( "jugadores_triggers", new String[] {
                "CREATE TRIGGER [insert_jugadores] AFTER INSERT ON [jugadores] FOR EACH ROW BEGIN INSERT INTO historial( tabla, registro, estado ) VALUES( 'jugadores', NEW.idJugador, 0 );END;",
                "CREATE TRIGGER [update_jugadores] AFTER UPDATE ON [jugadores] FOR EACH ROW WHEN ( SELECT COUNT(*) FROM historial WHERE tabla = 'jugadores' AND registro = OLD.idJugador ) = 0 BEGIN INSERT INTO historial( tabla, registro, estado ) VALUES( 'jugadores' , OLD.idJugador, 1 ); END;",
                "CREATE TRIGGER [update_jugadores2] AFTER UPDATE ON [jugadores] FOR EACH ROW WHEN ( SELECT COUNT(*) FROM historial WHERE tabla = 'jugadores' AND registro = OLD.idJugador AND estado <> 0 ) > 0 BEGIN UPDATE historial SET estado = 1 WHERE tabla = 'jugadores' AND registro = OLD.idJugador;END;",
                "CREATE TRIGGER [delete_jugadores] BEFORE DELETE ON [jugadores] FOR EACH ROW WHEN ( SELECT estado FROM historial WHERE tabla = 'jugadores' AND registro = OLD.idJugador ) = 0 BEGIN DELETE FROM historial WHERE tabla = 'jugadores' AND registro = OLD.idJugador; DELETE FROM estadisticas WHERE idJugador = OLD.idJugador;END;",
                "CREATE TRIGGER [delete_jugadores2] BEFORE DELETE ON [jugadores] FOR EACH ROW WHEN ( SELECT estado FROM historial WHERE tabla = 'jugadores' AND registro = OLD.idJugador ) <> 0  BEGIN UPDATE historial SET estado = 2 WHERE tabla = 'jugadores' AND registro = OLD.idJugador;DELETE FROM estadisticas WHERE idJugador = OLD.idJugador;END;",
                "CREATE TRIGGER [delete_jugadores3] AFTER DELETE ON [jugadores] FOR EACH ROW WHEN ( SELECT estado FROM historial WHERE tabla = 'jugadores' AND registro = OLD.idJugador ) IS NULL BEGIN INSERT INTO historial( tabla, registro, estado ) VALUES( 'jugadores', OLD.idJugador, 2 );DELETE FROM estadisticas WHERE idJugador = OLD.idJugador;END;"

            } );

            // When an insert omits them, estado defaults to -1, pista to 0 and both score columns
            // to 0; insertMatch relies on these defaults.
            put( "partidos", new String[] {
                "CREATE TABLE partidos( idPartido INTEGER PRIMARY KEY AUTOINCREMENT, idEquipoLocal INTEGER NOT NULL, idEquipoVisitante INTEGER NOT NULL, fecha TEXT, hora text null, golesLocal SMALLINT DEFAULT 0, golesVisitante SMALLINT DEFAULT 0,estado SMALLINT DEFAULT -1,pista SMALLINT DEFAULT 0);"
            } );
            put( "partidos_triggers_drop", new String[] {
                "DROP TRIGGER IF EXISTS [insert_partidos];",
                "DROP TRIGGER IF EXISTS [delete_partidos];",
                "DROP TRIGGER IF EXISTS [update_partidos];",
                "DROP TRIGGER IF EXISTS [delete_partidos2];",
                "DROP TRIGGER IF EXISTS [delete_partidos3];",
                "DROP TRIGGER IF EXISTS [update_partidos2];"
            } );
            // Same estado rules; each delete branch also deletes the match's estadisticas rows.
            // updateMatchPoints drops and recreates exactly this set.
            put( "partidos_triggers", new String[] {
                "CREATE TRIGGER [insert_partidos] AFTER INSERT ON [partidos] FOR EACH ROW BEGIN INSERT INTO historial( tabla, registro, estado ) VALUES( 'partidos', NEW.idPartido, 0 );END;",
                "CREATE TRIGGER [update_partidos] AFTER UPDATE ON [partidos] FOR EACH ROW WHEN ( SELECT COUNT(*) FROM historial WHERE tabla = 'partidos' AND registro = OLD.idPartido ) = 0 BEGIN INSERT INTO historial( tabla, registro, estado ) VALUES( 'partidos' , OLD.idPartido, 1 ); END;",
                "CREATE TRIGGER [update_partidos2] AFTER UPDATE ON [partidos] FOR EACH ROW WHEN ( SELECT COUNT(*) FROM historial WHERE tabla = 'partidos' AND registro = OLD.idPartido AND estado <> 0 ) > 0 BEGIN UPDATE historial SET estado = 1 WHERE tabla = 'partidos' AND registro = OLD.idPartido;END;",
                "CREATE TRIGGER [delete_partidos] BEFORE DELETE ON [partidos] FOR EACH ROW WHEN ( SELECT estado FROM historial WHERE tabla = 'partidos' AND registro = OLD.idPartido ) = 0 BEGIN DELETE FROM historial WHERE tabla = 'partidos' AND registro = OLD.idPartido; DELETE FROM estadisticas WHERE idPartido = OLD.idPartido;END;",
                "CREATE TRIGGER [delete_partidos2] BEFORE DELETE ON [partidos] FOR EACH ROW WHEN ( SELECT estado FROM historial WHERE tabla = 'partidos' AND registro = OLD.idPartido ) <> 0 BEGIN UPDATE historial SET estado = 2 WHERE tabla = 'partidos' AND registro = OLD.idPartido;DELETE FROM estadisticas WHERE idPartido = OLD.idPartido;END;",
                "CREATE TRIGGER [delete_partidos3] AFTER DELETE ON [partidos] FOR EACH ROW WHEN ( SELECT estado FROM historial WHERE tabla = 'partidos' AND registro = OLD.idPartido ) IS NULL BEGIN INSERT INTO historial( tabla, registro, estado ) VALUES( 'partidos', OLD.idPartido, 2 );DELETE FROM estadisticas WHERE idPartido = OLD.idPartido;END;"

            } );
            // Standings keyed by idEquipo, with counters defaulting to 0. patch2 creates it, and
            // with no triggers its changes are never logged in historial.
            put( "clasificacion", new String[] {
                "CREATE TABLE clasificacion( idEquipo INTEGER PRIMARY KEY, nombre TEXT NOT NULL, puntos INTEGER DEFAULT (0), partidos_jugados INTEGER DEFAULT( 0 ), partidos_ganados INTEGER DEFAULT (0), partidos_empatados INTEGER DEFAULT (0), partidos_perdidos INTEGER DEFAULT (0), goles_anotados INTEGER DEFAULT (0), goles_recibidos INTEGER DEFAULT (0) );"
            } );
            put( "clasificacion_triggers", new String[] {

            } );
            // Change log filled by the triggers and by patch2's seeding. tabla holds the source
            // table name as text and registro the source row id.
            put( "historial", new String[] {
                "CREATE TABLE historial( id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, tabla TEXT NOT NULL, registro INTEGER, estado INTEGER DEFAULT (0) );"

            } );

        }
    };

    /**
     * Null until openToRead or openToWrite runs. Every query and write method uses it directly, so
     * calling them before an open throws NullPointerException.
     */
    private SQLiteDatabase sqLiteDatabase;
    /**
     * Replaced by a new helper on each open call; close only closes the latest one.
     */
    private SQLiteHelper sqLiteHelper;
    private Context context;

    /**
     * Only stores the context; no database is touched until an open method is called.
     */
    public SQLiteAdapter(Context c)
    {
        context = c;
    }

    /**
     * Builds a fresh helper and asks it for the database. If the stored version is older than
     * MYDATABASE_VERSION, this call runs onUpgrade first. Returns this so calls can be chained.
     */
    public SQLiteAdapter openToRead() throws SQLException
    {
        sqLiteHelper = new SQLiteHelper( context, MYDATABASE_NAME, null, MYDATABASE_VERSION );
        sqLiteDatabase = sqLiteHelper.getReadableDatabase();
        return this;
    }

    /**
     * Same as openToRead, but requests a writable database, which the insert, update, delete and
     * trigger methods need.
     */
    public SQLiteAdapter openToWrite() throws SQLException
    {
        sqLiteHelper = new SQLiteHelper( context, MYDATABASE_NAME, null, MYDATABASE_VERSION );
        sqLiteDatabase = sqLiteHelper.getWritableDatabase();
        return this;
    }

    /**
     * Closes the database through the helper. The sqLiteDatabase field still holds its reference,
     * so the adapter must be opened again before further use.
     */
    public void close()
    {
        sqLiteHelper.close();
    }

    /**
     * Runs the CREATE TABLE stored under this name in SQL; the helper prints and ignores SQL
     * errors such as an existing table.
     */
    public void createTable( String table )
    {
        sqLiteHelper.createTable( table, getDatabase() );
    }

    /**
     * Drops the named table, and SQLite removes its triggers with it; a missing table is printed
     * and ignored by the helper.
     */
    public void dropTable( String table )
    {
        sqLiteHelper.dropTable( table, getDatabase() );
    }

    /**
     * Installs the table's trigger list and returns how many statements ran. Unlike createTable,
     * errors propagate, so installing over triggers that already exist throws; run dropTrigger
     * first.
     */
    public int createTrigger( String table )
    {
        return sqLiteHelper.createTrigger( table, getDatabase() );
    }

    /**
     * Removes the table's triggers with IF EXISTS statements and returns the number of statements
     * run, six for each table that has a drop list.
     */
    public int dropTrigger( String table )
    {
        return sqLiteHelper.dropTrigger( table, getDatabase() );
    }

    /**
     * Checks the five tables that carry logging triggers; clasificacion and historial are not part
     * of the list.
     */
    public boolean desynchronized()
    {
        ArrayList<String> tables = new ArrayList<String>();
        tables.add( "equipos" );
        tables.add( "jugadores" );
        tables.add( "partidos" );
        tables.add( "estadisticas" );
        tables.add( "estadisticas_tiros" );

        return desynchronized( tables );
    }

    /**
     * Returns true when historial holds at least one row for any given table name, whatever its
     * estado. For equipos and jugadores the filter becomes IN('equipos','jugadores'). Names are
     * pasted between single quotes, so they must not contain a quote themselves.
     */
    public boolean desynchronized( ArrayList<String> tables )
    {
        boolean result = false;

        String query = "SELECT COUNT(*) FROM historial WHERE tabla IN('" + TextUtils.join( "','", tables.toArray() ) + "')";

        Cursor c = getDatabase().rawQuery( query, null );

        // COUNT(*) without GROUP BY returns a single row; result stays false when that count is 0.
        if ( c.moveToFirst() )
        {
            if ( c.getInt( 0 ) > 0 )
            {
                result = true;
            }
        }
        c.close();

        return result;
    }

    public SQLiteDatabase getDatabase()
    {
        return sqLiteDatabase;
    }

    /**
     * Returns the player's columns keyed by name, or an empty ContentValues when no row has this
     * id. The id is compared as a quoted literal, which SQLite converts for the INTEGER column.
     */
    public ContentValues selectPlayer( int playerId )
    {
        Cursor c = sqLiteDatabase.rawQuery(
            "SELECT nombre, apellidos, apodo, dorsal, posicion, foto, peso, altura, sexo, fecha_nacimiento, idJugador FROM jugadores WHERE idJugador = '" + playerId
            + "'", null );

        ContentValues player = new ContentValues();

        if ( c.moveToFirst() )
        {
            player.put( "nombre", c.getString( 0 ) );
            player.put( "apellidos", c.getString( 1 ) );
            player.put( "apodo", c.getString( 2 ) );
            player.put( "dorsal", c.getInt( 3 ) );
            player.put( "posicion", c.getInt( 4 ) );
            player.put( "foto", c.getString( 5 ) );
            player.put( "peso", c.getInt( 6 ) );
            player.put( "altura", c.getInt( 7 ) );
            player.put( "sexo", c.getInt( 8 ) );
            player.put( "fecha_nacimiento", c.getString( 9 ) );
            // idJugador is stored as a String here, while dorsal, posicion, peso and altura go in
            // as ints; readers must use matching getters.
            player.put( "idJugador", c.getString( 10 ) );
        }

        c.close();

        return player;
    }

    /**
     * Seleccionar jugadores del equipo
     * 
     * @param teamId id del equipo
     * @return lista de jugadores del equipo seleccionado
     */
    public Cursor selectPlayers( int teamId )
    {

        // The LEFT JOIN keeps players with no estadisticas rows, giving them 0 in the last column.
        // COUNT(DISTINCT idPartido) counts the matches a player has any stat row in, so several
        // quarters of one match count once. For example, rows for match 4 quarters 1 and 2 plus
        // match 9 quarter 1 give 2. Rows come ordered by dorsal.
        String query = "SELECT j.idJugador, j.dorsal, j.apodo, j.posicion, j.foto, j.altura, j.peso, j.nombre, j.apellidos, j.fecha_nacimiento, j.alineado, COUNT( DISTINCT( pe.idPartido ) ) FROM jugadores AS j LEFT JOIN estadisticas AS pe ON pe.idJugador = j.idJugador WHERE idEquipo = '" + teamId
            + "' GROUP BY j.idJugador ORDER BY dorsal ASC ";

        Cursor c = sqLiteDatabase.rawQuery( query, null );

        // The caller owns the returned cursor and must close it.
        return c;
    }

    public ContentValues selectMatch( int idPartido )
    {
        // Both team names come from INNER JOINs, so a match whose home or away team is missing
        // from equipos yields no row and an empty ContentValues.
        String query = "SELECT "
            + "p.idEquipoLocal, p.idEquipoVisitante, e1.nombre AS local, e2.nombre AS visitante, p.fecha, p.hora, p.golesLocal, p.golesVisitante, p.estado, p.pista "
            + "FROM partidos AS p "
            + "INNER JOIN equipos AS e1 ON e1.idEquipo = p.idEquipoLocal "
            + "INNER JOIN equipos AS e2 ON e2.idEquipo = p.idEquipoVisitante " + "WHERE " + "p.idPartido = "
            + idPartido;

        ContentValues cv = new ContentValues();
        Cursor c = sqLiteDatabase.rawQuery( query, null );

        if ( c.moveToFirst() )
        {
            cv.put( "idEquipoLocal", c.getInt( 0 ) );
            cv.put( "idEquipoVisitante", c.getInt( 1 ) );
            cv.put( "local", c.getString( 2 ) );
            cv.put( "visitante", c.getString( 3 ) );
            cv.put( "fecha", c.getString( 4 ) );
            cv.put( "hora", c.getString( 5 ) );
            cv.put( "golesLocal", c.getInt( 6 ) );
            cv.put( "golesVisitante", c.getInt( 7 ) );
            cv.put( "estado", c.getInt( 8 ) );
            cv.put( "pista", c.getInt( 9 ) );
        }

        c.close();

        return cv;
    }

    public Cursor selectMatches()
    {
        // Lists every match with both team names, newest fecha first and, within one fecha,
        // earlier hora first; both are compared as text. Column 0 is idPartido, which
        // updateMatchPoints reads.
        String query = "SELECT p.idPartido, e.idEquipo AS idEquipoLocal, e2.idEquipo AS idEquipoVisitante, e.nombre AS equipoLocal, e2.nombre AS equipoVisitante, p.fecha, p.hora, p.golesLocal, p.golesVisitante, p.estado, p.pista FROM partidos AS p INNER JOIN equipos AS e ON p.idEquipoLocal = e.idEquipo INNER JOIN equipos AS e2 ON p.idEquipoVisitante = e2.idEquipo ORDER BY p.fecha DESC, p.hora ASC";

        Cursor c = sqLiteDatabase.rawQuery( query, null );

        // The caller owns the returned cursor and must close it.
        return c;
    }

    public Cursor selectMatches( int idEquipoLocal )
    {
        // The id is tested against both sides, so a team's home and away matches are listed
        // together. For example, id 3 keeps a match with idEquipoLocal 3 or idEquipoVisitante 3.
        String query = "SELECT p.idPartido, e.idEquipo AS idEquipoLocal, e2.idEquipo AS idEquipoVisitante, e.nombre AS equipoLocal, e2.nombre AS equipoVisitante, p.fecha, p.hora, p.golesLocal, p.golesVisitante, p.estado, p.pista FROM partidos AS p INNER JOIN equipos AS e ON p.idEquipoLocal = e.idEquipo INNER JOIN equipos AS e2 ON p.idEquipoVisitante = e2.idEquipo WHERE "
            + idEquipoLocal + " IN( p.idEquipoLocal, p.idEquipoVisitante ) ORDER BY p.fecha DESC, p.hora ASC";

        Cursor c = sqLiteDatabase.rawQuery( query, null );

        return c;
    }

    /**
     * Recalculates points for every match on the adapter's current database.
     */
    public void updateMatchPoints()
    {
        updateMatchPoints( getDatabase() );
    }

    /**
     * Walks every match from selectMatches and runs the per-match script on each. The partidos
     * triggers are dropped first and recreated after the loop, so updates the script makes to
     * partidos are not logged in historial. With no matches the triggers are left untouched. An
     * exception inside the loop skips createTrigger, leaving partidos without its triggers.
     */
    public void updateMatchPoints( SQLiteDatabase db )
    {
        Cursor c = selectMatches();

        if ( c.moveToFirst() )
        {
            sqLiteHelper.dropTrigger( "partidos", db );
            do
            {
                // Column 0 of the selectMatches cursor is idPartido; this calls the int overload,
                // which runs on the sqLiteDatabase field.
                updateMatchPoints( c.getInt( 0 ) );
            } while ( c.moveToNext() );

            sqLiteHelper.createTrigger( "partidos", db );
        }
        c.close();
    }

    public void updateMatchStatus( int estado, int pista )
    {

    }

    /**
     * Sets both scores directly. The partidos update triggers log the match with estado 1 unless
     * its historial entry is still 0.
     */
    public void updateMatchPoints( int idPartido, int golesLocal, int golesVisitante )
    {
        ContentValues contentValues = new ContentValues();
        contentValues.put( "golesLocal", golesLocal );
        contentValues.put( "golesVisitante", golesVisitante );

        sqLiteDatabase.update( "partidos", contentValues, "idPartido=?",
            new String[]
            {
                String.valueOf( idPartido )
            } );
    }

    /**
     * Loads the text named puntos.sql through Utils and fills up to three format placeholders with
     * this match id, then runs it with execSQL, which takes a single statement. Any literal
     * percent sign in that text must be written as %% for String.format.
     */
    public void updateMatchPoints( int idPartido )
    {
        String query = Utils.getTextFile( "puntos.sql" );

        query = String.format( query, idPartido, idPartido, idPartido );

        sqLiteDatabase.execSQL( query );
    }

    /**
     * Builds a year-month prefix with the month padded to two digits, so month 3 adds "-03" after
     * the year and month 11 adds "-11". The query keeps matches whose fecha text starts with that
     * prefix. Unlike selectMatches, hora is also sorted descending.
     */
    public Cursor selectMatchesByRange( int year, int month )
    {
        String query;
        String monthYear = String.valueOf( year );

        if ( month < 10 )
        {
            monthYear += "-0" + month;
        }
        else
        {
            monthYear += "-" + month;
        }

        query = "SELECT p.idPartido, e.idEquipo AS idEquipoLocal, e2.idEquipo AS idEquipoVisitante, e.nombre AS equipoLocal, e2.nombre AS equipoVisitante, p.fecha, p.hora, p.golesLocal, p.golesVisitante, p.estado, p.pista FROM partidos AS p INNER JOIN equipos AS e ON p.idEquipoLocal = e.idEquipo INNER JOIN equipos AS e2 ON p.idEquipoVisitante = e2.idEquipo WHERE p.fecha LIKE '"
            + monthYear + "%' ORDER BY p.fecha DESC, p.hora DESC";

        Cursor c = sqLiteDatabase.rawQuery( query, null );

        return c;
    }

    /**
     * Returns each team other than idEquipo that appears in at least one match, home or away, once
     * per team through GROUP BY. Matches between two other teams also count.
     */
    public Cursor selectRivals( int idEquipo, int idJugador )
    {
        String query = "SELECT e.idEquipo, e.nombre FROM equipos AS e INNER JOIN partidos AS p ON e.idEquipo IN( p.idEquipoLocal, p.idEquipoVisitante ) WHERE e.idEquipo <> "
            + idEquipo + " GROUP BY e.idEquipo";

        Cursor c = sqLiteDatabase.rawQuery( query, null );

        return c;
    }

    /**
     * The INNER JOIN with estadisticas limits the count to matches with at least one statistics
     * row, and DISTINCT counts a match with many rows once.
     */
    public int selectMatchesCount( int idEquipo )
    {
        int total = 0;

        Cursor c = sqLiteDatabase.rawQuery(
            "SELECT COUNT( DISTINCT( p.idPartido ) ) FROM partidos AS p INNER JOIN estadisticas AS pe ON pe.idPartido = p.idPartido WHERE "
                + idEquipo + " IN( p.idEquipoLocal, p.idEquipoVisitante )", null );

        if ( c.moveToFirst() )
        {
            total = c.getInt( 0 );
        }

        c.close();

        return total;
    }

    /**
     * Team totals for one match, limited to one quarter unless cuarto is 0. This is
     * selectPlayerStats with playerId 0, so it always takes the summed team branch.
     */
    public Cursor selectTeamStats( int matchId, int teamId, long cuarto )
    {
        return selectPlayerStats( matchId, 0, teamId, cuarto );
    }

    /**
     * Sums statistics over every stat row of the team's players across all matches. Each true
     * entry i of cuartos selects quarter i + 1, so {true, false, true} adds idCuarto IN(1, 3). All
     * false, or an empty array, adds no quarter filter, so rows with any idCuarto are summed.
     */
    public ContentValues selectTeamStats( int teamId, int playerId, boolean[] cuartos )
    {
        ContentValues cv = new ContentValues();

        String query = "SELECT "
            + "sum( asistencias ) AS asistencias, "
            + "sum( tarjetas_rojas ) AS tarjetas_rojas, "
            + "sum( tarjetas_amarillas ) AS tarjetas_amarillas, "
            + "sum( paradas ) AS paradas, "
            + "sum( tiros1_si ) AS tiros1_si, "
            + "sum( tiros1_no ) AS tiros1_no, "
            + "sum( tiros2_si ) AS tiros2_si, "
            + "sum( tiros2_no ) AS tiros2_no, "
            + "sum( tiros3_si ) AS tiros3_si, "
            + "sum( tiros3_no ) AS tiros3_no, "
            + "sum( faltas_cometidas ) AS faltas_cometidas, "
            + "sum( faltas_recibidas ) AS faltas_recibidas, "
            + "sum( recuperaciones ) AS recuperaciones, "
            + "sum( perdidas ) AS perdidas, "
            + "sum( goles ) AS goles, "
            + "sum( goles_propia ) AS goles_propia, "
            + "sum( fueras_juego ) AS fueras_juego "
            + "FROM estadisticas AS pe "
            + "INNER JOIN jugadores AS j ON j.idJugador = pe.idJugador "
            + "WHERE j.idEquipo = '" + teamId + "'";

        // 0 keeps the whole team; any other id narrows the sums to that one player.
        if ( playerId != 0 )
        {
            query += " AND j.idJugador = " + playerId;
        }

        ArrayList<Integer> selected = new ArrayList<Integer>();

        for ( int i = 0; i < cuartos.length; i++ )
        {
            if ( cuartos[i] )
            {
                selected.add( i + 1 );
            }
        }

        if ( selected.size() > 0 )
        {
            query += " AND idCuarto IN(" + TextUtils.join( ", ", selected ) + ")";
        }

        Cursor c = sqLiteDatabase.rawQuery( query, null );

        // An aggregate query without GROUP BY always returns one row; when no stat rows match,
        // every SUM in it is NULL.
        if ( c.moveToFirst() )
        {
            cv.put( "asistencias", c.getInt( 0 ) );
            cv.put( "tarjetas_rojas", c.getInt( 1 ) );
            cv.put( "tarjetas_amarillas", c.getInt( 2 ) );
            cv.put( "paradas", c.getInt( 3 ) );
            cv.put( "tiros1_si", c.getInt( 4 ) );
            cv.put( "tiros1_no", c.getInt( 5 ) );
            cv.put( "tiros2_si", c.getInt( 6 ) );
            cv.put( "tiros2_no", c.getInt( 7 ) );
            cv.put( "tiros3_si", c.getInt( 8 ) );
            cv.put( "tiros3_no", c.getInt( 9 ) );
            cv.put( "faltas_cometidas", c.getInt( 10 ) );
            cv.put( "faltas_recibidas", c.getInt( 11 ) );
            cv.put( "recuperaciones", c.getInt( 12 ) );
            cv.put( "perdidas", c.getInt( 13 ) );
            cv.put( "goles", c.getInt( 14 ) );
            cv.put( "goles_propia", c.getInt( 15 ) );
            cv.put( "fueras_juego", c.getInt( 16 ) );
        }

        c.close();

        return cv;
    }

    /**
     * Totals for one player over all matches. When rivalId is not 0, only matches where rivalId
     * played home or away are counted. cuartos filters quarters the same way as in
     * selectTeamStats. total_jugados counts distinct matches among the matching rows.
     */
    public ContentValues selectPlayerStats( int playerId, int rivalId, boolean[] cuartos )
    {
        ContentValues cv = new ContentValues();

        String query = "SELECT "
            + "sum( asistencias ) AS asistencias, "
            + "sum( tarjetas_rojas ) AS tarjetas_rojas, "
            + "sum( tarjetas_amarillas ) AS tarjetas_amarillas, "
            + "sum( paradas ) AS paradas, "
            + "sum( tiros1_si ) AS tiros1_si, "
            + "sum( tiros1_no ) AS tiros1_no, "
            + "sum( tiros2_si ) AS tiros2_si, "
            + "sum( tiros2_no ) AS tiros2_no, "
            + "sum( tiros3_si ) AS tiros3_si, "
            + "sum( tiros3_no ) AS tiros3_no, "
            + "sum( faltas_cometidas ) AS faltas_cometidas, "
            + "sum( faltas_recibidas ) AS faltas_recibidas, "
            + "sum( recuperaciones ) AS recuperaciones, "
            + "sum( perdidas ) AS perdidas, "
            + "sum( goles ) AS goles, "
            + "sum( goles_propia ) AS goles_propia, "
            + "sum( minutos ) AS minutos, "
            + "count( distinct( pe.idPartido ) ) AS total_jugados, "
            + "sum( fueras_juego ) AS fueras_juego "
            + "FROM estadisticas AS pe "
            + "INNER JOIN partidos AS p ON p.idPartido = pe.idPartido "
            + "INNER JOIN jugadores AS j ON j.idJugador = pe.idJugador "
            + "WHERE j.idJugador = " + playerId;

        // 0 means any opponent; the id is tested against both sides of the match.
        if ( rivalId != 0 )
        {
            query += " AND " + rivalId + " IN( p.idEquipoLocal, p.idEquipoVisitante ) ";
        }

        ArrayList<Integer> selected = new ArrayList<Integer>();

        for ( int i = 0; i < cuartos.length; i++ )
        {
            if ( cuartos[i] )
            {
                selected.add( i + 1 );
            }
        }

        if ( selected.size() > 0 )
        {
            query += " AND idCuarto IN(" + TextUtils.join( ", ", selected ) + ")";
        }

        Cursor c = sqLiteDatabase.rawQuery( query, null );

        if ( c.moveToFirst() )
        {
            cv.put( "asistencias", c.getInt( 0 ) );
            cv.put( "tarjetas_rojas", c.getInt( 1 ) );
            cv.put( "tarjetas_amarillas", c.getInt( 2 ) );
            cv.put( "paradas", c.getInt( 3 ) );
            cv.put( "tiros1_si", c.getInt( 4 ) );
            cv.put( "tiros1_no", c.getInt( 5 ) );
            cv.put( "tiros2_si", c.getInt( 6 ) );
            cv.put( "tiros2_no", c.getInt( 7 ) );
            cv.put( "tiros3_si", c.getInt( 8 ) );
            cv.put( "tiros3_no", c.getInt( 9 ) );
            cv.put( "faltas_cometidas", c.getInt( 10 ) );
            cv.put( "faltas_recibidas", c.getInt( 11 ) );
            cv.put( "recuperaciones", c.getInt( 12 ) );
            cv.put( "perdidas", c.getInt( 13 ) );
            cv.put( "goles", c.getInt( 14 ) );
            cv.put( "goles_propia", c.getInt( 15 ) );
            // column 16 is minutos
            cv.put( "total_jugados", c.getInt( 17 ) );
            cv.put( "fueras_juego", c.getInt( 18 ) );
        }

        c.close();

        return cv;
    }

    /**
     * Picks one of three queries. playerId 0 sums all players of teamId in the match. A player
     * with a non-zero cuarto gets the raw estadisticas rows for that quarter. A player with cuarto
     * 0 gets sums over all quarters of the match. The three cursors have different column lists,
     * so callers must read them by name or know which branch ran.
     */
    public Cursor selectPlayerStats( int matchId, int playerId, int teamId, long cuarto )
    {
        Cursor c;

        if ( playerId == 0 )
        {
            // minutos is summed only in this team branch; the player sum further down has no
            // minutos column.
            String query = "SELECT "
                + "sum( asistencias ) AS asistencias, "
                + "sum( tarjetas_rojas ) AS tarjetas_rojas, "
                + "sum( tarjetas_amarillas ) AS tarjetas_amarillas, "
                + "sum( paradas ) AS paradas, "
                + "sum( tiros1_si ) AS tiros1_si, "
                + "sum( tiros1_no ) AS tiros1_no, "
                + "sum( tiros2_si ) AS tiros2_si, "
                + "sum( tiros2_no ) AS tiros2_no, "
                + "sum( tiros3_si ) AS tiros3_si, "
                + "sum( tiros3_no ) AS tiros3_no, "
                + "sum( faltas_cometidas ) AS faltas_cometidas, "
                + "sum( faltas_recibidas ) AS faltas_recibidas, "
                + "sum( asistencias ) AS asistencias, "
                + "sum( recuperaciones ) AS recuperaciones, "
                + "sum( perdidas ) AS perdidas, "
                + "sum( goles ) AS goles, "
                + "sum( goles_propia ) AS goles_propia, " + "sum( minutos ) AS minutos, "
                + "sum( fueras_juego ) AS fueras_juego " + "FROM estadisticas AS pe "
                + "INNER JOIN jugadores AS j ON j.idJugador = pe.idJugador " + "WHERE pe.idPartido = '" + matchId + "' "
                + "AND j.idEquipo = '" + teamId + "'";

            // cuarto 0 means every quarter of the match.
            if ( cuarto != 0 )
            {
                query += " AND pe.idCuarto = '" + cuarto + "'";
            }
            c = sqLiteDatabase.rawQuery( query, null );
        }
        else
        {
            if ( cuarto != 0 )
            {
                // Returns every stored column rather than sums, one cursor row per matching
                // estadisticas row.
                c = sqLiteDatabase.rawQuery( "SELECT * FROM estadisticas WHERE idPartido = '" + matchId
                    + "' AND idJugador = '" + playerId + "' AND idCuarto = '" + cuarto + "'", null );
            }
            else
            {
                c = sqLiteDatabase.rawQuery(
                    "SELECT "
                        + "sum( asistencias ) AS asistencias, "
                        + "sum( tarjetas_rojas ) AS tarjetas_rojas, "
                        + "sum( tarjetas_amarillas ) AS tarjetas_amarillas, "
                        + "sum( paradas ) AS paradas, "
                        + "sum( tiros1_si ) AS tiros1_si, "
                        + "sum( tiros1_no ) AS tiros1_no, "
                        + "sum( tiros2_si ) AS tiros2_si, "
                        + "sum( tiros2_no ) AS tiros2_no, "
                        + "sum( tiros3_si ) AS tiros3_si, "
                        + "sum( tiros3_no ) AS tiros3_no, "
                        + "sum( faltas_cometidas ) AS faltas_cometidas, "
                        + "sum( faltas_recibidas ) AS faltas_recibidas, "
                        + "sum( asistencias ) AS asistencias, "
                        + "sum( recuperaciones ) AS recuperaciones, "
                        + "sum( perdidas ) AS perdidas, "
                        + "sum( goles ) AS goles, "
                        + "sum( goles_propia ) AS goles_propia, " + "sum( fueras_juego ) AS fueras_juego "
                        + "FROM estadisticas WHERE idPartido = '" + matchId + "' AND idJugador = '" + playerId + "'",
                    null );
            }
        }
        // The caller owns the returned cursor and must close it.
        return c;
    }

    /**
     * Tries team 1 first. If it does not exist, selectTeam returns empty values, getAsString
     * yields null, and the lowest existing idEquipo is loaded instead.
     */
    public ContentValues selectDefaultTeam()
    {
        int id = 1;

        ContentValues cv = selectTeam( id );

        if ( cv.getAsString( "idEquipo" ) == null )
        {
            Cursor c = sqLiteDatabase.rawQuery( "SELECT MIN( idEquipo ) FROM equipos", null );
            if ( c.moveToFirst() )
            {
                cv = selectTeam( c.getInt( 0 ) );
            }
            c.close();
        }

        return cv;
    }

    /**
     * Returns the team with its player count and the averages of weight, height and age over its
     * players, or empty values for an unknown id. The LEFT JOIN keeps a team with no players,
     * giving jugadores 0 and NULL averages.
     */
    public ContentValues selectTeam( int teamId )
    {
        // Age is the year difference from fecha_nacimiento to now, minus 1 while today's month-day
        // sorts before the birth month-day, because that comparison yields 1 or 0. A year
        // difference of 30 with the birthday still ahead this year gives 29. fecha_nacimiento must
        // be in a form strftime reads; other text gives NULL, which AVG skips.
        String query = "SELECT "

            + "e.idEquipo, "

            + "e.nombre,"

            + "COUNT( j.idJugador ) AS jugadores," + "AVG( j.peso ) AS peso," + "AVG( j.altura ) AS altura,"
            + "AVG( "
            + "(strftime('%Y', 'now') - strftime('%Y', fecha_nacimiento)) - "
            + "(strftime('%m-%d', 'now') < strftime('%m-%d', fecha_nacimiento)) "
            + ") AS edad, " + "e.foto " + "FROM equipos AS e "
            + "LEFT JOIN jugadores AS j ON j.idEquipo = e.idEquipo " + "WHERE e.idEquipo = " + teamId + " "
            + "GROUP BY e.idEquipo";

        Cursor c = sqLiteDatabase.rawQuery( query, null );

        ContentValues values = new ContentValues();
        if ( c.moveToFirst() )
        {
            values.put( "idEquipo", c.getInt( 0 ) );
            values.put( "nombre", c.getString( 1 ) );
            values.put( "jugadores", c.getInt( 2 ) );
            values.put( "peso", c.getFloat( 3 ) );
            values.put( "altura", c.getFloat( 4 ) );
            values.put( "edad", c.getFloat( 5 ) );
            values.put( "foto", c.getString( 6 ) );
        }

        c.close();
        return values;
    }

    /**
     * 
     * @return <p>
     *         A <code>cursor</code> con la lista de equipos.
     *         </p>
     */
    public Cursor selectTeams()
    {
        // Passes 0, so no team is excluded.
        return selectTeams( 0 );
    }

    /**
     * 
     * @param ignoredTeam
     *            equipo a ignorar (0 para ninguno)
     * @return <p>
     *         A <code>cursor</code> con la lista de equipos.
     *         </p>
     */
    public Cursor selectTeams( int ignoredTeam )
    {
        // Same columns and age formula as selectTeam, one row per team through GROUP BY. The
        // optional WHERE is appended before GROUP BY because SQL requires that order. The caller
        // owns the cursor and must close it.
        String query = "SELECT "

            + "e.idEquipo, "

            + "e.nombre,"

            + "COUNT( j.idJugador ) AS jugadores," + "AVG( j.peso ) AS peso," + "AVG( j.altura ) AS altura,"
            + "AVG( "
            + "(strftime('%Y', 'now') - strftime('%Y', fecha_nacimiento)) - "
            + "(strftime('%m-%d', 'now') < strftime('%m-%d', fecha_nacimiento)) "
            + ") AS edad, " + "e.foto " + "FROM equipos AS e " + "LEFT JOIN jugadores AS j ON j.idEquipo = e.idEquipo ";

        if ( ignoredTeam != 0 )
        {
            query += "WHERE e.idEquipo <> " + ignoredTeam + " ";
        }

        query += "GROUP BY e.idEquipo";

        Cursor c = sqLiteDatabase.rawQuery( query, null );

        return c;
    }

    /**
     * Insertar un equipo
     * 
     * @param equipo
     *            nombre del equipo
     * @return id de la fila insertada
     */
    public long insertTeam( String equipo )
    {
        // insert returns the new row id, or -1 on failure, and the insert trigger logs the team
        // with estado 0.
        ContentValues contentValues = new ContentValues();
        contentValues.put( "nombre", equipo );
        return sqLiteDatabase.insert( "equipos", null, contentValues );
    }

    /**
     * Returns the number of rows changed, 0 for an unknown id; it runs the same update as
     * updateTeam.
     */
    public long editTeam( int idEquipo, String nombre )
    {
        ContentValues contentValues = new ContentValues();
        contentValues.put( "nombre", nombre );
        return sqLiteDatabase.update( "equipos", contentValues, "idEquipo=?",
            new String[]
            {
                String.valueOf( idEquipo )
            } );
    }

    /**
     * Stores fecha as given. selectMatchesByRange matches it by a year-month text prefix, and the
     * sorts compare it as text, so the stored format decides both.
     */
    public long editMatchDate( int matchId, String date )
    {
        ContentValues contentValues = new ContentValues();
        contentValues.put( "fecha", date );
        return sqLiteDatabase.update( "partidos", contentValues, "idPartido=?",
            new String[]
            {
                String.valueOf( matchId )
            } );
    }

    /**
     * Stores hora as given; the match lists sort it as text.
     */
    public long editMatchTime( int matchId, String time )
    {
        ContentValues contentValues = new ContentValues();
        contentValues.put( "hora", time );
        return sqLiteDatabase.update( "partidos", contentValues, "idPartido=?",
            new String[]
            {
                String.valueOf( matchId )
            } );
    }

    /**
     * Changes both team ids but leaves the stored scores as they were.
     */
    public long editMatchTeams( int matchId, int local, int visitante )
    {
        ContentValues contentValues = new ContentValues();
        contentValues.put( "idEquipoLocal", local );
        contentValues.put( "idEquipoVisitante", visitante );
        return sqLiteDatabase.update( "partidos", contentValues, "idPartido=?",
            new String[]
            {
                String.valueOf( matchId )
            } );
    }

    /**
     * Swaps the sides together with their points. For a match with local id 3 scoring 80 and rival
     * id 7 scoring 72, the row becomes idEquipoLocal 7, golesLocal 72, idEquipoVisitante 3,
     * golesVisitante 80. Returns the rows changed.
     */
    public long flipMatchTeams( Match partido )
    {
        ContentValues contentValues = new ContentValues();
        contentValues.put( "idEquipoLocal", partido.rival.id );
        contentValues.put( "idEquipoVisitante", partido.local.id );
        contentValues.put( "golesLocal", partido.rival.puntos );
        contentValues.put( "golesVisitante", partido.local.puntos );
        return sqLiteDatabase.update( "partidos", contentValues, "idPartido=?",
            new String[]
            {
                String.valueOf( partido.id )
            } );
    }

    /**
     * Same update as editTeam; returns the number of rows changed.
     */
    public long updateTeam( int idEquipo, String nombre )
    {
        ContentValues contentValues = new ContentValues();
        contentValues.put( "nombre", nombre );
        return sqLiteDatabase.update( "equipos", contentValues, "idEquipo=?",
            new String[]
            {
                String.valueOf( idEquipo )
            } );
    }

    /**
     * Returns the rows changed; selectTeam and selectTeams read the value back as column 6.
     */
    public long updateTeamPicture( int idEquipo, String foto )
    {
        ContentValues contentValues = new ContentValues();
        contentValues.put( "foto", foto );
        return sqLiteDatabase.update( "equipos", contentValues, "idEquipo=?",
            new String[]
            {
                String.valueOf( idEquipo )
            } );
    }

    /**
     * Counts the team's players and reads the count by the alias cantidad; true for any count
     * above 0.
     */
    public boolean hasPlayers( int idEquipo )
    {
        boolean result = false;

        Cursor c = sqLiteDatabase.rawQuery( "SELECT COUNT( * ) AS cantidad FROM jugadores WHERE idEquipo = '"
            + idEquipo + "'", null );
        if ( c.moveToFirst() )
        {
            int count = c.getInt( c.getColumnIndex( "cantidad" ) );
            c.close();

            if ( count > 0 )
            {
                result = true;
            }
        }

        return result;
    }

    /**
     * Inserts the caller's values as given, so the keys must be jugadores column names. Returns
     * the new row id, or -1 on failure.
     */
    public long insertPlayer( ContentValues contentValues )
    {
        return sqLiteDatabase.insert( "jugadores", null, contentValues );
    }

    /**
     * Updates only the columns present in contentValues and returns the rows changed.
     */
    public long updatePlayer( int playerId, ContentValues contentValues )
    {
        return sqLiteDatabase.update( "jugadores", contentValues, "idJugador=?",
            new String[]
            {
                String.valueOf( playerId )
            } );
    }

    /**
     * Puts the key columns into cv itself, so the caller's object is changed. A null cv inserts a
     * row with only the keys and the column defaults. Returns the new row id, or -1.
     */
    public long insertPlayerStats( int matchId, int playerId, long cuarto, ContentValues cv )
    {
        if ( cv == null )
        {
            cv = new ContentValues();
        }
        cv.put( "idPartido", matchId );
        cv.put( "idJugador", playerId );
        cv.put( "idCuarto", cuarto );

        return sqLiteDatabase.insert( "estadisticas", null, cv );
    }

    /**
     * Inserts a stat row for the match, player and quarter; counters without a column default stay
     * NULL.
     */
    public long insertPlayerStats( int matchId, int playerId, long cuarto )
    {
        ContentValues contentValues = new ContentValues();
        contentValues.put( "idPartido", matchId );
        contentValues.put( "idJugador", playerId );
        contentValues.put( "idCuarto", cuarto );
        return sqLiteDatabase.insert( "estadisticas", null, contentValues );
    }

    /**
     * Matches on match, player and quarter together, so every row with that triple is updated;
     * returns the count.
     */
    public long updatePlayerStats( int matchId, int playerId, long cuarto, ContentValues contentValues )
    {
        return sqLiteDatabase.update( "estadisticas", contentValues, "idPartido=? AND idJugador=? AND idCuarto=?",
            new String[]
            {
                String.valueOf( matchId ), String.valueOf( playerId ), String.valueOf( cuarto )
            } );
    }

    /**
     * A null where clause deletes every estadisticas row, and each deletion fires the estadisticas
     * delete triggers; returns the number removed.
     */
    public long deleteStats()
    {
        return sqLiteDatabase.delete( "estadisticas", null, new String[] {} );
    }

    /**
     * Deletes the player's stat rows in every match and quarter and returns the count.
     */
    public long deletePlayerStats( int playerId )
    {
        return sqLiteDatabase.delete( "estadisticas", "idJugador=?",
            new String[]
            {
                new Integer( playerId ).toString()
            } );
    }

    /**
     * playerId 0 removes the stats of every player in the match; any other id removes only that
     * player's stats.
     */
    public long deletePlayerStats( int matchId, int playerId )
    {
        if ( playerId == 0 )
        {
            return sqLiteDatabase.delete( "estadisticas", "idPartido=?",
                new String[]
                {
                    new Integer( matchId ).toString()
                } );
        }
        else
        {
            return sqLiteDatabase.delete( "estadisticas", "idPartido=? AND idJugador=?",
                new String[]
                {
                    new Integer( matchId ).toString(), new Integer( playerId ).toString()
                } );
        }
    }

    /**
     * Same playerId 0 rule as the two-argument form, limited to one quarter.
     */
    public long deletePlayerStats( int matchId, int playerId, long cuarto )
    {
        if ( playerId == 0 )
        {
            return sqLiteDatabase.delete( "estadisticas", "idPartido=? AND idCuarto=?",
                new String[]
                {
                    new Integer( matchId ).toString(), new Long( cuarto ).toString()
                } );
        }
        else
        {
            return sqLiteDatabase.delete( "estadisticas", "idPartido=? AND idJugador=? AND idCuarto=?",
                new String[]
                {
                    String.valueOf( matchId ), String.valueOf( playerId ), String.valueOf( cuarto )
                } );
        }
    }

    /**
     * Removes the listed quarters, for all players when playerId is 0. For example, [1, 2] yields
     * idPartido=? AND idCuarto IN( 1, 2 ). An empty list deletes nothing. The return is 1 in every
     * case, not a row count.
     */
    public long deletePlayerStats( int matchId, int playerId, ArrayList<Integer> cuartos )
    {
        if ( cuartos.size() > 0 )
        {
            if ( playerId == 0 )
            {
                String where = new String( "idPartido=?" );

                where += " AND idCuarto IN( " + TextUtils.join( ", ", cuartos ) + " )";

                sqLiteDatabase.delete( "estadisticas", where,
                    new String[]
                    {
                        String.valueOf( matchId )
                    } );
            }
            else
            {
                String where = new String( "idPartido=? AND idJugador=?" );

                where += " AND idCuarto IN( " + TextUtils.join( ", ", cuartos ) + " )";

                sqLiteDatabase.delete( "estadisticas", where,
                    new String[]
                    {
                        new Integer( matchId ).toString(), new Integer( playerId ).toString()
                    } );
            }
        }
        return 1;
    }

    /**
     * Deletes the team, its players and every match it played home or away, in that order, and
     * returns 1. With the equipos triggers installed, the first delete already cascades to players
     * and matches, so the later deletes match nothing. They still clear those rows when the
     * triggers are absent, such as between dropTrigger and createTrigger.
     */
    public long deleteTeam( int teamId )
    {

        sqLiteDatabase.delete( "equipos", "idEquipo=?",
            new String[]
            {
                new Integer( teamId ).toString()
            } );
        sqLiteDatabase.delete( "jugadores", "idEquipo=?",
            new String[]
            {
                new Integer( teamId ).toString()
            } );
        // The bound id is compared against both team columns, so home and away matches both go.
        sqLiteDatabase.delete( "partidos", "? IN( idEquipoLocal, idEquipoVisitante )",
            new String[]
            {
                new Integer( teamId ).toString()
            } );

        return 1;
    }

    /**
     * Deletes every team, and each row fires the equipos delete triggers, which remove that team's
     * players and matches. Returns 1.
     */
    public long deleteTeams()
    {
        sqLiteDatabase.delete( "equipos", null, null );
        return 1;
    }

    /**
     * Reads a table into JSON. With no identifier field, each row becomes an object holding all
     * its columns; otherwise the array holds only that field's values. The table name, field and
     * where clause are pasted into the SQL as they are.
     */
    public JSONArray table2JSON( String sTableName, String sIdentifierField, String sWhereClause,
        ISynchronizedTable manager )
    {
        JSONArray a = new JSONArray();
        String query;

        if ( sIdentifierField == null )
        {
            query = "SELECT * FROM " + sTableName;
        }
        else
        {
            query = "SELECT " + sIdentifierField + " FROM " + sTableName;
        }

        // A null or empty clause lists the whole table.
        if ( sWhereClause != null && sWhereClause.length() > 0 )
        {
            query += " WHERE " + sWhereClause;
        }

        Cursor c = sqLiteDatabase.rawQuery( query, null );

        if ( c.moveToFirst() )
        {
            try
            {
                do
                {

                    // Every value is read as a string. Null columns are left out of the object,
                    // because JSONObject.put with a null value removes the key.
                    if ( sIdentifierField == null )
                    {
                        JSONObject o = new JSONObject();

                        for ( int i = 0; i < c.getColumnCount(); i++ )
                        {
                            o.put( c.getColumnName( i ), c.getString( i ) );
                        }

                        a.put( o );
                    }
                    else
                    {
                        // Identifier mode builds a flat array of that column's values as strings.
                        a.put( c.getString( c.getColumnIndex( sIdentifierField ) ) );
                    }
                } while ( c.moveToNext() );

            } catch ( JSONException e )
            {
                // A JSON error ends the loop, so the returned array holds only the rows added
                // before it.
                e.printStackTrace();
            }

        }

        c.close();
        return a;
    }

    /**
     * Deletes the match, then its stats by id, and returns 1. With triggers installed, the
     * partidos delete triggers have already removed those stats; the second delete also covers a
     * database without them.
     */
    public long deleteMatch( int matchId )
    {

        sqLiteDatabase.delete( "partidos", "idPartido=?",
            new String[]
            {
                new Integer( matchId ).toString()
            } );

        deleteMatchStats( matchId );
        return 1;
    }

    /**
     * Deletes every match, each row firing the partidos delete triggers; returns 1.
     */
    public long deleteMatches()
    {
        sqLiteDatabase.delete( "partidos", null, null );
        return 1;
    }

    /**
     * Deletes the team's home and away matches through an IN subquery on the same table. Returns 1
     * whether or not any rows matched.
     */
    public long deleteMatches( int equipo )
    {
        String query =
            "SELECT idPartido FROM partidos AS p WHERE " + equipo + " IN( p.idEquipoLocal, p.idEquipoVisitante )";

        sqLiteDatabase.execSQL( "DELETE FROM partidos WHERE idPartido IN(" + query + ")" );

        return 1;
    }

    /**
     * Removes every player's stats in every quarter of the match; returns 1.
     */
    public long deleteMatchStats( int matchId )
    {

        sqLiteDatabase.delete( "estadisticas", "idPartido=?",
            new String[]
            {
                new Integer( matchId ).toString()
            } );
        return 1;
    }

    /**
     * Deletes this match's stats for players currently on teamId, found through jugadores. An
     * empty quarter list adds no filter, so every quarter goes; deleteMatchStats(matchId, cuartos)
     * deletes nothing in that case. For example, [2, 4] appends idCuarto IN( 2, 4 ).
     */
    public long deleteMatchStats( int matchId, int teamId, ArrayList<Integer> cuartos )
    {
        String query =
            "DELETE FROM estadisticas WHERE idJugador IN( SELECT idJugador FROM jugadores WHERE idEquipo = " + teamId
                + " ) AND idPartido = " + matchId;

        if ( cuartos.size() > 0 )
        {
            query += " AND idCuarto IN( " + TextUtils.join( ", ", cuartos ) + " )";
        }

        sqLiteDatabase.execSQL( query );

        return 1;
    }

    /**
     * Same as the three-argument form without a quarter filter.
     */
    public long deleteMatchStats( int matchId, int teamId )
    {
        String query =
            "DELETE FROM estadisticas WHERE idJugador IN( SELECT idJugador FROM jugadores WHERE idEquipo = " + teamId
                + " ) AND idPartido = " + matchId;

        sqLiteDatabase.execSQL( query );

        return 1;
    }

    /**
     * An empty list deletes nothing; the method returns 1 either way.
     */
    public long deleteMatchStats( int matchId, ArrayList<Integer> cuartos )
    {
        if ( cuartos.size() > 0 )
        {
            String where = new String( "idPartido=?" );

            where += " AND idCuarto IN( " + TextUtils.join( ", ", cuartos ) + " )";

            sqLiteDatabase.delete( "estadisticas", where,
                new String[]
                {
                    new Integer( matchId ).toString()
                } );
        }

        return 1;
    }

    /**
     * Deletes the player, then the player's stats. When installed, the jugadores delete triggers
     * have already removed those stats.
     */
    public long deletePlayer( int playerId )
    {

        sqLiteDatabase.delete( "jugadores", "idJugador=?",
            new String[]
            {
                new Integer( playerId ).toString()
            } );

        sqLiteDatabase.delete( "estadisticas", "idJugador=?",
            new String[]
            {
                new Integer( playerId ).toString()
            } );

        return 1;
    }

    /**
     * Stats go first because the subquery reads the team's player ids from jugadores; once the
     * players are deleted, it would match nothing.
     */
    public long deletePlayers( int teamId )
    {

        String query =
            "DELETE FROM estadisticas WHERE idJugador IN( SELECT idJugador FROM jugadores WHERE idEquipo = " + teamId
                + " )";

        sqLiteDatabase.execSQL( query );

        sqLiteDatabase.delete( "jugadores", "idEquipo=?",
            new String[]
            {
                new Integer( teamId ).toString()
            } );
        return 1;
    }

    /**
     * Leaves both scores at 0 and estado at -1 through the column defaults. Returns 1 whatever
     * insert returned, so the new id is not passed back.
     */
    public long insertMatch( int idEquipoLocal, int idEquipoVisitante, String fecha, String hora, int pista )
    {

        ContentValues contentValues = new ContentValues();
        contentValues.put( "idEquipoLocal", idEquipoLocal );
        contentValues.put( "idEquipoVisitante", idEquipoVisitante );
        contentValues.put( "fecha", fecha );
        contentValues.put( "hora", hora );
        contentValues.put( "pista", pista );

        sqLiteDatabase.insert( "partidos", null, contentValues );

        return 1;
    }

    /**
     * Same as the five-argument form, with pista left at its default of 0.
     */
    public long insertMatch( int idEquipoLocal, int idEquipoVisitante, String fecha, String hora )
    {
        ContentValues contentValues = new ContentValues();
        contentValues.put( "idEquipoLocal", idEquipoLocal );
        contentValues.put( "idEquipoVisitante", idEquipoVisitante );
        contentValues.put( "fecha", fecha );
        contentValues.put( "hora", hora );

        sqLiteDatabase.insert( "partidos", null, contentValues );

        return 1;
    }

    /**
     * Opens and upgrades the database file, and runs the SQL map's table and trigger statements on
     * whatever db it is handed.
     */
    public class SQLiteHelper extends SQLiteOpenHelper
    {
        public SQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version)
        {
            super( context, name, factory, version );
        }

        /**
         * A new database file gets no tables here; tables and triggers come from createTable and
         * createTrigger on an open database.
         */
        @Override
        public void onCreate( SQLiteDatabase db )
        {

        }

        /**
         * Uses index 0 of the table's entry. An unknown name makes SQL.get return null, and the
         * NullPointerException is thrown before the try. Any SQL error, such as an existing table,
         * is printed and swallowed.
         */
        public void createTable( String table, SQLiteDatabase db )
        {
            String sql = SQL.get( table )[0];

            try
            {

                db.execSQL( sql );

                if ( Utils.debug )
                {
                    Log.d( "dorranix", "crear tabla: " + sql );
                }

            } catch ( Exception e )
            {
                e.printStackTrace();
            }
        }

        /**
         * Runs each CREATE TRIGGER in list order and returns how many ran. An error, such as a
         * trigger that already exists, stops the loop and propagates, leaving the earlier triggers
         * in place.
         */
        public int createTrigger( String table, SQLiteDatabase db )
        {
            String[] triggerList = SQL.get( table + "_triggers" );

            for ( int i = 0; i < triggerList.length; i++ )
            {
                db.execSQL( triggerList[i] );

                if ( Utils.debug )
                {
                    Log.d( "dorranix", "recrear triggers: " + triggerList[i] );
                }

            }

            return triggerList.length;
        }

        /**
         * Without IF EXISTS, dropping a missing table raises an error, which is printed and
         * ignored.
         */
        public void dropTable( String table, SQLiteDatabase db )
        {
            try
            {
                db.execSQL( "DROP TABLE " + table + ";" );

                if ( Utils.debug )
                {
                    Log.d( "dorranix", "borrar tabla: " + table );
                }
            } catch ( Exception e )
            {
                e.printStackTrace();
            }
        }

        /**
         * Runs the IF EXISTS drops in order and returns their count; a table without a drop list
         * throws NullPointerException.
         */
        public int dropTrigger( String table, SQLiteDatabase db )
        {
            String[] triggerList = SQL.get( table + "_triggers_drop" );

            for ( int i = 0; i < triggerList.length; i++ )
            {
                db.execSQL( triggerList[i] );

                if ( Utils.debug )
                {
                    Log.d( "dorranix", "eliminar triggers: " + triggerList[i] );
                }

            }
            return triggerList.length;
        }

        /**
         * Adds score columns to partidos, builds estadisticas from partidos_estadisticas, creates
         * estadisticas_tiros and the first cascade triggers. Everything sits in one try, so the
         * first failing statement skips all the ones after it; on a repeated upgrade that is the
         * score column that already exists.
         */
        public void patch1( SQLiteDatabase db )
        {
            try
            {

                db.execSQL( "ALTER TABLE partidos ADD COLUMN golesLocal INTEGER;" );
                db.execSQL( "ALTER TABLE partidos ADD COLUMN golesVisitante INTEGER;" );

                db.execSQL( "ALTER TABLE partidos_estadisticas ADD COLUMN fueras_juego INTEGER;" );

                db.execSQL( "CREATE TABLE estadisticas ( "
                    + "'idEstadistica' INTEGER PRIMARY KEY, "
                    + "'idPartido' INTEGER NOT NULL, "
                    + "'idJugador' INTEGER NOT NULL, "
                    + "'idCuarto' INTEGER NOT NULL DEFAULT 0, "
                    + "'goles' INTEGER, "
                    + "'tiros1_si' INTEGER, "
                    + "'tiros1_no' INTEGER, "
                    + "'tiros2_si' INTEGER, "
                    + "'tiros2_no' INTEGER, "
                    + "'tiros3_si' INTEGER, "
                    + "'tiros3_no' INTEGER, "
                    + "'tarjetas_amarillas' INTEGER, "
                    + "'tarjetas_rojas' INTEGER, "
                    + "'recuperaciones' INTEGER, "
                    + "'perdidas' INTEGER, "
                    + "'asistencias' INTEGER, "
                    + "'paradas' INTEGER, "
                    + "'faltas_recibidas' INTEGER, "
                    + "'faltas_cometidas' INTEGER," + "'fueras_juego' INTEGER" + ");" );

                db.execSQL( "CREATE TABLE estadisticas_tiros ("
                    + "idTiro INTEGER PRIMARY KEY, "
                    + "idEstadistica INTEGER, "
                    + "tiro SMALLINT, "
                    + "remateCon SMALLINT, "
                    + "minuto SMALLINT, "
                    + "x SMALLINT, " + "y SMALLINT, " + "anotado BIT );" );

                // These cascade-only triggers use names that patch2 later drops and recreates with
                // historial logging.
                db.execSQL( "CREATE TRIGGER [delete_partidos] BEFORE DELETE ON [partidos] FOR EACH ROW "
                    + "BEGIN DELETE FROM estadisticas WHERE estadisticas.idPartido = old.idPartido; END" );

                db.execSQL( "CREATE TRIGGER [delete_jugadores] BEFORE DELETE ON [jugadores] FOR EACH ROW "
                    + "BEGIN DELETE FROM estadisticas WHERE estadisticas.idJugador = old.idJugador;"
                    + "END" );

                // The null fills idEstadistica so SQLite assigns the keys. The other columns of
                // partidos_estadisticas are copied by position, so their order must match the new
                // table after idEstadistica.
                db.execSQL( "INSERT INTO estadisticas SELECT null, * FROM partidos_estadisticas;" );

                db.execSQL( "CREATE TRIGGER [delete_estadisticas] BEFORE DELETE ON [estadisticas] FOR EACH ROW "
                    + "BEGIN DELETE FROM estadisticas_tiros WHERE estadisticas_tiros.idEstadistica = old.idEstadistica; END" );

            } catch ( SQLiteException e )
            {
                e.printStackTrace();
            }
        }

        /**
         * Each step has its own try, so one failure, such as a column that already exists, does
         * not skip the later steps. estado and pista share one, so an existing estado column also
         * skips adding pista.
         */
        public void patch2( SQLiteDatabase db )
        {
            try
            {
                db.execSQL( "ALTER TABLE estadisticas ADD COLUMN minutos INTEGER DEFAULT 0;" );
            } catch ( SQLiteException e )
            {
                e.printStackTrace();
            }

            try
            {
                db.execSQL( "ALTER TABLE partidos ADD COLUMN estado SMALLINT DEFAULT -1;" );
                db.execSQL( "ALTER TABLE partidos ADD COLUMN pista SMALLINT DEFAULT 0;" );
            } catch ( SQLiteException e )
            {
                e.printStackTrace();
            }

            try
            {
                // Creates clasificacion from the SQL map; an existing table is printed and
                // skipped.
                db.execSQL( SQL.get( "clasificacion" )[0] );
            } catch ( SQLiteException e )
            {
                e.printStackTrace();
            }

            try
            {
                // Run directly rather than through createTable, which swallows the error of a
                // historial that already exists; that error skips the seeding on a repeated upgrade.
                db.execSQL( SQL.get( "historial" )[0] );

                // Seeds historial with estado 0 for every existing row of the five logged tables.
                db.execSQL( "INSERT INTO historial( tabla, registro, estado ) SELECT 'equipos', idEquipo, 0 FROM equipos;" );
                db.execSQL( "INSERT INTO historial( tabla, registro, estado ) SELECT 'jugadores', idJugador, 0 FROM jugadores;" );
                db.execSQL( "INSERT INTO historial( tabla, registro, estado ) SELECT 'partidos', idPartido, 0 FROM partidos;" );
                db.execSQL( "INSERT INTO historial( tabla, registro, estado ) SELECT 'estadisticas', idEstadistica, 0 FROM estadisticas;" );
                db.execSQL( "INSERT INTO historial( tabla, registro, estado ) SELECT 'estadisticas_tiros', idTiro, 0 FROM estadisticas_tiros;" );

            } catch ( Exception e )
            {
                e.printStackTrace();
            } finally
            {
                // Runs whether or not the historial steps failed. For each logged table it drops
                // and then recreates the triggers from the SQL map, each call in its own try so
                // one failing table does not stop the rest. Dropping first lets createTrigger
                // replace the older triggers that patch1 made.
                try
                {
                    dropTrigger( "equipos", db );
                } catch ( Exception e )
                {
                    e.printStackTrace();
                }

                try
                {
                    createTrigger( "equipos", db );
                } catch ( Exception e )
                {
                    e.printStackTrace();
                }
                try
                {
                    dropTrigger( "jugadores", db );
                } catch ( Exception e )
                {
                    e.printStackTrace();
                }

                try
                {
                    createTrigger( "jugadores", db );
                } catch ( Exception e )
                {
                    e.printStackTrace();
                }

                try
                {
                    dropTrigger( "partidos", db );
                } catch ( Exception e )
                {
                    e.printStackTrace();
                }

                try
                {
                    createTrigger( "partidos", db );
                } catch ( Exception e )
                {
                    e.printStackTrace();
                }

                try
                {
                    dropTrigger( "estadisticas", db );
                } catch ( Exception e )
                {
                    e.printStackTrace();
                }

                try
                {
                    createTrigger( "estadisticas", db );
                } catch ( Exception e )
                {
                    e.printStackTrace();
                }

                try
                {
                    dropTrigger( "estadisticas_tiros", db );
                } catch ( Exception e )
                {
                    e.printStackTrace();
                }

                try
                {
                    createTrigger( "estadisticas_tiros", db );
                } catch ( Exception e )
                {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Adds goles_propia with default 0; an existing column is printed and ignored.
         */
        public void patch3( SQLiteDatabase db )
        {
            try
            {
                db.execSQL( "ALTER TABLE estadisticas ADD COLUMN goles_propia INTEGER DEFAULT 0;" );
            } catch ( SQLiteException e )
            {
                e.printStackTrace();
            }
        }

        /**
         * Chooses patches from newVersion alone: 4 runs patch1, 5 runs patch1 and patch2, anything
         * above 5 runs all three, and 1 to 3 run nothing. With MYDATABASE_VERSION 6, any upgrade
         * from any older version runs all three. Statements that fail on an already updated schema
         * are printed and skipped by each patch's catch blocks.
         */
        @Override
        public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion )
        {
            if ( newVersion == 4 )
            {
                patch1( db );
            }
            else if ( newVersion == 5 )
            {
                patch1( db );
                patch2( db );
            }
            else if ( newVersion > 5 )
            {
                patch1( db );
                patch2( db );
                patch3( db );
            }

        }
    }
}
