/*
 * Robolectric tests that seed the tables directly, start MainActivity and tap its list or gallery.
 * They then check the names listed, the URL the detail WebView loads along with its loading
 * dialog, and the tapped picture's colour. UpdateTest reuses insert and shown.
 */
package gov.pelrovik.com.boesl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Opens a helper of its own, so the tables exist before any activity starts. There is one ?
     * per value, so three values give (?,?,?), and an empty row makes repeat throw on -1.
     */
    static void insert(String table, Object... row) {
        SQLiteDatabase db = new DataBaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        db.execSQL("INSERT INTO " + table + " VALUES (?" + ",?".repeat(row.length - 1) + ")", row);
        db.close();
    }

    static String shown(MainActivity activity) {
        ListView list = activity.findViewById(R.id.list);
        StringBuilder names = new StringBuilder();
        // Column 1 is the name alias in both list queries, so menu and submenu names read alike.
        for (int i = 0; i < list.getCount(); i++) names.append(((Cursor) list.getItemAtPosition(i)).getString(1)).append(';');
        return names.toString();
    }

    static void choose(MainActivity activity, int position) {
        ListView list = activity.findViewById(R.id.list);
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
        // Idling the main looper runs the fragment transaction that a submenu tap commits.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsTheMenusThenJustTheChosenMenusSubmenus() {
        insert("menus", 1, "Rice", 7);
        insert("menus", 2, "Wheat", 7);
        insert("submenus", 11, 1, "Blast", "a", "b", "c");
        insert("submenus", 21, 2, "Rust", "a", "b", "c");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals("Rice;Wheat;", shown(activity));
        // Position 1 is Wheat, whose _id 2 selects only Rust.
        choose(activity, 1);
        assertEquals("Rust;", shown(activity));
    }

    @Test
    public void submenuOpensItsDescriptionInPdfView() {
        insert("menus", 1, "Rice", 7);
        // Both descriptions wrap a URL in HTML, the first with a stray space and newline. The test
        // expects the .pdf through the Google Docs viewer and the .html as is, with the whitespace
        // gone.
        insert("submenus", 11, 1, "Blast", "<p>http://127.0.0.1/blast .pdf</p>\n", "spots", "spray");
        insert("submenus", 12, 1, "Brown spot", "<p> <b>http://127.0.0.1/brown.html</b> </p>", "spots", "seed");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        choose(activity, 0);
        String[] expected = {"https://docs.google.com/gview?embedded=true&url=http://127.0.0.1/blast.pdf",
                "http://127.0.0.1/brown.html"};
        for (int i = 0; i < 2; i++) {
            choose(activity, i);
            WebView web = activity.findViewById(R.id.details_webView);
            assertEquals(expected[i], shadowOf(web).getLastLoadedUrl());
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            // Finishing the page by hand through the shadow's WebViewClient must close the loading
            // dialog.
            shadowOf(web).getWebViewClient().onPageFinished(web, expected[i]);
            assertFalse(loading.isShowing());
            // Back pops PdfView, so the next pass taps the submenu list again.
            activity.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void galleryShowsTheTappedPicture() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        shadowOf(activity).clickMenuItem(R.string.gallery);
        shadowOf(Looper.getMainLooper()).idle();
        Gallery gallery = activity.findViewById(R.id.gallery);
        ImageView picture = activity.findViewById(R.id.picture);
        // Expects eight pictures, and pixel (0,0) of the shown bitmap to carry the colour of the
        // tapped one.
        assertEquals(8, gallery.getAdapter().getCount());
        int[] positions = {0, 4};
        int[] colours = {0xFFC62828, 0xFF00838F};
        for (int i = 0; i < 2; i++) {
            gallery.performItemClick(null, positions[i], positions[i]);
            assertEquals(colours[i], ((BitmapDrawable) picture.getDrawable()).getBitmap().getPixel(0, 0));
        }
    }
}
