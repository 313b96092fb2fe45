/*
 * Stand-in for the school's web server (PHP scripts on the school's site), which can't be had.
 * A small working replacement: it listens on 127.0.0.1:80 (stubs/hosts points every host the app
 * names here), keeps its state in memory, answers in EUC-KR in the formats the app parses, and
 * reads the school's own settings from stubs/school.properties. Endpoints are added per area by
 * the classes beside it (see register()).
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class SchoolServer {

	public static final Charset EUC_KR = Charset.forName("EUC-KR");
	private static final String RUNNING = "stubs.server.running";

	/** What an endpoint answers: a String (sent as EUC-KR text), a byte[] (sent as is), or null (404). */
	public interface Handler {
		Object handle(Request request) throws IOException;
	}

	/** One request: its path, and its query and form parameters. */
	public static class Request {
		public final String host;
		public final String path;
		public final String method;
		public final byte[] body;
		public final Map<String, String> params = new LinkedHashMap<String, String>();

		Request(String host, String path, String method, byte[] body) {
			this.host = host;
			this.path = path;
			this.method = method;
			this.body = body;
		}

		/** The parameter, or "" when it is absent. */
		public String get(String name) {
			String value = params.get(name);
			return value == null ? "" : value;
		}
	}

	private static SchoolServer instance;

	public final Properties settings = new Properties();
	/** Members by code, in the order they joined. */
	public final Map<String, Member> members = Collections.synchronizedMap(new LinkedHashMap<String, Member>());
	/** Files served as they are, by path (an uploaded picture, a board's attachment). */
	public final Map<String, byte[]> files = new ConcurrentHashMap<String, byte[]>();
	/** Every request the server took, "path?params", for a look at what reached it. */
	public final List<String> log = Collections.synchronizedList(new ArrayList<String>());

	private final Map<String, Handler> routes = new ConcurrentHashMap<String, Handler>();
	private final HttpServer http;
	private int nextCode = 100;

	/** The running server; started on first use (one per class loader, the older one stopped). */
	public static synchronized SchoolServer get() {
		if (instance == null) {
			try {
				Object older = System.getProperties().get(RUNNING);
				if (older instanceof HttpServer)
					((HttpServer) older).stop(0);
				instance = new SchoolServer();
				System.getProperties().put(RUNNING, instance.http);
			} catch (IOException e) {
				throw new IllegalStateException("the school's server could not start", e);
			}
		}
		return instance;
	}

	private SchoolServer() throws IOException {
		load();
		register();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		http.createContext("/", this::serve);
		http.start();
	}

	private void load() throws IOException {
		File data = new File(stubsDir(), "school.properties");
		Reader reader = new InputStreamReader(Files.newInputStream(data.toPath()), StandardCharsets.UTF_8);
		try {
			settings.clear();
			settings.load(reader);
		} finally {
			reader.close();
		}
	}

	/** Back to the state it started in: the settings as the data file has them, no members, files or requests. */
	public synchronized void reset() {
		try {
			load();
		} catch (IOException e) {
			throw new IllegalStateException("the school's settings could not be read", e);
		}
		members.clear();
		files.clear();
		log.clear();
		register();
	}

	/** The stubs/ folder: found from the hosts file the JVM was started with, or the working directory. */
	public static File stubsDir() {
		String hosts = System.getProperty("jdk.net.hosts.file");
		return hosts != null ? new File(hosts).getParentFile() : new File("stubs");
	}

	private void register() {
		StartEndpoints.register(this);
		MemberEndpoints.register(this);
		ChatEndpoints.register(this);
		PeopleEndpoints.register(this);
		SetupEndpoints.register(this);
		BusEndpoints.register(this);
		BoardEndpoints.register(this);
	}

	public void route(String path, Handler handler) {
		routes.put(path, handler);
	}

	public String setting(String key) {
		return settings.getProperty(key, "");
	}

	/** A new member code, unique on this server. */
	public synchronized String newCode() {
		return String.valueOf(nextCode++);
	}

	public Member member(String code) {
		return members.get(code);
	}

	/** Today's date and time as the school's scripts write it. */
	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** A text field for a row: a comma in it goes as &#44;. */
	public static String field(String text) {
		return text == null ? "" : text.replace(",", "&#44;");
	}

	/** Fields joined with ",", each escaped. */
	public static String row(Object... fields) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < fields.length; i++) {
			if (i > 0)
				sb.append(',');
			sb.append(field(String.valueOf(fields[i])));
		}
		return sb.toString();
	}

	/** A picture: a PNG of one colour (0xRRGGBB). */
	public static byte[] png(int width, int height, int rgb) {
		ByteArrayOutputStream rows = new ByteArrayOutputStream();
		for (int y = 0; y < height; y++) {
			rows.write(0);
			for (int x = 0; x < width; x++) {
				rows.write(rgb >> 16);
				rows.write(rgb >> 8);
				rows.write(rgb);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		png.write(0x89);
		png.writeBytes("PNG\r\n\u001a\n".getBytes(StandardCharsets.ISO_8859_1));
		ByteBuffer header = ByteBuffer.allocate(13).putInt(width).putInt(height).put((byte) 8).put((byte) 2);
		chunk(png, "IHDR", header.array());
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(data)) {
			z.write(rows.toByteArray());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		chunk(png, "IDAT", data.toByteArray());
		chunk(png, "IEND", new byte[0]);
		return png.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream png, String type, byte[] data) {
		byte[] name = type.getBytes(StandardCharsets.ISO_8859_1);
		CRC32 crc = new CRC32();
		crc.update(name);
		crc.update(data);
		png.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
		png.writeBytes(name);
		png.writeBytes(data);
		png.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}

	private void serve(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getRawPath();
			String host = exchange.getRequestHeaders().getFirst("Host");
			byte[] body = readAll(exchange.getRequestBody());
			Request request = new Request(host, path, exchange.getRequestMethod(), body);
			parse(exchange.getRequestURI().getRawQuery(), request.params);
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			if (body.length > 0 && type != null && type.startsWith("application/x-www-form-urlencoded"))
				parse(new String(body, StandardCharsets.ISO_8859_1), request.params);
			log.add(path + (request.params.isEmpty() ? "" : "?" + request.params));

			Object answer;
			Handler handler = routes.get(path);
			if (handler != null)
				answer = handler.handle(request);
			else
				answer = files.get(path);
			byte[] bytes = answer instanceof String ? ((String) answer).getBytes(EUC_KR) : (byte[]) answer;
			if (bytes == null) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				exchange.getResponseHeaders().set("Content-Type",
						answer instanceof String ? "text/html; charset=euc-kr" : "application/octet-stream");
				exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
				OutputStream out = exchange.getResponseBody();
				out.write(bytes);
				out.close();
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			exchange.sendResponseHeaders(500, -1);
		} finally {
			exchange.close();
		}
	}

	/** Parameters of a query or a form; values are EUC-KR percent-escapes, as the app sends them. */
	static void parse(String query, Map<String, String> into) throws UnsupportedEncodingException {
		if (query == null || query.isEmpty())
			return;
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(name, "EUC-KR"), URLDecoder.decode(value, "EUC-KR"));
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}
}
