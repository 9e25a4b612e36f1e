// Stand-in for the app's backend: HTTP server for /api_private/E_*.php, lesson and word zips, icons and the dictionary.
package backend;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class BackendServer {
	static final File DIR = new File(System.getProperty("backend.dir", "stubs/backend"));
	private static HttpServer server;
	private static ExecutorService executor;
	static Catalogue catalogue;
	static Accounts accounts;
	static Dictionary dictionary;
	private static final Map<String, String> raw = new HashMap<String, String>();
	private static int breakAfter;

	/** Starts a fresh server (data reloaded) on a free loopback port and returns the port. */
	public static synchronized int start() throws Exception {
		stop();
		raw.clear();
		breakAfter = 0;
		catalogue = new Catalogue(new JSONObject(read(new File(DIR, "catalogue.json"))));
		accounts = new Accounts(catalogue);
		dictionary = new Dictionary(read(new File(DIR, "dictionary.txt")));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				answer(ex);
			}
		});
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.start();
		return server.getAddress().getPort();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			executor.shutdownNow();
			server = null;
		}
	}

	// What tests may do besides HTTP calls.
	public static String smsCode(String phone) { return accounts.smsCode(phone); }
	public static void addPaidCode(String code, String packageid) { accounts.addPaidCode(code, packageid); }
	public static void givePackage(String account, String packageid) throws Exception { accounts.givePackage(account, packageid); }
	public static JSONObject user(String account) { return accounts.find(account); }
	public static List<String[]> feedback() { return accounts.feedback; }
	public static JSONObject book(String bookid) throws Exception { return catalogue.book(bookid); }
	/** From now on the API call name (such as "E_login.php") answers 200 with this body as it is, like a broken server page. */
	public static void answerRaw(String name, String body) { raw.put(name, body); }
	/** From now on a whole zip is sent only up to this many bytes, then the connection drops. */
	public static void breakZipsAfter(int bytes) { breakAfter = bytes; }

	static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	private static void answer(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String path = uri.getPath();
			String host = uri.getHost() != null ? uri.getAuthority() : ex.getRequestHeaders().getFirst("Host");
			Map<String, String> p = new HashMap<String, String>();
			decode(uri.getRawQuery(), p);
			if ("POST".equals(ex.getRequestMethod())) {
				decode(new String(ex.getRequestBody().readAllBytes(), "UTF-8"), p);
			}
			String name = path.substring(path.lastIndexOf('/') + 1);
			JSONObject json = null;
			byte[] file = null;
			String type = null;
			if (raw.containsKey(name)) {
				send(ex, 200, "text/html; charset=utf-8", raw.get(name).getBytes("UTF-8"));
				return;
			} else if (path.startsWith("/api_private/")) {
				json = api(name, p);
			} else if (path.endsWith("/dictionary.php")) {
				json = dictionary.lookup(p.get("w"), host);
			} else if (path.endsWith(".png")) {
				file = Content.png(path);
				type = "image/png";
			} else if (path.endsWith(".mp3")) {
				file = Content.audio();
				type = "audio/mpeg";
			} else if (path.startsWith("/lessons/") && name.endsWith(".zip")) {
				File folder = new File(DIR, "lessons/" + name.substring(0, name.length() - 4));
				file = folder.isDirectory() ? Content.lessonZip(folder) : null;
				type = "application/zip";
			} else if (path.startsWith("/words/") && name.endsWith(".zip")) {
				JSONObject book = catalogue.book(name.substring(0, name.length() - 4));
				file = book == null ? null : Content.wordZip(new File(DIR, "words/" + book.getString("words")), book.getString("bookid"), host);
				type = "application/zip";
			}
			if (json != null) {
				send(ex, 200, "application/json; charset=utf-8", json.toString().getBytes("UTF-8"));
			} else if (file != null) {
				sendFile(ex, file, type);
			} else {
				send(ex, 404, "text/plain", "Not Found".getBytes("UTF-8"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
		}
	}

	private static JSONObject api(String name, Map<String, String> p) throws Exception {
		if (name.equals("E_login.php")) return accounts.login(p.get("type"), p.get("account"), p.get("password"));
		if (name.equals("E_register.php")) return accounts.register(p.get("account"), p.get("code"), p.get("password"));
		if (name.equals("E_sendcode.php")) return accounts.sendCode(p.get("account"));
		if (name.equals("E_checkcode.php")) return accounts.checkCode(p.get("account"), p.get("code"));
		if (name.equals("E_setpassword.php")) return accounts.setPassword(p.get("phone"), p.get("code"), p.get("password"));
		if (name.equals("E_userupdate.php")) return accounts.update(p);
		if (name.equals("E_changepassword.php")) return accounts.changePassword(p.get("userid"), p.get("old"), p.get("new"));
		if (name.equals("E_feedback.php")) return accounts.feedback(p.get("userid"), p.get("content"));
		if (name.equals("E_activate.php")) return accounts.activate(p.get("userid"), p.get("activationcode"));
		if (name.equals("E_getpackagelist.php")) return catalogue.packageList(accounts.owned(p.get("userid")));
		if (name.equals("E_getpackageinfo.php")) return catalogue.packageInfo(p.get("packageid"));
		if (name.equals("E_packageupdate.php")) return catalogue.packageUpdate(p.get("packageid"), p.get("changetime"));
		if (name.equals("E_getbookinfo.php")) return catalogue.bookInfo(p.get("bookid"));
		if (name.equals("E_getbooklist.php")) return catalogue.bookList(accounts.owned(p.get("userid")), p.get("type"), true);
		if (name.equals("E_getaddlist.php")) return catalogue.bookList(accounts.owned(p.get("userid")), p.get("type"), false);
		if (name.equals("E_getclasslist.php")) return catalogue.classList(p.get("bookid"), p.get("type"));
		return null;
	}

	private static void decode(String s, Map<String, String> p) throws IOException {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i);
			String v = i < 0 ? "" : pair.substring(i + 1);
			p.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
		}
	}

	// Answers "Range: bytes=N-" with 206 and the rest, or 416 when nothing is left.
	private static void sendFile(HttpExchange ex, byte[] file, String type) throws IOException {
		String range = ex.getRequestHeaders().getFirst("Range");
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		if (range != null && range.startsWith("bytes=") && range.indexOf('-') > 6) {
			int from = Integer.parseInt(range.substring(6, range.indexOf('-')).trim());
			if (from >= file.length) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + file.length);
				send(ex, 416, null, new byte[0]);
			} else {
				ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (file.length - 1) + "/" + file.length);
				send(ex, 206, type, Arrays.copyOfRange(file, from, file.length));
			}
			return;
		}
		if (breakAfter > 0 && type.equals("application/zip")) {
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(200, file.length);
			ex.getResponseBody().write(file, 0, breakAfter);
			ex.close(); // fewer bytes than announced: the connection is closed
			return;
		}
		send(ex, 200, type, file);
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		if (type != null) {
			ex.getResponseHeaders().set("Content-Type", type);
		}
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
