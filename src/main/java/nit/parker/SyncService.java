/*
 * Pulls the changes since the stored sync time from the CMS on a background thread and upserts
 * them into the local ORMLite database. Documents and categories are stored before the
 * category-document, category-category and special-link rows, so the link rows can look up their
 * ends in the same run. For each updated document and category, cached images and the downloaded
 * file are deleted so the screens fetch fresh copies. Any exception skips the rest of the run, and
 * the sync time is saved only at the end, so the next start asks for the same changes again,
 * though rows written before the failure stay.
 */
package nit.parker;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.j256.ormlite.android.apptools.OrmLiteBaseService;
import com.j256.ormlite.dao.Dao;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import nit.parker.models.Category;
import nit.parker.models.CategoryCategory;
import nit.parker.models.CategoryDocument;
import nit.parker.models.Document;
import nit.parker.models.Setting;
import nit.parker.models.SpecialLink;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncService extends OrmLiteBaseService<DatabaseHelper> {

    /**
     * Base endpoint; onStartCommand appends the sync_time and android_token query parameters.
     */
    private final static String SYNC_URL = "https://cms.example/mobile";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Same canonical-path check as in DocumentActivity: the file must resolve under the base plus
     * a trailing separator.
     */
    private static boolean isInsideFolder(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return file.getCanonicalPath().startsWith(basePath);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        new Thread(new Runnable() {
            public void run() {

                String outputString="";

                try {

                    Dao<Setting, Integer> settingDao = getHelper().getSettingDao();
                    List<Setting> settings = settingDao.queryForAll();
                    // The first Setting row holds the last sync time and the registration id. An
                    // empty table throws here, and the outer catch logs it.
                    Setting setting = settings.get(0);

                    // Z formats the offset as, for example, +0100, which is why the value is
                    // URL-encoded below. The same pattern parses the server's sync_time at the
                    // end.
                    SimpleDateFormat iso8601 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");

                    // Create a URL for the desired page. The values are URL-encoded, so the "+" of
                    // the offset is not read as a space.
                    URL url = new URL(SyncService.SYNC_URL +"?sync_time=" + URLEncoder.encode(iso8601.format(setting.getSyncTime()), "UTF-8") + "&android_token=" + URLEncoder.encode(String.valueOf(setting.getRegistrationId()), "UTF-8"));

                    // Read all the text returned by the server
                    URLConnection urlConnection = url.openConnection();

                    BufferedInputStream bis = new BufferedInputStream(urlConnection.getInputStream());

                    if (bis != null) {
                        // Copies the response 1024 characters at a time into a StringWriter until
                        // read returns -1. The read > 0 test skips empty reads.
                        final char[] buffer = new char[1024];
                        Writer out = new StringWriter();
                        Reader in = null;

                        try {
                            in = new BufferedReader(new InputStreamReader(bis, "UTF-8"));
                            int read;
                            do {
                                read = in.read(buffer);
                                if (read > 0) {
                                    out.write(buffer, 0, read);
                                }
                            } while (read >= 0);
                        } finally {
                            // Closes the underlying stream that the reader wraps.
                            bis.close();
                        }

                        outputString = out.toString();
                    }

                    // The whole body must be one JSON object. Any missing array below throws
                    // JSONException and ends the run.
                    JSONObject json = new JSONObject(outputString);

                    Dao<Document, Integer> documentDao = getHelper().getDocumentDao();
                    JSONArray documentsArray = json.getJSONArray("documents");
                    for (int i = 0; i < documentsArray.length(); i++) {
                        JSONObject jsonDoc = documentsArray.getJSONObject(i);
                        // The cast holds only when the parser produced an Integer for id, and a
                        // ClassCastException aborts the sync.
                        Integer jsonDocId = (Integer) jsonDoc.get("id");
                        Document document = documentDao.queryForId(jsonDocId);
                        // A new row is first created with its id only; the setters and the update
                        // below fill in its columns.
                        if (document == null) {
                            document = new Document(jsonDocId);
                            documentDao.create(document);
                        }

                        // The name is also used as a file name in the image caches below, where a
                        // slash would act as a directory separator.
                        document.setName(jsonDoc.getString("name").replace("/", "&#47;"));
                        document.setDescription(jsonDoc.getString("description"));
                        document.setNormalImage(jsonDoc.getString("normal_image"));
                        document.setThumbImage(jsonDoc.getString("thumb_image"));

                        document.setUrl(jsonDoc.getString("file_url"));
                        document.setFileName(jsonDoc.getString("file_name"));
                        document.setContentType(jsonDoc.getString("content_type"));
                        Context ctx = getApplicationContext();
                        (new File(ctx.getFilesDir() + "/document_images/" + document.getName())).delete();
                        (new File(ctx.getFilesDir() + "/document_images_hd/" + document.getName())).delete();
                        // Cached images and the downloaded file are deleted so they are fetched
                        // again for the updated record. The file is deleted only when its name
                        // resolves inside /sdcard/, where DocumentActivity downloads it.
                        File documentFile = new File("/sdcard/", document.getFileName());
                        if (isInsideFolder(new File("/sdcard/"), documentFile)) {
                            documentFile.delete();
                        }

                        // org.json returns the text "null" for a JSON null, so this test skips
                        // null sizes instead of failing in getInt.
                        if (jsonDoc.getString("file_size").equals("null") == false)
                            document.setFileSize(jsonDoc.getInt("file_size"));
                        // A null order is stored as 9999.
                        if (jsonDoc.getString("order").equals("null") == false)
                            document.setOrder(jsonDoc.getInt("order"));
                        else
                            document.setOrder(9999);

                        // Writes every field set above in one update, for new rows as well as
                        // existing ones.
                        documentDao.update(document);
                    }

                    Dao<Category, Integer> categoryDao = getHelper().getCategoryDao();
                    JSONArray categoriesArray = json.getJSONArray("categories");
                    for (int i = 0; i < categoriesArray.length(); i++) {
                        JSONObject jsonCat = categoriesArray.getJSONObject(i);
                        Integer jsonCatId = (Integer) jsonCat.get("id");
                        Category category = categoryDao.queryForId(jsonCatId);
                        if (category == null) {
                            category = new Category(jsonCatId);
                            categoryDao.create(category);
                        }

                        category.setName(jsonCat.getString("name").replace("/", "&#47;"));
                        category.setDescription(jsonCat.getString("description"));
                        category.setHeaderImage(jsonCat.getString("header_image"));
                        category.setHeaderThumbImage(jsonCat.getString("header_thumb_image"));
                        category.setThumbImage(jsonCat.getString("thumb_image"));
                        category.setThumbThumbImage(jsonCat.getString("thumb_thumb_image"));
                        category.setSpecialCategory(jsonCat.getBoolean("special_category"));

                        // The category name is the file name in all four image caches, so each
                        // cached variant is removed.
                        Context ctx = getApplicationContext();
                        (new File(ctx.getFilesDir() + "/category_images/" + category.getName())).delete();
                        (new File(ctx.getFilesDir() + "/category_images_hd/" + category.getName())).delete();
                        (new File(ctx.getFilesDir() + "/category_headers/" + category.getName())).delete();
                        (new File(ctx.getFilesDir() + "/category_headers_hd/" + category.getName())).delete();

                        // Same JSON null handling as for documents: a null order becomes 9999.
                        if (jsonCat.getString("order").equals("null") == false)
                            category.setOrder(jsonCat.getInt("order"));
                        else
                            category.setOrder(9999);

                        categoryDao.update(category);
                    }

                    // Runs after both documents and categories are stored, so the ids in the join
                    // rows can be found in this run.
                    Dao<CategoryDocument, Integer> categoryDocumentDao = getHelper().getCategoryDocumentDao();
                    JSONArray categoriesDocumentsArray = json.getJSONArray("categories_documents");
                    for (int i = 0; i < categoriesDocumentsArray.length(); i++) {
                        JSONObject jsonCatDoc = categoriesDocumentsArray.getJSONObject(i);
                        Integer jsonCatDocId = (Integer) jsonCatDoc.get("id");
                        CategoryDocument categoryDocument = categoryDocumentDao.queryForId(jsonCatDocId);
                        if (categoryDocument == null) {
                            categoryDocument = new CategoryDocument(jsonCatDocId);
                            categoryDocumentDao.create(categoryDocument);
                        }

                        Integer jsonCatId = (Integer) jsonCatDoc.get("category_id");
                        Category category = categoryDao.queryForId(jsonCatId);
                        Integer jsonDocId = (Integer) jsonCatDoc.get("document_id");
                        Document document = documentDao.queryForId(jsonDocId);

                        // A link whose category or document is not in the database keeps its bare
                        // created row and is not updated.
                        if (category != null && document != null) {
                            categoryDocument.setCategory(category);
                            categoryDocument.setDocument(document);

                            categoryDocumentDao.update(categoryDocument);
                        }
                    }

                    Dao<CategoryCategory, Integer> categoryCategoryDao = getHelper().getCategoryCategoryDao();
                    JSONArray categoriesCategoriesArray = json.getJSONArray("categories_categories");
                    for (int i = 0; i < categoriesCategoriesArray.length(); i++) {
                        JSONObject jsonCatCat = categoriesCategoriesArray.getJSONObject(i);
                        Integer jsonCatCatId = (Integer) jsonCatCat.get("id");
                        CategoryCategory categoryCategory = categoryCategoryDao.queryForId(jsonCatCatId);
                        if (categoryCategory == null) {
                            categoryCategory = new CategoryCategory(jsonCatCatId);
                            categoryCategoryDao.create(categoryCategory);
                        }

                        Integer jsonParentCatId = (Integer) jsonCatCat.get("parent_id");
                        Integer jsonChildCatId = (Integer) jsonCatCat.get("child_id");
                        Category parentCategory = categoryDao.queryForId(jsonParentCatId);
                        Category childCategory = categoryDao.queryForId(jsonChildCatId);

                        // Both ends must exist. Otherwise the created row stays without parent or
                        // child.
                        if (parentCategory != null && childCategory != null) {
                            categoryCategory.setParentCategory(parentCategory);
                            categoryCategory.setChildCategory(childCategory);

                            categoryCategoryDao.update(categoryCategory);
                        }
                    }

                    Dao<SpecialLink, Integer> specialLinkDao = getHelper().getSpecialLinkDao();
                    JSONArray specialLinksArray = json.getJSONArray("special_links");
                    for (int i = 0; i < specialLinksArray.length(); i++) {
                        // Logs progress every 100 entries: at 0, 100, 200 and so on.
                        if (i % 100 == 0)
                            System.out.println("special_link: " + i);

                        JSONObject jsonSpecialLink = specialLinksArray.getJSONObject(i);
                        Integer jsonSpecialLinkId = (Integer) jsonSpecialLink.get("id");
                        SpecialLink specialLink = specialLinkDao.queryForId(jsonSpecialLinkId);
                        if (specialLink == null) {
                            specialLink = new SpecialLink(jsonSpecialLinkId);
                            specialLinkDao.create(specialLink);
                        }

                        // Unlike the other link rows, these ids are stored as plain numbers
                        // without a lookup. DocumentActivity.getDocuments matches them by
                        // specialCatId and objectId.
                        specialLink.setSpecialCatId(jsonSpecialLink.getInt("special_cat_id"));
                        specialLink.setObjectId(jsonSpecialLink.getInt("object_id"));
                        specialLink.setVisible(jsonSpecialLink.getBoolean("visible"));
                        specialLink.setObjectIsCat(jsonSpecialLink.getBoolean("object_is_cat"));

                        specialLinkDao.update(specialLink);
                    }

                    // The server's own time is stored, not the device clock, so the next request
                    // continues from the server's view of time.
                    String newSyncTime = json.getString("sync_time");

                    // A sync_time that does not fit the pattern throws ParseException, and the
                    // outer catch then leaves the old time in place.
                    Date parsedDate = iso8601.parse(newSyncTime);
                    if (parsedDate != null) {
                        // Only update the sync time if parsing gave a date
                        setting.setSyncTime(parsedDate);
                    }

                    // Reached only when every step above succeeded, so a failed run never moves
                    // the sync time forward.
                    settingDao.update(setting);

                } catch (Exception exc) {
                    // Print the exception you catch
                    System.out.println("Exception :" + exc);
                }

                // Stops the service once the thread of its latest start command is done.
                stopSelf(startId);
            }
        }).start();

        // START_STICKY asks the system to recreate the service after it is killed; the intent is
        // not read, so a null intent on restart is handled.
        return START_STICKY;
    }

}
