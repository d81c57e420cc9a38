/*
 * Exports match statistics to a CSV file and can then hand that file to an email app. onCreate
 * wires two buttons and two tabs, then runs loadFilters, applyFilters and loadList in that order,
 * because the filters read the team and player lists that loadFilters builds. Pressing export
 * starts a background thread that runs makeExport and then, if the email row is checked,
 * sendEmail. The results come back as toasts posted through a Handler. makeExport reads the option
 * checkboxes by row position, so it relies on the row order set in loadList. It also reads the
 * spinner selections, which line up by index with the players list built in applyFilters.
 */
package dorranix.pr0;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import dorranix.lite.Player;
import dorranix.lite.Team;
import dorranix.lite.Utils;

public class ExportActivity extends TabActivity {
	/**
	 * These default option values only seed the checkboxes in loadList; makeExport overwrites all
	 * four from the checkbox states before building its query.
	 */
	public boolean agruparJugador = true;
	public boolean agruparPartido = true;
	public boolean desglosarCuartos =  true;
	public boolean enviarCorreo = false;
	
	private MultipleSpinner cboJugador;
	private MultipleSpinner cboTeam;
	
	private Team allTeams;
	/**
	 * Holds the players currently offered in the player spinner, in spinner order, so index i here
	 * matches cboJugador.selected[i].
	 */
	private ArrayList<Team> teams;
	private ArrayList<Player> players;    

	/**
	 * Absolute path of the CSV to write. onActivityResult replaces it when a file ending in csv is
	 * chosen.
	 */
	private String destination;
	/**
	 * Holds the full CSV text built by makeExport; the success toast shows its length.
	 */
	private String destinationContent;
	
    private TabHost  mTabHost;
    
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		this.setContentView(R.layout.export);
		Utils.onCreate(this);
		
		// The default target is dorraNix.csv at the root of external storage until the user
		// picks another file.
		destination = Environment.getExternalStorageDirectory() + "/dorraNix.csv";
		this.setTitle(getString(R.string.app_name) + " - " + getString(R.string.exportar));
		
		// Obtengo referencias
		Button b1 = (Button) findViewById(R.id.btnExport);		
		b1.setOnClickListener(new View.OnClickListener() {	        
	        public void onClick(View arg0) {			
				// Creates the Handler in onClick, which binds it to the UI thread's looper, so the
				// toasts posted from the worker thread below run on the UI thread.
				ProgressDialog pd = ProgressDialog.show(ExportActivity.this, "", String.format(getString(R.string.export_progress_description), destination), true, false);
				Handler mHandler = new Handler();
				final Runnable mUpdateResults = new Runnable() {
				    public void run() {
				    	Toast.makeText(getApplicationContext(), String.format(getString(R.string.export_ok), destinationContent.length(), destination), Toast.LENGTH_LONG).show();
				    }
				};
				
				final Runnable mErrorExport = new Runnable() {
				    public void run() {
				    	Toast.makeText(getApplicationContext(), String.format(getString(R.string.export_error), destination), Toast.LENGTH_LONG).show();
				    }
				};
				
				final Runnable mErrorEnvio = new Runnable() {
				    public void run() {
				    	Toast.makeText(getApplicationContext(), R.string.email_error_envio, Toast.LENGTH_LONG).show();
				    }
				};

				Thread t = new Thread() {
	    			public void run() {	    				
	    				try {
	    					// Waits two seconds before exporting; an interrupt during this wait
	    					// skips the export and posts no toast.
	    					sleep(2000);
	    					boolean exported = makeExport();
		    				pd.dismiss();
	    			        // A failed write reports an error and never attempts the email. A
	    			        // successful write shows the success toast unless the email step is
	    			        // chosen and fails.
	    			        if (!exported) {
	    			        	mHandler.post(mErrorExport);
	    			        } else if (enviarCorreo) {
	    						if (sendEmail()) {
	    	    			        mHandler.post(mUpdateResults);
	    						} else {
	    	    			        mHandler.post(mErrorEnvio);	    							
	    						}
	    			        } else {
	    			        	mHandler.post(mUpdateResults);
	    			        }
	    		  		} catch (InterruptedException e) {
	    		  	    	e.printStackTrace();
	    		  		}
	    			}
	    		};
	    		t.start();	                    
	        }
	    });	
		
        Button b2 = (Button) findViewById(R.id.btnExportDest);
		b2.setOnClickListener(new View.OnClickListener() {	        
	        public void onClick(View arg0) {			
				Intent newActivity2 = new Intent(ExportActivity.this, FileDialogActivity.class);
				startActivityForResult(newActivity2, 1);
	        }
	    });
       
        mTabHost = getTabHost();
        mTabHost.setup();

        mTabHost.addTab(mTabHost.newTabSpec("tab_test1")
                        .setIndicator(getString(R.string.configuracion), getResources()
                                        .getDrawable(R.drawable.config2))
                        .setContent(R.id.listView1));
        
        mTabHost.addTab(mTabHost.newTabSpec("tab_test2")
                .setIndicator(getString(R.string.filtros), getResources()
                                .getDrawable(R.drawable.filter))
                .setContent(R.id.listView2));
        
        this.prepareTabs(mTabHost);
        
        cboJugador = (MultipleSpinner) findViewById(R.id.cboJugador); 
        cboTeam = (MultipleSpinner) findViewById(R.id.cboTeam);
        // loadFilters must run before applyFilters, which reads teams and allTeams and fills both
        // spinners found just above.
        this.loadFilters();
        this.applyFilters();        
		this.loadList();
	}

	/**
	 * Assumes each tab indicator is a RelativeLayout whose second child is the label TextView, and
	 * applies the tab_height and tab_textsize dimensions to every tab.
	 */
	public void prepareTabs(TabHost mTabHost) {
	    int height = (int) getResources().getDimension(R.dimen.tab_height);
	    int textSize = (int) getResources().getDimension(R.dimen.tab_textsize);

	    for(int i=0;i<mTabHost.getTabWidget().getChildCount();i++)
	    {
            RelativeLayout v = (RelativeLayout) mTabHost.getTabWidget().getChildAt(i);
            TextView tv = (TextView)v.getChildAt(1);
            tv.setTextSize(textSize);
            v.getLayoutParams().height = height;
	    }
	}

	
	/**
	 * Builds teams from selectTeams, whose columns are id then name. For each team it builds
	 * players from selectPlayers, whose columns are id, dorsal and apodo. allTeams is a
	 * pseudo-team with id 0 whose players array holds every player of every team, in cursor order.
	 */
	public void loadFilters() {
		Cursor c;  
		Team t;
		Player p;
		
		c = Utils.db.selectTeams();
		allTeams = new Team(0, "");
		teams = new ArrayList<Team>();
		players = new ArrayList<Player>();
		Cursor c2;
		
		if (c.moveToFirst()) {		
			do {          
				t = new Team(c.getInt(0), c.getString(1));
				teams.add(t);
								
				c2 = Utils.db.selectPlayers(t.id);
				if (c2.moveToFirst()){
					do {
						p = new Player(c2.getInt(0), t);
						p.setTeam(t);
						p.apodo = c2.getString(2);
						p.dorsal = c2.getInt(1);
						players.add(p);						
					} while(c2.moveToNext());
				}				
				c2.close();				
			} while(c.moveToNext());
		}		
		c.close();
		
		// Copies the flat list into allTeams so that applyFilters can refilter from the full set
		// each time the team selection changes.
		allTeams.players = new Player[players.size()];
		for (int i = 0; i < players.size(); i++) {
			allTeams.players[i] = players.get(i);
		}		
	}
	
	public void applyFilters() {
		int i;
		ArrayList<String> teamsString = new ArrayList<String>();
		for (i = 0; i < teams.size(); i++) {
			teamsString.add(teams.get(i).toString());			
		}

		// Each time the team selection changes, the listener rebuilds players and the player
		// spinner. It keeps only the players whose team id is checked.
		cboTeam.setItems(teamsString, getString(R.string.todo_equipo), new MultipleSpinner.MultiSpinnerListener() {
			public void onItemsSelected(boolean[] selected) {
				int i;
				ArrayList<Integer> checkedTeams = new ArrayList<Integer>();
				for(i=0;i<selected.length;i++) {
					if (selected[i]){
						checkedTeams.add(new Integer(teams.get(i).id));
					}
				}
				
				// Replaces players rather than clearing it, keeping allTeams order. For example,
				// with team A holding players 1 and 2 and team B holding player 3, checking only B
				// gives players = [3], so cboJugador.selected[0] then refers to player 3.
				players = new ArrayList<Player>();
				Player[] allPlayers;
				allPlayers = allTeams.players; 
				ArrayList<String> playersString = new ArrayList<String>();
				for (i = 0; i < allPlayers.length; i++) {
					Team currentTeam = allPlayers[i].getTeam(); 
					if (checkedTeams.indexOf(currentTeam.id) != -1) {
						players.add(allPlayers[i]);
						playersString.add(allPlayers[i].getTeam()+ "\r\n" + allPlayers[i].dorsal +  ") " + allPlayers[i].apodo);
					}
				}
				cboJugador.setItems(playersString, getString(R.string.todo_equipo), new MultipleSpinner.MultiSpinnerListener() {
					public void onItemsSelected(boolean[] selected) {							
					}
				});
			}
		});
		
		// Calls the listener once with every team checked, so the player spinner starts filled
		// with all players.
		boolean[] selected = new boolean[teams.size()];
		for (i = 0; i< selected.length; i++)
			selected[i] = true;
				
		cboTeam.getListener().onItemsSelected(selected);		
	}
		
	public void loadList() {
        ArrayList<HashMap<String, String>> mylist = new ArrayList<HashMap<String, String>>();

        ListView lv1 = (ListView) findViewById(R.id.listView1);
        
        lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> a, View v, int position, long id) {
			    // Tapping anywhere on a row toggles its checkbox. makeExport later reads that
			    // visible state straight from the row views.
			    CheckBox cb = (CheckBox) v.findViewById(R.id.CHECK);
			    cb.setChecked(!cb.isChecked()); 
			}  
		});

		String[] items_title = getResources().getStringArray(R.array.export_title);
		String[] items_description = getResources().getStringArray(R.array.export_description);
		
        // Rows are added in the order email, player grouping, match grouping, quarters. This is
        // why the arrays are indexed 3, 0, 1, 2 here and why makeExport reads children 0 to 3 in
        // that sense.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("TITULO", items_title[3]);
        map.put("DESCRIPCION", items_description[3]);
        map.put("CHECK", enviarCorreo ? "1" : "0");
        mylist.add(map);
		
        HashMap<String, String> map1 = new HashMap<String, String>();
		map1.put("TITULO", items_title[0]);
		map1.put("DESCRIPCION", items_description[0]);
		map1.put("CHECK", agruparJugador ? "1" : "0");
		mylist.add(map1);

		HashMap<String, String> map2 = new HashMap<String, String>();
		map2.put("TITULO", items_title[1]);
		map2.put("DESCRIPCION", items_description[1]);
		map2.put("CHECK", agruparPartido ? "1" : "0");
		mylist.add(map2);

		HashMap<String, String> map3 = new HashMap<String, String>();
		map3.put("TITULO", items_title[2]);
		map3.put("DESCRIPCION", items_description[2]);
		map3.put("CHECK", desglosarCuartos ? "1" : "0");
		mylist.add(map3);

		SimpleAdapter mSchedule = new SimpleAdapter (	this, mylist, R.layout.export_row,
				  new String[] {"TITULO", "DESCRIPCION", "CHECK"},
				  new int[] {R.id.TITULO, R.id.DESCRIPCION, R.id.CHECK});

		// For the CHECK view the binder sets the checked state from the "1" or "0" string and
		// returns true, so SimpleAdapter does not try to bind it as text. Returning false for the
		// title and description leaves their default text binding in place.
		mSchedule.setViewBinder(new SimpleAdapter.ViewBinder() {
			public boolean setViewValue(View view, Object data, String txt) {
			boolean result = false;				    
			if (view.getId() == R.id.CHECK) {
			   result = true;
			   ((CheckBox)view).setChecked(txt.compareTo("1") == 0);
			}
			return result;
		   }
		});	

		lv1.setAdapter(mSchedule);         
 	}		
	
	/**
	 * Turns the current cursor row into values keyed by column name. Commas in a value become
	 * spaces so they cannot split a CSV field, and a null becomes "0"; for example a null paradas
	 * is written as 0.
	 */
	public ContentValues autocompletar(Cursor c) {
		String val;
		ContentValues cv = new ContentValues();
		int i;
		for (i = 0; i < c.getColumnCount(); i++) {
			val = c.getString(i);
			if (val != null) {
				val = val.replace(",", " ");
			} else {
				val = "0";
			}
		    cv.put(c.getColumnName(i), val);
		}
		return cv;
	}
	
	/**
	 * Returns the name of the first account of type com.google, but only if it contains "@".
	 * Otherwise, including when there are no accounts, it returns null.
	 */
	public String getEmail() {
		  AccountManager accountManager = AccountManager.get(this); 
		  Account[] accounts = accountManager.getAccountsByType("com.google"); 
		  List<String> possibleEmails = new LinkedList<String>();

		  for (Account account : accounts) {
		    possibleEmails.add(account.name);
		  }

		  String strEmail = null;
		  
		  if(!possibleEmails.isEmpty() && possibleEmails.get(0) != null){
		      strEmail = possibleEmails.get(0);
		      if (strEmail.indexOf("@") == -1) {
		    	  strEmail = null;
		      }
		  }
		  return strEmail;
	}
		
	public boolean sendEmail() {
		try {					
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

			String address = getEmail();
			String subject = String.format(getString(R.string.email_subject), getString(R.string.app_name));
			String emailtext = "";
			
			emailtext += getResources().getStringArray(R.array.export_title)[0] + ": " +
					(agruparJugador ? getString(R.string.yes) : getString(R.string.no)) + 
					"\r\n";
			
			emailtext += getResources().getStringArray(R.array.export_title)[1] + ": " +
					(agruparPartido ? getString(R.string.yes) : getString(R.string.no)) + 
					"\r\n";

			emailtext += getResources().getStringArray(R.array.export_title)[2] + ": " +
					(desglosarCuartos ? getString(R.string.yes) : getString(R.string.no)) + 
					"\r\n";
			
			emailIntent.setType("text/plain");
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { address });
            
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
			emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse("file://" + destination));
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailtext);
			startActivity(emailIntent);	
		} catch(Throwable t) {
			return false;
		}		
		return true;
	}
	
	public boolean makeExport() {
		Cursor c;
		String query;
		int i;
		ContentValues reg = new ContentValues();
		ListView lv;
		lv = (ListView) findViewById(R.id.listView1);
		
		/* Obtenemos el estado actual de los items*/
		agruparJugador = ((CheckBox) lv.getChildAt(1).findViewById(R.id.CHECK)).isChecked();
		agruparPartido = ((CheckBox) lv.getChildAt(2).findViewById(R.id.CHECK)).isChecked();
		desglosarCuartos = ((CheckBox) lv.getChildAt(3).findViewById(R.id.CHECK)).isChecked();
		enviarCorreo = ((CheckBox) lv.getChildAt(0).findViewById(R.id.CHECK)).isChecked();		
		destinationContent = new String();
		
		// With any grouping option on, the query sums every statistic over the chosen groups. With
		// none, the else branch lists one row per statistics record.
		if (agruparJugador || agruparPartido || desglosarCuartos) {
			String selectStatement = new String(); 
			String fromStatement = "partidos AS p " +
			"INNER JOIN estadisticas AS pe ON pe.idPartido = p.idPartido " +
			"INNER JOIN jugadores AS j ON j.idJugador = pe.idJugador " +
			"INNER JOIN equipos AS e ON e.idEquipo = p.idEquipoLocal " +			
			"INNER JOIN equipos AS e2 ON e2.idEquipo = p.idEquipoVisitante ";
			String whereStatement = " 1 = 1 ";
			// The player filter is added only when either spinner is not fully selected. It
			// collects the ids of the players whose spinner entry is checked, using the index
			// alignment between players and cboJugador.selected.
			if (!cboJugador.allSelected || !cboTeam.allSelected) {
				ArrayList<Integer> playerFilter = new ArrayList<Integer>();
				for (i = 0; i < players.size(); i++){
					if (cboJugador.selected[i]) {
						playerFilter.add(players.get(i).id);	
					}
				}				
				whereStatement += " AND j.idJugador IN(" + TextUtils.join(",", playerFilter) + ") "; 
			}
			String orderStatement = "p.fecha, j.idEquipo, j.dorsal"; 
			
			ArrayList<String> groupStatement = new ArrayList<String>();
			// Each option adds its columns and a GROUP BY key. For example, match plus player
			// grouping gives GROUP BY pe.idPartido,pe.idJugador, which is one summed row per
			// player per match.
			if (agruparPartido) {
				selectStatement += "p.fecha, p.idEquipoLocal, j.idEquipo, e.nombre AS local, e2.nombre AS visitante ";				
				groupStatement.add("pe.idPartido");
			}
			
			if (agruparJugador){
				// The comma is added only after earlier columns. At least one option is on in this
				// branch, so selectStatement is never empty when the aggregate list below, which
				// begins with a comma, is appended.
				if (selectStatement.length() > 0) {
					selectStatement += ",";
				}				
				selectStatement += "e3.nombre AS equipo, j.apodo AS idJugador";
				// The e3 join gives the player's own team name, while e and e2 give the home and
				// away team names of the match.
				fromStatement += "INNER JOIN equipos AS e3 ON e3.idEquipo = j.idEquipo ";
				
				groupStatement.add("pe.idJugador");				
			}
			
			if (desglosarCuartos){
				if (selectStatement.length() > 0) {
					selectStatement += ",";
				}				
				selectStatement += "idCuarto";
				
				orderStatement += ", idCuarto ASC";
				groupStatement.add("pe.idCuarto");				
			}

			selectStatement += ", sum( pe.goles ) AS puntos, sum( pe.goles_propia ) AS goles_propia, sum( pe.tiros1_si ) AS tiros1_si, sum( pe.tiros1_no ) AS tiros1_no, sum( pe.tiros2_si ) AS tiros2_si, sum( pe.tiros2_no ) AS tiros2_no,"+
							   "sum( pe.tiros3_si ) As tiros3_si, sum( pe.tiros3_no ) AS tiros3_no, sum( pe.tarjetas_rojas ) AS tarjetas_rojas, sum( pe.tarjetas_amarillas ) AS tarjetas_amarillas,"+
							   "sum( pe.recuperaciones ) AS recuperaciones, sum( pe.perdidas ) AS perdidas, sum( pe.fueras_juego ) AS fueras_juego, sum( pe.asistencias ) AS asistencias, "+
							   "sum( pe.paradas ) AS paradas, sum( pe.faltas_recibidas ) AS faltas_recibidas, sum( pe.faltas_cometidas ) AS faltas_cometidas ";

			query = "SELECT " + selectStatement + " FROM " + fromStatement + " WHERE " + whereStatement + " GROUP BY " + TextUtils.join(",", groupStatement) + " ORDER BY " + orderStatement;
			
		} else {
			// The ungrouped query returns each statistics row with match, team, player and quarter
			// details, and applies the same optional player filter.
			query = "SELECT p.fecha, p.idEquipoLocal, j.idEquipo, e.nombre AS local, e2.nombre AS visitante, j.dorsal, j.apodo AS idJugador, pe.idCuarto, " +
					"pe.goles AS puntos, pe.goles_propia AS goles_propia, pe.tiros1_si, pe.tiros1_no, "+
					"pe.tiros2_si, pe.tiros2_no, pe.tiros3_si, pe.tiros3_no," +
					"pe.tarjetas_rojas, pe.tarjetas_amarillas, pe.recuperaciones, pe.perdidas, pe.fueras_juego, pe.asistencias," +
					"pe.paradas, pe.faltas_recibidas, pe.faltas_cometidas " +
			"FROM partidos AS p " +
			"INNER JOIN estadisticas AS pe ON pe.idPartido = p.idPartido " +
			"INNER JOIN jugadores AS j ON j.idJugador = pe.idJugador " +
			"INNER JOIN equipos AS e ON e.idEquipo = p.idEquipoLocal " +
			"INNER JOIN equipos AS e2 ON e2.idEquipo = p.idEquipoVisitante " +
			"WHERE 1 = 1 ";
			if (!cboJugador.allSelected || !cboTeam.allSelected) {
				ArrayList<Integer> playerFilter = new ArrayList<Integer>();
				for (i = 0; i < players.size(); i++){
					if (cboJugador.selected[i]) {
						playerFilter.add(players.get(i).id);	
					}
				}				
				query += " AND j.idJugador IN(" + TextUtils.join(",", playerFilter) + ") "; 
			}
			query += "ORDER BY p.fecha, p.idEquipoLocal, pe.idCuarto ASC, j.dorsal";
		}
		
		c = Utils.db.getDatabase().rawQuery(query,	new String[]{});
		if (c.moveToFirst()) {		
			// Header row: each column name is looked up as a string resource to get a readable
			// label. When no resource exists, getString throws, and the raw column name with
			// escaped commas is used instead. idEquipo and idEquipoLocal are left out of both the
			// header and the data rows.
			for (i = 0; i < c.getColumnCount(); i++) {
				int id = getResources().getIdentifier(c.getColumnName(i), "string", getPackageName());
			    try {
			    	if ((c.getColumnName(i).compareTo("idEquipo") != 0) && (c.getColumnName(i).compareTo("idEquipoLocal") != 0))
			    	destinationContent = destinationContent.concat(getString(id) + ",");			           	
				} catch (Exception e) {
					destinationContent = destinationContent.concat(c.getColumnName(i).replace(",", "\\,") + ",");
				}
			}
			destinationContent = destinationContent.concat("\r\n");
			
			// Data rows: each cursor row goes through autocompletar, and its values are written in
			// column order. Each value, including the last, is followed by a comma, and each row
			// ends with CRLF.
			do {
				reg = autocompletar(c) ;
			    for (i = 0; i < c.getColumnCount(); i++) {
			           if ((c.getColumnName(i).compareTo("idEquipo") != 0) && (c.getColumnName(i).compareTo("idEquipoLocal") != 0))
  			           destinationContent = destinationContent.concat(reg.getAsString(c.getColumnName(i)) + ",");
			    }
			    destinationContent = destinationContent.concat("\r\n");
		    } while(c.moveToNext());
		}
		c.close();
		
		try {
			File myFile = new File(destination);
			FileOutputStream fOut;
		
			// Writes with the platform default charset and replaces any existing file at
			// destination. Any IOException while writing returns false, which shows the export
			// error toast.
			fOut = new FileOutputStream(myFile);
		
			OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
			myOutWriter.write(destinationContent);
			myOutWriter.close();
			fOut.close();
		} catch (IOException e) {
			return false;
		}
		return true;
	}
	
	/**
	 * FileDialogActivity returns the chosen name in the "foto" extra. The name is accepted only
	 * when its last dot-separated piece is csv in any case; for example "datos.CSV" splits into
	 * ["datos", "CSV"] and is accepted. The accepted name is prefixed with Utils.api.sdcard to
	 * form destination.
	 */
	public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){          
			String file = data.getStringExtra("foto");
			String[] filePieces = file.split("\\.");
			if (filePieces.length > 0) {
				if (filePieces[filePieces.length - 1].toLowerCase().compareTo("csv") == 0) {
					destination = Utils.api.sdcard + file;
					Toast.makeText(getApplicationContext(), 
						String.format(getString(R.string.export_fichero_seleccionado), destination), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getApplicationContext(), 
						String.format(getString(R.string.export_fichero_no_seleccionado), destination), Toast.LENGTH_SHORT).show();
                 	}
			}
		}
	}     	      		
}
