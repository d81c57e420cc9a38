package dorranix.pr0;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import dorranix.lite.Utils;

/** Test data made through the app's own adapter, and the reset of Utils' static state. */
public class TestData {
	/** Forgets the previous test's application; then opens the main screen on a new database. */
	public static MainActivity start() {
		Utils.api = null;
		Utils.db = null;
		PlayerActivity.courtBitmap = null;
		return Robolectric.setupActivity(MainActivity.class);
	}

	public static int team(String name) {
		return (int) Utils.db.insertTeam(name);
	}

	public static int player(int team, int dorsal, String apodo) {
		ContentValues cv = new ContentValues();
		cv.put("idEquipo", team);
		cv.put("dorsal", dorsal);
		cv.put("apodo", apodo);
		cv.put("posicion", 0);
		return (int) Utils.db.insertPlayer(cv);
	}

	public static int match(int local, int visitante, String fecha) {
		Utils.db.insertMatch(local, visitante, fecha, "18:00");
		return (int) queryInt("SELECT MAX(idPartido) FROM partidos");
	}

	public static void stats(int match, int player, int cuarto, int goles, int golesPropia) {
		ContentValues cv = new ContentValues();
		cv.put("goles", goles);
		cv.put("goles_propia", golesPropia);
		Utils.db.insertPlayerStats(match, player, cuarto, cv);
	}

	public static void shot(int stat, int tiro, int x, int y, int anotado) {
		Utils.db.getDatabase().execSQL("INSERT INTO estadisticas_tiros( idEstadistica, tiro, x, y, anotado ) VALUES( ?, ?, ?, ?, ? )",
				new Object[] { stat, tiro, x, y, anotado });
	}

	public static String queryString(String sql) {
		Cursor c = Utils.db.getDatabase().rawQuery(sql, null);
		c.moveToFirst();
		String value = c.getString(0);
		c.close();
		return value;
	}

	public static long queryInt(String sql) {
		return Long.parseLong(queryString(sql));
	}

	/** Toggles one item of a MultipleSpinner's dialog and closes it, as a person would. */
	public static void toggleInSpinner(MultipleSpinner spinner, int item) {
		spinner.performClick();
		CompetitionActivityTest.idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		CompetitionActivityTest.idle();
	}
}
