/*
 * Holds the live state of one game between a local and a rival Team: which team and player are
 * selected, the current quarter, and the stored date, time, status and scores. The constructor
 * either loads a stored game through Utils.db or starts with two empty teams, and in both cases
 * begins with the local team selected. Selection changes flow from setPlayer through setLocalTeam
 * or setVisitorTeam to the listener callbacks and the team gallery, while shot methods write into
 * the selected player's per-quarter records. A team's player with id 0 acts as the team aggregate
 * and quarter 0 as the whole-game total, so the loops start at index 1.
 */
package dorranix.lite;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import dorranix.pr0.R;

public class Match {

	public Team local;
	
	public Team rival;

	public Team team;
	
	public Player player;
	
	/**
	 * Optional; each notification is skipped when it is null.
	 */
	public OnMatchEvent listener;
	
	public int cuarto = 0;
	
	public int pista = 1;
	
	/**
	 * Stays -1 for a new game; any value other than 0 or 1 falls into the default branch of
	 * MatchAdapter's status switch.
	 */
	public int estado = -1;
	
	public int id;
	
	public String fecha;
	
	public String hora;

	public static int maximoTarjetasAmarillas = 2;
	
	public static int maximoTarjetasRojas = 1;
	
	public static int maximoAlineacion = 11;
	
	public static int valorVictoria = 3;
	
	public static int valorEmpate = 1;
	
	public static int valorDerrota = 0;
	
	/**
	 * Indexed by quarter number; index 0 holds 0 so that quarters 1 to 4 line up with their ids.
	 */
	public static int[] minutosCuarto = {0, 45, 45, 15, 15};

    public interface OnMatchEvent {
    	
        public void onTeamChanged(Team teamPrevious, Team teamCurrent);

        public void onPlayerChanged(Player playerPrevious, Player playerCurrent);
        
        public void onQuarterChanged(int quarterPrevious, int quarterCurrent);
        
        public void onPlayerLoaded(Player player, Team team);        
    }
	
	public Match(int id, OnMatchEvent listener) {
		
		this.id = id;
		this.listener =  listener;
		
		// An id of 0 means a game with nothing stored: both teams get id 0 and a null name, and
		// fecha and hora stay null.
		if (id != 0) {
			
			ContentValues value = Utils.db.selectMatch(id);
			
			this.fecha = value.getAsString("fecha");
			this.hora = value.getAsString("hora");
			
			this.estado = value.getAsInteger("estado");
			this.pista = value.getAsInteger("pista");
			
			this.local = new Team(value.getAsInteger("idEquipoLocal"), value.getAsString("local"));
			this.rival = new Team(value.getAsInteger("idEquipoVisitante"), value.getAsString("visitante"));
			
			this.local.puntos = value.getAsInteger("golesLocal");
			this.rival.puntos = value.getAsInteger("golesVisitante");
		}
		else {
			
			this.local = new Team(0, null);
			this.rival = new Team(0, null);
		}
		
		this.team = this.local;
	}

	/**
	 * Returns the sign of comparing a yyyy-MM-dd date with today's date at midnight: 0 for today,
	 * positive for a later day, negative for an earlier one. Today is rebuilt from Calendar fields
	 * and parsed with the same format so neither side has a time part. If a parse throws, the
	 * exception is ignored and the comparison uses the Date left from its initialisation.
	 */
	public static int compareDate(String currentDate) {
		
	    String myFormatString = "yyyy-MM-dd";
	    
	    SimpleDateFormat df = new SimpleDateFormat(myFormatString);
	    
	    Date reference = new Date();

	    Date currentDateObject = new Date();

	    Calendar today = Calendar.getInstance();
	    
	    try {
	    	reference = df.parse(today.get(Calendar.YEAR) + "-" + (today.get(Calendar.MONTH) + 1) + "-" + today.get(Calendar.DAY_OF_MONTH));
	    	currentDateObject = df.parse(currentDate);
	    } 
	    catch (Exception e) {
	    }
	    
	    return currentDateObject.compareTo(reference);
	}
	
	public static class MatchAdapter extends ArrayAdapter<Match> {
		
		private ArrayList<Match> items;
		private Context context;

	    public MatchAdapter(Context context, int textViewResourceId, ArrayList<Match> items) {
	            
	    	super(context, textViewResourceId, items);
	            
	    	this.items = items;
	    	this.context = context;
	    }
	    
	    @Override
	    public int getCount() {
	    	
	    	return items.size();
	    };
	    
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			
			LayoutInflater inflator = ((Activity)this.context).getLayoutInflater();
			View row = inflator.inflate(R.layout.match_row, null, true);
			
			Match match = items.get(position);

			if(match != null) {

				TextView matchLocal = (TextView) row.findViewById(R.id.LOCAL);
				TextView matchRival = (TextView) row.findViewById(R.id.RIVAL);
				TextView matchFecha = (TextView) row.findViewById(R.id.FECHA);
				TextView matchHora = (TextView) row.findViewById(R.id.HORA);
				TextView matchLocalPuntos = (TextView) row.findViewById(R.id.LOCAL_PUNTOS);
				TextView matchRivalPuntos = (TextView) row.findViewById(R.id.RIVAL_PUNTOS);
				ImageView versus = (ImageView) row.findViewById(R.id.VERSUS);
				
				int datecompared = compareDate(match.fecha); 
				
				// Picks the badge from compareDate: versus_today for today, versus_ok for later
				// dates, versus for past ones.
				if (datecompared == 0) {
					
					versus.setImageDrawable(getContext().getResources().getDrawable(R.drawable.versus_today));
				}
				else if (datecompared > 0) {
					
					versus.setImageDrawable(getContext().getResources().getDrawable(R.drawable.versus_ok));
				}
				else {
					
					versus.setImageDrawable(getContext().getResources().getDrawable(R.drawable.versus));
				}
				
				matchLocal.setText(match.local.getName());
				matchRival.setText(match.rival.getName());
				
				// Bolds only a strict winner with at least one point: 2-1 bolds the local name,
				// while 1-1 and 0-0 bold neither.
				if (match.local.puntos > 0 && match.local.puntos > match.rival.puntos) {
					
					matchLocal.setTypeface(null, Typeface.BOLD);
				}
				else if (match.rival.puntos > 0 && match.rival.puntos > match.local.puntos) {
					
					matchRival.setTypeface(null, Typeface.BOLD);
				}

				switch (match.estado) {
				
					case 0:
						Utils.api.getContext().getString(R.string.partido_estado_preparado);
						break;

					case 1:
						Utils.api.getContext().getString(R.string.partido_estado_iniciado);
						break;
	
					default:
						Utils.api.getContext().getString(R.string.partido_estado_parado);
						break;
				}

				matchHora.setText(Utils.timeFormat(match.hora));
				matchFecha.setText(Utils.dateFormat(match.fecha, getContext().getString(R.string.date_format)));
				matchLocalPuntos.setText(String.valueOf(match.local.puntos));
				matchRivalPuntos.setText(String.valueOf(match.rival.puntos));
			}

			return (row);
		}
	}
	
	/**
	 * The && short-circuits, so the rival is saved only when the local save returns true.
	 */
	public synchronized boolean save() {
		
		return (local.save(this) && rival.save(this));
	}
	
	/**
	 * For an aggregate player (id 0) this recurses over players 1 onward, and for quarterId 0 over
	 * quarters 1 to the last index. A single quarter is reset, flagged updated and has its shots
	 * cleared; expulsado is cleared even when that quarter is missing.
	 */
	public void clearQuarter(Player player, int quarterId) {
		
		if (player.id == 0) {
			
			Player[] players = player.getTeam().players;
			
			for (int i = 1; i < players.length; i++) {
			
				clearQuarter(players[i], quarterId);
			}
		}
		else {
			
			if (quarterId == 0) {
				
				for (int i = 1; i < player.getQuarters().length; i++) {
					
					clearQuarter(player, i);
				}
			}
			else {
				
				Player.Quarter quarter = player.getQuarter(quarterId);
				
				if (quarter != null) {
					
					quarter.resetValues();
					quarter.updated = true;
					
					if (player.id == 0) {
						
						quarter.resetShots();
					}
					else {
						
						quarter.clearFieldShots();
						quarter.clearFoulShots();
					}
				}
				
				player.expulsado = false;
			}
		}
	}
	
	/**
	 * Returns the stored Quarter, rebuilding totals in place: for an aggregate player or quarter 0
	 * it is reset and then summed. For example, the team total of quarter 2 sums quarter 2 of
	 * players 1 onward, and the team total of quarter 0 first rebuilds each player's quarter 0
	 * from their non-null quarters 1 onward, then sums those.
	 */
	public Player.Quarter getQuarter(Player player, int quarterId) {
		
		Player.Quarter quarterTotal = player.getQuarter(quarterId);
		
		if (player.id == 0 || quarterId == 0) {
			
			quarterTotal.resetValues();
			quarterTotal.resetShots();
		}
		
		if (player.id == 0) {
			
			Player[] players = player.getTeam().players;
			
			for (int i = 1; i < players.length; i++) {
				
				Player.Quarter subquarter = getQuarter(players[i], quarterId);

				quarterTotal.mergeValues(subquarter);
				
				quarterTotal.mergeShots(subquarter);
			}
		}
		else {
			
			if (quarterId == 0) {
				
				Player.Quarter[] quarters = player.getQuarters();
				
				for (int i = 1; i < quarters.length; i++) {
					
					if (quarters[i] != null) {
						
						quarterTotal.mergeValues(quarters[i]);
						quarterTotal.mergeShots(quarters[i]);
					}
				}
			}
		}
		
		return (quarterTotal);
	}
	
	public void changeTeam(boolean updateAlways) {
		
		if (team == local) {
			
			setVisitorTeam(updateAlways);
		}
		else {
			
			setLocalTeam(updateAlways);
		}
	}
	
	/**
	 * Switches only when forced or when the local team has players besides the aggregate at index
	 * 0. The listener is called before player is updated, so inside onTeamChanged match.player
	 * still holds the previous player.
	 */
	public void setLocalTeam(boolean updateAlways) {
		
		if (updateAlways || local.players.length > 1) {
		
			team = local;
			
			if (listener != null) {
				
				listener.onTeamChanged(rival, local);
			}
			
			player = team.players[team.getSelectedPlayer()];
		}
	}
	
	public void setVisitorTeam(boolean updateAlways) {
		
		if (updateAlways || rival.players.length > 1) {
		
			team = rival;
			
			if (listener != null) {
				
				listener.onTeamChanged(local, rival);
			}

			player = team.players[team.getSelectedPlayer()];
		}
	}
	
	public void updateMinutes(int currentQuarter, int currentMinute) {
		
		local.updateMinutes(currentQuarter, currentMinute);
		local.updateGallery(null, true);
		
		rival.updateMinutes(currentQuarter, currentMinute);
		rival.updateGallery(null, true);
	}
	
	/**
	 * Adds the shot to the selected player's current quarter and marks it CREADO instead of the
	 * default CARGADO; player must already be set.
	 */
	public void tiroPuerta(int estado, int x, int y) {
		
		player.getQuarter(cuarto).tiroPuerta(estado, x, y).accion = Shot.CREADO;
	}	
	
	public void tiroFalta(int estado, int x, int y) {
	
		player.getQuarter(cuarto).tiroFalta(estado, x, y).accion = Shot.CREADO;
	}	
	
	/**
	 * The listener receives the old and new quarter while cuarto still holds the old value.
	 */
	public void setQuarter(int quarter) {
		
		if (listener != null) {
			
			listener.onQuarterChanged(cuarto, quarter);
		}
		
		cuarto = quarter;
	}

	/**
	 * Forces the owning team to become current even if it has only the aggregate player, then
	 * selects the player by its position in that team.
	 */
	public void setPlayer(Player player) {
		
		if (player.getTeam() == local) {
			
			setLocalTeam(true);
		}
		else {
			
			setVisitorTeam(true);
		}
		
		setPlayer(player.getTeam().getPlayerPosition(player));
	}

	public void setPlayer(int recordPosition) {

		Player originPlayer = player;
		Player currentPlayer = team.players[recordPosition];
		
		// Clears the previous selection flag only when both players share a team id, so a marked
		// player on the other team stays marked.
		if (originPlayer != null && currentPlayer.getTeam().id == originPlayer.getTeam().id) {
		
			player.seleccionado = false;
		}
		
		player = currentPlayer;
		
		player.seleccionado = true;
		
		if (listener != null) {
			
			listener.onPlayerChanged(originPlayer, currentPlayer);
		}

		// Requires the current team's gallery and galleryAdapter to exist; both are moved to the
		// new position.
		team.gallery.setSelection(recordPosition);
		team.galleryAdapter.setSelected(recordPosition);
	}
	
	public void setFecha(int year, int month, int day) {		

		String y = String.valueOf(year);
		String m = String.valueOf(month);
		String d = String.valueOf(day);
		
		// Zero-pads one-digit parts so the string fits compareDate's yyyy-MM-dd pattern: month 3
		// and day 7 become 03 and 07.
		if(m.length() == 1) m = "0"+m; 
		if(d.length() == 1) d = "0"+d; 
		
		this.fecha = y + "-" + m + "-" + d;
	}
}
