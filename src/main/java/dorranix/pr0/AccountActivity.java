/*
 * Shows an editable list of numeric match settings and stores them in the app's SharedPreferences.
 * prepareSettingsList builds a fixed table of Setting entries, each with a preference key, a
 * label, a {minimum, maximum, default} range and a change listener. It then inflates one picker
 * row per entry, filled with the stored value or the default. OK writes every picker back by row
 * index. Cancel closes directly unless a change was flagged, and otherwise asks before discarding.
 * The static modification flags are reset each time the list is built.
 */
package dorranix.pr0;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import dorranix.lite.Match;
import dorranix.lite.Utils;

public class AccountActivity extends Activity
{
	/**
	 * Static, so they are readable outside this activity; any picker change sets MODIFIED, and
	 * only the three points settings also set MODIFIED_POINTS.
	 */
	public static boolean MODIFIED = false;
	public static boolean MODIFIED_POINTS = false;
	private Setting[] defaultSettings;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.account);

		Utils.onCreate(this);

		setTitle(getString(R.string.app_name) + " - " + getString(R.string.ajustes));

		prepareSettingsList();
	}

	public void prepareSettingsList()
	{
		AccountActivity.MODIFIED = false;
		AccountActivity.MODIFIED_POINTS = false;

		NumberPicker.NumberPickerChanged defaultListener = new NumberPicker.NumberPickerChanged()
		{
			@Override
			public void onChanged(NumberPicker p, int oldValue)
			{
				AccountActivity.MODIFIED = true;
			}
		};

		NumberPicker.NumberPickerChanged pointsListener = new NumberPicker.NumberPickerChanged()
		{
			@Override
			public void onChanged(NumberPicker p, int oldValue)
			{
				AccountActivity.MODIFIED = true;
				AccountActivity.MODIFIED_POINTS = true;
			}
		};

		// The first six defaults come from Match's current values and the last four are fixed; for
		// example, minutes per period shows 45 when nothing is stored, within 1 to 90.
		defaultSettings = new Setting[]
		{
			new Setting("ajustes_puntos_victoria", getString(R.string.ajustes_valor_victoria), new int[]
				{
				1,
				5,
				Match.valorVictoria
			}, pointsListener),
			new Setting("ajustes_puntos_empate", getString(R.string.ajustes_valor_empate), new int[]
				{
				0,
				5,
				Match.valorEmpate
			}, pointsListener),
			new Setting("ajustes_puntos_derrota", getString(R.string.ajustes_valor_derrota), new int[]
				{
				0,
				5,
				Match.valorDerrota
			}, pointsListener),
			new Setting("ajustes_alineados", getString(R.string.ajustes_alineacion), new int[]
				{
				1,
				11,
				Match.maximoAlineacion
			}, defaultListener),
			new Setting("ajustes_tarjetas_amarillas", getString(R.string.ajustes_tarjetas_amarillas), new int[]
				{
				2,
				5,
				Match.maximoTarjetasAmarillas
			}, defaultListener),
			new Setting("ajustes_tarjetas_rojas", getString(R.string.ajustes_tarjetas_rojas), new int[]
				{
				1,
				5,
				Match.maximoTarjetasRojas
			}, defaultListener),
			new Setting("ajustes_cantidad_cuartos", getString(R.string.ajustes_cantidad_cuartos), new int[]
				{
				1,
				10,
				4
			}, defaultListener),
			new Setting("ajustes_cantidad_minutos", getString(R.string.ajustes_cantidad_minutos), new int[]
				{
				1,
				90,
				45
			}, defaultListener),
			new Setting("ajustes_cantidad_prorrogas", getString(R.string.ajustes_cantidad_prorrogas), new int[]
				{
				0,
				5,
				1
			}, defaultListener),
			new Setting("ajustes_cantidad_minutos_prorroga", getString(R.string.ajustes_cantidad_minutos_prorroga), new int[]
				{
				1,
				30,
				15
			}, defaultListener),
		};

		SharedPreferences pref = Utils.api.getPreferences();
		int nPickerValue;
		Setting setting;
		LinearLayout rootLayout = (LinearLayout)findViewById(R.id.linearLayoutSettings);

		// Clearing first keeps row i matched to defaultSettings[i], which OKListener relies on
		// when it reads pickers by child index.
		rootLayout.removeAllViews();
		for (int i = 0; i < defaultSettings.length; i++)
		{
			setting = defaultSettings[i];
			// A stored value is used as is, without being checked against the row's range.
			nPickerValue = pref.getInt(setting.id, setting.range[2]);

			LinearLayout row = (LinearLayout) getLayoutInflater().inflate(R.layout.account_item_setting, rootLayout, false);
			TextView label = (TextView)row.findViewById(R.id.TITULO);
			NumberPicker picker = (NumberPicker)row.findViewById(R.id.PICKER);
			label.setText(setting.title);
			// Each row's limits are assigned before its value is set.
			picker.MINIMUM = setting.range[0];
			picker.MAXIMUM = setting.range[1];
			picker.setValue(nPickerValue, false);
			picker.onChange(setting.listener);

			rootLayout.addView(row);
		}

		Button buttonConfirm = (Button)findViewById(R.id.btnConfirm);
		buttonConfirm.setOnClickListener(new OKListener());
		Button buttonCancel = (Button)findViewById(R.id.btnCancel);
		buttonCancel.setOnClickListener(new CancelListener());
	}
	
	/**
	 * range is indexed 0 for minimum, 1 for maximum and 2 for the default used when no value is
	 * stored.
	 */
	private class Setting
	{
		public String id;
		public String title;
		public int[] range;
		private NumberPicker.NumberPickerChanged listener;

		public Setting(String id, String title, int[] range, NumberPicker.NumberPickerChanged l)
		{
			this.id = id;
			this.title = title;
			this.range = range;
			this.listener = l;
		}
	}


	private class OKListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// Every row is saved, whether changed or not, under its setting's key.
			SharedPreferences.Editor editor = Utils.api.getPreferences().edit();
			LinearLayout rootLayout = (LinearLayout)findViewById(R.id.linearLayoutSettings);
			NumberPicker picker;
			for(int i=0; i<defaultSettings.length; i++)
			{
				picker = (NumberPicker)(rootLayout.getChildAt(i).findViewById(R.id.PICKER));
				editor.putInt(defaultSettings[i].id,picker.getValue());
			}
			// commit writes synchronously, so the values are stored before the toast shows and the
			// activity finishes.
			editor.commit();

			Toast.makeText(getApplicationContext(), R.string.datos_guardados, Toast.LENGTH_SHORT).show();
			finish();
		}
	}


	private class CancelListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			// With no flagged change the screen closes without setting a result.
			if (!MODIFIED)
			{
				finish();
			}
			else
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(AccountActivity.this);
				// The dialog cannot be dismissed with the back key, so the user must pick Yes or
				// No.
				builder.setMessage(R.string.confirmacion_descartar_cambios)
				.setCancelable(false)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							// Result code 2 is set only when the user confirms discarding; No just
							// closes the dialog and stays on the screen.
							setResult(2);
							finish();
						}
					})
				.setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.cancel();
						}
					});
				AlertDialog alert = builder.create();
				alert.show();
			}
		}
	}
}
