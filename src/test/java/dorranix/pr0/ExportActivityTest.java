/*
 * Robolectric tests for the export screen, which writes match statistics to a CSV file. open()
 * fills the database and starts ExportActivity from the main menu. The tests flip the screen's
 * option rows with toggle(), press export, and read the file back with export(). Because the
 * export runs on another thread, run() waits on the main looper before the file and the toast are
 * checked. Every test writes to a path under Utils.api.sdcard, so each one calls open() again to
 * rebuild its data.
 */
package dorranix.pr0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import dorranix.lite.Utils;

@RunWith(RobolectricTestRunner.class)
public class ExportActivityTest {
	/**
	 * Expected first line of an export with one line per statistics row; every column, including
	 * the last, is followed by a comma.
	 */
	static final String HEADER = "Fecha,Local,Visitante,Dorsal,Jugador,Parte,Goles,Goles en propia,Penaltis marcados,Penaltis fallados,"
			+ "Tiros a puerta marcados,Tiros a puerta fallados,Faltas marcadas,Faltas falladas,Tarjetas rojas,Tarjetas amarillas,"
			+ "Recuperaciones,Pérdidas,Fueras de juego,Asistencias,Paradas,Faltas recibidas,Faltas cometidas,";

	/** Two teams, three players and two matches with statistics; the export screen from the main menu. */
	static ExportActivity open() {
		MainActivity main = TestData.start();
		// The comma in the team name checks that the export does not split fields: the expected
		// rows show "Leones  CF", with the comma replaced by a space.
		int leones = TestData.team("Leones, CF"), tigres = TestData.team("Tigres");
		int ana = TestData.player(leones, 9, "Ana"), bea = TestData.player(leones, 4, "Bea"), carla = TestData.player(tigres, 7, "Carla");
		int m1 = TestData.match(leones, tigres, "2024-01-10"), m2 = TestData.match(tigres, leones, "2024-02-10");
		// Ana plays two quarters of m1, so a grouped export must add them: 2 + 1 = 3 goals.
		stat(m1, ana, 1, 2, 1);
		stat(m1, ana, 2, 1, 0);
		stat(m1, carla, 1, 1, 0);
		stat(m2, bea, 1, 1, 3);
		main.onOptionsItemSelected(new RoboMenuItem(R.id.MnuOpc1));
		// The export screen is built from the exact intent the main menu started, so it receives
		// whatever extras the menu put in it.
		return Robolectric.buildActivity(ExportActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	static void stat(int match, int player, int quarter, int goles, int asistencias) {
		ContentValues cv = new ContentValues();
		cv.put("goles", goles);
		cv.put("asistencias", asistencias);
		// Goals are copied into tiros2_si, so the "Tiros a puerta marcados" column always equals
		// "Goles"; for Ana in quarter 1 both are 2.
		cv.put("tiros2_si", goles);
		Utils.db.insertPlayerStats(match, player, quarter, cv);
	}

	static void toggle(ExportActivity a, int row) {
		ListView options = (ListView) a.findViewById(R.id.listView1);
		// Lays out the list first, so getChildAt returns real rows rather than null.
		CompetitionActivityTest.idle();
		options.performItemClick(options.getChildAt(row), row, row);
	}

	static String[] export(ExportActivity a, String file) throws Exception {
		run(a);
		File csv = new File(Utils.api.sdcard + file);
		String text = new String(Files.readAllBytes(csv.toPath()), StandardCharsets.UTF_8);
		// The toast reports the length of the decoded text in characters, not the file size in
		// bytes, because the header contains "é".
		assertEquals(String.format(a.getString(R.string.export_ok), text.length(), csv.getPath()), ShadowToast.getTextOfLatestToast());
		// Rows end in CRLF, so splitting on "\r\n" leaves no trailing "\r" on any line.
		return text.split("\r\n");
	}

	static void run(ExportActivity a) throws Exception {
		a.findViewById(R.id.btnExport).performClick();
		// The export runs on its own thread and posts its toast when done; the main looper is
		// left alone until then, after showing the progress dialog while that thread waits.
		CompetitionActivityTest.idle();
		// Polls for at most 200 × 25 ms, about 5 seconds, and stops as soon as the export thread
		// has posted something to the main looper.
		for (int i = 0; i < 200 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(25);
		}
		// The fixed pause gives the export thread time to finish and post its toast before the
		// last idle runs it.
		Thread.sleep(500);
		CompetitionActivityTest.idle();
	}

	@Test
	public void optionsAreListedInOrderAndToggledByTheirRow() {
		ExportActivity a = open();
		ListView options = (ListView) a.findViewById(R.id.listView1);
		toggle(a, 0);
		assertTrue(((CheckBox) options.getChildAt(0).findViewById(R.id.CHECK)).isChecked());
		toggle(a, 2);
		// Row 2 starts out checked, so a single toggle unchecks it.
		assertTrue(!((CheckBox) options.getChildAt(2).findViewById(R.id.CHECK)).isChecked());
		String[] titles = a.getResources().getStringArray(R.array.export_title);
		for (int i = 0; i < 4; i++) {
			// The rows show the titles shifted by one: row 0 shows titles[3], row 1 shows
			// titles[0], and so on.
			assertTrue(MainActivityTest.texts(options.getChildAt(i)).startsWith(titles[(i + 3) % 4]));
		}
	}

	@Test
	public void exportWritesEveryStatisticsRowWithoutGrouping() throws Exception {
		ExportActivity a = open();
		toggle(a, 1);
		toggle(a, 2);
		toggle(a, 3);
		String[] lines = export(a, "dorraNix.csv");
		assertEquals(HEADER, lines[0]);
		// The header plus one line for each of the four stat() calls; lines[3] is Ana's second
		// quarter, which is not checked.
		assertEquals(5, lines.length);
		// Carla's row is expected before Ana's, although both come from the same match.
		assertEquals("2024-01-10,Leones  CF,Tigres,7,Carla,1,1,0,0,0,1,0,0,0,0,0,0,0,0,0,0,0,0,", lines[1]);
		assertEquals("2024-01-10,Leones  CF,Tigres,9,Ana,1,2,0,0,0,2,0,0,0,0,0,0,0,0,1,0,0,0,", lines[2]);
		assertEquals("2024-02-10,Tigres,Leones  CF,4,Bea,1,1,0,0,0,1,0,0,0,0,0,0,0,0,3,0,0,0,", lines[4]);
	}

	@Test
	public void groupingSumsAndTheTeamFilterKeepsOnlyItsPlayers() throws Exception {
		ExportActivity a = open();
		toggle(a, 2);
		toggle(a, 3);
		String[] lines = export(a, "dorraNix.csv");
		// With grouping, the header starts with team and player instead of date and teams.
		assertEquals("Equipo,Jugador,Goles,", lines[0].substring(0, 21));
		assertEquals(4, lines.length);
		// Ana's two quarters are summed: goals 2 + 1 = 3, and shots on target 3.
		assertTrue(lines[1], lines[1].startsWith("Leones  CF,Ana,3,0,0,0,3,0,0,0,"));

		MultipleSpinner teams = (MultipleSpinner) a.findViewById(R.id.cboTeam);
		TestData.toggleInSpinner(teams, 0);
		// Toggling row 2 again turns grouping back off, so the filtered export has per-quarter
		// rows again.
		toggle(a, 2);
		lines = export(a, "dorraNix.csv");
		// After the team filter, only Carla's single statistics row remains under the header.
		assertEquals(2, lines.length);
		assertTrue(lines[1], lines[1].startsWith("2024-01-10,Leones  CF,Tigres,Tigres,Carla,1,"));
	}

	@Test
	public void aPickedOrNewlyNamedCsvFileBecomesTheDestinationAndOtherFilesAreRefused() throws Exception {
		ExportActivity a = open();
		a.findViewById(R.id.btnExportDest).performClick();
		Intent pick = shadowOf((Activity) a).getNextStartedActivity();
		assertEquals(FileDialogActivity.class.getName(), pick.getComponent().getClassName());
		// The dialog returns the chosen path in the "foto" extra; a name without .csv is refused,
		// and the toast names the destination that is kept.
		shadowOf((Activity) a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("foto", "notes.txt"));
		assertEquals(String.format(a.getString(R.string.export_fichero_no_seleccionado), Utils.api.sdcard + "dorraNix.csv"), ShadowToast.getTextOfLatestToast());
		FileDialogActivity dialog = Robolectric.buildActivity(FileDialogActivity.class, pick).setup().get();
		dialog.findViewById(R.id.fdButtonNew).performClick();
		dialog.findViewById(R.id.fdButtonCreate).performClick();
		// Pressing create with an empty name is refused with the empty-field error.
		assertEquals(a.getString(R.string.error_campo_vacio), ShadowToast.getTextOfLatestToast());
		((EditText) dialog.findViewById(R.id.fdEditTextFile)).setText("temporada.csv");
		dialog.findViewById(R.id.fdButtonCreate).performClick();
		shadowOf((Activity) a).receiveResult(pick, Activity.RESULT_OK, shadowOf(dialog).getResultIntent());
		// This export runs with the default options, so a team column replaces the shirt number.
		assertTrue(export(a, "temporada.csv")[0].startsWith("Fecha,Local,Visitante,Equipo,Jugador,Parte,Goles,"));

		// The test never creates the "falta" folder, so the export to this path is expected to
		// fail with export_error.
		shadowOf((Activity) a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("foto", "falta/temporada.csv"));
		run(a);
		assertEquals(String.format(a.getString(R.string.export_error), Utils.api.sdcard + "falta/temporada.csv"), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theEmailOptionSendsTheFileWithTheOptions() throws Exception {
		ExportActivity a = open();
		toggle(a, 0);
		export(a, "dorraNix.csv");
		Intent mail = shadowOf((Activity) a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(Uri.parse("file://" + Utils.api.sdcard + "dorraNix.csv"), mail.getParcelableExtra(Intent.EXTRA_STREAM));
		// The mail text lists each option as "title: Sí" or similar, starting with the first
		// title.
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith(a.getResources().getStringArray(R.array.export_title)[0] + ": Sí"));
	}
}
