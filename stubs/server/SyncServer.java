/*
 * Stand-in for the app's server (the real one can't be had here): answers the start-up sync that
 * TaskServerSync posts to Constants.SERVER_URL. It serves one package UUID and keeps the devices
 * it has registered in memory, for as long as it runs.
 *
 * Run: mvn -q compile org.codehaus.mojo:exec-maven-plugin:3.1.0:java
 *        -Dexec.classpathScope=compile -Dexec.mainClass=server.SyncServer -Dexec.args="PORT PACKAGE_UUID"
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncServer {

	private final String packageUuid;
	// internal UUID -> external UUID of every device registered so far
	private final Map<String, String> devices = new ConcurrentHashMap<String, String>();

	private SyncServer(String packageUuid) {
		this.packageUuid = packageUuid;
	}

	/** Starts serving on loopback; port 0 takes a free one. */
	public static HttpServer start(int port, String packageUuid) throws IOException {
		final SyncServer sync = new SyncServer(packageUuid);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> sync.handle(exchange));
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), args[1]);
		System.out.println("Sync server on http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	private void handle(HttpExchange exchange) throws IOException {
		byte[] body;
		try {
			body = answer(new JSONObject(new String(exchange.getRequestBody().readAllBytes(), "UTF-8")))
					.toString().getBytes("UTF-8");
		} catch (JSONException e) {
			// Not a JSON object: nothing to answer
			exchange.sendResponseHeaders(400, -1);
			exchange.close();
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private JSONObject answer(JSONObject request) throws JSONException {
		JSONObject answer = new JSONObject();
		if (!packageUuid.equals(request.optString("package_uuid"))) {
			return answer.put("error", "noapp");
		}
		String intUuid = request.optString("int_uuid", null);
		if (intUuid == null) {
			// A new device
			intUuid = UUID.randomUUID().toString();
			devices.put(intUuid, UUID.randomUUID().toString());
		} else if (!devices.containsKey(intUuid)) {
			return answer.put("error", "tookenwrong");
		}
		return answer.put("int_uuid", intUuid).put("ext_uuid", devices.get(intUuid));
	}
}
