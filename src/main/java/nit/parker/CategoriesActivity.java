/*
 * Shows the child categories of the category given by the "catId" extra and, on a tap, opens
 * either another level of itself or a DocumentActivity. onCreate loads that category for the
 * header image and title and fetches the shared tracker. getCategories builds and caches the child
 * list, hiding children through special-link rows when inside a special category.
 * onListFragmentInteraction reads the category and specialCatId that getCategories set, so the
 * list must be built before a tap is handled. The special category id is passed down in the
 * "specialCatId" extra so deeper levels keep filtering.
 */
package nit.parker;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import nit.parker.models.Category;
import nit.parker.models.CategoryCategory;
import nit.parker.models.SpecialLink;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class CategoriesActivity extends AppCompatActivity implements CategoryFragment.OnListFragmentInteractionListener
{
    /**
     * Acquired lazily by getHelper and released in onDestroy only if it was acquired.
     */
    private DatabaseHelper dbHelper = null;
    public List<Category> categories;
    public Category category;
    /**
     * Id of the special category this level belongs to; 0 when browsing outside any special
     * category, which the "> 0" checks rely on.
     */
    private Integer specialCatId;

    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categories);

        Bundle extras = this.getIntent().getExtras();
        if(extras != null)
        {
            // Bundle.getInt returns 0 when the key is absent, so a missing id becomes 0 rather
            // than an error.
            Integer catId = extras.getInt("catId");

            try
            {
                final Dao<Category, Integer> categoryDao = getHelper().getCategoryDao();

                category = categoryDao.queryForId(catId);
                // The stored header path is appended to the CMS host; if the image fails to load,
                // the black logo drawable is shown instead.
                Glide.with(this).load("http://cms.example" + category.getHeaderImage()).centerCrop().error(R.drawable.parker_logo_black).into(((ImageView)findViewById(R.id.categoryImageView)));
                ((TextView)findViewById(R.id.categoryTitleLabel)).setText(category.getName());
            }
            catch (SQLException e)
            {
                e.printStackTrace();
            }

        }

        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        // The tracker comes from the application object, so every activity sends hits through the
        // same instance.
        mTracker = application.getDefaultTracker();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Sent on every resume, so returning from a child screen records another view.
        mTracker.setScreenName("Categorie kiezen");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Builds the list once and caches it in categories, so later calls return the same list
     * without querying again.
     */
    public List<Category> getCategories()
    {
        if(categories == null)
        {
            Bundle extras = getIntent().getExtras();
            if (extras != null)
            {
                Integer catId = extras.getInt("catId");

                try
                {
                    final Dao<Category, Integer> categoryDao = getHelper().getCategoryDao();
                    category = categoryDao.queryForId(catId);
                    // A special category becomes the filter root itself, for example catId 5 gives
                    // specialCatId 5; otherwise the inherited extra is used, or 0 if none was
                    // passed.
                    if(category.getSpecialCategory())
                    {
                        specialCatId = catId;
                    }
                    else
                    {
                        specialCatId = extras.getInt("specialCatId");
                    }

                    final Dao<CategoryCategory, Integer> categoryCategoryDao = getHelper().getCategoryCategoryDao();
                    final Dao<SpecialLink, Integer> specialLinkDao = getHelper().getSpecialLinkDao();

                    // Join rows whose parent is this category; each row points to one child.
                    List<CategoryCategory> categoryCategories = categoryCategoryDao.queryForEq("parentCategory_id", category.getId());

                    categories = new ArrayList<>();
                    Category cat;
                    for (CategoryCategory catCat : categoryCategories)
                    {
                        cat = catCat.getChildCategory();
                        // The child taken from the join row may hold only its id, so it is
                        // refreshed to load its other fields such as name.
                        categoryDao.refresh(cat);
                        // Inside a special category, a single matching link decides the child's visibility
                        if(specialCatId > 0)
                        {
                            HashMap<String, Object> map = new HashMap<>();
                            map.put("specialCatId", specialCatId);
                            map.put("objectId", cat.getId());
                            map.put("objectIsCat", true);

                            // Looks up link rows for this child within the special category,
                            // matching all three fields at once.
                            List<SpecialLink> specialLinks = specialLinkDao.queryForFieldValues(map);

                            // Only exactly one row can hide a child: zero rows, or two or more,
                            // show it; one row shows it only when visible is true.
                            if(specialLinks.size() == 1)
                            {
                                if(specialLinks.get(0).getVisible())
                                {
                                    categories.add(cat);
                                }
                            }
                            else
                            {
                                categories.add(cat);
                            }
                        }
                        else
                        {
                            categories.add(cat);
                        }
                    }
                }
                catch (SQLException e)
                {
                    e.printStackTrace();
                }
            }

            // Sorted by Category's natural ordering, so the list order does not depend on the
            // join-table order.
            Collections.sort(categories);
        }

        return categories;
    }

    /**
     * A child with its own children opens a new CategoriesActivity for it; a leaf opens
     * DocumentActivity, after the storage permission is checked on API 23 and higher.
     */
    @Override
    public void onListFragmentInteraction(Category item)
    {
        try
        {
            final Dao<CategoryCategory, Integer> childCategoryDao = getHelper().getCategoryCategoryDao();
            List<CategoryCategory> childCategories = childCategoryDao.queryForEq("parentCategory_id", item.getId());

            Intent intent;

            if(childCategories.size() > 0)
            {
                intent = new Intent(this, CategoriesActivity.class);
                intent.putExtra("catId", item.getId());

                // Both puts use the same key, so when specialCatId is positive the second put
                // replaces the item id written here.
                if(category.getSpecialCategory())
                {
                    intent.putExtra("specialCatId", item.getId().intValue());
                }
                if(specialCatId > 0)
                {
                    intent.putExtra("specialCatId", specialCatId);
                }

                startActivity(intent);
            }
            else
            {
                int currentApiVersion = Build.VERSION.SDK_INT;

                // Below API 23 storage permissions are granted at install, so the document opens
                // directly.
                if(currentApiVersion >= Build.VERSION_CODES.M)
                {
                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                    {
                        // Nothing is opened in this call; once the permission is granted, a later
                        // tap takes the else branch.
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                    }
                    else
                    {
                        intent = new Intent(this, DocumentActivity.class);
                        intent.putExtra("catId", item.getId());
                        if(category.getSpecialCategory())
                        {
                            intent.putExtra("specialCatId", item.getId().intValue());
                        }
                        if(specialCatId > 0)
                        {
                            intent.putExtra("specialCatId", specialCatId);
                        }

                        startActivity(intent);
                    }
                }
                else
                {
                    intent = new Intent(this, DocumentActivity.class);
                    intent.putExtra("catId", item.getId());
                    if(category.getSpecialCategory())
                    {
                        intent.putExtra("specialCatId", item.getId().intValue());
                    }
                    if(specialCatId > 0)
                    {
                        intent.putExtra("specialCatId", specialCatId);
                    }

                    startActivity(intent);
                }
            }
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase)
    {
        // Wraps the context so Calligraphy can apply its fonts to this activity's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dbHelper != null) {
            // Releases the helper obtained through OpenHelperManager in getHelper.
            OpenHelperManager.releaseHelper();
            dbHelper = null;
        }
    }

    /**
     * The helper is created on first use, so onCreate and getCategories share one instance.
     */
    private DatabaseHelper getHelper() {
        if (dbHelper == null) {
            dbHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        }
        return dbHelper;
    }
}
