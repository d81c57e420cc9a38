/*
 * Robolectric tests for the match screen, where statistics are entered per player and quarter.
 * open() builds two teams and a match dated today, sets the assistant preference and opens the
 * match from the Competition screen. The static fields keep the ids and that screen so that
 * reopen() can start the match again. The tests select players through the team gallery, change
 * values with the NumberPickers, touch the court to record shots, and read the results from
 * a.match or from the database.
 */
package dorranix.pr0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import dorranix.lite.Match;
import dorranix.lite.Player;
import dorranix.lite.Utils;

/**
 * Native graphics give real bitmap pixels for the court, and the fixed screen size gives the court
 * a measurable width and height.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class MatchActivityTest {
	/**
	 * Static, so reopen() and the tests can use the ids that open() created.
	 */
	static int local, rival, ana, bea, carla, match;
	static CompetitionActivity competition;

	/** Two teams with players and a match dated today, opened from the Competition screen. */
	static ActivityController<MatchActivity> open(boolean assistant) throws InterruptedException {
		competition = CompetitionActivityTest.open();
		// The preference is written before the match screen exists, so the screen sees it when it
		// is created.
		Utils.api.getPreferences().edit().putBoolean("asistente_partidos", assistant).commit();
		local = TestData.team("Leones");
		rival = TestData.team("Tigres");
		ana = TestData.player(local, 9, "Ana");
		bea = TestData.player(local, 4, "Bea");
		carla = TestData.player(rival, 7, "Carla");
		// Dated today so the match is the entry that reopen() clicks at position 0.
		match = TestData.match(local, rival, CompetitionActivityTest.today());
		return reopen();
	}

	static ActivityController<MatchActivity> reopen() throws InterruptedException {
		// Reloads the list so that newly inserted matches are shown before the click.
		competition.readMatches();
		((ListView) competition.findViewById(R.id.listView1)).performItemClick(null, 0, 0);
		// Builds the match screen from the intent that the Competition screen started.
		Intent i = CompetitionActivityTest.started(competition);
		return Robolectric.buildActivity(MatchActivity.class, i).setup();
	}

	static void pick(MatchActivity a, int playerId) {
		for (int i = 0; i < a.match.team.players.length; i++) {
			// Selects a player by their position in the current team's array, which is also their
			// position in the gallery.
			if (a.match.team.players[i].id == playerId) a.match.team.gallery.performItemClick(null, i, i);
		}
	}

	static NumberPicker picker(MatchActivity a, int id) {
		return (NumberPicker) a.findViewById(id);
	}

	static void touch(View v, int action, float x, float y) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	static void chooseQuarter(MatchActivity a, int quarter) {
		// MnuOpc3 offers the quarters; item 0 is the final total, and item n is quarter n.
		a.onOptionsItemSelected(R.id.MnuOpc3);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(quarter);
		CompetitionActivityTest.idle();
	}

	@Test
	public void opensWithBothTeamsTheGalleryAndTheQuarter() throws Exception {
		MatchActivity a = open(false).get();
		assertEquals("Leones", PlayerActivityTest.text(a, R.id.equipoLocal));
		assertEquals("Tigres", PlayerActivityTest.text(a, R.id.equipoRival));
		assertEquals(" 0-0 ", PlayerActivityTest.text(a, R.id.separadorEquipo));
		assertEquals(Utils.dateFormat(CompetitionActivityTest.today()), PlayerActivityTest.text(a, R.id.fechaPartido));
		assertEquals("1ª", PlayerActivityTest.text(a, R.id.numeroCuarto));
		assertEquals(a.getString(R.string.jugador_totales), PlayerActivityTest.text(a, R.id.nombreJugador));
		// Three entries: the team totals at position 0 (id 0), then Ana and Bea.
		assertEquals(3, a.match.local.gallery.getAdapter().getCount());
		assertEquals(0, a.match.local.players[0].id);
	}

	@Test
	public void picksKeepWhatWasEnteredPerPlayerAndQuarter() throws Exception {
		MatchActivity a = open(false).get();
		pick(a, ana);
		assertEquals("Ana", PlayerActivityTest.text(a, R.id.nombreJugador));
		picker(a, R.id.numberPickerGoles).increment();
		picker(a, R.id.numberPickerAsistencias).increment();
		// A goal also updates the score shown between the team names.
		assertEquals(" 1-0 ", PlayerActivityTest.text(a, R.id.separadorEquipo));
		pick(a, bea);
		assertEquals(0, picker(a, R.id.numberPickerGoles).getValue());
		chooseQuarter(a, 2);
		assertEquals("2ª", PlayerActivityTest.text(a, R.id.numeroCuarto));
		pick(a, ana);
		// Values are kept per quarter, so Ana starts at 0 again in quarter 2.
		assertEquals(0, picker(a, R.id.numberPickerGoles).getValue());
		chooseQuarter(a, 1);
		// Going back to quarter 1 brings back the goal and the assist entered there.
		assertEquals(1, picker(a, R.id.numberPickerGoles).getValue());
		assertEquals(1, picker(a, R.id.numberPickerAsistencias).getValue());
		chooseQuarter(a, 0);
		assertEquals(a.getString(R.string.cuarto_final), PlayerActivityTest.text(a, R.id.numeroCuarto));
		// In the final total the picker only shows a read-only label with the sum, here 1.
		assertEquals(View.GONE, picker(a, R.id.numberPickerGoles).valueText.getVisibility());
		assertEquals("1", picker(a, R.id.numberPickerGoles).valueLabel.getText().toString());
	}

	@Test
	public void courtShotsAreStoredDrawnAndTakenBack() throws Exception {
		MatchActivity a = open(false).get();
		View court = a.findViewById(R.id.linearLayoutTiros);
		MultiDirectionSlidingDrawer drawer = (MultiDirectionSlidingDrawer) a.findViewById(R.id.drawer);
		touch(court, MotionEvent.ACTION_DOWN, 100, 100);
		touch(court, MotionEvent.ACTION_UP, 100, 100);
		// A shot cannot be recorded while the team totals are selected.
		assertFalse("no shot for the team totals", drawer.isOpened());

		pick(a, ana);
		// Tap at the horizontal centre, a quarter of the way down, so the pixel check can find the
		// mark.
		float x = court.getWidth() / 2f, y = court.getHeight() / 4f;
		touch(court, MotionEvent.ACTION_DOWN, x, y);
		touch(court, MotionEvent.ACTION_UP, x, y);
		assertTrue(drawer.isOpened());
		NumberRangePicker onTarget = (NumberRangePicker) a.findViewById(R.id.numberPickerTirosPuerta);
		// A goal on target also adds to Goles and to the score.
		onTarget.incrementGoal();
		assertEquals(1, picker(a, R.id.numberPickerGoles).getValue());
		assertEquals(" 1-0 ", PlayerActivityTest.text(a, R.id.separadorEquipo));
		Player.Quarter q = a.match.player.getQuarter(1);
		assertEquals(1, q.tirosPuerta.size() + q.tirosFalta.size());
		Bitmap map = ((BitmapDrawable) court.getBackground()).getBitmap();
		// The shot is drawn in white on the court background at the point that was touched.
		assertEquals(Color.WHITE, map.getPixel(map.getWidth() / 2, map.getHeight() / 4));

		// undoValue takes back the goal, so both Goles and the score return to 0.
		onTarget.undoValue();
		assertEquals(0, picker(a, R.id.numberPickerGoles).getValue());
		assertEquals(" 0-0 ", PlayerActivityTest.text(a, R.id.separadorEquipo));

		NumberRangePicker penalty = (NumberRangePicker) a.findViewById(R.id.numberPickerPenalty);
		penalty.incrementGoal();
		penalty.decrement();
		penalty.undoValue();
		// The penalty goal is followed by a miss; undoValue removes only the latest entry, the
		// miss, so the goal stays.
		assertEquals(1, picker(a, R.id.numberPickerGoles).getValue());
		assertEquals(" 1-0 ", PlayerActivityTest.text(a, R.id.separadorEquipo));
	}

	@Test
	public void cardsAtTheLimitSendThePlayerOffAndTakingThemBackLiftsIt() throws Exception {
		MatchActivity a = open(false).get();
		// A static limit, so it also applies to any later test in the same JVM.
		Match.maximoTarjetasAmarillas = 2;
		pick(a, ana);
		picker(a, R.id.numberPickerTarjetasAmarillas).increment();
		assertFalse(a.match.player.expulsado);
		picker(a, R.id.numberPickerTarjetasAmarillas).increment();
		// The second yellow card reaches the limit of 2 and sends the player off.
		assertTrue(a.match.player.expulsado);
		View court = a.findViewById(R.id.linearLayoutTiros);
		touch(court, MotionEvent.ACTION_DOWN, 50, 50);
		touch(court, MotionEvent.ACTION_UP, 50, 50);
		// A player who has been sent off cannot record shots, so the drawer stays closed.
		assertFalse(((MultiDirectionSlidingDrawer) a.findViewById(R.id.drawer)).isOpened());
		picker(a, R.id.numberPickerTarjetasAmarillas).decrement();
		assertFalse(a.match.player.expulsado);
	}

	@Test
	public void lineUpChangeRecordsTheMinuteAndMinutesCanBeReset() throws Exception {
		MatchActivity a = open(false).get();
		// With a limit of 1, checking a second player is refused: the clicks on items 0 and 1
		// leave one checked.
		Match.maximoAlineacion = 1;
		a.onOptionsItemSelected(R.id.MnuOpc4);
		AlertDialog lineUp = ShadowAlertDialog.getLatestAlertDialog();
		// The positive button stays disabled until a player has been chosen.
		assertFalse(lineUp.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
		shadowOf(lineUp).clickOnItem(0);
		shadowOf(lineUp).clickOnItem(1);
		assertEquals(1, lineUp.getListView().getCheckedItemCount());
		assertTrue(lineUp.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
		MainActivityTest.click(lineUp, DialogInterface.BUTTON_POSITIVE);
		Dialog minute = ShadowDialog.getLatestDialog();
		((NumberPicker) minute.findViewById(R.id.numberPickerMinute)).setValue(10);
		minute.findViewById(R.id.btnOk).performClick();
		// Index 1 is the first real player; index 0 is the team totals.
		Player first = a.match.local.players[1];
		assertTrue(first.alineado);
		chooseQuarter(a, 2);
		// Changing the quarter stores the minutes played in quarter 1; with entry at minute 10,
		// the test expects 35.
		assertEquals(35, first.getQuarter(1).minutosJugados);
		// Puts back the limit that the other tests expect.
		Match.maximoAlineacion = 11;

		a.onOptionsItemSelected(R.id.MnuOpc5);
		// MnuOpc5 item 1 resets the minutes of quarter 1.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		CompetitionActivityTest.idle();
		assertEquals(0, first.getQuarter(1).minutosJugados);
	}

	static Player inDialog(Dialog dialog, int playerId) {
		HorizontalListView list = (HorizontalListView) dialog.findViewById(R.id.listview);
		// Clicks the player with the given id in the assistant's player list and returns that
		// Player, so the caller can check the value that was credited.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((Player) list.getAdapter().getItem(i)).id == playerId) {
				list.performItemClick(null, i, 0);
				CompetitionActivityTest.idle();
				return (Player) list.getAdapter().getItem(i);
			}
		}
		// Fails the test when the assistant does not offer the expected player.
		throw new AssertionError("player " + playerId + " not offered");
	}

	@Test
	public void assistantIsOfferedFirstAndAsksForTheOtherPlayers() throws Exception {
		open(false);
		// Removing the preference makes the reopened screen ask about the assistant first.
		Utils.api.getPreferences().edit().remove("asistente_partidos").commit();
		MatchActivity a = reopen().get();
		Dialog first = ShadowDialog.getLatestDialog();
		((CheckBox) first.findViewById(R.id.chkEnabled)).setChecked(true);
		first.findViewById(R.id.btnOk).performClick();
		assertTrue(Utils.api.getPreferences().getBoolean("asistente_partidos", false));

		pick(a, ana);
		picker(a, R.id.numberPickerGoles).increment();
		// After Ana scores, the assistant asks who gave the assist, and Bea is credited in quarter
		// 1.
		assertEquals(1, inDialog(ShadowDialog.getLatestDialog(), bea).getQuarter(1).asistencias);
		// After the assist dialog the Tigres are the current team, so Carla can be picked
		// directly.
		assertEquals("Tigres", a.match.team.getName());

		pick(a, carla);
		picker(a, R.id.numberPickerRecuperaciones).increment();
		// A recovery by Carla asks who lost the ball; Ana gets the loss.
		assertEquals(1, inDialog(ShadowDialog.getLatestDialog(), ana).getQuarter(1).perdidas);
		picker(a, R.id.numberPickerFaltas).increment();
		Player fouled = inDialog(ShadowDialog.getLatestDialog(), bea);
		assertEquals(1, fouled.getQuarter(1).faltas_recibidas);
		// The fouled player chosen in the dialog becomes the selected player.
		assertEquals(fouled, a.match.player);
	}

	@Test
	public void swipingOpensTheTeamSelectorAndReleasingOnARightSideSwitchesTeam() throws Exception {
		MatchActivity a = open(false).get();
		View court = a.findViewById(R.id.linearLayoutTiros);
		touch(court, MotionEvent.ACTION_DOWN, 10, 100);
		// A horizontal move across the court opens the team selector.
		touch(court, MotionEvent.ACTION_MOVE, 200, 100);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Releasing far to the right switches the current team to the Tigres.
		touch(court, MotionEvent.ACTION_UP, 1000, 100);
		assertEquals("Tigres", a.match.team.getName());
		assertEquals(2, a.match.rival.gallery.getAdapter().getCount());
	}

	@Test
	public void chronometerStartsPausesAndResets() throws Exception {
		MatchActivity a = open(false).get();
		// The chronometer state is static, so it is set to stopped first and no earlier test can
		// affect this one.
		MatchActivity.crono_state = MatchActivity.CRONO_STOPPED;
		for (int item : new int[] { 0, 1, 2 }) {
			chronometer(a, item);
			// Items 0, 1 and 2 start, pause and stop the chronometer.
			assertEquals(new int[] { MatchActivity.CRONO_STARTED, MatchActivity.CRONO_PAUSED, MatchActivity.CRONO_STOPPED }[item], MatchActivity.crono_state);
		}
		chronometer(a, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		// Sixty seconds of looper time while running show as 60.
		assertEquals(60, chronometer(a, 0));
		chronometer(a, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(300));
		chronometer(a, 1);
		// The 300 seconds spent paused are not counted, so the chronometer still reads 60.
		assertEquals(60, chronometer(a, 0));
		chronometer(a, 2);
		chronometer(a, 1);
		// Pausing a stopped chronometer leaves it stopped.
		assertEquals(MatchActivity.CRONO_STOPPED, MatchActivity.crono_state);
	}

	/** Chooses an item of the chronometer's dialog; answers the seconds the chronometer shows. */
	static long chronometer(MatchActivity a, int item) {
		a.findViewById(R.id.chronometer1).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		CompetitionActivityTest.idle();
		// Elapsed time since the base, in whole seconds; a base 60 000 ms in the past gives 60.
		return (SystemClock.elapsedRealtime() - MatchActivity.crono.getBase()) / 1000;
	}

	@Test
	public void backSavesStatisticsShotsAndScoreAndReopensThem() throws Exception {
		ActivityController<MatchActivity> screen = open(false);
		MatchActivity a = screen.get();
		pick(a, ana);
		picker(a, R.id.numberPickerGoles).increment();
		picker(a, R.id.numberPickerGoles).increment();
		View court = a.findViewById(R.id.linearLayoutTiros);
		touch(court, MotionEvent.ACTION_DOWN, 40, 40);
		touch(court, MotionEvent.ACTION_UP, 40, 40);
		((NumberRangePicker) a.findViewById(R.id.numberPickerTirosPuerta)).decrement();
		// Switches to the visitors so that Carla can be selected.
		a.match.setVisitorTeam(true);
		pick(a, carla);
		// Carla's own goal counts for Leones, which makes the score 2 + 1 = 3-0.
		picker(a, R.id.numberPickerGolesPropia).increment();
		a.onBackPressed();
		// Back asks for confirmation; the positive button saves and finishes the screen.
		MainActivityTest.click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(a.isFinishing());
		screen.pause().stop().destroy();
		// The saved match row holds the 3-0 score.
		assertEquals("3-0", TestData.queryString("SELECT golesLocal || '-' || golesVisitante FROM partidos"));
		assertEquals(1, TestData.queryInt("SELECT COUNT(*) FROM estadisticas_tiros"));

		// Saving a second time from the same screen must not duplicate rows: there is still one
		// shot, and one statistics row for Ana.
		a.onBackPressed();
		MainActivityTest.click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, TestData.queryInt("SELECT COUNT(*) FROM estadisticas_tiros"));
		assertEquals(1, TestData.queryInt("SELECT COUNT(*) FROM estadisticas WHERE idJugador = " + ana));

		MatchActivity again = reopen().get();
		pick(again, ana);
		assertEquals(2, picker(again, R.id.numberPickerGoles).getValue());
		// The missed shot on target and the two goals come back from the database.
		assertEquals(1, ((NumberRangePicker) again.findViewById(R.id.numberPickerTirosPuerta)).getValueNo());
		assertEquals(" 3-0 ", PlayerActivityTest.text(again, R.id.separadorEquipo));
	}

	@Test
	public void clearsStatisticsOfChosenQuartersAndDeletesTheMatch() throws Exception {
		MatchActivity a = open(false).get();
		pick(a, ana);
		picker(a, R.id.numberPickerGoles).increment();
		a.onOptionsItemSelected(R.id.MnuOpc1);
		AlertDialog quarters = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 selects quarter 1, the only quarter with data, for clearing.
		shadowOf(quarters).clickOnItem(1);
		MainActivityTest.click(quarters, DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, picker(a, R.id.numberPickerGoles).getValue());
		assertEquals(" 0-0 ", PlayerActivityTest.text(a, R.id.separadorEquipo));

		a.onOptionsItemSelected(R.id.MnuOpc2);
		MainActivityTest.click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(a.isFinishing());
		// MnuOpc2 deletes the match row itself, not just its statistics.
		assertEquals(0, TestData.queryInt("SELECT COUNT(*) FROM partidos"));
	}
}
