/*
 * Both server builders end in use, which rewrites the cyralia.server property that NetworkUtils
 * reads on each request. Whichever server started last therefore receives every call. until polls
 * a condition on the test thread while running the Robolectric main looper, where NetworkUtils
 * delivers its callbacks.
 */
package com.cyralia.app;

import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Points NetworkUtils at servers on 127.0.0.1 and waits, bounded, for what they answer. */
final class TestServers {

    private TestServers() {
    }

    /** Starts the replacement in stubs/ on a free port with this data file content. */
    static HttpServer stub(String json) throws IOException {
        // The stub reads this file once, in start, so later changes to it have no effect;
        // deleteOnExit removes it when the JVM ends.
        Path data = Files.createTempFile("stub", ".json");
        data.toFile().deleteOnExit();
        Files.write(data, json.getBytes(StandardCharsets.UTF_8));
        return use(StubServer.start(0, data.toString()));
    }

    /** A server that answers every call with this code and msg, keeping the last request's body in lastBody[0]. */
    static HttpServer answering(int code, String msg, String[] lastBody) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            lastBody[0] = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // The length sent is that of the UTF-8 bytes: a five-character msg such as "服务维护中"
            // alone takes 15 bytes.
            byte[] bytes = ("{\"code\":" + code + ",\"msg\":\"" + msg + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return use(server);
    }

    private static HttpServer use(HttpServer server) {
        System.setProperty("cyralia.server", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        return server;
    }

    /** Runs the main looper, without moving its clock, until the condition holds; fails after 20 s. */
    static void until(BooleanSupplier condition) throws InterruptedException {
        until(0, condition);
    }

    /**
     * The same, moving the main looper's clock on by this much at each turn. The player's own thread
     * only moves on with that clock.
     */
    static void until(long clockStepMillis, BooleanSupplier condition) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        // The condition is checked before any idling, so one that already holds returns at once.
        // The 1 ms sleep lets the OkHttp and server threads progress between turns.
        while (!condition.getAsBoolean()) {
            assertTrue("timed out; last toast: " + ShadowToast.getTextOfLatestToast(), System.nanoTime() < end);
            // A step of 0 runs only tasks already due; a positive step also moves the clock, which
            // releases delayed tasks.
            ShadowLooper.idleMainLooper(clockStepMillis, TimeUnit.MILLISECONDS);
            Thread.sleep(1);
        }
    }
}
