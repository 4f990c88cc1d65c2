/*
 * Keeps menus and submenus in two tables of boesl.db, created on first open, where a submenu row
 * points at its menu through item_id_menu. openDataBase must run before deleteTables or
 * saveMenusAndSubmenus, since both use the handle it stores and it is null until then.
 */
package gov.pelrovik.com.boesl;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

// The local copy of the menus and submenus that Update fetches
class DataBaseHelper extends SQLiteOpenHelper {

    static final String MENUS = "menus";
    static final String SUBMENUS = "submenus";

    private SQLiteDatabase myDataBase;

    public DataBaseHelper(Context context) {
        super(context, "boesl.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + MENUS + " (item_id INTEGER, item_name TEXT, item_type INTEGER)");
        db.execSQL("CREATE TABLE " + SUBMENUS + " (item_id INTEGER, item_id_menu INTEGER, disease_name TEXT,"
                + " description TEXT, symptom TEXT, todo TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void openDataBase() {
        myDataBase = getWritableDatabase();
    }

    public void deleteTables() {
        // A null where clause removes every row and keeps both tables.
        myDataBase.delete(MENUS, null, null);
        myDataBase.delete(SUBMENUS, null, null);
    }

    // isMenu: a row of the menus table, else of the submenus table
    public void saveMenusAndSubmenus(ContentValues values, boolean isMenu) {
        myDataBase.insert(isMenu ? MENUS : SUBMENUS, null, values);
    }
}
