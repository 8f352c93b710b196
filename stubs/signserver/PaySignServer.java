/* Replacement for the app's pay-sign server (which cannot be had here): POST /getSign on 127.0.0.1. */
package signserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * Takes {session, payChannel, type, props} and signs props: the upper-case hex MD5 of the props
 * sorted by key as "k=v&...&key=<merchant key>". Answers {retcode:1, retval:{sign}}, or
 * {retcode:0, retval:<reason>} when the session or the props are missing.
 */
public class PaySignServer implements AutoCloseable {
    private final HttpServer server;
    private final String merchantKey;
    private volatile String lastSigned;

    public PaySignServer(String merchantKey) throws IOException {
        this.merchantKey = merchantKey;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/getSign", this::handle);
        server.start();
    }

    /** The url_api to give registerApp: getSign is appended to it. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The text that the last sign was computed over. */
    public String lastSigned() {
        return lastSigned;
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        int retcode = 0;
        Object retval;
        try {
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            JSONObject props = request.optJSONObject("props");
            if (request.optString("session").isEmpty() || props == null) {
                retval = "session and props are required";
            } else {
                retval = new JSONObject().put("sign", sign(props));
                retcode = 1;
            }
        } catch (JSONException e) {
            status = 400;
            retval = "bad request: " + e.getMessage();
        }
        byte[] body;
        try {
            body = new JSONObject().put("retcode", retcode).put("retval", retval).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IOException(e);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String sign(JSONObject props) throws JSONException {
        TreeMap<String, String> sorted = new TreeMap<>();
        for (Iterator<String> keys = props.keys(); keys.hasNext(); ) {
            String key = keys.next();
            sorted.put(key, props.getString(key));
        }
        StringBuilder text = new StringBuilder();
        sorted.forEach((key, value) -> text.append(key).append('=').append(value).append('&'));
        text.append("key=").append(merchantKey);
        lastSigned = text.toString();
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(lastSigned.getBytes(StandardCharsets.UTF_8));
            return String.format("%032X", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
