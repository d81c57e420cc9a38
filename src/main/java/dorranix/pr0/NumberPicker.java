package dorranix.pr0;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Numeric input with up and down buttons, bounded to MINIMUM..MAXIMUM (0..999) when stepping.
 * Holding a button repeats the step.
 */
public class NumberPicker extends LinearLayout {
	public interface   NumberPickerChanged {
		abstract void onChanged(final NumberPicker picker, final int oldVal);
	}
	private NumberPickerChanged onchange;
	private final long REPEAT_DELAY = 50;
	ImageButton   increment;
	ImageButton   decrement;
	public EditText valueText;
	public TextView valueLabel;
	public int MINIMUM = 0;
	public int MAXIMUM = 999;
	public Integer value ;
	private Handler repeatUpdateHandler = new Handler();
	private boolean autoIncrement = false;
	private boolean autoDecrement = false;
	private final int ELEMENT_WIDTH;
	private final int ELEMENT_HEIGHT;

	/**
	 * While a button is held, steps once and reposts itself every REPEAT_DELAY ms (50 ms, so about
	 * 20 steps per second). It stops once the flag is cleared on ACTION_UP or ACTION_CANCEL.
	 */
	class RepetetiveUpdater implements Runnable {
		public void run() {
			if( autoIncrement ){
				increment();
				repeatUpdateHandler.postDelayed( new RepetetiveUpdater(), REPEAT_DELAY );
			}
			else if( autoDecrement ){
				decrement();
				repeatUpdateHandler.postDelayed( new RepetetiveUpdater(), REPEAT_DELAY );
			}
		}
	}

	public NumberPicker( Context context, AttributeSet attributeSet ) {
		super( context, attributeSet );
		ELEMENT_WIDTH = (int)this.getContext().getResources().getDimension(R.dimen.numberpicker_ancho);
		ELEMENT_HEIGHT = (int)this.getContext().getResources().getDimension(R.dimen.numberpicker_alto);
		LinearLayout.LayoutParams linearLayoutParams;
		//The picker fills the width of its parent:				
		this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		// getDimension already gives pixels for this display
		linearLayoutParams = new LinearLayout.LayoutParams(ELEMENT_WIDTH, ELEMENT_HEIGHT);
		initDecrementButton(context);
	    initValueEditText(context);
	    initIncrementButton(context);

	 if (getOrientation() == LinearLayout.VERTICAL){
			    addView( valueText, linearLayoutParams );
			    addView( increment, linearLayoutParams );
			    addView( decrement, linearLayoutParams );
			    // The label is three elements wide.
			    addView( valueLabel, new LinearLayout.LayoutParams(ELEMENT_WIDTH*3, LinearLayout.LayoutParams.WRAP_CONTENT) );
	 }
	 else{
		    addView( valueText, linearLayoutParams );
		    addView( increment, linearLayoutParams );
		    addView( decrement, linearLayoutParams );
		    addView( valueLabel, new LinearLayout.LayoutParams(ELEMENT_WIDTH*3, LinearLayout.LayoutParams.WRAP_CONTENT) );
	 }
	setTextAppearance();
	}

	private void initIncrementButton( Context context ) {
		increment = new ImageButton(context);
		increment.setImageResource(R.drawable.up);
		increment.setOnClickListener(
			new View.OnClickListener() { public void onClick(View v) { increment(); } }
		);
		increment.setOnLongClickListener(
			new View.OnLongClickListener() {
				@Override
				public boolean onLongClick( View view ) {
					autoIncrement = true;
					// Starts the repeat loop. The touch listener clears the flag on release, which
					// ends the loop.
					repeatUpdateHandler.post( new RepetetiveUpdater() );
					// Consumed, so releasing the button adds no click step
					return true;
				}
			}
		);
		increment.setOnTouchListener( new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Stop the auto increment when the button is released or the gesture is cancelled
				if( (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && autoIncrement ) {
					autoIncrement = false;
				}
				// Returning false lets the click and long-click handlers still run.
				return false;
			}
		});
	}

	private void initValueEditText( Context context ) {
		value = 0;
		valueText = new EditText( context );
		//Set the value text size
		valueText.setTextSize(25);
		//Create the value label
		valueLabel = new TextView(context);
		valueLabel.setTextSize(28);
		valueLabel.setGravity(Gravity.CENTER_HORIZONTAL);
		valueLabel.setShadowLayer(2, 0, 0, Color.rgb(255, 0, 0));
		
		valueText.addTextChangedListener(
			new TextWatcher() {
				public void afterTextChanged( Editable s ) {
					// A typed value goes straight into the field, bypassing setValue, so it is not
					// clamped and onChanged is not called. Text that does not parse, including
					// empty text, keeps the previous value. Soft keyboards send no key events, so
					// the text itself is watched.
					int backupValue = value;
					try {
						value = Integer.parseInt(s.toString());
					}
					catch( NumberFormatException nfe ) { value = backupValue; }
				}
				public void beforeTextChanged( CharSequence s, int start, int count, int after ) {}
				public void onTextChanged( CharSequence s, int start, int before, int count ) {}
			}
		);
		valueText.setOnFocusChangeListener(
			new OnFocusChangeListener(){
				public void onFocusChange( View v, boolean hasFocus ) {
					if( hasFocus ) {
						((EditText)v).selectAll();
					}
				}
			}
		);
		valueText.setGravity( Gravity.CENTER );
		valueText.setText( value.toString() );
		valueText.setInputType( InputType.TYPE_CLASS_NUMBER );
	}

	private void initDecrementButton( Context context ) {
		decrement = new ImageButton(context);
		decrement.setImageResource(R.drawable.down);
		decrement.setOnClickListener(
			new View.OnClickListener() { public void onClick(View v) { decrement(); } }
		);
		decrement.setOnLongClickListener(
			new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					autoDecrement = true;
					repeatUpdateHandler.post( new RepetetiveUpdater() );
					return true;
				}
			}
		);
		decrement.setOnTouchListener( new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Stop the auto decrement when the button is released or the gesture is cancelled
				if( (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && autoDecrement ) {
					autoDecrement = false;
				}
				return false;
			}
		});
	}
	/**
	 * Steps only while below MAXIMUM. Together with decrement, this is where MINIMUM is enforced.
	 */
	public void increment(){
		if(value < MAXIMUM) // increment
			this.setValue(value + 1);
	}
	public void decrement(){
		if(value > MINIMUM) // decrement
			this.setValue(value - 1);
	}
	public int getValue(){
		return value;
	}
	/**
	 * Values above MAXIMUM are clamped: 1200 becomes 999. Negative values are ignored and nothing
	 * changes. MINIMUM is not checked here.
	 */
	public void setValue(int value, boolean callback){
		//First we have to add the range of the element:
		if(value>MAXIMUM) value = MAXIMUM;
		if(value>=0){
			int tmpValue = this.value;
			this.value = value;
			if(callback)
			try{
				onchange.onChanged(this, tmpValue);
			}
			catch(Exception e){};
			this.valueText.setText(this.value.toString());
			//Also set the value to the label:
			this.valueLabel.setText(this.value.toString());
		}
	}
	public void setValue(int value){
		setValue(value, true);
	}
	//Code to handle the onchange event:
	public void onChange(NumberPickerChanged p) {
		onchange = p;
	}
	/**
	 * Read-only mode: only the label is visible.
	 */
	public void setLabelAppearance(){
		valueText.setVisibility(View.GONE);
		increment.setVisibility(View.GONE);
		decrement.setVisibility(View.GONE);
		valueLabel.setVisibility(View.VISIBLE);
	}
	/**
	 * Edit mode: the field and buttons are shown and the label is hidden. This is the mode the
	 * constructor starts in.
	 */
	public void setTextAppearance(){
		valueText.setVisibility(View.VISIBLE);
		increment.setVisibility(View.VISIBLE);
		decrement.setVisibility(View.VISIBLE);
		valueLabel.setVisibility(View.GONE);
	}
}
