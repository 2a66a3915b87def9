/*
 * Stand-in for the IoT cloud's message server (a host these machines lack): an HTTPS server on
 * this machine that answers GET /app/messages?...&limit=N&skip=M with the page of alarm records
 * that limit and skip ask for, out of a records file in the form the app reads,
 * {"objects": [{"content": "{\"content\": \"<alarm text>\"}", "created_at": "<GMT>"}, ...]},
 * newest first. A records file it cannot read is answered 404. Its certificate (localhost.p12,
 * beside this file) becomes the one this process's HTTPS connections trust, as the phone trusts
 * the real server's.
 */
package com.gizwits.cloud;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class MessageServer {

    private final HttpsServer server;

    /** Starts the server on a free port of this machine, answering from the records file. */
    public MessageServer(final File records) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = MessageServer.class.getResourceAsStream("localhost.p12")) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "changeit".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keys);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
        server = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/app/messages", exchange -> {
            int status = 200;
            String body;
            try {
                String query = exchange.getRequestURI().getQuery();
                int skip = parameter(query, "skip", 0);
                int limit = parameter(query, "limit", 20);
                JSONArray all = new JSONObject(new String(Files.readAllBytes(records.toPath()),
                        StandardCharsets.UTF_8)).getJSONArray("objects");
                JSONArray page = new JSONArray();
                for (int i = skip; i < all.length() && i < skip + limit; i++) {
                    page.put(all.get(i));
                }
                body = new JSONObject().put("objects", page).toString();
            } catch (Exception e) {
                status = 404;
                body = "{\"error_message\": \"" + e.getClass().getSimpleName() + "\"}";
            }
            byte[] out = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
    }

    private static int parameter(String query, String name, int otherwise) {
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return Integer.parseInt(pair.substring(name.length() + 1));
            }
        }
        return otherwise;
    }

    /** host:port, as the app's host setting takes it. */
    public String host() {
        return "localhost:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
