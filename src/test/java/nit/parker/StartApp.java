/*
 * The launcher class is read from the package's launch intent, so the run follows the manifest
 * rather than a named class. The first launch only serves to record the service intent that
 * Cms.sync is then run with; the second launch reads the database that sync filled.
 */
package nit.parker;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app in Robolectric, its host here, from the launcher that the manifest declares:
 * mvn test -Dtest=StartApp. The launcher's sync runs against the CMS stand-in; then the launcher
 * is started again, and the texts on its screen are printed and the screen written to
 * target/screen.png. Not part of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws ClassCastException if the declared launcher is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        try (Cms cms = new Cms("stubs/cms/data")) {
            ActivityController<? extends Activity> first = Robolectric.buildActivity(launcher, launch).setup();
            // Robolectric records started services without running them, so the recorded intent is
            // handed to Cms.sync, which does the sync here.
            Cms.sync(OpenHelperManager.getHelper(app, DatabaseHelper.class), shadowOf(app).getNextStartedService());
            // This balances the getHelper call on the line above.
            OpenHelperManager.releaseHelper();
            first.destroy();

            ActivityController<? extends Activity> again = Robolectric.buildActivity(launcher, launch).setup();
            shadowOf(getMainLooper()).idle();
            View screen = again.get().getWindow().getDecorView();
            for (String text : Catalog.texts(screen)) {
                System.out.println(text);
            }
            // The decor view's size comes from the layout that setup ran. PNG is lossless, so the
            // quality of 100 is ignored.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // FileOutputStream fails if the target directory does not exist, so the run relies on
            // the build having created it.
            try (OutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            again.destroy();
        }
    }
}
