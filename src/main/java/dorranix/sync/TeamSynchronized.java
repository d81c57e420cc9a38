/*
 * Syncs equipos rows from JSON. read maps the name and a normalized photo. insert either renames a
 * local team to its remote id and repoints its references in jugadores and partidos, or inserts a
 * new row under the local idEquipo. update rewrites the name and photo in place, and delete
 * removes a row by id.
 */
package dorranix.sync;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;

import dorranix.lite.Utils;

public class TeamSynchronized extends ISynchronizedTable{

	public TeamSynchronized() {
		this.table = "equipos";
		this.identity = "idEquipo";
	}

	@Override
	public ContentValues read(JSONObject row) throws JSONException {
		
		// A JSON null becomes Java null. A missing foto key throws JSONException.
		String photo = row.get("foto") == JSONObject.NULL ? null : row.getString("foto");
		
		// Null and whitespace-only photo names become NULL, so "   " is stored as NULL.
		if(photo != null && photo.trim().length() == 0){
			photo = null;
		}
		
		ContentValues contentValues = new ContentValues();
		contentValues.put("nombre", row.getString("nombre"));
		contentValues.put("foto", photo);
		
		return contentValues;
	}

	@Override
	public boolean insert(JSONObject row) throws JSONException {
		boolean result = false;
		SQLiteDatabase db = Utils.db.getDatabase();
		
		// Already known remotely: adopt the remote id and re-point the references to it
		if(!row.isNull("idRemoto") && row.getInt("idRemoto") != 0){
			if (row.getInt(identity) != row.getInt("idRemoto")) {
				
				// For example, with local 1 and remote 20 the team row becomes 20. Then players
				// with idEquipo 1, and matches with 1 as home or visiting team, move to 20.
				db.execSQL("UPDATE "+ table +
						" SET "+ identity +" = "+ row.getInt("idRemoto") +
						" WHERE "+ identity +" = "+ row.getInt(identity));
				
				db.execSQL("UPDATE jugadores" +
						" SET idEquipo = "+ row.getInt("idRemoto") +
						" WHERE idEquipo = "+ row.getInt(identity));
				
				// The home and visiting columns are rewritten separately. A match with both
				// columns set to the old id gets both moved.
				db.execSQL("UPDATE partidos" +
						" SET idEquipoLocal = "+ row.getInt("idRemoto") +
						" WHERE idEquipoLocal = "+ row.getInt(identity));
				
				db.execSQL("UPDATE partidos" +
						" SET idEquipoVisitante = "+ row.getInt("idRemoto") +
						" WHERE idEquipoVisitante = "+ row.getInt(identity));
			}
		}
		else{
			ContentValues contentValues = read(row);
			// read leaves out the key, so it is added here to keep the local id.
			contentValues.put(identity, row.getInt(identity));
			// Returns false only when SQLite returns -1.
			if (db.insert(table, null, contentValues) == -1) return result;
		}
		
		result = true;
		
		return result;
	}

	@Override
	public boolean update(JSONObject row) throws JSONException {
		boolean result = false;
		SQLiteDatabase db = Utils.db.getDatabase();
		
		// Runs only for a nonzero local id that differs from idRemoto. True is returned either
		// way.
		if (row.getInt(identity) != 0 && row.getInt(identity) != row.getInt("idRemoto") ) {
			ContentValues contentValues = read(row);
			db.update(table, contentValues, identity + "=?", new String[] {row.getString(identity)});
		}
		
		
		result = true;
		
		return result;
	}

	@Override
	public boolean delete(int id) {
		boolean result = false;
		SQLiteDatabase db = Utils.db.getDatabase();
		
		// True is returned whether or not any row matched.
		db.delete(table, identity + "=?", new String[] {String.valueOf(id)});
		
		result = true;
		
		return result;
	}

}
