/*
 * Runs Update from MainActivity's options menu against ApiServer on a free local port. It checks
 * the saved tables, the queued DownloadManager requests, the error toast and the OK dialog that
 * restarts MainActivity. Each test's server is stopped afterwards.
 */
package gov.pelrovik.com.boesl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /**
     * Shared with Start, which stops it itself; each update call replaces it, and stop closes the
     * latest one.
     */
    static HttpServer server;

    // runs Update from MainActivity's options menu against the stand-in serving this data file
    static MainActivity update(Path data) throws Exception {
        // Port 0 lets the system pick a free port, read back from the server's address.
        server = ApiServer.start(data, 0);
        return runUpdate("http://127.0.0.1:" + server.getAddress().getPort() + "/index.php");
    }

    static MainActivity runUpdate(String menuUrl) {
        ReflectionHelpers.setStaticField(Update.class, "menu_url", menuUrl);
        // With AsyncTasks run inline, the update's background work has ended when the menu click
        // returns. Idling the looper then delivers what it posted to the main thread, such as the
        // toast or dialog.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        shadowOf(activity).clickMenuItem(R.string.update);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    // OK on the done dialog: the activity that it starts
    static Intent pressOk(MainActivity activity) {
        // The neutral button is the dialog's OK; idling lets its click start the next activity,
        // whose Intent is returned.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static MainActivity update(String... data) throws Exception {
        // Each argument becomes one line of a temporary data file.
        return update(Files.write(Files.createTempFile("data", ".txt"), Arrays.asList(data)));
    }

    private static ShadowDownloadManager downloads(MainActivity activity) {
        return shadowOf(activity.getSystemService(DownloadManager.class));
    }

    @After
    public void stop() {
        if (server != null) server.stop(0);
    }

    @Test
    public void fullUpdateSavesMenusQueuesImagesAndRestartsTheMainScreen() throws Exception {
        MainActivity activity = update("image|http://127.0.0.1/g/1-leaf.png", "menu|1|Rice|7", "menu|2|Wheat|7",
                "submenu|11|1|Blast|<p>http://127.0.0.1/blast.pdf</p>$Grey spots$Spray", "submenu|12|1|Sheath|d$e$",
                "submenu|21|9|Orphan|a$b$c");
        assertNull(ShadowToast.getTextOfLatestToast());
        Cursor rows = new DataBaseHelper(activity).getReadableDatabase().rawQuery(
                "SELECT m.*, s.* FROM menus m LEFT JOIN submenus s ON s.item_id_menu = m.item_id", null);
        StringBuilder saved = new StringBuilder();
        while (rows.moveToNext())
            for (int i = 0; i < rows.getColumnCount(); i++) saved.append(rows.getString(i)).append('|');
        assertEquals("1|Rice|7|11|1|Blast|<p>http://127.0.0.1/blast.pdf</p>|Grey spots|Spray|1|Rice|7|12|1|Sheath|d|e||"
                + "2|Wheat|7|null|null|null|null|null|null|", saved.toString());
        assertEquals(1, downloads(activity).getRequestCount());
        // The image path 1-leaf.png is expected in the /.boesl/ folder as leaf.png.
        assertTrue(shadowOf(downloads(activity).getRequest(0)).getDestination().getPath().endsWith("/.boesl/leaf.png"));

        Intent restart = pressOk(activity);
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals("Rice;Wheat;", MainActivityTest.shown(Robolectric.buildActivity(MainActivity.class, restart).setup().get()));
    }

    @Test
    public void unreachableServerGivesServerErrorAndKeepsTheDatabase() {
        MainActivityTest.insert("menus", 5, "Kept", 7);
        // Port 1 on localhost is expected to refuse the connection.
        runUpdate("http://127.0.0.1:1/index.php");
        assertEquals("Server Error", ShadowToast.getTextOfLatestToast());
        assertEquals("Kept;", MainActivityTest.shown(Robolectric.setupActivity(MainActivity.class)));
    }

    @Test
    public void contentWithoutPartsOrImageNameLeadingOutOfTheFolderGivesServerErrorAndKeepsTheDatabase() throws Exception {
        MainActivityTest.insert("menus", 5, "Kept", 7);
        update("menu|1|Rice|7", "submenu|11|1|Blast|no parts");
        assertEquals("Server Error", ShadowToast.getTextOfLatestToast());
        assertEquals("Kept;", MainActivityTest.shown(Robolectric.setupActivity(MainActivity.class)));
        // Stops the first server before the second update starts its own.
        stop();
        ShadowToast.reset();
        // An image name that climbs out of the folder after its 1- must give the error and queue
        // no download.
        MainActivity activity = update("image|http://127.0.0.1/g/1-../../evil.png", "menu|1|Rice|7");
        assertEquals("Server Error", ShadowToast.getTextOfLatestToast());
        assertEquals(0, downloads(activity).getRequestCount());
    }
}
