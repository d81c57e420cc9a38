package dorranix.lite;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Locale;

/**
 * Date and time of a match in one view: a date picker beside a 24-hour time picker.
 */
public class DateTimePicker extends LinearLayout {
	private final DatePicker date;
	private final TimePicker time;

	public DateTimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		date = new DatePicker(context);
		time = new TimePicker(context);
		time.setIs24HourView(true);
		addView(date);
		addView(time);
	}

	/** @param month 1 to 12 */
	public void setDate(int year, int month, int day) {
		date.updateDate(year, month - 1, day);
	}

	/** @return yyyy-MM-dd */
	public String getDate() {
		return String.format(Locale.US, "%04d-%02d-%02d", date.getYear(), date.getMonth() + 1, date.getDayOfMonth());
	}

	/** @return HH:mm */
	public String getTime() {
		return String.format(Locale.US, "%02d:%02d", time.getHour(), time.getMinute());
	}
}
