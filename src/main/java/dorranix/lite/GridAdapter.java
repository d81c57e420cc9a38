/*
 * Feeds a standings table to a list view: each GridTeam row becomes one inflated R.layout.grid
 * view whose eight text cells show a team's name and counters. Count, item and id lookups all read
 * the list given to the constructor rather than the ArrayAdapter's own storage, so callers change
 * rows by changing that list. Position 0 is rendered as the header: only its team name comes from
 * the data, and the other seven cells take fixed column labels in bold.
 */
package dorranix.lite;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import dorranix.pr0.R;

public class GridAdapter extends ArrayAdapter<GridAdapter.GridTeam> {

	/**
	 * Plain row holder for one team's standing; every field is public and set once by the
	 * constructor, and getView prints each int with String.valueOf.
	 */
	public static class GridTeam {
		
		public int idEquipo;
		
		public String equipo;
		
		public int puntos;

		public int jugados;
		
		public int ganados;
		
		public int empatados;
		
		public int perdidos;

		public int puntosAnotados;
		
		public int puntosRecibidos;
		
		public GridTeam(int idEquipo, String equipo, int puntos, int jugados, int ganados, int empatados, int perdidos, int puntosAnotados, int puntosRecibidos) {

			this.idEquipo = idEquipo;
			this.equipo = equipo;
			
			this.puntos = puntos;
			this.jugados = jugados;
			this.ganados = ganados;
			this.empatados = empatados;
			this.perdidos = perdidos;
			
			this.puntosAnotados = puntosAnotados;
			this.puntosRecibidos = puntosRecibidos;
		}
		
	}
	
	/**
	 * Backing list held by reference from the caller, so rows added or removed there show up on
	 * the next getCount.
	 */
	private ArrayList<GridTeam> items;

    public GridAdapter(Context context, int textViewResourceId, ArrayList<GridTeam> items) {
            // The superclass is given no items, which is why getCount, getItem and getItemId are
            // overridden to read items instead.
            super(context, textViewResourceId);
            this.items = items;
    }
    
    @Override
    public int getCount() {
    	
    	return items.size();
    };
    
    @Override
    public GridTeam getItem(int position) {
    	
    	return items.get(position);
    };
    
    @Override
    public long getItemId(int position) {
    	
        // Uses the team id as the row id, so two rows with the same idEquipo report the same id.
        return items.get(position).idEquipo;
    };
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

    	LayoutInflater inflater = (LayoutInflater) Utils.api.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.grid, null); 

		TextView gridEquipo = (TextView) view.findViewById(R.id.EQUIPO);
		TextView gridPuntos = (TextView) view.findViewById(R.id.PUNTOS);
		TextView gridJugados = (TextView) view.findViewById(R.id.JUGADOS);
		TextView gridGanados = (TextView) view.findViewById(R.id.GANADOS);
		TextView gridEmpatados = (TextView) view.findViewById(R.id.EMPATADOS);
		TextView gridPerdidos = (TextView) view.findViewById(R.id.PERDIDOS);
		TextView gridGolesAnotados = (TextView) view.findViewById(R.id.GOLES_ANOTADOS);
		TextView gridGolesRecibidos = (TextView) view.findViewById(R.id.GOLES_RECIBIDOS);

		// Header row: the first element's equipo becomes the title of the name column, while the
		// numeric columns show string resources in bold.
		if (position == 0) {
			gridEquipo.setText(getItem(position).equipo);
			gridEquipo.setTypeface(null, Typeface.BOLD);

			gridPuntos.setText(getContext().getString(R.string.clasificacion_P));
			gridPuntos.setTypeface(null, Typeface.BOLD);
			
			gridJugados.setText(getContext().getString(R.string.clasificacion_PJ));
			gridJugados.setTypeface(null, Typeface.BOLD);
			gridGanados.setText(getContext().getString(R.string.clasificacion_PG));
			gridGanados.setTypeface(null, Typeface.BOLD);
			gridEmpatados.setText(getContext().getString(R.string.clasificacion_PE));
			gridEmpatados.setTypeface(null, Typeface.BOLD);
			gridPerdidos.setText(getContext().getString(R.string.clasificacion_PP));
			gridPerdidos.setTypeface(null, Typeface.BOLD);
			
			gridGolesAnotados.setText(getContext().getString(R.string.clasificacion_F));
			gridGolesAnotados.setTypeface(null, Typeface.BOLD);
			gridGolesRecibidos.setText(getContext().getString(R.string.clasificacion_C));
			gridGolesRecibidos.setTypeface(null, Typeface.BOLD);
		}
		else {
			// Data rows put puntosAnotados and puntosRecibidos into the GOLES_ANOTADOS and
			// GOLES_RECIBIDOS cells; since every call inflates a fresh view, the header's bold
			// never carries over to these cells.
			GridTeam gridTeam = getItem(position);
			
			gridEquipo.setText(gridTeam.equipo);
			gridPuntos.setText(String.valueOf(gridTeam.puntos));
			gridJugados.setText(String.valueOf(gridTeam.jugados));
			gridGanados.setText(String.valueOf(gridTeam.ganados));
			gridEmpatados.setText(String.valueOf(gridTeam.empatados));
			gridPerdidos.setText(String.valueOf(gridTeam.perdidos));
			
			gridGolesAnotados.setText(String.valueOf(gridTeam.puntosAnotados));
			gridGolesRecibidos.setText(String.valueOf(gridTeam.puntosRecibidos));
		}
    	
        return view;
    }
}
