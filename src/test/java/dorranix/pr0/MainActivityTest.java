/*
 * Robolectric tests for the main screen: the league table, the competition name bar, the options
 * menu and the touch buttons. Most tests start from TestData.start() and insert teams, players,
 * matches and stats straight into Utils.db, then read the table through its GridView adapter. The
 * static helpers at the end flatten views to text, find child views, press dialog buttons and send
 * touches; the other test classes here reuse them.
 */
package dorranix.pr0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import dorranix.lite.Utils;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void startsOnAFreshDatabase() {
		MainActivity a = TestData.start();
		// A fresh database gives the table only one entry, before any team exists.
		assertEquals(1, table(a).getCount());
		assertEquals(a.getString(R.string.competicion_indefinida), ((TextView) a.findViewById(R.id.textView2)).getText().toString());
		// The schema version is fixed at 6; a migration that changes it must update this
		// assertion.
		assertEquals(6, Utils.db.getDatabase().getVersion());
	}

	@Test
	public void tableCountsPlayedMatchesWithSettingsPointsAndOwnGoals() {
		// Clearing both statics makes MainActivity create a new api and database, and the points
		// settings are written into those new preferences.
		Utils.api = null;
		Utils.db = null;
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		// Points are 2 for a win, 1 for a draw and 1 for a loss, so a draw and a loss both score
		// 1.
		Utils.api.getPreferences().edit().putInt("ajustes_puntos_victoria", 2).putInt("ajustes_puntos_empate", 1)
				.putInt("ajustes_puntos_derrota", 1).commit();
		int a = TestData.team("Alfa"), b = TestData.team("Beta"), c = TestData.team("Gamma");
		int pa = TestData.player(a, 9, "Ana"), pb = TestData.player(b, 7, "Bea"), pc = TestData.player(c, 10, "Cris");
		int m1 = TestData.match(a, b, "2020-05-01");
		// Match m1 ends 3-0 for Alfa: Ana's 2 goals plus Beta's own goal.
		TestData.stats(m1, pa, 1, 2, 0);
		TestData.stats(m1, pb, 1, 0, 1); // an own goal of Beta counts for Alfa
		int m2 = TestData.match(b, c, "2020-05-08");
		TestData.stats(m2, pb, 1, 1, 0);
		TestData.stats(m2, pc, 2, 1, 0);
		// A match dated in the future still stores its score, but the table must not count it.
		int future = TestData.match(c, a, "2999-01-01");
		TestData.stats(future, pc, 1, 5, 0);

		// Pausing and resuming recomputes the table with the new settings and data.
		screen.pause().resume();

		ListAdapter t = table(screen.get());
		// One header entry plus the three teams.
		assertEquals(4, t.getCount());
		// Alfa: 2 points, 1 played, 1 won, 0 drawn, 0 lost, 3 scored, 0 conceded.
		assertEquals("Alfa 2 1 1 0 0 3 0 ", row(t, 1));
		// Beta: draw (1) + loss (1) = 2 points, 2 played, 1 scored, 3 + 1 = 4 conceded.
		assertEquals("Beta 2 2 0 1 1 1 4 ", row(t, 2));
		// Gamma has played 1 match, not 2, because the future match is left out.
		assertEquals("Gamma 1 1 0 1 0 1 1 ", row(t, 3));
		// Cris's 5 goals in the future match are stored as the home score of that match.
		assertEquals(5, TestData.queryInt("SELECT golesLocal FROM partidos WHERE idPartido = " + future));
	}

	@Test
	public void competitionBarSavesANameAndRefusesABlankOne() {
		MainActivity a = TestData.start();
		nameCompetition(a, "Liga de invierno");
		assertEquals("Liga de invierno", ((TextView) a.findViewById(R.id.textView2)).getText().toString());

		// A name of only spaces counts as blank and is refused.
		nameCompetition(a, "   ");
		assertEquals(a.getString(R.string.error_campo_vacio), ShadowToast.getTextOfLatestToast());

		// A new MainActivity reads the saved name, which shows that the name persists beyond the
		// activity.
		MainActivity again = Robolectric.setupActivity(MainActivity.class);
		assertEquals("Liga de invierno", ((TextView) again.findViewById(R.id.textView2)).getText().toString());
	}

	@Test
	public void deleteAllStatisticsAsksThenRecomputesTheTable() {
		MainActivity a = TestData.start();
		int x = TestData.team("X"), y = TestData.team("Y");
		int m = TestData.match(x, y, "2020-01-01");
		TestData.stats(m, TestData.player(x, 1, "Uno"), 1, 1, 0);
		a.onOptionsItemSelected(new RoboMenuItem(R.id.MnuOpc3));
		// The menu item only shows a confirmation; nothing is deleted until the positive button is
		// pressed.
		assertEquals(1, TestData.queryInt("SELECT COUNT(*) FROM estadisticas"));
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, TestData.queryInt("SELECT COUNT(*) FROM estadisticas"));
		// Header plus teams X and Y: the teams stay in the table after their statistics are
		// deleted.
		assertEquals(3, table(a).getCount());
		assertEquals(a.getString(R.string.estadisticas_reiniciadas), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void optionsMenuSendsSuggestionsOpensExportAndTheLogoDialog() {
		MainActivity a = TestData.start();
		a.onOptionsItemSelected(new RoboMenuItem(R.id.MnuOpc4));
		Intent mail = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(a.getString(R.string.email_korvus), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals(String.format(a.getString(R.string.email_korvus_subject), a.getString(R.string.app_name)),
				mail.getStringExtra(Intent.EXTRA_SUBJECT));

		a.onOptionsItemSelected(new RoboMenuItem(R.id.MnuOpc1));
		assertEquals(ExportActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		a.onOptionsItemSelected(new RoboMenuItem(R.id.MnuOpc2));
		// MnuOpc2 opens a dialog titled foto_contextmenu rather than starting an activity.
		assertEquals(a.getString(R.string.foto_contextmenu), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void menuButtonsOpenSettingsAndCompetition() {
		MainActivity a = TestData.start();
		// These buttons respond to touch events, so they get a DOWN/UP pair instead of
		// performClick.
		tap(a.findViewById(R.id.menuItem1));
		assertEquals(AccountActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		tap(a.findViewById(R.id.menuItem2));
		assertEquals(CompetitionActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	static ListAdapter table(MainActivity a) {
		return ((GridView) a.findViewById(R.id.gridview)).getAdapter();
	}

	static String row(ListAdapter t, int i) {
		// Builds the row view without a recycled view or a parent.
		return texts(t.getView(i, null, null));
	}

	static String texts(View v) {
		// Each TextView's text is followed by a space, which explains the trailing space in the
		// expected table rows.
		if (v instanceof TextView) return ((TextView) v).getText() + " ";
		StringBuilder s = new StringBuilder();
		// Walks the children depth first, so the texts come out in layout order.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) s.append(texts(((ViewGroup) v).getChildAt(i)));
		return s.toString();
	}

	static <T extends View> T find(View v, Class<T> type) {
		// Returns the first view of the type found depth first, or null when none matches.
		if (type.isInstance(v)) return type.cast(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), type);
			if (found != null) return found;
		}
		return null;
	}

	static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Runs the work the button posted, so dialog handlers and toasts have taken effect before
		// the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void tap(View v) {
		// The UP event comes 10 ms after DOWN at the same point (1, 1), so it counts as a tap, not
		// a drag.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	private static void nameCompetition(MainActivity a, String name) {
		a.findViewById(R.id.btnCompetition).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's text field is found by type inside its decor view.
		EditText input = find(dialog.getWindow().getDecorView(), EditText.class);
		assertNotNull(input);
		input.setText(name);
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertTrue(!dialog.isShowing());
	}
}
