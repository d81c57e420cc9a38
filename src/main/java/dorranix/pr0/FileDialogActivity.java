/*
 * Lets the user pick a file below the storage root Utils.api.sdcard, or name a new one, and
 * returns its path relative to that root. show lists a folder and fills entries in step with the
 * list rows, so a row's position indexes the File it stands for. onListItemClick descends into
 * folders through show and hands files to answer. The create panel and the New button swap
 * visibility through one shared toggle listener.
 */
package dorranix.pr0;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dorranix.lite.Utils;

/**
 * Browses external storage: folders first, then files, with ".." to go back up. Picking a file
 * answers RESULT_OK with the extra "foto", the file's path relative to Utils.api.sdcard; so does
 * a name typed for a new file in the folder shown.
 */
public class FileDialogActivity extends ListActivity {
	/**
	 * root is the top the user cannot go above; current is the last folder listed successfully,
	 * where new files are created.
	 */
	private File root, current;
	/**
	 * Same order as the adapter's rows, including the ".." entry at index 0 whenever the folder is
	 * not root.
	 */
	private final List<File> entries = new ArrayList<File>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_dialog);
		Utils.onCreate(this);
		root = new File(Utils.api.sdcard);
		show(root);

		final View create = findViewById(R.id.fdLinearLayoutCreate), newFile = findViewById(R.id.fdButtonNew);
		View.OnClickListener toggle = new View.OnClickListener() {
			public void onClick(View v) {
				// The panel's current visibility decides the flip. Both New and Cancel run this
				// listener, which always leaves the panel and the New button in opposite states.
				boolean creating = create.getVisibility() == View.VISIBLE;
				create.setVisibility(creating ? View.GONE : View.VISIBLE);
				newFile.setVisibility(creating ? View.VISIBLE : View.GONE);
			}
		};
		newFile.setOnClickListener(toggle);
		findViewById(R.id.fdButtonCancel).setOnClickListener(toggle);
		findViewById(R.id.fdButtonCreate).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String name = ((EditText) findViewById(R.id.fdEditTextFile)).getText().toString().trim();
				// Names made only of spaces count as empty after trim.
				if (name.length() == 0) {
					Toast.makeText(FileDialogActivity.this, R.string.error_campo_vacio, Toast.LENGTH_SHORT).show();
				} else {
					answer(new File(current, name));
				}
			}
		});
	}

	private void show(File folder) {
		File[] files = folder.listFiles();
		// listFiles returns null for an unreadable folder; only the toast is shown, and the
		// previous listing and current are kept.
		if (files == null) {
			Toast.makeText(this, R.string.dialogo_ficheros_imposible_leer, Toast.LENGTH_SHORT).show();
			return;
		}
		current = folder;
		((TextView) findViewById(R.id.path)).setText(getString(R.string.dialogo_ficheros_ubicacion) + " " + folder.getPath());
		// Files compare by path, so names come out in alphabetical order within each group below.
		Arrays.sort(files);
		entries.clear();
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		// ".." is offered everywhere except at root, which keeps browsing inside it.
		if (!folder.equals(root)) {
			entries.add(folder.getParentFile());
			rows.add(row("..", R.drawable.folder));
		}
		// Pass 0 adds folders and pass 1 adds files, each in sorted order; e.g. sorted a.txt, b/,
		// c/ are listed as b, c, a.txt.
		for (int pass = 0; pass < 2; pass++) {
			for (File f : files) {
				if (f.isDirectory() == (pass == 0)) {
					entries.add(f);
					rows.add(row(f.getName(), f.isDirectory() ? R.drawable.folder : R.drawable.file));
				}
			}
		}
		setListAdapter(new SimpleAdapter(this, rows, R.layout.file_dialog_row, new String[] { "text", "image" },
				new int[] { R.id.fdrowtext, R.id.fdrowimage }));
	}

	private Map<String, Object> row(String text, int image) {
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("text", text);
		row.put("image", image);
		return row;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		File f = entries.get(position);
		if (f.isDirectory()) {
			show(f);
		} else {
			answer(f);
		}
	}

	private void answer(File f) {
		Intent result = new Intent();
		// Cuts off the root path and the separator after it; e.g. root /sdcard and file
		// /sdcard/DCIM/x.jpg give DCIM/x.jpg.
		result.putExtra("foto", f.getAbsolutePath().substring(root.getAbsolutePath().length() + 1));
		setResult(RESULT_OK, result);
		finish();
	}
}
