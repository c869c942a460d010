/*
 * Stand-in for the vendor's log server, which the applet's first paint reports the page to and
 * which can't be had here: an HTTP server on 127.0.0.1 at the port given as its one argument, that
 * prints each request's path and query and answers 200. The start command sends the report here
 * through the JVM's proxy setting (http.proxyHost, http.proxyPort).
 * Start: java stubs/LogServer.java 8080
 */
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;

public class LogServer {
    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            System.out.println(exchange.getRequestURI().getPath() + "?" + exchange.getRequestURI().getQuery());
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
    }
}
