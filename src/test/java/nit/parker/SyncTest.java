package nit.parker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import javax.net.ssl.SSLSocket;

import nit.parker.models.Category;
import nit.parker.models.Document;
import nit.parker.models.SpecialLink;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    private DatabaseHelper helper;
    private Path data;

    @Before
    public void open() throws Exception {
        helper = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class);
        // A temporary copy is used, since the first test rewrites catalog.json and the data under
        // stubs must stay as it is.
        data = Files.createTempDirectory("cms");
        Files.copy(Paths.get("stubs/cms/data/catalog.json"), data.resolve("catalog.json"));
    }

    @After
    public void close() throws Exception {
        // This clears ORMLite's static helper, so the next test gets one opened on its own
        // Robolectric application.
        OpenHelperManager.setHelper(null);
        // Files.delete refuses a non-empty directory, so the file is deleted first.
        Files.delete(data.resolve("catalog.json"));
        Files.delete(data);
    }

    @Test
    public void syncStoresTheCatalogThenOnlyWhatChangedSince() throws Exception {
        Dao<Category, Integer> categoryDao = helper.getCategoryDao();
        Dao<Document, Integer> documentDao = helper.getDocumentDao();
        try (Cms cms = new Cms(data.toString())) {
            // The start time is rounded down to a whole second (5789 ms becomes 5000 ms), so the
            // check below still holds if the returned time has lost its milliseconds.
            long start = System.currentTimeMillis() / 1000 * 1000;
            Date first = Cms.sync(helper, null);
            assertTrue(first.getTime() >= start && first.getTime() <= System.currentTimeMillis());
            // These counts are those of the fixture catalog.json.
            assertEquals(5, documentDao.countOf());
            assertEquals(8, categoryDao.countOf());
            assertEquals(5, helper.getCategoryCategoryDao().countOf());
            assertEquals(5, helper.getCategoryDocumentDao().countOf());
            assertEquals(2, helper.getSpecialLinkDao().countOf());
            SpecialLink link = helper.getSpecialLinkDao().queryForId(2);
            assertEquals(Arrays.asList(3, 5, false, false), Arrays.asList(link.getSpecialCatId(), link.getObjectId(), link.getVisible(), link.getObjectIsCat()));
            assertTrue(categoryDao.queryForId(3).getSpecialCategory());
            assertFalse(categoryDao.queryForId(2).getSpecialCategory());
            assertEquals(6, (int) categoryDao.queryForEq("order", 9999).get(0).getId());

            // A local change, which a sync of the whole catalog would undo.
            Category fittings = categoryDao.queryForId(2);
            fittings.setName("Local");
            categoryDao.update(fittings);
            // A second later, the CMS changes a document whose file is on the card.
            Thread.sleep(1100);
            JSONObject catalog = new JSONObject(new String(Files.readAllBytes(data.resolve("catalog.json")), "UTF-8"));
            JSONObject changed = catalog.getJSONArray("documents").getJSONObject(0);
            changed.put("name", "Hose catalogue 2027");
            // The Z pattern writes the zone as an offset such as +0000.
            changed.put("changed", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(new Date()));
            Files.write(data.resolve("catalog.json"), catalog.toString().getBytes("UTF-8"));
            // This stands for the file already on the card; the second sync must delete it because
            // its document changed.
            File file = new File("/sdcard/hose_catalogue.pdf");
            Files.write(file.toPath(), "old".getBytes());

            // The second sync must return a later time and bring the renamed document, while
            // leaving the local rename of Fittings in place.
            assertTrue(Cms.sync(helper, null).after(first));
            assertEquals("Hose catalogue 2027", documentDao.queryForId(1).getName());
            assertFalse(file.exists());
            assertEquals("Local", categoryDao.queryForId(2).getName());
        }
    }

    @Test
    public void aReplyThatIsNotJsonChangesNothing() throws Exception {
        // A proxy whose tunnel ends in a web server with the CMS's certificate.
        Closeable proxy = Cms.proxyOnce(socket -> {
            // This answers the CONNECT with 200, so the client starts TLS through the tunnel.
            socket.getOutputStream().write("HTTP/1.1 200 OK\r\n\r\n".getBytes());
            // autoClose is true, so closing tls also closes the proxied socket. The host is null
            // because this side acts as the TLS server, as the next line sets.
            SSLSocket tls = (SSLSocket) Cms.TLS.getSocketFactory().createSocket(socket, null, socket.getPort(), true);
            tls.setUseClientMode(false);
            // The request head is read and dropped before the reply is sent.
            Cms.skipHead(tls.getInputStream());
            // Content-Length 33 is the body's length: 6 for <html>, 20 for the text and 7 for
            // </html>.
            tls.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 33\r\n\r\n<html>Down for maintenance</html>".getBytes());
            tls.close();
        });
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out is captured with autoflush because the sync runs in the background and prints
        // its exception there; finally restores it.
        System.setOut(new PrintStream(printed, true));
        ServiceController<SyncService> service = Robolectric.buildService(SyncService.class).create();
        try {
            service.startCommand(0, 1);
            // The test waits for the background sync to print its failure before it checks the
            // database.
            Cms.await(() -> printed.toString().contains("Exception"));
        } finally {
            System.setOut(out);
            service.destroy();
            proxy.close();
        }
        assertTrue(printed.toString(), printed.toString().contains("JSONException"));
        // The stored sync time stays at 0 ms and no document is stored.
        assertEquals(0, helper.getSettingDao().queryForAll().get(0).getSyncTime().getTime());
        assertEquals(0, helper.getDocumentDao().countOf());
    }
}
