/*
 * Syncs estadisticas rows from JSON into the local table. read maps the counters. insert either
 * renames a local row to its remote id and repoints estadisticas_tiros.idEstadistica, or inserts a
 * fresh row under the local id. update rewrites the counters in place, and delete removes a row by
 * id. The idPartido and idJugador columns here are the ones MatchSynchronized and
 * PlayerSynchronized repoint when those rows get remote ids.
 */
package dorranix.sync;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;

import dorranix.lite.Utils;

public class StatSynchronized extends ISynchronizedTable{

	public StatSynchronized() {

		this.table = "estadisticas";
		this.identity = "idEstadistica";
	}
	
	@Override
	public ContentValues read(JSONObject row) throws JSONException {
		ContentValues contentValues = new ContentValues();
		
		// Each of the twenty-one fields is read with getInt. A missing key or non-numeric value
		// throws JSONException, and nothing is written.
		contentValues.put("idPartido", row.getInt("idPartido"));
		contentValues.put("idJugador", row.getInt("idJugador"));
		contentValues.put("idCuarto", row.getInt("idCuarto"));
		contentValues.put("goles", row.getInt("goles"));
		contentValues.put("goles_propia", row.getInt("goles_propia"));
		contentValues.put("minutos", row.getInt("minutos"));
		contentValues.put("tiros1_si", row.getInt("tiros1_si"));
		contentValues.put("tiros1_no", row.getInt("tiros1_no"));
		contentValues.put("tiros2_si", row.getInt("tiros2_si"));
		contentValues.put("tiros2_no", row.getInt("tiros2_no"));
		contentValues.put("tiros3_si", row.getInt("tiros3_si"));
		contentValues.put("tiros3_no", row.getInt("tiros3_no"));
		contentValues.put("tarjetas_amarillas", row.getInt("tarjetas_amarillas"));
		contentValues.put("tarjetas_rojas", row.getInt("tarjetas_rojas"));
		contentValues.put("recuperaciones", row.getInt("recuperaciones"));
		contentValues.put("perdidas", row.getInt("perdidas"));
		contentValues.put("asistencias", row.getInt("asistencias"));
		contentValues.put("paradas", row.getInt("paradas"));
		contentValues.put("faltas_recibidas", row.getInt("faltas_recibidas"));
		contentValues.put("faltas_cometidas", row.getInt("faltas_cometidas"));
		contentValues.put("fueras_juego", row.getInt("fueras_juego"));
		
		return contentValues;
	}

	@Override
	public boolean insert(JSONObject row) throws JSONException {
		boolean result = false;
		SQLiteDatabase db = Utils.db.getDatabase();
		
		// Already known remotely: adopt the remote id and re-point the references to it
		if(!row.isNull("idRemoto") && row.getInt("idRemoto") != 0){
			// Equal ids need no rename.
			if (row.getInt(identity) != row.getInt("idRemoto")) {
				
				// The row is renamed first, then shots that reference the old id follow. For
				// example, local 9 with remote 57 leaves estadisticas row 57, and its shots carry
				// idEstadistica 57.
				db.execSQL("UPDATE "+ table +
						" SET "+ identity +" = "+ row.getInt("idRemoto") +
						" WHERE "+ identity +" = "+ row.getInt(identity));
				
				db.execSQL("UPDATE estadisticas_tiros" +
						" SET idEstadistica = "+ row.getInt("idRemoto") +
						" WHERE idEstadistica = "+ row.getInt(identity));
				
			}
		}
		else{
			ContentValues contentValues = read(row);
			// Keeps the local id, since read does not include it.
			contentValues.put(identity, row.getInt(identity));
			// SQLite returns -1 when the insert fails, for example on a constraint violation, and
			// false is returned.
			if (db.insert(table, null, contentValues) == -1) return result;
		}
				
		
		
		
		
		// Returns true unless a JSONException escaped or a new row could not be inserted.
		result = true;
		
		return result;
	}

	@Override
	public boolean update(JSONObject row) throws JSONException {
		boolean result = false;
		SQLiteDatabase db = Utils.db.getDatabase();
		
		// getInt throws JSONException if idRemoto is missing or null, so every row passed here
		// must carry it.
		if (row.getInt(identity) != 0 && row.getInt(identity) != row.getInt("idRemoto") ) {
			ContentValues contentValues = read(row);
			// The identity is passed as a string, such as "9", and bound to the placeholder.
			db.update(table, contentValues, identity + "=?", new String[] {row.getString(identity)});
		}
		
		
		result = true;
		
		return result;
	}

	@Override
	public boolean delete(int id) {
		boolean result = false;
		SQLiteDatabase db = Utils.db.getDatabase();
		
		// Reports true even if no row had that id.
		db.delete(table, identity + "=?", new String[] {String.valueOf(id)});
		
		result = true;
		
		return result;
	}

}
