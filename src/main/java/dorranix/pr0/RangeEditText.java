/*
 * A layout that holds an EditText and a TextView showing the same text, with one of them shown at
 * a time. Each constructor calls init, which builds both children before any other method can use
 * them. setText writes to both, and getText reads only the EditText.
 */
package dorranix.pr0;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * RangeEditText widget.
 * 
 * It switch between a Label and EditText.
 * 
 */
public class RangeEditText extends LinearLayout {

	private EditText valueText;
	private TextView valueLabel;

	/**
	 * defStyle is not passed to super or init, so this behaves like the two-argument constructor.
	 */
	public RangeEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		init(context, attrs);
	}

	public RangeEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public void setText(String txt) {
		valueText.setText(txt);
		valueLabel.setText(txt);
	}

	public Editable getText() {
		return valueText.getText();
	}

	public RangeEditText(Context context) {
		super(context);
		init(context, null);
	}

	public void setLabelAppearance() {
		// The label takes what was typed in the EditText.
		valueLabel.setText(valueText.getText());
		valueText.setVisibility(View.GONE);
		valueLabel.setVisibility(View.VISIBLE);
	}

	public void setTextAppearance() {
		valueText.setVisibility(View.VISIBLE);
		valueLabel.setVisibility(View.GONE);
	}

	public void init(Context context, AttributeSet attrs) {

		// Both children are built from the same attrs, so XML attributes given to this layout also
		// apply to each child.
		valueText = new EditText(context, attrs);

		valueLabel = new TextView(context, attrs);
		valueLabel.setTextSize(26);
		valueLabel.setGravity(Gravity.RIGHT);
		valueLabel.setShadowLayer(2, 0, 0, Color.rgb(255, 0, 0));

		setLayoutParams(new LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT));
		final android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				(android.view.ViewGroup.LayoutParams.MATCH_PARENT),
				(android.view.ViewGroup.LayoutParams.MATCH_PARENT));

		// init hides neither child, so both stay visible until an appearance method is called.
		addView(valueText, params);
		addView(valueLabel, params);
	}

}
