/*
 * Edits an existing player or creates a new one for a team, and for an existing player shows
 * totals or per-match averages plus a court picture of shots. onCreate reads idJugador and
 * idEquipo from the intent, where idJugador 0 means a new player. It builds the tabs, fills the
 * spinners with number ranges, loads the stored values, and then wires the rival spinner, the
 * quarter multi-spinner and the average checkbox so that each change reruns loadStats and
 * loadShots. OKListener turns spinner positions back into values and inserts or updates through
 * Utils.db. The photo path in foto is set through imageContextDialog and onActivityResult and
 * drawn by setImage.
 */
package dorranix.pr0;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import dorranix.lite.Player;
import dorranix.lite.Team;
import dorranix.lite.Utils;

/**
 * Extends TabActivity so that getTabHost() returns the host from the player_edit layout; onCreate
 * must call setup() on it before adding tabs.
 */
public class PlayerEditActivity extends TabActivity {

	private TabHost mTabHost;
	/**
	 * Both ids are parsed from string intent extras. An idJugador of 0 hides the statistics tab,
	 * selects default values and makes OKListener insert rather than update.
	 */
	public int idJugador, idEquipo;
	/**
	 * Path relative to Utils.api.sdcard. It stays null until a stored photo loads or the user
	 * picks one, becomes an empty string after "delete", and is saved by OKListener as it is.
	 */
	public String foto = null;
	private CheckBox chkMedia;
	/**
	 * Slot 0 is an "all rivals" entry with id 0, which loadShots treats as no rival filter;
	 * spinner positions index straight into this array.
	 */
	public Team[] rivales;
	private Spinner cboRivales;
	private MultipleSpinner cboCuartos;
	private LinearLayout courtLayout;
	private MultiDirectionSlidingDrawer mDrawer;
	/**
	 * Writable copy of PlayerActivity.courtBitmap that the shots are drawn on. It is replaced on
	 * every loadShots call and recycled in onDestroy.
	 */
	private Bitmap courtBitmapMutable;

	/**
	 * First values of the height and weight spinners, so a spinner position is the value minus
	 * this offset; for example, height 185 sits at position 65 and weight 75 at position 35.
	 */
	private static int altura_ini = 120;
	private static int peso_ini = 40;

	@Override
	public void onDestroy() {
		// Frees the native pixel memory of the court copy that loadShots made.
		courtBitmapMutable.recycle();
		courtBitmapMutable = null;
		super.onDestroy();
	}

	/**
	 * setContentView triggers this callback, so the drawer is found as soon as the layout is
	 * inflated; toggle flips its open or closed state once.
	 */
	public void onContentChanged() {
		super.onContentChanged();

		mDrawer = (MultiDirectionSlidingDrawer) findViewById(R.id.drawer);
		mDrawer.toggle();
	}

	/**
	 * Builds an inclusive range of numbers as strings, fin - ini + 1 entries long. For example,
	 * intervalo(0, 100) gives "0" to "100", so a spinner position equals the number shown.
	 */
	public String[] intervalo(int ini, int fin) {
		String opciones[] = new String[fin - ini + 1];
		int j = 0;
		for (int i = ini; i <= fin; i++) {
			opciones[j] = new Integer(i).toString();
			j++;
		}
		return opciones;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.player_edit);

		Utils.onCreate(this);

		courtLayout = (LinearLayout) findViewById(R.id.linearLayoutTiros);

		// The extras arrive as strings. A missing or non-numeric extra makes new Integer throw a
		// NumberFormatException here.
		idJugador = new Integer(getIntent().getStringExtra("idJugador"));
		idEquipo = new Integer(getIntent().getStringExtra("idEquipo"));

		cboCuartos = (MultipleSpinner) findViewById(R.id.cboCuarto);
		cboRivales = (Spinner) findViewById(R.id.cboRival);
		chkMedia = (CheckBox) findViewById(R.id.chkMedia);

		// find the tab host
		mTabHost = getTabHost();

		mTabHost.setup();

		// Si el layout tiene linearLayoutInfo2 se le añade su propio tab
		if (findViewById(R.id.linearLayoutInfo2) == null) {
			mTabHost.addTab(mTabHost.newTabSpec("tab_test1")
					.setIndicator(getString(R.string.ficha_tecnica),
							getResources().getDrawable(R.drawable.jugadores_ficha))
					.setContent(R.id.linearLayoutInfo1));
		} else {
			mTabHost.addTab(mTabHost.newTabSpec("tab_test1")
					.setIndicator(getString(R.string.ficha_tecnica),
							getResources().getDrawable(R.drawable.jugadores_ficha))
					.setContent(R.id.linearLayoutInfo1));
			mTabHost.addTab(mTabHost.newTabSpec("tab_test2")
					.setIndicator(getString(R.string.datos_personales),
							getResources().getDrawable(R.drawable.jugadores))
					.setContent(R.id.linearLayoutInfo2));
		}

		// Tab de estads. solo se muestra si no es un nuevo jugador
		if (idJugador == 0) {
			((LinearLayout) findViewById(R.id.linearLayoutInfo3))
					.setVisibility(View.GONE);
		} else {
			mTabHost.addTab(mTabHost.newTabSpec("tab_test3")
					.setIndicator(getString(R.string.estadisticas),
							getResources().getDrawable(R.drawable.jugadores_stats))
					.setContent(R.id.linearLayoutInfo3));
		}

		// Hides the confirm and cancel button row while the statistics tab is shown and brings it
		// back for every other tab.
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			public void onTabChanged(String tabId) {
				if (tabId.compareTo("tab_test3") == 0) {
					((LinearLayout) findViewById(R.id.linearLayoutButtons))
							.setVisibility(View.GONE);
				} else {
					((LinearLayout) findViewById(R.id.linearLayoutButtons))
							.setVisibility(View.VISIBLE);
				}
			}
		});

		// Runs after every tab has been added, so each indicator gets the resized height and text.
		prepareTabs(mTabHost);
		prepareImage();

		mTabHost.setCurrentTab(0);

		// Dorsal positions 0 to 100 map directly to the number, so OKListener can save the
		// selected item id as the dorsal.
		Spinner spinner = (Spinner) findViewById(R.id.txtDorsal);
		ArrayAdapter<String> adaptador = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, intervalo(0, 100));

		Spinner spinnerPosicion = (Spinner) findViewById(R.id.txtPosicion);
		ArrayAdapter<CharSequence> adaptadorPosicion = ArrayAdapter
				.createFromResource(this, R.array.posiciones,
						android.R.layout.simple_spinner_item);

		Spinner spinnerAltura = (Spinner) findViewById(R.id.txtAltura);
		ArrayAdapter<String> adaptadorAltura = null;

		// Heights run from 120 to 230 and weights from 40 to 150; both lists start at the static
		// offsets.
		adaptadorAltura = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, intervalo(altura_ini, 230));

		Spinner spinnerPeso = (Spinner) findViewById(R.id.txtPeso);
		ArrayAdapter<String> adaptadorPeso = null;

		adaptadorPeso = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, intervalo(peso_ini, 150));

		Spinner spinnerSexo = (Spinner) findViewById(R.id.txtSexo);
		ArrayAdapter<CharSequence> adaptadorSexo = ArrayAdapter
				.createFromResource(this, R.array.sexos,
						android.R.layout.simple_spinner_item);

		adaptador
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adaptadorPosicion
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		adaptadorSexo
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adaptador);
		spinnerPosicion.setAdapter(adaptadorPosicion);
		spinnerAltura.setAdapter(adaptadorAltura);
		spinnerPeso.setAdapter(adaptadorPeso);
		spinnerSexo.setAdapter(adaptadorSexo);

		Button buttonConfirm = (Button) findViewById(R.id.btnConfirm);
		buttonConfirm.setOnClickListener(new OKListener());

		Button buttonCancel = (Button) findViewById(R.id.btnCancel);
		buttonCancel.setOnClickListener(new CancelListener());

		// Fetched even for a new player, but only read in the existing-player branch below.
		ContentValues playerInfo = Utils.db.selectPlayer(idJugador);

		ImageView img = (ImageView) findViewById(R.id.imageView1);
		img.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				imageContextDialog();
			}
		});

		// Si se esta creando un nuevo jugador inicializamos los datos
		// debidamente
		if (idJugador == 0) {
			// For a new player, default height 180 and weight 75 are selected as positions 60 and
			// 35, because the lists start at altura_ini and peso_ini.
			setTitle(Utils.db.selectTeam(idEquipo).getAsString("nombre") + " - "
					+ this.getString(R.string.jugadores));

			((Spinner) this.findViewById(R.id.txtAltura))
					.setSelection(180 - altura_ini);
			((Spinner) this.findViewById(R.id.txtPeso))
					.setSelection(75 - peso_ini);

			// Initialize date picker to 1 January 1980
			((DatePicker) this.findViewById(R.id.datePicker1))
					.init(1980, 0, 1, new DatePicker.OnDateChangedListener() {
						public void onDateChanged(DatePicker view,
								int year,
								int monthOfYear,
								int dayOfMonth) {
						}
					});

			// Foco en apodo
			((EditText) this.findViewById(R.id.txtApodo)).requestFocus();
		} else {
			// The stored photo is loaded only when the path is non-empty; otherwise the view keeps
			// whatever the layout gives it.
			if (playerInfo.getAsString("foto") != null
					&& playerInfo.getAsString("foto").length() > 0) {
				foto = playerInfo.getAsString("foto");
				// cargamos la imagen
				setImage(foto);
			}

			setTitle(Utils.db.selectTeam(idEquipo).getAsString("nombre") + " - "
					+ playerInfo.getAsString("dorsal") + ") "
					+ playerInfo.getAsString("apodo"));

			// ContentValues.getAsInteger returns null for a missing column, and unboxing that null
			// into setSelection throws the caught NullPointerException. Fields filled before the
			// failing one keep their values, and the date picker then stays uninitialised.
			try {
				((EditText) findViewById(R.id.txtApodo)).setText(playerInfo
						.getAsString("apodo"));
				((EditText) findViewById(R.id.txtNombre)).setText(playerInfo
						.getAsString("nombre"));
				((EditText) findViewById(R.id.txtApellidos)).setText(playerInfo
						.getAsString("apellidos"));
				((Spinner) findViewById(R.id.txtPosicion))
						.setSelection(playerInfo.getAsInteger("posicion"));
				((Spinner) findViewById(R.id.txtDorsal))
						.setSelection(playerInfo.getAsInteger("dorsal"));
				((Spinner) findViewById(R.id.txtAltura))
						.setSelection(playerInfo.getAsInteger("altura")
								- altura_ini);
				((Spinner) findViewById(R.id.txtPeso)).setSelection(playerInfo
						.getAsInteger("peso") - peso_ini);
				((Spinner) findViewById(R.id.txtSexo)).setSelection(playerInfo
						.getAsInteger("sexo"));

				// Initialize date picker with the stored birth date
				int anyo = 1980;
				int mes = 0;
				int dia = 1;

				// The date is expected as year-month-day, the format formatDate writes. For
				// example, "1990-07-15" gives anyo 1990, mes 6 and dia 15, because DatePicker
				// months are zero-based. Any other shape keeps 1 January 1980.
				if (playerInfo.getAsString("fecha_nacimiento") != null) {
					String fechaNac[] = playerInfo.getAsString(
							"fecha_nacimiento").split("-");
					if (fechaNac.length == 3) {
						dia = new Integer(fechaNac[2]);
						mes = new Integer(fechaNac[1]) - 1;
						anyo = new Integer(fechaNac[0]);
					}
				}

				((DatePicker) this.findViewById(R.id.datePicker1)).init(anyo,
						mes,
						dia,
						new DatePicker.OnDateChangedListener() {
							public void onDateChanged(DatePicker view,
									int year,
									int monthOfYear,
									int dayOfMonth) {
							}
						});
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}

		// Rivales del jugador
		Cursor c = Utils.db.selectRivals(idEquipo, idJugador);
		// One slot larger than the cursor for the "all rivals" entry. Column 0 is read as the team
		// id and column 1 as its name.
		rivales = new Team[c.getCount() + 1];
		rivales[0] = new Team(0, getString(R.string.todos_rivales));
		// With no rival rows the spinner gets no adapter. rivales still holds slot 0, which the
		// manual listener call at the end of onCreate uses.
		if (c.moveToFirst()) {
			int i = 1;
			do {
				rivales[i] = new Team(c.getInt(0), c.getString(1));
				i++;
			} while (c.moveToNext());

			String strRivales[] = new String[rivales.length];
			for (i = 0; i < rivales.length; i++) {
				strRivales[i] = rivales[i].getName();
			}

			ArrayAdapter<String> adaptador2 = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, strRivales);
			adaptador2
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			cboRivales.setAdapter(adaptador2);
		}
		c.close();

		// Any change to the quarter selection reloads both stats and shots for the rival currently
		// selected.
		cboCuartos.setItems(Utils.api.quarterNames(false),
				getString(R.string.cuarto_todos),
				new MultipleSpinner.MultiSpinnerListener() {
					public void onItemsSelected(boolean[] selected) {
						// For an ArrayAdapter the selected item id equals the position, so it
						// indexes rivales directly.
						loadStats(rivales[(int) cboRivales.getSelectedItemId()].id,
								cboCuartos.selected);
						loadShots(rivales[(int) cboRivales.getSelectedItemId()].id,
								cboCuartos.selected);
					}
				});

		cboRivales.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent,
					View view,
					int position,
					long id) {
				loadStats(rivales[position].id, cboCuartos.selected);
				loadShots(rivales[position].id, cboCuartos.selected);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// The checkbox only changes how stats are shown, so only loadStats reruns; the court
		// drawing does not depend on averaging.
		chkMedia.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				loadStats(rivales[(int) cboRivales.getSelectedItemId()].id,
						cboCuartos.selected);
			}
		});

		// Invokes the rival listener by hand with position 0 so the first stats and shots load for
		// all rivals. The null parent and view are never read by the listener.
		cboRivales.getOnItemSelectedListener().onItemSelected(null, null, 0, 0);
	}

	// Custom the tabs
	public void prepareTabs(TabHost mTabHost) {
		// getDimension returns pixels as a float, which is truncated to int here.
		int tabHeight = (int) getResources().getDimension(R.dimen.tab_height);
		int tabTextSize = (int) getResources().getDimension(R.dimen.tab_textsize);

		// Relies on each tab indicator being a RelativeLayout whose second child is a TextView;
		// any other structure throws a ClassCastException.
		for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
			RelativeLayout relativeLayout = (RelativeLayout) mTabHost.getTabWidget()
					.getChildAt(i);
			((TextView) relativeLayout.getChildAt(1)).setTextSize(tabTextSize);
			relativeLayout.getLayoutParams().height = tabHeight;
		}
	}

	/**
	 * Fills the statistics tab from Utils.db.selectPlayerStats for this player, filtered by rival
	 * id and quarter flags. When the checkbox is ticked and there are matches, each value is
	 * divided by the match count.
	 */
	public void loadStats(int rivalId, boolean[] cuartos) {
		ContentValues cv = Utils.db.selectPlayerStats(idJugador, rivalId, cuartos);

		int matchCount = cv.getAsInteger("total_jugados");

		// The averaging checkbox row is hidden for zero or one match; with one match the average
		// equals the total.
		if (matchCount <= 1) {
			((TableRow) chkMedia.getParent()).setVisibility(View.GONE);
		} else {
			((TableRow) chkMedia.getParent()).setVisibility(View.VISIBLE);
			chkMedia.setText(" "
					+ String.format(this.getString(R.string.partidos_jugados),
							matchCount));
		}

		// Media por partido si se ha marcado y hay partidos
		if (chkMedia.isChecked() && matchCount > 0) {
			// Each average is rounded to two decimals; for example, 7 goals over 4 matches shows
			// 1.75.
			cv.put("goles",
					Utils.roundTwoDecimals(cv.getAsFloat("goles") / matchCount));
			cv.put("goles_propia",
					Utils.roundTwoDecimals(cv.getAsFloat("goles_propia") / matchCount));
			cv.put("tarjetas_amarillas", Utils.roundTwoDecimals(
					cv.getAsFloat("tarjetas_amarillas") / matchCount));
			cv.put("asistencias", Utils.roundTwoDecimals(
					cv.getAsFloat("asistencias") / matchCount));
			cv.put("perdidas",
					Utils.roundTwoDecimals(cv.getAsFloat("perdidas") / matchCount));
			cv.put("faltas_recibidas", Utils.roundTwoDecimals(
					cv.getAsFloat("faltas_recibidas") / matchCount));
			cv.put("faltas_cometidas", Utils.roundTwoDecimals(
					cv.getAsFloat("faltas_cometidas") / matchCount));
			cv.put("recuperaciones", Utils.roundTwoDecimals(
					cv.getAsFloat("recuperaciones") / matchCount));
			cv.put("tarjetas_rojas", Utils.roundTwoDecimals(
					cv.getAsFloat("tarjetas_rojas") / matchCount));
			cv.put("fueras_juego", Utils.roundTwoDecimals(
					cv.getAsFloat("fueras_juego") / matchCount));
			cv.put("paradas", Utils.roundTwoDecimals(
					cv.getAsFloat("paradas") / matchCount));

			// Shot counts are divided without rounding, because they are rounded later when shown
			// and percent needs the raw values. Dividing made and missed shots by the same count
			// leaves the ratio unchanged: 3 made and 1 missed over 2 matches gives 1.5 and 0.5,
			// still 75%.
			cv.put("tiros1_si", cv.getAsFloat("tiros1_si") / matchCount);
			cv.put("tiros1_no", cv.getAsFloat("tiros1_no") / matchCount);
			cv.put("tiros2_si", cv.getAsFloat("tiros2_si") / matchCount);
			cv.put("tiros2_no", cv.getAsFloat("tiros2_no") / matchCount);
			cv.put("tiros3_si", cv.getAsFloat("tiros3_si") / matchCount);
			cv.put("tiros3_no", cv.getAsFloat("tiros3_no") / matchCount);
		}

		((TextView) findViewById(R.id.numberPicker2)).setText(cv
				.getAsString("asistencias"));
		((TextView) findViewById(R.id.numberPicker3)).setText(cv
				.getAsString("tarjetas_amarillas"));
		((TextView) findViewById(R.id.numberPicker4)).setText(cv
				.getAsString("tarjetas_rojas"));
		((TextView) findViewById(R.id.numberPickerFuerasJuego)).setText(cv
				.getAsString("fueras_juego"));
		((TextView) findViewById(R.id.numberPicker5)).setText(cv
				.getAsString("recuperaciones"));
		((TextView) findViewById(R.id.numberPicker6)).setText(cv
				.getAsString("perdidas"));
		((TextView) findViewById(R.id.numberPicker7)).setText(cv
				.getAsString("paradas"));
		((TextView) findViewById(R.id.numberPicker8)).setText(cv
				.getAsString("faltas_cometidas"));
		((TextView) findViewById(R.id.numberPicker9)).setText(cv
				.getAsString("faltas_recibidas"));

		// Attempts are made plus missed shots, computed after any averaging.
		float tiros_totales1 = cv.getAsFloat("tiros1_si")
				+ cv.getAsFloat("tiros1_no");
		float tiros_totales2 = cv.getAsFloat("tiros2_si")
				+ cv.getAsFloat("tiros2_no");
		float tiros_totales3 = cv.getAsFloat("tiros3_si")
				+ cv.getAsFloat("tiros3_no");
		// In averaged mode each value is rounded to two decimals. Otherwise the stored values are
		// read as integers and the float totals are truncated by intValue.
		if (chkMedia.isChecked()) {
			((TextView) findViewById(R.id.numberPicker_uno)).setText(""
					+ Utils.roundTwoDecimals(cv.getAsFloat("tiros1_si")) + "/"
					+ Utils.roundTwoDecimals(tiros_totales1));
			((TextView) findViewById(R.id.numberPicker_dos)).setText(""
					+ Utils.roundTwoDecimals(cv.getAsFloat("tiros2_si")) + "/"
					+ Utils.roundTwoDecimals(tiros_totales2));
			((TextView) findViewById(R.id.numberPicker_tres)).setText(""
					+ Utils.roundTwoDecimals(cv.getAsFloat("tiros3_si")) + "/"
					+ Utils.roundTwoDecimals(tiros_totales3));
		} else {
			((TextView) findViewById(R.id.numberPicker_uno)).setText(""
					+ cv.getAsInteger("tiros1_si") + "/"
					+ new Float(tiros_totales1).intValue());
			((TextView) findViewById(R.id.numberPicker_dos)).setText(""
					+ cv.getAsInteger("tiros2_si") + "/"
					+ new Float(tiros_totales2).intValue());
			((TextView) findViewById(R.id.numberPicker_tres)).setText(""
					+ cv.getAsInteger("tiros3_si") + "/"
					+ new Float(tiros_totales3).intValue());
		}

		((TextView) findViewById(R.id.txtTiros1)).setText(getString(R.string.tiros1)
				+ " (" + percent(cv.getAsFloat("tiros1_si"), cv.getAsFloat("tiros1_no"))
				+ "%)");
		((TextView) findViewById(R.id.txtTiros2)).setText(getString(R.string.tiros2)
				+ " (" + percent(cv.getAsFloat("tiros2_si"), cv.getAsFloat("tiros2_no"))
				+ "%)");
		((TextView) findViewById(R.id.txtTiros3)).setText(getString(R.string.tiros3)
				+ " (" + percent(cv.getAsFloat("tiros3_si"), cv.getAsFloat("tiros3_no"))
				+ "%)");

		((TextView) findViewById(R.id.txtPuntosValoracion))
				.setText(cv.getAsString("goles"));
		((TextView) findViewById(R.id.numberPickerGolesPropia))
				.setText(cv.getAsString("goles_propia"));
	}

	/**
	 * Draws this player's shots on a fresh court copy and sets it as the court layout background.
	 * The SQL subquery picks the player's statistic ids, optionally limited to matches where
	 * rivalId is the home or away team and to the chosen quarters.
	 */
	public void loadShots(int rivalId, boolean[] cuartos) {
		String subquery = "SELECT idEstadistica FROM estadisticas AS e "
				+ "INNER JOIN partidos AS p ON p.idPartido = e.idPartido "
				+ "INNER JOIN jugadores AS j ON j.idJugador = e.idJugador "
				+ "WHERE j.idJugador = " + idJugador;
		ArrayList<Integer> selected = new ArrayList<Integer>();

		if (rivalId != 0) {
			subquery += " AND " + rivalId + " IN( p.idEquipoLocal, p.idEquipoVisitante ) ";
		}

		// Flag index i becomes idCuarto i + 1. For example, flags {true, false, true} give
		// "idCuarto IN(1, 3)"; no flags set means no quarter filter.
		for (int i = 0; i < cuartos.length; i++) {
			if (cuartos[i]) {
				selected.add(new Integer(i + 1));
			}
		}

		if (selected.size() > 0) {
			subquery += " AND idCuarto IN(" + TextUtils.join(", ", selected) + ")";
		}

		String query = "SELECT * FROM estadisticas_tiros WHERE idEstadistica IN("
				+ subquery + ")";

		Cursor cursor = Utils.db.getDatabase().rawQuery(query, null);

		// Shot rows with tiro 2 go to tiroPuerta and rows with tiro 3 go to tiroFalta; rows with
		// any other value are skipped.
		Player.Quarter cuarto = new Player.Quarter(0, 0);

		// The previous copy is recycled first, so at most one copy is held.
		if (courtBitmapMutable != null) {
			courtBitmapMutable.recycle();
			courtBitmapMutable = null;
		}

		// A mutable ARGB_8888 copy lets drawShots paint on it. PlayerActivity.courtBitmap must
		// already be loaded, or this throws a NullPointerException.
		courtBitmapMutable = PlayerActivity.courtBitmap.copy(Bitmap.Config.ARGB_8888,
				true);

		// Add shots to the quarter
		if (cursor.moveToFirst()) {
			do {
				int x = cursor.getInt(cursor.getColumnIndex("x"));
				int y = cursor.getInt(cursor.getColumnIndex("y"));
				int anotado = cursor.getInt(cursor.getColumnIndex("anotado"));
				int tipoTiro = cursor.getInt(cursor.getColumnIndex("tiro"));

				if (tipoTiro == 2) {
					cuarto.tiroPuerta(anotado, x, y);
				} else if (tipoTiro == 3) {
					cuarto.tiroFalta(anotado, x, y);
				}
			} while (cursor.moveToNext());
			// drawShots runs only when at least one row came back; otherwise the plain court copy
			// is shown.
			cuarto.drawShots(courtBitmapMutable, courtLayout);
		}

		Drawable d = new BitmapDrawable(courtBitmapMutable);

		courtLayout.setBackgroundDrawable(d);

		cursor.close();
	}

	/**
	 * Returns the made share of attempts as a truncated percentage; for example, 2 made and 1
	 * missed gives 66. With no attempts, 0/0 is NaN, and intValue turns that into 0.
	 */
	public int percent(float si, float no) {
		float total = si + no;
		return Float.valueOf((si / total) * 100f).intValue();
	}

	/**
	 * Zero-pads month and day and expects a one-based month. For example, (1990, 7, 5) gives
	 * "1990-07-05", which onCreate parses back.
	 */
	private String formatDate(int year, int month, int day) {
		String f = "" + year + "-";
		f += (month < 10 ? ("0" + month) : month) + "-";
		f += (day < 10 ? ("0" + day) : day);

		return f;
	}

	/**
	 * Asks before discarding. The dialog cannot be dismissed with back; "yes" finishes with result
	 * code 2 and "no" just closes the dialog.
	 */
	private class CancelListener implements View.OnClickListener {
		public void onClick(View v) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					PlayerEditActivity.this);
			builder.setMessage(R.string.confirmacion_descartar_cambios)
					.setCancelable(false)
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							PlayerEditActivity.this.setResult(2);

							PlayerEditActivity.this.finish();
						}
					}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/**
	 * Saves only when the nickname is non-empty; otherwise it refocuses that field and shows a
	 * toast.
	 */
	private class OKListener implements View.OnClickListener {
		public void onClick(View v) {
			ContentValues player = new ContentValues();
			String nombre = ((EditText) findViewById(R.id.txtNombre)).getText()
					.toString();
			String apellidos = ((EditText) findViewById(R.id.txtApellidos))
					.getText()
					.toString();
			String apodo = ((EditText) findViewById(R.id.txtApodo)).getText()
					.toString();
			// Spinner ids are positions, so dorsal, position and sex are stored as indexes. Weight
			// and height add their offsets back; for example, weight position 35 becomes 75.
			long dorsal = ((Spinner) findViewById(R.id.txtDorsal)).getSelectedItemId();
			long peso = ((Spinner) findViewById(R.id.txtPeso)).getSelectedItemId()
					+ peso_ini;
			long posicion = ((Spinner) findViewById(R.id.txtPosicion)).getSelectedItemId();
			long altura = ((Spinner) findViewById(R.id.txtAltura)).getSelectedItemId()
					+ altura_ini;
			long sexo = ((Spinner) findViewById(R.id.txtSexo)).getSelectedItemId();

			if (apodo.length() > 0) {
				player.put("nombre", nombre);
				player.put("apellidos", apellidos);
				player.put("apodo", apodo);
				player.put("dorsal", dorsal);
				player.put("peso", peso);
				player.put("posicion", posicion);
				player.put("altura", altura);
				player.put("sexo", sexo);
				// foto may be null or an empty string here and is stored as it is.
				player.put("foto", foto);

				DatePicker dp = (DatePicker) findViewById(R.id.datePicker1);
				player.put("fecha_nacimiento",
						formatDate(dp.getYear(), dp.getMonth() + 1, dp.getDayOfMonth()));

				// Es nuevo jugador
				if (idJugador == 0) {
					// The team id is set only on insert; updates leave the stored team unchanged.
					player.put("idEquipo", idEquipo);
					Utils.db.insertPlayer(player);
				} else {
					Utils.db.updatePlayer(idJugador, player);
				}

				// RESULT_OK lets the caller tell a save apart from a discard, which returns 2.
				PlayerEditActivity.this.setResult(Activity.RESULT_OK);
				PlayerEditActivity.this.finish();
			} else {
				((EditText) findViewById(R.id.txtApodo)).requestFocus();
				Toast.makeText(getApplicationContext(), R.string.error_sin_apodo, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * Shows three choices: camera, file picker or delete. Both pickers use request code 1, and
	 * onActivityResult handles them the same way without checking that code.
	 */
	public void imageContextDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.foto_contextmenu));
		final CharSequence[] choiceList = { getString(R.string.foto_obtener_camara),
				getString(R.string.foto_obtener_sdcard),
				getString(R.string.foto_eliminar) };
		int selected = -1; // does not select anything

		builder.setSingleChoiceItems(choiceList,
				selected,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						AlertDialog.Builder builderExit = new AlertDialog.Builder(
								PlayerEditActivity.this);

						switch (which) {
							case 0:
								// Start intent
								Intent newActivity = new Intent(PlayerEditActivity.this,
										CameraActivity.class);

								startActivityForResult(newActivity, 1);
								break;
							case 1:
								// Start intent
								Intent newActivity2 = new Intent(PlayerEditActivity.this,
										FileDialogActivity.class);

								startActivityForResult(newActivity2, 1);
								break;
							case 2: // Eliminar
								// An empty foto makes setImage look up the bare base path. Unless
								// that path is a file, the default picture is shown, and saving
								// stores no photo path.
								foto = "";
								setImage(foto);
								break;
						}

						// The chooser closes after any choice.
						dialog.cancel();
					}
				});

		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Process the intent returned (if any)
		switch (resultCode) {
			case Activity.RESULT_OK:
				String fichero = data.getStringExtra("foto");
				// Check the extension of the file before assigning it
				String[] fotoPieces = fichero.split("\\.");

				if (fotoPieces.length > 0) {
					String ext = fotoPieces[fotoPieces.length - 1].toLowerCase();

					if (ext.compareTo("jpg") == 0 || ext.compareTo("gif") == 0
							|| ext.compareTo("png") == 0 || ext.compareTo("tif") == 0
							|| ext.compareTo("jpeg") == 0) {
						foto = fichero;
						setImage(foto);
					} else {
						Toast.makeText(getApplicationContext(), R.string.imagen_no_valida,
								Toast.LENGTH_SHORT).show();
					}
				}
		}
	}

	/**
	 * Starts the photo animation and adds a touch handler. Press highlights the border; release
	 * clears it and opens the photo dialog if the finger moved under 5 pixels on both axes.
	 * Returning true on press ensures the release event is delivered.
	 */
	public void prepareImage() {
		ImageView iv = (ImageView) findViewById(R.id.imageView1);

		Animation animation = AnimationUtils.loadAnimation(this, R.anim.background);
		iv.startAnimation(animation);
		iv.setVisibility(View.VISIBLE);

		iv.setOnTouchListener(new View.OnTouchListener() {
			private float x;
			private float y;

			public boolean onTouch(View v, MotionEvent event) {
				boolean returnval = false;

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					x = event.getX();
					y = event.getY();
					v.setBackgroundDrawable(PlayerEditActivity.this.getResources()
							.getDrawable(
									R.drawable.border_selected));
					returnval = true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundDrawable(null);
					float currentX = event.getX();
					float currentY = event.getY();

					returnval = true;

					if (Math.abs(x - currentX) < 5 && Math.abs(y - currentY) < 5) {
						imageContextDialog();
					}
				}
				return returnval;
			}
		});
	}

	/**
	 * Loads a photo from Utils.api.sdcard plus the given name into the image view, or a bundled
	 * default drawable when the path is not a file. Any exception during loading is swallowed and
	 * the previous image stays.
	 */
	public void setImage(String sFileName) {
		String path = Utils.api.sdcard + sFileName;

		File imgFile = new File(path);
		if (imgFile.isFile()) {
			try {
				// The first pass reads only the dimensions; no pixels are decoded.
				BitmapFactory.Options op = new BitmapFactory.Options();
				op.inJustDecodeBounds = true;
				FileInputStream fis = new FileInputStream(path);
				BitmapFactory.decodeStream(fis, null, op);
				fis.close();

				// Find the correct scale value. It should be the power of 2.
				int width_tmp = op.outWidth;
				int height_tmp = op.outHeight;
				int scale = 1;
				// Halves the size while both halves stay at least 150. For example, 1200x900 goes
				// to 600x450 and then 300x225; the next step would give a height of 112, so it
				// stops with scale 4 and decodes at 300x225.
				while (true) {
					if (width_tmp / 2 < 150 || height_tmp / 2 < 150) {
						break;
					}
					width_tmp /= 2;
					height_tmp /= 2;
					scale *= 2;
				}
				BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
				sampleOptions.inSampleSize = scale;
				fis = new FileInputStream(path);
				Bitmap myBitmap = BitmapFactory.decodeStream(fis, null, sampleOptions);
				fis.close();

				// Rotar si fuese necesario
				Matrix mat = new Matrix();
				// Landscape images are turned 90 degrees so the view always gets a portrait
				// bitmap.
				if (myBitmap.getWidth() > myBitmap.getHeight()) {
					mat.postRotate(90);
				}
				Bitmap bMapRotate = Bitmap.createBitmap(myBitmap,
						0,
						0,
						myBitmap.getWidth(),
						myBitmap.getHeight(),
						mat,
						true);

				ImageView myImage = (ImageView) findViewById(R.id.imageView1);
				myImage.setImageBitmap(bMapRotate);

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = Math.max(options.outWidth / 2,
						options.outHeight / 2);

			} catch (Exception e) {
			}
		} else {
			ImageView myImage = (ImageView) findViewById(R.id.imageView1);
			myImage.setImageBitmap(BitmapFactory.decodeResource(getResources(),
					R.drawable.jordan));
		}
	}
}
