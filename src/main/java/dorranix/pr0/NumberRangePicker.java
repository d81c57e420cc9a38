package dorranix.pr0;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * NumberRangePicker widget.
 * 
 * A layout that contains a text (display of the current values),
 * a goal button, a button "Yes" (increment) and a button "No"
 * (decrement), plus a label shown instead of them in label appearance.
 * 
 * When a long press of Yes (Increment) or No (Decrement) occurs,
 * value will be automatically incremented until the button is released
 * or the maximum value is reached.
 * 
 * Focusing the text opens a dialog to undo the last change or reset
 * the values.
 *
 */
public class NumberRangePicker extends LinearLayout {

	/**
	 * When true, setTextAppearance leaves the increment button's visibility unchanged, so it stays
	 * hidden once setLabelAppearance has hidden it.
	 */
	public boolean goalReplaceTick = false;

	public EditText valueText;
	public TextView valueLabel;
	ImageButton decrement;
	ImageButton increment;
	public ImageButton goalText;

	/**
	 * Counts for the "Yes" (increment) and "No" (decrement) buttons; both are kept within
	 * 0..MAXIMUM.
	 */
	public Integer value_si;
	public Integer value_no;
	/**
	 * Parallel undo stacks. Each increment pushes one entry onto both lists, so undoValue can pop
	 * matching si/no pairs.
	 */
	public ArrayList<Integer> value_si_historico;
	public ArrayList<Integer> value_no_historico;

	private NumberRangePickerChanged onchange;
	private final long REPEAT_DELAY = 50;

	private final int MINIMUM = 0;
	private final int MAXIMUM = 999;

	private Handler repeatUpdateHandler = new Handler();

	private boolean autoIncrement = false;
	private boolean autoDecrement = false;
	
	private final int ELEMENT_WIDTH;
	private final int ELEMENT_HEIGHT;

	public NumberRangePicker(Context context, AttributeSet attrs) {
		super(context, attrs);

		ELEMENT_WIDTH = (int)context.getResources().getDimension(R.dimen.numberrangepicker_ancho);
		ELEMENT_HEIGHT = (int)context.getResources().getDimension(R.dimen.numberrangepicker_alto);

		// Child size is the dimension resource, which getDimension already gives in pixels.
		setLayoutParams(new LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		final android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ELEMENT_WIDTH,
				ELEMENT_HEIGHT);

		initDecrementButton(context);
		initValueEditText(context);
		initIncrementButton(context);
		initGoalButton(context);

		if (this.getOrientation() == LinearLayout.VERTICAL) {
			addView(valueText, params);
			addView(goalText, params);
			addView(increment, params);
			addView(decrement, params);
			addView(valueLabel, new LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		} else {

			addView(valueText, params);
			addView(goalText, params);
			addView(increment, params);
			addView(decrement, params);
			addView(valueLabel, new LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT));

		}
		// Runs after all children are added, because it sets their visibility; the widget starts
		// in text appearance with the label hidden.
		this.setTextAppearance();
	}

	private void initGoalButton(Context context) {
		goalText = new ImageButton(context);
		goalText.setImageResource(R.drawable.icon_calendar);
		goalText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				valueText.clearFocus();
				// The goal button counts toward value_si like increment, but reports through
				// onGoal instead of onChanged.
				incrementGoal();
			}
		});
	}

	private void initIncrementButton(Context context) {
		increment = new ImageButton(context);
		increment.setImageResource(R.drawable.yes);
		increment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				valueText.clearFocus();
				increment();
			}
		});
		increment.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				autoIncrement = true;
				repeatUpdateHandler.post(new RepetetiveUpdater());
				// Consumed, so releasing the button adds no click step.
				return true;
			}
		});
		increment.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Clearing the flag on release or cancel stops RepetetiveUpdater from posting again.
				if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
						&& autoIncrement) {
					autoIncrement = false;
				}
				return false;
			}
		});
	}

	private void initValueEditText(Context context) {

		this.value_si = new Integer(0);
		this.value_no = new Integer(0);

		value_si_historico = new ArrayList<Integer>();
		value_no_historico = new ArrayList<Integer>();

		valueText = new EditText(context);
		valueText.setTextSize(12);

		valueLabel = new TextView(context);

		valueLabel.setTextSize(28);
		valueLabel.setShadowLayer(2, 0, 0, Color.rgb(255, 0, 0));

		LayoutParams lp = new LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);

		valueLabel.setLayoutParams(lp);

		valueLabel.setGravity(Gravity.CENTER_HORIZONTAL);

		valueText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Focus is dropped at once so a later tap gains focus again and reopens the
					// dialog.
					valueText.clearFocus();
					// Open the dialog !
					NumberRangePicker.this.contextDialog();
				}
			}
		});
		valueText.setGravity(Gravity.CENTER);
		valueText.setText(this.value_si.toString() + "/"
				+ this.value_no.toString());
		// TYPE_NULL keeps the soft keyboard away; the values change only through the buttons and
		// the dialog.
		valueText.setInputType(InputType.TYPE_NULL);
	}

	public void contextDialog() {
		final android.app.AlertDialog.Builder builder = new AlertDialog.Builder(
				this.getContext());
		builder.setTitle(getContext().getString(
				R.string.numberpicker_contextmenu));
		final CharSequence[] choiceList = new CharSequence[] {
				getContext().getString(R.string.numberpicker_deshacer),
				getContext().getString(R.string.numberpicker_reiniciar) };

		// -1 means no choice is preselected.
		int selected = -1;

		builder.setSingleChoiceItems(choiceList, selected,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						AlertDialog.Builder builder = new AlertDialog.Builder(
								NumberRangePicker.this.getContext());

						switch (which) {
						case 0:
							NumberRangePicker.this.undoValue();
							break;
						case 1:

							// Reset asks for confirmation first; because the dialog is not
							// cancelable, it closes only through Yes or No.
							builder.setMessage(
									R.string.confirmacion_eliminar_valor)
									.setCancelable(false)
									.setPositiveButton(
											R.string.yes,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int id) {
													NumberRangePicker.this
															.resetValue();
												}
											})
									.setNegativeButton(
											R.string.no,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int id) {
													dialog.cancel();
												}
											});
							AlertDialog alert2 = builder.create();
							alert2.show();

							break;
						default:
							break;
						}

						// The choice dialog closes after any selection, including while the reset
						// confirmation is still open.
						dialog.cancel();
					}
				});

		android.app.AlertDialog alert = builder.create();
		alert.show();

	}

	private void initDecrementButton(Context context) {
		decrement = new ImageButton(context);
		decrement.setImageResource(R.drawable.no);

		decrement.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				valueText.clearFocus();
				decrement();
			}
		});
		decrement.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				autoDecrement = true;
				repeatUpdateHandler.post(new RepetetiveUpdater());
				return true;
			}
		});

		decrement.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
						&& autoDecrement) {
					autoDecrement = false;
				}
				return false;
			}
		});
	}

	public void increment() {
		// At MAXIMUM nothing changes and no history is pushed, so undo stays in step with real
		// changes.
		if (value_si < MAXIMUM) {
			value_no_historico.add(this.value_no);
			value_si_historico.add(this.value_si);
			value_si++;
			setValueAll();
		}
	}

	public void incrementGoal() {
		if (value_si < MAXIMUM) {
			value_no_historico.add(this.value_no);
			value_si_historico.add(this.value_si);
			value_si++;
			// false suppresses onChanged, so a goal fires only onGoal.
			setValueAll(false);

			try {
				// Receives the count before this goal: 3 becomes 4 and onGoal gets 3. Any
				// exception here is caught, including the one from calling a null onchange.
				onchange.onGoal(this, value_si - 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The "No" button raises value_no; neither count is ever lowered except by undo or reset.
	 */
	public void decrement() {
		if (value_no < MAXIMUM) {
			value_si_historico.add(this.value_si);
			value_no_historico.add(this.value_no);
			value_no++;
			setValueAll();
		}
	}

	public int getValueSi() {
		return value_si;
	}

	public int getValueNo() {
		return value_no;
	}

	public void setValueAll(boolean callback) {
		// Shows "si/total" with total = si + no; si 3 and no 2 show "3/5".
		valueText.setText(value_si.toString() + "/" + getValueAll());
		valueLabel.setText(value_si.toString() + "/" + getValueAll());

		try {
			// The old values passed to onChanged are the newest history entry, or 0,0 when the
			// history is empty. setValueSi and setValueNo don't push history.
			if (value_si_historico.size() == 0) {
				if (callback && onchange != null) {
					onchange.onChanged(this, 0, 0);
				}
			} else {
				int last = value_si_historico.size() - 1;
				if (callback && onchange != null) {
					onchange.onChanged(this, value_si_historico.get(last),
							value_no_historico.get(last));
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setValueAll() {
		setValueAll(true);
	}

	public void resetValue() {
		value_si = 0;
		value_no = 0;
		// Undo steps back only over changes made after the reset.
		value_si_historico.clear();
		value_no_historico.clear();
		valueText.setText(value_si.toString() + "/" + getValueAll());
		valueLabel.setText(value_si.toString() + "/" + getValueAll());

		if (onchange != null) {
			onchange.onReset(this);
		}
	}

	public void undoValue() {
		int oldValueSi = value_si;
		int oldValueNo = value_no;

		// With empty history the values stay as they are, but onUndone still fires.
		if (!value_si_historico.isEmpty())
			value_si = value_si_historico.remove(value_si_historico.size() - 1);
		if (!value_no_historico.isEmpty())
			value_no = value_no_historico.remove(value_no_historico.size() - 1);

		valueText.setText(value_si.toString() + "/" + getValueAll());
		valueLabel.setText(value_si.toString() + "/" + getValueAll());

		if (onchange != null) {
			onchange.onUndone(this, oldValueSi, oldValueNo);
		}

	}

	public int getValueAll() {
		return this.value_si + this.value_no;
	}

	/**
	 * If both counts are 0, the float division gives NaN and the cast to int gives 0. Otherwise the
	 * result is truncated: 2 of 3 gives 66.
	 */
	public int percent() {
		float valueAll = this.value_si + this.value_no;
		float valueperc = this.value_si;

		return (int) (valueperc / valueAll * 100.0F);
	}

	public void setValueSi(int value, boolean callback) {
		// Values above MAXIMUM are clamped; negative values are ignored without a callback.
		if (value > MAXIMUM) {
			value = MAXIMUM;
		}
		if (value >= 0) {
			this.value_si = value;
			setValueAll(callback);
		}
	}

	public void setValueSi(int value) {
		this.setValueSi(value, true);
	}

	public void setValueNo(int value, boolean callback) {
		if (value > MAXIMUM) {
			value = MAXIMUM;
		}
		if (value >= 0) {
			this.value_no = value;
			setValueAll(callback);
		}
	}

	public void setValueNo(int value) {
		this.setValueNo(value, true);
	}

	public void onChange(NumberRangePickerChanged listener) {
		onchange = listener;
	}

	/*
	 * Listener interface
	 */

	/**
	 * The callback interface used to indicate the number has been changed.
	 */
	public interface NumberRangePickerChanged {

		/**
		 * Called upon a change of the number
		 * 
		 * @param view
		 *            The view associated with this listener.
		 * @param oldSi
		 *            The old value si.
		 * @param oldNo
		 *            The old value no.
		 */
		void onChanged(NumberRangePicker view, int oldSi, int oldNo);

		/**
		 * Called upon goal
		 * 
		 * @param view
		 *            The view associated with this listener.
		 * @param oldSi
		 *            The old value si.
		 */
		void onGoal(NumberRangePicker view, int oldSi);

		/**
		 * Called upon a reset
		 * 
		 * @param view
		 *            The view associated with this listener.
		 */
		void onReset(NumberRangePicker view);

		/**
		 * Called upon a undo
		 * 
		 * @param view
		 *            The view associated with this listener.
		 * @param oldValueSi
		 *            The old value si.
		 * @param oldValueNo
		 *            The old value no.
		 */
		void onUndone(NumberRangePicker view, int oldValueSi, int oldValueNo);

	}

	/*
	 * Set the view look
	 */
	public void setLabelAppearance() {
		valueText.setVisibility(View.GONE);
		increment.setVisibility(View.GONE);
		decrement.setVisibility(View.GONE);
		goalText.setVisibility(View.GONE);
		valueLabel.setVisibility(View.VISIBLE);
	}

	public void setTextAppearance() {
		valueText.setVisibility(View.VISIBLE);

		if (goalReplaceTick == false)
			increment.setVisibility(View.VISIBLE);

		decrement.setVisibility(View.VISIBLE);
		goalText.setVisibility(View.VISIBLE);
		valueLabel.setVisibility(View.GONE);
	}

	class RepetetiveUpdater implements Runnable {
		public void run() {
			// Each run posts a fresh updater every REPEAT_DELAY ms while the flag is set. At
			// MAXIMUM, increment does nothing, but posting continues until release or cancel. Increment is
			// checked first.
			if (autoIncrement) {
				increment();
				repeatUpdateHandler.postDelayed(new RepetetiveUpdater(),
						REPEAT_DELAY);
			} else if (autoDecrement) {
				decrement();
				repeatUpdateHandler.postDelayed(new RepetetiveUpdater(),
						REPEAT_DELAY);
			}
		}
	}

}
