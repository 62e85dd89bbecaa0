/*
 * Starts a JDK HttpServer on a free loopback port, picked by passing port 0, that answers any
 * request under the given path with status 200 and fixed bytes. Callers read the port from
 * getAddress() and must stop the server themselves.
 */
package com.mellavik.riroschool;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

/** Serves one file on 127.0.0.1 for the tests whose jobs download it. */
final class LocalServer {
    static HttpServer serve(String path, byte[] body) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(path, x -> {
            // The length is sent up front as the body's byte count, so a 4-byte body goes out as
            // exactly 4 bytes.
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        server.start();
        return server;
    }
}
