package courseserver;

import com.obdera.lib.crypto.HashUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the course server, which can't be had here: serves the files of a folder (with
 * Range) and answers /Course/getCwareKey?cwId=..&Mkey=.. with the key listed for that cwId when
 * Mkey is right, refusing otherwise. Listens on 127.0.0.1 only.
 */
public class CourseServer {

	private final HttpServer server;
	private final File root;
	private final Properties keys;

	/** Port 0 takes a free port. */
	public CourseServer(File root, Properties keys, int port) throws IOException {
		this.root = root;
		this.keys = keys;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.equals("/Course/getCwareKey")) {
				Map<String, String> q = query(ex.getRequestURI().getRawQuery());
				String cwId = q.getOrDefault("cwId", "");
				String key = keys.getProperty(cwId);
				if (key == null || !HashUtil.hash(cwId + "YOUR_KEY_SALT").equals(q.get("Mkey"))) {
					ex.sendResponseHeaders(403, -1);
				} else {
					byte[] body = key.getBytes(StandardCharsets.UTF_8);
					ex.sendResponseHeaders(200, body.length);
					ex.getResponseBody().write(body);
				}
				return;
			}
			File file = new File(root, path).getCanonicalFile();
			if (!file.isFile() || !file.getPath().startsWith(root.getCanonicalPath())) {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			long start = 0;
			String range = ex.getRequestHeaders().getFirst("Range");
			if (range != null && range.startsWith("bytes=")) {
				start = Long.parseLong(range.substring(6, range.indexOf('-')));
			}
			long length = file.length() - start;
			if (start > 0) {
				ex.getResponseHeaders().set("Content-Range",
						"bytes " + start + "-" + (file.length() - 1) + "/" + file.length());
			}
			ex.sendResponseHeaders(start > 0 ? 206 : 200, length);
			try (InputStream in = new FileInputStream(file); OutputStream out = ex.getResponseBody()) {
				in.skip(start);
				in.transferTo(out);
			}
		} finally {
			ex.close();
		}
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int i = pair.indexOf('=');
				if (i > 0) {
					q.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return q;
	}

	/** Arguments: the folder to serve, a properties file of cwId=key, the port. */
	public static void main(String[] args) throws IOException {
		Properties keys = new Properties();
		try (InputStream in = new FileInputStream(args[1])) {
			keys.load(in);
		}
		CourseServer s = new CourseServer(new File(args[0]), keys, Integer.parseInt(args[2]));
		s.start();
		System.out.println("Course server on " + s.baseUrl());
	}
}
