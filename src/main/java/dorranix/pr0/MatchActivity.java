/*
 * Records one match's statistics per player and per quarter on a tabbed Android screen, with a
 * shot court, counters, a chronometer and periodic saving. prepareMatch builds the Match and its
 * two teams around `listener`, whose player, quarter and team callbacks move counter values
 * between the on-screen pickers and Player.Quarter objects. updateQuarter copies pickers into a
 * quarter and loadQuarter copies a quarter back into the pickers, so a save must precede each
 * switch. A tap on the court goes to shoot, which opens the drawer with shot pickers bound to that
 * position. A horizontal swipe hands touches to TeamSelectorDialog to switch team. The chronometer
 * view, its state and the base court bitmap are static, shared by every instance.
 */
package dorranix.pr0;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import dorranix.lite.Match;
import dorranix.lite.Player;
import dorranix.lite.Shot;
import dorranix.lite.Team;
import dorranix.lite.Utils;
import dorranix.pr0.MultiDirectionSlidingDrawer.OnDrawerCloseListener;
import dorranix.pr0.NumberPicker.NumberPickerChanged;
import dorranix.pr0.NumberRangePicker.NumberRangePickerChanged;

public class MatchActivity extends TabActivity implements OnItemSelectedListener {

    /**
     * Static reference to the on-screen chronometer, reassigned by prepareChrono each time the
     * activity is created.
     */
    public static Chronometer crono;
    
    /**
     * Auto-save period in seconds for startTimer; 15 gives a 15,000 ms schedule.
     */
    public static int TIMER = 15;
    
    /**
     * Values for crono_state; chronometerDialog moves between them and minutePickerDialog reads
     * them.
     */
    public static int CRONO_STOPPED = 1;
    public static int CRONO_STARTED = 2;
    public static int CRONO_PAUSED = 3;
    
    /**
     * While started, holds the chronometer base in elapsedRealtime milliseconds; while paused,
     * holds base minus now, a negative offset equal to the elapsed play time (for example -90,000
     * after one and a half minutes).
     */
    public static long crono_time = 0;
    public static int crono_state = CRONO_STOPPED;
    /**
     * Read from the "autosync" intent extra in onCreate.
     */
    public boolean autosync = false;
    
    /**
     * Both listeners are kept in fields so TeamSelectorDialog.onTouch can put them back after a
     * swipe has handed the touch stream to the dialog.
     */
    private View.OnTouchListener tabListener;
    private View.OnTouchListener courtListener;

	/**
	 * Task scheduled by startTimer and cancelled by stopTimer.
	 */
	private TimerTask matchTimer;
	/**
	 * Holds the dialog most recently built by showPlayerDialog; the item click listeners dismiss
	 * or cancel it once a player is picked.
	 */
	private Dialog playerSelectDialog;
	private MultiDirectionSlidingDrawer mDrawer;
	private TabHost mTabHost;
	/**
	 * Per-redraw writable copy of courtBitmap that shots are painted on; recycled before each
	 * replacement and in onDestroy.
	 */
	private Bitmap courtBitmapMutable;
	/**
	 * Decoded once and shared by instances; onDestroy clears it so the next onCreate decodes it
	 * again.
	 */
	private static Bitmap courtBitmap;
	private LinearLayout galleryLayout;
	private LinearLayout courtLayout;
	/**
	 * Indexed by quarter: the minute of the last lineup change, used as the minimum of the minute
	 * picker and set to the full quarter length when play moves past that quarter.
	 */
	private int[] minutosCambios;
	private TeamSelectorDialog teamDialog;

    /**
     * Last auto-save task; its status is checked so a new save starts only when none is running.
     */
    private MatchSynchronizeTask saveTask;

	public Match match;
	
	/**
	 * Call when contents are ready
	 */
	@Override
	public void onContentChanged()
	{
		super.onContentChanged();
		mDrawer = (MultiDirectionSlidingDrawer) findViewById(R.id.drawer);
		mDrawer.toggle();
	}

	@Override
	public void onBackPressed() {
		final ProgressDialog pd = new ProgressDialog(MatchActivity.this);
		final Handler h = new Handler();
		final Runnable r = new Runnable() {
			public void run() {
				pd.dismiss();
				MatchActivity.this.finish();
			}
		};
		
		if(!pd.isShowing())
			Utils.showConfirmDialog(this,
				getString(R.string.partido_salir),
				getString(R.string.partido_confirmacion_salir),
				null, 
				new DialogInterface.OnClickListener() {
		
					// When the auto-save task is still running, confirming does nothing and the
					// activity stays open.
					public void onClick(DialogInterface dialog, int which) {
						// If no saving task is running execute saving thread.
						if(saveTask == null ||
								saveTask.getStatus() != Status.RUNNING) {
							// Cancels the periodic save so it cannot start another save while this
							// one runs.
							stopTimer();
							pd.setMessage(getString(R.string.partido_guardando));
							pd.show();
							new Thread() {
					 	 		public void run() {
					 	 			MatchSynchronizeTask t = new MatchSynchronizeTask();
					 	 			// With changeLayout false the task skips its layout branch;
					 	 			// onPostExecute is never reached on this path because only
					 	 			// onPreExecute and doInBackground are called.
					 	 			t.changeLayout = false;
					 	 			t.onPreExecute();
					 	 			t.doInBackground();
					 	 			h.post(r);
					 	 		}
							}.run();
						}
					}
				}
			);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(courtBitmapMutable != null) {
			courtBitmapMutable.recycle();
			courtBitmapMutable = null;
		}
		try {
			courtBitmap = null;
			match.local.players = null;
			match.rival.players = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		updateQuarter(match.player, match.cuarto);
	}
	
	@Override
	protected void onRestart() {
		// Refills the pickers from the stored quarter when the activity comes back to the front.
		super.onRestart();
		loadQuarter(match.player, match.cuarto);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.match);
		
		Utils.onCreate(this);
		
		// Gallery image size is stored in shared static fields of Utils from dimension resources.
		Utils.IMAGE_WIDTH = (int) getResources().getDimension(R.dimen.galeria_ancho);
		Utils.IMAGE_HEIGHT = (int) getResources().getDimension(R.dimen.galeria_alto);
		autosync = getIntent().getBooleanExtra("autosync", false);

		teamDialog = new TeamSelectorDialog(this);

		galleryLayout = (LinearLayout) findViewById(R.id.linearLayoutGaleria);
		courtLayout = (LinearLayout) findViewById(R.id.linearLayoutTiros);

		// Decoded only when no earlier instance left a bitmap; inPurgeable lets the system reclaim
		// the decoded pixels under memory pressure.
		if(courtBitmap == null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPurgeable = true;
			courtBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.court, options);
		}

		prepareMatch();
		// Installs the touch listeners on the tab host and court, which need mTabHost, mDrawer and
		// teamDialog.
		prepareTabHost();
		prepareChrono();
		
		((TextView) findViewById(R.id.nombreJugador)).setShadowLayer(2, 0, 0, Color.rgb(25, 121, 20));

		// Wires the counter listeners after prepareMatch has filled the pickers with the loaded
		// values.
		prepareNumberPickers();

		ImageView clock = (ImageView) findViewById(R.id.imageClock);
		TextView numCuarto = (TextView) findViewById(R.id.numeroCuarto);
		
		// Both the clock icon and the quarter label open the quarter-change dialog through the
		// same handler as the menu entry.
		clock.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				onOptionsItemSelected(R.id.MnuOpc3);
			}
		});
		
		numCuarto.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				onOptionsItemSelected(R.id.MnuOpc3);
			}
		});

		// Is this the first time user is playing a match?
		if(!Utils.api.getPreferences().contains("asistente_partidos")) {
			MatchAssistantDialog d = new MatchAssistantDialog(this);
			d.show();
		} else {
			Toast.makeText(getApplicationContext(), R.string.partido_cambiar_equipo, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Grabs the chronometer view into the static field and stops it; a tap opens the start, pause
	 * and reset choices.
	 */
	public void prepareChrono() {
        crono = (Chronometer) findViewById(R.id.chronometer1);
        crono.stop();
        crono.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				chronometerDialog();
			}
        });
	}
	
	/**
	 * Called from courtListener on a finger lift. The touch position becomes a court percentage,
	 * Shot.locate classifies it, and a temporary listener on the three shot pickers records the
	 * next shot at that position, then closes the drawer.
	 */
	public void shoot(float x, float y) {
		// Convert (x,y) into court percentages
		final int posx = (((int) x) * 100) / courtLayout.getWidth();
		final int posy  = (((int) y) * 100) / courtLayout.getHeight();
		
		// Throw a shot!
		final int tipoTiro = Shot.locate(new Shot.Point(posx, posy));
		final NumberRangePicker numberPickerPenalty = (NumberRangePicker) findViewById(R.id.numberPickerPenalty);
		final NumberRangePicker numberPickerTirosPuerta = (NumberRangePicker) findViewById(R.id.numberPickerTirosPuerta);
		final NumberRangePicker numberPickerTirosFalta = (NumberRangePicker) findViewById(R.id.numberPickerTirosFalta);
		
		final TableRow r1 = (TableRow) findViewById(R.id.rowTiros1);
		final TableRow r2 = (TableRow) findViewById(R.id.rowTiros2);
		final TableRow r3 = (TableRow) findViewById(R.id.rowTiros3);
		
		// Shot type ANOTADO hides the third row and MARCADO hides the first. prepareNumberPickers
		// makes all three rows visible again when the drawer closes.
		if (tipoTiro == Shot.ANOTADO) {
			r3.setVisibility(View.GONE);
		} else if (tipoTiro == Shot.MARCADO) {
			r1.setVisibility(View.GONE);
		}
		
		// Replaces the plain shot listener from prepareNumberPickers while the drawer is open, so
		// a picker tap records a shot with the captured posx and posy; the drawer close listener
		// reinstalls the plain listeners.
		final NumberRangePickerChanged disparoListener = new NumberRangePickerChanged() {

			public void onChanged(NumberRangePicker p, int oldSi, int oldNo) {
				// estado is ANOTADO when the "si" count rose, FALLADO when the "no" count rose, and
				// MARCADO when neither did.
				int estado = Shot.MARCADO;
				if (p.getValueSi() > oldSi) {
					estado = Shot.ANOTADO;
				} else if (p.getValueNo() > oldNo) {
					estado = Shot.FALLADO;
				}
				// The penalty picker matches neither case, so penalties record no court position
				// and only the score and percentages refresh.
				switch (p.getId()) {
					case R.id.numberPickerTirosPuerta:
						match.tiroPuerta(estado, posx, posy);
						break;
					case R.id.numberPickerTirosFalta:
						match.tiroFalta(estado, posx, posy);
						break;
				}
				// The court is redrawn before the drawer closes so the new mark shows at once.
				drawShots(match.player);
				mDrawer.animateClose();
				refreshScore();
				refreshPercents();
			}
			
			public void onUndone(NumberRangePicker p, int oldSi, int oldNo) {
				// Runs only when the undo actually changed a count.
				if (oldSi != p.getValueSi() || oldNo != p.getValueNo()) {
					final Player.Quarter cuartoActual = match.player.getQuarter(match.cuarto);
					final NumberPicker g = (NumberPicker) findViewById(R.id.numberPickerGoles);
					if (p.getId() == R.id.numberPickerTirosPuerta) {
						// anularTiroPuerta() returning MARCADO means the undone shot carried MARCADO,
						// the state onGoal records, so the goal counter drops by one.
						if(cuartoActual.anularTiroPuerta() == Shot.MARCADO)
							g.setValue(g.getValue() - 1);
					} else if(p.getId() == R.id.numberPickerTirosFalta) {
						if(cuartoActual.anularTiroFalta() == Shot.MARCADO)
							g.setValue(g.getValue() - 1);
					} else if(p.getId() == R.id.numberPickerPenalty && p.getValueSi() < oldSi) {
						// Undoing a scored penalty lowers the goal counter by one.
						g.setValue(g.getValue() - 1);
					}
					refreshScore();
					refreshPercents();
					drawShots(match.player);
				}
			}
			
			// Clears the stored field or foul shots of the current player and quarter; a penalty
			// reset clears nothing stored here.
			public void onReset(NumberRangePicker p) {
				if (p.getId() == R.id.numberPickerTirosPuerta) {
					match.player.getQuarter(match.cuarto).clearFieldShots();
				} else if(p.getId() == R.id.numberPickerTirosFalta) {
					match.player.getQuarter(match.cuarto).clearFoulShots();
				}
				refreshScore();
				refreshPercents();
				drawShots(match.player);
			}

			// A goal is recorded as shot state MARCADO at the touched position.
			public void onGoal(NumberRangePicker p, int oldSi) {
				int estado = Shot.MARCADO;
				final NumberPicker g = (NumberPicker) findViewById(R.id.numberPickerGoles);
				switch (p.getId()) {
					case R.id.numberPickerTirosPuerta:
						match.tiroPuerta(estado, posx, posy);
						break;
					case R.id.numberPickerTirosFalta:
						match.tiroFalta(estado, posx, posy);
						break;
				}
				drawShots(match.player);
				mDrawer.animateClose();

				// The goal counter rises only when the picker's scored count went up.
				if(oldSi < p.getValueSi()) {
					g.setValue(g.getValue() + 1);
				}

				refreshScore();
				refreshPercents();
			}
		};

		numberPickerPenalty.onChange(disparoListener);
		numberPickerTirosPuerta.onChange(disparoListener);
		numberPickerTirosFalta.onChange(disparoListener);
		
		// When the drawer closes, prepareNumberPickers restores all three shot rows and the plain
		// listeners, ending this shot's binding.
		mDrawer.setOnDrawerCloseListener(new OnDrawerCloseListener() {
				@Override
				public void onDrawerClosed() {
					prepareNumberPickers();
				}
        	}
        );

        // Opening the drawer also blocks further court taps, because courtListener ignores touches
        // while the drawer is open.
        mDrawer.animateOpen();
	}
	
	/**
	 * Builds a fresh writable copy of the base court on each call and paints the shots of the
	 * given quarter onto it. A player with id 0 is the totals entry, so every team player from
	 * index 1 is drawn instead; index 0 is skipped.
	 */
	public void drawShots(Player p) {
		if(courtBitmapMutable != null) {
			// Recycling the previous copy first keeps only one writable court bitmap alive.
			courtBitmapMutable.recycle();
			courtBitmapMutable = null;
		}
		courtBitmapMutable = courtBitmap.copy(Bitmap.Config.ARGB_8888, true);
		if(p.id != 0) {
			p.drawShots(match.cuarto, courtBitmapMutable, courtLayout);
		} else {
			for(int i = 1; i < match.team.players.length; i++) {
				match.team.players[i].drawShots(match.cuarto, courtBitmapMutable, courtLayout);
			}
		}
		Drawable drawable = new BitmapDrawable(courtBitmapMutable);
		courtLayout.setBackgroundDrawable(drawable);
	}

	/**
	 * With a current player, the pickers are first saved into its quarter so the team totals that
	 * teamDialog.refresh reads include the latest edits; the header then copies the dialog's two
	 * score texts. Without one, it falls back to the teams' stored puntos.
	 */
	public void refreshScore() {
		TextView separadorEquipo = (TextView) findViewById(R.id.separadorEquipo);
		if(match.player != null) {
			updateQuarter(match.player, match.cuarto);
			teamDialog.refresh();
			separadorEquipo.setText(" " + teamDialog.puntosLocal.getText() + "-" + teamDialog.puntosVisitante.getText() + " ");
		} else {
			separadorEquipo.setText(" " + match.local.puntos + "-" + match.rival.puntos + " ");
		}
	}
	
	/**
	 * Fills the header with both team names and the date, and marks which side is being edited:
	 * the bglocal background when the selected team is the local one, otherwise bgmain, with that
	 * team's name in bold.
	 */
	public void setTitle() {
		refreshScore();
		final LinearLayout ly = (LinearLayout) findViewById(R.id.linearLayoutMain);
		final TextView equipoLocal = (TextView) findViewById(R.id.equipoLocal);
		final TextView equipoRival = (TextView) findViewById(R.id.equipoRival);
		final TextView fechaPartido = (TextView) findViewById(R.id.fechaPartido);
		
		equipoLocal.setText(match.local.getName());
		equipoRival.setText(match.rival.getName());

		// Both names are reset to normal first, so only the selected team stays bold after a team
		// switch.
		equipoLocal.setTypeface(null,Typeface.NORMAL);
		equipoRival.setTypeface(null,Typeface.NORMAL);

		if (match.local.id == match.team.id) {
			// Local team
			ly.setBackgroundResource(R.drawable.bglocal);
			equipoLocal.setTypeface(null,Typeface.BOLD);
		} else {
			// Main or visitor team
			ly.setBackgroundResource(R.drawable.bgmain);
			equipoRival.setTypeface(null,Typeface.BOLD);
		}
		fechaPartido.setText(Utils.dateFormat(match.fecha));
	}
	
    public void prepareTabHost()
    {
		// Converts the 32 dp tab height to pixels; at density 2.0 each tab is 64 px tall.
		float density = getResources().getDisplayMetrics().density;
    	// Load tabs
        mTabHost = getTabHost();
        mTabHost.setup();
        mTabHost.addTab(mTabHost.newTabSpec("tab_test3")
                .setIndicator(getString(R.string.tiro))
                .setContent(R.id.linearLayoutTiros));
        mTabHost.addTab(mTabHost.newTabSpec("tab_test1")
                .setIndicator(getString(R.string.ataque))
                .setContent(R.id.linearLayoutAtaque));
        mTabHost.addTab(mTabHost.newTabSpec("tab_test2")
                .setIndicator(getString(R.string.defensa))
                .setContent(R.id.linearLayoutDefensa));
        
        for(int i=0;i<mTabHost.getTabWidget().getChildCount();i++) {
        	mTabHost.getTabWidget().getChildAt(i).getLayoutParams().height = Float.valueOf(32 * density).intValue();
        }
        
        mTabHost.setCurrentTab(0);
        // A horizontal drag of more than 50 px from the press point hands the tab host's touches
        // to teamDialog and shows it; moves are left unconsumed so the tab widget still receives
        // them.
        tabListener = new View.OnTouchListener() {
        	float x;
        	float y;

        	public boolean onTouch(View v, MotionEvent event) {
        		boolean consumed = true;
                int eventaction = event.getAction();
                switch (eventaction) 
                {
                	case MotionEvent.ACTION_DOWN:
                		{
                			x = event.getX();
                			y = event.getY();
                		}
                		break;
                	case MotionEvent.ACTION_MOVE:
                		{
                			if(Math.abs(event.getX() - x) > 50) {
                				mTabHost.setOnTouchListener(teamDialog);
                				teamDialog.show();
                			}
                			consumed = false;
                		}
                		break;
                	default:
                		break;
                }
                return consumed;
        	}
        };
        

        // Acts only when the drawer is closed and the shot tab is shown. A horizontal drag over 50
        // px opens the team selector, as on the tabs; after that the court's listener is the
        // dialog, so the lift selects a team instead of shooting. A lift without such a drag
        // records a shot.
        courtListener = new View.OnTouchListener() {
        	float x;
        	float y;

        	public boolean onTouch(View v, MotionEvent event) {
        		boolean consumed = true;
            	if(!mDrawer.isOpened() && mTabHost.getCurrentTab() == 0) {
                    
                    	if(event.getAction() == MotionEvent.ACTION_DOWN) {
                		// Start interacting on the court
            			x = event.getX();
            			y = event.getY();

            		} else if(event.getAction() == MotionEvent.ACTION_MOVE) {
            			if (Math.abs(event.getX() - x) > 50) {
            				courtLayout.setOnTouchListener(teamDialog);
            				teamDialog.show();
            				consumed = false;
            			}
            			
            		} else if(event.getAction() == MotionEvent.ACTION_UP) {
            			Vibrator vb = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    	// No shot for the totals entry, for quarter 0 or for a sent-off player: a
                    	// long 300 ms vibration signals the refusal, while a recorded shot gets a
                    	// short 30 ms one.
                    	if(match.player.id == 0 ||
                    			match.cuarto == 0 ||
                    			match.player.expulsado
                    	) {
                    		vb.vibrate(300);
                    		consumed = false;
                    	} else {
                        	shoot(event.getX(), event.getY());
                    		vb.vibrate(30);
                    	}
            		} else {
            			// If some other action was done do nothing
            			consumed = false;
            		}
        		} else {
                    consumed = false;
                }
        		return consumed;
        	}
        };

        mTabHost.setOnTouchListener(tabListener);
        courtLayout.setOnTouchListener(courtListener);

    }
    
	/**
	 * Refreshes the pickers for one player and quarter. First it sets their appearance: label
	 * style for quarter 0 or the totals entry, and otherwise a check of estaExpulsado against the
	 * stored expulsado flag, showing a toast when a player becomes sent off or that state is
	 * lifted. Then it copies every stored count into the pickers.
	 */
	public void loadQuarter(Player p, int quarterId) {
		if(quarterId == 0 || p.id == 0) {
			if(quarterId == 0 || p.id == 0) {
				prepareQuarterLabelAppearance();
			}
		} else if(p.estaExpulsado()) {
			p.expulsado = true;
			prepareQuarterAppearance(p);
			match.team.updateGallery(p, true);
			Toast.makeText(getApplicationContext(), R.string.expulsion_aceptada, Toast.LENGTH_SHORT).show();
		} else if(p.expulsado) {
			p.expulsado = false;
			prepareQuarterAppearance(p);
			match.team.updateGallery(p, true);
			Toast.makeText(getApplicationContext(), R.string.expulsion_cancelada, Toast.LENGTH_SHORT).show();
		} else {
			p.expulsado = false;
			prepareQuarterTextAppearance();
		}
		
		// In the last quarter, which golesListener treats as overtime, only saves, penalties and
		// both card counters keep text appearance; the rest switch to label appearance.
		if(quarterId == Match.minutosCuarto.length-1 && p.id != 0 && !p.expulsado) {
			prepareQuarterLabelAppearance();
			((NumberPicker) findViewById(R.id.numberPickerParadas)).setTextAppearance();
			((NumberRangePicker) findViewById(R.id.numberPickerPenalty)).setTextAppearance();
			((NumberPicker) findViewById(R.id.numberPickerTarjetasAmarillas)).setTextAppearance();
			((NumberPicker) findViewById(R.id.numberPickerTarjetasRojas)).setTextAppearance();
		}
		
		final Player.Quarter q = match.getQuarter(p, quarterId);
		
		((NumberPicker) findViewById(R.id.numberPickerGoles)).setValue(q.goles, false);
		((NumberPicker) findViewById(R.id.numberPickerGolesPropia)).setValue(q.goles_propia, false);
		((NumberPicker) findViewById(R.id.numberPickerAsistencias)).setValue(q.asistencias, false);
		((NumberPicker) findViewById(R.id.numberPickerPerdidas)).setValue(q.perdidas, false);
		((NumberPicker) findViewById(R.id.numberPickerFaltasRecibidas)).setValue(q.faltas_recibidas, false);
		((NumberPicker) findViewById(R.id.numberPickerFuerasJuego)).setValue(q.fueras_juego, false);
		((NumberPicker) findViewById(R.id.numberPickerParadas)).setValue(q.paradas, false);
		((NumberPicker) findViewById(R.id.numberPickerRecuperaciones)).setValue(q.recuperaciones, false);
		((NumberPicker) findViewById(R.id.numberPickerFaltas)).setValue(q.faltas_cometidas, false);
		((NumberPicker) findViewById(R.id.numberPickerTarjetasAmarillas)).setValue(q.tarjetas_amarillas, false);
		((NumberPicker) findViewById(R.id.numberPickerTarjetasRojas)).setValue(q.tarjetas_rojas, false);
		((NumberRangePicker) findViewById(R.id.numberPickerPenalty)).setValueSi(q.tiros1_si, false);
		((NumberRangePicker) findViewById(R.id.numberPickerTirosPuerta)).setValueSi(q.tiros2_si, false);
		((NumberRangePicker) findViewById(R.id.numberPickerTirosFalta)).setValueSi(q.tiros3_si, false);
		((NumberRangePicker) findViewById(R.id.numberPickerPenalty)).setValueNo(q.tiros1_no, false);
		((NumberRangePicker) findViewById(R.id.numberPickerTirosPuerta)).setValueNo(q.tiros2_no, false);
		((NumberRangePicker) findViewById(R.id.numberPickerTirosFalta)).setValueNo(q.tiros3_no, false);
		
		// Before the first layout the court width is 0, and both the shot drawing and the
		// percentages in shoot depend on that size, so drawing waits.
		if(courtLayout.getWidth() != 0) { 
			drawShots(p);
		}
		refreshPercents();
	}
	
	/**
	 * Sizes minutosCambios to the number of quarters, loads the match named by the "idPartido"
	 * extra (0 when absent) and both teams with their players, all reporting to `listener`. The
	 * optional "idCuarto" extra picks the starting quarter.
	 */
	public void prepareMatch() {
        minutosCambios = new int[Match.minutosCuarto.length];
		int matchId = getIntent().getIntExtra("idPartido", 0);
		match = new Match(matchId, listener);
		match.local.load(match, listener);
		match.local.loadPlayers(match, listener);
		match.rival.load(match, listener);
		match.rival.loadPlayers(match, listener);
		if(getIntent().hasExtra("idCuarto")) {
			match.cuarto = getIntent().getIntExtra("idCuarto", 0);
		}
		
		// Long-pressing gallery position 0 shows the team entry; any other position shows that
		// player alone, with no click action.
		match.local.gallery.setOnItemLongClickListener(new OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int pos, long id) {
				if(pos == 0) {
					showTeamDialog(match.local, null);
				} else {
					showSinglePlayerDialog(match.local.players[pos], 
						android.R.layout.simple_list_item_1, null, null, null, null);
				}

				return false;
			}
			
		});

		match.rival.gallery.setOnItemLongClickListener(new OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int pos, long id) {
				if(pos == 0) {
					showTeamDialog(match.rival, null);
				} else {
					showSinglePlayerDialog(match.rival.players[pos], 
						android.R.layout.simple_list_item_1, null, null, null, null);
				}
				
				return false;
			}
			
		});

		// Runs last, once both teams, their players and gallery listeners exist, so the team and
		// quarter selection can fill the screen.
		match.setLocalTeam(true);
		match.setQuarter(match.cuarto);
	}

	/**
	 * Installs the default listener on every counter; runs from onCreate and after each drawer
	 * close, which also undoes the row hiding and listener swap done by shoot.
	 */
	public void prepareNumberPickers() {
		final NumberRangePicker numberPickerPenalty = (NumberRangePicker) findViewById(R.id.numberPickerPenalty);
		final NumberRangePicker numberPickerTirosPuerta = (NumberRangePicker) findViewById(R.id.numberPickerTirosPuerta);
		final NumberRangePicker numberPickerTirosFalta = (NumberRangePicker) findViewById(R.id.numberPickerTirosFalta);
		final NumberPicker numberPickerGoles = (NumberPicker) findViewById(R.id.numberPickerGoles);
		final NumberPicker numberPickerGolesPropia = (NumberPicker) findViewById(R.id.numberPickerGolesPropia);
		final NumberPicker numberPickerPerdidas = (NumberPicker) findViewById(R.id.numberPickerPerdidas);
		final NumberPicker numberPickerRecuperaciones = (NumberPicker) findViewById(R.id.numberPickerRecuperaciones);
		final NumberPicker numberPickerFaltas = (NumberPicker) findViewById(R.id.numberPickerFaltas);
		final NumberPicker numberPickerFaltasRecibidas = (NumberPicker) findViewById(R.id.numberPickerFaltasRecibidas);
		final NumberPicker numberPickerTarjetasAmarillas = (NumberPicker) findViewById(R.id.numberPickerTarjetasAmarillas);
		final NumberPicker numberPickerTarjetasRojas = (NumberPicker) findViewById(R.id.numberPickerTarjetasRojas);
		
		numberPickerPenalty.goalReplaceTick = true;

		// After a goal outside the last quarter, and with the assistant on, asks which other
		// player of the team assisted; closing that dialog, picked or not, switches the match to
		// the other team.
		final NumberPickerChanged golesListener = new NumberPickerChanged() {

			public void onChanged(NumberPicker p, int oldValue) {
				final boolean OVERTIME = match.cuarto == Match.minutosCuarto.length-1;
				// If we're in overtime, don't care about assistance.
				if(!OVERTIME && oldValue < p.getValue() &&
						 withAssistant()
				) {
					showMultipleExcludingPlayerDialog(match.team, android.R.layout.simple_list_item_2,
						getString(R.string.asistencias),
						assistListener,
						new OnDismissListener() {
							public void onDismiss(DialogInterface dialog) {
								match.changeTeam(false);
							}
						},
						null);
				}
				refreshScore();
			}
		};
		
		// An own goal switches the match to the other team when the assistant is on.
		final NumberPickerChanged golesPropiaListener = new NumberPickerChanged() {

			public void onChanged(NumberPicker p, int oldValue) {
				if(withAssistant()) {
					match.changeTeam(false);
				}
				refreshScore();
			}
		};

		// Default shot listener used while the drawer is closed: picker taps outside shoot carry
		// no court position, so onChanged records no shot and only refreshes the score and
		// percentages.
		final NumberRangePickerChanged disparoListener = new NumberRangePickerChanged() {

			public void onChanged(NumberRangePicker p, int oldValueSi, int oldValueNo) {
				refreshScore();
				refreshPercents();
			}

			public void onUndone(NumberRangePicker p, int oldSi, int oldNo) {
				if (oldSi != p.getValueSi() || oldNo != p.getValueNo()) {
					final Player.Quarter cuartoActual = match.player.getQuarter(match.cuarto);
					if (p.getId() == R.id.numberPickerTirosPuerta) {
						if(cuartoActual.anularTiroPuerta() == Shot.MARCADO)
							numberPickerGoles.setValue(numberPickerGoles.getValue() - 1);
					} else if(p.getId() == R.id.numberPickerTirosFalta) {
						if(cuartoActual.anularTiroFalta() == Shot.MARCADO)
							numberPickerGoles.setValue(numberPickerGoles.getValue() - 1);
					} else if(p.getId() == R.id.numberPickerPenalty && p.getValueSi() < oldSi) {
						numberPickerGoles.setValue(numberPickerGoles.getValue() - 1);
					}
					refreshScore();
					refreshPercents();
					drawShots(match.player);
				}
			}
			
			public void onReset(NumberRangePicker p) {
				if (p.getId() == R.id.numberPickerTirosPuerta) {
					match.player.getQuarter(match.cuarto).clearFieldShots();
				} else if(p.getId() == R.id.numberPickerTirosFalta) {
					match.player.getQuarter(match.cuarto).clearFoulShots();
				}
				refreshScore();
				refreshPercents();
				drawShots(match.player);
			}

			public void onGoal(NumberRangePicker p, int oldValueSi) {
				if(oldValueSi < p.getValueSi()) {
					numberPickerGoles.setValue(numberPickerGoles.getValue() + 1);
				}
				refreshScore();
				refreshPercents();
			}
		};
		
		// Saving and then reloading lets loadQuarter compare the new card counts against the
		// stored sent-off flag and update the appearance and gallery.
		final NumberPickerChanged tarjetasListener = new NumberPickerChanged() {

			public void onChanged(NumberPicker p, int oldValue) {
				updateQuarter(match.player, match.cuarto);
				loadQuarter(match.player, match.cuarto);
			}
		};

		// A change in recuperaciones asks, with the assistant on, which opponent lost the ball;
		// stealListener adds a perdida to that player.
		final NumberPickerChanged stealPickerListener = new NumberPickerChanged() {

			public void onChanged(NumberPicker p, int oldValue) {
				if (withAssistant()) {
					final Team team = match.team == match.local ? match.rival : match.local;
					showMultiplePlayerDialog(team,
							android.R.layout.simple_list_item_2,
							getString(R.string.perdidas),
							stealListener,
							null,
							null);
				}
			}
		};

		// A change in perdidas asks which opponent took the ball. Picking one goes through
		// turnoverListener, which removes the dismiss listener, so the team switch here runs only
		// when the dialog is closed without a pick.
		final NumberPickerChanged turnoverPickerListener = new NumberPickerChanged() {

			public void onChanged(NumberPicker p, int oldValue) {
				if (withAssistant()) {
					final Team team = match.team == match.local ? match.rival : match.local;
					showMultiplePlayerDialog(team,
							android.R.layout.simple_list_item_2,
							getString(R.string.recuperaciones),
							turnoverListener,
							new OnDismissListener() {
								public void onDismiss(DialogInterface dialog) {
									// change team
									match.changeTeam(false);
								}
							},
							null);
				}
			}
		};

		// Not attached to a picker; foulerPickerListener calls it to save and reload whichever
		// player is current, and the arguments it receives are not read.
		final NumberPickerChanged foulsPickerListener = new NumberPickerChanged() {

			public void onChanged(NumberPicker p, int oldValue) {
				updateQuarter(match.player, match.cuarto);
				loadQuarter(match.player, match.cuarto);
			}
		};

		// Lowering the count, or any change for a sent-off player, just saves and reloads.
		// Otherwise, with the assistant on, it asks which opponent received the foul; closing the
		// dialog saves and reloads the player then current.
		final NumberPickerChanged foulerPickerListener = new NumberPickerChanged() {

			public void onChanged(NumberPicker p, int oldValue) {
				if(match.player.expulsado || oldValue > p.getValue()) {
					foulsPickerListener.onChanged(numberPickerFaltas, numberPickerFaltas.getValue());
				} else if (withAssistant()) {
					final Team team = match.team == match.local ? match.rival : match.local;
					showMultiplePlayerDialog(team,
							android.R.layout.simple_list_item_2,
							getString(R.string.faltas_recibidas),
							foulerListener,
							new OnDismissListener() {
								public void onDismiss(DialogInterface dialog) {
									foulsPickerListener.onChanged(numberPickerFaltas, numberPickerFaltas.getValue());
								}
							},
							null);
				}
			}
		};
		
		// A change in faltas_recibidas asks, with the assistant on, which opponent committed the
		// foul; fouledListener adds a faltas_cometidas to that player.
		final NumberPickerChanged fouledPickerListener = new NumberPickerChanged() {
			public void onChanged(NumberPicker p, int oldValue) {
				if(withAssistant()) {
					final Team team = match.team == match.local ? match.rival : match.local;
					showMultiplePlayerDialog(team,
							android.R.layout.simple_list_item_2,
							getString(R.string.faltas_cometidas),
							fouledListener,
							null,
							null);
				}
			}
		};
		
		numberPickerRecuperaciones.onChange(stealPickerListener);
		numberPickerPerdidas.onChange(turnoverPickerListener);
		numberPickerGoles.onChange(golesListener);
		numberPickerGolesPropia.onChange(golesPropiaListener);
		numberPickerPenalty.onChange(disparoListener);
		numberPickerTirosPuerta.onChange(disparoListener);
		numberPickerTirosFalta.onChange(disparoListener);
		numberPickerTarjetasAmarillas.onChange(tarjetasListener);
		numberPickerTarjetasRojas.onChange(tarjetasListener);
		((TableRow) findViewById(R.id.rowTiros1)).setVisibility(View.VISIBLE);
		((TableRow) findViewById(R.id.rowTiros2)).setVisibility(View.VISIBLE);
		((TableRow) findViewById(R.id.rowTiros3)).setVisibility(View.VISIBLE);
		numberPickerFaltas.onChange(foulerPickerListener);
		numberPickerFaltasRecibidas.onChange(fouledPickerListener);
		
	    numberPickerPenalty.setValueAll();
	}
	
	/**
	 * Label appearance for quarter 0, the totals entry or a sent-off player. A sent-off real
	 * player keeps both card counters in text appearance, so a card change reaches
	 * tarjetasListener and then loadQuarter, which can lift the sent-off state.
	 */
	public void prepareQuarterAppearance(Player p) {
		if(match.cuarto == 0 || p.id == 0 || p.expulsado) {
			prepareQuarterLabelAppearance();
			if(p.id != 0 && p.expulsado) {
				((NumberPicker) findViewById(R.id.numberPickerTarjetasAmarillas)).setTextAppearance();
				((NumberPicker) findViewById(R.id.numberPickerTarjetasRojas)).setTextAppearance();
			}
		} else {
			prepareQuarterTextAppearance();
		}
	}
	
	/**
	 * Switches all fourteen counters to label appearance.
	 */
	public void prepareQuarterLabelAppearance() {
		((NumberRangePicker) findViewById(R.id.numberPickerPenalty)).setLabelAppearance();				
		((NumberRangePicker) findViewById(R.id.numberPickerTirosPuerta)).setLabelAppearance();
		((NumberRangePicker) findViewById(R.id.numberPickerTirosFalta)).setLabelAppearance();
		((NumberPicker) findViewById(R.id.numberPickerGoles)).setLabelAppearance();
		((NumberPicker) findViewById(R.id.numberPickerGolesPropia)).setLabelAppearance();
		((NumberPicker) findViewById(R.id.numberPickerAsistencias)).setLabelAppearance();
		((NumberPicker) findViewById(R.id.numberPickerPerdidas)).setLabelAppearance();
		((NumberPicker) findViewById(R.id.numberPickerFaltasRecibidas)).setLabelAppearance();
		((NumberPicker) findViewById(R.id.numberPickerFuerasJuego)).setLabelAppearance();
		((NumberPicker) findViewById(R.id.numberPickerParadas)).setLabelAppearance();
		((NumberPicker) findViewById(R.id.numberPickerRecuperaciones)).setLabelAppearance();
		((NumberPicker) findViewById(R.id.numberPickerFaltas)).setLabelAppearance();
		((NumberPicker) findViewById(R.id.numberPickerTarjetasAmarillas)).setLabelAppearance();
		((NumberPicker) findViewById(R.id.numberPickerTarjetasRojas)).setLabelAppearance();
	}
	
	/**
	 * Switches the same fourteen counters back to text appearance.
	 */
	public void prepareQuarterTextAppearance() {
		((NumberRangePicker) findViewById(R.id.numberPickerPenalty)).setTextAppearance();				
		((NumberRangePicker) findViewById(R.id.numberPickerTirosPuerta)).setTextAppearance();
		((NumberRangePicker) findViewById(R.id.numberPickerTirosFalta)).setTextAppearance();
		((NumberPicker) findViewById(R.id.numberPickerGoles)).setTextAppearance();
		((NumberPicker) findViewById(R.id.numberPickerGolesPropia)).setTextAppearance();
		((NumberPicker) findViewById(R.id.numberPickerAsistencias)).setTextAppearance();
		((NumberPicker) findViewById(R.id.numberPickerPerdidas)).setTextAppearance();
		((NumberPicker) findViewById(R.id.numberPickerFaltasRecibidas)).setTextAppearance();
		((NumberPicker) findViewById(R.id.numberPickerFuerasJuego)).setTextAppearance();
		((NumberPicker) findViewById(R.id.numberPickerParadas)).setTextAppearance();
		((NumberPicker) findViewById(R.id.numberPickerRecuperaciones)).setTextAppearance();
		((NumberPicker) findViewById(R.id.numberPickerFaltas)).setTextAppearance();
		((NumberPicker) findViewById(R.id.numberPickerTarjetasAmarillas)).setTextAppearance();
		((NumberPicker) findViewById(R.id.numberPickerTarjetasRojas)).setTextAppearance();
	}
	
	/**
	 * Adds an assist straight to the chosen player's quarter and flags it as updated, because that
	 * player is not the one shown in the pickers. Tapping a sent-off player does nothing and the
	 * dialog stays open.
	 */
	private OnItemClickListener assistListener = new OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			final Player assistant = ((Player.PlayerAdapter) parent.getAdapter()).items.get(pos);
			if(!assistant.expulsado) {
				final Player.Quarter q = assistant.getQuarter(match.cuarto);
				q.asistencias++;
				q.updated = true;
				playerSelectDialog.dismiss();
			}
		}
		
	};

	/**
	 * Same pattern as the assist listener, adding a perdida to the chosen opponent.
	 */
	private OnItemClickListener stealListener = new OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			final Player looser = ((Player.PlayerAdapter) parent.getAdapter()).items.get(pos);
			if(!looser.expulsado) {
				final Player.Quarter q = looser.getQuarter(match.cuarto);
				q.perdidas++;
				q.updated = true;
				playerSelectDialog.dismiss();
			}
		}
		
	};

	/**
	 * Makes the chosen player current, adds the recuperacion to its quarter and reloads the
	 * pickers. The dismiss listener is cleared before cancel because cancelling a dialog also
	 * dismisses it, which would otherwise switch team.
	 */
	private OnItemClickListener turnoverListener = new OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			final Player stealer = ((Player.PlayerAdapter) parent.getAdapter()).items.get(pos);
			if(!stealer.expulsado) {
				match.setPlayer(stealer);
				stealer.getQuarter(match.cuarto).recuperaciones++;
				loadQuarter(stealer, match.cuarto);
				playerSelectDialog.setOnDismissListener(null);
				playerSelectDialog.cancel();
			}
		}
		
	};

	/**
	 * Makes the chosen player current, adds a received foul and reloads; the dismiss that follows
	 * runs the save-and-reload set by foulerPickerListener.
	 */
	private OnItemClickListener foulerListener = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view,
				int pos, long id) {
			final Player fouled = ((Player.PlayerAdapter) parent.getAdapter()).items.get(pos);
			if(!fouled.expulsado) {
				match.setPlayer(fouled);
				fouled.getQuarter(match.cuarto).faltas_recibidas++;
				loadQuarter(fouled, match.cuarto);
				playerSelectDialog.dismiss();
			}
		}
	};

	/**
	 * Adds a committed foul straight to the chosen opponent's quarter and flags it as updated.
	 */
	private OnItemClickListener fouledListener = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			final Player fouler = ((Player.PlayerAdapter) parent.getAdapter()).items.get(pos);
			if(!fouler.expulsado) {
				final Player.Quarter q = fouler.getQuarter(match.cuarto);
				q.faltas_cometidas++;
				q.updated = true;
				playerSelectDialog.dismiss();
			}
		}
	};
	
	/**
	 * Shows a list holding just this team, with no click action. When title is non-null the dialog
	 * title is the jugadores string.
	 */
	public void showTeamDialog(Team t, String title) {
		ArrayList<Team> currentTeam = new ArrayList<Team>();
		AlertDialog.Builder builder;
		AlertDialog alert;
		ListView list;
		
		currentTeam.add(t);
		
		builder = new AlertDialog.Builder(Utils.api.getContext());
		if(title != null) {
			builder.setTitle(R.string.jugadores);
		}
		builder.setAdapter(new Team.TeamAdapter(Utils.api.getContext(), android.R.layout.simple_list_item_1,	currentTeam), null);
		
		alert= builder.create();
		list = alert.getListView(); 
		list.setBackgroundDrawable(Utils.api.getContext().getResources().getDrawable(R.drawable.bgcommon));
		alert.show();
	}
	
	/**
	 * Sorts the team's own players array in place, then lists every entry from index 1 onward.
	 */
	public void showMultiplePlayerDialog(Team t, int textResource, String title,
			OnItemClickListener clickListener,
			DialogInterface.OnDismissListener dismissListener,
			DialogInterface.OnCancelListener cancelListener) {
		ArrayList<Player> currentPlayers = new ArrayList<Player>();
		
		Arrays.sort(t.players);

		//Add all players
		for(int i=1;i<t.players.length;i++) {
			currentPlayers.add(t.players[i]);
		}
		
		showPlayerDialog(currentPlayers, textResource, title, clickListener, dismissListener, cancelListener);
	}

	/**
	 * Like showMultiplePlayerDialog but leaves out the current player by id, so a scorer cannot be
	 * picked as its own assistant.
	 */
	public void showMultipleExcludingPlayerDialog(Team t, int textResource, String title,
			OnItemClickListener clickListener,
			DialogInterface.OnDismissListener dismissListener,
			DialogInterface.OnCancelListener cancelListener) {
		ArrayList<Player> currentPlayers = new ArrayList<Player>();
		
		Arrays.sort(t.players);

		//Add all players but the selected one
		for(int i=1;i<t.players.length;i++) {
			if(t.players[i].id != match.player.id) {
				currentPlayers.add(t.players[i]);
			}
		}
		
		showPlayerDialog(currentPlayers, textResource, title, clickListener, dismissListener, cancelListener);
	}

	public void showSinglePlayerDialog(Player p, int textResource, String title,
			OnItemClickListener clickListener,
			DialogInterface.OnDismissListener dismissListener,
			DialogInterface.OnCancelListener cancelListener) {
		ArrayList<Player> currentPlayers = new ArrayList<Player>();
		currentPlayers.add(p);
		showPlayerDialog(currentPlayers, textResource, title, clickListener, dismissListener, cancelListener);
	}
	
	/**
	 * Builds and shows a fresh player dialog and keeps it in playerSelectDialog. With an empty
	 * list no dialog appears, but the dismiss listener is called directly with null, so follow-up
	 * steps such as the team switch still happen.
	 */
	public void showPlayerDialog(ArrayList<Player> playerList, int textResource, String title,
			OnItemClickListener clickListener,
			DialogInterface.OnDismissListener dismissListener,
			DialogInterface.OnCancelListener cancelListener) {
		if(playerList.size() == 0) {
			if(dismissListener!=null) {
				dismissListener.onDismiss(null);
			}
		} else {
			View layout = null;
			playerSelectDialog = new Dialog(Utils.api.getContext());
			if(title == null) {
				// No title bar without a title
				playerSelectDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			} else {
				playerSelectDialog.setTitle(title);
			}
			
			// simple_list_item_1 gives a vertical list with no click listener; simple_list_item_2
			// gives a horizontal list wired to clickListener.
			switch (textResource) {
				case android.R.layout.simple_list_item_1:
					LayoutInflater inflater= LayoutInflater.from(Utils.api.getContext());
					layout = (LinearLayout) inflater.inflate(R.layout.vertical_listview, null);
					ListView list2= (ListView) layout.findViewById(R.id.listview);
					list2.setBackgroundResource(R.drawable.bgcommon);
					list2.setAdapter(new Player.PlayerAdapter(Utils.api.getContext(), textResource, playerList));
					break;
				case android.R.layout.simple_list_item_2:
					inflater= LayoutInflater.from(Utils.api.getContext());
					layout = (LinearLayout) inflater.inflate(R.layout.horizontal_listview, null);
					HorizontalListView list= (HorizontalListView) layout.findViewById(R.id.listview);
					list.setAdapter(new Player.PlayerAdapter(Utils.api.getContext(), textResource, playerList));
					list.setBackgroundResource(R.drawable.bgcommon);
					list.setOnItemClickListener(clickListener);
					break;
			}

			playerSelectDialog.setOnCancelListener(cancelListener);
			playerSelectDialog.setOnDismissListener(dismissListener);
			
			playerSelectDialog.setContentView(layout);
			playerSelectDialog.show();
		}
	}
	
	/**
	 * Rewrites the three shot labels with each picker's success percentage.
	 */
	public void refreshPercents() {

		final NumberRangePicker t1 = (NumberRangePicker) findViewById(R.id.numberPickerPenalty);
		final NumberRangePicker t2 = (NumberRangePicker) findViewById(R.id.numberPickerTirosPuerta);
		final NumberRangePicker t3 = (NumberRangePicker) findViewById(R.id.numberPickerTirosFalta);
		
		((TextView) findViewById(R.id.txtTiros1)).setText(getString(R.string.tiros1) + "\n(" + t1.percent() + "%)");
		((TextView) findViewById(R.id.txtTiros2)).setText(getString(R.string.tiros2) + "\n(" + t2.percent() + "%)");
		((TextView) findViewById(R.id.txtTiros3)).setText(getString(R.string.tiros3) + "\n(" + t3.percent() + "%)");
	}
	
	/**
	 * Copies every picker value into the given player's quarter and flags it as updated. It
	 * returns early for the totals entry and for quarter 0, so those views never overwrite stored
	 * per-quarter data.
	 */
	public void updateQuarter(Player jugador, int cuarto) {
		final int idJugador = jugador.id;
		if( idJugador == 0 || cuarto == 0 ) {
			return;
		} else {
			final Player.Quarter q = jugador.getQuarter(cuarto);
			q.tiros1_si  		= ((NumberRangePicker) findViewById(R.id.numberPickerPenalty)).getValueSi();
			q.tiros1_no  		= ((NumberRangePicker) findViewById(R.id.numberPickerPenalty)).getValueNo();
			q.tiros2_si  		= ((NumberRangePicker) findViewById(R.id.numberPickerTirosPuerta)).getValueSi();
			q.tiros2_no  		= ((NumberRangePicker) findViewById(R.id.numberPickerTirosPuerta)).getValueNo();
			q.tiros3_si  		= ((NumberRangePicker) findViewById(R.id.numberPickerTirosFalta)).getValueSi();
			q.tiros3_no  		= ((NumberRangePicker) findViewById(R.id.numberPickerTirosFalta)).getValueNo();
			q.goles 			= ((NumberPicker) findViewById(R.id.numberPickerGoles)).getValue();
			q.goles_propia 		= ((NumberPicker) findViewById(R.id.numberPickerGolesPropia)).getValue();
			q.asistencias 		= ((NumberPicker) findViewById(R.id.numberPickerAsistencias)).getValue();
			q.perdidas 			= ((NumberPicker) findViewById(R.id.numberPickerPerdidas)).getValue();
			q.faltas_recibidas 	= ((NumberPicker) findViewById(R.id.numberPickerFaltasRecibidas)).getValue();
			q.fueras_juego 		= ((NumberPicker) findViewById(R.id.numberPickerFuerasJuego)).getValue();
			q.paradas 			= ((NumberPicker) findViewById(R.id.numberPickerParadas)).getValue();
			q.recuperaciones 	= ((NumberPicker) findViewById(R.id.numberPickerRecuperaciones)).getValue();
			q.faltas_cometidas 	= ((NumberPicker) findViewById(R.id.numberPickerFaltas)).getValue();
			q.tarjetas_amarillas = ((NumberPicker) findViewById(R.id.numberPickerTarjetasAmarillas)).getValue();
			q.tarjetas_rojas  	= ((NumberPicker) findViewById(R.id.numberPickerTarjetasRojas)).getValue();
			q.updated = true;
		}
	}
	
	/**
	 * Asks for the match minute of a lineup change. The range runs from the last change minute of
	 * this quarter to the current player's total minutes for the quarter. The dialog cannot be
	 * cancelled by back or outside taps, and OK runs the caller's listener with the button view
	 * before dismissing.
	 */
	public void minutePickerDialog(final View.OnClickListener listener) {
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.minute_picker);
		dialog.setTitle(getString(R.string.minuto_juego));
		dialog.setCancelable(false);
		
		Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
		Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
		btnOk.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				listener.onClick(v);
				dialog.dismiss();
			}
		});

		btnCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		NumberPicker np = (NumberPicker) dialog.findViewById(R.id.numberPickerMinute);
		np.MAXIMUM = match.player.getQuarter(match.cuarto).minutosTotales;
		np.MINIMUM = minutosCambios[match.cuarto];
		// A stopped chronometer offers the last change minute; a running or paused one offers the
		// elapsed whole minutes.
		if(crono_state == CRONO_STOPPED) {
			np.setValue(minutosCambios[match.cuarto]);

		} else {
			// Elapsed milliseconds of play: since the chronometer base, or the offset kept while
			// paused. 754,000 ms gives minute 12.
			final long microtime = crono_state == CRONO_PAUSED ? -crono_time : SystemClock.elapsedRealtime() - crono.getBase();
			np.setValue((int) (microtime / 60000));
		}
		dialog.show();
	}


	/**
	 * Cancels only the task; the Timer that ran it is not kept.
	 */
	public void stopTimer() {
		if(matchTimer != null) {
			matchTimer.cancel();
		}
	}

	/**
	 * Runs at once and then every TIMER seconds. The handler, created on the calling thread, moves
	 * each run onto it, and a new MatchSynchronizeTask starts only when the previous one is not
	 * running.
	 */
	public void startTimer() {
		final Handler handler = new Handler();
		final Timer timer = new Timer();
		matchTimer = new TimerTask(){
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						try {
							
							// If a saving thread is not still running
							if(saveTask == null || saveTask.getStatus() != Status.RUNNING) {
								saveTask = new MatchSynchronizeTask();
								saveTask.execute();
							}
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		};
		timer.schedule(matchTimer, 0, TIMER * 1000);
	}
	
	/**
	 * Offers start, pause and reset. Example: starting from stopped sets the base to now; pausing
	 * at base 1,000,000 and now 1,090,000 stores -90,000; resuming at now 2,000,000 sets the base
	 * to 1,910,000, so the display continues from 1:30.
	 */
	public void chronometerDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.opciones_cronometro));
		final CharSequence[] choiceList = getResources().getStringArray(R.array.context_cronometro);		

		builder.setSingleChoiceItems(choiceList, 0, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				switch(which) {
					case 0: // Iniciar cronómetro
						// A running chronometer keeps its base.
						if(crono_state == CRONO_STARTED) break;
						if(crono_state == CRONO_STOPPED)
							crono_time = SystemClock.elapsedRealtime();
						else
							crono_time = SystemClock.elapsedRealtime() + crono_time;
						
						crono_state = CRONO_STARTED;
						crono.setBase(crono_time);
						crono.start();
						break;
						
					case 1: // Pausar cronómetro
						// Only a running chronometer pauses; a paused one keeps its offset.
						if(crono_state != CRONO_STARTED) break;
						crono_state = CRONO_PAUSED;
						crono_time = crono.getBase() - SystemClock.elapsedRealtime();
						crono.stop();
						break;
						
					// Reset leaves crono_time as it is; the next start from the stopped state
					// overwrites it.
					case 2: // Reiniciar cronómetro
						crono_state = CRONO_STOPPED;
						crono.setBase(SystemClock.elapsedRealtime());
						crono.stop();
						break;
		                    
				}
				((AlertDialog) dialog).dismiss();
			}
		});
		
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	
	/**
	 * Lets the user tick quarters whose statistics are cleared for the current player. When
	 * position 0 is ticked it is cleared alone and the other ticks are ignored; otherwise each
	 * ticked quarter is cleared. The galleries, pickers and score are then refreshed.
	 */
	public void clearStatsDialog() {
		final CharSequence[] items = Utils.arrayListToCharSequence(Utils.api.quarterNames(true));
		final boolean[] states = new boolean[items.length];
		
		for(int i=0;i<states.length;i++) { 
			states[i] = false;
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.cuarto_seleccionar);
		builder.setMultiChoiceItems(items, states, new DialogInterface.OnMultiChoiceClickListener() {
			public void onClick(DialogInterface dialogInterface, int item, boolean state) {
			}
		});

		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				final ListView list = ((AlertDialog) dialog).getListView();
				int i, n;
				final SparseBooleanArray checked= list.getCheckedItemPositions();
				ArrayList<Integer> selected = new ArrayList<Integer>();

				// Find out checked items
				for (i = 0, n = checked.size(); i < n; i++) {
					final int key = checked.keyAt(i);
					if(checked.get(key)) {
						selected.add(new Integer(checked.keyAt(i)));
					}
				}
				
				if(selected.size() > 0) {
					if(selected.indexOf(Integer.valueOf(0)) != -1) {
						match.clearQuarter(match.player, 0);
					} else { 
						for(i=0; i<selected.size();i++) {
							match.clearQuarter(match.player, selected.get(i));
						}
					}
					match.local.updateGallery();
					match.rival.updateGallery();
					loadQuarter(match.player, match.cuarto);
					refreshScore();
					Toast.makeText(getApplicationContext(), R.string.estadisticas_reiniciadas, Toast.LENGTH_SHORT).show();
				}
			}
		});

		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		builder.create().show();
	}

	/**
	 * Whether the assistant dialogs for assists, turnovers and fouls are shown; false when the
	 * preference was never saved.
	 */
	public Boolean withAssistant() {
		return Utils.api.getPreferences().getBoolean("asistente_partidos", false);
	}
	
	/**
	 * Resets the minutes of the chosen quarter, preselected as the current one, for the whole team
	 * when the totals entry is current, otherwise for the current player.
	 */
	public void clearMinutesDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.reiniciar_minutos);
		final CharSequence[] choiceList = Utils.arrayListToCharSequence(Utils.api.quarterNames(true));		

		builder.setSingleChoiceItems(choiceList, match.cuarto, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				if(match.player.id == 0) {
					match.team.resetMinutes(which);
				} else {
					match.player.resetMinutes(which);
				}
				match.team.updateGallery(match.player, true);
				
				Toast.makeText(getApplicationContext(), R.string.minutos_reiniciados, Toast.LENGTH_SHORT).show();

				dialog.cancel();
			}
		});
		
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Callbacks from Match that keep the screen in step with the selected team, player and
	 * quarter.
	 */
	private Match.OnMatchEvent listener = new Match.OnMatchEvent() {

		public void onPlayerLoaded(Player p, Team t) {
			;
		}

		// The outgoing player's picker values are saved before the new player's are loaded; the
		// other order would lose the edits. Drawing is skipped once onDestroy has cleared the base
		// bitmap.
		public void onPlayerChanged(Player oldPlayer, Player newPlayer) {
			final TextView text = (TextView) findViewById(R.id.nombreJugador);
			text.setText(newPlayer.id == 0?
					getString(R.string.jugador_totales) : newPlayer.apodo);
			if(oldPlayer != null) {
				updateQuarter(oldPlayer, match.cuarto);
			}
			loadQuarter(newPlayer, match.cuarto);
			if(courtBitmap != null) {
				drawShots(newPlayer);
			}
		}
		
		// Saves the pickers into the old quarter first, then shows the short name of the new
		// quarter. Moving forward from a real quarter, or back to quarter 0, records the old
		// quarter's full length as its last change minute and passes it to match.updateMinutes:
		// going from 1 to 2 or from 3 to 0 does this, going from 2 to 1 does not.
		public void onQuarterChanged(int oldQuarter, int newQuarter) {
			updateQuarter(match.player, oldQuarter);
			final CharSequence[] nombresCuarto = Utils.arrayListToCharSequence(Utils.api.quarterNames(true, R.array.match_quarters_mini));
			final CharSequence texto = nombresCuarto[newQuarter];
			
			((TextView) findViewById(R.id.numeroCuarto)).setText(texto);
			((TextView) findViewById(R.id.numeroCuarto)).setShadowLayer(2,0,0, Color.rgb(255, 0, 0));
			if(oldQuarter != 0 &&
				(oldQuarter < newQuarter || newQuarter == 0)) {
				minutosCambios[oldQuarter] = Match.minutosCuarto[oldQuarter];
				match.updateMinutes(oldQuarter, minutosCambios[oldQuarter]);
			}
			
			prepareQuarterAppearance(match.player);
			loadQuarter(match.player, newQuarter);
		}

		// Swaps the gallery strip to the new team; an IllegalStateException from addView, thrown
		// when the view already has a parent, is printed and the switch carries on. Then the
		// header is updated and that team's selected player becomes current.
		public void onTeamChanged(Team oldTeam, Team newTeam) {
			galleryLayout.removeView(oldTeam.gallery);
			try {
				galleryLayout.addView(newTeam.gallery);
			} catch(IllegalStateException e) {
				e.printStackTrace();
			}
			setTitle();
			match.setPlayer(newTeam.getSelectedPlayer());
		}
	};
	
	/**
	 * Create the menu items
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.match_edit, menu);
		return true;
	}

	/**
	 * Handles item selections.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		return onOptionsItemSelected(item.getItemId());
	}
	
	/**
	 * Shared by the options menu and the clock and quarter label taps; returns false for ids it
	 * does not know.
	 */
	public boolean onOptionsItemSelected(int id) {
		boolean handled = true;

		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		AlertDialog alert;

		switch (id) {
			case R.id.MnuOpc1: // Borrar datos del partido
			{
				clearStatsDialog();
				break;
			}
			case R.id.MnuOpc2: // Eliminar partido
			{
				// Confirming deletes the match from the database straight away and closes the
				// screen.
				builder.setMessage(R.string.confirmacion_eliminar_partido)
					.setCancelable(false)
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							Utils.db.deleteMatch(match.id);
							Toast.makeText(getApplicationContext(), R.string.partido_eliminado, Toast.LENGTH_SHORT).show();
							MatchActivity.this.finish();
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
			case R.id.MnuOpc3: // Cambiar cuarto
			{
				builder.setTitle(R.string.cuarto_cambiar);
				final CharSequence[] choiceList = Utils.arrayListToCharSequence(Utils.api.quarterNames(true));		
				builder.setSingleChoiceItems(choiceList, match.cuarto, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						match.setQuarter(which);
						dialog.cancel();
					}
				});
				alert = builder.create();
				alert.show();
				break;
			}
			case R.id.MnuOpc4: // Cambiar quinteto inicial
			{
				int i,j;
				// The list leaves out players[0], so list position j is player index j + 1.
				final CharSequence[] items = new CharSequence[match.team.players.length-1];

				for(i=1,j=0;i<match.team.players.length;i++, j++) {
					items[j] = match.team.players[i].dorsal + ") " + match.team.players[i].apodo;
				}
				
				builder.setTitle(R.string.quinteto_cambiar);
				// Counts ticked players on each tap: OK is enabled only at exactly
				// Match.maximoAlineacion; going over unticks the tapped item and shows a warning.
				// With a maximum of 5, ticking a sixth player unticks it.
				builder.setMultiChoiceItems(items, null, new DialogInterface.OnMultiChoiceClickListener() {
					public void onClick(DialogInterface dialogInterface, int item, boolean state) {
						final ListView list = ((AlertDialog) dialogInterface).getListView();
						final SparseBooleanArray checked= list.getCheckedItemPositions();
						final int max_checked = Match.maximoAlineacion;
						int i, n, counter = 0;

						for (i = 0, n = checked.size(); i < n; i++) {
							if(checked.valueAt(i)) {
								counter++;
							}
						}
						
						if(counter == max_checked) {
							((AlertDialog) dialogInterface).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
						} else {
							if(counter > max_checked) {
								((AlertDialog) dialogInterface).getListView().setItemChecked(item, false);
								Toast.makeText(getApplicationContext(), R.string.quinteto_maximo_jugadores, Toast.LENGTH_SHORT).show();
							} else {
								((AlertDialog) dialogInterface).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
							}
						}
					}
				});
				// After OK, the minute picker asks when the change happened. Each touched list
				// position sets that player's lineup state at that minute, and outside quarter 0
				// the minute becomes the quarter's last change minute.
				builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						final SparseBooleanArray checked= ((AlertDialog) dialog).getListView().getCheckedItemPositions();
		
						minutePickerDialog(new OnClickListener() {
							public void onClick(View v) {
								final NumberPicker np = (NumberPicker) v.getRootView().findViewById(R.id.numberPickerMinute);
								final int currentMinute = np.getValue();

								for (int i = 0, n = checked.size(); i < n; i++) {
									// Unticked entries also appear in the checked array with value
									// false, so players taken out of the lineup are updated too.
									match.team.players[checked.keyAt(i)+1].setAlineado(checked.get(checked.keyAt(i)), match.cuarto, currentMinute);
								}
								if(match.cuarto != 0) {
									minutosCambios[match.cuarto] = currentMinute;
								}
								match.team.updateGallery(match.player, true);
								Toast.makeText(getApplicationContext(), R.string.quinteto_seleccionado, Toast.LENGTH_SHORT).show();
							}
						});
					}
				});
				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
				alert = builder.create();
				alert.show();
				// Ticks the current lineup only after show, because the dialog's list view and
				// buttons are ready only then; OK then starts disabled until the selection
				// changes.
				for(i=1;i<match.team.players.length;i++) {
					alert.getListView().setItemChecked(i-1, match.team.players[i].alineado);
				}
				alert.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
				break;
			}

			case R.id.MnuOpc6: // Cambiar estado del asistente
			{
				final MatchAssistantDialog d = new MatchAssistantDialog(this);
				d.show();
				break;
			}
			case R.id.MnuOpc5: // Reiniciar minutos
				clearMinutesDialog();
				break;
			default:
				handled = false;
				break;
		}
		return handled;
	}

	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}
	

	/**
	 * Saves the match when executed. The saving work sits in onPreExecute, which AsyncTask runs on
	 * the calling thread, so it reads the picker views safely. doInBackground only returns true,
	 * and onPostExecute refreshes the date label and turns it white.
	 */
	private class MatchSynchronizeTask extends AsyncTask<String, String, Boolean> {
		public boolean desynchronized = true;
		public boolean changeLayout = true;

		// Update stats and save the match
		@Override
		public void onPreExecute() {
			// Pickers are written into the current quarter before saving, so the latest edits are
			// included.
			updateQuarter(match.player, match.cuarto);

			match.save();
			Utils.db.updateMatchPoints(match.id);
			if(changeLayout) {
			}
		}

		@Override
		protected Boolean doInBackground(String... values) {
			return true;
		}

		// Execute when task has finished
		@Override
		protected void onPostExecute(Boolean success) {

			final TextView fechaPartido = (TextView) findViewById(R.id.fechaPartido);
			fechaPartido.setText(Utils.dateFormat(match.fecha));
			final Runnable r = new Runnable() {
				public void run() {
					fechaPartido.setTextColor(Color.WHITE);
				}
			};

			if(success) {
				r.run();
			}
		}
	} 


	/**
	 * Lets the user turn the match assistant on or off. The checkbox changes only the local
	 * enabled flag and its label; OK writes the preference and Cancel discards the change.
	 */
	private class MatchAssistantDialog extends Dialog {
		private Button btnOk;
		private Button btnCancel;
		private CheckBox chkEnabled;
		/**
		 * Read once when the dialog is built, so each new dialog starts from the saved preference.
		 */
		private Boolean enabled = Utils.api.getPreferences().getBoolean("asistente_partidos", false);

		public MatchAssistantDialog(Context context) {
			super(context);
			setContentView(R.layout.dialog_assistant);
			setTitle(getString(R.string.partido_asistente_titulo));
			// The views are looked up after setContentView, and refresh needs chkEnabled, so this
			// order is required.
			setContentBehavior();
			refresh();
		}
		
		public void refresh() {
			if(enabled) {
				chkEnabled.setText(getString(R.string.partido_asistente_activado));
				chkEnabled.setTextColor(Color.GREEN);
			} else {
				chkEnabled.setText(getString(R.string.partido_asistente_desactivado));
				chkEnabled.setTextColor(Color.GRAY);
			}
		}
	

		public void setContentBehavior() {
			btnOk = (Button) findViewById(R.id.btnOk);
			btnCancel = (Button) findViewById(R.id.btnCancel);
			chkEnabled = (CheckBox) findViewById(R.id.chkEnabled);

			chkEnabled.setChecked(enabled);
			
			btnOk.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					SharedPreferences.Editor editor = Utils.api.getPreferences().edit();
					// Writing the key also marks that the first-match assistant prompt in onCreate
					// has been answered.
					editor.putBoolean("asistente_partidos", enabled);
					editor.commit();
					dismiss();
					if(enabled) {
						Toast.makeText(getApplicationContext(), R.string.partido_asistente_activado, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(), R.string.partido_asistente_desactivado, Toast.LENGTH_SHORT).show();
					}
				}
			});

			btnCancel.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					dismiss();
				}
			});

		    	this.setOnShowListener(new DialogInterface.OnShowListener() {
		    		public void onShow(DialogInterface dialog) {
		    		}
		    	}
		    );
			    
			chkEnabled.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					enabled = isChecked;
					refresh();
				}
			});
		}
	}

	
	/**
	 * Shows both team scores and serves as the touch listener for the tab host and court after a
	 * swipe; the horizontal finger position picks the local or the other team.
	 */
	private class TeamSelectorDialog extends Dialog implements View.OnTouchListener {
		private LinearLayout leftLayout;
		private LinearLayout rightLayout;
		private TextView puntosLocal;
		private TextView puntosVisitante;
		private float width, height;
		
		public TeamSelectorDialog(Context context) {
			super(context);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.dialog_team_selector);
			// Measures the content size once shown, for the half-width split, and saves the
			// pickers before refreshing so the scores include unsaved edits.
			setOnShowListener(new DialogInterface.OnShowListener() {
				public void onShow(DialogInterface dialog) {
					width = findViewById(android.R.id.content).getWidth();
					height = findViewById(android.R.id.content).getHeight();
					updateQuarter(match.player, match.cuarto);
					refresh();
				}
			}
			);
			leftLayout = (LinearLayout) findViewById(R.id.leftLayout);
			rightLayout = (LinearLayout) findViewById(R.id.rightLayout);
			puntosLocal = (TextView) findViewById(R.id.txtPuntosLocal);
			puntosVisitante = (TextView) findViewById(R.id.txtPuntosVisitante);
		}

		/**
		 * Each side's points are its own goals plus the other side's own goals, read from
		 * players[0] in quarter 0; 3 local goals and 1 rival own goal show 4 for the local team.
		 */
		public void refresh() {
			Player.Quarter qLocal = match.getQuarter(match.local.players[0], 0);
			Player.Quarter qVisitante = match.getQuarter(match.rival.players[0], 0);
			puntosLocal.setText(String.valueOf(qLocal.goles + qVisitante.goles_propia));
			puntosVisitante.setText(String.valueOf(qVisitante.goles + qLocal.goles_propia));
		}
		
		/**
		 * While moving, the half under the finger gets the selected border. On lift the dialog
		 * closes, the original tab and court listeners are put back, and the team on that half is
		 * selected.
		 */
		public boolean onTouch(View v, MotionEvent event) {
    		boolean consumed = true;
			if(event.getAction() == MotionEvent.ACTION_UP) {
				// Remove teamDialog and reset properties
				dismiss();

    			
    			mTabHost.setOnTouchListener(tabListener);
    	        courtLayout.setOnTouchListener(courtListener);
				if(event.getX() < width/2) {
	    			// Selected a local team
					match.setLocalTeam(true);
				} else {
					// Selected main/visitor team
					match.setVisitorTeam(true);
				}
			} else if(event.getAction() == MotionEvent.ACTION_MOVE) {
				if (event.getX() < width/2) {
					// Local team
					rightLayout.setBackgroundDrawable(null);
					leftLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_selected));
				} else {
					// Visitor team
					leftLayout.setBackgroundDrawable(null);
					rightLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_selected));
				}
			} else {
				consumed = false;
			}
			return consumed;
		}


	}

	
}
