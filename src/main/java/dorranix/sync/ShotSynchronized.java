/*
 * Syncs estadisticas_tiros rows from JSON. read picks the shot columns. insert either renames a
 * local shot to its remote id or inserts a new one under its local idTiro, and the rename touches
 * no other table. update rewrites a row whose local and remote ids differ, and delete removes a
 * row by id.
 */
package dorranix.sync;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;

import dorranix.lite.Utils;

public class ShotSynchronized extends ISynchronizedTable{

	public ShotSynchronized() {
		this.table = "estadisticas_tiros";
		this.identity = "idTiro";
	}
	
	public ContentValues read(JSONObject row) throws JSONException {
		ContentValues contentValues = new ContentValues();
		// idEstadistica is the column that StatSynchronized.insert repoints when the referenced
		// statistics row gets a remote id.
		contentValues.put("idEstadistica", row.getInt("idEstadistica"));
		contentValues.put("tiro", row.getInt("tiro"));
		contentValues.put("x", row.getInt("x"));
		contentValues.put("y", row.getInt("y"));
		contentValues.put("anotado", row.getInt("anotado"));
		
		return contentValues;
	}

	
	public boolean insert(JSONObject row) throws JSONException {
		boolean result = false;
		SQLiteDatabase db = Utils.db.getDatabase();
		
		// Already known remotely: adopt the remote id
		if(!row.isNull("idRemoto") && row.getInt("idRemoto") != 0){
			if (row.getInt(identity) != row.getInt("idRemoto")) {
				
				// For example, local idTiro 2 with idRemoto 30 renames row 2 to 30.
				db.execSQL("UPDATE "+ table +
						" SET "+ identity +" = "+ row.getInt("idRemoto") +
						" WHERE "+ identity +" = "+ row.getInt(identity));
				
			}
		}
		else{
			ContentValues contentValues = read(row);
			contentValues.put(identity, row.getInt(identity));
			// Returns false only when SQLite reports -1 for the insert.
			if (db.insert(table, null, contentValues) == -1) return result;
		}
		
		
		result = true;
		
		return result;
	}

	
	public boolean update(JSONObject row) throws JSONException {
		boolean result = false;
		SQLiteDatabase db = Utils.db.getDatabase();
		
		// Nonzero local ids that differ from idRemoto are updated. Other rows are left untouched
		// but the call still reports true.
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
		
		// True is returned whether or not a row matched.
		db.delete(table, identity + "=?", new String[] {String.valueOf(id)});
		
		result = true;
		
		return result;
	}

}
