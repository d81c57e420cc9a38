/*
 * Robolectric tests of the settings screen, reached from the main screen's first menu item. Each
 * test opens it with the intent that the tap started, reads the NumberPickers inside the rows of
 * linearLayoutSettings, and checks what OK and Cancel store in the preferences of Utils.api.
 */
package dorranix.pr0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import dorranix.lite.Utils;

@RunWith(RobolectricTestRunner.class)
public class AccountActivityTest {
	/**
	 * Builds the activity from the intent the main screen started, so it gets the same extras as
	 * in the app.
	 */
	private AccountActivity open() {
		MainActivity main = TestData.start();
		MainActivityTest.tap(main.findViewById(R.id.menuItem1));
		return Robolectric.buildActivity(AccountActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/**
	 * Each row of the settings layout holds one picker with id PICKER; i is the row index.
	 */
	private NumberPicker picker(AccountActivity a, int i) {
		return (NumberPicker) ((LinearLayout) a.findViewById(R.id.linearLayoutSettings)).getChildAt(i).findViewById(R.id.PICKER);
	}

	@Test
	public void okStoresTheTenPickers() {
		// Clears the shared Utils.api, so the preferences read at the end come from an instance
		// created during this test.
		Utils.api = null;
		AccountActivity a = open();
		assertEquals(10, ((LinearLayout) a.findViewById(R.id.linearLayoutSettings)).getChildCount());
		assertEquals(3, picker(a, 0).getValue());
		assertEquals(45, picker(a, 7).getValue());
		// Row 0 goes from 3 to 4, which must raise the static MODIFIED_POINTS flag; the stored
		// victory points are checked as 4 below.
		picker(a, 0).increment();
		assertTrue(AccountActivity.MODIFIED_POINTS);
		picker(a, 9).decrement();
		a.findViewById(R.id.btnConfirm).performClick();
		assertTrue(a.isFinishing());
		assertEquals(4, Utils.api.getPreferences().getInt("ajustes_puntos_victoria", 0));
		assertEquals(14, Utils.api.getPreferences().getInt("ajustes_cantidad_minutos_prorroga", 0));
		assertEquals(2, Utils.api.getPreferences().getInt("ajustes_cantidad_cuartos", 0));
	}

	@Test
	public void cancelAsksOnlyWhenSomethingChanged() {
		AccountActivity a = open();
		a.findViewById(R.id.btnCancel).performClick();
		assertTrue(a.isFinishing());
		// Nothing changed, so Cancel closes without a confirmation dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// A second instance, started without the main screen's intent. Decrementing row 3 makes
		// Cancel ask first, and the positive button stores the value, here 11, before closing.
		AccountActivity b = Robolectric.setupActivity(AccountActivity.class);
		picker(b, 3).decrement();
		b.findViewById(R.id.btnCancel).performClick();
		assertTrue(!b.isFinishing());
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		MainActivityTest.click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(b.isFinishing());
		assertEquals(11, Utils.api.getPreferences().getInt("ajustes_alineados", 0));
	}

	/** Both pickers: sized in pixels at any density, a cancelled hold stops repeating; typed text, undo after reset. */
	@Test
	@Config(qualifiers = "xxhdpi")
	public void pickersAtHighDensityStopOnACancelledHold() {
		AccountActivity a = open();
		NumberPicker p = picker(a, 0);
		NumberRangePicker r = new NumberRangePicker(a, null);
		assertEquals(a.getResources().getDimensionPixelSize(R.dimen.numberpicker_ancho), p.valueText.getLayoutParams().width);
		assertEquals(a.getResources().getDimensionPixelSize(R.dimen.numberrangepicker_ancho), r.valueText.getLayoutParams().width);
		// For each picker, a long press starts auto-repeat and ACTION_CANCEL must stop it; after a
		// second of looper time both values are unchanged, at 3 and 0.
		for (View button : new View[] { p.increment, r.increment }) {
			button.performLongClick();
			button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(3, p.getValue());
		assertEquals(0, r.getValueSi());

		// Typed text is taken as the value without pressing any button.
		p.valueText.setText("5");
		assertEquals(5, p.getValue());
		r.increment();
		r.increment();
		// After two increments, reset followed by undo is expected to leave getValueSi at 0.
		r.resetValue();
		r.undoValue();
		assertEquals(0, r.getValueSi());
	}
}
