package server;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the app's update server, which can't be reached here: on this machine, /version answers
 * with the JSON that UpdateUtil reads (code "1", APP_VER, APP_URL), built from the version name it is
 * given, and /app.apk serves the APK bytes it is given with their Content-Length, 64 KB every 10 ms as
 * a slow network would, so that the download's progress shows.
 */
public class UpdateServer {

    private final HttpServer server;

    public UpdateServer(final String versionName, final byte[] apk) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/version", exchange -> {
            byte[] json = new JSONObject().fluentPut("code", "1").fluentPut("APP_VER", versionName)
                    .fluentPut("APP_URL", url("/app.apk")).toJSONString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, json.length);
            exchange.getResponseBody().write(json);
            exchange.close();
        });
        server.createContext("/app.apk", exchange -> {
            exchange.sendResponseHeaders(200, apk.length);
            OutputStream out = exchange.getResponseBody();
            try {
                for (int sent = 0; sent < apk.length; sent += 64 * 1024) {
                    out.write(apk, sent, Math.min(64 * 1024, apk.length - sent));
                    out.flush();
                    Thread.sleep(10);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.close();
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void stop() {
        server.stop(0);
    }
}
