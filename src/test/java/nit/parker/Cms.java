package nit.parker;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.j256.ormlite.dao.Dao;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.io.Closeable;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Date;
import java.util.concurrent.Callable;

import nit.parker.models.Setting;

/**
 * Runs the CMS stand-in of stubs/cms on a free port of this machine, and points the JVM's HTTP
 * proxy at it, so that the app's requests to http://cms.example reach it.
 */
class Cms implements Closeable {
    private final Process process;

    Cms(String data) throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        process = new ProcessBuilder("python3", "stubs/cms/cms.py", String.valueOf(port), data)
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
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
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /**
     * Starts SyncService as Android would, and waits for the Setting's sync time to change.
     * Returns the sync time then.
     */
    static Date sync(DatabaseHelper helper, Intent intent) throws Exception {
        Dao<Setting, Integer> settingDao = helper.getSettingDao();
        Date before = settingDao.queryForAll().get(0).getSyncTime();
        ServiceController<SyncService> service = Robolectric.buildService(SyncService.class, intent).create();
        service.startCommand(0, 1);
        await(() -> !settingDao.queryForAll().get(0).getSyncTime().equals(before));
        service.destroy();
        return settingDao.queryForAll().get(0).getSyncTime();
    }

    /**
     * Waits up to 20 seconds for the work of another thread to be done, running what it posts to
     * the main looper meanwhile.
     */
    static void await(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; !done.call() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
    }

    @Override
    public void close() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        process.destroy();
    }
}
