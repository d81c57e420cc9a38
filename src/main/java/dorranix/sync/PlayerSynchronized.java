/*
 * Applies jugadores rows received as JSON to the local table. read turns a row into column values
 * and normalizes the photo. insert either moves an existing local player to its remote id and
 * repoints estadisticas.idJugador, or inserts a new row under the local idJugador. update rewrites
 * the player's columns in place, and delete removes a row by id.
 */
package dorranix.sync;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;

import dorranix.lite.Utils;

public class PlayerSynchronized extends ISynchronizedTable{

	public PlayerSynchronized() {
		this.table = "jugadores";
		this.identity = "idJugador";
	}


	@Override
	public ContentValues read(JSONObject row) throws JSONException {
		
		// A JSON null for foto becomes Java null. A missing foto key makes get throw
		// JSONException.
		String photo = row.get("foto") == JSONObject.NULL ? null : row.getString("foto");
		
		// Null, blank or whitespace-only photos are stored as NULL. For example, "  " becomes NULL.
		if(photo != null && photo.trim().length() == 0){
			photo = null;
		}
		
		ContentValues contentValues = new ContentValues();
		contentValues.put("foto", photo);
		// Every remaining field is required. getInt throws JSONException for a missing key or a
		// value that cannot be read as an int.
		contentValues.put("idEquipo", row.getInt("idEquipo"));
		contentValues.put("posicion", row.getInt("posicion"));
		contentValues.put("apodo", row.getString("apodo"));
		contentValues.put("nombre", row.getString("nombre"));
		contentValues.put("apellidos", row.getString("apellidos"));
		contentValues.put("sexo", row.getInt("sexo"));
		contentValues.put("fecha_nacimiento", row.getString("fecha_nacimiento"));
		contentValues.put("altura", row.getInt("altura"));
		contentValues.put("peso", row.getInt("peso"));
		contentValues.put("dorsal", row.getInt("dorsal"));
		contentValues.put("alineado", row.getInt("alineado"));
		
		return contentValues;
	}

	@Override
	public boolean insert(JSONObject row) throws JSONException {
		boolean result = false;
		SQLiteDatabase db = Utils.db.getDatabase();
		
		// Already known remotely: adopt the remote id and re-point the references to it
		if(!row.isNull("idRemoto") && row.getInt("idRemoto") != 0){
			// Equal ids need no rename, so the row and its statistics stay as they are.
			if (row.getInt(identity) != row.getInt("idRemoto")) {
				
				// The player row is renamed before its statistics are repointed. For example,
				// local 3 and remote 40 make row 3 become 40, and estadisticas rows with idJugador
				// 3 follow to 40.
				db.execSQL("UPDATE "+ table +
						" SET "+ identity +" = "+ row.getInt("idRemoto") +
						" WHERE "+ identity +" = "+ row.getInt(identity));
				
				db.execSQL("UPDATE estadisticas" +
						" SET idJugador = "+ row.getInt("idRemoto") +
						" WHERE idJugador = "+ row.getInt(identity));
			}
		}
		else{
			ContentValues contentValues = read(row);
			// The key is added here because read leaves it out.
			contentValues.put(identity, row.getInt(identity));
			// Returns false early when SQLite reports -1 for a failed insert.
			if (db.insert(table, null, contentValues) == -1) return result;
		}
		
		
		result = true;
		
		return result;
	}

	@Override
	public boolean update(JSONObject row) throws JSONException {
		boolean result = false;
		SQLiteDatabase db = Utils.db.getDatabase();
		
		// A zero local id, or one already equal to idRemoto, is skipped. The call reports true
		// either way.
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
		
		// Deleting an id that is not present still returns true.
		db.delete(table, identity + "=?", new String[] {String.valueOf(id)});
		
		result = true;
		
		return result;
	}

}
