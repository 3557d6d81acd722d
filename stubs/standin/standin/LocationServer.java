// Stand-in for the cloud's device-location service that HttpManage.getDeviceLocation asks. It
// serves plain HTTP on a loopback port and knows only the locations put into it at start:
// GET /v2/product/{productId}/device/{deviceId}/geography answers the stored location as a JSON
// object (with device_id); anything else answers 404 with {"msg": ...}.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LocationServer {
	private static final Pattern PATH = Pattern.compile("/v2/product/([^/]+)/device/(\\d+)/geography");
	private final Map<String, Map<String, String>> locations = new ConcurrentHashMap<>();
	private final HttpServer server;

	/** Listens on the loopback port given; 0 takes a free one. */
	public LocationServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::answer);
		server.start();
	}

	/** The address to put in BaseVolume.CLOUD_URL. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** Keys as the app reads them: lon, lat, update_time, country, province, city, district. */
	public void put(String productId, int deviceId, Map<String, String> location) {
		Map<String, String> stored = new HashMap<>(location);
		stored.put("device_id", String.valueOf(deviceId));
		locations.put(productId + "/" + deviceId, stored);
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		Matcher m = PATH.matcher(exchange.getRequestURI().getPath());
		Map<String, String> location = null;
		if (exchange.getRequestMethod().equals("GET") && m.matches()) {
			location = locations.get(m.group(1) + "/" + m.group(2));
		}
		int code = location == null ? 404 : 200;
		String body = location == null
				? new JSONObject(Collections.singletonMap("msg", "no location for " + exchange.getRequestURI().getPath())).toString()
				: new JSONObject(location).toString();
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
