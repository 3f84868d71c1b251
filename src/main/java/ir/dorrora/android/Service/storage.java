/*
 * Lists the user's stored products with their quantity, last price and total value. onCreate fills
 * the toolbar's date and time texts from the "UserInfo" preferences, then reads every product row
 * from the database cursor into a Product, computing value as storage times price. The same list
 * is handed to ProductAdapter, which builds one row view per product, reuses recycled views
 * through a ViewHolder, and loads each icon from its URL with Picasso.
 */
package ir.dorrora.android.Service;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class storage extends AppCompatActivity {

    private ListView listView;
    /**
     * Filled once in onCreate. The adapter holds this same list object.
     */
    private List<Product> productList;
    private ProductAdapter adapter;
    private DataBase.SaminDB dbHelper;
    private DataBase.MyDataManager myDataManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_storage);
        // The action bar is hidden, and the main_toolbar view in the layout shows the date and
        // time instead.
        getSupportActionBar().hide();


        SharedPreferences sharedPreferences = getSharedPreferences("UserInfo", MODE_PRIVATE);
        View toolbarView = findViewById(R.id.main_toolbar);
        TextView today_date = toolbarView.findViewById(R.id.navtoday_date);
        TextView remain_time = toolbarView.findViewById(R.id.navmarket_time);

        // A key that is missing from the preferences gives an empty string, so the toolbar text
        // stays blank rather than failing.
        today_date.setText(sharedPreferences.getString("today_date", ""));
        remain_time.setText(sharedPreferences.getString("remain_time", ""));

        listView = findViewById(R.id.listView);
        productList = new ArrayList<>();
        dbHelper = new DataBase.SaminDB(getApplicationContext());
        myDataManager = new DataBase.MyDataManager(getApplicationContext());
        // The data manager must be opened before getAllProducts is called.
        myDataManager.open();
        Cursor cursor = myDataManager.getAllProducts();
        // If the cursor is null or has no rows, the loop is skipped and the list shows no
        // products.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // getColumnIndexOrThrow throws IllegalArgumentException if a column is missing,
                // which ends onCreate.
                int id = cursor.getInt(cursor.getColumnIndexOrThrow("id"));
                String name = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                // Java string concatenation turns a null iconurl into the text "null", so the URL
                // still gets built.
                String iconUrl = "https://app.example/" + cursor.getString(cursor.getColumnIndexOrThrow("iconurl"));
                double storage = cursor.getDouble(cursor.getColumnIndexOrThrow("storage"));
                double lastPrice = cursor.getDouble(cursor.getColumnIndexOrThrow("myprice"));
                // Quantity times price, e.g. 3 × 1,000 gives a value of 3,000.
                double value = storage * lastPrice;
                Product product = new Product(id, name, iconUrl, storage, lastPrice, value);
                productList.add(product);
            } while (cursor.moveToNext());
        }
        // The cursor is closed once reading is done, also when it had no rows.
        if (cursor != null) cursor.close();

        adapter = new ProductAdapter(productList);
        listView.setAdapter(adapter);
    }
    /**
     * Holds the data for one row. All fields are set in the constructor and have only getters.
     */
    public static class Product {
        private int id;
        private String name;
        private String iconUrl;
        private double storage;
        private double lastPrice;
        private double value;

        public Product(int id, String name, String iconUrl, double storage, double lastPrice, double value) {
            this.id = id;
            this.name = name;
            this.iconUrl = iconUrl;
            this.storage = storage;
            this.lastPrice = lastPrice;
            this.value = value;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public double getStorage() {
            return storage;
        }

        public double getLastPrice() {
            return lastPrice;
        }

        public double getValue() {
            return value;
        }
    }
    /**
     * A non-static inner class, so it can use storage.this as the Context for its LayoutInflater.
     */
    private class ProductAdapter extends BaseAdapter {

        private List<Product> productList;
        private LayoutInflater inflater;
        /**
         * Groups digits by thousands and shows no fraction digits, e.g. 1234567 becomes
         * "1,234,567". The separator comes from the default locale.
         */
        private DecimalFormat decimalFormat = new DecimalFormat("#,###");

        public ProductAdapter(List<Product> productList) {
            this.productList = productList;
            inflater = LayoutInflater.from(storage.this);
        }

        @Override
        public int getCount() {
            return productList.size();
        }

        @Override
        public Object getItem(int position) {
            return productList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row's position is used as its id, not the product's database id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row view and holder are made only when there is no recycled view. Otherwise
            // the holder stored as the tag gives back the cached child views without calling
            // findViewById again.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.row_storage_product, parent, false);
                holder = new ViewHolder();
                holder.icon = convertView.findViewById(R.id.icon);
                holder.name = convertView.findViewById(R.id.name);
                holder.storage = convertView.findViewById(R.id.storage);
                holder.lastPrice = convertView.findViewById(R.id.last_price);
                holder.value = convertView.findViewById(R.id.value);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Product product = productList.get(position);
            holder.name.setText(product.getName());
            // The double is formatted with %s, so a whole quantity shows with a decimal, e.g. 2.0.
            holder.storage.setText(String.format("موجودی : %s کیلو", product.getStorage()));
            // The int cast drops the fraction before grouping, e.g. 1999.9 shows as 1,999.
            holder.lastPrice.setText(String.format("اخرین قیمت شما : %s تومان", decimalFormat.format((int) product.getLastPrice())));
            // This is recomputed from storage and price rather than read from getValue. The long
            // cast drops the fraction, so 2.5 × 39999.9 = 99999.75 shows as 99,999.
            holder.value.setText(String.format("ارزش کل : %s تومان", decimalFormat.format((long) (product.getStorage()*product.getLastPrice()))));
            // Picasso loads the image in the background and puts it into the row's ImageView when
            // it arrives.
            Picasso.get().load(product.getIconUrl()).into(holder.icon);

            return convertView;
        }

        /**
         * Keeps the child views of a row, so a recycled row does not need to look them up again.
         */
        private class ViewHolder {
            ImageView icon;
            TextView name;
            TextView storage;
            TextView lastPrice;
            TextView value;
        }
    }


}
