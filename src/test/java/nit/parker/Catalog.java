/*
 * Test fixture that writes categories, documents and their links straight through the app's DAOs,
 * then helps tests read and tap the screens built from them. It takes one helper from
 * OpenHelperManager when it is constructed, and close must drop that helper after each test.
 * Category links, document links and special links all draw their ids from one shared counter that
 * starts at 1.
 */
package nit.parker;

import android.app.Activity;
import android.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.robolectric.RuntimeEnvironment;

import java.io.Closeable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import nit.parker.models.Category;
import nit.parker.models.CategoryCategory;
import nit.parker.models.CategoryDocument;
import nit.parker.models.Document;
import nit.parker.models.SpecialLink;

/**
 * Fills the app's database for the screen tests with the rows a sync would leave.
 */
class Catalog implements Closeable {
    /**
     * Taken from the same manager the activities use, so the rows written here are the rows the
     * screens read.
     */
    final DatabaseHelper helper = OpenHelperManager.getHelper(RuntimeEnvironment.getApplication(), DatabaseHelper.class);

    private int nextLinkId = 1;

    Category category(int id, String name, int order, boolean special, Category parent) throws SQLException {
        Category category = new Category(id);
        category.setName(name);
        category.setOrder(order);
        category.setSpecialCategory(special);
        category.setHeaderImage("/files/header_hoses.png");
        helper.getCategoryDao().create(category);
        // A null parent makes a root category, which MainActivity lists.
        if (parent != null) {
            // Example: in a fresh catalog the first link of any kind gets id 1 and the next gets
            // id 2.
            CategoryCategory link = new CategoryCategory(nextLinkId++);
            link.setParentCategory(parent);
            link.setChildCategory(category);
            helper.getCategoryCategoryDao().create(link);
        }
        return category;
    }

    Document document(int id, String name, String file, Category category) throws SQLException {
        Document document = new Document(id);
        document.setName(name);
        document.setFileName(file);
        document.setUrl("/files/" + file);
        helper.getDocumentDao().create(document);
        CategoryDocument link = new CategoryDocument(nextLinkId++);
        link.setCategory(category);
        link.setDocument(document);
        helper.getCategoryDocumentDao().create(link);
        return document;
    }

    void specialLink(int specialCatId, int objectId, boolean visible, boolean objectIsCat) throws SQLException {
        SpecialLink link = new SpecialLink(nextLinkId++);
        link.setSpecialCatId(specialCatId);
        link.setObjectId(objectId);
        link.setVisible(visible);
        link.setObjectIsCat(objectIsCat);
        helper.getSpecialLinkDao().create(link);
    }

    /**
     * The texts of the TextViews in a view's tree that are shown, in order.
     */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A hidden or gone view drops its whole subtree, so the texts of a GONE row never appear.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // Buttons are TextViews, so their labels are collected too, which is why DocumentsTest
        // expects E-mail and More info.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /**
     * Taps the row at the position of the list fragment with the given id, as a user would.
     */
    static void tap(Activity activity, int fragmentId, int position) {
        ListView list = ((ListFragment) activity.getFragmentManager().findFragmentById(fragmentId)).getListView();
        // The position serves both as the index among the rows on screen and as the item id. This
        // only matches while the list is scrolled to the top.
        list.performItemClick(list.getChildAt(position), position, position);
    }

    /**
     * Drops the shared helper, so that the next test, which gets a new database, opens its own.
     */
    @Override
    public void close() {
        OpenHelperManager.setHelper(null);
    }
}
