/*
 * Test harness that runs the Python stub server from stubs/cms and routes all of the JVM's HTTP
 * and HTTPS traffic to it. Loading the class makes a fresh self-signed certificate and a TLS
 * context that both serves with it and trusts it. The constructor picks a free port, launches the
 * server with that certificate and key, waits until the port accepts connections, and only then
 * sets the proxy. close or noProxy restores the defaults. The static helpers drive SyncService,
 * poll while pumping the main looper, and send one scripted reply for failure tests.
 */
package nit.parker;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.j256.ormlite.dao.Dao;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Date;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import nit.parker.models.Setting;

/**
 * Runs the CMS stand-in of stubs/cms on a free port of this machine, and points the JVM's HTTP and
 * HTTPS proxies at it, so that the app's requests to cms.example reach it.
 */
class Cms implements Closeable {
    /**
     * Written by openssl in the static block and passed to every server process as its certificate
     * and key.
     */
    private static final Path CERT = Paths.get("target/cms.example.pem");
    private static final Path KEY = Paths.get("target/cms.example.key");
    /**
     * Captured before anything changes it, so noProxy can put the JVM's original factory back.
     */
    private static final SSLSocketFactory DEFAULT = HttpsURLConnection.getDefaultSSLSocketFactory();

    /**
     * A self-signed certificate for cms.example, made for this run: the JVM trusts it while a
     * proxy is set, and it serves HTTPS with it.
     */
    static final SSLContext TLS;

    static {
        try {
            // Needs openssl on the PATH. If openssl fails, the error only shows up when the files
            // are read just below.
            new ProcessBuilder("openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "1",
                    "-subj", "/CN=cms.example", "-addext", "subjectAltName=DNS:cms.example",
                    "-keyout", KEY.toString(), "-out", CERT.toString())
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor();
            Certificate certificate = CertificateFactory.getInstance("X.509").generateCertificate(Files.newInputStream(CERT));
            // Strips the PEM armor lines and keeps the base64 body. The MIME decoder accepts its
            // line breaks, and PKCS8EncodedKeySpec expects the key in PKCS#8 form.
            String key = new String(Files.readAllBytes(KEY), "US-ASCII").replaceAll("-----[A-Z ]+-----", "");
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(null, null);
            // One store serves both roles: the certificate entry lets the trust manager accept the
            // server, and the key entry lets the key manager present that same certificate.
            keys.setCertificateEntry("trusted", certificate);
            keys.setKeyEntry("cms", KeyFactory.getInstance("RSA").generatePrivate(
                    new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(key))), "cms".toCharArray(), new Certificate[]{certificate});
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, "cms".toCharArray());
            TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagers.init(keys);
            TLS = SSLContext.getInstance("TLS");
            TLS.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private final Process process;

    Cms(String data) throws Exception {
        int port;
        // Port 0 asks the OS for a free port. The socket is closed again right away so the Python
        // server can bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        process = new ProcessBuilder("python3", "stubs/cms/cms.py", String.valueOf(port), data, CERT.toString(), KEY.toString())
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // Tries to connect up to 101 times, 50 ms apart, which is about five seconds, and then
        // rethrows the last connection error.
        for (int tries = 0; ; tries++) {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                break;
            } catch (IOException e) {
                if (tries == 100) {
                    throw e;
                }
                Thread.sleep(50);
            }
        }
        // Set only after the server answers, so no request is routed to a port that nothing is
        // listening on.
        proxy(port);
    }

    /**
     * Points the JVM's HTTP and HTTPS proxies at this machine's port, and has it trust TLS.
     */
    static void proxy(int port) {
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(port));
        }
        // Affects every HttpsURLConnection created afterwards anywhere in this JVM, not only those
        // the app opens.
        HttpsURLConnection.setDefaultSSLSocketFactory(TLS.getSocketFactory());
    }

    static void noProxy() {
        for (String scheme : new String[]{"http", "https"}) {
            System.clearProperty(scheme + ".proxyHost");
            System.clearProperty(scheme + ".proxyPort");
        }
        HttpsURLConnection.setDefaultSSLSocketFactory(DEFAULT);
    }

    /**
     * Starts SyncService as Android would, and waits for the Setting's sync time to change.
     * Returns the sync time then.
     */
    static Date sync(DatabaseHelper helper, Intent intent) throws Exception {
        Dao<Setting, Integer> settingDao = helper.getSettingDao();
        Date before = settingDao.queryForAll().get(0).getSyncTime();
        ServiceController<SyncService> service = Robolectric.buildService(SyncService.class, intent).create();
        // Passes flags 0 and start id 1, as for the first start command a fresh service receives.
        service.startCommand(0, 1);
        // Gives up after 20 seconds without an error, in which case the caller gets the old sync
        // time back.
        await(() -> !settingDao.queryForAll().get(0).getSyncTime().equals(before));
        service.destroy();
        return settingDao.queryForAll().get(0).getSyncTime();
    }

    /**
     * Waits up to 20 seconds for the work of another thread to be done, running what it posts to
     * the main looper meanwhile.
     */
    static void await(Callable<Boolean> done) throws Exception {
        // done is checked before each sleep, so work that has already finished returns at once
        // without idling the looper.
        for (long end = System.currentTimeMillis() + 20000; !done.call() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            // Runs whatever the other thread has posted to the main thread since the last pass.
            // Without this, those callbacks never run under the test.
            shadowOf(getMainLooper()).idle();
        }
    }

    interface Reply {
        void write(Socket socket) throws IOException;
    }

    /**
     * Points the JVM's proxies at a port of this machine that reads one request's head and
     * answers with reply. Closing it ends both.
     */
    static Closeable proxyOnce(Reply reply) throws IOException {
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // Serves a single connection on its own thread. IO errors are ignored, including the one
        // accept throws when close shuts the server socket first.
        new Thread(() -> {
            try (Socket socket = server.accept()) {
                skipHead(socket.getInputStream());
                reply.write(socket);
            } catch (IOException ignored) {
            }
        }).start();
        proxy(server.getLocalPort());
        return () -> {
            server.close();
            noProxy();
        };
    }

    /**
     * Reads a request's or a reply's head, up to the empty line.
     */
    static void skipHead(InputStream in) throws IOException {
        // last holds the four most recent bytes, and each read shifts one more in. Example: after
        // CR LF CR LF it equals 0x0d0a0d0a and the loop stops; the end of the stream also stops
        // it.
        for (int last = 0, read; last != 0x0d0a0d0a && (read = in.read()) >= 0; ) {
            last = last << 8 | read;
        }
    }

    @Override
    public void close() {
        // Clears the proxy before stopping the server, so later requests do not go to a dying
        // process.
        noProxy();
        process.destroy();
    }
}
