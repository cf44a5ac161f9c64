// Stand-in for the tunnel engine (native core) that the library drives: it reads the JSON config (refuses an
// invalid one or one without an outbound server), runs and stops, carries no traffic (no packet reaches it, so
// its counters stay 0), and measures the delay to the first outbound server with a real TCP connect.
package libv2ray;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.InetSocketAddress;
import java.net.Socket;

public class CoreEngine {

    private static final int CONNECT_TIMEOUT = 3000; // ms

    private final String serverAddress;
    private final int serverPort;
    private volatile boolean running = false;

    /// reads outbounds[0].settings.vnext[0] or .servers[0]: address and port ///
    public CoreEngine(String config) throws JSONException {
        JSONObject settings = new JSONObject(config).getJSONArray("outbounds").getJSONObject(0).getJSONObject("settings");
        JSONObject server = settings.has("vnext") ? settings.getJSONArray("vnext").getJSONObject(0) : settings.getJSONArray("servers").getJSONObject(0);
        serverAddress = server.getString("address");
        serverPort = server.getInt("port");
    }

    public void start() {
        running = true;
    }

    public void stop() {
        running = false;
    }

    /// bytes carried since the last query, up or down; nothing flows through this stand-in ///
    public long queryStats(boolean uplink) {
        return 0;
    }

    /// ms to connect to the outbound server, -1 when not running or none answers within the timeout ///
    public long measureDelay() {
        if (!running) {
            return -1;
        }
        long start = System.nanoTime();
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(serverAddress, serverPort), CONNECT_TIMEOUT);
            return (System.nanoTime() - start) / 1000000;
        } catch (Exception e) {
            return -1;
        }
    }
}
