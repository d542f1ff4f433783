/*
 * Entry screen. On every creation it starts SyncService, and on first creation only it puts a
 * CategoryFragment into the container; that fragment then pulls the root categories from
 * getCategories. The root categories are worked out once from the link table and cached in the
 * categories field. A tap starts CategoriesActivity with the tapped id as the catId extra, and
 * Contact swaps the container's fragment and pushes that swap onto the back stack. The ORMLite
 * helper is fetched lazily and released in onDestroy.
 */
package nit.parker;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import nit.parker.models.Category;
import nit.parker.models.CategoryCategory;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The launcher. Starts the catalog sync and lists the top-level categories; a tap opens the
 * category's children. "Contact" shows the contact screen in place of the list, until back.
 */
public class MainActivity extends AppCompatActivity implements CategoryFragment.OnListFragmentInteractionListener
{
    private DatabaseHelper dbHelper = null;
    public List<Category> categories;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Runs on every creation, including after a rotation. Calling startService on a service
        // that is already running only delivers another start command to it.
        startService(new Intent(this, SyncService.class));

        // After recreation the fragment manager restores the old fragment by itself, so adding
        // another here would stack a second list on top.
        if (savedInstanceState == null)
        {
            getFragmentManager().beginTransaction().add(R.id.container, new CategoryFragment()).commit();
        }
    }

    /**
     * Called by the "Contact" button.
     */
    public void showContact(View view)
    {
        getFragmentManager().beginTransaction().replace(R.id.container, new ContactFragment()).addToBackStack(null).commit();
    }

    /**
     * The categories that are no category's child, sorted like CategoriesActivity's. Built once.
     */
    public List<Category> getCategories()
    {
        if (categories == null)
        {
            categories = new ArrayList<>();
            try
            {
                // The sync leaves a link whose child is not stored yet without a child.
                Set<Integer> childIds = new HashSet<>();
                // Example: links 1→2 and 1→3 give childIds {2, 3}, so of categories 1, 2 and 3
                // only category 1 is kept.
                for (CategoryCategory catCat : getHelper().getCategoryCategoryDao().queryForAll())
                {
                    if (catCat.getChildCategory() != null)
                    {
                        childIds.add(catCat.getChildCategory().getId());
                    }
                }
                for (Category cat : getHelper().getCategoryDao().queryForAll())
                {
                    if (!childIds.contains(cat.getId()))
                    {
                        categories.add(cat);
                    }
                }
            }
            catch (SQLException e)
            {
                // On failure, the rows gathered so far are kept and cached, and this activity does
                // not try again.
                e.printStackTrace();
            }
            // Category.compareTo reads the order field, so every kept category needs a non-null
            // order.
            Collections.sort(categories);
        }
        return categories;
    }

    @Override
    public void onListFragmentInteraction(Category item)
    {
        Intent intent = new Intent(this, CategoriesActivity.class);
        intent.putExtra("catId", item.getId());
        startActivity(intent);
    }

    @Override
    protected void attachBaseContext(Context newBase)
    {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dbHelper != null) {
            // The helper is released only if getHelper was called, which keeps OpenHelperManager's
            // get and release calls paired.
            OpenHelperManager.releaseHelper();
            dbHelper = null;
        }
    }

    private DatabaseHelper getHelper() {
        if (dbHelper == null) {
            dbHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        }
        return dbHelper;
    }
}
