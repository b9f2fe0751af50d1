package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Stand-in for the host of the OAID SDK's app certificate (app.util3.CertDownloadTask fetches it
 * when the SDK refuses to start): serves oaid.cert.pem beside this file.
 */
public class OaidCertServer implements HttpHandler {

    public static final File CERT = new File("stubs/localserver/oaid.cert.pem");

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        ConfigServer.send(exchange, 200, Files.readAllBytes(CERT.toPath()));
    }
}
