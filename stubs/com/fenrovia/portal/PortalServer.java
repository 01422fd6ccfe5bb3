// Stand-in for the portal server www.app-portal.example, which can't be had here. It listens on
// loopback as the JVM's https proxy (https.proxyPort): it answers CONNECT, takes the TLS session
// with the certificate in javax.net.ssl.trustStore (stubs/portal.p12), and serves
// registerappuser.php and adcompleted.php, printing each request and its answer.
package com.fenrovia.portal;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public final class PortalServer {

    /** Each request as "path body", in the order received. */
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** The registrations by devid, and each devid's reward points. */
    public static final Map<String, Map<String, String>> registrations = Collections.synchronizedMap(new HashMap<>());
    public static final Map<String, Integer> points = Collections.synchronizedMap(new HashMap<>());
    private static ServerSocket server;

    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        server = new ServerSocket(Integer.getInteger("https.proxyPort"), 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(() -> {
            while (true) {
                try {
                    Socket socket = server.accept();
                    new Thread(() -> serve(socket, tls)).start();
                } catch (Exception ex) {
                    System.out.println("portal: " + ex);
                    return;
                }
            }
        }, "portal");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private static void serve(Socket socket, SSLContext tls) {
        try (Socket tunnel = socket) {
            InputStream in = tunnel.getInputStream();
            while (!readLine(in).isEmpty()) {
                // the CONNECT request and its headers
            }
            OutputStream out = tunnel.getOutputStream();
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();

            SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(tunnel, null, tunnel.getPort(), true);
            ssl.setUseClientMode(false);
            DataInputStream request = new DataInputStream(ssl.getInputStream());
            String path = readLine(request).split(" ")[1];
            int length = 0;
            for (String header; !(header = readLine(request)).isEmpty(); ) {
                if (header.toLowerCase().startsWith("content-length:")) {
                    length = Integer.parseInt(header.substring(15).trim());
                }
            }
            byte[] body = new byte[length];
            request.readFully(body);
            String form = new String(body, StandardCharsets.UTF_8);
            String answer = answer(path, form);
            System.out.println("portal: POST " + path + " " + form + " -> " + answer);
            requests.add(path + " " + form);

            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            OutputStream response = ssl.getOutputStream();
            response.write(("HTTP/1.1 200 OK\r\nContent-Type: text/plain; charset=utf-8\r\nContent-Length: " + bytes.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            response.write(bytes);
            response.flush();
            ssl.close();
        } catch (Exception ex) {
            System.out.println("portal: " + ex);
        }
    }

    private static String answer(String path, String form) throws Exception {
        Map<String, String> parameters = new LinkedHashMap<>();
        for (String pair : form.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                parameters.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        String devid = parameters.getOrDefault("devid", "");
        if (path.equals("/registerappuser.php")) {
            for (String name : new String[] {"appid", "devid", "regId"}) {
                if (parameters.getOrDefault(name, "").isEmpty()) {
                    return "Error: " + name + " is missing";
                }
            }
            registrations.put(devid, parameters);
            return "Success";
        }
        if (path.equals("/adcompleted.php")) {
            if (devid.isEmpty()) {
                return "Error: devid is missing";
            }
            try {
                points.merge(devid, Integer.parseInt(parameters.getOrDefault("adRewardPoints", "")), Integer::sum);
            } catch (NumberFormatException ex) {
                return "Error: adRewardPoints is not a number";
            }
            return "Success";
        }
        return "Error: no such page " + path;
    }

    private static String readLine(InputStream in) throws Exception {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != '\n'; ) {
            if (b < 0) {
                throw new java.io.EOFException();
            }
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString("UTF-8");
    }
}
