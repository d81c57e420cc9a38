package dorranix.pr0;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.IOException;
import java.util.Scanner;

/**
 * Creates the app's database on first start from the schema in assets/esquema.sql, the tables as
 * they stood at version 3. SQLiteAdapter's own upgrade then brings them to its current version.
 */
public class DataBaseHelper {
	private static final int SCHEMA_VERSION = 3;
	private final Context context;

	public DataBaseHelper(Context context) {
		this.context = context;
	}

	public void createDataBase() throws IOException {
		File file = context.getDatabasePath(SQLiteAdapter.MYDATABASE_NAME);
		if (file.exists()) return;
		file.getParentFile().mkdirs();
		Scanner in = new Scanner(context.getAssets().open("esquema.sql"), "UTF-8");
		String schema = in.useDelimiter("\\A").next();
		in.close();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		try {
			for (String statement : schema.split(";")) {
				if (statement.trim().length() > 0) db.execSQL(statement);
			}
			db.setVersion(SCHEMA_VERSION);
		} finally {
			db.close();
		}
	}
}
