/*
 * Builds a shared fixture and tests the player screen of a team. The fixture has team "Leones"
 * with Bea (dorsal 4) and Ana (dorsal 9), two matches against "Tigres", Ana's statistics in
 * quarter 1 of the first match and quarter 2 of the second, and one scored shot. open() creates
 * this data, reloads the competition's team list, taps the first team and builds PlayerActivity
 * from the intent that tap starts. The tests cover the roster, deletions, the line-up limit, the
 * statistics with averages and quarter filters, and the sliding court drawer. The ids are static
 * so other test classes can reuse open() and refer to the same rows.
 */
package dorranix.pr0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import dorranix.lite.Match;
import dorranix.lite.Utils;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayerActivityTest {
	/**
	 * Set by each open() call and read by PlayerEditActivityTest and PicturesTest, which run
	 * through this same fixture.
	 */
	static int team, rival, ana, bea, match1, match2;
	/**
	 * The competition screen whose team-list tap produced the player screen's intent.
	 */
	static CompetitionActivity competition;

	/** A team with two players and two played matches against a rival, then its screen. */
	static ActivityController<PlayerActivity> open() {
		competition = CompetitionActivityTest.open();
		team = TestData.team("Leones");
		rival = TestData.team("Tigres");
		ana = TestData.player(team, 9, "Ana");
		bea = TestData.player(team, 4, "Bea");
		match1 = TestData.match(team, rival, "2024-01-10");
		match2 = TestData.match(rival, team, "2024-02-10");
		// One ContentValues is reused for both rows, so the second row keeps "asistencias" = 1
		// from the first and overwrites only goals and two-point shots.
		ContentValues cv = new ContentValues();
		cv.put("goles", 3);
		cv.put("asistencias", 1);
		cv.put("tiros2_si", 3);
		cv.put("tiros2_no", 1);
		Utils.db.insertPlayerStats(match1, ana, 1, cv);
		cv.put("goles", 1);
		cv.put("tiros2_si", 1);
		cv.put("tiros2_no", 3);
		long second = Utils.db.insertPlayerStats(match2, ana, 2, cv);
		// The shot hangs on the second statistics row (quarter 2) at 50,50 and is scored. The id
		// comes back as a long and is narrowed for the helper.
		TestData.shot((int) second, 2, 50, 50, 1);
		// The teams were inserted after the competition screen opened, so the list is reloaded
		// before row 0 (Leones) is tapped.
		competition.readTeams();
		((ListView) competition.findViewById(R.id.listView2)).performItemClick(null, 0, 0);
		Intent i = shadowOf((Activity) competition).getNextStartedActivity();
		return Robolectric.buildActivity(PlayerActivity.class, i).setup();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void rosterListsPlayersAndOpensTheForm() {
		PlayerActivity a = open().get();
		ListView roster = (ListView) a.findViewById(R.id.listView1);
		assertEquals(2, roster.getCount());
		// Bea, dorsal 4, is row 0 and Ana is row 1, and the row text begins with the dorsal,
		// nickname, name and position.
		assertTrue(CompetitionActivityTest.row(roster, 0), CompetitionActivityTest.row(roster, 0).startsWith("4) Bea (Sin nombre) Portero 0cm 0kg"));
		roster.performItemClick(null, 1, 0);
		Intent form = shadowOf((Activity) a).getNextStartedActivity();
		assertEquals(PlayerEditActivity.class.getName(), form.getComponent().getClassName());
		assertEquals(String.valueOf(ana), form.getStringExtra("idJugador"));
		a.onOptionsItemSelected(new RoboMenuItem(R.id.MnuOpc1));
		// The add-player menu opens the same form with idJugador "0".
		assertEquals("0", shadowOf((Activity) a).getNextStartedActivity().getStringExtra("idJugador"));
	}

	@Test
	public void rosterDeletesOneResetsOneAndDeletesAll() {
		PlayerActivity a = open().get();
		ListView roster = (ListView) a.findViewById(R.id.listView1);
		// The long click registers the row for the context menu. Item 1 on Ana, once confirmed,
		// empties the statistics table while both players stay.
		roster.getOnItemLongClickListener().onItemLongClick(roster, null, 1, 0);
		a.onContextItemSelected(new RoboMenuItem(1));
		MainActivityTest.click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, TestData.queryInt("SELECT COUNT(*) FROM estadisticas"));
		assertEquals(2, roster.getCount());
		roster.getOnItemLongClickListener().onItemLongClick(roster, null, 0, 0);
		// Item 0 on row 0 deletes that player. The menu's MnuOpc2 then deletes every player once
		// confirmed.
		a.onContextItemSelected(new RoboMenuItem(0));
		MainActivityTest.click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, roster.getCount());
		a.onOptionsItemSelected(new RoboMenuItem(R.id.MnuOpc2));
		MainActivityTest.click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, roster.getCount());
	}

	@Test
	public void lineUpStopsAtTheSettingsMaximumAndIsStoredOnLeaving() {
		ActivityController<PlayerActivity> screen = open();
		// The limit is a static field, so it is set after the screen is built and put back to 11
		// at the end for later tests.
		Match.maximoAlineacion = 1;
		ListView lineUp = (ListView) screen.get().findViewById(R.id.listView2);
		lineUp.performItemClick(lineUp.getAdapter().getView(0, null, lineUp), 0, 0);
		// Bea (row 0) takes the one line-up slot, so the tap on Ana (row 1) is not taken.
		lineUp.performItemClick(lineUp.getAdapter().getView(1, null, lineUp), 1, 0);
		// The line-up reaches the database only when the screen is paused and stopped.
		screen.pause().stop();
		assertEquals(1, TestData.queryInt("SELECT alineado FROM jugadores WHERE idJugador = " + bea));
		assertEquals(0, TestData.queryInt("SELECT alineado FROM jugadores WHERE idJugador = " + ana));
		Match.maximoAlineacion = 11;
	}

	@Test
	public void statisticsShowTotalsAveragesQuartersAndTheShotMap() {
		PlayerActivity a = open().get();
		assertEquals("4", text(a, R.id.txtPuntosValoracion));
		// Assists are 1 in each row because of the reused ContentValues, giving 2 in total.
		assertEquals("2", text(a, R.id.numberPicker2));
		// Two-point shots are made/taken: made 3+1 = 4, missed 1+3 = 4, taken 8, so "4/8", and the
		// label shows 4/8 = 50%.
		assertEquals("4/8", text(a, R.id.numberPicker_dos));
		assertEquals(a.getString(R.string.tiros2) + " (50%)", text(a, R.id.txtTiros2));
		CheckBox average = (CheckBox) a.findViewById(R.id.chkMedia);
		assertEquals(View.VISIBLE, ((View) average.getParent()).getVisibility());
		average.performClick();
		// With the average on, the figures are divided by the 2 matches: 4 becomes 2 and 4/8
		// becomes 2/4.
		assertEquals("2", text(a, R.id.txtPuntosValoracion));
		assertEquals("2/4", text(a, R.id.numberPicker_dos));
		average.performClick();

		MultipleSpinner quarters = (MultipleSpinner) a.findViewById(R.id.cboCuarto);
		// Toggling the second entry of the quarter list changes the totals to 3.
		TestData.toggleInSpinner(quarters, 1);
		assertEquals("3", text(a, R.id.txtPuntosValoracion));

		View court = a.findViewById(R.id.linearLayoutTiros);
		Bitmap map = ((BitmapDrawable) court.getBackground()).getBitmap();
		// OR-ing 0xFF000000 forces full alpha, so only the colour of the centre pixel, where the
		// 50,50 shot lies, is compared with opaque green.
		assertNotEquals(Color.GREEN, map.getPixel(map.getWidth() / 2, map.getHeight() / 2) | 0xFF000000);
		TestData.toggleInSpinner(quarters, 1);
		map = ((BitmapDrawable) court.getBackground()).getBitmap();
		assertEquals(Color.GREEN, map.getPixel(map.getWidth() / 2, map.getHeight() / 2) | 0xFF000000);
	}

	@Test
	public void drawerOpensAndClosesTheCourtAndTheQuarterSpinnerStartsOnAll() {
		PlayerActivity a = open().get();
		MultiDirectionSlidingDrawer drawer = (MultiDirectionSlidingDrawer) a.findViewById(R.id.drawer);
		View court = a.findViewById(R.id.linearLayoutTiros);
		assertFalse(drawer.isOpened());
		assertEquals(View.GONE, court.getVisibility());
		// Each click on the handle switches the drawer, and the court is VISIBLE only while it is
		// open.
		a.findViewById(R.id.handle).performClick();
		assertTrue(drawer.isOpened());
		assertEquals(View.VISIBLE, court.getVisibility());
		a.findViewById(R.id.handle).performClick();
		assertEquals(View.GONE, court.getVisibility());
		assertEquals(a.getString(R.string.cuarto_todos), ((MultipleSpinner) a.findViewById(R.id.cboCuarto)).getSelectedItem());
	}
}
