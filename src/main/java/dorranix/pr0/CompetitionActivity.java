/*
 * Shows a sports competition as three tabs: a list of matches, a month calendar and a list of
 * teams, all read from Utils.db. readMatches and readTeams rebuild the partidos and equipos lists
 * from database cursors and bind them to adapters; readMatches then refreshes the calendar, whose
 * calendarUpdater runnable queries the displayed month and hands the matching day numbers to the
 * calendar adapter. A long press on a row stores that match or team in partido or equipo, and the
 * context menu actions, the date, time and score dialogs and setImage all act on that stored
 * object, so the long press must come first. MatchDialog creates a new match from two spinners,
 * each of which drops the team chosen in the other.
 */
package dorranix.pr0;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.format.DateFormat;
import android.util.SparseBooleanArray;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import dorranix.lite.DateTimePicker;
import dorranix.lite.Match;
import dorranix.lite.Team;
import dorranix.lite.Utils;

public class CompetitionActivity extends TabActivity {

	/**
	 * Ids passed straight to the onCreateDialog overloads and to onPrepareDialog below. They are
	 * not used through showDialog.
	 */
	static final int DATE_DIALOG_ID = 0;
	static final int TIME_DIALOG_ID = 1;

	/**
	 * Rebuilt on each readMatches call, in the same order as the rows of lv1. The click handlers
	 * and selectDayMatchDialog index into it.
	 */
	public ArrayList<Match> partidos; 
	public ArrayList<Team> equipos;
	/**
	 * Team last clicked or long-pressed in the team list. Team context actions and setImage write
	 * to this team's id.
	 */
	public Team equipo; 
	/**
	 * Starts as Match(0, null), so onPrepareDialog and MatchDialog.save have an object before any
	 * long press. MatchDialog.save overwrites its fecha and hora with the new match's values.
	 */
	public Match partido;
	/**
	 * The month shown in the calendar. The navigation buttons set it to day 1 of the target month.
	 */
	public Calendar month;
	public CalendarAdapter adapter;
	public Handler handler;
	/**
	 * Day-of-month strings for matches in the displayed month. calendarUpdater refills it and
	 * hands it to the adapter.
	 */
	public ArrayList<String> items;
	private TabHost mTabHost;
    private ListView lv1;
    private ListView lv2;
		
	/**
	 * Runs on the main thread through handler.post. Calendar months are 0-based, so the query gets
	 * MONTH + 1 (index 2 becomes 3). Column 5 is split on "-" and the third piece (the day in a
	 * year-month-day value) is kept.
	 */
	public Runnable calendarUpdater = new Runnable() {
		@Override
		public void run() {
			// Cleared first so that days from the previously shown month do not stay marked.
			items.clear();
			Cursor c=Utils.db.selectMatchesByRange(month.get(Calendar.YEAR), month.get(Calendar.MONTH)+1);
			while(c.moveToNext()) {
				// Expects at least three dash-separated pieces. A value with fewer pieces throws
				// ArrayIndexOutOfBoundsException.
				String[] fecha = c.getString(5).split("-");
				items.add(fecha[2]);
			}
			c.close();
			adapter.setItems(items);
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.competition);
		Utils.onCreate(this);
		this.setTitle(getString(R.string.app_name) + " - " + getString(R.string.competicion));
		// Placeholder match, so code that reads partido before any row has been long-pressed gets
		// no null.
		partido = new Match(0, null);
		month = Calendar.getInstance();
		onNewIntent(getIntent());
		// items is created after the updater is defined but before the updater is posted.
		// handler.post runs it later on the main looper, after onCreate returns, so the list
		// exists by then.
		items = new ArrayList<String>();

		// The first weekday comes from a string resource parsed as an integer. A non-numeric
		// resource value throws NumberFormatException here.
		adapter = new CalendarAdapter(this, month, new Integer(getString(R.string.first_week_day)).intValue());
		final GridView gridview = (GridView) this.findViewById(R.id.gridview);
		gridview.setAdapter(adapter);
		handler = new Handler();
		handler.post(calendarUpdater);

		TextView title = (TextView) this.findViewById(R.id.calendarTitle);
		title.setText(DateFormat.format("MMMM yyyy", month));

		ImageButton previous = (ImageButton) findViewById(R.id.btnPrevMonth);
		previous.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// January is the actual minimum (0), so the view moves to December of the previous
				// year; in all other months it goes back one month. Setting day 1 stops a lenient
				// Calendar from rolling a day such as 31 into the month after a shorter one.
				if(month.get(Calendar.MONTH) == month.getActualMinimum(Calendar.MONTH)) {				
					month.set((month.get(Calendar.YEAR) - 1),month.getActualMaximum(Calendar.MONTH),1);
				} else {
					month.set(month.get(Calendar.YEAR), month.get(Calendar.MONTH) - 1, 1);
				}
				refreshCalendar();

			}
		});

		ImageButton next = (ImageButton) findViewById(R.id.btnNextMonth);
		next.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Mirror of the previous button: December (the maximum, 11) moves to January of
				// the next year, and any other month moves forward by one.
				if(month.get(Calendar.MONTH) == month.getActualMaximum(Calendar.MONTH)) {				
					month.set((month.get(Calendar.YEAR) + 1),month.getActualMinimum(Calendar.MONTH),1);
				} else {
					month.set(month.get(Calendar.YEAR), month.get(Calendar.MONTH) + 1, 1);
				}
				refreshCalendar();
			}
		});

		// Cells whose date text is empty are padding and are ignored. A cell with a visible icon
		// opens the list of that day's matches. Any other day opens MatchDialog preset to that
		// date, with the month passed 1-based.
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {         
				MatchDialog dialog;
				TextView date = (TextView)v.findViewById(R.id.date);
				ImageView icon = (ImageView)v.findViewById(R.id.date_icon);
				if(date instanceof TextView && !date.getText().equals("")) {
					int m = month.get(Calendar.MONTH) + 1;
					int y = month.get(Calendar.YEAR);
					// The cell's text is the day number, parsed here to an int.
					int d = new Integer(date.getText().toString());
					if(icon.getVisibility() == View.VISIBLE) {
						selectDayMatchDialog(d);
					} else {
						dialog = new MatchDialog(CompetitionActivity.this);
						dialog.datePicker.setDate(y, m, d);
						dialog.show();
					}
				}
			}
		});

		mTabHost = getTabHost();

		// Tab for Matches
		mTabHost.setup();
		// Entering the match tab reloads matches and entering the team tab reloads teams; each
		// shows a toast when zero rows come back. The calendar tab reloads nothing here.
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener(){
			public void onTabChanged(String tabId) {
				if(tabId.compareTo("tab_test1")==0) {
					int n = readMatches();
					if(n==0) {
						Toast.makeText(CompetitionActivity.this, R.string.sin_partidos, Toast.LENGTH_SHORT).show();
					}
				} else if(tabId.compareTo("tab_test3")==0) {
					int n = readTeams();
					if(n==0) {
						Toast.makeText(CompetitionActivity.this, R.string.sin_equipos, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		mTabHost.addTab(mTabHost.newTabSpec("tab_test1").setIndicator(getString(R.string.partidos),getResources().getDrawable(R.drawable.calendar_todos)).setContent(R.id.linearLayoutListView1));
		mTabHost.addTab(mTabHost.newTabSpec("tab_test2").setIndicator(getString(R.string.calendario),getResources().getDrawable(R.drawable.calendar)).setContent(R.id.linearLayoutListView2));
		mTabHost.addTab(mTabHost.newTabSpec("tab_test3").setIndicator(getString(R.string.equipos),getResources().getDrawable(R.drawable.jugadores)).setContent(R.id.linearLayoutListView3));
				
		// Must run after the tabs are added, because it walks the tab widget's existing children.
		prepareTabs(mTabHost);

		mTabHost.setCurrentTabByTag("tab_test1");
	}
	
	/**
	 * Expects each tab indicator to be a RelativeLayout whose second child is the title TextView.
	 * Any other indicator layout fails with ClassCastException. Both sizes are read from dimension
	 * resources in pixels and cut to int.
	 */
	public void prepareTabs(TabHost tab) { 
	    int tabHeight = (int)getResources().getDimension(R.dimen.tab_height);
	    int tabTextSize = (int)getResources().getDimension(R.dimen.tab_textsize);
	    for(int i=0;i<tab.getTabWidget().getChildCount();i++){ 
	        RelativeLayout tv =  (RelativeLayout)tab.getTabWidget().getChildAt(i); 
	        TextView tw = (TextView) tv.getChildAt(1); 
	        tw.setTextSize(tabTextSize);
	        tv.getLayoutParams().height = tabHeight;
	    } 
	}

	/**
	 * The order is: the adapter rebuilds its day cells for the current month, then the updater is
	 * re-posted to mark the days that have matches. The "MMMM yyyy" pattern shows the full month
	 * name and the four-digit year.
	 */
	public void refreshCalendar()
	{
		TextView title  = (TextView) findViewById(R.id.calendarTitle);

		adapter.refreshDays();
		adapter.notifyDataSetChanged();
		handler.post(calendarUpdater); // Generate Date Records
		title.setText(DateFormat.format("MMMM yyyy", month));
	}
	
	@Override
	public void onRestart() {
		super.onRestart();
		readMatches();
		readTeams();
	}
	
	/**
	 * Builds a fresh equipos list on each call by loading every team id from the cursor through
	 * Team.load. It then rebinds lv2's adapter, listeners and context menu registration. Returns
	 * the number of rows, which the tab listener uses to show the empty-list toast.
	 */
	public int readTeams() {
		Cursor datos = Utils.db.selectTeams();
		equipos = new ArrayList<Team>();
		
    	lv2 = (ListView)findViewById(R.id.listView2);
		if (datos.moveToFirst()) {
			do {
	    		int id = datos.getInt(0);
	    		Team equipoActual = new Team(id,null);
	    		equipoActual.load();
	    		equipos.add(equipoActual);
		    } while(datos.moveToNext());		    
		}
		datos.close();
		
        Team.TeamAdapter mSchedule = new Team.TeamAdapter(CompetitionActivity.this,R.layout.team_row, equipos);
        lv2.setAdapter(mSchedule);
        

    	lv2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		public void onItemClick(AdapterView<?> a, View v, int position, long id) {
    			equipo = equipos.get(position);
    			// Opens the player screen for the tapped team, passing its id as a String extra.
    			Intent Activity = new Intent(CompetitionActivity.this, PlayerActivity.class);
    			Activity.putExtra("idEquipo", new Integer(equipo.id).toString());
    			startActivity(Activity);
    		}
    	});

    	lv2.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
    		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
    			// Returning false leaves the long press unconsumed, so the context menu registered
    			// below still opens. Its actions then use equipo.
    			equipo = equipos.get(position);
    			return false;
    		}
    	});
    	
    	registerForContextMenu(lv2);

		return datos.getCount();
	}
	
	/**
	 * Each row gives the id (column 0), state (9), court (10) and the two point totals (7 and 8).
	 * Match(id, null) must already hold local and rival objects, because they are loaded right
	 * after. Returns the row count.
	 */
	public int readMatches() {
		partidos = new ArrayList<Match>(); 
		int n;
		
		Cursor datos = Utils.db.selectMatches();
		lv1 = (ListView)findViewById(R.id.listView1);
		
		if (datos.moveToFirst()) {
		    do {
	    		int id = datos.getInt(0);
	    		Match partidoActual = new Match(id,null);
	    		partidoActual.estado = datos.getInt(9);
	    		partidoActual.pista = datos.getInt(10);
	    		partidoActual.local.load();
	    		partidoActual.rival.load();
	    		// Points are assigned after load(), so the cursor's columns are the values left in
	    		// puntos.
	    		partidoActual.local.puntos = datos.getInt(7);
	    		partidoActual.rival.puntos = datos.getInt(8);
	    		partidos.add(partidoActual);
		    } while(datos.moveToNext());
		}
		datos.close();
		n = datos.getCount();
		
        Match.MatchAdapter mSchedule = new Match.MatchAdapter(CompetitionActivity.this, android.R.layout.simple_list_item_1, partidos);
        lv1.setAdapter(mSchedule);
    	
    	lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		public void onItemClick(AdapterView<?> a, View v, int position, long id) {
    			showMatchActivity(partidos.get(position));
    		}
    	});
    	
    	lv1.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
    		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
    			// Stores the match for the context menu actions, and returns false so the menu
    			// still opens.
    			partido = partidos.get(position);
    			return false;
    		}
    	});
    	
    	registerForContextMenu(lv1);
    	// Keeps the calendar marks in step with the matches just reloaded.
    	refreshCalendar();
		return n;
	}

	/**
	 * A match whose date is today (compareDate returns 0) also gets idCuarto 1. Starting the
	 * activity is deferred to the task's onPostExecute.
	 */
	public void showMatchActivity(Match partido) {
		MatchActivityTask a = new MatchActivityTask();
		a.activity.putExtra("idPartido", partido.id);
		if(compareDate(partido.fecha) == 0) {
			a.activity.putExtra("idCuarto", 1);
		}
		a.execute();
	}
	
	/**
	 * doInBackground does no work and returns true. onPostExecute then starts MatchActivity on the
	 * main thread. An AsyncTask runs only once, so showMatchActivity builds a new task for each
	 * call.
	 */
	private class MatchActivityTask extends AsyncTask<String, String, Boolean> {
		public Intent activity;
		
		public MatchActivityTask() {
			activity = new Intent(CompetitionActivity.this, MatchActivity.class);
		}
		
		@Override
		protected void onPreExecute() { }
		
		@Override
		protected Boolean doInBackground(String... params) {
			return true;
		}
		
		@Override
		protected void onPostExecute(Boolean b) {
			startActivity(this.activity);
		}
		
	}
	
	/**
	 * Builds today's date without zero padding (month 3, day 7 gives "...-3-7"). Lenient parsing
	 * reads single digits under "MM" and "dd". Both dates parse to midnight, so the result is
	 * negative, zero or positive when the date is before, on or after today. parse(String) ignores
	 * trailing text after the day. If parsing throws (including for a null date), the exception is
	 * swallowed and date2 stays at the current instant, which gives a positive result.
	 */
	public int compareDate(String date)
	{
	    String myFormatString = "yyyy-MM-dd";
	    SimpleDateFormat df = new SimpleDateFormat(myFormatString);
	    Date date1 = new Date();
	    Date date2 = new Date();
	    Calendar cal = Calendar.getInstance();
	    try {
	    	date1 = df.parse(new StringBuilder().append(cal.get(Calendar.YEAR)).append("-").append(cal.get(Calendar.MONTH)+1).append("-").append(cal.get(Calendar.DAY_OF_MONTH)).toString());
	        date2 = df.parse(date);
	    } catch (Exception e) {}

	    return date2.compareTo(date1);
	}

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {   
    	menu.clear();	
    	if (mTabHost.getCurrentTab() == 0) {
    		getMenuInflater().inflate(R.menu.match, menu);
        } else {
        	if (mTabHost.getCurrentTab() == 2) {
        		getMenuInflater().inflate(R.menu.team, menu);
        	} else {
        		return false;
        	}
        }
        return true;
    }
    
    /**
     * Takes a plain item id so callers can trigger a menu action without a MenuItem. Returns false
     * for ids it does not handle.
     */
    public boolean onOptionsItemSelected(int itemId) {
    	AlertDialog.Builder alert = new AlertDialog.Builder(this);
        MatchDialog d;
        switch (itemId) {
        case R.id.MnuOpcMatch1:
        	d = new MatchDialog(CompetitionActivity.this);
        	d.show();
        	break;
        case R.id.MnuOpcMatch2:
			// Asks before deleting every match, and only when the list has rows; with an empty
			// list the item does nothing.
			if(lv1.getCount()>0) {
    			alert.setMessage(R.string.confirmacion_eliminar_partidos).setCancelable(false)
		           .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {
						    Utils.db.deleteMatches();
						    readMatches();
							Toast.makeText(CompetitionActivity.this, R.string.partidos_eliminados, Toast.LENGTH_SHORT).show();
		               }
		           })
		           .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {
		                    dialog.cancel();
		               }
		           });
				AlertDialog alert2 = alert.create();
				alert2.show();	
			}
        	break;
        case R.id.MnuOpcTeam1:
        	final EditText input2 = new EditText(this);
        	// Word capitalisation is set for team names. The name is trimmed, and an empty result
        	// is rejected with a toast and not inserted.
        	input2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        	alert.setTitle(R.string.introducir_nombre_equipo);
        	alert.setView(input2);
        	alert.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int whichButton) {
        			String nombreEquipo = input2.getText().toString().trim();
        		    
        		    if(nombreEquipo.length() == 0) {
        		    	Toast.makeText(CompetitionActivity.this, R.string.error_campo_vacio, Toast.LENGTH_SHORT).show();
        		    }
        		    else {
        		    	Utils.db.insertTeam(nombreEquipo);
    	        		readTeams();
    	        		Toast.makeText(CompetitionActivity.this, String.format(getString(R.string.equipo_creado), nombreEquipo), Toast.LENGTH_SHORT).show();
        		    }
        		    
        		    // toggleSoftInput flips the keyboard state. Both buttons call it to undo the
        		    // forced show after alert.show().
        		    InputMethodManager imm = (InputMethodManager)CompetitionActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
        		    imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
        		}
        	});
        	alert.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int whichButton) {
        		    InputMethodManager imm = (InputMethodManager)CompetitionActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
        		    imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
            	    dialog.cancel();
        		}
        	});
        	alert.show();
        	// Focus goes to the field first, then the keyboard is forced open so the name can be
        	// typed at once.
        	input2.requestFocus();
        	InputMethodManager imm = (InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE);
        	imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        	break;
        case R.id.MnuOpcTeam2:
			// Same confirm flow as deleting all matches, but for teams, and guarded by the team
			// list's row count.
			if(lv2.getCount()>0) {
    			alert.setMessage(R.string.confirmacion_eliminar_equipos).setCancelable(false)
		           .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {
		                   Utils.db.deleteTeams();
		                   readTeams();
			        	   Toast.makeText(CompetitionActivity.this, R.string.datos_eliminados, Toast.LENGTH_SHORT).show();
		               }
		           })
		           .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {
		                    dialog.cancel();
		               }
		           });
				AlertDialog alert2 = alert.create();
				alert2.show();
			}
        	break;
        default:
            return false;
        }
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Forwards to the int overload by the item's id.
    	return onOptionsItemSelected(item.getItemId());
    }

    /**
     * Overloads of the framework's onCreateDialog(int) that are called directly from
     * onContextItemSelected; id is unused. The picker starts at today, and onPrepareDialog then
     * moves it to the match's stored date if one exists.
     */
    protected Dialog onCreateDialog(int id,DatePickerDialog.OnDateSetListener mDateSetListener) {
        final Calendar c = Calendar.getInstance();
    	int cyear = c.get(Calendar.YEAR);
    	int cmonth = c.get(Calendar.MONTH);
    	int cday = c.get(Calendar.DAY_OF_MONTH);
	    
        return new DatePickerDialog(this,mDateSetListener,cyear, cmonth, cday);
    }

    protected Dialog onCreateDialog(int id,TimePickerDialog.OnTimeSetListener mTimeSetListener) {
        // Starts at 00:00 in 24-hour mode until onPrepareDialog applies the stored time.
        return new TimePickerDialog(this,mTimeSetListener,0,0,true);
    }
    
	@Override
    protected void onPrepareDialog(int id, Dialog d) {
        switch (id) {
	        case DATE_DIALOG_ID:
	        	if(partido.fecha!=null) {
			    	String[] fecha = partido.fecha.split("-");
			    	int cyear = new Integer(fecha[0]).intValue();
			    	// The stored month is 1-based and DatePickerDialog's is 0-based, so "03"
			    	// becomes 2.
			    	int cmonth = new Integer(fecha[1]).intValue() - 1;
			    	int cday = new Integer(fecha[2]).intValue();
		    		((DatePickerDialog)d).updateDate(cyear,cmonth,cday);
			    }
	        	break;
	         case TIME_DIALOG_ID:
	        	 if(partido.hora!=null) {
	        		 // Splits an "hours:minutes" value on ":", so "18:30" gives 18 and 30.
	        		 String[] piezasHora = partido.hora.split(":");
	        		 int	chour = new Integer(piezasHora[0]).intValue();
	        		 int 	cminutes = new Integer(piezasHora[1]).intValue();
	                 ((TimePickerDialog)d).updateTime(chour,cminutes);
	        	 }
	        	 break;
        }
	}
    
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)	{
		if (mTabHost.getCurrentTab() == 0 || mTabHost.getCurrentTab() == 1) {
	 		menu.setHeaderTitle(R.string.opciones_partido);
	 		
	 		String[] menuItems = getResources().getStringArray(R.array.match_context);

	 		for (int i = 0; i < menuItems.length; i++) {
	 			menu.add(Menu.NONE, i, i, menuItems[i]);
	 		}
	 		return;			
		} else {
			if(v.getId()==R.id.listView2) { 
		 		menu.setHeaderTitle(R.string.opciones_equipo);

		 		String[] menuItems = getResources().getStringArray(R.array.team_context);
		 		
		 		for (int i = 0; i < menuItems.length; i++) {
		 			menu.add(Menu.NONE, i, i, menuItems[i]);
		 		}
		 	}
		}
 	}
	
   
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		if (mTabHost.getCurrentTab() == 0 || mTabHost.getCurrentTab() == 1) {
			switch(item.getItemId())
			{
			    case 0:
					// add a dialog
			        DatePickerDialog.OnDateSetListener mDateSetListener =
			        new DatePickerDialog.OnDateSetListener() {
			            public void onDateSet(DatePicker view, int year, int monthOfYear,
			                                  int dayOfMonth) {
			            	// The picker gives a 0-based month, so one is added before it is
			            	// stored as the match date.
			            	partido.setFecha(year,monthOfYear + 1,dayOfMonth);
			    		    Utils.db.editMatchDate(partido.id,partido.fecha);
			    		    readMatches();
			        		Toast.makeText(CompetitionActivity.this, String.format(getString(R.string.fecha_cambiada), Utils.dateFormat(partido.fecha,getString(R.string.date_format))), Toast.LENGTH_SHORT).show();
			            }
			        };
			    	
				    DatePickerDialog d = (DatePickerDialog)onCreateDialog(DATE_DIALOG_ID,mDateSetListener);
				    onPrepareDialog(DATE_DIALOG_ID,d);
				    d.show();
					break;
			    case 1:
					// add a dialog
			        TimePickerDialog.OnTimeSetListener mTimeSetListener =
			        new TimePickerDialog.OnTimeSetListener() {
			            public void onTimeSet(TimePicker view,int hour, int minutes) {
			            	// Built without padding (9 and 5 give "9:5"). Utils.timeFormat shapes
			            	// it for both storage and the toast.
			            	String time = new StringBuilder().append(String.valueOf(hour)).append(":").append(String.valueOf(minutes)).toString();
			    		    Utils.db.editMatchTime(partido.id, Utils.timeFormat(time));
			    		    readMatches();
			        		Toast.makeText(CompetitionActivity.this, String.format(getString(R.string.hora_cambiada), Utils.timeFormat(time)), Toast.LENGTH_SHORT).show();
			           	}
			        };
			    	
				    TimePickerDialog d2 = (TimePickerDialog)onCreateDialog(TIME_DIALOG_ID,mTimeSetListener);
				    onPrepareDialog(TIME_DIALOG_ID,d2);
				    d2.show();

					break;
			    case 2:
	    			builder.setMessage(R.string.confirmacion_eliminar_partido).setCancelable(false)
			           .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			               public void onClick(DialogInterface dialog, int id) {
			                   Utils.db.deleteMatch(partido.id);
			                   readMatches();
			            	   Toast.makeText(CompetitionActivity.this, R.string.partido_eliminado, Toast.LENGTH_SHORT).show();
			               }
			           })
			           .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			               public void onClick(DialogInterface dialog, int id) {
			                    dialog.cancel();
			               }
			           });
					AlertDialog alert2 = builder.create();
					alert2.show();
					break;
				case 3:
					clearStatsDialog();
					break;
				case 4:
					// The teams are swapped first, then the one-argument updateMatchPoints runs
					// for the match, and the list reloads last.
					Utils.db.flipMatchTeams(partido);
					Utils.db.updateMatchPoints(partido.id);
					readMatches();
					Toast.makeText(this, R.string.equipo_cambiado, Toast.LENGTH_SHORT).show();
					break;
				case 5:
					changeResultDialog();
				    break;
			}
		} else {
			if (mTabHost.getCurrentTab() == 2) {
	    		switch(item.getItemId())
	    		{
	    		    case 0:
	    		    	
	    		    	AlertDialog.Builder alert = new AlertDialog.Builder(this);
	    	        	final EditText input = new EditText(this);
	    	        	alert.setTitle(getString(R.string.introducir_nuevo_nombre_equipo));
	    	        	// Prefills the current name from the database row's "nombre" value.
	    	        	// selectAll below makes typing replace it.
	    	        	input.setText(Utils.db.selectTeam(equipo.id).getAsString("nombre"));
	    	        	alert.setView(input);
	    	        	alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	    	        		public void onClick(DialogInterface dialog, int whichButton) {
	    	        			String nombreEquipo = input.getText().toString().trim();
	    	        		    
	    	        		    // An empty trimmed name is rejected and the team keeps its old
	    	        		    // name.
	    	        		    if(nombreEquipo.length() == 0) {
	    	        		    	Toast.makeText(CompetitionActivity.this, R.string.error_campo_vacio, Toast.LENGTH_SHORT).show();
	    	        		    }
	    	        		    else {
	    	        		    	Utils.db.updateTeam(equipo.id, nombreEquipo);
	    		    	        	readTeams();
	    		   	        		Toast.makeText(CompetitionActivity.this, String.format(getString(R.string.nombre_equipo_cambiado), nombreEquipo), Toast.LENGTH_SHORT).show();
	    	        		    }
	    	        		    
	    	        		    InputMethodManager imm = (InputMethodManager)CompetitionActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
	    	        		    imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
	    	        		}
	    	        	});
	    	        	alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	    	        		public void onClick(DialogInterface dialog, int whichButton) {
	    	        		    InputMethodManager imm = (InputMethodManager)CompetitionActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
	    	        		    imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
	    	            	    dialog.cancel();
	    	        		}	    	        		
	    	        	});
	    	        	alert.show();
	    	        	input.selectAll();
	    	        	input.requestFocus();
	    	        	InputMethodManager imm = (InputMethodManager) this.getSystemService(Activity.INPUT_METHOD_SERVICE);
	    	        	imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	    		    	break;
	    		    case 1:
	    		    	imageContextDialog();
	 	               break;
	    		    case 2:
		    			builder.setMessage(R.string.confirmacion_eliminar_equipo).setCancelable(false)
		    			   .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					                   Utils.db.deleteTeam(equipo.id);
					            	   readTeams();
					            	   Toast.makeText(CompetitionActivity.this, R.string.datos_eliminados, Toast.LENGTH_SHORT).show();
					           }
					       })
					       .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					           public void onClick(DialogInterface dialog, int id) {
					        	   dialog.cancel();
					           }
					       });
						AlertDialog alert2 = builder.create();
						alert2.show();
			            break;
	    		}
	    	}
		}
    	return true;
	}

	public void changeResultDialog() {
		// Uses the same match_context entry (index 5) that opened this dialog as its title.
		CharSequence[] opciones = getResources().getStringArray(R.array.match_context);
		final Dialog dialog = new Dialog(CompetitionActivity.this);

		dialog.setContentView(R.layout.dialog_match_score);
		dialog.setTitle(opciones[5]);
		dialog.setCancelable(true);
		Button buttonOk = (Button)dialog.findViewById(R.id.btnConfirm);
		Button buttonCancel = (Button)dialog.findViewById(R.id.btnCancel);
		Button buttonReset = (Button)dialog.findViewById(R.id.btnReset);
		TextView tvLocal = (TextView)dialog.findViewById(R.id.txtResultadoLocal);
		TextView tvVisitante = (TextView)dialog.findViewById(R.id.txtResultadoVisitante);
		final NumberPicker pLocal = (NumberPicker)dialog.findViewById(R.id.numberPickerResultadoLocal);
		final NumberPicker pVisitante = (NumberPicker)dialog.findViewById(R.id.numberPickerResultadoVisitante);
    	
		// The pickers start at the match's current points for each side.
		pLocal.setValue(partido.local.puntos,false);
		pVisitante.setValue(partido.rival.puntos,false);
		tvLocal.setText(partido.local.nombre);
		tvVisitante.setText(partido.rival.nombre);
	
	    buttonOk.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
		    	// Saves both pickers' values, reloads the list so the rows and calendar show the
		    	// new score, then closes the dialog.
		    	Utils.db.updateMatchPoints(partido.id,pLocal.getValue(),pVisitante.getValue());
		    	readMatches();
	            dialog.dismiss();
	            Toast.makeText(CompetitionActivity.this, getString(R.string.datos_guardados), Toast.LENGTH_SHORT).show();
	        }
	    });

	    buttonReset.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
		    	// Reset stores 0 for both sides and does not read the pickers.
		    	Utils.db.updateMatchPoints(partido.id,0,0);
		    	readMatches();
	            dialog.dismiss();
	            Toast.makeText(CompetitionActivity.this, getString(R.string.datos_guardados), Toast.LENGTH_SHORT).show();
	        }
	    });

	    buttonCancel.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	            dialog.dismiss();
	        }
	    });
		
	    dialog.show();
	}

	
	/**
	 * Builds a zero-padded year-month-day prefix from the shown month and day d: month index 2 and
	 * d 7 give "-03-07" after the year. It keeps the matches in partidos whose fecha starts with
	 * that prefix. So it relies on readMatches having filled partidos.
	 */
	public void selectDayMatchDialog(int d) {
		int m = month.get(Calendar.MONTH) + 1;
		int y = month.get(Calendar.YEAR);
		
		final String ymd = new StringBuilder().append(y).append("-").
		append((m<10 ? "0" + m : m)).append("-").
		append((d<10 ? "0" + d : d)).toString();

		final ArrayList<Match> currentMatches = new ArrayList<Match>();
		for(int i=0;i<partidos.size();i++) {
			if(partidos.get(i).fecha.indexOf(ymd)==0) {
				currentMatches.add(partidos.get(i));
			}
		}
		
		// Final copies, so the button listener below can capture them.
		final int m2 = m;
		final int y2 = y;
		final int d2 = d;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.partidos);
		// Creates a new match on the tapped day even when other matches already exist that day.
		builder.setPositiveButton(R.string.crear_partido, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    	dialog.dismiss();
		    	MatchDialog newMatch = new MatchDialog(CompetitionActivity.this);
		    	newMatch.datePicker.setDate(y2, m2, d2);
		    	newMatch.show();
		    }
		});
		
		builder.setAdapter(new Match.MatchAdapter(CompetitionActivity.this, android.R.layout.simple_list_item_1, currentMatches), new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		        // The 'which' argument contains the index position
		        // of the selected item
				dialog.dismiss();
		        // Indexes currentMatches, the filtered list behind this dialog's adapter, not
		        // partidos.
		        showMatchActivity(currentMatches.get(which));
		    }
		});
		AlertDialog alert = builder.create();
		ListView list = alert.getListView();
		list.setBackgroundDrawable(getResources().getDrawable(R.drawable.bgcommon));
		alert.show();
	}

	/**
	 * Dialog that creates one match. The save button stays hidden until the visitor spinner
	 * reports a selection. When the dialog opens, the local spinner gets all teams and the visitor
	 * spinner gets all teams except the first local one, so the two sides never start as the same
	 * team.
	 */
	private class MatchDialog extends Dialog {
		private ImageButton btnSave;
		private ImageButton btnCancel;
		public DateTimePicker datePicker;
		private Spinner spinnerLocal;
		private Spinner spinnerVisitante;

		public MatchDialog(Context context) { 
	        super(context); 

	        setContentView(R.layout.dialog_match);
	        setTitle(CompetitionActivity.this.getString(R.string.partido_crear)); 
			btnSave = (ImageButton)findViewById(R.id.btnSave);
			btnSave.setVisibility(View.GONE);
			btnSave.setOnClickListener(new View.OnClickListener() {
		    	@Override
				public void onClick(View v) {
					save();
				}
			});
	
			btnCancel = (ImageButton)findViewById(R.id.btnCancel);
			btnCancel.setOnClickListener(new View.OnClickListener() {
		    	@Override
				public void onClick(View v) {
					dismiss();
				}
			});

			datePicker = (DateTimePicker)findViewById (R.id.datePicker1);

			spinnerLocal = (Spinner)findViewById(R.id.txtLocal);
			spinnerLocal.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	            // Skips the first selection callback, which fires when an adapter is set. Each
	            // later user choice reloads the visitor spinner without the chosen team.
	            int count = 0;
	            @Override
	            public void onItemSelected(AdapterView<?> arg0, View arg1, int pos,long id) {
	                if(count > 0)
	                {
	                	loadSpinner(spinnerVisitante, id);
	                }
	                count++;
	            }

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
					// Reset by loadSpinner before it swaps adapters, so the selection fired by the
					// new adapter does not in turn reload the other spinner.
					count = 0;
				}
			});

			spinnerVisitante = (Spinner)findViewById(R.id.txtVisitante);
			spinnerVisitante.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	            int count = 0;
	            @Override
	            public void onItemSelected(AdapterView<?> arg0, View arg1, int pos,long id) {
	            	if(count > 0) {
	            		loadSpinner(spinnerLocal, id);
	            	}
	                count++;
	                // The save button only becomes visible once the visitor spinner has a real
	                // position.
	                btnSave.setVisibility(pos == -1 ? View.GONE : View.VISIBLE);
	            }

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
					count = 0;
				}
			});

			setOnShowListener(new OnShowListener() {
				public void onShow(DialogInterface dialog) {
					loadSpinner(spinnerLocal);
					// Stays 0 when there are no teams, and is then passed as the excluded id.
					long excluded = 0;
					if(spinnerLocal.getCount() > 0) {
						excluded = ((Team)spinnerLocal.getItemAtPosition(0)).id;
					}
					loadSpinner(spinnerVisitante,excluded);
				}
			});
	 	}
		
		public void save() {
			// TeamAdapter.getItemId turns the selected positions into team ids.
			int idLocal = (int) spinnerLocal.getAdapter().getItemId(spinnerLocal.getSelectedItemPosition());
			int idVisitante = (int) spinnerVisitante.getAdapter().getItemId(spinnerVisitante.getSelectedItemPosition());
			// Every match created here is stored with court 1.
			int pista = 1;
			
			// Writes the new date and time into the shared partido before inserting, so later code
			// that reads partido sees these values.
			partido.fecha = datePicker.getDate();
			partido.hora = datePicker.getTime();

			Utils.db.insertMatch(idLocal,idVisitante,partido.fecha,partido.hora,pista);

			readMatches();

			Toast.makeText(CompetitionActivity.this, 
					String.format(getString(R.string.partido_creado),
					Utils.dateFormat(partido.fecha,
					getString(R.string.date_format)),
					Utils.timeFormat(partido.hora)), 
					Toast.LENGTH_SHORT).show();
			
		    dismiss();
		}
		
		/**
		 * Rebuilds the spinner without the excluded team and keeps its current choice by id. With
		 * teams 1, 2, 3, team 2 excluded and 3 selected, the list is [1, 3] and currentIndex is 1.
		 * If the selected team is the one excluded, the index falls on the kept team before it.
		 * Loads teams first when equipos has not been read yet.
		 */
		public void loadSpinner(Spinner sp, long teamExcluded) {
			if(equipos==null) { readTeams(); }
			int currentIndex = 0;

			ArrayList<Team> listEquipos = new ArrayList<Team>();
			for(int i=0; i<equipos.size(); i++) {
				Team current = equipos.get(i);
				if(!(current.id == teamExcluded)) { 
					listEquipos.add(equipos.get(i));
				}
				if(current.id==sp.getSelectedItemId()) {
					currentIndex = listEquipos.size()-1;
				}
				
			}
			TeamAdapter adaptador = new TeamAdapter(CompetitionActivity.this,android.R.layout.simple_spinner_item,listEquipos);
			adaptador.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// Calling the listener's onNothingSelected resets its counter to 0. Without this, the
			// selection fired by the new adapter would reload the other spinner, which would
			// reload this one again, on and on.
			sp.getOnItemSelectedListener().onNothingSelected(null);
			sp.setAdapter(adaptador);
			sp.setSelection(currentIndex);
		}
		
		public void loadSpinner(Spinner sp) {
			// -1 is used as an id no team has, so nothing is excluded.
			loadSpinner(sp,-1);
		}

	}
	
	/**
	 * Lists the quarter names with none checked. Position 0 clears all of the match's stats;
	 * otherwise only the checked positions are cleared. Points are recomputed afterwards. Pressing
	 * OK with nothing checked changes nothing.
	 */
	public void clearStatsDialog() {
		CharSequence items[] = Utils.arrayListToCharSequence(Utils.api.quarterNames(true));

		boolean[] states = new boolean[items.length];
		for(int i=0; i<states.length; i++) {
			states[i] = false;
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.cuarto_seleccionar);
		builder.setMultiChoiceItems(items, states, new DialogInterface.OnMultiChoiceClickListener() {
			// Does nothing, because the checked items are read from the list view when OK is
			// pressed.
			public void onClick(DialogInterface dialogInterface, int item, boolean state) {
			}
		});
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
		           SparseBooleanArray checked = ((AlertDialog)dialog).getListView().getCheckedItemPositions();
		           ArrayList<Integer> selected = new ArrayList<Integer>();
		           int n = checked.size();
		           for (int i = 0; i < n; i++) {
		                // A SparseBooleanArray can keep entries that were unchecked again, so each
		                // value is tested and not just its key.
		                if (checked.get(checked.keyAt(i))) {
		                	selected.add(new Integer(checked.keyAt(i)));
		                } 
		           }
		           if(selected.size()>0) {
		        	   // Index 0 means every stat for the match, so the per-quarter delete is
		        	   // skipped.
		        	   if(selected.indexOf(new Integer(0))!=-1) {
		        		   Utils.db.deleteMatchStats(partido.id);
		        	   } else {		        		   
		        		   Utils.db.deleteMatchStats(partido.id, selected);
		        	   }
					   Utils.db.updateMatchPoints(partido.id);
					   readMatches();
					   Toast.makeText(CompetitionActivity.this, R.string.estadisticas_reiniciadas, Toast.LENGTH_SHORT).show();
		           }
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert2 = builder.create();
		alert2.show();
	}
	
///////// PHOTO

	public void imageContextDialog()
	{
        AlertDialog.Builder builder = new AlertDialog.Builder(CompetitionActivity.this);
        builder.setTitle(getString(R.string.foto_contextmenu));
        final CharSequence[] choiceList = {getString(R.string.foto_obtener_camara), getString(R.string.foto_obtener_sdcard), getString(R.string.foto_eliminar)};
        
        int selected = -1; // does not select anything
        // Camera and file picking both use request code 1, and onActivityResult handles them the
        // same way. Removing the photo stores an empty picture value. The chooser closes after any
        // choice.
        builder.setSingleChoiceItems(choiceList, selected, new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int which) {
                final AlertDialog.Builder builder2 = new AlertDialog.Builder(CompetitionActivity.this);
                switch(which){
	                case 0:		// Toma Camara	
		                Intent newActivity2 = new Intent(CompetitionActivity.this,CameraActivity.class);
		            	startActivityForResult(newActivity2,1);
		            	break;
	                case 1:		// Coger de la SDCard
		                Intent newActivity = new Intent(CompetitionActivity.this,FileDialogActivity.class);
		            	startActivityForResult(newActivity,1);
		            	break;
	                case 2:		// Eliminar foto
	                	setImage("");
	                	break;
                }
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
	}

	@Override 
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
         super.onActivityResult(requestCode, resultCode, data); 

         if (resultCode == Activity.RESULT_OK) {
        	if(data==null) {
        		Toast.makeText(CompetitionActivity.this, R.string.datos_guardados, Toast.LENGTH_SHORT).show();
				readTeams();
        	} else {
        		if(data.getStringExtra("foto")!=null)
        		{
					String foto = data.getStringExtra("foto");
					String[] fotoPieces = foto.split("\\.");
	    		    if(fotoPieces.length>0) {
		    		    String ext = fotoPieces[fotoPieces.length - 1].toLowerCase();
		    		    if(ext.compareTo("jpg")!=0 && ext.compareTo("gif")!=0 && ext.compareTo("png")!=0 && ext.compareTo("tif")!=0 && ext.compareTo("jpeg")!=0) {
		    		    	Toast.makeText(CompetitionActivity.this, R.string.imagen_no_valida, Toast.LENGTH_SHORT).show();
		    		    } else {
		    		    	setImage(foto);
		    				Toast.makeText(CompetitionActivity.this, getString(R.string.imagen_cambiada), Toast.LENGTH_SHORT).show();
		    		    }
	    		    } 
		        }
			}
         }	
	}
	
	/**
	 * Writes to the team in equipo, which the long press in the team list set, then reloads the
	 * list so the new picture shows.
	 */
	public void setImage(String foto)
	{
		Utils.db.updateTeamPicture(equipo.id, foto);
	    readTeams();
	}
	
	/**
	 * Spinner adapter for MatchDialog that reports team ids as item ids, so getSelectedItemId and
	 * save work with team ids and not positions.
	 */
	private class TeamAdapter extends ArrayAdapter<Team> {
		private ArrayList<Team> items;
		private Context context;
		private int layoutId;

		public TeamAdapter(Context c, int textViewResourceId, ArrayList<Team> o) {
			super(c, textViewResourceId, o);
			this.items = o;
			this.context = c;
			this.layoutId = textViewResourceId;
		}
		
		@Override
		public int getCount() {
			return items.size();
		}
		
		@Override
		public long getItemId(int index) {
			// Returns -1 for an index past the end of the list.
			return items.size()>index ? items.get(index).id : -1;
		}

		/**
		 * Inflates a new view on each call and sets text1 to the team's name. For a position past
		 * the list it returns convertView unchanged.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (position < items.size()) {
				LayoutInflater inflator = ((Activity) context).getLayoutInflater();
				v = inflator.inflate(layoutId, null, true);
				Team o = items.get(position);
				if (o != null) {
						TextView t = (TextView) v.findViewById(android.R.id.text1);
						t.setText(o.getName());
				}
			}
			return v;
		}
	}
}
