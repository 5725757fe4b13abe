/*
 * Stand-in for the JPL W10n web service (and its Tomcat form login) that the remote *W10nImageFileFinder
 * classes read. Serves a local directory on 127.0.0.1: URL path /a/b is <directory>/a/b.
 *   java stubs/w10n/W10nServer.java <directory> <port> [user password]     (port 0 picks a free port)
 * Directory GET (with or without trailing /, query ignored): JSON {"w10n":[type fs.dir, path, identifier],
 * "leaves":[files], "nodes":[directories]}, each item with mtime (UTC) and size attributes.
 * Last path segment holding * ? or [ : glob over the parent directory, answered with type fs.glob.
 * File GET: the raw bytes. HEAD: 200. Missing: 404.
 * With user and password: every GET needs an authenticated session. A request without a known JSESSIONID
 * cookie gets a new one (Set-Cookie) and 401; POST .../j_security_check with j_username/j_password of the
 * session's cookie: right ones give 302 to the directory, wrong ones 200 "Login failed" without headers.
 * Prints "W10nServer listening on http://127.0.0.1:<port>/" once it is ready.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class W10nServer {
	static final DateTimeFormatter MTIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);
	static Path root;
	static String user, password;
	/** session id -> authenticated */
	static final Map<String, Boolean> sessions = new ConcurrentHashMap<>();

	public static void main(String[] args) throws IOException {
		if (args.length != 2 && args.length != 4) {
			System.err.println("usage: java W10nServer.java <directory> <port> [user password]");
			System.exit(1);
		}
		root = Paths.get(args[0]).toAbsolutePath().normalize();
		if (args.length == 4) {
			user = args[2];
			password = args[3];
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
				Integer.parseInt(args[1])), 0);
		server.createContext("/", W10nServer::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		System.out.println("W10nServer listening on http://127.0.0.1:" + server.getAddress().getPort() + "/");
		System.out.flush();
	}

	static void handle(HttpExchange ex) throws IOException {
		try (ex) {
			String path = ex.getRequestURI().getPath().replaceAll("/+", "/");
			if (ex.getRequestMethod().equals("HEAD")) {
				send(ex, 200, null, null);
				return;
			}
			if (user != null && !login(ex, path)) {
				return;
			}
			Path p = root.resolve(path.substring(1)).normalize();
			String name = p.equals(root) ? "" : p.getFileName().toString();
			if (!p.startsWith(root)) {
				send(ex, 404, "text/plain", "Not found");
			} else if (name.matches(".*[*?\\[].*")) {
				listing(ex, p.getParent(), "fs.glob", urlPath(p.getParent()), name,
						p.getFileSystem().getPathMatcher("glob:" + name));
			} else if (Files.isDirectory(p)) {
				String dir = urlPath(p);
				int cut = Math.max(dir.lastIndexOf('/'), 0);
				listing(ex, p, "fs.dir", dir.substring(0, cut), dir.substring(cut) + "/", null);
			} else if (Files.isRegularFile(p)) {
				ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
				ex.sendResponseHeaders(200, Files.size(p));
				Files.copy(p, ex.getResponseBody());
			} else {
				send(ex, 404, "text/plain", "Not found");
			}
		}
	}

	/** Form login; returns true if the request may go on to the data */
	static boolean login(HttpExchange ex, String path) throws IOException {
		String sid = null;
		for (String h : ex.getRequestHeaders().getOrDefault("Cookie", java.util.List.of())) {
			for (String c : h.split(";")) {
				String[] kv = c.trim().split("=", 2);
				if (sid == null && kv.length == 2 && kv[0].equals("JSESSIONID") && sessions.containsKey(kv[1])) {
					sid = kv[1];
				}
			}
		}
		if (ex.getRequestMethod().equals("POST") && path.endsWith("/j_security_check")) {
			String u = null, pw = null;
			for (String f : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
				String[] kv = f.split("=", 2);
				String v = kv.length == 2 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "";
				if (kv[0].equals("j_username")) u = v;
				if (kv[0].equals("j_password")) pw = v;
			}
			if (sid != null && user.equals(u) && password.equals(pw)) {
				sessions.put(sid, true);
				ex.getResponseHeaders().set("Location", path.substring(0, path.length() - "j_security_check".length()));
				send(ex, 302, null, null);
			} else {
				send(ex, 200, "text/html", "<html><body>Login failed</body></html>");
			}
			return false;
		}
		if (sid == null) {
			sid = UUID.randomUUID().toString().replace("-", "").toUpperCase();
			sessions.put(sid, false);
			ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + sid + "; Path=/");
		}
		if (!sessions.get(sid)) {
			send(ex, 401, "text/html", "<html><body><form method=\"POST\" action=\"j_security_check\">"
					+ "<input name=\"j_username\"/><input type=\"password\" name=\"j_password\"/></form></body></html>");
			return false;
		}
		return true;
	}

	static void listing(HttpExchange ex, Path dir, String type, String path, String identifier, PathMatcher glob)
			throws IOException {
		if (!Files.isDirectory(dir)) {
			send(ex, 404, "text/plain", "Not found");
			return;
		}
		StringBuilder leaves = new StringBuilder(), nodes = new StringBuilder();
		try (DirectoryStream<Path> ds = Files.newDirectoryStream(dir)) {
			for (Path f : ds) {
				if (glob != null && !glob.matches(f.getFileName())) {
					continue;
				}
				StringBuilder sb = Files.isDirectory(f) ? nodes : leaves;
				sb.append(sb.length() == 0 ? "" : ",").append("{\"name\":").append(str(f.getFileName().toString()))
						.append(",\"attributes\":[{\"name\":\"mtime\",\"value\":")
						.append(str(MTIME.format(Files.getLastModifiedTime(f).toInstant())))
						.append("},{\"name\":\"size\",\"value\":\"").append(Files.size(f)).append("\"}]}");
			}
		}
		send(ex, 200, "application/json", "{\"w10n\":[{\"name\":\"type\",\"value\":" + str(type)
				+ "},{\"name\":\"path\",\"value\":" + str(path) + "},{\"name\":\"identifier\",\"value\":"
				+ str(identifier) + "},{\"name\":\"output\",\"value\":\"json\"}],\"attributes\":[],\"leaves\":["
				+ leaves + "],\"nodes\":[" + nodes + "]}");
	}

	/** URL path of a directory under the root, "" for the root itself */
	static String urlPath(Path dir) {
		String rel = root.relativize(dir).toString().replace('\\', '/');
		return rel.isEmpty() ? "" : "/" + rel;
	}

	static String str(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	static void send(HttpExchange ex, int code, String type, String body) throws IOException {
		byte[] b = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
		if (type != null) {
			ex.getResponseHeaders().set("Content-Type", type);
		}
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		ex.getResponseBody().write(b);
	}
}
