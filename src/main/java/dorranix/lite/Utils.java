package dorranix.lite;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dorranix.pr0.R;
import dorranix.pr0.SQLiteAdapter;
import dorranix.sync.ISynchronizedTable;

public class Utils {
	
	/* Display debugger messages or not */
	public static boolean debug = false;
	public static Api api;
	public static SQLiteAdapter db;
	
	public static int IMAGE_WIDTH   = 75;
	public static int IMAGE_HEIGHT  = 110;
	public static String IMAGE_SUFFIX  = ".thumb";
	
	
	/******************************************************************************************************
	 * Singleton contructor
	 * Operations performed on every 'create' event of every activity. Startup and control operations.
	 * @param c Context
	 */
	public static void onCreate(Context c) {
		if (api == null)
		{
			Utils.api = new Utils.Api(c);
		}
		//Every activity, save context. Some methods may work
		else api.setContext(c);
		
		//Set default variables if not saved in preferences
		if (!api.getPreferences().contains("ajustes_alineados"))
		{
			SharedPreferences.Editor editor = api.getPreferences().edit();
			editor.putInt("ajustes_alineados", 		Match.maximoAlineacion);		//maximoAlineacion, 
			editor.putInt("ajustes_tarjetas_amarillas",	Match.maximoTarjetasAmarillas);				//Máximo de tarjetas amarillas
			editor.putInt("ajustes_tarjetas_rojas", 	Match.maximoTarjetasRojas);							//Máximo de tarjetas rojas
			editor.putInt("ajustes_cantidad_cuartos", 	2);		//cantidad_cuartos
			editor.putInt("ajustes_cantidad_minutos", 	45);		//cantidad_minutos por cuarto
			editor.putInt("ajustes_cantidad_prorrogas", 2);	//cantidad_prorrogas
			editor.putInt("ajustes_cantidad_minutos_prorroga", 15);	//cantidad_minutos prorroga
			
			editor.putInt("ajustes_puntos_victoria",	Match.valorVictoria);			//Puntos entregados por cada victoria
			editor.putInt("ajustes_puntos_derrota",		Match.valorDerrota);			//Puntos entregados por cada derrota
			editor.putInt("ajustes_puntos_empate", 		Match.valorEmpate);				//Puntos entregados por cada empate
			editor.commit();
		}
		if (db == null) {
			db = new SQLiteAdapter(api.getContext()).openToRead();
		}
		Match.maximoAlineacion			= api.getPreferences().getInt("ajustes_alineados",				Match.maximoAlineacion);
		Match.maximoTarjetasAmarillas	= api.getPreferences().getInt("ajustes_tarjetas_amarillas",		Match.maximoTarjetasAmarillas);
		Match.maximoTarjetasRojas		= api.getPreferences().getInt("ajustes_tarjetas_rojas",			Match.maximoTarjetasRojas);
		Match.minutosCuarto = Utils.arrayListToInt(Utils.api.quarterMinutes(true));
	}
	
    /******************************************************************************************************
     * Operations performed on every activity. Destroy operations.
     */
    public static void onDestroy() {
    }

    /******************************************************************************************************
	 * REGEX para comprobar e-mail válido
     */
	public static final Pattern EMAIL_ADDRESS = Pattern.compile(
	        "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" +
	        "\\@" +
	        "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
	        "(" +
	        "\\." +
	        "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" +
	        ")+"
	);
	
	/**
	 * Valida emails
	 * @param email - Email a validar
	 * @return boolean - True si el email es válido
	 */
	public static boolean validEmail(String email) {
	    Matcher matcher = EMAIL_ADDRESS.matcher(email);
	    return matcher.matches();
	}

	/* Redondea floats a un decimal (en 0.0) */
	public static String roundTwoDecimals(float d) {
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.getDefault());
        otherSymbols.setDecimalSeparator('.');
        otherSymbols.setGroupingSeparator(',');
        DecimalFormat twoDForm = new DecimalFormat("#.#", otherSymbols);
        
        return twoDForm.format(d);
	}

	
	
	/******************************************************************************************************
	 * Devuelve el email por defecto
	 * @return defaultEmail El email por defecto de la cuenta principal del dispositivo o null si no se encontró
	 */
    public static String defaultEmail() {
    	
    	Account[] contas 	= AccountManager.get(api.context).getAccountsByType("com.google");
    	List<String> emails = new LinkedList<String>();
    	for(Account acc : contas) emails.add(acc.name);               
    	String defaultEmail = (emails.isEmpty() || emails.get(0) == null) ? null : (emails.get(0).indexOf("@") == -1 ? null : emails.get(0));
        return defaultEmail;
    }
    
	/******************************************************************************************************
	 * Mostrar un diálogo de confirmación. Por defecto sólo tendrá CANCELAR.
	 * @param c Contexto desde el cual invocar la llamada. Normalmente actividad actual.
	 * @param title Título del diálogo
	 * @param message Mensaje del diálogo a mostrar
	 * @param cancelListener Listener a usar para el evento click sobre CANCELAR. Si es nulo (por defecto) se ejecuta diálogo.cancel()
	 * @param okListener Listener a usar para el evento click sobre OK. Si es null no se muestra el botón OK.
	 */
	public static void showConfirmDialog(Context c, String title, String message, DialogInterface.OnClickListener cancelListener, DialogInterface.OnClickListener okListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		builder.setTitle(title);
		builder.setMessage(message);
		if(okListener != null)
		{
			builder.setPositiveButton(R.string.ok, okListener);
		}
		builder.setNegativeButton(R.string.cancel,
				cancelListener == null ? 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				} : cancelListener
				);
		builder.create().show();
	}
	
	/** Normaliza la hora. Si recibe una hora con formato tipo "HH:M" - "H:MM" la formatea como "HH:MM" 
	 * @param hora Hora en caracteres. Si es nula se utiliza la hora actual.*/
	public static String timeFormat(String hora) {
		if(hora == null) {
			Calendar c = Calendar.getInstance(); 
			hora = c.get(Calendar.HOUR_OF_DAY)+":"+c.get(Calendar.MINUTE);
		}
		String piezasHora[] = hora.split(":");
		if (piezasHora[0] != null && piezasHora[1] != null) {
  			if (piezasHora[0].length() == 1) {
  				piezasHora[0] = "0" + piezasHora[0];
  			}
  			if (piezasHora[1].length() == 1) {
  				piezasHora[1] = "0" + piezasHora[1];
  			}
  			hora = piezasHora[0]+":"+piezasHora[1];
    	}
		return hora;
	}
	
	/**
	 * Fecha formateada en el formato del país (por configuración)
	 * @param fecha Fecha a formatear, en formato yyyy-MM-dd
	 * @return String Fecha formateada en el país
	 */
	public static String dateFormat(String fecha) {
		return Utils.dateFormat(fecha, Utils.api.getContext().getString(R.string.date_format));
	}
   /**
	* @param fecha Fecha a formatear, en formato yyyy-MM-dd
	* @param formato Formato a aplicar
	* @return String Fecha formateada, o la original si no se pudo interpretar
	*/
	public static String dateFormat(String fecha, String formato) {
		SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd"); 
		SimpleDateFormat postFormater = new SimpleDateFormat(formato);
	    Date dateObj;
	    try {
	      dateObj = curFormater.parse(fecha);
	      fecha = postFormater.format(dateObj).toString();
	    } catch (Exception e) {
	      e.printStackTrace();
	    }
	    return fecha;
	}
	
	/**
	 * Transformar request en formato JSON
	 * @param request String recibido desde el servidor a extraer información
	 * @return json JSONArray JSON resultante, vacío si hay error de conversión
	 */
	public static JSONArray stringToJSON(String request) {
    	
		JSONArray json = new JSONArray();
    	try {
			json= new JSONArray(request);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	return json;
	}
	
	/**
	 * Convertir ArrayList en String []
	 * @param items ArrayList con items
	 * @return charItems String [] resultante
	 */
	public static String[] arrayListToString(ArrayList<?> items) {
		String[] charItems = new String[items.size()];
		for(int i=0; i<items.size(); i++) {
			charItems[i] = String.valueOf(items.get(i));
		}
		return charItems;
	}
	
	/**
	 * Convertir ArrayList en CharSequence[]
	 * @param items ArrayList con items
	 * @return charItems CharSequence[] resultante
	 */
	public static CharSequence[] arrayListToCharSequence(ArrayList<?> items) {
		CharSequence[] charItems = new CharSequence[items.size()];
		for(int i=0; i<items.size(); i++) {
			charItems[i] = String.valueOf(items.get(i));
		}
		return charItems;
	}
	
	/**
	 * Convertir ArrayList en int[]
	 * @param items ArrayList con items
	 * @return charItems integers[] resultante
	 */
	public static int[] arrayListToInt(ArrayList<Integer> items) {
		int[] charItems = new int[items.size()];
		for(int i=0; i<items.size(); i++) {
			charItems[i] = items.get(i);
		}
		return charItems;
	}
	
	/**
	 * Carga la imagen desde su miniatura; si no existe, crea la miniatura a partir de la imagen original.
	 * Gira la imagen según su orientación y la escala a la medida indicada.
	 * @return Bitmap resultante o null si no existe la imagen o no se puede leer
	 */
	public static Bitmap getImage(String path, int nWidth, int nHeight, boolean bRotate) {
		Bitmap myBitmap = null;
		File imgThumbFile = new File(api.sdcard+path + Utils.IMAGE_SUFFIX);
		File imgFile = new File(api.sdcard+path);
		
		if(imgThumbFile.exists()){ 
			myBitmap = null;
			try {
				FileInputStream in = new FileInputStream(imgThumbFile.getAbsolutePath());
				myBitmap = BitmapFactory.decodeStream(in);
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// A thumbnail that does not decode is removed, so the next call makes it again
			if(myBitmap == null) {
				imgThumbFile.delete();
				return null;
			}
			
			if(!bRotate && myBitmap.getWidth() > myBitmap.getHeight()) {
				Matrix matrix = new Matrix();
				matrix.postRotate(90);
				myBitmap = Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(), myBitmap.getHeight(), matrix, true);
			} else if(bRotate && myBitmap.getWidth() < myBitmap.getHeight()) {
				Matrix matrix = new Matrix();
				matrix.postRotate(-90);
				myBitmap = Bitmap.createBitmap(myBitmap, 0, 0, myBitmap.getWidth(), myBitmap.getHeight(), matrix, true);
			}
			myBitmap = Bitmap.createScaledBitmap(myBitmap, nWidth, nHeight, true);
		} else if(imgFile.exists()){ 
			try {					
				//First decode with inJustDecodeBounds=true to check dimensions
	            final BitmapFactory.Options options = new BitmapFactory.Options();
	            options.inJustDecodeBounds = true;
	            FileInputStream in = new FileInputStream(api.sdcard+path);
	            BitmapFactory.decodeStream(in, null, options);
	            in.close();
	            
	            // Calculate inSampleSize
	            BitmapFactory.Options op = new BitmapFactory.Options();
	            op.inSampleSize = calculateInSampleSize(options, nWidth, nHeight);
	            in = new FileInputStream(api.sdcard+path);
	            myBitmap = BitmapFactory.decodeStream(in, null, op);
	            in.close();
	            String extStorageDirectory = api.sdcard + path + Utils.IMAGE_SUFFIX;
	            File file = new File(extStorageDirectory);
				try{
					OutputStream outStream = null;
					outStream = new FileOutputStream(file);
					myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
					outStream.flush();
		            outStream.close();	
				} catch (Exception e) {
					e.printStackTrace();
				}
	            // Without a thumbnail written, the decoded image is returned as it is
	            if(file.exists()) myBitmap = getImage(path, nWidth, nHeight, bRotate);
	            return myBitmap;
			} catch(Exception ex) {
				ex.printStackTrace();
			}
			return null;
		} else return null;
		return myBitmap;
	}

	/**
	 * Calcula el tamaño de la imagen para que esté dentro de la medida específica
	 * @param options
	 * @param reqWidth
	 * @param reqHeight
	 * @return inSampleSize
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
        	if (width > height) {
                inSampleSize = Math.round((float)height / (float)reqHeight);
            } else {
                inSampleSize = Math.round((float)width / (float)reqWidth);
            }
        }
        return inSampleSize;
    }
	
	public static String getTextFile(String file) {
	    try {
	        InputStream is = api.getContext().getAssets().open(file);
	        int size = is.available();
	        byte[] buffer = new byte[size];
	        is.read(buffer);
	        is.close();
	        return new String(buffer).toString();
	    } catch (IOException ex) {
	        throw new RuntimeException(ex);
	    }
	}
	
	/**
	 * Create the classification table calculation depending on preference settings
	 */
	public static void createClassification() {
	    Utils.db.getDatabase().delete("clasificacion", null, null);
	    String query = Utils.getTextFile("clasificacion.sql");
	    query = query.replace("%PUNTOS_VICTORIA%", 	String.valueOf(api.getPreferences().getInt("ajustes_puntos_victoria",	Match.valorVictoria)));
	    query = query.replace("%PUNTOS_DERROTA%", 	String.valueOf(api.getPreferences().getInt("ajustes_puntos_derrota",	Match.valorDerrota)));
	    query = query.replace("%PUNTOS_EMPATE%", 	String.valueOf(api.getPreferences().getInt("ajustes_puntos_empate", 	Match.valorEmpate)));
	    Utils.db.getDatabase().execSQL(query);
	}
	
	public static class Api 
	{
		public final String url;
		public final String urlSync;
		private DefaultHttpClient hc;
		private Context context;
		private SharedPreferences preferences;
		
		//Valores para integración con el SDK de Android
		public String sdcard = "/mnt/sdcard/";

		public Api(Context c)
		{
			this.setContext(c);
			// The web service's addresses can be set in the preferences "url" and "url_sync"
			url     = preferences.getString("url", "http://192.168.0.101/dorranix/test/api.php");
			urlSync = preferences.getString("url_sync", "http://192.168.0.101/dorranix/test/sync.php");
			hc = new DefaultHttpClient();
			sdcard = Environment.getExternalStorageDirectory().toString()+"/";
		}
		
		/**
		 * Establece el contexto y sus preferencias.
		 * @param c Contexto desde el cual se pide.
		 */
		public void setContext(Context c)
		{
			this.context = c;
			this.preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
		}
		
		/**
		 * Obtiene el contexto de la aplicación.
		 * @return c Contexto almacenado de la aplicación.
		 */
		public Context getContext()
		{
			return this.context;
		}
		
		/**
		 * Devuelve las preferencias del usuario.
		 * @return preferences
		 */
		public SharedPreferences getPreferences()
		{
			return this.preferences;
		}
		
		/**
		 * Devuelve si el técnico está registrado en el dispositivo. Los datos necesarios se encuentran
		 * almacenados en las preferencias compartidas.
		 * @return boolean registrado o no 
		 */
		public boolean registered()
		{
			return preferences.contains("user") && preferences.getString("user", "").length() > 0;
		}
		
		/**
		 * Exporta al servidor los datos insertados, modificados y eliminados de la tabla sTableName y
		 * aplica localmente los cambios devueltos por el servidor. Si falla, se restaura la tabla desde su copia.
		 * @param sTableName Nombre de la tabla a exportar.
		 * @param sIdentifierField Nombre del campo que identifica cada registro como único.
		 * @param manager Gestor de la tabla sincronizada.
		 * @return strResponse Vacío en caso de éxito, -1 en caso de error.
		 */
		public String exportData (String sTableName, String sIdentifierField, ISynchronizedTable manager)
		{
			//Obtener datos insertados, modificados y eliminados
			JSONArray oInsertedList	= Utils.db.table2JSON(sTableName, null, 
					sIdentifierField+" IN( SELECT registro FROM historial WHERE tabla = '"+sTableName+"' AND estado = 0 ) "
					, manager);
			JSONArray oUpdatedList	= Utils.db.table2JSON(sTableName, null, 
					sIdentifierField+" IN( SELECT registro FROM historial WHERE tabla = '"+sTableName+"' AND estado = 1 ) "
					, manager);
			JSONArray oDeletedList 	= new JSONArray(manager.getHistory(2));
			
			//Obtener datos existentes
			JSONArray oExistingList	= Utils.db.table2JSON(sTableName, sIdentifierField, null, null);
			
			//Debug
			if (Utils.debug) Log.d("dorranix", "export "+sTableName+", inserted: "+oInsertedList.toString());
			if (Utils.debug) Log.d("dorranix", "export "+sTableName+", updated: "+oUpdatedList.toString());
			if (Utils.debug) Log.d("dorranix", "export "+sTableName+", deleted: "+oDeletedList.toString());
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("table", sTableName));
			nameValuePairs.add(new BasicNameValuePair("inserted", oInsertedList.toString()));
			nameValuePairs.add(new BasicNameValuePair("updated", oUpdatedList.toString()));
	    	nameValuePairs.add(new BasicNameValuePair("deleted", oDeletedList.toString()));
	    	nameValuePairs.add(new BasicNameValuePair("existing", oExistingList.toString()));
	    	
			//Esta función devuelve la sincronización de entrada (inserciones, modificaciones y eliminación
			String request = synchronize("app_web_data", nameValuePairs);
			
			//Debug
			if (Utils.debug) Log.d("dorranix", "export request: "+request);
			
			JSONArray jsonArray = Utils.stringToJSON(request);
			
			//Copia de seguridad de la tabla para restaurarla en caso de error
	    	Utils.db.dropTrigger(sTableName);
	    	Utils.db.getDatabase().execSQL("DROP TABLE IF EXISTS "+sTableName+"_backup;");
	    	Utils.db.getDatabase().execSQL("CREATE TABLE "+sTableName+"_backup AS SELECT * FROM "+sTableName+";");
	    	
			String strResponse = "";
			try{
				JSONArray inserted = jsonArray.getJSONArray(0);
				JSONArray updated  = jsonArray.getJSONArray(1);
				JSONArray deleted  = jsonArray.getJSONArray(2);
				
				for(int i=0; i < inserted.length(); i++) {
					JSONObject row = inserted.getJSONObject(i);
					if (manager != null) {
						if( manager.insert(row) ) {
							if (Utils.debug) Log.d("dorranix", "row inserted: "+row.toString());
						} else {
							throw new JSONException("Table manager ("+sTableName+") exited on insert");
						}
					}
				}
				for(int i=0; i < updated.length(); i++) {
					JSONObject row = updated.getJSONObject(i);
					if (manager != null) {
						if( manager.update(row) ) {
							if (Utils.debug) Log.d("dorranix", "row updated: "+row.toString());
						} else {
							throw new JSONException("Table manager ("+sTableName+") exited on insert");
						}
					}
				}
				for(int i=0; i < deleted.length(); i++) {
					if (manager != null) {
						boolean bDeleted = manager.delete(deleted.getInt(i));
						if( bDeleted ) {
							if (Utils.debug) Log.d("dorranix", "row deleted: "+deleted.getInt(i));
						} else {
							throw new JSONException("Table manager ("+sTableName+") exited on insert");
						}
					}
				}
				manager.clearHistory();
				if (Utils.debug) Log.d("dorranix", "history clear, table: "+manager.table);
				
			} catch (Exception e) {
				Log.d("dorranix", "export JSON invalid: "+e.toString()+", table: "+sTableName);
				strResponse = "-1";
				Utils.db.getDatabase().delete(sTableName, null, null);
		    	Utils.db.getDatabase().execSQL("INSERT INTO "+sTableName+" SELECT * FROM "+sTableName+"_backup;");
			}
	    	
	    	Utils.db.createTrigger(sTableName);
	    	
	    	return strResponse;
		}
		
		/**
		 * Sincroniza el dispositivo con el servicio web.
		 * @return true si el servidor devuelve una respuesta vacía
		 */
		public boolean synchronizeDevice() {
			String request = Utils.api.synchronize("app_web", null);
			return request.length() == 0;
		}
		
		/**
		 * Sincronizar los datos de la tabla. Actualmente siempre devuelve true.
		 * @param sTableName Nombre de la tabla a sincronizar.
		 * @return boolean sync
		 */
		public boolean synchronizeData(String sTableName) {
			return true;
		}
		
		/**
		 * Desincronizar los datos de la tabla. Actualmente siempre devuelve true.
		 * @param sTableName Nombre de la tabla a desincronizar.
		 * @return boolean unsync
		 */
		public boolean desynchronizeData(String sTableName) {
			return true;
		}
		
		/**
		 * Importar todos los datos existentes en web_app. Esta operación borrará todos los datos actuales existentes
		 * sustituyéndolos por el JSON array recibido.
		 * @param manager Gestor de la tabla a importar.
		 * @return request Respuesta del servidor, -1 en caso de error.
		 */
		public String importData(ISynchronizedTable manager) {

	    	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	    	nameValuePairs.add(new BasicNameValuePair("table", 	manager.table));
	    	String request = synchronize("web_app_data", nameValuePairs);
	    	
	    	if (Utils.debug) Log.d("dorranix", "import "+manager.table+", request: "+request);
	    	
	    	if(request.compareTo("-1") != 0) {
	    		
	    		Utils.db.dropTrigger(manager.table);
	    		Utils.db.getDatabase().execSQL("DROP TABLE IF EXISTS "+manager.table+"_backup;");
		    	Utils.db.getDatabase().execSQL("CREATE TABLE "+manager.table+"_backup AS SELECT * FROM "+manager.table+";");
		    	Utils.db.getDatabase().delete(manager.table, null, null);
		    
		    	try {
		    		JSONArray jsonArray = new JSONArray(request);
		    		for(int i=0; i < jsonArray.length(); i++) {
		        		ContentValues values = new ContentValues();
		    			JSONObject row = jsonArray.getJSONObject(i);
		    			manager.insert(row);
		        	}
	        	}
		    	catch(Exception e) {
		    		request = "-1";
		    		if (Utils.debug) Log.d("dorranix", "import error inserting, table: "+manager.table);
		    		if (Utils.debug) e.printStackTrace();
		    		Utils.db.getDatabase().delete(manager.table, null, null);
		    		Utils.db.getDatabase().execSQL("INSERT INTO "+manager.table+" SELECT * FROM "+manager.table+"_backup;");
		    	}
		    	Utils.db.createTrigger(manager.table);
	    	}
	    	return request;
		}
		
		/**
		 * Importa archivo desde el servidor con el nombre especificado.
		 * @param name Ruta del archivo a importar y con la que se guarda
		 * @param overwrite Sobreescribir archivo si existe y su tamaño es distinto
		 * @return result Código de respuesta. Vacío en caso de éxito, -1 en caso de error.
		 */
		public String importFile(String name, boolean overwrite) {
			String result = "";
			try {
		    	File img = new File(sdcard, name);
		    	if (!isInsideDirectory(new File(sdcard), img)) {
		    		return "-1";
		    	}
		    	
		    	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		    	nameValuePairs.add(new BasicNameValuePair("action", "web_app_file"));
		    	nameValuePairs.add(new BasicNameValuePair("data", name));
				
				HttpPost post;
		    	post = new HttpPost(urlSync); 
		    	post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		    	HttpResponse response = hc.execute(post);
		    	
		    	if (Utils.debug) Log.d("dorranix", "sobreescribir "+name+"? "+img.length()+" "+response.getEntity().getContentLength());
		    	
		    	//Sobreescribir archivo
		    	if(response.getStatusLine().getStatusCode() != 200) {
		    		result = "-1";
		    		EntityUtils.consume(response.getEntity());
		    	} else if(!img.exists() || (img.length() != response.getEntity().getContentLength() && overwrite) ) {

		    		if(!img.getParentFile().exists())
		    			img.getParentFile().mkdirs();
		        	InputStream is = (InputStream) response.getEntity().getContent();
	
		        	FileOutputStream fos = null; 

		    		fos = new FileOutputStream(img); 
		    		
		    		byte[] buffer = new byte[1024];
		    		for (int bytesRead; (bytesRead = is.read(buffer)) > 0;) {
		    			fos.write(buffer, 0, bytesRead);
		    		}
		    		fos.close();
		    		
		    		File img_thumb = new File(sdcard, name + Utils.IMAGE_SUFFIX);
		    		if(img_thumb.exists()) img_thumb.delete();
		    		
		    	} else {
		    		//Si el tamaño coincide no lo sobreescribo
		    		if (Utils.debug) Log.d("dorranix", "no sobreescribo "+img.getAbsolutePath());
		    		EntityUtils.consume(response.getEntity());
		    	}
			} catch(IOException e) {
				result = "-1";
				e.printStackTrace();
			}
			return result;
		}
		
		private static boolean isInsideDirectory(File base, File file) throws IOException {
			String basePath = base.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return filePath.startsWith(prefix);
		}
		
		/**
		 * Exportar archivo desde el dispositivo Android. Actualmente siempre devuelve -1.
		 * @param name Nombre del archivo
		 * @return result Código de respuesta.
		 */
		public String exportFile(String name) {
			return "-1";
		}
		
		/**
		 * Sincronizar información con el servidor web.
		 * @param controller Controlador que servirá para asociar función en el servidor a invocar.
		 * @param nameValuePairs ArrayList con los datos a sincronizar (tipo NameValuePair). Puede ser null.
		 * @return result String con los datos enviados como respuesta desde el servidor, -1 en caso de error
		 */
		@SuppressWarnings("deprecation")
		public String synchronize(String controller, List<NameValuePair> nameValuePairs) {
	    	    	
	    	String str = "-1";	//Valor por defecto si ocurre un error
			if(nameValuePairs == null) {
				nameValuePairs = new ArrayList<NameValuePair>();
			}
			int group = Utils.api.getPreferences().getInt("competition_group", 0);
			nameValuePairs.add(new BasicNameValuePair("action", 	controller));
			nameValuePairs.add(new BasicNameValuePair("group", 		String.valueOf(group)));
			
	        try {
	        	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs);
	        	entity.setContentEncoding("UTF-8");

	        	HttpPost post = new HttpPost(urlSync);
	        	post.setEntity(entity);
	        	HttpResponse response = hc.execute(post);

	        	if(response.getStatusLine().getStatusCode() == 200)    {
	        		str = EntityUtils.toString(response.getEntity());
	        	} 
	        } catch (IOException e) {
	        	str = "-1";
	        	e.printStackTrace();
	        }
	        if (Utils.debug) Log.d("dorranix", "synchronize: " + controller + ", str: " + str);
	        return str;
		}
		
		/**
		 * Realizar consulta al servicio web que no involucre la base de datos
		 * @param controller Controlador donde debe efectuarse la consulta.
		 * @param nameValuePairs Datos a enviar en el POST de información.
		 * @return result Respuesta conseguida en el servicio web.
		 */
		@SuppressWarnings("deprecation")
		public String request(String controller, List<NameValuePair> nameValuePairs) {
	    	    	
	    	String str = "-1";	//Valor por defecto si ocurre al error
			if(nameValuePairs == null) {
				nameValuePairs = new ArrayList<NameValuePair>();
			}
			nameValuePairs.add(new BasicNameValuePair("action", controller));
	        try {
	        	HttpPost post = new HttpPost(url);
	        	post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	        	HttpResponse response = hc.execute(post);

	        	if(response.getStatusLine().getStatusCode() == 200)    {
	        		str = EntityUtils.toString(response.getEntity());
	        		System.out.println(str);
	        	} 
	        } catch (IOException e) {
	        	e.printStackTrace();
	        }
	        return str;
		}
		
		/**
		 * Logout con la aplicación
		 * @return result Respuesta del servicio web.
		 */
		public String logout() {
			return request("logout", null).toString();
		}
		
		/**
		 * Conexión del técnico con el servicio web usando el usuario y la contraseña guardados en las preferencias.
		 * @return result Respuesta del servicio web.
		 */
		public String login() {
			String user = Utils.api.getPreferences().getString("user", "");
			String pass = Utils.api.getPreferences().getString("pass", "");
			
			return login(user, pass);
		}
		
		/**
		 * Conexión del técnico con el servicio web. Se envía también la información del dispositivo.
		 * @return result Respuesta del servicio web.
		 */
		public String login(String user, String pass) {
			String requestCode = "";
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
	        nameValuePairs.add(new BasicNameValuePair("user", user));
	        nameValuePairs.add(new BasicNameValuePair("pass", pass));
	        JSONObject deviceInfo = new JSONObject();
	        
	        //Información del dispositivo
	        try {
				deviceInfo.put("modelo", 		Build.MODEL);
				deviceInfo.put("marca", 		Build.BRAND);
				deviceInfo.put("compilacion", 	Build.FINGERPRINT);
				deviceInfo.put("fabricante", 	Build.MANUFACTURER);
				deviceInfo.put("hardware", 		Build.HARDWARE);
				deviceInfo.put("version", 		Build.VERSION.SDK_INT);
				deviceInfo.put("idioma", 		Locale.getDefault().getLanguage());
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				nameValuePairs.add(new BasicNameValuePair("device", deviceInfo.toString()));
				requestCode = request("login", nameValuePairs).toString();
			}
	        if (Utils.debug) Log.d("dorranix", "login " + user + ", request: " + requestCode);
			return requestCode;
		}
		
		/**
		 * Devuelve un ArrayList<Integer> con la cantidad de minutos por cuarto sin tener en cuenta
		 * tiempos adicionales de descuento
		 * @param includeFinalQuarter Incluir un primer valor 0 en el array
		 * @return Devuelve un array con la cantidad de minutos por cuarto
		 */
		public ArrayList<Integer> quarterMinutes(boolean includeFinalQuarter) {

			ArrayList<Integer> minutosCuarto = new ArrayList<Integer>();
			
			//El cuarto final tiene 0 minutos
			if (includeFinalQuarter) minutosCuarto.add(0);

			int minutos_cuarto 					= getPreferences().getInt("ajustes_cantidad_minutos", 				10);
			int minutos_prorroga 				= getPreferences().getInt("ajustes_cantidad_minutos_prorroga", 		5);
			int cantidad_cuartos 				= getPreferences().getInt("ajustes_cantidad_cuartos", 				4);
			int cantidad_prorrogas 				= getPreferences().getInt("ajustes_cantidad_prorrogas", 			1);
			
			//Establecer los cuartos normales
			for (int i = 0; i < cantidad_cuartos; i++) {
				minutosCuarto.add(minutos_cuarto);
			}
			
			//Establecer los cuartos de prórroga
			for (int i = 0; i < cantidad_prorrogas; i++) {
				minutosCuarto.add(minutos_prorroga);
			}
			
			//Cuarto de desempate por penaltis, 0 minutos
			minutosCuarto.add(0);
			
			return minutosCuarto;
		}
		
		/**
		 * Devuelve un ArrayList<String> con el nombre de cada cuarto (incluyendo desempate, penaltis y prórroga
		 * si la hubiese).
		 * @param includeFinalQuarter Incluye el cuarto un cuarto final para indicar, por ejemplo, final del partido.
		 * @return Devuelve un array con el nombre de cada cuarto.
		 */
		public ArrayList<String> quarterNames(boolean includeFinalQuarter) {
			return this.quarterNames(includeFinalQuarter, R.array.match_quarters);
		}
		
		
		/**
		 * Devuelve un ArrayList<String> con el nombre de cada cuarto (incluyendo desempate, penaltis y prórroga
		 * si la hubiese).
		 * @param namesStringArrayId ID de recurso del nombre de los cuartos
		 * @param includeFinalQuarter Incluye el cuarto un cuarto final para indicar, por ejemplo, final del partido.
		 * @return Devuelve un array con el nombre de cada cuarto.
		 */
		public ArrayList<String> quarterNames(boolean includeFinalQuarter, int namesStringArrayId) {
			
			ArrayList<String> cuartos = new ArrayList<String>();
			
			//El cuarto final tiene 0 minutos
			if (includeFinalQuarter) cuartos.add(context.getString(R.string.cuarto_final));

			//Nombre de los cuartos, prórroga y tanda de penaltis
			String[] nombreCuartos 		= context.getResources().getStringArray(namesStringArrayId);
			int cantidad_cuartos 		= getPreferences().getInt("ajustes_cantidad_cuartos", 		4);
			int cantidad_prorrogas 		= getPreferences().getInt("ajustes_cantidad_prorrogas", 	1);
			
			//Establecer los cuartos normales
			for (int i = 0; i < cantidad_cuartos; i++) {
				if(i < nombreCuartos.length) cuartos.add(nombreCuartos[i]);
				else {
					if(namesStringArrayId == R.array.match_quarters)
						cuartos.add(String.format(context.getString(R.string.cuarto_personalizado), i+1));
					else cuartos.add(String.format(context.getString(R.string.cuarto_personalizado_mini), i+1));
				}
			}
			
			//Establecer los cuartos de prórroga
			for (int i = 0; i < cantidad_prorrogas; i++) {
				if (i == 0) cuartos.add(context.getString(R.string.prorroga));
				else cuartos.add(context.getString(R.string.prorroga) + " " + String.valueOf(i+1));
			}
			
			//Cuarto de desempate por penaltis, 0 minutos
			if(namesStringArrayId == R.array.match_quarters)
				cuartos.add(context.getString(R.string.cuarto_penalties));
			else cuartos.add(context.getString(R.string.cuarto_penalties_mini));
			
			return cuartos;
		}
	}
}
