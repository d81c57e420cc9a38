package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's web service, on this machine. It answers the actions that Utils.Api
 * posts: "login" and "logout" (a plain sign-in stand-in that accepts only the users it is started
 * with), "web_app_file" (a file from the folder it is started with, or
 * status 404) and, for each group,
 * "app_web" (device sync), "app_web_data" (export of a table's changes) and "web_app_data"
 * (import of a table). It
 * keeps each group's tables in memory with this app's columns, gives the rows it receives its own
 * ids and returns them as idRemoto.
 *
 * Start: java -cp CLASSPATH webservice.SyncServer PORT FILES_FOLDER user:pass...
 */
public class SyncServer {
	/** Each table's identity and columns with their default values, as the app's schema has them. */
	private static final Map<String, Object[]> SCHEMA = new HashMap<String, Object[]>();
	static {
		SCHEMA.put("equipos", new Object[] { "idEquipo", "nombre", "", "foto", "" });
		SCHEMA.put("jugadores", new Object[] { "idJugador", "idEquipo", 0, "nombre", "", "apellidos", "", "apodo", "",
				"sexo", 0, "edad", 0, "altura", 0, "peso", 0, "posicion", 0, "dorsal", 0, "fecha_nacimiento", "", "foto", "",
				"alineado", 0 });
		SCHEMA.put("partidos", new Object[] { "idPartido", "idEquipoLocal", 0, "idEquipoVisitante", 0, "fecha", "", "hora", "",
				"golesLocal", 0, "golesVisitante", 0, "estado", -1, "pista", 0 });
		SCHEMA.put("estadisticas", new Object[] { "idEstadistica", "idPartido", 0, "idJugador", 0, "idCuarto", 0, "minutos", 0,
				"goles", 0, "goles_propia", 0, "tiros1_si", 0, "tiros1_no", 0, "tiros2_si", 0, "tiros2_no", 0, "tiros3_si", 0,
				"tiros3_no", 0, "tarjetas_amarillas", 0, "tarjetas_rojas", 0, "recuperaciones", 0, "perdidas", 0,
				"asistencias", 0, "paradas", 0, "faltas_recibidas", 0, "faltas_cometidas", 0, "fueras_juego", 0 });
		SCHEMA.put("estadisticas_tiros", new Object[] { "idTiro", "idEstadistica", 0, "tiro", 0, "x", 0, "y", 0, "anotado", 0 });
	}

	private final HttpServer server;
	private final Map<String, String> users;
	private final File files;
	/** group, then table, then server id, to row */
	private final Map<String, Map<String, TreeMap<Integer, JSONObject>>> groups = new HashMap<String, Map<String, TreeMap<Integer, JSONObject>>>();
	private final Map<String, Integer> nextId = new HashMap<String, Integer>();

	public SyncServer(int port, File files, Map<String, String> users) throws IOException {
		this.users = users;
		this.files = files;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = form(exchange.getRequestBody());
		byte[] answer;
		int status = 200;
		try {
			answer = answer(params);
		} catch (JSONException e) {
			answer = "-1".getBytes("UTF-8");
		} catch (FileNotFoundException e) {
			status = 404;
			answer = new byte[0];
		}
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
		OutputStream out = exchange.getResponseBody();
		out.write(answer);
		out.close();
	}

	private synchronized byte[] answer(Map<String, String> p) throws JSONException, IOException {
		String action = String.valueOf(p.get("action"));
		String answer;
		if (action.equals("login")) {
			answer = p.get("pass") != null && p.get("pass").equals(users.get(p.get("user"))) ? "1" : "0";
		} else if (action.equals("logout")) {
			answer = "1";
		} else if (action.equals("app_web")) {
			answer = "";
		} else if (action.equals("web_app_file")) {
			File file = new File(files, p.get("data"));
			boolean inside = file.getCanonicalPath().startsWith(files.getCanonicalPath() + File.separator);
			if (!inside || !file.isFile()) throw new FileNotFoundException(p.get("data"));
			return Files.readAllBytes(file.toPath());
		} else if (action.equals("web_app_data")) {
			answer = new JSONArray(table(p.get("group"), p.get("table")).values()).toString();
		} else if (action.equals("app_web_data")) {
			answer = export(p.get("group"), p.get("table"), p);
		} else {
			answer = "-1";
		}
		return answer.getBytes("UTF-8");
	}

	/**
	 * Takes a table's inserted, updated and deleted rows. Answers what the device must apply:
	 * its inserted rows under their new ids, the rows it lacks, and the ids it holds that are gone.
	 */
	private String export(String group, String table, Map<String, String> p) throws JSONException {
		TreeMap<Integer, JSONObject> rows = table(group, table);
		String identity = (String) SCHEMA.get(table)[0];
		JSONArray inserted = new JSONArray(p.get("inserted")), updated = new JSONArray(p.get("updated"));
		JSONArray deleted = new JSONArray(p.get("deleted")), existing = new JSONArray(p.get("existing"));
		JSONArray answerInserted = new JSONArray(), answerDeleted = new JSONArray();
		Set<Integer> known = new HashSet<Integer>();
		for (int i = 0; i < deleted.length(); i++) {
			rows.remove(deleted.getInt(i));
		}
		for (int i = 0; i < updated.length(); i++) {
			JSONObject row = updated.getJSONObject(i);
			rows.put(row.getInt(identity), complete(table, row));
		}
		Set<Integer> local = new HashSet<Integer>();
		for (int i = 0; i < inserted.length(); i++) {
			JSONObject row = inserted.getJSONObject(i);
			int id = nextId.containsKey(group) ? nextId.get(group) : 1000;
			nextId.put(group, id + 1);
			local.add(row.getInt(identity));
			known.add(id);
			rows.put(id, complete(table, row).put(identity, id));
			answerInserted.put(new JSONObject().put(identity, row.getInt(identity)).put("idRemoto", id));
		}
		for (int i = 0; i < existing.length(); i++) {
			int id = existing.getInt(i);
			known.add(id);
			if (!rows.containsKey(id) && !local.contains(id)) answerDeleted.put(id);
		}
		for (Map.Entry<Integer, JSONObject> row : rows.entrySet()) {
			if (!known.contains(row.getKey())) answerInserted.put(row.getValue());
		}
		return new JSONArray().put(answerInserted).put(new JSONArray()).put(answerDeleted).toString();
	}

	/** The row with every column of its table, missing ones at their defaults. */
	private static JSONObject complete(String table, JSONObject row) throws JSONException {
		Object[] schema = SCHEMA.get(table);
		JSONObject full = new JSONObject().put((String) schema[0], row.get((String) schema[0]));
		for (int i = 1; i < schema.length; i += 2) {
			full.put((String) schema[i], row.has((String) schema[i]) ? row.get((String) schema[i]) : schema[i + 1]);
		}
		return full;
	}

	private TreeMap<Integer, JSONObject> table(String group, String table) throws JSONException {
		if (!SCHEMA.containsKey(table)) throw new JSONException("unknown table " + table);
		if (!groups.containsKey(group)) groups.put(group, new HashMap<String, TreeMap<Integer, JSONObject>>());
		if (!groups.get(group).containsKey(table)) groups.get(group).put(table, new TreeMap<Integer, JSONObject>());
		return groups.get(group).get(table);
	}

	private static Map<String, String> form(InputStream in) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) body.write(buffer, 0, n);
		Map<String, String> params = new HashMap<String, String>();
		// The app's forms name no charset, so httpclient encodes them in ISO-8859-1.
		for (String pair : body.toString("ISO-8859-1").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) params.put(URLDecoder.decode(pair.substring(0, eq), "ISO-8859-1"), URLDecoder.decode(pair.substring(eq + 1), "ISO-8859-1"));
		}
		return params;
	}

	public static void main(String[] args) throws IOException {
		Map<String, String> users = new HashMap<String, String>();
		for (int i = 2; i < args.length; i++) {
			users.put(args[i].substring(0, args[i].indexOf(':')), args[i].substring(args[i].indexOf(':') + 1));
		}
		SyncServer s = new SyncServer(Integer.parseInt(args[0]), new File(args[1]), users);
		System.out.println("Web service stand-in on http://127.0.0.1:" + s.getPort() + "/");
	}
}
