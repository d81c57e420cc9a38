package dorranix.pr0;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import dorranix.lite.GridAdapter;
import dorranix.lite.GridAdapter.GridTeam;
import dorranix.lite.Utils;

/**
 * Main screen: the menu buttons, the logo, the competition bar and the league table. All data goes
 * through Utils, which has to be set up before any prepare call.
 */
public class MainActivity extends Activity{
	private AdView adView;	

	public void onStop(){
		onDestroy();		
	}	
    public void onDestroy(){
    	super.onDestroy();   	
    	Utils.onDestroy();
    }  
    public void onRestart(){
         super.onRestart();
         Utils.onCreate(this);      	            	      
         prepare();         
    }
    /**
     * Resuming runs onRestart, so Utils is set up again and the whole screen is rebuilt every time
     * the activity comes back to the front.
     */
    public void onResume(){
    	onRestart();
    }
	/**
	 * Draws the upper-cased title onto a copy of the icon. The copy is needed because a Canvas can
	 * only draw on a mutable bitmap, and decoded resources are not mutable.
	 */
	public Bitmap getImageButton(int icon,String text){
		text = text.toUpperCase();
		//Load the bitmap
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), icon).copy(Bitmap.Config.ARGB_8888, true);	
		//Create the canvas for the new image
		Canvas canvas = new Canvas(bitmap);
		//Get the text size:
		float scale = getResources().getDimension(R.dimen.main_menu);
		//Create the paint object
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		//Set the paint attributes
		paint.setTextSize(scale);
		paint.setColor(Color.WHITE);
		paint.setShadowLayer(2,1,1,Color.RED);
		//Get the boundaries of the text for centering
	     Rect bounds = new Rect();
	     // Centre the text horizontally: x = width/2 - bounds.centerX(). For example, a 100 px
	     // icon with a text centre of 30 gives x = 20. The baseline sits 5 px above the bottom
	     // edge.
	     paint.getTextBounds(text, 0, text.length(), bounds);	          
		//Write the text to the image
		canvas.drawText(text, (bitmap.getWidth()/2)-bounds.centerX(),bitmap.getHeight()-5,paint);		
		return bitmap;		
	}
	/**
	 * Builds the table rows. Row 0 is always a header carrying the group name with all stats at
	 * zero. It is added even when the name is empty or the account is not registered.
	 */
	public void prepareGrid() {
		//Create the grid
		ArrayList<GridTeam> teams = new ArrayList<GridTeam>();		
		//Insert the team names into the grid
		//Add group name
		String nombreGrupo = "";
		// The group name is only read for a registered account; otherwise the header row has an
		// empty name.
		if(Utils.api.registered()) nombreGrupo = Utils.api.getPreferences().getString("competition_group_text", "");
		teams.add(new GridTeam(0,nombreGrupo,0,0,0,0,0,0,0));
		//Update the points
		Utils.db.updateMatchPoints();
		//Form the table
		Utils.createClassification();
		//Get the points		
		String sql = "SELECT idEquipo, nombre, puntos, partidos_jugados, partidos_ganados, partidos_empatados, partidos_perdidos, goles_anotados, goles_recibidos FROM clasificacion ORDER BY puntos DESC, partidos_ganados DESC, partidos_perdidos ASC, partidos_jugados DESC";
		// The points must be updated and the classification rebuilt before this query, or the
		// table shows stale values. Ties are broken by most wins, then fewest losses, then games played.
		Cursor c = Utils.db.getDatabase().rawQuery(sql, null);
		//Create the grid from those points		
		GridTeam current;		
		if (c.moveToFirst()) {
			 do {
				  // The column indexes follow the order of the SELECT list.
				  current = new GridTeam(c.getInt(0),c.getString(1),c.getInt(2),c.getInt(3),c.getInt(4),c.getInt(5),c.getInt(6),c.getInt(7),c.getInt(8));
				  teams.add(current);
			 } while (c.moveToNext());
		}
		//Close the cursors
		c.close();		
		// Create the adapter that will return a view for each item 
	    GridView gridview = (GridView) findViewById(R.id.gridview);
		gridview.setAdapter(new GridAdapter(this, android.R.layout.simple_list_item_1,teams));
	}
	/**
	 * Shows the logo with a fade-in. A custom logo is used only if the preference is set and the
	 * file exists; otherwise the default drawable is shown.
	 */
	public void prepareLogo(){
		// Create the animation and start it on the image 
	    ImageView iv = (ImageView)findViewById(R.id.imageView1);
	    Animation fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.background);
	    iv.startAnimation(fadeInAnimation);
	    iv.setVisibility(View.VISIBLE);
	    //Set the image of the logo:
	    if(!Utils.api.getPreferences().contains("ajustes_logo")){
	    	//Set the default image:
	    	iv.setImageDrawable(getResources().getDrawable(R.drawable.logo));
	    }
	    else{ //Or set the custom image defined at the sdcard:
	    	//Check we can load the selected file:
	    	String path;
	    	path = Utils.api.getPreferences().getString("ajustes_logo","");
	    	//Check the file exists:
	    	File file = new File(Utils.api.sdcard + path);
	    	if(file.exists()){//If the file exists write the image, scaling it
	    		//Get the dimensions of the logo
	    		int width = (int)getResources().getDimensionPixelSize(R.dimen.logo_width); 
	    		int height = (int)getResources().getDimensionPixelSize(R.dimen.logo_height);
	    		//Load the image
	    		iv.setImageBitmap(Utils.getImage(path, width, height, true));	    		
	    	}
	    	else{
	    		//Set the default image:
	    		iv.setImageDrawable(getResources().getDrawable(R.drawable.logo));
	    	}	    	
	    }	    
	    //Set the context menu listener and handle it:
	    iv.setOnTouchListener(new View.OnTouchListener(){
	    	private float y,x;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean handled = false;
				// DOWN has to return true, or the view never receives the matching UP.
				if(event.getAction() == MotionEvent.ACTION_DOWN){
    			  y = event.getY();
    			  x = event.getX();
    			  //Mark the row as selected
    			  v.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_selected));    			      			  
    			  handled = true;
				}
				else if(event.getAction() == MotionEvent.ACTION_UP){
					//Change the row to not selected
					v.setBackgroundDrawable(null);					
					//Check that the user has no really moved:
					if(Math.abs(x - event.getX())<5){
						if(Math.abs(y - event.getY())<5){
							//Open the context menu
		    				imageContextDialog();
						}
					}				
					handled = true;
				}
				return handled;
			}    	
	    });	    
	}	
	/**
	 * The order matters: the grid is built last, after the logo and the bar.
	 */
	public void prepare(){
		prepareMenuItems();
		prepareLogo();
		prepareCompetitionBar();
		prepareGrid();
    }    
	/**
	 * Shows the saved competition name, or a placeholder. Tapping the button edits the name.
	 */
	public void prepareCompetitionBar(){
		//Load the text of the competition bar:
		TextView tv = (TextView)findViewById(R.id.textView2);
		RadioButton iv = (RadioButton)findViewById(R.id.btnCompetition);
		if(Utils.api.getPreferences().contains("competition_id_text")){
			tv.setText(Utils.api.getPreferences().getString("competition_id_text",""));
    	}
    	else tv.setText(getString(R.string.competicion_indefinida));
		
		//Set the flowing animation
		tv.setEllipsize(
                TextUtils.TruncateAt.MARQUEE);
		// The marquee only scrolls while the view is selected.
		tv.setSelected(true);
		
		//Activate/Desactivate the button of the bar:
		iv.setOnCheckedChangeListener(null);
		iv.setOnClickListener(null);
		iv.setChecked(Utils.api.getPreferences().contains("competition_id_text"));
		iv.setOnClickListener(new View.OnClickListener() {  @Override
		  public void onClick(View v) {  
	         AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);  
	            //Create the input text box
	            final EditText input2 = new EditText(MainActivity.this);
	            input2.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);	            
	            //Get the saved text:
	            input2.setText(Utils.api.getPreferences().getString("competition_id_text",""));
	            alert.setTitle(R.string.competicion);  
	            alert.setView(input2);  	            
	            alert.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {  
	                public void onClick(DialogInterface dialog, int whichButton) {  
	                  //Handle the value entered:
	                  String nombreCompeticion = input2.getText().toString().trim();
	                  // Input is trimmed. A blank name is rejected with a toast and the saved
	                  // value is kept.
	                  if(nombreCompeticion.length() == 0) Toast.makeText(MainActivity.this, R.string.error_campo_vacio, Toast.LENGTH_SHORT).show();
	                  else{
	                	  //Save the value 
	                	  SharedPreferences.Editor editor = Utils.api.getPreferences().edit();
	                      editor.putString("competition_id_text", nombreCompeticion);                    
	                      editor.commit();
	                      Toast.makeText(MainActivity.this, getString(R.string.datos_guardados), Toast.LENGTH_SHORT).show();	                      
	                      //Refresh the view
	                      prepareCompetitionBar();
	                  }
	                  //Close the soft keyboard
	                  InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	                  mgr.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
	                }
	            });  	            
	            alert.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {  
	                public void onClick(DialogInterface dialog, int whichButton) {	  
	                	//Close the soft keyboard
	                    InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	                    mgr.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
	                    dialog.cancel();
	                }  
	              });	            
	            //Show the dialog
	            alert.show();
	            //Automatically open the soft keyboard
	            input2.requestFocus();
	            InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	            // Forces the keyboard open, since the dialog does not show it by itself. Both
	            // dialog buttons toggle it closed again.
	            mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	    		
		}});		
	}
	public void prepareMenuItems(){
		//Set the menu items
        //Menu item 1
		prepareMenuItem(findViewById(R.id.menuItem1),R.drawable.menu_cuenta,getString(R.string.ajustes),AccountActivity.class,null);
		//Menu item 2
		prepareMenuItem(findViewById(R.id.menuItem2),R.drawable.menu_competicion,getString(R.string.competicion),CompetitionActivity.class,null);
	}
	/**
	 * Turns an ImageView into a menu button that opens activityClass. Every params value is passed
	 * as a string extra through String.valueOf, so a null value arrives as "null".
	 */
	public void prepareMenuItem(View v,final int icon, final String title,final Class<?> activityClass,final Map<String, ?> params){
		v.setFocusableInTouchMode(true);
		v.setFocusable(true);
        //Set the image of the logo:            
        ((ImageView)v).setImageBitmap(getImageButton(icon, title));            
        //Set the falg to know if it has been selected or not
        ((ImageView)v).setBackgroundDrawable(getResources().getDrawable(R.drawable.border_stretch));
        v.setOnTouchListener(new View.OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean handled = false;

				 // DOWN returns true so that UP is delivered. The activity starts on release, with
				 // no check of how far the finger moved.
				 if (event.getAction() == MotionEvent.ACTION_DOWN) {
					 //Set the background as selected                
					 v.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_selected));
	                 handled = true;	                 
				  }//On the event_up
				  else if (event.getAction() == MotionEvent.ACTION_UP) {
					  //Launch the corresponding activity:
					  Intent i = new Intent(MainActivity.this,activityClass); 
					  //If we have to launch some parameters, set the parameters:
					  if(params!=null){
						  for(String index : params.keySet())
						  i.putExtra(index, String.valueOf(params.get(index)));
					  }
					  //Set the background as unselected
					  v.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_stretch));
					  //Launch the new intent					  
					  startActivity(i);
					  handled = true;
				  }
				 return handled;
			}
		});   
	}
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//Hide the title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView(R.layout.main);
		//Create the database
		DataBaseHelper myDbHelper = new DataBaseHelper(this);	 	 				
		/* Create the database and fill the fields with the necessary
		 * information */ 
		try {
			// The database must exist before Utils.onCreate and prepare read from it. If it cannot
			// be created, the app stops with an Error.
			myDbHelper.createDataBase();
		} catch (IOException ioe) {
			throw new Error(getString(R.string.error_crear_bdd));
		} 
		Utils.onCreate(this);
		prepare();
		 //Create an ad request.
         AdRequest request = new AdRequest();
         request.addTestDevice(AdRequest.TEST_EMULATOR);
         //Start loading the ad in the background.
         this.adView = (AdView) findViewById(R.id.ad);
         adView.loadAd(request);
	}
	/******************************TITLE**************************************/
	public boolean setMainTitle(String title){
		return true;
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.main, menu);	    
	    return true;
	}
	public boolean onOptionsItemSelected(MenuItem item) {
		//Inicialitzate the intent
		Intent i;
		//Inicialitzate the dialog
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Handle item selection
	    switch (item.getItemId()) {
	        case R.id.MnuOpc1:
	               i = new Intent(MainActivity.this,ExportActivity.class);
	               startActivity(i);			
	            return true;
	        case R.id.MnuOpc2:
	        	   imageContextDialog();
	            return true;
	        //Delete the stats option
	        case R.id.MnuOpc3:
	           // A local class is used so the dialog code can capture builder.
	           class DeleteStats{
	        	   public void show(){
	        		    //Ask point to the user and wait for its answer:
	        		   builder.setMessage(R.string.confirmacion_eliminar_estadisticas)
	        		   .setCancelable(false)
	        		   .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
	        		   // Stats are wiped and points recomputed, then onRestart rebuilds the screen
	        		   // so the table shows the cleared data.
	        		   public void onClick(DialogInterface dialog, int id) {
		        		   
		        		   	Utils.db.deleteStats();
		        		   	Utils.db.updateMatchPoints();
		        		   	MainActivity.this.onRestart();
		        		   	Toast.makeText(MainActivity.this.getApplicationContext(), R.string.estadisticas_reiniciadas, Toast.LENGTH_SHORT).show();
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
	           }
	           
	           DeleteStats ds = new DeleteStats();
	           ds.show();
	           return true;
	        //Send a suggestion email
	        case R.id.MnuOpc4:
	        	suggestionBoxDialog();	        	
	        	// The toast is shown whether or not the mail app could be opened.
	        	Toast.makeText(getApplicationContext(), getString(R.string.email_abriendo), Toast.LENGTH_SHORT).show();	        	
	        	return true;
	       default:
	            return super.onOptionsItemSelected(item);
	    }
	}
    /**
     * Returns true only if startActivity did not throw, for example when no app can handle
     * ACTION_SEND.
     */
    public boolean suggestionBoxDialog(){
    	boolean success = false;
		try {
			final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            String email = getString(R.string.email_korvus);
            String subject = String.format(getString(R.string.email_korvus_subject),getString(R.string.app_name));
            emailIntent.setType("plain/text");
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{email});
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		    success = true;
	    	startActivity(emailIntent);
		} catch (Throwable t) {
			success = false;
		}		
		return success;
    }
	public void imageContextDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this); 
		builder.setTitle(getString(R.string.foto_contextmenu));
	    // The order of the items sets the 'which' values below: 0 is camera, 1 is sdcard, 2 is
	    // remove.
	    final CharSequence[] items = {getString(R.string.foto_obtener_camara), getString(R.string.foto_obtener_sdcard), getString(R.string.foto_eliminar)};
	    //No item is checked when the dialog is displayed
	    int checkedItem = -1; 
	    builder.setSingleChoiceItems(items, checkedItem,new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {
	        		Intent newActivity;
	        		final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
	        		//switch the selection:
	        		switch(which){
	        			case 0:
	        				newActivity = new Intent(MainActivity.this,CameraActivity.class);
	        				// Camera and file picker both use request code 1. onActivityResult
	        				// tells them apart only by result code.
	        				startActivityForResult(newActivity,1);
	        				break;
	        			case 1:
	        				newActivity = new Intent(MainActivity.this,FileDialogActivity.class);
	        				startActivityForResult(newActivity,1);
	        				break;
	        			case 2:
	        				SharedPreferences.Editor pref = Utils.api.getPreferences().edit();
	        				// Removing the preference makes prepareLogo fall back to the default
	        				// logo.
	        				pref.remove("ajustes_logo");
	        				pref.commit();
	        				//Refresh the view
	        				prepareLogo();
	        				break;
	        		}	        		
	        		//Close the dialog
	        		dialog.dismiss();
	        }
	    });
	    AlertDialog alert = builder.create();
	    alert.show();		     
	}
	public void onActivityResult(int requestCode, int resultCode,
	        Intent data) {
	  super.onActivityResult(requestCode, resultCode, data);
	  switch (resultCode) {
	    // -1 is Activity.RESULT_OK. Any other result leaves the logo unchanged.
	    case -1:
	      String foto = data.getStringExtra("foto");
	      //Get the file extension
	      String [] array = foto.split("\\.");
	      if(array.length > 0){
		      // The extension is the text after the last dot, compared case-insensitively.
		      // "fotos/Logo.JPG" gives "jpg" and is accepted. A name with no dot yields the whole
		      // name and is rejected.
		      String ext = array[array.length-1].toLowerCase();
		      //Verificate that the file is a image;
		      if(ext.compareTo("jpg") == 0 ||
		    		  ext.compareTo("gif") == 0 ||
		    		  ext.compareTo("png") == 0 ||
		    		  ext.compareTo("tif") == 0 || 
		    		  ext.compareTo("jpeg") == 0){
				        //Add the preference to the database:
					    SharedPreferences.Editor pref = Utils.api.getPreferences().edit();
					    pref.putString("ajustes_logo",foto);
					    pref.commit(); //Save the data
					    //Now set the image of the logo with the new one:
					    prepareLogo();
					    //Send notification that everything was good:
					    Toast.makeText(getApplicationContext(), getString(R.string.imagen_cambiada), Toast.LENGTH_SHORT).show();
		      }
		      else {
		    	  Toast.makeText(getApplicationContext(), getString(R.string.imagen_no_valida), Toast.LENGTH_SHORT).show(); 
		      }
	      }
	    break;
	  }

	}	
}
