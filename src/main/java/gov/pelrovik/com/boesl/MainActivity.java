package gov.pelrovik.com.boesl;

import android.app.Activity;
import android.app.Fragment;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

// Lists the menus saved by Update, then a menu's submenus; a submenu opens in PdfView
public class MainActivity extends Activity implements AdapterView.OnItemClickListener {

    private ListView list;
    private DataBaseHelper db;
    private SimpleCursorAdapter adapter;
    private boolean showingMenus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        list = findViewById(R.id.list);
        list.setOnItemClickListener(this);
        // Hides the list while any fragment, PdfView or the gallery, is on the back stack, and
        // shows it again once the stack is empty.
        getFragmentManager().addOnBackStackChangedListener(() ->
                list.setVisibility(getFragmentManager().getBackStackEntryCount() == 0 ? View.VISIBLE : View.GONE));
        db = new DataBaseHelper(this);
        // The cursor comes later from showItems; both its queries name the id column _id, which
        // the adapter requires, and a name column for text1.
        adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, null,
                new String[]{"name"}, new int[]{android.R.id.text1}, 0);
        list.setAdapter(adapter);
        showItems(null);
    }

    @Override
    protected void onDestroy() {
        adapter.changeCursor(null);
        db.close();
        super.onDestroy();
    }

    // the menus when menuId is null, else the submenus of that menu
    private void showItems(String menuId) {
        showingMenus = menuId == null;
        adapter.changeCursor(db.getReadableDatabase().rawQuery(showingMenus
                ? "SELECT item_id AS _id, item_name AS name FROM " + DataBaseHelper.MENUS
                : "SELECT item_id AS _id, disease_name AS name, description, symptom, todo FROM "
                        + DataBaseHelper.SUBMENUS + " WHERE item_id_menu = ?",
                showingMenus ? null : new String[]{menuId}));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (showingMenus) {
            // On the menus list, id is the _id column, the menu's item_id, so tapping menu 2 lists
            // the submenus whose item_id_menu is 2.
            showItems(String.valueOf(id));
            return;
        }
        Cursor row = (Cursor) parent.getItemAtPosition(position);
        Bundle args = new Bundle();
        args.putString("description", row.getString(2));
        args.putString("symptom", row.getString(3));
        args.putString("todo", row.getString(4));
        Fragment pdfView = new PdfView();
        pdfView.setArguments(args);
        show(pdfView);
    }

    private void show(Fragment fragment) {
        getFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
    }

    @Override
    public void onBackPressed() {
        // With no fragment open and submenus listed, back returns to the menus instead of leaving
        // the activity.
        if (!showingMenus && getFragmentManager().getBackStackEntryCount() == 0)
            showItems(null);
        else
            super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Each string resource id also serves as its item's id, matched in onOptionsItemSelected.
        menu.add(0, R.string.gallery, 0, R.string.gallery);
        menu.add(0, R.string.update, 0, R.string.update);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.string.gallery)
            show(new PicGalleryFragment());
        else if (item.getItemId() == R.string.update)
            new Update(this).execute();
        return true;
    }
}
