/*
 * Stand-in for the update server that can't be had here, https://downloads.example (the version
 * query) and https://app-portal.example (the APK files): an HTTPS server on 127.0.0.1:443, reached
 * through stubs/hosts (-Djdk.net.hosts.file), with a self-signed certificate for both names that
 * keytool makes once. It holds the releases it is given.
 */
package com.mimero.guotai.stubs;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Every request goes through one handler: the version query gets the newest release as JSON (its
 * excCode is 404 while none was added, though the HTTP status stays 200), a path under FILES gets
 * the APK stored under that name, and anything else gets an HTTP 404. addRelease fills the APK map
 * and moves newest only when compare ranks the new release higher. The keystore is made once in
 * the temp dir and reused while it exists.
 */
public class UpdateServer implements AutoCloseable {
    private static final String FILES = "/image/trace/prd/";
    private static final char[] PASSWORD = "update-server".toCharArray();

    private final HttpsServer server;
    /** APK file name → contents. */
    private final Map<String, byte[]> apks = new ConcurrentHashMap<>();
    private volatile String[] newest;

    public UpdateServer() throws Exception {
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = path.equals("/serviceTrace/edition/query") ? versionAnswer().getBytes(StandardCharsets.UTF_8)
                    : path.startsWith(FILES) ? apks.get(path.substring(FILES.length())) : null;
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
    }

    /**
     * Publishes a release; its APK, unless null, is served as guotai_prdTrace_VERSION_CODE.apk.
     */
    public synchronized void addRelease(String version, String code, byte[] apk) {
        if (apk != null) {
            apks.put("guotai_prdTrace_" + version + "_" + code + ".apk", apk);
        }
        String[] release = {version, code};
        if (newest == null || compare(release, newest) > 0) {
            newest = release;
        }
    }

    private String versionAnswer() {
        String[] release = newest;
        if (release == null) {
            return "{\"excCode\":404,\"excMsg\":\"no release\"}";
        }
        return "{\"excCode\":200,\"excData\":{\"android\":\"" + release[0] + "\",\"androidName\":\"" + release[1] + "\"}}";
    }

    /** Compares version then code, number by number. */
    private static int compare(String[] a, String[] b) {
        String[] x = (a[0] + "." + a[1]).split("\\."), y = (b[0] + "." + b[1]).split("\\.");
        for (int i = 0; i < Math.min(x.length, y.length); i++) {
            int c = Integer.compare(Integer.parseInt(x[i]), Integer.parseInt(y[i]));
            if (c != 0) {
                return c;
            }
        }
        return Integer.compare(x.length, y.length);
    }

    private static SSLContext sslContext() throws Exception {
        File store = new File(System.getProperty("java.io.tmpdir"), "update-server.p12");
        if (!store.exists()) {
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", new String(PASSWORD),
                    "-alias", "server", "-keyalg", "RSA", "-validity", "3650", "-dname", "CN=downloads.example",
                    "-ext", "SAN=dns:downloads.example,dns:app-portal.example").inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
