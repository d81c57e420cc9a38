/*
 * Maps partidos JSON rows to columns and applies them to the local table. insert either renames a
 * local match to its remote id and carries estadisticas.idPartido along, or inserts a new row
 * under the sent local id. update rewrites the data columns of an existing row, and delete removes
 * a row by id.
 */
package dorranix.sync;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;

import dorranix.lite.Utils;

public class MatchSynchronized extends ISynchronizedTable{

	public MatchSynchronized() {
		super();
		this.table = "partidos";
		this.identity = "idPartido";
	}

	
	/**
	 * Copies the six match columns. getInt and getString throw JSONException when a key is
	 * missing, which aborts the caller.
	 */
	public ContentValues read(JSONObject row) throws JSONException {
		ContentValues contentValues = new ContentValues();
		contentValues.put("idEquipoLocal", row.getInt("idEquipoLocal"));
		contentValues.put("idEquipoVisitante", row.getInt("idEquipoVisitante"));
		contentValues.put("fecha", row.getString("fecha"));
		contentValues.put("hora", row.getString("hora"));
		contentValues.put("estado", row.getInt("estado"));
		contentValues.put("pista", row.getInt("pista"));
		
		return contentValues;
	}

	
	public boolean insert(JSONObject row) throws JSONException {
		boolean result = false;
		SQLiteDatabase db = Utils.db.getDatabase();
		
		// Already known remotely: adopt the remote id and re-point the references to it
		if(!row.isNull("idRemoto") && row.getInt("idRemoto") != 0){
			// Skipped when the ids already match, so idPartido 7 with idRemoto 7 leaves everything
			// as it is.
			if (row.getInt(identity) != row.getInt("idRemoto")) {
				
				// The match row is renamed before the statistics are repointed. For example, local
				// 5 and remote 12 turn row 5 into 12, then statistics pointing at 5 point at 12.
				db.execSQL("UPDATE "+ table +
						" SET "+ identity +" = "+ row.getInt("idRemoto") +
						" WHERE "+ identity +" = "+ row.getInt(identity));
				
				db.execSQL("UPDATE estadisticas" +
						" SET idPartido = "+ row.getInt("idRemoto") +
						" WHERE idPartido = "+ row.getInt(identity));
				
			}
		}
		else{
			ContentValues contentValues = read(row);
			// read leaves out the key, so it is added here to keep the local id.
			contentValues.put(identity, row.getInt(identity));
			// SQLiteDatabase.insert returns -1 on failure, so false is returned.
			if (db.insert(table, null, contentValues) == -1) return result;
		}
		
		
		
		// Returns true whenever no JSONException was thrown and the row, if new, was inserted.
		result = true;
		
		return result;
	}

	
	public boolean update(JSONObject row) throws JSONException {
		boolean result = false;
		SQLiteDatabase db = Utils.db.getDatabase();
		
		
		// Only rows with a nonzero local id that differs from idRemoto are written. For example,
		// idPartido 4 with idRemoto 4 skips the update and still returns true.
		if (row.getInt(identity) != 0 && row.getInt(identity) != row.getInt("idRemoto") ) {
			ContentValues contentValues = read(row);
			db.update(table, contentValues, identity + "=?", new String[] {row.getString(identity)});
		}
		
		
		result = true;
		
		return result;
	}

	
	public boolean delete(int id) {
		boolean result = false;
		SQLiteDatabase db = Utils.db.getDatabase();
		
		// Deletes by identity and returns true even when no row matched.
		db.delete(table, identity + "=?", new String[] {String.valueOf(id)});
		
		result = true;
		
		return result;
	}

}
