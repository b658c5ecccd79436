package com.dorvilia.lifequoteswallpapers;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Test helper: a keyword list and ad images on 127.0.0.1, and the appnext.ads file of the Appnext
 * stand-in. Requests are kept as "METHOD /path".
 */
public class AdServer implements AutoCloseable {
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    public byte[] image = new byte[0];
    private final HttpServer server;

    /** Each "SERVER" in the ad lines becomes this server's address. */
    public AdServer(final String keywords, String... ads) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        File file = File.createTempFile("ads", ".txt");
        file.deleteOnExit();
        Files.write(file.toPath(), Arrays.asList(String.join("\n", ads).replace("SERVER", url(""))), StandardCharsets.UTF_8);
        System.setProperty("appnext.ads", file.getPath());
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(exchange.getRequestMethod() + " " + path);
            byte[] body = path.equals("/filter") ? keywords.getBytes(StandardCharsets.UTF_8) : image;
            exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Lets the started app load its ads against this server, as MyApp.onCreate began it. */
    public void startApp() {
        ((MyApp) RuntimeEnvironment.getApplication()).adFilterURl = url("/filter");
        MyApp.ourServerUrl = url("/img/");
        idleUntil(() -> MyApp.appList != null && !MyApp.appList.isEmpty(), 10000);
    }

    /**
     * Runs the main looper, moving the clock 100 ms a step so that delayed work (Picasso's
     * batches) runs too, until the condition holds, for at most millis; returns the condition.
     */
    public static boolean idleUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        return condition.getAsBoolean();
    }

    @Override
    public void close() {
        server.stop(0);
        System.clearProperty("appnext.ads");
    }
}
