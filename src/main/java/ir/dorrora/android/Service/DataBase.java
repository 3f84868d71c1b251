/*
 * Keeps the app's seven tables in one SQLite file through two nested classes. SaminDB creates
 * every table in a single pass. MyDataManager owns one SaminDB and returns cursors for fixed
 * queries, plus generic insert, update and delete calls keyed by table name. Callers must call
 * open() before any query or write, because the database field is set only there. Each returned
 * Cursor belongs to the caller, who must close it.
 */
package ir.dorrora.android.Service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local database: products, basket, customers, invoices, the logged in user and the
 * payment log.
 */
public class DataBase {

    /**
     * SQLiteOpenHelper runs onCreate only when the database file is first created, so a change to
     * these statements does not reach an install that already has the file.
     */
    public static class SaminDB extends SQLiteOpenHelper {
        private static final String DATABASE_NAME = "samin.db";
        private static final int DATABASE_VERSION = 1;

        public SaminDB(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // productid is the server's product key and is separate from the local id; the basket
            // joins on it. favourit_status doubles as a flag: 1 marks a pinned product and 1002 a
            // hidden one.
            db.execSQL("CREATE TABLE product_new (id INTEGER PRIMARY KEY AUTOINCREMENT, productid INTEGER, title TEXT, category TEXT, favourit_status INTEGER, iconurl TEXT, minprice NUMERIC, maxprice NUMERIC, myprice NUMERIC, liveprice NUMERIC, storage TEXT, updated_at TEXT, created_at TEXT)");
            db.execSQL("CREATE TABLE businessCustomers (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, phone TEXT, idcode TEXT, debt NUMERIC, updated_at TEXT, created_at TEXT)");
            db.execSQL("CREATE TABLE customer (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, phone TEXT, idcode TEXT, debt NUMERIC, olddebt NUMERIC)");
            // The user table has no key, so each insert adds a row; the launcher treats any row at
            // all as a logged-in user.
            db.execSQL("CREATE TABLE user (userid INTEGER, firstname TEXT, lastname TEXT, phone TEXT, number TEXT, terminalnumber TEXT, status TEXT, ownername TEXT, ownerlastname TEXT)");
            // Basket amounts are stored as TEXT strings, unlike the NUMERIC prices in product_new.
            db.execSQL("CREATE TABLE sale_basket_plus (id INTEGER PRIMARY KEY AUTOINCREMENT, productid INTEGER, weight TEXT, gross_weight TEXT, base_price TEXT, total_price TEXT)");
            // created_at and updated_at are filled from CURRENT_TIMESTAMP (UTC) only when an
            // insert leaves them out; an update does not refresh updated_at.
            db.execSQL("CREATE TABLE invoice_new (id INTEGER PRIMARY KEY AUTOINCREMENT, customer_phone TEXT, invoice_total NUMERIC, discount NUMERIC, ref_num TEXT, res_num TEXT, status INTEGER, invoice_items TEXT, created_at TEXT DEFAULT CURRENT_TIMESTAMP, updated_at TEXT DEFAULT CURRENT_TIMESTAMP)");
            db.execSQL("CREATE TABLE log (id INTEGER PRIMARY KEY AUTOINCREMENT, timestamp TEXT, log_level TEXT, message TEXT, details TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    public static class MyDataManager {
        private final SaminDB dbHelper;
        /**
         * Stays null until open() is called.
         */
        private SQLiteDatabase database;

        public MyDataManager(Context context) {
            dbHelper = new SaminDB(context);
        }

        public void open() {
            // On first use this may create the file and run onCreate.
            database = dbHelper.getWritableDatabase();
        }

        public void close() {
            // Closing the helper also closes the database taken in open(); calling open() again
            // gets a new one.
            dbHelper.close();
        }

        public Cursor getuser() {
            return database.rawQuery("SELECT * FROM user", null);
        }

        // products the server hid (favourit_status 1002) are left out
        public Cursor getAllProducts() {
            return database.rawQuery("SELECT * FROM product_new WHERE favourit_status != ?", new String[]{"1002"});
        }

        public Cursor getProductsByCategory(String category) {
            return database.rawQuery("SELECT * FROM product_new WHERE category = ? AND favourit_status != ?", new String[]{category, "1002"});
        }

        // pinned products
        public Cursor getMyProducts() {
            return database.rawQuery("SELECT * FROM product_new WHERE favourit_status = ?", new String[]{"1"});
        }

        public Cursor getSaleBasket() {
            // The LEFT JOIN keeps basket lines that have no matching product row, with a null
            // title and iconurl. A productid that appears in several product rows repeats the
            // line. s.id is aliased to _id because CursorAdapter needs that column.
            return database.rawQuery("SELECT s.id AS _id, s.productid, s.weight, s.gross_weight, s.base_price, s.total_price, p.title, p.iconurl"
                    + " FROM sale_basket_plus s LEFT JOIN product_new p ON p.productid = s.productid", null);
        }

        public Cursor getMyCustomers() {
            // Selecting id AS _id together with * returns id twice, once under the _id name that
            // cursor adapters need.
            return database.rawQuery("SELECT id AS _id, * FROM customer", null);
        }

        public Cursor getCustomersWithDebt() {
            // A NULL in either column makes the sum NULL, so that row is left out. For example,
            // debt 0 and olddebt 500000 give 500000 > 0, so that customer is listed.
            return database.rawQuery("SELECT id AS _id, * FROM customer WHERE debt + olddebt > 0", null);
        }

        public Cursor getMyBusinessCustomers() {
            return database.rawQuery("SELECT id AS _id, * FROM businessCustomers", null);
        }

        // status 0 means every invoice
        public Cursor getMyInvoices(int status) {
            if (status == 0) {
                return database.rawQuery("SELECT id AS _id, * FROM invoice_new", null);
            }
            // Any other status, such as 1003, must match exactly; the string argument is compared
            // as a number because the column has INTEGER affinity.
            return database.rawQuery("SELECT id AS _id, * FROM invoice_new WHERE status = ?", new String[]{String.valueOf(status)});
        }

        public long insertData(String table, ContentValues values) {
            // Returns the new row id, or -1 if SQLite rejects the insert; the table name is used
            // exactly as given.
            return database.insert(table, null, values);
        }

        /**
         * Sets one column to a string value on every row that whereClause matches; a null
         * whereClause updates every row. Returns the number of rows changed.
         */
        public int updateData(String table, String column, String value, String whereClause, String[] whereArgs) {
            ContentValues values = new ContentValues();
            values.put(column, value);
            return database.update(table, values, whereClause, whereArgs);
        }

        public int updateArrayData(String table, String[] columns, String[] values, String whereClause, String[] whereArgs) {
            ContentValues contentValues = new ContentValues();
            // values is read at the same index as columns, so it needs at least columns.length
            // entries; any extra values are ignored.
            for (int i = 0; i < columns.length; i++) {
                contentValues.put(columns[i], values[i]);
            }
            return database.update(table, contentValues, whereClause, whereArgs);
        }

        public int deleteData(String table, String whereClause, String[] whereArgs) {
            // A null whereClause deletes every row of the table.
            return database.delete(table, whereClause, whereArgs);
        }
    }
}
