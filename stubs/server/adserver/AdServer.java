/*
 * Stand-in for the promoted-apps ad service that AdActivity calls; an ad service is not rebuilt
 * here. It runs on this machine with the JDK alone and serves a folder: a POST to /ads answers
 * with the folder's ads.json, and a GET of any other path answers with that file of the folder
 * (the icons that Glide loads from the JSON's "url" + "ic").
 * Start: java stubs/server/adserver/AdServer.java <folder> [port, 8089 by default]
 */
package adserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class AdServer {

    public static HttpServer start(Path folder, int port) throws IOException {
        Path root = folder.toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            boolean ads = path.equals("/ads") && exchange.getRequestMethod().equals("POST");
            exchange.getRequestBody().readAllBytes();
            Path file = root.resolve(ads ? "ads.json" : path.substring(1)).normalize();
            if (file.startsWith(root) && Files.isRegularFile(file)) {
                byte[] body = Files.readAllBytes(file);
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8089;
        start(Paths.get(args[0]), port);
        System.out.println("Ad service stand-in serving " + args[0] + " on 127.0.0.1:" + port);
    }
}
