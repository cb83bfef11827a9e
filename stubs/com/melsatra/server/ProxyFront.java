/*
 * Stands in for the network between this machine and the services whose SDKs or callers build their
 * own https hosts (the OSS client's "https://<bucket>.<region>.aliyuncs.com", Facebook's
 * "https://graph.facebook.com", WeChat's "https://api.weixin.qq.com"): a proxy on 127.0.0.1 that
 * the JVM's own proxy settings (https.proxyHost/Port, http.proxyHost/Port) point at. It ends the
 * TLS of a CONNECT with a certificate made for those hosts at start (trusted through
 * javax.net.ssl.trustStore) and hands each request, with its Host, to the server replacement.
 * Header names that the server replacement's HTTP server capitalises go back in the services' own
 * lower case ("x-oss-...").
 */
package com.melsatra.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import okhttp3.internal.tls.OkHostnameVerifier;

class ProxyFront {

    private static final String PASSWORD = "standin";

    private final ServerSocket mSocket;
    private final int mHttpPort;
    private final KeyManager[] mKeys;

    /** Starts the proxy in front of the server on httpPort and points the JVM's settings at it. */
    ProxyFront(int httpPort, String... hosts) throws IOException {
        mHttpPort = httpPort;
        File store = keyStore(hosts);
        try {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keys.load(in, PASSWORD.toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, PASSWORD.toCharArray());
            mKeys = kmf.getKeyManagers();
        } catch (Exception e) {
            throw new IOException("no certificate for the proxy", e);
        }
        mSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        String port = String.valueOf(mSocket.getLocalPort());
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("javax.net.ssl.trustStore", store.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        // A phone checks host names the way OkHttp does; the JVM's default verifier refuses all.
        HttpsURLConnection.setDefaultHostnameVerifier(OkHostnameVerifier.INSTANCE);
        Thread accept = new Thread(this::acceptLoop, "insta-server-proxy");
        accept.setDaemon(true);
        accept.start();
    }

    void stop() throws IOException {
        mSocket.close();
    }

    /** A key and self-signed certificate for the hosts, made by the JDK's keytool. */
    private static File keyStore(String... hosts) throws IOException {
        File dir = Files.createTempDirectory("insta-server-tls").toFile();
        File store = new File(dir, "proxy.p12");
        StringBuilder san = new StringBuilder("dns:localhost");
        for (String host : hosts) {
            san.append(",dns:").append(host);
        }
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "proxy", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                "-dname", "CN=insta-server", "-ext", "SAN=" + san,
                "-keystore", store.getAbsolutePath(), "-storetype", "PKCS12",
                "-storepass", PASSWORD, "-keypass", PASSWORD).redirectErrorStream(true).start();
        byte[] out = InstaServer.readAll(p.getInputStream());
        try {
            if (p.waitFor() != 0) {
                throw new IOException("keytool: " + new String(out, StandardCharsets.UTF_8));
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        return store;
    }

    private void acceptLoop() {
        while (!mSocket.isClosed()) {
            try {
                Socket client = mSocket.accept();
                Thread t = new Thread(() -> serve(client), "insta-server-proxy-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** One request per connection: a CONNECT is answered, its TLS ended, and what comes in it handed on. */
    private void serve(Socket client) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            OutputStream out = c.getOutputStream();
            String head = readHead(in);
            if (head == null) {
                return;
            }
            if (head.startsWith("CONNECT ")) {
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                String target = head.split(" ")[1];
                SSLSocket tls = (SSLSocket) tls().getSocketFactory().createSocket(c,
                        target.substring(0, target.lastIndexOf(':')), c.getPort(), true);
                tls.setUseClientMode(false);
                try (SSLSocket s = tls) {
                    String inner = readHead(s.getInputStream());
                    if (inner != null) {
                        forward(inner, s.getInputStream(), s.getOutputStream());
                    }
                }
            } else {
                forward(head, in, out);
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    /**
     * The TLS of the provider that comes first now, made for each CONNECT: the JDK's own TLS fails once
     * another provider is put before the JDK's (Robolectric's sandbox puts Conscrypt first), and the order
     * may change between the start and a call.
     */
    private SSLContext tls() throws IOException {
        try {
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(mKeys, null, null);
            return tls;
        } catch (GeneralSecurityException e) {
            throw new IOException("no TLS for the proxy", e);
        }
    }

    /** Sends the request to the server replacement (origin-form, Host kept) and its reply back. */
    private void forward(String head, InputStream in, OutputStream out) throws IOException {
        String[] lines = head.split("\r\n");
        String[] first = lines[0].split(" ");
        String target = first[1];
        if (target.startsWith("http://") || target.startsWith("https://")) {
            int slash = target.indexOf('/', target.indexOf("//") + 2);
            target = slash < 0 ? "/" : target.substring(slash);
        }
        StringBuilder request = new StringBuilder(first[0]).append(' ').append(target).append(" HTTP/1.1\r\n");
        long length = 0;
        boolean chunked = false;
        for (int i = 1; i < lines.length; i++) {
            String name = lines[i].substring(0, Math.max(0, lines[i].indexOf(':'))).trim().toLowerCase();
            String value = lines[i].substring(lines[i].indexOf(':') + 1).trim();
            if (name.equals("content-length")) {
                length = Long.parseLong(value);
            } else if (name.equals("transfer-encoding")) {
                chunked = value.equalsIgnoreCase("chunked");
            } else if (!name.equals("connection") && !name.startsWith("proxy-")) {
                request.append(lines[i]).append("\r\n");
            }
        }
        byte[] body = chunked ? readChunked(in) : readExactly(in, (int) length);
        request.append("Content-Length: ").append(body.length).append("\r\nConnection: close\r\n\r\n");
        byte[] reply;
        try (Socket server = new Socket(InetAddress.getByName("127.0.0.1"), mHttpPort)) {
            server.getOutputStream().write(request.toString().getBytes(StandardCharsets.ISO_8859_1));
            server.getOutputStream().write(body);
            server.getOutputStream().flush();
            reply = InstaServer.readAll(server.getInputStream());
        }
        int end = InstaServer.Req.indexOf(reply, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
        if (end < 0) {
            return;
        }
        StringBuilder replyHead = new StringBuilder();
        for (String line : new String(reply, 0, end, StandardCharsets.ISO_8859_1).split("\r\n")) {
            if (!line.regionMatches(true, 0, "Connection:", 0, 11)) {
                replyHead.append(line.startsWith("X-") ? line.substring(0, line.indexOf(':')).toLowerCase() + line.substring(line.indexOf(':')) : line)
                        .append("\r\n");
            }
        }
        replyHead.append("Connection: close\r\n");
        out.write(replyHead.toString().getBytes(StandardCharsets.ISO_8859_1));
        out.write(reply, end + 2, reply.length - end - 2);
        out.flush();
    }

    /** The request or reply head up to its blank line (without it), or null at the end of the stream. */
    private static String readHead(InputStream in) throws IOException {
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int last = 0;
        int b;
        while (last != 0x0d0a0d0a) {
            if ((b = in.read()) == -1) {
                return null;
            }
            head.write(b);
            last = (last << 8) | b;
        }
        byte[] bytes = head.toByteArray();
        return new String(bytes, 0, bytes.length - 4, StandardCharsets.ISO_8859_1);
    }

    private static byte[] readExactly(InputStream in, int length) throws IOException {
        byte[] body = in.readNBytes(length);
        if (body.length < length) {
            throw new IOException("body cut short");
        }
        return body;
    }

    private static byte[] readChunked(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        int n;
        while ((n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0) {
            body.write(readExactly(in, n));
            readLine(in);
        }
        // trailer lines up to an empty one
        while (!readLine(in).isEmpty()) {
        }
        return body.toByteArray();
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int b;
        while ((b = in.read()) != '\n') {
            if (b < 0) {
                throw new IOException("chunk cut short");
            }
            if (b != '\r') {
                line.append((char) b);
            }
        }
        return line.toString();
    }
}
