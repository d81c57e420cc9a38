/*
 * Models one team for a match screen. load fills the name, photo and a localized summary from the
 * team's database row. loadPlayers builds the player array once, adding an extra totals entry, and
 * wraps it in a Gallery of player tiles. ImageAdapter prerenders each tile as an ImageView with
 * the shirt number, minutes and position drawn onto the photo. updateGallery re-sorts the array
 * and then rebuilds or reselects the tiles after state changes. Most per-player loops start at
 * index 1, skipping slot 0, and TeamAdapter renders teams as list rows.
 */
package dorranix.lite;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import dorranix.pr0.R;

public class Team
{
	public int id;
	public String nombre;
	public String descripcion;
	public String foto;
	public int playerCount;
	public Player[] players;
	public float edad;
	public float altura;
	public float peso;
	public int puntos;
	public Gallery gallery;
	public ImageAdapter galleryAdapter;
	private Context context;
	
	/**
	 * Names longer than 20 characters are cut to 20 and get "..." appended, so a 25-character name
	 * becomes 23 characters; shorter names are returned unchanged.
	 */
	public String getName()
	{
		return (nombre.length()>20?nombre.substring(0, 20)+"...":nombre);
	}

	public Team(int id, String nombre)
	{
		this.id = id;
		this.nombre = nombre;
		edad = 0;
		altura = 0;
		peso = 0;
		puntos = 0;
	}

	public void load()
	{
		load(null, null);
	}

	public void load(Match partido, Match.OnMatchEvent listener)
	{
		ContentValues cv = Utils.db.selectTeam(id);

		// If the lookup returns no values, every field keeps its previous value, so descripcion
		// stays null on a freshly built Team.
		if (cv.size() > 0)
		{
			nombre = cv.getAsString("nombre");
			foto = cv.getAsString("foto");
			playerCount = cv.getAsInteger("jugadores");
			edad = cv.getAsFloat("edad");
			altura = cv.getAsFloat("altura");
			peso = cv.getAsFloat("peso");
			int strid;
			// The summary template is picked by player count: 0 uses the no-players text, 1 the
			// singular form, and anything above 1 the plural.
			if (playerCount == 0)
			{
				strid = R.string.sin_jugadores;
			}
			else if (playerCount == 1)
			{
				strid = R.string.descripcion_equipo_singular;
			}
			else
			{
				strid = R.string.descripcion_equipo_plural;
			}

			String strEdad;
			// An average age of exactly 0 is shown as the unknown-age text instead of a number.
			if (edad == 0)
			{
				strEdad = Utils.api.getContext().getString(R.string.edad_desconocida);
			}
			else
			{
				strEdad = Utils.roundTwoDecimals(edad);
			}

			// Format arguments go in the order height, weight, age text, player count, so all
			// three string resources must expect that order.
			descripcion = Utils.api.getContext().getString(strid,
					Utils.roundTwoDecimals(altura),
					Utils.roundTwoDecimals(peso),
					strEdad, playerCount);
		}
	}

	public void loadPlayers(final Match partido, Match.OnMatchEvent listener)
	{
		// Runs only on the first call; later calls do nothing, so players loaded without a match
		// get no stats even if a match is passed later.
		if (players == null)
		{
			Cursor datos = Utils.db.selectPlayers(id);
			int i = 1;
			// One extra slot holds the team-totals entry with id 0, so 5 cursor rows give an array
			// of 6.
			players = new Player[datos.getCount() + 1];
			players[0] = new Player(0, this);
			// The totals entry starts selected, so getSelectedPlayer returns its index until
			// another entry is flagged.
			players[0].seleccionado = true;
			players[0].apodo = Utils.api.getContext().getString(R.string.jugador_totales);
			players[0].foto = Utils.db.selectTeam(id).getAsString("foto");
			players[0].foto_id = R.drawable.logo_small;
			players[0].matchCount = Utils.db.selectMatchesCount(id);
			if (listener != null)
			{
				listener.onPlayerLoaded(players[0], this);
			}
			if (datos.moveToFirst())
			{
				do
				{
					// Columns are read by index 0 to 11, so the query behind selectPlayers must
					// return them in exactly this order.
					players[i] = new Player(datos.getInt(0), this);
					players[i].dorsal = datos.getInt(1);
					players[i].apodo = datos.getString(2);
					players[i].posicion_id = datos.getInt(3);
					// Column 3 is used as an index into the posiciones array; a value outside that
					// array throws.
					players[i].posicion = Utils.api.getContext().getResources().getStringArray(R.array.posiciones)[datos.getInt(3)];
					players[i].foto = datos.getString(4);
					players[i].altura = datos.getInt(5);
					players[i].peso = datos.getInt(6);
					players[i].nombre = datos.getString(7);
					players[i].apellidos = datos.getString(8);
					players[i].fechaNacimiento = datos.getString(9);
					players[i].alineado = (datos.getInt(10) == 1); // el valor int=1 xq en sqlite no hay boolean
					players[i].matchCount = datos.getInt(11);
					// Stats and shot points are loaded only when a match is given.
					if (partido != null)
					{
						players[i].loadStats(partido);// carga las estadisticas de cada jugador
						players[i].loadShotPoints(partido);
					}
					if (listener != null)
					{
						listener.onPlayerLoaded(players[i], this);
					}
					i += 1;
				} while (datos.moveToNext());
			}

			datos.close();

			// Sorting uses Player's natural ordering, so tiles appear in that order rather than in
			// cursor order.
			Arrays.sort(players);

			galleryAdapter = new ImageAdapter(Utils.api.getContext(), players);

			gallery = new Gallery(Utils.api.getContext());
			gallery.setSpacing(2);
			gallery.setBackgroundDrawable(Utils.api.getContext().getResources().getDrawable(R.drawable.border));
			gallery.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT));

			gallery.setAdapter(galleryAdapter);
			gallery.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View v, int position, long id)
					{
						// Because getItemId returns the adapter position, the value passed to
						// setPlayer is the index in the sorted array, not a player id.
						partido.setPlayer((int)id);
					}
				});
		}
	}

	public boolean save(Match partido)
	{
		int i = 1;
		boolean success = true;

		if (players != null)
		{
			// Stops at the first player whose save returns false, leaves later players unsaved,
			// and returns false; with no players loaded it returns true.
			while (success && i < players.length)
			{
				success = players[i].save(partido);
				i++;
			}
		}

		return success;
	}

	public void updateGallery()
	{
		updateGallery(players[getSelectedPlayer()], true);
	}

	public void updateGallery(Player selected, boolean repaint)
	{
		// The array is re-sorted before any index is computed, because sorting moves entries and
		// earlier indices would point at other players.
		Arrays.sort(players);

		// Rebuilding the adapter is what redraws the tiles, since each tile's overlay text is
		// drawn only once, when the adapter is constructed.
		if (repaint)
		{
			galleryAdapter = new ImageAdapter(Utils.api.getContext(), players);
			gallery.setAdapter(galleryAdapter);
		}

		int pos = getSelectedPlayer();
		// With no explicit player the flagged entry is highlighted; otherwise the position is
		// found by matching id.
		if (selected != null)
		{
			pos = getPlayerPosition(selected);
		}
		gallery.setSelection(pos, true);
		galleryAdapter.setSelected(pos);
	}

	/**
	 * If several entries are flagged the last one wins; if none is, 0 is returned.
	 */
	public int getSelectedPlayer()
	{
		int pos = 0;
		for (int i = 0; i < players.length; i++)
		{
			if (players[i].seleccionado)
			{
				pos = i;
			}
		}

		return pos;
	}

	public int getAligned()
	{
		int count = 0;

		for (int i = 1; i < players.length; i++)
		{
			if (players[i].alineado)
			{
				count += 1;
			}
		}
		return count;
	}

	/**
	 * Compares ids from index 1 onward and returns 0 when nothing matches.
	 */
	public int getPlayerPosition(Player p)
	{
		int pos = 0;
		for (int i = 1; i < players.length; i++)
		{
			if (players[i].id == p.id)
			{
				pos = i;
			}
		}
		return pos;
	}

	public void updateMinutes(int cuarto, int minutoActual)
	{
		for (int i = 1; i < players.length; i++)
		{
			// The current minute is passed first and the quarter second, the reverse of this
			// method's own parameter order.
			players[i].updateMinutes(minutoActual, cuarto);
		}
	}

	public void resetMinutes(int idCuarto)
	{
		// 0 reinicia todos los cuartos
		if (idCuarto == 0)
		{
			this.resetMinutes();
		}
		else
		{
			for (int i = 1; i < players.length; i++)
			{
				players[i].resetMinutes(idCuarto);
			}
		}
	}

	public void resetMinutes()
	{
		for (int i = 1; i < players.length; i++)
		{
			players[i].resetMinutes();
		}
	}

	@Override
	public String toString()
	{
		return getName();
	}

	/**
	 * Builds every tile up front and hands out the same ImageView for each position, so changes to
	 * player data show only in a newly created adapter.
	 */
	public static class ImageAdapter extends BaseAdapter
	{
		private Context context;
		private Player[] players;
		private ImageView[] bitmaps;

		public ImageAdapter(Context c, Player[] players)
		{
			context = c;
			this.players = players;
			bitmaps = new ImageView[players.length];
			float density = context.getResources().getDisplayMetrics().density;

			for (int i = 0; i < bitmaps.length; i++)
			{
				ImageView iv = new ImageView(context);
				Bitmap b;

				// Entries without a photo path use their drawable resource; copying to ARGB_8888
				// with mutable set to true lets the Canvas below draw on it.
				if (players[i].foto == null)
				{
					b = BitmapFactory.decodeResource(context.getResources(), players[i].foto_id).copy(Bitmap.Config.ARGB_8888, true);
				}
				else
				{
					// The totals entry is loaded as a square with IMAGE_HEIGHT on both sides,
					// while player photos are loaded at IMAGE_WIDTH by IMAGE_HEIGHT.
					if (players[i].id == 0)
					{
						b = Utils.getImage(players[i].foto, Utils.IMAGE_HEIGHT, Utils.IMAGE_HEIGHT, true);
					}
					else
					{
						b = Utils.getImage(players[i].foto, Utils.IMAGE_WIDTH, Utils.IMAGE_HEIGHT, false);
					}

					// If the photo cannot be loaded, the entry's drawable resource is used
					// instead.
					if (b == null)
					{
						b = BitmapFactory.decodeResource(context.getResources(), players[i].foto_id);
					}
					b = b.copy(Bitmap.Config.ARGB_8888, true);
				}

				// Only real players get text overlays; the totals tile shows the image alone.
				if (players[i].id != 0)
				{
					float textSizeDorsal = context.getResources().getDimension(R.dimen.dorsal);
					Paint paintDorsal = new Paint(Paint.ANTI_ALIAS_FLAG);
					paintDorsal.setTextSize(textSizeDorsal);
					paintDorsal.setColor(Color.WHITE);
					paintDorsal.setShadowLayer(3, 1, 1, Color.RED);

					float textSizePosicion = context.getResources().getDimension(R.dimen.posicion);
					Paint paintPosicion = new Paint(Paint.ANTI_ALIAS_FLAG);
					paintPosicion.setTextSize(textSizePosicion);

					float textSizeMinutos = context.getResources().getDimension(R.dimen.minutos);
					Paint paintMinutos = new Paint(Paint.ANTI_ALIAS_FLAG);
					paintMinutos.setTextSize(textSizeMinutos);
					paintMinutos.setColor(Color.WHITE);
					paintMinutos.setShadowLayer(2, 1, 1, Color.BLACK);

					// Expulsion takes priority: an expelled player's position is red even if still
					// lined up, lined-up players are white and the rest grey.
					if (players[i].expulsado)
					{
						paintPosicion.setColor(Color.RED);
						paintPosicion.setShadowLayer(3, 1, 1, Color.BLACK);
					}
					else if (players[i].alineado)
					{
						paintPosicion.setColor(Color.WHITE);
						paintPosicion.setShadowLayer(3, 1, 1, Color.BLACK);
					}
					else
					{
						paintPosicion.setColor(Color.GRAY);
						paintPosicion.setShadowLayer(3, 1, 1, Color.BLACK);
					}

					Canvas canvas = new Canvas(b);
					// The shirt number's baseline sits one dorsal text size from the top, and the
					// minutes sit one position text size lower. The position label goes at the
					// bottom-left, inset 5 dp in both directions.
					canvas.drawText(new Integer(players[i].dorsal).toString(), 5, textSizeDorsal, paintDorsal);
					canvas.drawText(new Integer(players[i].getMinutes()).toString().concat("'"), 5, textSizeDorsal + textSizePosicion, paintMinutos);
					canvas.drawText(players[i].posicion, 5 * density, b.getHeight() - (5 * density), paintPosicion);
				}

				iv.setImageBitmap(b);
				iv.setBackgroundResource(R.drawable.border_soft);

				bitmaps[i] = iv;
			}
		}

		public int getCount()
		{
			return players.length;
		}

		public ImageView[] getBitmaps()
		{
			return bitmaps;
		}

		public Player[] getPlayers()
		{
			return players;
		}

		/**
		 * Only the tile at position gets the selected border and every other tile is reset, so a
		 * position outside the range clears all highlights.
		 */
		public void setSelected(int position)
		{
			for (int i = 0; i < bitmaps.length; i++)
			{
				if (i == position)
				{
					bitmaps[i].setBackgroundResource(R.drawable.border_soft_selected);
				}
				else
				{
					bitmaps[i].setBackgroundResource(R.drawable.border_soft);
				}
			}
		}

		public Object getItem(int position)
		{
			return players[position];
		}

		public int getPlayerId(int position)
		{
			return players[position].id;
		}

		/**
		 * The gallery click handler receives this position as its id.
		 */
		public long getItemId(int position)
		{
			return position;
		}

		/**
		 * convertView is ignored because each position already owns its prebuilt view.
		 */
		public View getView(int position, View convertView, ViewGroup parent)
		{
			return bitmaps[position];
		}
	}

	public static class TeamAdapter extends ArrayAdapter<Team>
	{

		private ArrayList<Team> items;
		private Context context;
		private int textResource;

		public TeamAdapter(Context c, int textViewResourceId, ArrayList<Team> o)
		{
			super(c, textViewResourceId, o);
			items = o;
			context = c;
			textResource = textViewResourceId;
		}

		@Override
		public int getCount()
		{
			return items.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Inflates a new row on every call and casts the context to Activity, so the adapter
			// must be constructed with an Activity.
			View v = ((Activity)context).getLayoutInflater().inflate(R.layout.team_row, null, true);

			Team o = items.get(position);
			if (o != null)
			{
				((TextView)v.findViewById(R.id.NOMBRE)).setText(o.getName());
				((TextView)v.findViewById(R.id.DESCRIPCION)).setText(o.descripcion);

				// The team photo is used only when a path is set and a file exists at that path
				// under the sdcard root; otherwise the default logo is shown.
				if ((o.foto != null) && (new File(Utils.api.sdcard + o.foto).isFile()))
				{
					((ImageView)v.findViewById(R.id.FOTO)).setImageBitmap(Utils.getImage(o.foto, Utils.IMAGE_HEIGHT, Utils.IMAGE_WIDTH, true));
				}
				else
				{
					((ImageView)v.findViewById(R.id.FOTO)).setImageResource(R.drawable.logo_small);
				}
			}

			return v;
		}
	}
}//end Team
