/*
 * Robolectric tests of the app's screens, run over rows that a fresh Catalog writes before each
 * screen is built and that it closes after each test. The launcher must start SyncService, list
 * only top-level categories, and swap the contact screen in and back out. CategoriesActivity for a
 * special category must filter and order its children, and route a tap to the next level, to a
 * storage permission request or to DocumentActivity. The contact screen must pick its office from
 * the default locale or from the chosen country. After every setup or click the main looper is
 * idled, so that posted loads and fragment transactions have run before the views are read.
 */
package nit.parker;

import static android.os.Looper.getMainLooper;
import static nit.parker.Catalog.tap;
import static nit.parker.Catalog.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import br.com.dina.ui.widget.UITableView;

import nit.parker.models.Category;
import nit.parker.models.CategoryCategory;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private Catalog catalog;

    @Before
    public void open() {
        catalog = new Catalog();
    }

    @After
    public void close() {
        catalog.close();
    }

    @Test
    public void launcherStartsTheSyncListsTopLevelCategoriesAndShowsContact() throws Exception {
        // Fittings, with order 1, must be listed before Hoses, with order 2, although Hoses has
        // the lower id.
        Category hoses = catalog.category(1, "Hoses", 2, false, null);
        catalog.category(2, "Fittings", 1, false, null);
        // This is a child of Hoses, so the launcher must leave it out of the top-level list.
        catalog.category(3, "Hydraulic hoses", 1, false, hoses);
        // A link that the sync left without its child.
        catalog.helper.getCategoryCategoryDao().create(new CategoryCategory(99));

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        shadowOf(getMainLooper()).idle();
        // Robolectric records started services without running them, so this only checks that the
        // launcher asked for the sync.
        assertEquals(SyncService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        // The dangling link to 99 must neither add a row nor stop the list from loading.
        assertEquals(Arrays.asList("Fittings", "Hoses"), texts(activity.findViewById(R.id.container)));

        activity.findViewById(R.id.contactButton).performClick();
        shadowOf(getMainLooper()).idle();
        List<String> contact = texts(activity.findViewById(R.id.container));
        // containsAll checks only these labels. The list itself is the failure message, so a
        // mismatch shows what was on screen.
        assertTrue(contact.toString(), contact.containsAll(Arrays.asList("Address", "Phone", "E-mail", "Internet")));
        // The screen name can be found in the log because the Tracker stub writes each hit there
        // under this tag.
        assertTrue(ShadowLog.getLogsForTag("GoogleAnalytics").stream().anyMatch(log -> log.msg.contains("Contactinformatie")));

        // Back must pop the contact screen and bring the category list back, not finish the
        // activity.
        reflector(ActivityReflector.class, activity).onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList("Fittings", "Hoses"), texts(activity.findViewById(R.id.container)));
        controller.destroy();
    }

    @Test
    public void categoriesShowsTheChildrenByOrderLessThoseOneSpecialLinkHides() throws Exception {
        ActivityController<CategoriesActivity> controller = specialCategoryScreen();
        CategoriesActivity activity = controller.get();
        assertEquals("Service", ((TextView) activity.findViewById(R.id.categoryTitleLabel)).getText().toString());
        // Retired kits is absent although its order, 1, is the lowest. Kits (order 2) precedes
        // Tools (order 3) although Tools has the lower id.
        assertEquals(Arrays.asList("Kits", "Tools"), texts(activity.findViewById(R.id.categoryFragment)));
        assertTrue(ShadowLog.getLogsForTag("GoogleAnalytics").stream().anyMatch(log -> log.msg.contains("Categorie kiezen")));
        controller.destroy();
    }

    @Test
    public void tapOpensTheNextLevelOrAsksForStorageOrOpensTheDocuments() throws Exception {
        ActivityController<CategoriesActivity> controller = specialCategoryScreen();
        CategoriesActivity activity = controller.get();

        // Row 1 is Tools, id 12, which has a child, so the tap opens another CategoriesActivity
        // and passes the special category 10 on.
        tap(activity, R.id.categoryFragment, 1);
        // getNextStartedActivity removes the intent it returns, so each later call sees only what
        // the next tap started.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CategoriesActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(12, next.getIntExtra("catId", 0));
        assertEquals(10, next.getIntExtra("specialCatId", 0));

        // Row 0 is Kits, id 13, a leaf. Without storage permission, the tap starts a permission
        // request first.
        tap(activity, R.id.categoryFragment, 0);
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, next.getAction());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, next.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)[0]);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Once the permission is granted, the same tap goes straight to DocumentActivity.
        tap(activity, R.id.categoryFragment, 0);
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DocumentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(13, next.getIntExtra("catId", 0));
        assertEquals(10, next.getIntExtra("specialCatId", 0));
        controller.destroy();
    }

    @Test
    public void contactShowsTheOfficeOfTheLanguageOrTheChosenCountry() throws Exception {
        // The default locale is shared by the whole JVM, so it is restored in finally; otherwise
        // later tests would run in the last language set here.
        Locale locale = Locale.getDefault();
        try {
            Locale.setDefault(Locale.GERMAN);
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivity activity = controller.get();
            activity.findViewById(R.id.contactButton).performClick();
            shadowOf(getMainLooper()).idle();
            UITableView table = activity.findViewById(R.id.tableView);
            // The first row names the office chosen from the language: German gives Deutschland.
            assertEquals("Deutschland", texts(table).get(0));

            // Tapping the country row opens a chooser of 18 offices. Its row 9 is Belgium, after
            // which the table shows Belgium's rows and the chooser is gone.
            table.getChildAt(0).performClick();
            UITableView chooser = activity.findViewById(R.id.tableView3);
            assertEquals(18, chooser.getChildCount());
            chooser.getChildAt(9).performClick();
            assertEquals(Arrays.asList("Belgium", "Address"), texts(table).subList(0, 2));
            assertNull(activity.findViewById(R.id.tableView3));

            // Swedish is "sv"; Belarusian, "be", is no language of Belgium's.
            for (String[] office : new String[][]{{"sv", "Sverige"}, {"be", "Nederland"}, {"ja", "Nederland"}}) {
                // Each new opening of the contact screen picks the office from the default locale
                // again, so the Belgium chosen above does not carry over. A language with no
                // office, such as Japanese, falls back to Nederland.
                Locale.setDefault(new Locale(office[0]));
                activity.findViewById(R.id.contactButton).performClick();
                shadowOf(getMainLooper()).idle();
                assertEquals(office[1], texts(activity.findViewById(R.id.tableView)).get(0));
            }
            controller.destroy();
        } finally {
            Locale.setDefault(locale);
        }
    }

    /**
     * CategoriesActivity for a special category, 10, whose children are 11, hidden by its one
     * special link, 12, which has two such links and a child of its own, and the leaf 13.
     */
    private ActivityController<CategoriesActivity> specialCategoryScreen() throws Exception {
        Category service = catalog.category(10, "Service", 1, true, null);
        catalog.category(11, "Retired kits", 1, false, service);
        Category tools = catalog.category(12, "Tools", 3, false, service);
        catalog.category(13, "Kits", 2, false, service);
        catalog.category(14, "Torque tools", 1, false, tools);
        catalog.specialLink(10, 11, false, true);
        catalog.specialLink(10, 12, false, true);
        catalog.specialLink(10, 12, false, true);
        // Only catId is passed, yet the screens started from here carry specialCatId 10, so the
        // activity must find that 10 is special from its own row.
        ActivityController<CategoriesActivity> controller = Robolectric.buildActivity(CategoriesActivity.class, new Intent().putExtra("catId", 10)).setup();
        shadowOf(getMainLooper()).idle();
        return controller;
    }

    /**
     * Robolectric's Activity.onBackPressed only finishes: this calls Android's own, which pops the
     * fragment back stack first.
     */
    @ForType(Activity.class)
    interface ActivityReflector {
        @Direct
        void onBackPressed();
    }
}
