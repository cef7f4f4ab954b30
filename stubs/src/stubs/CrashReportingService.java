/*
 * After start returns, the server's own thread keeps serving, so main ends at once while requests
 * are still answered.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the crash-reporting service: `CrashReportingService <port> <folder>` listens on
 * 127.0.0.1, stores each request's body under the folder at the request's path, answers 201, and
 * prints what it received. A body it cannot store gets 500.
 */
public class CrashReportingService {
  public static void main(String[] args) throws IOException {
    HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
    System.out.println("Listening on http://127.0.0.1:" + server.getAddress().getPort() + ", storing under " + args[1]);
  }

  // Port 0 takes any free port.
  public static HttpServer start(int port, File folder) throws IOException {
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/", exchange -> store(exchange, folder));
    server.start();
    return server;
  }

  private static void store(HttpExchange exchange, File folder) throws IOException {
    byte[] body = exchange.getRequestBody().readAllBytes();
    System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body.length + " bytes");
    int status = 201;
    byte[] answer = "stored\n".getBytes(StandardCharsets.UTF_8);
    try {
      File target = new File(folder, exchange.getRequestURI().getPath());
      Files.createDirectories(target.getParentFile().toPath());
      Files.write(target.toPath(), body);
    } catch (IOException e) {
      status = 500;
      answer = ("could not store: " + e + "\n").getBytes(StandardCharsets.UTF_8);
    }
    exchange.sendResponseHeaders(status, answer.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(answer);
    }
  }
}
