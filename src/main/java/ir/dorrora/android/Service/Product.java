/*
 * Shows every product from the local SQLite database as a two-column grid and lets the user search
 * it, mark products as their own, change their offered price and add a weighed amount to a sale
 * basket. onCreate reads all product rows into parallel lists, turns them into ProductModel
 * objects and hands them to ProductAdapter, which binds each card and wires its edit, buy and pin
 * buttons. The pin button and the two dialogs each open their own SaminDB and MyDataManager, write
 * one change, close them and then call refreshActivity. refreshActivity finishes this screen and
 * starts a fresh Product with a scroll position, so the grid and basket state are always reread
 * from the database. The sale basket cursor read once in onCreate decides how the two sale buttons
 * look and whether they open the payment screen; onDestroy closes it along with the activity's
 * database objects.
 */
package ir.dorrora.android.Service;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity for the full product list; the tab bar and options menu start sibling list screens, and
 * the nested static classes reach it only through refreshActivity and the intent extra it reads.
 */
public class Product extends AppCompatActivity {
    private Cursor cursor1; // the sale basket, read in onCreate and closed in onDestroy

    /**
     * Opened in onCreate and closed in onDestroy; it serves the product query, the sale basket
     * query and the user delete in the exit menu item.
     */
    private DataBase.MyDataManager myDataManager;
    private SearchView searchView; // Declare the search view
    private TextView all_product_menu, my_product_menu, frout_product_menu, vegtable_product_menu, summer_product_menu; // Declare TextView
    private LinearLayout salebuttonlayout; // this sale button
    private SQLiteDatabase db; // sql
    private DataBase.SaminDB dbHelper;
    private RecyclerView recyclerView; // Declare RecyclerView
    private ProductAdapter adapter; // Declare RecyclerView Adapter
    /**
     * Icon URLs. This list and the six below it are filled in step inside one cursor loop, so
     * index i in every list describes the same product row; the build loop in onCreate depends on
     * all seven having the same size.
     */
    private ArrayList<String> images = new ArrayList<>();
    private ArrayList<String> productTitles = new ArrayList<>(); // Titles of products
    /**
     * Stock amount per product; the buy button refuses any product whose value is not above zero.
     */
    private ArrayList<Double> productStorage = new ArrayList<>(); // storage of products
    private ArrayList<String> maxprices = new ArrayList<>();
    private ArrayList<String> myprices = new ArrayList<>();
    /**
     * Database product ids, passed as the where argument when a product row is updated and stored
     * in sale basket rows.
     */
    private ArrayList<Integer> ThisProductId = new ArrayList<>();
    /**
     * Favourite flag per product as read from favourit_status; 1 shows the remove icon and is
     * flipped to 0 by the pin button.
     */
    private ArrayList<Integer> FavStatus = new ArrayList<>();

    // scroll position to restore
    private Integer ScrollPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);

        // جذف برگ اکتیوتی
        getSupportActionBar().hide();

        // Retrieve data from shared preferences
        SharedPreferences sharedPreferences = getSharedPreferences("UserInfo", MODE_PRIVATE);
        // getString falls back to the empty default when the key is missing, so the toolbar then
        // shows blank text instead of failing.
        String todayDate = sharedPreferences.getString("today_date", "");
        String remainTime = sharedPreferences.getString("remain_time", "");

        View toolbarView = findViewById(R.id.main_toolbar);

        // Find the TextViews in the toolbar
        TextView today_date = toolbarView.findViewById(R.id.navtoday_date);
        TextView remain_time = toolbarView.findViewById(R.id.navmarket_time);

        // Set the retrieved data to the TextViews
        today_date.setText(todayDate);
        remain_time.setText(remainTime);

        // نمایش رکورد ها در قالب رسایشکر ویو
        recyclerView = findViewById(R.id.recyclerView);
        // Set up the RecyclerView layout
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));


        // title
        all_product_menu = findViewById(R.id.all_product_menu);
        my_product_menu = findViewById(R.id.my_product_menu);
        frout_product_menu = findViewById(R.id.frout_product_menu);
        vegtable_product_menu = findViewById(R.id.vegtable_product_menu);
        summer_product_menu = findViewById(R.id.summer_product_menu);
        // Marks the "all products" tab as the current one with white text on the success
        // background; the other tabs keep the look set in the layout.
        int white = getResources().getColor(R.color.white);
        all_product_menu.setTextColor(white);
        all_product_menu.setBackgroundResource(R.drawable.success_design);

        salebuttonlayout =  findViewById(R.id.salebuttonlayout);


        // scroll to position start
        Intent incoming = getIntent();
        if (incoming != null) {
            // getIntExtra returns -1 when no position was sent, as on a first launch from another
            // screen; refreshActivity sends the position of the card that was changed, or 0 after
            // a purchase.
            ScrollPosition = incoming.getIntExtra("POSITION_KEY", -1); // -1 is a default value
        }


        all_product_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Starts a new Product on top of this one without finishing it, so the current
                // copy stays on the back stack.
                Intent intent = new Intent(Product.this, Product.class);

                startActivity(intent);

            }
        });
        my_product_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(Product.this, MyProduct.class);

                startActivity(intent);

            }
        });
        frout_product_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(Product.this, product_frout.class);

                startActivity(intent);

            }
        });
        vegtable_product_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(Product.this, product_vegtables.class);

                startActivity(intent);

            }
        });
        summer_product_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(Product.this, product_summer.class);

                startActivity(intent);

            }
        });


        // فیلتر کردن داده های جدول
        // Initialize SearchView
        searchView = findViewById(R.id.searchView);
        // onQueryTextSubmit returns false so SearchView keeps its default submit handling;
        // filtering happens on every text change instead.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // When the text changes, update the adapter
                adapter.getFilter().filter(newText);
                // Returning true marks the change as handled; adapter is assigned further down in
                // onCreate, before the user can type.
                return true;
            }
        });


        // sql
        dbHelper = new DataBase.SaminDB(getApplicationContext());
        // sqlite
        db = dbHelper.getWritableDatabase();

        // Opening MyDataManager
        myDataManager = new DataBase.MyDataManager(getApplicationContext());
        // open must run before getAllProducts and getSaleBasket below; the matching close is in
        // onDestroy.
        myDataManager.open();
        // درزیابی وجود داده
        Cursor cursor = myDataManager.getAllProducts();
        cursor.getCount();
        // Each row becomes one entry in each of the seven lists; an empty result skips the loop,
        // leaves the lists empty and shows a toast instead.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // دربافت داده ها
                String title = cursor.getString(cursor.getColumnIndex("title"));
                String myprice = cursor.getString(cursor.getColumnIndex("myprice"));
                String maxprice = cursor.getString(cursor.getColumnIndex("maxprice"));
                Double storage = cursor.getDouble(cursor.getColumnIndex("storage"));
                // The stored iconurl column is only a relative path; it is appended to a fixed
                // media host so Picasso can load it.
                String iconurl = "https://media.example/" + cursor.getString(cursor.getColumnIndex("iconurl"));
                // پیاده سازی ایدی محصول
                Integer thisproductid = cursor.getInt(cursor.getColumnIndex("productid"));
                // پیاده سازی فزد محصول
                Integer thisfavstatus = cursor.getInt(cursor.getColumnIndex("favourit_status"));
                // قرار دادن نتایج دریافتی به آرایه
                productTitles.add(title);
                productStorage.add(storage);
                maxprices.add(maxprice);
                myprices.add(myprice);
                images.add(iconurl);
                // آرایه مرب ب ایدی محصول
                ThisProductId.add(thisproductid);
                // آرایه مربوط به فز محصول جهت مهلکاری
                FavStatus.add(thisfavstatus);
                // continue with the loop
            } while (cursor.moveToNext());
        } else {
            // در صورت نبود داده نمایش خطا
            Toast.makeText(this, "محصولی برای این دسته ثبت نشده است", Toast.LENGTH_LONG).show();
        }
        // Closed right away because every value has been copied into the lists.
        cursor.close();


        // نمایش داده ها در قالب رکورد ویو
        DecimalFormat df = new DecimalFormat("#.##");
        // لیست نهایی برای نمایش ه القاب رکوردو یو
        List<ProductModel> productList = new ArrayList<>();
        // به ازای هر داده در آرایه
        for (int i = 0; i < productTitles.size(); i++) {
            String title = productTitles.get(i);
            String maxprice = maxprices.get(i);
            // Double.parseDouble throws NumberFormatException for a non-numeric stored price,
            // which would end onCreate, so the price columns must hold plain numbers.
            String formattedMaxPrice = df.format(Double.parseDouble(maxprice));
            // myprice
            String myprice = myprices.get(i);
            String formattedMyPrice = df.format(Double.parseDouble(myprice));
            String image = images.get(i);
            // آرایه مرب ب ایدی و فلود محصوب
            Integer productId = ThisProductId.get(i);
            Integer favstatus = FavStatus.get(i);
            Double storage = productStorage.get(i);
            // ایحاد شی محصولجقبلی
            ProductModel product = new ProductModel(title, formattedMaxPrice, formattedMyPrice, image, productId, favstatus , storage);
            // افزوذن نشی محصولجقبلی به آرایه لیست محصولات
            productList.add(product);
        }
        // قضبلی محصولات در شی آداپتور
        adapter = new ProductAdapter(getApplicationContext(), productList);
        // The adapter holds the application context only for its filter toasts; its click
        // listeners use each view's context, which is this activity.
        recyclerView.setAdapter(adapter);
        // scroll auto x position
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                // A negative value is the "no position sent" default, so a normal launch stays at
                // the top.
                if (ScrollPosition < 0) {
                    return;
                }
                recyclerView.smoothScrollToPosition(ScrollPosition);
            }
        });

        // check sale button
        TextView saletrigger = findViewById(R.id.saletrigger);
        TextView salebasket = findViewById(R.id.salebasket);

        // It is kept in a field so both click listeners below can read the same basket query.
        cursor1 = myDataManager.getSaleBasket();
        // Set an initial state
        if (cursor1 != null && cursor1.getCount() > 0) {

            // Only the non-empty case makes the button row visible; the empty case changes colours
            // only and leaves the visibility set in the layout.
            salebuttonlayout.setVisibility(View.VISIBLE);

            saletrigger.setBackgroundResource(R.drawable.info_design);
            saletrigger.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));

            salebasket.setBackgroundResource(R.drawable.success_design);
            salebasket.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));

        } else {

            saletrigger.setBackgroundResource(R.drawable.light_design);
            saletrigger.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));

            salebasket.setBackgroundResource(R.drawable.light_design);
            salebasket.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));

        }

        saletrigger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reuses the count read in onCreate; a purchase restarts the activity through
                // refreshActivity, which reads the basket again, so this count matches the
                // database after each purchase made here.
                if (cursor1 != null && cursor1.getCount() > 0) {

                    Intent newIntent = new Intent(v.getContext(), payment.class);
                    // Add an extra value
                    newIntent.putExtra("tabmode", "sale");
                    // Start the activity
                    v.getContext().startActivity(newIntent);

                } else {

                    Toast.makeText(getApplicationContext(), "سبد خرید شما خالی است", Toast.LENGTH_SHORT).show();

                }

            }
        });

        salebasket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (cursor1 != null && cursor1.getCount() > 0) {

                    Intent newIntent = new Intent(v.getContext(), payment.class);
                    // Add an extra value
                    newIntent.putExtra("tabmode", "basket");
                    // Start the activity
                    v.getContext().startActivity(newIntent);

                } else {

                    Toast.makeText(getApplicationContext(), "سبد خرید شما خالی است", Toast.LENGTH_SHORT).show();

                }

            }
        });

    }

    /**
     * Replaces each of the ten Persian digit characters with the matching ASCII digit and copies
     * every other character unchanged, so "۱۲,۵۰۰" becomes "12,500"; null or empty input is
     * returned as it is. It is static so the nested static adapter and dialogs can call it.
     */
    private static String convertPersianNumbersToEnglish(String input) {
        if (input == null || input.isEmpty()) return input;
        StringBuilder output = new StringBuilder();
        for (char ch : input.toCharArray()) {
            switch (ch) {
                case '۰':
                    output.append('0');
                    break;
                case '۱':
                    output.append('1');
                    break;
                case '۲':
                    output.append('2');
                    break;
                case '۳':
                    output.append('3');
                    break;
                case '۴':
                    output.append('4');
                    break;
                case '۵':
                    output.append('5');
                    break;
                case '۶':
                    output.append('6');
                    break;
                case '۷':
                    output.append('7');
                    break;
                case '۸':
                    output.append('8');
                    break;
                case '۹':
                    output.append('9');
                    break;
                default:
                    output.append(ch);
            }
        }
        return output.toString();
    }

    /**
     * Closes the basket cursor before the data manager it came from, then the helper opened in
     * onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cursor1 != null) cursor1.close();
        myDataManager.close();
        dbHelper.close();
    }

    // Adapter for the RecyclerView
    public static class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ViewHolder> implements Filterable {

        /**
         * Full list as built in onCreate; the filter reads it but never changes it.
         */
        private List<ProductModel> productList;
        /**
         * List actually shown; it starts as the same list object as productList and is replaced
         * with the filter result on each search.
         */
        private List<ProductModel> productListFiltered;
        private Context mContext;

        /**
         * The context is used only for toasts in publishResults.
         */
        public ProductAdapter(final Context context, List<ProductModel> productList) {
            this.mContext = context;
            this.productList = productList;
            this.productListFiltered = productList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.grid_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // Positions index the filtered list, so after a search position 0 is the first match
            // rather than the first product.
            final ProductModel product = productListFiltered.get(position);

            holder.titleTextView.setText(product.getTitle());
            // for auto scroll text value
            holder.titleTextView.setSelected(true);

            // max price
             // Define a decimal format to display the numbers with commas after each three zeros
            DecimalFormat decimalFormat = new DecimalFormat("#,##0");

            // Keeps only ASCII digits and dots before parsing; then "#,##0" adds thousands
            // separators and drops the fraction, so "1234567.8" is shown as "1,234,568".
            String this_maxprice = product.getMaxPrice().replaceAll("[^\\d.]", ""); // Remove commas and other non-numeric characters
            // Parse the cleaned price string as a double value
            double maxPrice = Double.parseDouble(convertPersianNumbersToEnglish(this_maxprice));
            // Format the price value with commas after each three zeros
            String formattedMaxPrice = decimalFormat.format(maxPrice);
            // Display the formatted price in your TextView
            holder.priceTextView.setText(formattedMaxPrice);

            // my price
            String this_myprice = product.getMyPrice().replaceAll("[^\\d.]", "");
            // Same cleanup and formatting as the max price, for the user's own offered price.
            double myPrice = Double.parseDouble(convertPersianNumbersToEnglish(this_myprice));
            String formattedMyPrice = decimalFormat.format(myPrice);
            holder.mypriceTextView.setText(formattedMyPrice);

            // pin icon managed
            if (product.getFavStatus() == 1) {
                // Favourite flag 1 shows the remove icon; any other value shows the add icon,
                // matching the toggle in the pin listener.
                holder.pinProductImageView.setImageResource(R.drawable.trash1);
            } else {
                holder.pinProductImageView.setImageResource(R.drawable.greenplus);
            }

            // Use Picasso to load the image asynchronously
            Picasso.get()
                    .load(product.getImage())
                    .placeholder(R.drawable.loading)
                    .error(R.drawable.offline_first_app)
                    .into(holder.imageView);

            // Edit featured
            holder.editProductImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // define current position
                    int position =  holder.getAdapterPosition();

                    // Passes the formatted max price text, such as "12,000"; the dialog strips the
                    // separators again before comparing.
                    String currentPrice = holder.priceTextView.getText().toString();
                    Integer productId = product.getProductId();
                    // The adapter position goes to the dialog so the restarted screen can scroll
                    // back to this card after an edit.
                    EditProductDialogFragment dialogFragment = EditProductDialogFragment.newInstance(currentPrice, productId, position);
                    // The cast holds because the view's context is the hosting activity, not the
                    // application context given to the adapter.
                    dialogFragment.show(((AppCompatActivity) v.getContext()).getSupportFragmentManager(), "EditProductDialogFragment");
                }
            });

            // Buy featured
            holder.buyProductButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The formatted own-price text, for example "9,500", becomes the per-kilo
                    // price in the buy dialog.
                    String myPrice = holder.mypriceTextView.getText().toString();
                    Integer productId = product.getProductId();
                    Double productStorage = product.getStorage();
                    // getStorage unboxes to double; only a stock above zero opens the dialog,
                    // while zero or a negative amount shows a toast.
                    if (productStorage>0) {

                        BuyProductDialogFragment dialogFragment = BuyProductDialogFragment.newInstance(myPrice, productId);
                        dialogFragment.show(((AppCompatActivity) v.getContext()).getSupportFragmentManager(), "BuyProductDialogFragment");
                    }else{
                        Toast.makeText(v.getContext(), "شما موجودی کافی برای ثبت سفارش این کالا ندارید", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Pin featured
            holder.pinProductImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Read at click time so the value reflects the card's current place in the
                    // adapter.
                    Integer position =  holder.getAdapterPosition();

                    String productId = String.valueOf(product.getProductId());
                    Integer favstatus = product.getFavStatus();

                    // Toggle: a flag of 1 becomes "0", and any other value becomes "1".
                    String NewValue = "1";

                    if (favstatus == 1){
                        NewValue = "0";
                        Toast.makeText(v.getContext(), "از لیست کالاهای من حذف شد", Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(v.getContext(), "به لیست کالاهای من اضافه شد", Toast.LENGTH_SHORT).show();

                    }
                // -------------------------------------------------------------------------------

                    String tableName = "product_new";
                    String whereClause = "productid = ?";
                    ContentValues values = new ContentValues();
                    values.put("favourit_status", NewValue);
                    // The id is bound as a query argument rather than joined into the where text.
                    String[] whereArgs = {productId};

                    // The adapter is static and has no access to the activity's helper, so each
                    // click opens its own database objects and closes them right after the single
                    // update.
                    DataBase.SaminDB newdbHelper = new DataBase.SaminDB(v.getContext());
                    // sqlite
                    newdbHelper.getWritableDatabase();
                    DataBase.MyDataManager newmyDataManager = new DataBase.MyDataManager(v.getContext());
                    newmyDataManager.open();

                    // updateData takes the table, column, new value, where clause and its
                    // arguments; only favourit_status of the matching row changes.
                    newmyDataManager.updateData(tableName, "favourit_status", NewValue, whereClause, whereArgs);

                    newmyDataManager.close();
                    // After this, refreshActivity restarts the screen so the icon and the
                    // favourite list are reread from the database.
                    newdbHelper.close();

                // -------------------------------------------------------------------------------
                    // f5 disply all date again
                    Product.refreshActivity(v.getContext(), position);


                }
            });


        }

        @Override
        public int getItemCount() {
            // Counts the filtered list, so an empty search result shows an empty grid.
            return productListFiltered.size();
        }

        // Implement filtering logic
        @Override
        public Filter getFilter() {
            // Filter runs performFiltering off the main thread and publishResults on it; a new
            // Filter is built on each call, so no filter state is kept between searches.
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence charSequence) {
                    // Lowercased and trimmed before matching; a query of only spaces counts as
                    // empty and brings back the full list.
                    String charString = charSequence.toString().toLowerCase().trim();
                    List<ProductModel> result;
                    if (charString.isEmpty()) {
                        result = productList;
                    } else {
                        List<ProductModel> filteredList = new ArrayList<>();
                        for (ProductModel product : productList) {
                            // Case-insensitive substring match on the title only, so "app" matches
                            // "Green Apple" but no price or id.
                            if (product.getTitle().toLowerCase().contains(charString)) {
                                filteredList.add(product);
                            }
                        }
                        result = filteredList;
                    }
                    FilterResults filterResults = new FilterResults();
                    filterResults.values = result;
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                    // The cast matches what performFiltering stores in values, which is always a
                    // List of ProductModel.
                    productListFiltered = (List<ProductModel>) filterResults.values;
                    // An empty result also shows a toast.
                    if (productListFiltered.isEmpty()) {
                        // Show a Toast when no items are found
                        Toast.makeText(mContext, "محصولی با این جستجو وجود ندارد", Toast.LENGTH_SHORT).show();
                    }
                    // Rebinds every visible card because the whole list object was swapped.
                    notifyDataSetChanged();
                }
            };
        }

        /**
         * Holds the views of one grid_item card so onBindViewHolder does not look them up on each
         * bind.
         */
        public static class ViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;
            TextView titleTextView;
            TextView priceTextView ;
            TextView mypriceTextView;
            ImageView editProductImageView;
            ImageView pinProductImageView;
            TextView buyProductButton;

            public ViewHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.imageView);
                titleTextView = itemView.findViewById(R.id.productTitleTextView);
                priceTextView = itemView.findViewById(R.id.priceTextView);
                mypriceTextView = itemView.findViewById(R.id.mypriceTextView);
                editProductImageView = itemView.findViewById(R.id.editProduct);
                pinProductImageView = itemView.findViewById(R.id.pinProduct);
                buyProductButton = itemView.findViewById(R.id.buyButton);
            }
        }
    }


    // ProductModel class
    public static class ProductModel {
        /**
         * Prices are kept as the strings formatted in onCreate, so every user of them strips
         * separators before parsing.
         */
        private String title;
        private String maxprice;
        private String myprice;
        private Integer favstatus;
        private String image;
        private Integer productId;
        private Double storage;

        /**
         * Argument order differs from field order: image comes before productId and favstatus,
         * storage last; callers must pass them in this order.
         */
        public ProductModel(String title, String maxprice, String myprice, String image, Integer productId, Integer favstatus, Double storage) {
            this.title = title;
            this.maxprice = maxprice;
            this.myprice = myprice;
            this.image = image;
            this.productId = productId;
            this.favstatus = favstatus;
            this.storage = storage;
        }

        public String getTitle() {
            return title;
        }

        public String getMaxPrice() {
            return maxprice;
        }
        public String getMyPrice() {
            return myprice;
        }
        public Integer getFavStatus() {
            return favstatus;
        }

        public String getImage() {
            return image;
        }

        public Integer getProductId() { return productId; }

        /**
         * Unboxes the stored Double to a primitive double.
         */
        public double getStorage() { return storage; }
    }
    // Edit DialogFragment class
    public static class EditProductDialogFragment extends DialogFragment {

        /**
         * Text of the max price shown on the card, read from the arguments in onCreateView.
         */
        private String currentPrice;
        private Integer position;
        private Integer productId;

        /**
         * Values go into the arguments Bundle, which the fragment manager restores if the dialog
         * is recreated, instead of into fields set from outside.
         */
        public static EditProductDialogFragment newInstance(String currentPrice, Integer productId, int position) {
            EditProductDialogFragment fragment = new EditProductDialogFragment();
            Bundle args = new Bundle();
            args.putString("currentPrice", currentPrice);
            args.putInt("productId", productId);
            args.putInt("position", position);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Keeps the default dialog; the content comes from onCreateView.
            return super.onCreateDialog(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.dialog_edit_product, container, false);

            // Initialize the currentPrice, productId, and position variables
            Bundle args = getArguments();
            // Without arguments all three fields stay null and the later parse of currentPrice
            // would fail.
            if (args != null) {
                currentPrice = args.getString("currentPrice");
                productId = args.getInt("productId");
                position = args.getInt("position");
            }

            TextView textCurrentPrice = view.findViewById(R.id.textCurrentPrice);
            textCurrentPrice.setText("حداکثر قیمت سامانه : " + currentPrice);

            Button applyButton = view.findViewById(R.id.buttonApply);
            // edit text
            EditText newPrice = view.findViewById(R.id.editNewPrice);
            applyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Digits are converted before stripping so Persian input survives; "9,500"
                    // becomes "9500".
                    String this_newprice = convertPersianNumbersToEnglish(newPrice.getText().toString()).replaceAll("[^\\d.]", "");
                    double myPrice;
                    try {
                        myPrice = Double.parseDouble(convertPersianNumbersToEnglish(this_newprice));
                    } catch (NumberFormatException e) {
                        // Empty or unparsable input, such as a blank field, leaves the dialog open
                        // and does nothing.
                        return; // no price typed
                    }

                    // Parse the current price from the TextView
                    String max_valid_price = currentPrice.replaceAll("[^\\d.]", "");
                    // Same cleanup for the limit, turning "12,000" into 12000.
                    double currentPriceDouble = Double.parseDouble(convertPersianNumbersToEnglish(max_valid_price));

                    // The new price may equal the max price: 9500 or 12000 against 12000 is saved,
                    // 12500 is refused with a toast.
                    if (myPrice <= currentPriceDouble) {
                        // Save the new price
                        updateProductColumn(String.valueOf(productId), "myprice", myPrice);


                        Toast.makeText(getContext(), "قیمت این محصول ویرایش شد", Toast.LENGTH_SHORT).show();
                        // The dialog is closed, then refreshActivity restarts the list at the
                        // edited card's position so the new price is read back from the database.
                        dismiss();

                        // f5 disply all date again
                        Product.refreshActivity(getContext(), position);

                    } else {


                        Toast.makeText(getContext(), "قیمت پیشنهادی شما نمی تواند از قیمت سامانه بیشتر باشد", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            return view;
        }

        // write the new value into the given column of the product
        public void updateProductColumn(String productId, String priceColumn, double newPrice) {

            // Updates one column of the product_new row whose productid matches, using a helper
            // and data manager opened and closed only for this call.
            String tableName = "product_new";
            ContentValues values = new ContentValues();
            values.put(priceColumn, newPrice);
            String whereClause = "productid = ?";
            String[] whereArgs = {productId};



            DataBase.SaminDB newdbHelper = new DataBase.SaminDB(getContext());
            // sqlite
            newdbHelper.getWritableDatabase();
            DataBase.MyDataManager newmyDataManager = new DataBase.MyDataManager(getContext());
            newmyDataManager.open();

            // The price is passed as text, so the column receives the double's string form.
            newmyDataManager.updateData(tableName, priceColumn, String.valueOf(newPrice), whereClause, whereArgs);

            newmyDataManager.close();
            newdbHelper.close();

        }
    }//edit class

    // Buy DialogFragment class
    public static class BuyProductDialogFragment extends DialogFragment {

        /**
         * Per-kilo price text as shown on the card, used both for the live total and for the saved
         * base_price.
         */
        private String currentPrice;
        private int productId;

        /**
         * Stores the arguments in a Bundle so they survive recreation of the dialog.
         */
        public static BuyProductDialogFragment newInstance(String currentPrice, int productId) {
            BuyProductDialogFragment fragment = new BuyProductDialogFragment();
            Bundle args = new Bundle();
            args.putString("currentPrice", currentPrice);
            args.putInt("productId", productId);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Keeps the default dialog; the layout is built in onCreateView.
            return super.onCreateDialog(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.dialog_buy_product, container, false);

            // Initialize the currentPrice and productId variables
            Bundle args = getArguments();
            // Without arguments currentPrice stays null and each total calculation would fail.
            if (args != null) {
                currentPrice = args.getString("currentPrice");
                productId = args.getInt("productId");
            }

            TextView thisprice = view.findViewById(R.id.bdpricelabel);
            thisprice.setText("قیمت هر کیلو : " + currentPrice);

            EditText Productweigth = view.findViewById(R.id.bdinputedit1);
            EditText Boxweigth = view.findViewById(R.id.bdinputedit2);
            TextView finalprice = view.findViewById(R.id.bdfinalprice);

            String.valueOf(Productweigth.getText());
            String.valueOf(Boxweigth.getText());

            // The two watchers run the same calculation, so the total is redrawn whichever weight
            // field changes.
            Productweigth.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String productWeightText = Productweigth.getText().toString();
                    String boxWeightText = Boxweigth.getText().toString();

                    // Parse the current_product_price
                    String this_product_priceDots = currentPrice.replaceAll("[^\\d.]", "");
                    // Each weight is converted to ASCII digits and stripped to digits and dots, so
                    // "۱۰ kg" becomes "10".
                    productWeightText = convertPersianNumbersToEnglish(productWeightText).replaceAll("[^\\d.]", "");
                    boxWeightText = convertPersianNumbersToEnglish(boxWeightText).replaceAll("[^\\d.]", "");

                    String this_product_priceDots1 = convertPersianNumbersToEnglish(this_product_priceDots);
                    String productWeightText1 = convertPersianNumbersToEnglish(productWeightText);
                    String boxWeightText1 = convertPersianNumbersToEnglish(boxWeightText);




                    // Cleared before parsing, so an empty product weight or a failed parse leaves
                    // the total empty, which the buy button refuses.
                    finalprice.setText("");
                    if (!productWeightText1.isEmpty()) {
                        try {
                            double currentPriceDouble = Double.parseDouble(this_product_priceDots1);
                            double productWeightValue = Double.parseDouble(productWeightText1);
                            // The box weight is optional; an empty box field means no deduction.
                            double boxWeightValue = 0; // Default to 0 if empty

                            if (!boxWeightText1.isEmpty()) {
                                boxWeightValue = Double.parseDouble(boxWeightText1);
                            }

                            // Net weight times price per kilo: gross weight 10, box weight 1 and a
                            // price of "12,000" (stripped to 12000) give (10 - 1) * 12000 =
                            // 108000. A box heavier than the product gives a negative total, which
                            // buy refuses.
                            double calculatedPrice = (productWeightValue - boxWeightValue) * currentPriceDouble;

                            DecimalFormat df = new DecimalFormat("#.##"); // At most two decimal digits
                            String formattedPrice = df.format(calculatedPrice);

                            finalprice.setText(formattedPrice);
                        } catch (NumberFormatException e) {
                            // A value such as "1.2.3" fails to parse; the total stays empty and
                            // only the stack trace is printed.
                            e.printStackTrace();
                        }
                    }
                }
            });
            // Mirror of the product weight watcher for edits to the box weight field.
            Boxweigth.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String productWeightText = Productweigth.getText().toString();
                    String boxWeightText = Boxweigth.getText().toString();

                    // Parse the current_product_price
                    String this_product_priceDots = currentPrice.replaceAll("[^\\d.]", "");
                    productWeightText = convertPersianNumbersToEnglish(productWeightText).replaceAll("[^\\d.]", "");
                    boxWeightText = convertPersianNumbersToEnglish(boxWeightText).replaceAll("[^\\d.]", "");

                    String this_product_priceDots1 = convertPersianNumbersToEnglish(this_product_priceDots);
                    String productWeightText1 = convertPersianNumbersToEnglish(productWeightText);
                    String boxWeightText1 = convertPersianNumbersToEnglish(boxWeightText);




                    // Cleared first for the same reason as in the other watcher.
                    finalprice.setText("");
                    if (!productWeightText1.isEmpty()) {
                        try {
                            double currentPriceDouble = Double.parseDouble(this_product_priceDots1);
                            double productWeightValue = Double.parseDouble(productWeightText1);
                            double boxWeightValue = 0; // Default to 0 if empty

                            if (!boxWeightText1.isEmpty()) {
                                boxWeightValue = Double.parseDouble(boxWeightText1);
                            }

                            // Same net weight times price calculation as in the product weight
                            // watcher.
                            double calculatedPrice = (productWeightValue - boxWeightValue) * currentPriceDouble;

                            DecimalFormat df = new DecimalFormat("#.##"); // At most two decimal digits
                            String formattedPrice = df.format(calculatedPrice);

                            finalprice.setText(formattedPrice);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });


            thisprice.setText(currentPrice);

            TextView buyButton = view.findViewById(R.id.buttonBuy);
            buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The total is the "#.##" text written by a watcher; empty means no valid
                    // product weight and a leading minus means the box weight is larger than the
                    // product weight.
                    String shown_total = finalprice.getText().toString();
                    if (shown_total.isEmpty() || shown_total.startsWith("-")) {
                        Toast.makeText(v.getContext(), "وزن کالا را درست وارد کنید", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Opening MyDataManager and save data to database
                    DataBase.SaminDB newdbHelper = new DataBase.SaminDB(v.getContext());
                    // sqlite
                    newdbHelper.getWritableDatabase();
                    DataBase.MyDataManager newmyDataManager = new DataBase.MyDataManager(v.getContext());
                    newmyDataManager.open();
                    // save data to database
                    String this_product_weigth = convertPersianNumbersToEnglish(Productweigth.getText().toString());
                    // The box weight field text is what goes into the gross_weight column.
                    String this_product_gross_weigth = convertPersianNumbersToEnglish(Boxweigth.getText().toString());
                    String this_current_price =  convertPersianNumbersToEnglish(currentPrice);
                    String this_final_price = convertPersianNumbersToEnglish(finalprice.getText().toString());

                    // Remove commas from the strings
                    String f_this_current_price = this_current_price.replace(",", "");
                    String f_this_product_weigth = this_product_weigth.replace(",", "");
                    String f_this_product_gross_weigth = this_product_gross_weigth.replace(",", "");
                    String f_this_final_price = this_final_price.replace(",", "");

                    ContentValues contentValues = new ContentValues();
                    contentValues.put("productid", productId);
                    contentValues.put("weight", f_this_product_weigth);
                    contentValues.put("gross_weight", f_this_product_gross_weigth);
                    contentValues.put("base_price", f_this_current_price);
                    contentValues.put("total_price", f_this_final_price);
                    // insert to database
                    newmyDataManager.insertData("sale_basket_plus", contentValues);
                    newmyDataManager.close();
                    // The database objects are closed before the restart so the new activity reads
                    // the committed row.
                    newdbHelper.close();

                    // f5 disply all date again
                    Product.refreshActivity(getContext(), 0);
                    // Called after refreshActivity has finished the activity and started the new
                    // copy.
                    dismiss();

                }
            });

           return view;
        }

    }


    /**
     * Only an Activity whose class is exactly Product is finished and restarted, with POSITION_KEY
     * set so the new copy scrolls to that card; any other context gets a toast and nothing
     * reloads. The adapter and dialogs pass a view or fragment context, which is the hosting
     * activity.
     */
    public static void refreshActivity(Context context, Integer position) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // Check if activity to refresh is the current one
            if (activity.getClass() == Product.class) {
                activity.finish(); // Finish this activity
                Intent intent = new Intent(context, activity.getClass()); // Recreate activity
                intent.putExtra("POSITION_KEY", position);
                context.startActivity(intent);
                // Turning off the transition makes the restart look like an in-place reload.
                activity.overridePendingTransition(0, 0); // No animation
            } else {
                Toast.makeText(context, "Wrong Activity to Refresh", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(context, "Context is not an Activity", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * The characters are wrapped in a regex character class, so removeCharacters("1,200", ",")
     * returns "1200"; characters with special meaning inside a class are not escaped.
     */
    public static String removeCharacters(String input, String charactersToRemove) {
        // Create a regular expression pattern that matches any character in charactersToRemove
        String pattern = "[" + charactersToRemove + "]";
        // Replace all occurrences of the pattern in the input string with an empty string
        return input.replaceAll(pattern, "");
    }

    //main menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu resource file
        getMenuInflater().inflate(R.menu.product_right_side_menu, menu);
        // Returning true makes the inflated menu visible.
        return true;

    }

    // Handle item selection

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        // Each branch starts its screen without finishing this one and returns true to mark the
        // item as handled.
        if (id == R.id.product_menu_all) { // get id of item in order to go to next activity

            Intent intent = new Intent(this, Product.class);
            startActivity(intent);
            return true;

        } else if (id == R.id.product_menu_frout) {

            Intent intent = new Intent(this, product_frout.class);
            startActivity(intent);
            return true;

        } else if (id == R.id.product_menu_vegtable) {

            Intent intent = new Intent(this, product_vegtables.class);
            startActivity(intent);
            return true;

        } else if (id == R.id.product_menu_summer) {

            Intent intent = new Intent(this, product_summer.class);
            startActivity(intent);
            return true;

        } else if (id == R.id.product_menu_my) {

            Intent intent = new Intent(this, MyProduct.class);
            startActivity(intent);
            return true;

        } else if (id == R.id.product_menu_home) {

            Intent intent = new Intent(this, home.class);
            startActivity(intent);
            return true;

        } else if (id == R.id.product_menu_pricerefresh) {

            // The price refresh item opens the same home screen as the home item.
            Intent intent = new Intent(this, home.class);
            startActivity(intent);
            return true;

        } else if (id == R.id.product_menu_exit) {

            // Null where clause and arguments delete every row of the user table before the app
            // returns to MainActivity.
            myDataManager.deleteData("user", null, null);

            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            return true;

        }else if(id == R.id.product_menu_all){
            return true; // Return true to indicate that the selection was handled
        }
        // Unknown items fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    // Back navigation returns to home
    @Override
    public void onBackPressed() {

        // super finishes this activity, then the home screen is started so Back always leads home
        // instead of to whatever was below on the stack.
        super.onBackPressed();
        Intent intent = new Intent(this , home.class);
        startActivity(intent);
    }
}
