/*
 * setItems must be called before the spinner is tapped, since performClick builds its dialog from
 * items and selected. Each check-box click writes straight into the selected array, which the
 * dialog shares. The OK button cancels the dialog, so both OK and back end in onCancel, which
 * refreshes the shown text and hands selected to the listener.
 */
package dorranix.pr0;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.List;

/**
 * Spinner that picks several items at once in a dialog of check boxes. Every item starts picked;
 * while all are picked the spinner shows allText, otherwise the picked items joined by commas.
 */
public class MultipleSpinner extends Spinner implements DialogInterface.OnMultiChoiceClickListener,
		DialogInterface.OnCancelListener {
	public interface MultiSpinnerListener {
		void onItemsSelected(boolean[] selected);
	}

	/**
	 * Indexes match items. Public, so callers can read the choice directly; refreshText recomputes
	 * allSelected.
	 */
	public boolean[] selected = new boolean[0];
	public boolean allSelected = true;
	private List<String> items;
	private String allText;
	private MultiSpinnerListener listener;

	public MultipleSpinner(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.spinnerStyle, Spinner.MODE_DIALOG);
	}

	public MultiSpinnerListener getListener() {
		return listener;
	}

	public void setItems(List<String> items, String allText, MultiSpinnerListener listener) {
		this.items = items;
		this.allText = allText;
		this.listener = listener;
		selected = new boolean[items.size()];
		// A new item list resets every choice to picked.
		for (int i = 0; i < selected.length; i++) selected[i] = true;
		refreshText();
	}

	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		// There is no separate apply step: a tick counts as soon as it is made, whichever way the
		// dialog closes.
		selected[which] = isChecked;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		refreshText();
		listener.onItemsSelected(selected);
	}

	@Override
	public boolean performClick() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setMultiChoiceItems(items.toArray(new CharSequence[items.size()]), selected, this);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.setOnCancelListener(this);
		builder.show();
		return true;
	}

	private void refreshText() {
		StringBuilder text = new StringBuilder();
		allSelected = true;
		for (int i = 0; i < selected.length; i++) {
			if (selected[i]) {
				if (text.length() > 0) text.append(", ");
				text.append(items.get(i));
			} else allSelected = false;
		}
		// The adapter holds a single string; e.g. items A, B, C with B unticked show "A, C", and
		// none ticked shows an empty string.
		setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item,
				new String[] { allSelected ? allText : text.toString() }));
	}
}
