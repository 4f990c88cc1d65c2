/*
 * Refreshes bundled content from the server as a background task. onPreExecute shows a dialog that
 * can't be cancelled. doInBackground queues each gallery image from the server with the system
 * DownloadManager, then downloads the menus and, for each menu that has them, its submenus into
 * the database in one transaction. Any failure along the way sets the shared problem flag. After
 * the background work ends, onPostExecute reads that flag to show either an error toast or a
 * dialog that restarts MainActivity.
 */
package gov.pelrovik.com.boesl;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//Updates gallery images, menus and submenus from the server in the background
class Update extends AsyncTask<String, String, String> {
    private JSONParser jParser;
    private static String APP_ID = "YOUR_APP_ID";
    /**
     * Each entry is the database column that the JSON field at the same index in doInBackground is
     * stored in.
     */
    private String[] menu_columns = {"item_id","item_name","item_type"};
    private String[] submenu_columns = {"item_id","item_id_menu","disease_name","description","symptom","todo"};
    /**
     * Set on the background thread and read in onPostExecute once that work has ended. A failed
     * image step does not stop the menu step.
     */
    private boolean problem =false;
    private Context context;

    public Update(Context context){
        this.context = context;
    }

    // Progress Dialog
    private ProgressDialog pDialog;
    private static String menu_url = "https://api.service.example/index.php";

    /**
     * Before starting background thread
     * Show Progress Dialog
     * */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pDialog = new ProgressDialog(context);
        pDialog.setMessage(context.getString(R.string.updating));
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        pDialog.show();
    }

    /**
     * Downloading images and menu data in background thread
     * */
    @Override
    protected String doInBackground(String... args) {

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("r", "ApiTest/GetImage"));
        params.add(new BasicNameValuePair("app_id", APP_ID));

        jParser = new JSONParser();
        JSONObject json = jParser.makeHttpRequest(menu_url, "GET", params);

        // A null image response is skipped without setting problem, and the menu update still
        // runs.
        if(json!=null) {

            try {
                JSONArray galleryItems = json.getJSONArray("GalleryImages");

                for(int i =0; i<galleryItems.length(); i++){
                    JSONObject c = galleryItems.getJSONObject(i);
                    String url = c.getString("file_path");

                    // The file name is the text after the first hyphen. For example, "up/7-a.png"
                    // gives "a.png". With no hyphen, indexOf gives -1, so the whole URL becomes
                    // the name.
                    String name = url.substring(url.indexOf("-")+1);
                    downloadFile(url, name);
                }
            }
            catch (JSONException e){
                problem = true;
            }
        }

        List<NameValuePair> menu_params = new ArrayList<NameValuePair>();
        menu_params.add(new BasicNameValuePair("r", "apiTest/Getmenu"));
        menu_params.add(new BasicNameValuePair("app_id", APP_ID));

        JSONObject menuObj = jParser.makeHttpRequest(menu_url, "GET", menu_params);

        DataBaseHelper menuHelper = new DataBaseHelper(context);
        // The old tables are deleted inside the transaction, so any exception before
        // setTransactionSuccessful rolls back to the previous menus.
        menuHelper.openDataBase();
        // menus and submenus are replaced all at once, or the old ones are kept
        menuHelper.getWritableDatabase().beginTransaction();

        try {
            if(menuObj!=null){

                menuHelper.deleteTables();

                JSONArray menuItem = menuObj.getJSONArray("Menu");

                for(int i=0; i<menuItem.length(); i++){
                    JSONObject c = menuItem.getJSONObject(i);

                    ContentValues menus = new ContentValues();
                    menus.put(menu_columns[0], c.getInt("menu_id"));
                    menus.put(menu_columns[1], c.getString("menu_name"));
                    // The menu's app_code is stored in the item_type column.
                    menus.put(menu_columns[2], c.getInt("app_code"));

                    menuHelper.saveMenusAndSubmenus(menus, true);

                    if(c.getInt("has_submenu")==1){
                        List<NameValuePair> submenu_params = new ArrayList<NameValuePair>();
                        submenu_params.add(new BasicNameValuePair("r", "ApiTest/Getsubmenu"));
                        submenu_params.add(new BasicNameValuePair("menu_id", String.valueOf(c.getInt("menu_id"))));

                        // menuObj is reused for the submenu response. A null reply throws at the
                        // next line, the catch below sets problem, and the whole transaction is
                        // undone.
                        menuObj = jParser.makeHttpRequest(menu_url, "GET", submenu_params);
                        JSONArray subMenuItem = menuObj.getJSONArray("Submenu");

                        for(int j=0; j<subMenuItem.length(); j++){
                            JSONObject d = subMenuItem.getJSONObject(j);

                            ContentValues subMenus = new ContentValues();
                            subMenus.put(submenu_columns[0], d.getInt("submenu_id"));
                            subMenus.put(submenu_columns[1], d.getInt("menu_id"));
                            subMenus.put(submenu_columns[2], d.getString("submenu_name"));

                            // content holds description, symptom and todo separated by '$'
                            String content = d.getString("content");
                            // The limit -1 keeps trailing empty parts, so "a$b$" gives
                            // ["a","b",""]. Content with fewer than two '$' throws on the index
                            // below, which rolls back the whole update.
                            String[] contentItem = content.split("\\$", -1);
                            Log.d("dlss",contentItem[1]+"\n");
                            subMenus.put(submenu_columns[3], contentItem[0]);
                            subMenus.put(submenu_columns[4], contentItem[1]);
                            subMenus.put(submenu_columns[5], contentItem[2]);

                            menuHelper.saveMenusAndSubmenus(subMenus, false);
                        }
                    }
                }
                // Reached only when every menu and submenu has been written.
                menuHelper.getWritableDatabase().setTransactionSuccessful();
            }
            else
                problem = true;
        } catch (Exception e) {
            problem = true;
        }
        // Commits if the transaction was marked successful, and otherwise rolls back the deletes
        // and inserts.
        menuHelper.getWritableDatabase().endTransaction();

        menuHelper.close();

        return null;
    }

    /**
     * After completing background task
     * Dismiss the progress dialog
     * **/
    @Override
    protected void onPostExecute(String file_url) {
        // dismiss the dialog after the update finished

        pDialog.dismiss();
        // Success only means the database was updated and the image downloads were queued; the
        // images themselves may still be downloading.
        if(problem)
            Toast.makeText(context,"Server Error",Toast.LENGTH_LONG).show();
        else {
            new AlertDialog.Builder(context).setMessage("\u09a4\u09a5\u09cd\u09af \u09b9\u09be\u09b2\u09a8\u09be\u0997\u09be\u09a6 \u09b8\u09ae\u09cd\u09aa\u09a8\u09cd\u09a8 \u09b9\u09df\u09c7\u099b\u09c7").setNeutralButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent refresh = new Intent(context.getApplicationContext(), MainActivity.class);
                    // Closing all the Activities above MainActivity
                    refresh.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    // FLAG_ACTIVITY_CLEAR_TOP brings back an existing MainActivity and finishes
                    // the activities above it, so its screens reload from the updated data.
                    context.startActivity(refresh);
                }
            }).setCancelable(false).show();
        }
    }

    private void downloadFile(String url, String fileName) {
        // The file path is built from the server-given name under CommonTask.dataPath and checked
        // before anything is changed.
        File direct = new File(CommonTask.dataPath + fileName);

        // A name that resolves outside the data folder, for example through "../", marks the
        // update as failed and downloads nothing.
        if (!isInsideFolder(new File(CommonTask.dataPath), direct)) {
            problem = true;
            return;
        }

        if (!direct.exists()) {
            direct.mkdirs();
        }

        if (direct.exists()) {
            direct.delete();
        }

        DownloadManager mgr=(DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri downloadUri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(
                downloadUri);

        request.setAllowedNetworkTypes(
                DownloadManager.Request.NETWORK_WIFI
                        | DownloadManager.Request.NETWORK_MOBILE)
                .setAllowedOverRoaming(false).setTitle(context.getString(R.string.downloading_image))
                .setDestinationInExternalPublicDir("/.boesl", fileName);
        // enqueue returns at once, and the system finishes the download later.
        mgr.enqueue(request);

    }

    private static boolean isInsideFolder(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            // The trailing separator stops a sibling such as "/data/boesl2/x" from matching base
            // "/data/boesl". A file that resolves to the base folder itself also fails the check.
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            // A path that can't be resolved is treated as outside the folder.
            return false;
        }
    }
}
