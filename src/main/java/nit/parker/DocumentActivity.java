/*
 * Shows the documents of one category and opens, downloads or emails them. onCreate loads the
 * category named by the "catId" extra into the header, and getDocuments builds the document list
 * once and caches it in documents. Its order fixes the indexes that the DownloadFile tasks use.
 * Tapping a document opens the PDF from /sdcard/ through the FileProvider, or starts a
 * DownloadFile that drives mProgressDialog and opens the file when the download ends. The name of
 * a tapped document stays in openedDocumentName, so the next onResume can offer a
 * request-for-information email. The ORMLite helper is fetched lazily by getHelper and released in
 * onDestroy.
 */
package nit.parker;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import nit.parker.models.Category;
import nit.parker.models.CategoryDocument;
import nit.parker.models.Document;
import nit.parker.models.SpecialLink;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class DocumentActivity extends AppCompatActivity implements DocumentFragment.OnListFragmentInteractionListener {

    /**
     * Shared by every DownloadFile task: shown in onPreExecute, set to a 0 to 100 percentage in
     * onProgressUpdate, and dismissed in onPostExecute and onDestroy.
     */
    public ProgressDialog mProgressDialog;

    /**
     * Set on each list tap and read by onResume, where either dialog button clears it so the
     * prompt appears once per opened document.
     */
    public String openedDocumentName;

    /**
     * Analytics tracker from the application, used for the screen-view hits in onResume and
     * onListFragmentInteraction.
     */
    private Tracker mTracker;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Bundle.getInt gives 0 when the extra is absent, and that id is then looked up as is.
            Integer catId = extras.getInt("catId");

            try {
                Dao<Category, Integer> categoryDao = getHelper().getCategoryDao();

                // Kept in the field, though getDocuments queries the same id again when it builds
                // the list.
                category = categoryDao.queryForId(catId);

                // Header
                ImageView headerImageView = (ImageView) findViewById(R.id.categoryImageView);
                // The category stores a path relative to the CMS host, so the host is prepended
                // here.
                String headerImageUrl = "http://cms.example" + category.getHeaderImage();
                // Glide loads asynchronously and shows the logo drawable if the image cannot be
                // fetched.
                Glide.with(this)
                        .load(headerImageUrl)
                        .centerCrop()
                        .error(R.drawable.parker_logo_black)
                        .into(headerImageView);

                TextView categoryTitleLabel = (TextView) findViewById(R.id.categoryTitleLabel);
                categoryTitleLabel.setText(category.getName());

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        // Only configured here; DownloadFile.onPreExecute shows it. Determinate with a maximum of
        // 100, so the percentages from onProgressUpdate fill the bar.
        mProgressDialog = new ProgressDialog(DocumentActivity.this);
        mProgressDialog.setMessage("File is being downloaded");
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setMax(100);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        // Null at creation, so the onResume that follows onCreate shows no prompt.
        openedDocumentName = null;

        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        // The cast holds only while the manifest's application class is AnalyticsApplication.
        mTracker = application.getDefaultTracker();
    }

    @Override
    public void onResume() {
        // Runs again when the user comes back from the PDF viewer, which is the moment the prompt
        // below is meant for.
        super.onResume();

        mTracker.setScreenName("PDF kiezen");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        if (openedDocumentName != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Add the buttons
            builder.setTitle("Would you like to receive extra information about " + openedDocumentName);
            builder.setPositiveButton("Send me more info", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // User clicked OK button

                    Intent emailIntent = new Intent(Intent.ACTION_SEND, Uri.parse("mailto:"));

                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"info@vendor.example"});
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Order/Request information about: " + "Parker: " + openedDocumentName + " (Mobile and Transportation app)");
                    emailIntent.putExtra(Intent.EXTRA_TEXT, "Dear Sir/Madam,\nI would like to order/request information about " + openedDocumentName);

                    emailIntent.setType("message/rfc822");

                    startActivity(Intent.createChooser(emailIntent, "Choose your mail application"));

                    // Cleared so that later resumes do not ask again about the same document.
                    openedDocumentName = null;
                }
            });
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    openedDocumentName = null;
                }
            });
            // Create the AlertDialog
            AlertDialog dialog = builder.create();

            // show the dialog
            dialog.show();
        }
    }

    /**
     * Loaded in onCreate and again in getDocuments; its id selects the CategoryDocument rows.
     */
    public Category category;

    /**
     * Null until getDocuments runs with extras present. Later calls return this same list, and
     * DownloadFile indexes into it.
     */
    public List<Document> documents;

    /**
     * Builds the list from the join rows whose category_id matches the category, then filters by
     * special-category visibility. Example with specialCatId 3 and document 12: the SpecialLink
     * rows with specialCatId 3, objectId 12 and objectIsCat false are fetched. If exactly one row
     * matches and it is not visible, the document is skipped. With zero matches, or two or more,
     * it is added. Without extras it returns null. On an SQLException the list may be partly
     * filled.
     */
    public List<Document> getDocuments() {
        if (documents != null) {
            return documents;
        }

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            Integer catId = extras.getInt("catId");
            // 0 when the extra is missing, which turns the special-link filter off through the > 0
            // test below.
            Integer specialCatId = extras.getInt("specialCatId");

            try {

                Dao<Category, Integer> categoryDao = getHelper().getCategoryDao();
                Dao<Document, Integer> documentDao = getHelper().getDocumentDao();

                category = categoryDao.queryForId(catId);

                Dao<CategoryDocument, Integer> categoryDocumentsDao = getHelper().getCategoryDocumentDao();
                Dao<SpecialLink, Integer> specialLinkDao = getHelper().getSpecialLinkDao();

                List<CategoryDocument> categoryDocuments = categoryDocumentsDao.queryForEq("category_id", category.getId());

                documents = new ArrayList<>();

                for (CategoryDocument catDoc : categoryDocuments) {
                    Document doc = catDoc.getDocument();
                    // The join row's document may carry little more than its id; refresh reloads
                    // all of its columns from the database.
                    documentDao.refresh(doc);

                    if (specialCatId > 0) {
                        HashMap<String, Object> qargs = new HashMap<>();
                        qargs.put("specialCatId", specialCatId);
                        qargs.put("objectId", doc.getId());
                        qargs.put("objectIsCat", false);
                        List<SpecialLink> specialLinks = specialLinkDao.queryForFieldValues(qargs);
                        // Only a single matching row decides. Any other count falls to the else
                        // branch and counts as visible.
                        if (specialLinks.size() == 1) {
                            if (specialLinks.get(0).getVisible()) {
                                // Visible, add to documents list
                                documents.add(doc);
                            }
                        } else {
                            // Visible is not set -> visible
                            documents.add(doc);
                        }
                    } else {
                        documents.add(doc);
                    }
                }

            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        return documents;
    }

    /**
     * Fragment callback for a tapped document. The name is recorded first, so the onResume prompt
     * also follows a download that ends in the viewer.
     */
    public void onListFragmentInteraction(Document doc) {

        mTracker.setScreenName("PDF bekijken");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        openedDocumentName = doc.getName();

        // The same /sdcard/ path that DownloadFile writes to and SyncService deletes when a
        // document changes.
        File file = new File("/sdcard/", doc.getFileName());

        if (file.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // getUriForFile throws IllegalArgumentException when the file lies outside the paths
            // configured for this provider authority.
            Uri data = FileProvider.getUriForFile(this, "nit.parker.provider", file);
            intent.setDataAndType(data, "application/pdf");
            // With NO_HISTORY the viewer is finished once the user leaves it, so returning lands
            // back here and triggers onResume.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            // Grants the viewer temporary read access to the content URI, which it could not open
            // otherwise.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        } else {
            // Passes the document's index in documents so that onPostExecute can find it again and
            // open it.
            DownloadFile df = new DownloadFile(doc.getFileName(), getApplicationContext(), documents.indexOf(doc));
            df.execute("http://cms.example" + doc.getUrl());
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context so Calligraphy can apply its fonts to the views this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // A dialog left showing would be dismissed by a download's onPostExecute after its window
        // is gone, which throws. Dismissed here, that later dismiss does nothing.
        mProgressDialog.dismiss();

        // Released only if getHelper ever acquired it. OpenHelperManager counts users, so each
        // acquisition needs exactly one release.
        if (dbHelper != null) {
            OpenHelperManager.releaseHelper();
            dbHelper = null;
        }
    }

    private DatabaseHelper dbHelper = null;

    /**
     * Lazily acquires the shared ORMLite helper on first use; onDestroy gives it back.
     */
    private DatabaseHelper getHelper() {
        if (dbHelper == null) {
            dbHelper = OpenHelperManager.getHelper(this, DatabaseHelper.class);
        }
        return dbHelper;
    }

    /**
     * Both paths are canonicalised, so ".." and symbolic links are resolved before the comparison.
     * If the base resolves to B, then B/a.pdf passes and B/../x.pdf fails. The appended separator
     * keeps a sibling such as Bextra/a.pdf from matching.
     */
    private static boolean isInsideFolder(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return file.getCanonicalPath().startsWith(basePath);
    }

    /**
     * Button handler whose view tag holds a document id. A file that is not on disk is downloaded
     * first, and that download ends by opening the viewer, so mailing needs a second tap. An id
     * that is not in documents does nothing.
     */
    public void emailDocument(View view)
    {
        int id = (int)view.getTag();
        try {

            Dao<Document, Integer> documentDao = getHelper().getDocumentDao();
            Document doc = documentDao.queryForId(id);
            File file = new File("/sdcard/", doc.getFileName());

            if (!file.exists()){
                // Download
                int i=0;
                // Linear search for the document's index; i ends equal to the list size when no id
                // matches.
                for (Document document : documents){
                    if (document.getId()==id) {
                        break;
                    } else {
                        i++;
                    }
                }

                if (i==documents.size()) {
                    return;
                }

                // Index i is what onPostExecute uses to find the document again.
                DownloadFile df = new DownloadFile(doc.getFileName(), getApplicationContext(), i);
                df.execute("http://cms.example" + doc.getUrl());

                return;
            }


            // A content URI of the app's FileProvider, as for the viewer: a file URI would throw
            // FileUriExposedException from Android 7 on. Android grants the mail app read access
            // to the EXTRA_STREAM of an ACTION_SEND.
            Uri uri = FileProvider.getUriForFile(this, "nit.parker.provider", file);
            Intent emailIntent = new Intent(Intent.ACTION_SEND, Uri.parse("mailto:"));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Email sent from Parker Mobile and Transportation app: " + doc.getName());
            emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
            // Clears the mailto data again, leaving the MIME type for the chooser to match.
            emailIntent.setType("message/rfc822");
            startActivity(Intent.createChooser(emailIntent, "Choose your mail application"));

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the same request-for-information email as the onResume prompt, for the document in the
     * view tag, without touching openedDocumentName.
     */
    public void getMoreInfo(View view)
    {
        int id = (int)view.getTag();
        try {
            Dao<Document, Integer> documentDao = getHelper().getDocumentDao();
            Document doc = documentDao.queryForId(id);

            Intent emailIntent = new Intent(Intent.ACTION_SEND, Uri.parse("mailto:"));

            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"info@vendor.example"});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Order/Request information about: " + "Parker: " + doc.getName() + " (Mobile and Transportation app)");
            emailIntent.putExtra(Intent.EXTRA_TEXT, "Dear Sir/Madam,\nI would like to order/request information about " + doc.getName());

            emailIntent.setType("message/rfc822");

            startActivity(Intent.createChooser(emailIntent, "Choose your mail application"));
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    // usually, subclasses of AsyncTask are declared inside the activity class.
    // that way, you can easily modify the UI thread from here
    private class DownloadFile extends AsyncTask<String, Integer, String> {

        /**
         * Name under /sdcard/ to write to; it comes from the document record.
         */
        String fileName;

        Context ctx;

        /**
         * Position in the activity's documents list that onPostExecute reads back.
         */
        int documentIndex;

        public DownloadFile(String fileName, Context ctx, int documentIndex)
        {
            this.fileName = fileName;
            this.ctx = ctx;
            this.documentIndex = documentIndex;
        }

        @Override
        protected String doInBackground(String... sUrl) {
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(sUrl[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    // Returned before any file is opened, so an error page is never written to
                    // disk.
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }

                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();

                File target = new File("/sdcard/", fileName);
                // A file name that resolves outside /sdcard/, such as one containing "../", gets
                // an error text and nothing is written.
                if (!isInsideFolder(new File("/sdcard/"), target)) {
                    return "Invalid file name: " + fileName;
                }

                // download the file
                input = connection.getInputStream();
                output = new FileOutputStream(target);

                // Reads 4096 bytes at a time until read returns -1 at the end of the stream.
                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // stop if the task was cancelled
                    if (isCancelled()) {
                        // The early return still runs the finally block, which closes output and
                        // disconnects. The part written so far is deleted, so a later tap
                        // downloads the file again.
                        input.close();
                        target.delete();
                        return null;
                    }
                    // total is a long, so total * 100 cannot overflow for files over about 21 MB,
                    // as an int would. Example: 50000 of 200000 bytes gives 25.
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                // A download that broke off leaves no partial file behind.
                if (output != null)
                    new File("/sdcard/", fileName).delete();
                // The exception text becomes the task result.
                return e.toString();
            } finally {
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                // Disconnects after the streams are closed, on every path including the early
                // returns.
                if (connection != null)
                    connection.disconnect();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground starts, so the dialog is up during the
            // whole transfer.
            mProgressDialog.show();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            // Receives the percentages published in doInBackground on the UI thread.
            mProgressDialog.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // The dialog is dismissed whatever the result, including the error texts.
            mProgressDialog.dismiss();

            // Finds the document again by index, which relies on documents keeping the order it
            // had when the task was created.
            Document doc = documents.get(documentIndex);

            File file = new File("/sdcard/", doc.getFileName());

            // A failed download has no file, or deleted its partial one, so only a completed file
            // is opened.
            if (file.exists()) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri data = FileProvider.getUriForFile(DocumentActivity.this, "nit.parker.provider", file);
                intent.setDataAndType(data, "application/pdf");
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intent);
            }
        }
    }
}
