package ir.dorrora.android.Service;

import android.content.ContentValues;

import org.robolectric.RuntimeEnvironment;

// Test data, written into the app's tables the way the app itself writes it
final class Seed {
    private Seed() {
    }

    static DataBase.MyDataManager data() {
        DataBase.MyDataManager data = new DataBase.MyDataManager(RuntimeEnvironment.getApplication());
        data.open();
        return data;
    }

    private static void insert(String table, ContentValues values) {
        DataBase.MyDataManager data = data();
        data.insertData(table, values);
        data.close();
    }

    static void user() {
        ContentValues values = new ContentValues();
        values.put("userid", 7);
        values.put("firstname", "علی");
        values.put("lastname", "رضایی");
        values.put("phone", "09120000007");
        values.put("number", "12");
        values.put("terminalnumber", "T-1001");
        values.put("status", "active");
        values.put("ownername", "حسن");
        values.put("ownerlastname", "کریمی");
        insert("user", values);
        RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", 0).edit().putString("userid", "7").commit();
    }

    static void product(int productid, String title, String category, double maxprice, double myprice, String storage, int favouritStatus) {
        ContentValues values = new ContentValues();
        values.put("productid", productid);
        values.put("title", title);
        values.put("category", category);
        values.put("favourit_status", favouritStatus);
        values.put("iconurl", "icons/" + productid + ".png");
        values.put("minprice", maxprice / 2);
        values.put("maxprice", maxprice);
        values.put("myprice", myprice);
        values.put("liveprice", maxprice);
        values.put("storage", storage);
        values.put("updated_at", "2026-12-01");
        values.put("created_at", "2026-12-01");
        insert("product_new", values);
    }

    static void basket(int productid, String weight, String grossWeight, String basePrice, String totalPrice) {
        ContentValues values = new ContentValues();
        values.put("productid", productid);
        values.put("weight", weight);
        values.put("gross_weight", grossWeight);
        values.put("base_price", basePrice);
        values.put("total_price", totalPrice);
        insert("sale_basket_plus", values);
    }

    static void customer(String name, String phone, String idcode, double debt, double olddebt) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("phone", phone);
        values.put("idcode", idcode);
        values.put("debt", debt);
        values.put("olddebt", olddebt);
        insert("customer", values);
    }

    static void invoice(String phone, double total, int status) {
        ContentValues values = new ContentValues();
        values.put("customer_phone", phone);
        values.put("invoice_total", total);
        values.put("discount", 0.0);
        values.put("ref_num", "refNum");
        values.put("res_num", "resNum");
        values.put("status", status);
        values.put("invoice_items", "");
        insert("invoice_new", values);
    }
}
