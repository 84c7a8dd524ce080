package spreadserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the spread promotion/update server, on loopback. Its data file gives the latest
 * version (version, updateDesc, updateUrl), the promotions as a JSON array (appList) and,
 * optionally, the status it answers (status, "1" when absent).
 * Run: java stubs/java/spreadserver/SpreadServer.java stubs/server/spread-server.properties
 */
public class SpreadServer implements HttpHandler {

	public static final int PORT = 8765;

	public final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<>());

	public final HttpServer server;

	private final Properties data = new Properties();

	public SpreadServer(int port, String dataFile) throws IOException {
		try (Reader reader = new FileReader(dataFile, StandardCharsets.UTF_8)) {
			data.load(reader);
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
		server.start();
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		Map<String, String> params = new LinkedHashMap<>();
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			String[] kv = pair.split("=", 2);
			params.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		requests.add(params);
		System.out.println("spread server got " + params);
		String body = "{\"status\":\"" + data.getProperty("status", "1") + "\"";
		if ("start".equals(params.get("action"))) {
			boolean update = !data.getProperty("version").equals(params.get("appVersion"));
			body += ",\"updateStatus\":\"" + (update ? 1 : 0) + "\",\"updateVersion\":\"" + data.getProperty("version")
					+ "\",\"updateVerDesc\":\"" + data.getProperty("updateDesc") + "\",\"updateAppUrl\":\""
					+ data.getProperty("updateUrl") + "\",\"serverTime\":\""
					+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())
					+ "\",\"alertList\":[{\"alertType\":\"1\",\"appList\":" + data.getProperty("appList") + "}]";
		}
		byte[] bytes = (body + "}").getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	public static void main(String[] args) throws IOException {
		new SpreadServer(PORT, args[0]);
	}
}
