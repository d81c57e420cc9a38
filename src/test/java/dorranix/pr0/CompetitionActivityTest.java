/*
 * Robolectric tests of the competition screen and its tabs for matches, calendar and teams, opened
 * from the main screen's second menu item. Rows are inserted through TestData, the lists are
 * reread with readMatches or readTeams, and each check compares a row's joined texts or a database
 * query with the expected value. The static helpers are package-visible and keep the last opened
 * MainActivity in main.
 */
package dorranix.pr0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import dorranix.lite.DateTimePicker;

@RunWith(RobolectricTestRunner.class)
public class CompetitionActivityTest {
	/**
	 * Set by open; resultsSetHereCountInTheMainTable restarts it to reread the main table.
	 */
	static MainActivity main;

	static CompetitionActivity open() {
		main = TestData.start();
		MainActivityTest.tap(main.findViewById(R.id.menuItem2));
		return Robolectric.buildActivity(CompetitionActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/**
	 * Runs every task queued on the main looper, such as posted spinner selection callbacks.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Builds a fresh view for row i and joins its texts, so the result reflects the adapter's
	 * current data.
	 */
	static String row(ListView list, int i) {
		return MainActivityTest.texts(list.getAdapter().getView(i, null, list));
	}

	/**
	 * Fills an EditText found in the latest alert dialog, then presses that dialog's positive
	 * button.
	 */
	static void typeInLatestDialog(String text) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		MainActivityTest.find(dialog.getWindow().getDecorView(), EditText.class).setText(text);
		MainActivityTest.click(dialog, DialogInterface.BUTTON_POSITIVE);
	}

	/**
	 * Long-clicks position first, as a real context menu would, then delivers item as if it had
	 * been chosen from that menu; the item numbers are the menu indices used in the tests below.
	 */
	static void contextItem(CompetitionActivity a, ListView list, int position, int item) {
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
		a.onContextItemSelected(new RoboMenuItem(item));
	}

	/** The match screen is started from an AsyncTask, so its intent comes after the task's thread. */
	static Intent started(android.app.Activity a) throws InterruptedException {
		Intent intent = null;
		// Polls up to 500 times, 10 ms apart (about five seconds), idling the looper each time so
		// that work posted by the task can run; returns null if nothing was started.
		for (int i = 0; i < 500 && intent == null; i++) {
			Thread.sleep(10);
			idle();
			intent = shadowOf(a).getNextStartedActivity();
		}
		return intent;
	}

	/**
	 * Today's date in the yyyy-MM-dd form that the fecha column holds.
	 */
	static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	@Test
	public void teamsTabCreatesRenamesDeletesAndOpensTeams() {
		CompetitionActivity a = open();
		// Tab index 2 is the teams tab.
		a.getTabHost().setCurrentTab(2);
		ListView teams = (ListView) a.findViewById(R.id.listView2);
		a.onOptionsItemSelected(R.id.MnuOpcTeam1);
		// A blank name is rejected with a toast, and no team is created.
		typeInLatestDialog("  ");
		assertEquals(a.getString(R.string.error_campo_vacio), ShadowToast.getTextOfLatestToast());
		assertEquals(0, teams.getCount());
		a.onOptionsItemSelected(R.id.MnuOpcTeam1);
		typeInLatestDialog("Leones");
		a.onOptionsItemSelected(R.id.MnuOpcTeam1);
		typeInLatestDialog("Tigres");
		assertEquals(2, teams.getCount());
		TestData.player(1, 5, "Pepe");
		// Rereads the list, because the player was inserted outside the activity.
		a.readTeams();
		assertEquals("Leones 1 jugador, 0 cm, 0 kg, ¿? años ", row(teams, 0));

		// Context item 0 renames; an empty new name leaves Tigres unchanged, while Panteras
		// replaces it.
		contextItem(a, teams, 1, 0);
		typeInLatestDialog("");
		assertEquals("Tigres ", row(teams, 1).substring(0, 7));
		contextItem(a, teams, 1, 0);
		typeInLatestDialog("Panteras");
		assertTrue(row(teams, 1).startsWith("Panteras "));

		// Tapping a team opens PlayerActivity with the team id as the string extra idEquipo.
		teams.performItemClick(null, 0, 0);
		Intent players = shadowOf((android.app.Activity) a).getNextStartedActivity();
		assertEquals(PlayerActivity.class.getName(), players.getComponent().getClassName());
		assertEquals("1", players.getStringExtra("idEquipo"));

		// Item 2 deletes only after confirmation, so the count is still 2 before the positive
		// button; deleting the team also removes its player.
		contextItem(a, teams, 0, 2);
		assertEquals(2, teams.getCount());
		MainActivityTest.click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, teams.getCount());
		assertEquals(0, TestData.queryInt("SELECT COUNT(*) FROM jugadores"));

		// MnuOpcTeam2 deletes every remaining team after confirmation.
		a.onOptionsItemSelected(R.id.MnuOpcTeam2);
		MainActivityTest.click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, teams.getCount());
	}

	@Test
	public void matchDialogKeepsEachTeamOutOfTheOtherSpinnerAndSavesTheMatch() {
		CompetitionActivity a = open();
		TestData.team("Leones");
		TestData.team("Tigres");
		TestData.team("Osos");
		a.onOptionsItemSelected(R.id.MnuOpcMatch1);
		Dialog d = ShadowDialog.getLatestDialog();
		// Lets the posted selection callbacks run, since they decide what each spinner lists.
		idle();
		Spinner local = (Spinner) d.findViewById(R.id.txtLocal), away = (Spinner) d.findViewById(R.id.txtVisitante);
		// At first local lists all three teams and away the two besides Leones, local's first.
		// Picking Osos (position 2) in local gives away Leones and Tigres. Picking Leones in away
		// then drops it from local, while local keeps Osos, id 3.
		assertEquals(3, local.getCount());
		assertEquals(2, away.getCount());
		assertEquals(2, away.getItemIdAtPosition(0));
		local.setSelection(2);
		idle();
		assertEquals(2, away.getCount());
		assertEquals(1, away.getItemIdAtPosition(0));
		assertEquals(2, away.getItemIdAtPosition(1));
		away.setSelection(0);
		idle();
		assertEquals(2, local.getCount());
		assertEquals(3, local.getSelectedItemId());

		((DateTimePicker) d.findViewById(R.id.datePicker1)).setDate(2024, 3, 5);
		d.findViewById(R.id.btnSave).performClick();
		ListView matches = (ListView) a.findViewById(R.id.listView1);
		assertEquals(1, matches.getCount());
		assertTrue(row(matches, 0), row(matches, 0).startsWith("05/03/2024 "));
		assertTrue(row(matches, 0), row(matches, 0).endsWith("Osos 0 - 0 Leones "));
		assertEquals("2024-03-05", TestData.queryString("SELECT fecha FROM partidos"));
	}

	@Test
	public void matchContextMenuChangesDateTimeTeamsResultAndStatistics() {
		CompetitionActivity a = open();
		int x = TestData.team("Leones"), y = TestData.team("Tigres");
		int m = TestData.match(x, y, "2024-03-05");
		int p = TestData.player(x, 9, "Nueve");
		TestData.stats(m, p, 1, 2, 0);
		TestData.stats(m, p, 2, 1, 0);
		a.readMatches();
		ListView matches = (ListView) a.findViewById(R.id.listView1);

		contextItem(a, matches, 0, 0);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based: 2 is March, and month 5 set below is stored as 06 in
		// fecha.
		assertEquals(2, date.getDatePicker().getMonth());
		date.updateDate(2024, 5, 20);
		MainActivityTest.click(date, DialogInterface.BUTTON_POSITIVE);
		assertEquals("2024-06-20", TestData.queryString("SELECT fecha FROM partidos"));

		contextItem(a, matches, 0, 1);
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(9, 5);
		MainActivityTest.click(time, DialogInterface.BUTTON_POSITIVE);
		assertEquals("09:05", TestData.queryString("SELECT hora FROM partidos"));

		// Item 3 opens a choice list. Entry 2, once confirmed, leaves one statistics row and a 2 -
		// 0 score; entry 0, used later, removes every row.
		contextItem(a, matches, 0, 3);
		AlertDialog quarters = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(quarters).clickOnItem(2);
		MainActivityTest.click(quarters, DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, TestData.queryInt("SELECT COUNT(*) FROM estadisticas"));
		assertTrue(row(matches, 0).endsWith("Leones 2 - 0 Tigres "));

		// Item 4 swaps home and away, together with their goals.
		contextItem(a, matches, 0, 4);
		assertTrue(row(matches, 0).endsWith("Tigres 0 - 2 Leones "));

		// In item 5's score dialog, setting the home picker to 3 keeps the away team's 2; btnReset
		// sets both scores to 0.
		contextItem(a, matches, 0, 5);
		Dialog score = ShadowDialog.getLatestDialog();
		((NumberPicker) score.findViewById(R.id.numberPickerResultadoLocal)).setValue(3);
		score.findViewById(R.id.btnConfirm).performClick();
		assertTrue(row(matches, 0).endsWith("Tigres 3 - 2 Leones "));
		contextItem(a, matches, 0, 5);
		ShadowDialog.getLatestDialog().findViewById(R.id.btnReset).performClick();
		assertTrue(row(matches, 0).endsWith("Tigres 0 - 0 Leones "));

		contextItem(a, matches, 0, 3);
		quarters = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(quarters).clickOnItem(0);
		MainActivityTest.click(quarters, DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, TestData.queryInt("SELECT COUNT(*) FROM estadisticas"));

		// Item 2 deletes the match after confirmation.
		contextItem(a, matches, 0, 2);
		MainActivityTest.click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, matches.getCount());
	}

	@Test
	public void tappingAMatchOpensItAndDeleteAllAsksFirst() throws InterruptedException {
		CompetitionActivity a = open();
		int x = TestData.team("Leones"), y = TestData.team("Tigres");
		TestData.match(x, y, "2020-01-01");
		// The match dated today is listed first and opens with idCuarto 1; the older one opens
		// without that extra.
		int todays = TestData.match(y, x, today());
		a.readMatches();
		ListView matches = (ListView) a.findViewById(R.id.listView1);
		matches.performItemClick(null, 0, 0);
		Intent match = started(a);
		assertEquals(MatchActivity.class.getName(), match.getComponent().getClassName());
		assertEquals(todays, match.getIntExtra("idPartido", 0));
		assertEquals(1, match.getIntExtra("idCuarto", 0));
		matches.performItemClick(null, 1, 0);
		assertFalse(started(a).hasExtra("idCuarto"));

		a.onOptionsItemSelected(R.id.MnuOpcMatch2);
		assertEquals(2, matches.getCount());
		MainActivityTest.click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, matches.getCount());
	}

	@Test
	public void calendarMarksMatchDaysAndMovesAcrossTheYear() {
		CompetitionActivity a = open();
		int x = TestData.team("Leones"), y = TestData.team("Tigres");
		TestData.match(x, y, "2025-01-07");
		// The month is set before switching to the calendar tab, index 1, so the grid is built for
		// that month.
		a.month.set(2025, Calendar.JANUARY, 1);
		a.getTabHost().setCurrentTab(1);
		a.readMatches();
		idle();
		GridView grid = (GridView) a.findViewById(R.id.gridview);
		// 1 January 2025 is a Wednesday: two blank cells when weeks start on Monday
		assertEquals(33, grid.getAdapter().getCount());
		assertEquals("", cell(grid, 1).getText().toString());
		assertEquals("1", cell(grid, 2).getText().toString());
		// Cell 8 is the 7th, the match day, after two blank cells; cell 9 is the 8th.
		assertEquals(View.VISIBLE, icon(grid, 8).getVisibility());
		assertEquals(View.INVISIBLE, icon(grid, 9).getVisibility());

		// Going back shows December of the year before, with no icon in cell 8. The title is
		// compared with DateFormat's own output, so month names follow the locale.
		a.findViewById(R.id.btnPrevMonth).performClick();
		idle();
		assertEquals(DateFormat.format("MMMM yyyy", new GregorianCalendar(2024, Calendar.DECEMBER, 1)), ((TextView) a.findViewById(R.id.calendarTitle)).getText().toString());
		assertEquals(View.INVISIBLE, icon(grid, 8).getVisibility());
		a.findViewById(R.id.btnNextMonth).performClick();
		idle();
		assertEquals(DateFormat.format("MMMM yyyy", new GregorianCalendar(2025, Calendar.JANUARY, 1)), ((TextView) a.findViewById(R.id.calendarTitle)).getText().toString());

		// Tapping a day with a match lists that day's single match; tapping cell 10, the 9th,
		// which has none, opens the new-match dialog preset to that date.
		grid.performItemClick(grid.getAdapter().getView(8, null, grid), 8, 8);
		AlertDialog day = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(1, day.getListView().getAdapter().getCount());

		grid.performItemClick(grid.getAdapter().getView(10, null, grid), 10, 10);
		idle();
		DateTimePicker picker = (DateTimePicker) ShadowDialog.getLatestDialog().findViewById(R.id.datePicker1);
		assertEquals("2025-01-09", picker.getDate());

		// Starting on day 31 checks that stepping back from a long month lands in February, which
		// has fewer days, and does not spill over into March.
		a.month.set(2025, Calendar.MARCH, 31);
		a.findViewById(R.id.btnPrevMonth).performClick();
		idle();
		assertEquals(DateFormat.format("MMMM yyyy", new GregorianCalendar(2025, Calendar.FEBRUARY, 1)), ((TextView) a.findViewById(R.id.calendarTitle)).getText().toString());
	}

	@Test
	public void resultsSetHereCountInTheMainTable() {
		CompetitionActivity a = open();
		int x = TestData.team("Leones"), y = TestData.team("Tigres");
		// A score set through item 5 and then swapped with item 4 gives Tigres a 2 - 0 win, which
		// the main screen's table must count after onRestart.
		TestData.match(x, y, "2024-01-01");
		a.readMatches();
		contextItem(a, (ListView) a.findViewById(R.id.listView1), 0, 5);
		Dialog score = ShadowDialog.getLatestDialog();
		((NumberPicker) score.findViewById(R.id.numberPickerResultadoVisitante)).setValue(2);
		score.findViewById(R.id.btnConfirm).performClick();
		contextItem(a, (ListView) a.findViewById(R.id.listView1), 0, 4);
		assertTrue(row((ListView) a.findViewById(R.id.listView1), 0).endsWith("Tigres 2 - 0 Leones "));
		main.onRestart();
		assertEquals("Tigres 3 1 1 0 0 2 0 ", MainActivityTest.row(MainActivityTest.table(main), 1));
	}

	private static TextView cell(GridView grid, int i) {
		return (TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.date);
	}

	private static ImageView icon(GridView grid, int i) {
		return (ImageView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.date_icon);
	}
}
