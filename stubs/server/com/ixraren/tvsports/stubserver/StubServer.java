/*
 * The stand-in for the servers that the app and its SDKs talk to: one HTTP server on 127.0.0.1
 * that each stand-in service adds its endpoints to. Tests and the start command start it and
 * point the app's server.* settings at address().
 */
package com.ixraren.tvsports.stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

public final class StubServer {
    private final HttpServer server;
    public final CollectorService collector;
    public final DnsStubService dns;
    public final DnsService nameServer;

    private StubServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        collector = new CollectorService(server);
        dns = new DnsStubService(server);
        nameServer = new DnsService();
    }

    /**
     * Starts the server on the given port, or on a free one for port 0.
     */
    public static StubServer start(int port) throws IOException {
        StubServer stub = new StubServer(port);
        stub.server.start();
        return stub;
    }

    /**
     * host:port of the server, the form the app's server settings take.
     */
    public String address() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        nameServer.stop();
    }
}
