/*
 * Loopback HTTP server for the post tests, on a port the system picks, that records each request
 * and answers it with one fixed status.
 */
package jy.phpcom;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Test helper: HTTP server on 127.0.0.1 keeping each request as "METHOD URI\nContent-Type\n\nbody",
 * answering every one with the given status.
 */
class test_server {

  /**
   * Handler threads add while the test thread reads, so a copy-on-write list is used.
   */
  final List<String> requests = new CopyOnWriteArrayList<String>();
  private final HttpServer hs;

  test_server(int status) throws IOException {
    hs = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    hs.createContext("/", ex -> {
      requests.add(ex.getRequestMethod() + " " + ex.getRequestURI() + "\n"
          + ex.getRequestHeaders().getFirst("Content-Type") + "\n\n"
          + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
      // A length of -1 sends the status with no response body.
      ex.sendResponseHeaders(status, -1);
      ex.close();
    });
    hs.start();
  }

  int port() { return hs.getAddress().getPort(); }

  void stop() { hs.stop(0); }

}
