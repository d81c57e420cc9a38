package dorranix.pr0;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Grid of one month: blank cells up to the first day's weekday, counted from firstWeekDay (a
 * Calendar day constant), then one cell a day. A day that appears in the items shows its icon.
 */
public class CalendarAdapter extends BaseAdapter {
	private final Context context;
	private final Calendar month;
	private final int firstWeekDay;
	private ArrayList<String> items = new ArrayList<String>();
	private String[] days;

	public CalendarAdapter(Context context, Calendar month, int firstWeekDay) {
		this.context = context;
		this.month = month;
		this.firstWeekDay = firstWeekDay;
		refreshDays();
	}

	/** @param items days with matches, as cut from fecha, e.g. "05" */
	public void setItems(ArrayList<String> items) {
		this.items = items;
	}

	public void refreshDays() {
		Calendar first = (Calendar) month.clone();
		first.set(Calendar.DAY_OF_MONTH, 1);
		int padding = (first.get(Calendar.DAY_OF_WEEK) - firstWeekDay + 7) % 7;
		int count = first.getActualMaximum(Calendar.DAY_OF_MONTH);
		days = new String[padding + count];
		for (int i = 0; i < days.length; i++) {
			days[i] = i < padding ? "" : String.valueOf(i - padding + 1);
		}
	}

	@Override
	public int getCount() {
		return days.length;
	}

	@Override
	public Object getItem(int position) {
		return days[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.calendar_item, parent, false);
		TextView date = (TextView) v.findViewById(R.id.date);
		ImageView icon = (ImageView) v.findViewById(R.id.date_icon);
		date.setText(days[position]);
		boolean marked = false;
		for (String day : items) {
			if (days[position].length() > 0 && Integer.parseInt(day) == Integer.parseInt(days[position])) marked = true;
		}
		icon.setVisibility(marked ? View.VISIBLE : View.INVISIBLE);
		return v;
	}
}
