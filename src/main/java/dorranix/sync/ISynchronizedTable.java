/*
 * Base for the per-table sync handlers. Each subclass sets the table and identity column names in
 * its constructor and supplies read, insert, update and delete for JSON rows. This class reads and
 * clears that table's entries in the historial table.
 */
package dorranix.sync;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import dorranix.lite.Utils;

public abstract class ISynchronizedTable {
	
	/**
	 * Local table name. getHistory and clearHistory filter historial by it, so a subclass must set
	 * it before either call.
	 */
	public String table;
	public String identity;
	
	public abstract ContentValues read(JSONObject row) throws JSONException;
	
	public String read(String table, String field, int identity){
		return field;
	}
	
	public abstract boolean insert(JSONObject row) throws JSONException;
	public abstract boolean update(JSONObject row) throws JSONException;
	public abstract boolean delete(int id);
	
	/**
	 * Collects the registro values logged for this table with the given estado, in cursor order.
	 * The list is empty when nothing matches.
	 */
	public ArrayList<Integer> getHistory(int status){
		ArrayList<Integer> array = new ArrayList<Integer>();
		
		Cursor c = Utils.db.getDatabase().rawQuery("SELECT registro FROM historial WHERE tabla = ? AND estado = ?", new String[]{table, String.valueOf(status)});
		
	    if (c.moveToFirst()) {
	        do {
	        	array.add(c.getInt(0));
	        } while(c.moveToNext());
	    }
		
	    c.close();
	    
	    return array;
	}
	
	/**
	 * True only when at least one historial row for this table was deleted.
	 */
	public boolean clearHistory(){
		boolean result = false;
		
		if(Utils.db.getDatabase().delete("historial", "tabla = ?", new String[]{table}) > 0){
			result = true;
		}
		
		return result;
	}
}
