/*
 * Tests the player form opened from the roster, for a new player and for an existing one. form()
 * builds the roster through PlayerActivityTest.open(), then either chooses the add-player menu or
 * taps a row, and builds the form from the intent that started. The roster is kept in a static
 * field so a test can send the form's result back to it and check the refreshed rows. The tests
 * cover default values, the nickname rule, saving and the cancel confirmation. They also check the
 * statistics tab with its average, quarter and rival filters, and that its court image matches the
 * roster screen's.
 */
package dorranix.pr0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayerEditActivityTest {
	/**
	 * Set by form() and read afterwards by tests here and in PicturesTest.
	 */
	static PlayerActivity players;

	static PlayerEditActivity form(int rosterPosition) {
		players = PlayerActivityTest.open().get();
		// A negative position means a new player through the add-player menu. Any other value taps
		// that roster row, so 1 is Ana.
		if (rosterPosition < 0) players.onOptionsItemSelected(new RoboMenuItem(R.id.MnuOpc1));
		else ((ListView) players.findViewById(R.id.listView1)).performItemClick(null, rosterPosition, 0);
		Intent i = shadowOf((Activity) players).getNextStartedActivity();
		return Robolectric.buildActivity(PlayerEditActivity.class, i).setup().get();
	}

	static Bitmap court(Activity a) {
		return ((BitmapDrawable) a.findViewById(R.id.linearLayoutTiros).getBackground()).getBitmap();
	}

	@Test
	public void newPlayerNeedsANicknameAndJoinsTheRoster() {
		PlayerEditActivity f = form(-1);
		assertEquals("180", ((Spinner) f.findViewById(R.id.txtAltura)).getSelectedItem());
		assertEquals("75", ((Spinner) f.findViewById(R.id.txtPeso)).getSelectedItem());
		DatePicker birth = (DatePicker) f.findViewById(R.id.datePicker1);
		assertEquals(1980, birth.getYear());
		// DatePicker months start at 0, so the default 0 is January and the date is 1 January
		// 1980.
		assertEquals(0, birth.getMonth());
		assertEquals(1, birth.getDayOfMonth());

		// Confirming without a nickname keeps the form open and shows the "error_sin_apodo" toast.
		f.findViewById(R.id.btnConfirm).performClick();
		assertFalse(f.isFinishing());
		assertEquals(f.getString(R.string.error_sin_apodo), ShadowToast.getTextOfLatestToast());

		((EditText) f.findViewById(R.id.txtApodo)).setText("Cris");
		((EditText) f.findViewById(R.id.txtNombre)).setText("Cristina");
		((Spinner) f.findViewById(R.id.txtDorsal)).setSelection(7);
		((Spinner) f.findViewById(R.id.txtPosicion)).setSelection(3);
		// Month 4 is May in DatePicker terms. It is stored as "2001-05-09" and shown in the roster
		// as "09/05/2001".
		birth.updateDate(2001, 4, 9);
		f.findViewById(R.id.btnConfirm).performClick();
		assertTrue(f.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf((Activity) f).getResultCode());
		// The fields are joined with "|" in SQL so one query checks them all. Dorsal selection 7
		// is stored as 7 and posicion 3 as 3.
		assertEquals("Cristina|7|3|180|75|2001-05-09|" + PlayerActivityTest.team, TestData.queryString(
				"SELECT nombre || '|' || dorsal || '|' || posicion || '|' || altura || '|' || peso || '|' || fecha_nacimiento || '|' || idEquipo FROM jugadores WHERE apodo = 'Cris'"));

		// Returning RESULT_OK to the roster makes it reload. Cris, dorsal 7, becomes row 1 between
		// Bea (4) and Ana (9).
		shadowOf((Activity) players).receiveResult(shadowOf((Activity) players).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		ListView roster = (ListView) players.findViewById(R.id.listView1);
		assertEquals(3, roster.getCount());
		assertTrue(CompetitionActivityTest.row(roster, 1), CompetitionActivityTest.row(roster, 1).startsWith("7) Cris Cristina Delantero 180cm 75kg 09/05/2001"));
	}

	@Test
	public void existingPlayerOpensWithItsValuesAndCancelAsks() {
		PlayerEditActivity f = form(1);
		assertEquals("Ana", ((EditText) f.findViewById(R.id.txtApodo)).getText().toString());
		assertEquals("9", ((Spinner) f.findViewById(R.id.txtDorsal)).getSelectedItem());
		// Cancel first asks. Confirming the dialog finishes the form with result code 2, not
		// RESULT_CANCELED.
		f.findViewById(R.id.btnCancel).performClick();
		assertFalse(f.isFinishing());
		MainActivityTest.click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(f.isFinishing());
		assertEquals(2, shadowOf((Activity) f).getResultCode());
	}

	@Test
	public void statisticsFilterByRivalAndQuarters() {
		PlayerEditActivity f = form(1);
		f.getTabHost().setCurrentTab(2);
		// On the statistics tab the form's button bar is GONE.
		assertEquals(View.GONE, f.findViewById(R.id.linearLayoutButtons).getVisibility());
		Spinner rivals = (Spinner) f.findViewById(R.id.cboRival);
		assertEquals(2, rivals.getCount());
		assertEquals("4", PlayerActivityTest.text(f, R.id.txtPuntosValoracion));
		assertEquals(View.VISIBLE, ((View) f.findViewById(R.id.chkMedia).getParent()).getVisibility());
		f.findViewById(R.id.chkMedia).performClick();
		assertEquals("2", PlayerActivityTest.text(f, R.id.txtPuntosValoracion));
		f.findViewById(R.id.chkMedia).performClick();
		// Both screens get the same shot drawn over the court, so their bitmaps must match pixel
		// for pixel.
		assertTrue("the same shots look the same as on the team screen", court(f).sameAs(court(players)));

		MultipleSpinner quarters = (MultipleSpinner) f.findViewById(R.id.cboCuarto);
		// Toggling entry 0 limits the figures to one quarter, giving 1. The average row is hidden,
		// and the spinner label starts with the second match_quarters entry.
		TestData.toggleInSpinner(quarters, 0);
		assertEquals("1", PlayerActivityTest.text(f, R.id.txtPuntosValoracion));
		assertEquals(View.GONE, ((View) f.findViewById(R.id.chkMedia).getParent()).getVisibility());
		assertTrue(quarters.getSelectedItem().toString().startsWith(f.getResources().getStringArray(R.array.match_quarters)[1]));

		// Adds a third match against a new team, with 5 goals for Ana in quarter 2. Rival entry 1
		// still shows 1, so that match is left out of the figure.
		int other = TestData.team("Osos");
		int third = TestData.match(other, PlayerActivityTest.team, "2024-03-01");
		TestData.stats(third, PlayerActivityTest.ana, 2, 5, 0);
		rivals.setSelection(1);
		CompetitionActivityTest.idle();
		assertEquals("1", PlayerActivityTest.text(f, R.id.txtPuntosValoracion));
	}
}
