/*
 * Runs the app's sync client against a SyncServer on a free local port, with one account
 * ("ana"/"secreto") and a temporary folder of server files. Each test starts from one team, rival,
 * player, match, statistics row and shot created locally. exportAll() pushes the five tables
 * through their managers, and importData or importFile pull rows and files back. The tests check
 * login and logout, server ids replacing local ones in every referencing column, updates and
 * deletions reaching the server, and local tables surviving a failed or non-JSON answer. They also
 * cover the change history ("historial") and file downloads kept under external storage. pointAt()
 * rewrites the API and sync URLs in the preferences and rebuilds Utils.api, so each test talks
 * only to its own server.
 */
package dorranix.pr0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dorranix.lite.Utils;
import dorranix.sync.ISynchronizedTable;
import dorranix.sync.MatchSynchronized;
import dorranix.sync.PlayerSynchronized;
import dorranix.sync.ShotSynchronized;
import dorranix.sync.StatSynchronized;
import dorranix.sync.TeamSynchronized;
import webservice.SyncServer;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {
	SyncServer server;
	File serverFiles;
	MainActivity main;
	String answer;
	/**
	 * Order matters for export and for the index-based imports below: teams, players, matches,
	 * statistics, then shots, so rows are sent after the rows they point at.
	 */
	final ISynchronizedTable[] managers = { new TeamSynchronized(), new PlayerSynchronized(), new MatchSynchronized(),
			new StatSynchronized(), new ShotSynchronized() };
	int team, rival, player, match, stat;

	/** The stand-in on a free local port, the app pointed at it, and one of each row to sync. */
	@Before
	public void start() throws Exception {
		main = TestData.start();
		serverFiles = Files.createTempDirectory("webservice").toFile();
		// Port 0 lets the system pick a free port, which getPort() then reports.
		server = new SyncServer(0, serverFiles, Collections.singletonMap("ana", "secreto"));
		pointAt(server.getPort());
		team = TestData.team("Leones");
		rival = TestData.team("Tigres");
		player = TestData.player(team, 9, "Ana");
		match = TestData.match(team, rival, "2024-01-10");
		ContentValues cv = new ContentValues();
		// Every numeric statistics column gets an explicit 0 and goals are set to 2, so the row
		// sent has defined figures and the import test can look for the 2.
		for (String column : new String[] { "minutos", "goles_propia", "tiros1_si", "tiros1_no", "tiros2_si", "tiros2_no", "tiros3_si",
				"tiros3_no", "tarjetas_amarillas", "tarjetas_rojas", "recuperaciones", "perdidas", "asistencias", "paradas",
				"faltas_recibidas", "faltas_cometidas", "fueras_juego" }) {
			cv.put(column, 0);
		}
		cv.put("goles", 2);
		stat = (int) Utils.db.insertPlayerStats(match, player, 1, cv);
		TestData.shot(stat, 2, 30, 40, 1);
	}

	@After
	public void stop() {
		server.stop();
	}

	void pointAt(int port) {
		String base = "http://127.0.0.1:" + port + "/dorranix/test/";
		// The URLs are stored through the current Utils.api before it is cleared, and
		// Utils.onCreate then sets things up again for the main activity.
		Utils.api.getPreferences().edit().putString("url", base + "api.php").putString("url_sync", base + "sync.php").commit();
		Utils.api = null;
		Utils.onCreate(main);
	}

	void exportAll() {
		for (ISynchronizedTable m : managers) {
			// An empty answer means the table exported. The table name is the assertion message,
			// so a failure names the table.
			assertEquals(m.table, "", Utils.api.exportData(m.table, m.identity, m));
		}
	}

	@Test
	public void loginLogoutAndDeviceSync() {
		assertEquals("1", Utils.api.login("ana", "secreto"));
		assertEquals("0", Utils.api.login("ana", "otra"));
		assertEquals("1", Utils.api.logout());
		assertTrue(Utils.api.synchronizeDevice());
	}

	@Test
	public void exportGivesServerIdsAndTheRowsThatPointAtThemFollow() {
		exportAll();
		int newTeam = (int) TestData.queryInt("SELECT idEquipo FROM equipos WHERE nombre = 'Leones'");
		// The server gives ids of 1000 or more. The asserts that follow check that each foreign
		// key now holds the new value.
		assertTrue(newTeam >= 1000);
		assertEquals(newTeam, TestData.queryInt("SELECT idEquipo FROM jugadores"));
		assertEquals(newTeam, TestData.queryInt("SELECT idEquipoLocal FROM partidos"));
		assertEquals(TestData.queryInt("SELECT idEquipo FROM equipos WHERE nombre = 'Tigres'"), TestData.queryInt("SELECT idEquipoVisitante FROM partidos"));
		assertEquals(TestData.queryInt("SELECT idJugador FROM jugadores"), TestData.queryInt("SELECT idJugador FROM estadisticas"));
		assertEquals(TestData.queryInt("SELECT idPartido FROM partidos"), TestData.queryInt("SELECT idPartido FROM estadisticas"));
		assertEquals(TestData.queryInt("SELECT idEstadistica FROM estadisticas"), TestData.queryInt("SELECT idEstadistica FROM estadisticas_tiros"));
		assertTrue(TestData.queryInt("SELECT idTiro FROM estadisticas_tiros") >= 1000);
		// After a full export no history entries are left.
		assertEquals(0, TestData.queryInt("SELECT COUNT(*) FROM historial"));
	}

	@Test
	public void updatesAndDeletesReachTheServerAndImportReplacesLocalRows() {
		exportAll();
		// The accented name also checks that text comes back from the server unchanged.
		Utils.db.updateTeam((int) TestData.queryInt("SELECT idEquipo FROM equipos WHERE nombre = 'Tigres'"), "Atlético Íñigo");
		Utils.db.deleteStats();
		exportAll();
		// Deleting the statistics and exporting again leaves no shots, since the shot belonged to
		// the deleted row.
		assertEquals(0, TestData.queryInt("SELECT COUNT(*) FROM estadisticas_tiros"));

		// Local-only changes are a rename of every team and an unexported team. Importing replaces
		// them with the server's two names, and the extra team disappears.
		Utils.db.getDatabase().execSQL("UPDATE equipos SET nombre = 'Local'");
		TestData.team("Solo aquí");
		for (ISynchronizedTable m : managers) {
			assertFalse(m.table, "-1".equals(Utils.api.importData(m)));
		}
		assertEquals("Atlético Íñigo,Leones", TestData.queryString("SELECT group_concat(nombre) FROM (SELECT nombre FROM equipos ORDER BY nombre)"));
		assertEquals(1, TestData.queryInt("SELECT COUNT(*) FROM jugadores"));
		assertEquals(0, TestData.queryInt("SELECT COUNT(*) FROM estadisticas"));
		assertEquals(0, TestData.queryInt("SELECT COUNT(*) FROM estadisticas_tiros"));
	}

	@Test
	public void statisticsAndShotsComeBackWithTheirFigures() {
		exportAll();
		// Deleting statistics locally also removes their shots, so the next line starts from an
		// empty shots table.
		Utils.db.getDatabase().execSQL("DELETE FROM estadisticas");
		assertEquals(0, TestData.queryInt("SELECT COUNT(*) FROM estadisticas_tiros"));
		// Statistics are imported before shots, matching the manager order, so the shots'
		// idEstadistica has a row to point at.
		assertFalse("-1".equals(Utils.api.importData(managers[3])));
		assertFalse("-1".equals(Utils.api.importData(managers[4])));
		assertEquals(2, TestData.queryInt("SELECT goles FROM estadisticas"));
		assertEquals("30,40,1", TestData.queryString("SELECT x || ',' || y || ',' || anotado FROM estadisticas_tiros"));
	}

	@Test
	public void aFailedAnswerRestoresTheTableAndKeepsItsHistory() {
		// With the server stopped, export answers "-1". The teams keep their names and original
		// ids, and the history still holds the 2 entries from the two team inserts in start().
		server.stop();
		assertEquals("-1", Utils.api.exportData("equipos", "idEquipo", managers[0]));
		assertEquals("Leones,Tigres", TestData.queryString("SELECT group_concat(nombre) FROM (SELECT nombre FROM equipos ORDER BY nombre)"));
		assertEquals(team, TestData.queryInt("SELECT MIN(idEquipo) FROM equipos"));
		assertEquals(2, TestData.queryInt("SELECT COUNT(*) FROM historial WHERE tabla = 'equipos'"));
	}

	@Test
	public void importKeepsTheTableOnAnAnswerThatIsNotJsonAndTakesNullPhotosAsNone() throws Exception {
		HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The handler sends whatever "answer" holds at request time, so the test changes the reply
		// between calls without restarting the server.
		web.createContext("/", e -> {
			byte[] body = answer.getBytes("UTF-8");
			e.sendResponseHeaders(200, body.length);
			e.getResponseBody().write(body);
			e.close();
		});
		web.start();
		pointAt(web.getAddress().getPort());
		answer = "<html><body>Error</body></html>";
		// An HTML reply is not JSON. Import answers "-1" and leaves the teams as they were.
		assertEquals("-1", Utils.api.importData(managers[0]));
		assertEquals("Leones,Tigres", TestData.queryString("SELECT group_concat(nombre) FROM (SELECT nombre FROM equipos ORDER BY nombre)"));
		// A JSON null for "foto" is stored as SQL NULL. The player's idEquipo 7 points at the team
		// imported just before it.
		answer = "[{\"idEquipo\":7,\"nombre\":\"Pumas\",\"foto\":null}]";
		Utils.api.importData(managers[0]);
		answer = "[{\"idJugador\":3,\"idEquipo\":7,\"posicion\":0,\"apodo\":\"Eva\",\"nombre\":\"\",\"apellidos\":\"\",\"sexo\":0,"
				+ "\"fecha_nacimiento\":\"\",\"altura\":0,\"peso\":0,\"dorsal\":5,\"alineado\":0,\"foto\":null}]";
		Utils.api.importData(managers[1]);
		web.stop(0);
		assertEquals(1, TestData.queryInt("SELECT COUNT(*) FROM equipos WHERE nombre = 'Pumas' AND foto IS NULL"));
		assertEquals(1, TestData.queryInt("SELECT COUNT(*) FROM jugadores WHERE apodo = 'Eva' AND foto IS NULL"));
	}

	@Test
	public void upgradingAFileAgainSeedsNoSecondHistory() {
		long history = TestData.queryInt("SELECT COUNT(*) FROM historial");
		// Setting the file's version back to 5 and reopening makes the open helper upgrade it
		// again. The history count must stay the same.
		Utils.db.getDatabase().setVersion(5);
		Utils.db.close();
		Utils.db = new SQLiteAdapter(main).openToRead();
		assertEquals(history, TestData.queryInt("SELECT COUNT(*) FROM historial"));
	}

	@Test
	public void deletingANewShotLeavesOtherHistoryAlone() {
		long shot = TestData.queryInt("SELECT idTiro FROM estadisticas_tiros");
		// A history row for the "estadisticas" table reuses the shot's id as its record.
		Utils.db.getDatabase().execSQL("INSERT INTO historial( tabla, registro, estado ) VALUES( 'estadisticas', ?, 1 )", new Object[] { shot });
		Utils.db.getDatabase().delete("estadisticas_tiros", null, null);
		// Deleting the new shot leaves no deletion entry for the shots table and keeps the row of
		// the other table with the same id.
		assertEquals(0, TestData.queryInt("SELECT COUNT(*) FROM historial WHERE tabla = 'estadisticas_tiros' AND estado = 0"));
		assertEquals(1, TestData.queryInt("SELECT COUNT(*) FROM historial WHERE tabla = 'estadisticas' AND estado = 1"));
	}

	@Test
	public void importFileWritesUnderExternalStorageOnly() throws Exception {
		File source = new File(serverFiles, "fotos/equipo.png");
		source.getParentFile().mkdirs();
		Files.write(source.toPath(), new byte[] { 1, 2, 3 });
		// The server file's 3 bytes are copied under external storage, and a second call over an
		// existing copy also answers "".
		assertEquals("", Utils.api.importFile("fotos/equipo.png", false));
		assertEquals(3, new File(Utils.api.sdcard + "fotos/equipo.png").length());
		assertEquals("", Utils.api.importFile("fotos/equipo.png", false));
		// A file the server lacks answers "-1" and leaves nothing behind.
		assertEquals("-1", Utils.api.importFile("fotos/falta.png", false));
		assertFalse(new File(Utils.api.sdcard + "fotos/falta.png").exists());
		assertEquals("1", Utils.api.logout());
		// After logout, a name that climbs above external storage answers "-1", and no file
		// appears in the folder above it.
		assertEquals("-1", Utils.api.importFile("../fuera.png", false));
		assertFalse(new File(new File(Utils.api.sdcard).getParentFile(), "fuera.png").exists());
	}
}
