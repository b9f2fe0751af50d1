package localserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

/**
 * Stand-in for the app's servers, which can't be had here: one HTTP server on 127.0.0.1 that
 * answers each path the app calls. The app reaches it when the system property "calc.server" is
 * set to {@link #base()} (see app.util3.ServerBase). Started by the README's start command and by
 * the tests that need it.
 */
public class LocalServers {

    public static HttpServer server;

    /** Starts the server on a free port once; later calls return the same base URL. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/app/AppConfig", new ConfigServer());
            server.createContext("/oaid/calculator.cert.pem", new OaidCertServer());
            UpdateServer update = new UpdateServer();
            server.createContext("/app/AppUpdate", update);
            server.createContext("/app/download/", update);
            server.createContext("/app/promo/", update);
            SolverServer solver = new SolverServer();
            server.createContext("/auth/api/solveEquation", solver);
            server.createContext("/auth/api/handleExpr", solver);
            server.start();
        }
        String base = base();
        System.setProperty("calc.server", base);
        return base;
    }

    public static String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
            System.clearProperty("calc.server");
        }
    }
}
