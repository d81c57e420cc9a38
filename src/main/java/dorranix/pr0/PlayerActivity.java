/*
 * Shows one team's players in three tabs: a roster list that opens an editor, a checklist for
 * marking who is in the lineup, and a statistics view with a shot map drawn on a court image. When
 * the activity is created it loads the team from the "idEquipo" intent extra and calls read(),
 * which rebuilds both lists and the player spinner. Changing the player spinner, the quarter
 * multi-spinner or the average checkbox reloads the figures through loadStats and the court
 * through loadShots. Index 0 of team.players stands for the whole team, so each list position p
 * maps to team.players[p + 1]. Lineup flags live only in memory until onStop writes them back
 * through guardarAlineacion.
 */
package dorranix.pr0;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import dorranix.lite.Match;
import dorranix.lite.Player;
import dorranix.lite.Team;
import dorranix.lite.Utils;

/**
 * Hosts the tabs and keeps the loaded team, the player picked by the last click or long click, and
 * the court bitmaps between event handlers.
 */
public class PlayerActivity extends TabActivity {
    private TabHost mTabHost;
    public Team team;
    private MultipleSpinner cboCuartos;
    private Spinner cboJugadores;
    public Player player;
    /**
     * Shared by every instance because it is static: the unmodified court image, decoded once in
     * onCreate and used as the source of each drawing copy.
     */
    public static Bitmap courtBitmap;
    /**
     * Writable copy of the court that shot markers are drawn on; it is replaced, and the old one
     * recycled, on each loadShots call.
     */
    private Bitmap courtBitmapMutable;
    private LinearLayout courtLayout;
    private ListView lv1, lv2;
    private MultiDirectionSlidingDrawer mDrawer;
    private CheckBox chkMedia;
    
    /**
     * This is called when the activity is being destroyed
     */
    @Override
    public void onDestroy() {
    	// Recycling the shared image and setting it to null makes the next onCreate decode it
    	// again instead of using a recycled bitmap.
    	courtBitmap.recycle();
    	courtBitmapMutable.recycle();
    	courtBitmap = null;
    	courtBitmapMutable = null;
        // Notify call to super.
        super.onDestroy();
    }
    
    @Override
    public void onContentChanged(){
    	super.onContentChanged();
    	// setContentView in onCreate triggers this callback, so the drawer is looked up and
    	// toggled once the player layout is in place.
    	mDrawer = (MultiDirectionSlidingDrawer) findViewById(R.id.drawer);
    	// Abrimos o cerramos el drawer al cargar el contenido
    	mDrawer.toggle();
    }
    
    @Override
    public void onStop(){
    	super.onStop();
    	// Runs each time the activity leaves the screen, so lineup changes made by tapping the
    	// checklist are saved without an explicit save action.
    	guardarAlineacion();
    }
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);  
        // Si es la primera vez que se comprueban las imagenes
        if(courtBitmap == null){
	        // Cargamos el bitmap de la cancha con opcion amigable con la memoria
	        BitmapFactory.Options options = new BitmapFactory.Options();
	        options.inPurgeable = true;
	        // inPurgeable lets the system free the decoded pixels under memory pressure and decode
	        // them again when they are needed.
	        courtBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.court, options);
        }
        setContentView(R.layout.player);
		// Cargamos datos iniciales
		Utils.onCreate(this);
        // Obtenemos el ancho y alto de la galeria
        Utils.IMAGE_WIDTH = (int) getResources().getDimension(R.dimen.galeria_ancho);
        Utils.IMAGE_HEIGHT = (int) getResources().getDimension(R.dimen.galeria_alto);
        // Obtenemos referencia al layout de la cancha
        courtLayout = (LinearLayout) findViewById(R.id.linearLayoutTiros);
        // The extra must hold the team id as a decimal string; the Integer constructor throws
        // NumberFormatException for a missing or non-numeric value.
        int idEquipo = new Integer(getIntent().getStringExtra("idEquipo"));
        team = new Team(idEquipo, Utils.db.selectTeam(idEquipo).getAsString("nombre"));
        cboCuartos = (MultipleSpinner) findViewById(R.id.cboCuarto);
        cboJugadores = (Spinner) findViewById(R.id.cboJugador);
        chkMedia = (CheckBox) findViewById(R.id.chkMedia);
        
		// Declaramos los distintos Tab
		mTabHost = getTabHost();
		mTabHost.setup();
		mTabHost.addTab(mTabHost
				.newTabSpec("tab_test1")
				.setIndicator(getString(R.string.plantilla_jugadores), getResources().getDrawable(R.drawable.jugadores_off))
				.setContent(R.id.linearLayoutListView1));
		
		mTabHost.addTab(mTabHost
				.newTabSpec("tab_test2")
				.setIndicator(getString(R.string.alineacion), getResources().getDrawable(R.drawable.jugadores))
				.setContent(R.id.linearLayoutListView2));
		
		mTabHost.addTab(mTabHost
				.newTabSpec("tab_test3")
				.setIndicator(getString(R.string.estadisticas), getResources().getDrawable(R.drawable.jugadores_stats))
				.setContent(R.id.linearLayoutStats));
		
		// Must run after all three tabs are added, because it resizes the indicator views that
		// addTab creates.
		prepareTabs(mTabHost);
		// Seleccionamos inicialmente el primero
		mTabHost.setCurrentTab(0);
		
		// read() returns the count without the whole-team entry, so zero means the team has no
		// real players and the user is told so instead of being told to tap one.
		if(read() == 0){
			Toast.makeText(getApplicationContext(), R.string.sin_jugadores, Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(getApplicationContext(), R.string.pulsar_jugador, Toast.LENGTH_SHORT).show();
		}
		setTitle(team.getName() + " - " + getString(R.string.jugadores));
    }
    
    /**
     * Gives every tab indicator the height and text size from the dimension resources. Each
     * indicator is cast to RelativeLayout and its second child to TextView, so the tab indicator
     * layout must keep that shape.
     */
    public void prepareTabs(TabHost mTabHost){
    	int alto = (int) getResources().getDimension(R.dimen.tab_height);
    	int tamanoFuente = (int) getResources().getDimension(R.dimen.tab_textsize);
    	for (int i = 0; i < mTabHost.getTabWidget().getChildCount(); i++) {
    	     RelativeLayout child =  (RelativeLayout) mTabHost.getTabWidget().getChildAt(i);
    	     ((TextView) child.getChildAt(1)).setTextSize(tamanoFuente);
    	     child.getLayoutParams().height = alto;
    	}
    }

	/**
	 * Guardar alineacion en la base de datos
	 */
    public void guardarAlineacion(){
    	// Creamos valores
    	ContentValues cv = new ContentValues();
    	
    	// The loop starts at 1, so the whole-team entry at index 0 is never written; the same
    	// ContentValues is reused because each pass overwrites its one key.
    	int cantidadJugadores = team.players.length;
    	
    	// Recorremos los jugadores alineamos o desalineado de cara a la base de datos
   		for(int i=1; i < cantidadJugadores; i++){
   			// Obtenemos alineacion
   			cv.put("alineado", team.players[i].alineado);
   			// Actualizamos base de datos
   			Utils.db.updatePlayer(team.players[i].id, cv);
   		}
    }
    
    /**
     * Parses a yyyy-MM-dd string and formats it with the pattern from the date_format resource; if
     * parsing fails the exception is swallowed and the input comes back unchanged.
     */
    public String formatDate(String fecha){
	    SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd");
	    SimpleDateFormat postFormater = new SimpleDateFormat(getString(R.string.date_format));
	    try {
	        Date dateObj = curFormater.parse(fecha);
	        fecha = postFormater.format(dateObj);
	    } catch (Exception e) {}
    	return fecha;
    }
    
    /**
     * Leer los jugadores del equipo y cargarlos en los ListView y el combobox
     * @return Cantidad de jugadores del equipo
     */
    public int read(){
    	// Obtenemos ListView
    	lv1 = (ListView) findViewById(R.id.listView1);
    	lv2 = (ListView) findViewById(R.id.listView2);
    	// The old array is dropped before loadPlayers fills it again from the database.
    	team.players = null;
        // Cargamos jugadores
    	team.loadPlayers(null, null);
    	// Index 0 is the whole-team entry; its nickname is replaced with the upper-cased label so
    	// it reads as the "all players" choice in the spinner.
    	team.players[0].apodo = getString(R.string.todo_equipo).toUpperCase();
    	// playerList keeps index 0 for the spinner, where position 0 means the whole team;
    	// playerSubList leaves it out for the two lists, which show real players only.
    	ArrayList<Player> playerList = new ArrayList<Player>();
    	ArrayList<Player> playerSubList = new ArrayList<Player>();
    	for(int j = 0; j < team.players.length; j++){
    		playerList.add(team.players[j]);
    		if(j > 0){
    			// Agregamos todos los jugadores, menos el fantasma
        		playerSubList.add(team.players[j]);
    		}
    	}
    	// Cargamos jugadores en el ListView
    	Player.PlayerAdapter adapter = new Player.PlayerAdapter(this, android.R.layout.simple_list_item_1, playerSubList);
    	lv1.setAdapter(adapter);
    	lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                // List position 0 is team.players[1], because the sublist skips the whole-team
                // entry.
                player = (Player) team.players[position + 1];
                Intent newActivity = new Intent(PlayerActivity.this, PlayerEditActivity.class);
                newActivity.putExtra("idJugador", String.valueOf(player.id));
                newActivity.putExtra("idEquipo", String.valueOf(team.id));
                startActivityForResult(newActivity, 1);
            }
        });
    	lv1.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
    		@Override
        	public boolean onItemLongClick(AdapterView<?> adapter, View view, int position, long id) {
                player = (Player) team.players[position + 1];
                // Remembers which player was long-pressed so onContextItemSelected can act on it;
                // returning false lets the registered context menu open.
                return false;
        	}
    	});
    	
    	adapter = new Player.PlayerAdapter(this, android.R.layout.simple_list_item_checked, playerSubList);
    	lv2.setAdapter(adapter);
    	lv2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                Player pl = (Player) team.players[position + 1];
            	// Toggles the player's lineup flag in memory. When the count of aligned players
            	// has reached the limit, a tap only clears: with a limit of 5 and 5 aligned,
            	// tapping an aligned player removes it, and tapping one not aligned leaves it out.
            	int max_alineados = Match.maximoAlineacion;
            	if(team.getAligned() >= max_alineados){
            		pl.alineado = false;
            	}else{
            		pl.alineado = !pl.alineado;
            	}
            	// The row background follows the final flag, so a tap refused at the limit still
            	// shows the row as not selected.
            	if(pl.alineado){
            		((LinearLayout) view).setBackgroundResource(R.drawable.border_selected);
            	}else{
            		((LinearLayout) view).setBackgroundResource(R.drawable.border_soft);
            	}
            }
        });
    	lv2.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
    		@Override
        	public boolean onItemLongClick(AdapterView<?> adapter, View view, int position, long id) {
                player = (Player) team.players[position + 1];
                return false;
        	}
    	});
    	
    	// Cargamos los jugadores en el combobox
    	adapter = new Player.PlayerAdapter(this, android.R.layout.simple_dropdown_item_1line, playerList);
    	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        cboJugadores.setAdapter(adapter);
        // Every change of quarter selection reloads both the numbers and the shot map, using the
        // spinner's selected item id as the index into team.players.
        cboCuartos.setItems(Utils.api.quarterNames(false), getString(R.string.cuarto_todos), new MultipleSpinner.MultiSpinnerListener() {
			@Override
			public void onItemsSelected(boolean[] selected) {
				loadStats((int) cboJugadores.getSelectedItemId(), cboCuartos.selected);
				loadShots((int) cboJugadores.getSelectedItemId(), cboCuartos.selected);
			}
        });
        cboJugadores.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// The spinner position is used directly as the index into team.players, so
				// position 0 loads the team-wide totals.
				loadStats(position, cboCuartos.selected);
				loadShots(position, cboCuartos.selected);
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
        });
        
        chkMedia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only the numbers depend on the average option, so the shot map is not redrawn
				// here.
				loadStats((int) cboJugadores.getSelectedItemId(), cboCuartos.selected);
			}
		});

        registerForContextMenu(lv1);
        registerForContextMenu(lv2);
        // Forzamos a que cargue las estadisticas
        cboJugadores.getOnItemSelectedListener().onItemSelected(null, null, 0, 0);
    	// Minus one for the whole-team entry, so a team with three players returns 3.
    	return team.players.length - 1;
    }
    
    /**
     * Fills the statistics tab for team.players[playerId] with totals over the chosen quarters, or
     * per-match averages when the checkbox is ticked and the player has at least one match.
     */
    public void loadStats(int playerId, boolean[] cuartos){
    	Player currentPlayer = team.players[playerId];
    	ContentValues cv = Utils.db.selectTeamStats(team.id, currentPlayer.id, cuartos);
    	// With one match or none an average equals the total, so the checkbox row is hidden.
    	if(currentPlayer.matchCount <= 1){
    		// Datos de un solo partido, no puede ser media
    		((TableRow)chkMedia.getParent()).setVisibility(View.GONE);
    	}else{
    		// Datos de mas de un partido, puede ser media
    		((TableRow)chkMedia.getParent()).setVisibility(View.VISIBLE);
    		chkMedia.setText(" " + String.format(getString(R.string.partidos_jugados), currentPlayer.matchCount));
    	}
    	// Each counter is divided by the match count, so 7 goals over 2 matches shows 3.5. The
    	// shot counters are left unrounded here because they are summed and rounded when
    	// displayed.
    	if(chkMedia.isChecked() && currentPlayer.matchCount > 0){
    		cv.put("goles", Utils.roundTwoDecimals(cv.getAsFloat("goles") / currentPlayer.matchCount));
    		cv.put("goles_propia", Utils.roundTwoDecimals(cv.getAsFloat("goles_propia") / currentPlayer.matchCount));
    		cv.put("tarjetas_amarillas", Utils.roundTwoDecimals(cv.getAsFloat("tarjetas_amarillas") / currentPlayer.matchCount));
    		cv.put("asistencias", Utils.roundTwoDecimals(cv.getAsFloat("asistencias") / currentPlayer.matchCount));
    		cv.put("perdidas", Utils.roundTwoDecimals(cv.getAsFloat("perdidas") / currentPlayer.matchCount));
    		cv.put("faltas_recibidas", Utils.roundTwoDecimals(cv.getAsFloat("faltas_recibidas") / currentPlayer.matchCount));
    		cv.put("faltas_cometidas", Utils.roundTwoDecimals(cv.getAsFloat("faltas_cometidas") / currentPlayer.matchCount));
    		cv.put("recuperaciones", Utils.roundTwoDecimals(cv.getAsFloat("recuperaciones") / currentPlayer.matchCount));
    		cv.put("tarjetas_rojas", Utils.roundTwoDecimals(cv.getAsFloat("tarjetas_rojas") / currentPlayer.matchCount));
    		cv.put("fueras_juego", Utils.roundTwoDecimals(cv.getAsFloat("fueras_juego") / currentPlayer.matchCount));
    		cv.put("paradas", Utils.roundTwoDecimals(cv.getAsFloat("paradas") / currentPlayer.matchCount));
    		cv.put("tiros1_si", cv.getAsFloat("tiros1_si") / currentPlayer.matchCount);
    		cv.put("tiros1_no", cv.getAsFloat("tiros1_no") / currentPlayer.matchCount);
    		cv.put("tiros2_si", cv.getAsFloat("tiros2_si") / currentPlayer.matchCount);
    		cv.put("tiros2_no", cv.getAsFloat("tiros2_no") / currentPlayer.matchCount);
    		cv.put("tiros3_si", cv.getAsFloat("tiros3_si") / currentPlayer.matchCount);
    		cv.put("tiros3_no", cv.getAsFloat("tiros3_no") / currentPlayer.matchCount);
    	}
    	// Pegamos las estadisticas del jugador
		((TextView) findViewById(R.id.numberPicker2)).setText(cv.getAsString("asistencias")); // Asistencias
		((TextView) findViewById(R.id.numberPicker3)).setText(cv.getAsString("tarjetas_amarillas")); // T. Amarillas
		((TextView) findViewById(R.id.numberPicker4)).setText(cv.getAsString("tarjetas_rojas")); // T. Rojas
		((TextView) findViewById(R.id.numberPickerFuerasJuego)).setText(cv.getAsString("fueras_juego")); // Fueras de juego
		((TextView) findViewById(R.id.numberPicker5)).setText(cv.getAsString("recuperaciones")); // Recuperaciones
		((TextView) findViewById(R.id.numberPicker6)).setText(cv.getAsString("perdidas")); // Perdidas
		((TextView) findViewById(R.id.numberPicker7)).setText(cv.getAsString("paradas")); // Paradas
		((TextView) findViewById(R.id.numberPicker8)).setText(cv.getAsString("faltas_cometidas")); // Faltas cometidas
		((TextView) findViewById(R.id.numberPicker9)).setText(cv.getAsString("faltas_recibidas")); // Faltas recibidas
		// Total tiros
		float tiros_totales1 = cv.getAsFloat("tiros1_si") + cv.getAsFloat("tiros1_no");
		float tiros_totales2 = cv.getAsFloat("tiros2_si") + cv.getAsFloat("tiros2_no");
		float tiros_totales3 = cv.getAsFloat("tiros3_si") + cv.getAsFloat("tiros3_no");
		
		// With averages on, both numbers are shown rounded to two decimals; otherwise they are cut
		// to whole numbers. This test ignores the match count, so a ticked box for a player with
		// no matches shows raw totals in decimal form.
		if(chkMedia.isChecked()){
	    	((TextView) findViewById(R.id.numberPicker_uno)).setText(Utils.roundTwoDecimals(cv.getAsFloat("tiros1_si")) + "/" + Utils.roundTwoDecimals(tiros_totales1));
	    	((TextView) findViewById(R.id.numberPicker_dos)).setText(Utils.roundTwoDecimals(cv.getAsFloat("tiros2_si")) + "/" + Utils.roundTwoDecimals(tiros_totales2));
	    	((TextView) findViewById(R.id.numberPicker_tres)).setText(Utils.roundTwoDecimals(cv.getAsFloat("tiros3_si")) + "/" + Utils.roundTwoDecimals(tiros_totales3));
		}else{
	    	((TextView) findViewById(R.id.numberPicker_uno)).setText(cv.getAsInteger("tiros1_si") + "/" + new Float(tiros_totales1).intValue());
	    	((TextView) findViewById(R.id.numberPicker_dos)).setText(cv.getAsInteger("tiros2_si") + "/" + new Float(tiros_totales2).intValue());
	    	((TextView) findViewById(R.id.numberPicker_tres)).setText(cv.getAsInteger("tiros3_si") + "/" + new Float(tiros_totales3).intValue());
		}
		
		((TextView) findViewById(R.id.txtTiros1)).setText(getString(R.string.tiros1) + " (" + percent(cv.getAsFloat("tiros1_si"), cv.getAsFloat("tiros1_no")) + "%)");
		((TextView) findViewById(R.id.txtTiros2)).setText(getString(R.string.tiros2) + " (" + percent(cv.getAsFloat("tiros2_si"), cv.getAsFloat("tiros2_no")) + "%)");
		((TextView) findViewById(R.id.txtTiros3)).setText(getString(R.string.tiros3) + " (" + percent(cv.getAsFloat("tiros3_si"), cv.getAsFloat("tiros3_no")) + "%)");
		
		((TextView) findViewById(R.id.txtPuntosValoracion)).setText(cv.getAsString("goles"));
		((TextView) findViewById(R.id.numberPickerGolesPropia)).setText(cv.getAsString("goles_propia"));
    }
    
    /**
     * Draws on a fresh copy of the court each shot stored for the team, or for one player when
     * playerId is not 0, limited to the chosen quarters, and makes that copy the court layout's
     * background.
     */
    public void loadShots(int playerId, boolean[] cuartos){
    	if(PlayerActivity.courtBitmap != null){
    		Player currentPlayer = team.players[playerId];
	        // Escogemos los tiros del jugador, si se escogio todos traemos tiros del equipo
	        String subquery = "SELECT idEstadistica FROM estadisticas AS e INNER JOIN jugadores AS j ON j.idJugador = e.idJugador WHERE j.idEquipo = " + team.id;
	        // Guardamos los cuartos
	        ArrayList<Integer> selected = new ArrayList<Integer>();
	        // Verificamos si se selecciono un jugador o todos
	        if(playerId != 0){
	        	// Consulta para solo un jugador
	             subquery += " AND j.idJugador = " + currentPlayer.id;
	        }
	        // Recorremos los cuartos seleccionados
	        for(int i=0; i < cuartos.length; i++){
	        	// Checkbox index i stands for quarter id i + 1, so selecting the second and third
	        	// quarters gives "AND idCuarto IN(2, 3)".
	        	if(cuartos[i]){
	        		// De 1 a n
	        		selected.add(new Integer(i + 1));
	        	}
	        }
	        // When no quarter is checked the filter is left out and shots from every quarter are
	        // drawn.
	        if(selected.size() > 0){
	        	// Verificamos si se selecciono el cuarto
	        	subquery += " AND idCuarto IN(" + TextUtils.join(", ", selected) + ")";
	        }
	        // Consultamos los tiros
	        String query = "SELECT * FROM estadisticas_tiros WHERE idEstadistica IN(" + subquery + ")";
	        // Each row carries the shot position, whether it scored and its type code.
	        Cursor c = Utils.db.getDatabase().rawQuery(query, null);
	        // Tiros del cuarto
	        Player.Quarter cuarto = new Player.Quarter(0,0);
	        // Liberamos la copia anterior de la cancha antes de crear una nueva
	        if(courtBitmapMutable != null){
				courtBitmapMutable.recycle();
				courtBitmapMutable = null;
	        }
	        // The decoded court cannot be drawn on, so each call works on a writable ARGB_8888
	        // copy.
	        courtBitmapMutable = courtBitmap.copy(Bitmap.Config.ARGB_8888, true);
	        // Validamos los tiros del resultado del cursor
	        if(c.moveToFirst()){
		        do{
		        	int x = c.getInt(c.getColumnIndex("x"));
		        	int y = c.getInt(c.getColumnIndex("y"));
		        	int anotado = c.getInt(c.getColumnIndex("anotado"));
		        	int tipoTiro = c.getInt(c.getColumnIndex("tiro"));
		        	// Only type codes 2 and 3 are added; rows with any other code are read and
		        	// skipped.
		        	if(tipoTiro == 2) {
		        		// Tiro de puerta
		        		cuarto.tiroPuerta(anotado, x, y);
		        	}else if(tipoTiro == 3){
		        		// Falta
		        		cuarto.tiroFalta(anotado, x, y);
		        	}
		        }while(c.moveToNext());
		        // Dibujamos tiros en la cancha
		        cuarto.drawShots(courtBitmapMutable, courtLayout);
	        }
	        // Set even when the cursor is empty, so choosing a player without shots replaces the
	        // previous markers with a bare court.
	        BitmapDrawable drawable = new BitmapDrawable(courtBitmapMutable);
	        courtLayout.setBackgroundDrawable(drawable);
	        // close the cursor
	        c.close();
    	}
    }
    
    /**
     * Calcula porcentaje de tiros
     * @param si Tiros anotados
     * @param no Tiros no anotados
     * @return Porcentaje de efectividad
     */
    public int percent(float si, float no){
    	// Example: 3 scored and 1 missed gives 75. With no shots the division gives NaN, which
    	// Float.intValue turns into 0.
    	float total = si + no;
    	float p = (si / total) * 100;
    	return new Float(p).intValue();
    }

    /**
     * Override onPrepareOptionsMenu para reinicializar el menu
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu){    
    	// Rebuilt each time the menu opens, so the player menu is offered only while the roster
    	// tab is showing and the other tabs show an empty menu.
    	menu.clear();
    	if (mTabHost.getCurrentTab() == 0) {
    		getMenuInflater().inflate(R.menu.player, menu);
    	}
    	return true;
    }

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true keeps the menu enabled; its items are added in onPrepareOptionsMenu.
		return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent newActivity;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        boolean status = true;
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.MnuOpc1:
                // Sends the id of the whole-team entry at index 0 to the editor instead of a list
                // selection; the result comes back through onActivityResult with request code 1.
                player = (Player) team.players[0];
                newActivity = new Intent(this, PlayerEditActivity.class);
                newActivity.putExtra("idJugador", String.valueOf(player.id));
                newActivity.putExtra("idEquipo", String.valueOf(team.id));
                startActivityForResult(newActivity, 1);
                break;
            case R.id.MnuOpc2:
                // The delete-all confirmation is offered only when the roster list has rows.
                if(lv1.getCount() > 0){
                	builder.setMessage(R.string.confirmacion_eliminar_jugadores)
                    .setCancelable(false)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                         public void onClick(DialogInterface dialog, int id) {
                             // After the team's players are deleted, read() rebuilds every list
                             // and resets the statistics to the whole team.
                             Utils.db.deletePlayers(team.id);
                             read();
                             Toast.makeText(getApplicationContext(), R.string.datos_eliminados, Toast.LENGTH_SHORT).show();
                         }
                    })
                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                         public void onClick(DialogInterface dialog, int id) {
                              dialog.cancel();
                         }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
                break;
            default:
                status = super.onOptionsItemSelected(item);
                break;
        }
        return status;
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Items are added only for the roster list; each item's id equals its index in the
        // player_context array, which onContextItemSelected switches on.
        if (v.getId()==R.id.listView1) {
            menu.setHeaderTitle("Opciones de jugador");
            String[] menuItems = getResources().getStringArray(R.array.player_context);
            for (int i = 0; i<menuItems.length; i++) {
                menu.add(Menu.NONE, i, i, menuItems[i]);
            }
        }
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);

    	switch (item.getItemId()) { 
			case 0:
				// Item 0 deletes the long-pressed player held in the player field after
				// confirmation; the message afterwards depends on whether any players remain.
				builder.setMessage(R.string.confirmacion_eliminar_jugador)
			    .setCancelable(false)
			    .setPositiveButton("Si", new DialogInterface.OnClickListener() {
			         public void onClick(DialogInterface dialog, int id) {
			             Utils.db.deletePlayer(player.id);
			    		if(read() == 0){
			    			Toast.makeText(getApplicationContext(), R.string.sin_jugadores_tu, Toast.LENGTH_SHORT).show();
			    		}else{
			    			Toast.makeText(getApplicationContext(), R.string.datos_eliminados, Toast.LENGTH_SHORT).show();
			    		}
			         }
			    })
			    .setNegativeButton("No", new DialogInterface.OnClickListener() {
			         public void onClick(DialogInterface dialog, int id) {
			                   dialog.cancel();
			         }
			    });
			    AlertDialog alert = builder.create();
			    alert.show();
				break;
				
			case 1:
				// Item 1 clears only the stored statistics of the long-pressed player, then
				// reloads so the figures on screen match.
				builder.setMessage(R.string.confirmacion_eliminar_estadisticas_jugador)
			    .setCancelable(false)
			    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			         public void onClick(DialogInterface dialog, int id) {
			             Utils.db.deletePlayerStats(player.id);
			             read();
			    		 Toast.makeText(getApplicationContext(), R.string.estadisticas_reiniciadas, Toast.LENGTH_SHORT).show();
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
    	return true;
    }
    
    // Recibe el resultado de la edicion de un jugador
    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code is accepted; a RESULT_OK from the editor reloads the team so changed
        // names and new players show up.
        if(resultCode == RESULT_OK){
            read();
            Toast.makeText(getApplicationContext(), R.string.datos_guardados, Toast.LENGTH_SHORT).show();
        }
    }

}
