/*
 * Creates and upgrades the SQLite schema through ORMLite and hands out one DAO per table, each
 * keyed by an Integer id. onCreate builds every table in TABLES and seeds a single Setting row.
 * onUpgrade drops those same tables and then calls onCreate, so this one list drives both paths.
 * Callers get the helper first and then the DAOs they need.
 */
package nit.parker;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.Date;

import nit.parker.models.Category;
import nit.parker.models.CategoryCategory;
import nit.parker.models.CategoryDocument;
import nit.parker.models.Document;
import nit.parker.models.Setting;
import nit.parker.models.SpecialLink;

/**
 * Opens the catalog database and hands out the DAOs of its tables.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "parker.db";
    /**
     * Raising this makes Android call onUpgrade on existing installs, which throws away every
     * stored row.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Every model must be listed here. One that is left out is neither created nor dropped.
     */
    private static final Class<?>[] TABLES = {Setting.class, Category.class, Document.class,
            CategoryCategory.class, CategoryDocument.class, SpecialLink.class};

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Creates the tables and the one Setting row that SyncService reads. Its sync time is the
     * start of the epoch, so the first sync asks for everything.
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (Class<?> table : TABLES) {
                TableUtils.createTable(connectionSource, table);
            }
            Setting setting = new Setting();
            setting.setSyncTime(new Date(0));
            // Exactly one Setting row is inserted. Readers that take the first row of the table,
            // as Cms.sync does, depend on it being there.
            getSettingDao().create(setting);
        } catch (SQLException e) {
            // Wrapped because the override cannot throw SQLException. The failure propagates to
            // whatever code opened the database.
            throw new RuntimeException(e);
        }
    }

    /**
     * Drops the tables and creates them again, so the next sync fetches the whole catalog.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            for (Class<?> table : TABLES) {
                // The true flag ignores errors, so a table that does not exist yet does not stop
                // the loop.
                TableUtils.dropTable(connectionSource, table, true);
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
        // This call sits outside the try because onCreate already wraps its own SQLException.
        onCreate(database, connectionSource);
    }

    public Dao<Setting, Integer> getSettingDao() throws SQLException {
        return getDao(Setting.class);
    }

    public Dao<Category, Integer> getCategoryDao() throws SQLException {
        return getDao(Category.class);
    }

    public Dao<Document, Integer> getDocumentDao() throws SQLException {
        return getDao(Document.class);
    }

    public Dao<CategoryCategory, Integer> getCategoryCategoryDao() throws SQLException {
        return getDao(CategoryCategory.class);
    }

    public Dao<CategoryDocument, Integer> getCategoryDocumentDao() throws SQLException {
        return getDao(CategoryDocument.class);
    }

    public Dao<SpecialLink, Integer> getSpecialLinkDao() throws SQLException {
        return getDao(SpecialLink.class);
    }
}
