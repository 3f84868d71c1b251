/*
 * Shows a two-column grid of the products stored locally under category "1", with search, and lets
 * the user set an offer price, mark a product for their own list, or add a weighed quantity to the
 * sale basket. onCreate reads the category rows into six parallel lists, turns them into
 * ProductModel objects and hands them to ProductAdapter, which binds them and filters them by
 * title. The edit, buy and favourite actions each open their own database connection, write one
 * change, and call refreshActivity. refreshActivity finishes this screen and starts a new one,
 * passing the scroll position, so the grid and the basket buttons are rebuilt from fresh rows. The
 * sale-basket cursor is queried once in onCreate, read by both basket buttons, and closed in
 * onDestroy together with the two database objects.
 */
package ir.dorrora.android.Service;

import android.annotation.SuppressLint;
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

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

public class product_frout extends AppCompatActivity {
    private Cursor cursor1; // the sale basket, read in onCreate and closed in onDestroy
    /**
     * Opened in onCreate before any query is run, and closed in onDestroy after myDataManager.
     */
    private DataBase.SaminDB dbHelper;
    private SQLiteDatabase db;

    /**
     * Category tabs at the top of the screen; each one starts the matching product activity.
     */
    private TextView all_product_menu, my_product_menu, frout_product_menu,vegtable_product_menu, summer_product_menu;

    /**
     * Six parallel lists: index i in every list describes the same product row, in cursor order,
     * so a value must be appended to all six lists together or the indexes drift apart.
     */
    private ArrayList<String> images = new ArrayList<>();
    private ArrayList<String> productTitles = new ArrayList<>();
    private ArrayList<String>maxprices  = new ArrayList<>();
    private ArrayList<String> myprices  = new ArrayList<>();
    private ArrayList<Integer> ThisProductId  = new ArrayList<>();
    private ArrayList<Integer> FavStatus  = new ArrayList<>();

    private RecyclerView recyclerView;
    /**
     * Created only after the lists are filled; the search listener uses it, and typing can only
     * happen once onCreate has returned.
     */
    private ProductAdapter adapter;
    private SearchView searchView;
    private DataBase.MyDataManager myDataManager;
    private LinearLayout salebuttonlayout;
    /**
     * Adapter position to scroll to after the first layout, taken from the POSITION_KEY extra; -1
     * means no scroll.
     */
    private Integer ScrollPosition;

    @SuppressLint("MissingInflatedId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_frout);
        getSupportActionBar().hide(); // hide the action bar
        SharedPreferences sharedPreferences = getSharedPreferences("UserInfo", MODE_PRIVATE);//GET USER SESSION

        View toolbarView = findViewById(R.id.main_toolbar);
        TextView today_date = toolbarView.findViewById(R.id.navtoday_date);
        TextView remain_time= toolbarView.findViewById(R.id.navmarket_time);
        String todaydate = sharedPreferences.getString("today_date", "");
        String remaintime = sharedPreferences.getString("remain_time", "");
        today_date.setText(todaydate);
        remain_time.setText(remaintime);

        recyclerView = findViewById(R.id.recyclerView);
        // Two columns per row, so the products appear as a grid.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));

        all_product_menu =findViewById(R.id.all_product_menu);
        my_product_menu =findViewById(R.id.my_product_menu);
        frout_product_menu =findViewById(R.id.frout_product_menu);
        vegtable_product_menu =findViewById(R.id.vegtable_product_menu);
        summer_product_menu  =findViewById(R.id.summer_product_menu);

        // Marks the fruit tab as the active one with white text on the success background; the
        // other tabs keep their layout styling.
        @ColorInt int buttonColor = getResources().getColor(R.color.white);
        frout_product_menu.setTextColor(buttonColor);
        frout_product_menu.setBackgroundResource(R.drawable.success_design);

        salebuttonlayout =findViewById(R.id.salebuttonlayout);

        Intent intent = getIntent(); // Get the intent that started this activity
        // refreshActivity puts the position in POSITION_KEY; a normal launch has no such extra, so
        // the default of -1 applies.
        if (intent != null) {
            // Retrieve the position value
            ScrollPosition = intent.getIntExtra("POSITION_KEY", -1);
        }

        all_product_menu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent=new Intent(product_frout.this,Product.class);
                startActivity(intent);
            }
        });

        my_product_menu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent=new Intent(product_frout.this,MyProduct.class);
                startActivity(intent);
            }
        });

        // Starts a new instance of this same activity on top of the current one instead of reusing
        // it.
        frout_product_menu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent=new Intent(product_frout.this,product_frout.class);
                startActivity(intent);
            }
        });

        vegtable_product_menu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent=new Intent(product_frout.this,product_vegtables.class);
                startActivity(intent);
            }
        });

        summer_product_menu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent=new Intent(product_frout.this,product_summer.class);
                startActivity(intent);
            }
        });

        // Initialize SearchView and ProductAdapter
        searchView = findViewById(R.id.searchView);

        // Only text changes are handled; submitting the query does nothing more, because the list
        // is already filtered as the user types.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false; // Not needed for this implementation
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filtering is asynchronous: the adapter's Filter computes the matches and then
                // publishes them to the grid.
                adapter.getFilter().filter(newText); // Filter based on the query
                return true;
            }
        });

        // Both database objects must be open before getProductsByCategory and getSaleBasket are
        // called below.
        dbHelper = new DataBase.SaminDB(getApplicationContext());
        db = dbHelper.getWritableDatabase();
        // open database connection
        myDataManager = new DataBase.MyDataManager(getApplicationContext());
        myDataManager.open();

        // The column names read below (title, myprice, maxprice, iconurl, productid,
        // favourit_status) must exist in the result of this query.
        Cursor cursor = myDataManager.getProductsByCategory("1");
        // With a null or empty cursor the lists stay empty, so the grid shows no items and a long
        // toast tells the user.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // Retrieve values from the cursor
                @SuppressLint("Range") String title = cursor.getString(cursor.getColumnIndex("title"));
                @SuppressLint("Range") String myprice = cursor.getString(cursor.getColumnIndex("myprice"));
                @SuppressLint("Range") String maxprice = cursor.getString(cursor.getColumnIndex("maxprice"));
                // The stored icon path is relative, so it is appended to a fixed base address to
                // build the URL Picasso loads.
                @SuppressLint("Range") String image = "https://shop.example/" + cursor.getString(cursor.getColumnIndex("iconurl"));
                @SuppressLint("Range") Integer thisproductid = cursor.getInt(cursor.getColumnIndex("productid"));
                @SuppressLint("Range") Integer thisfavstatus = cursor.getInt(cursor.getColumnIndex("favourit_status"));

                // Add values to lists or variables
                productTitles.add(title);
                maxprices.add(maxprice);
                myprices.add(myprice);
                images.add(image);
                ThisProductId.add(thisproductid);
                FavStatus.add(thisfavstatus);
            } while (cursor.moveToNext());
        } else {
            // Cursor is empty or not properly initialized

            Toast.makeText(
                    product_frout.this,
                    "محصولی برای این دسته ثبت نشده است",
                    Toast.LENGTH_LONG
            ).show();
        }
        // The cursor can be closed here because every value has already been copied into the
        // lists.
        if (cursor != null) cursor.close();

        // Build the product list from the loaded rows
        DecimalFormat df = new DecimalFormat("#.##");
        // Each price string is parsed to a double and reformatted with at most two decimals, for
        // example "1250.500" becomes "1250.5" and "3000.00" becomes "3000". A price that is null
        // or not numeric makes parseDouble throw out of onCreate.
        List<ProductModel> productList = new ArrayList<>();
        for (int i = 0; i < productTitles.size(); i++) {
            String title = productTitles.get(i);
            String maxprice = maxprices.get(i);
            String maxprice_ = df.format(Double.parseDouble(maxprice));
            String myprice = myprices.get(i);
            String myprice_ = df.format(Double.parseDouble(myprice));
            String image = images.get(i);
            Integer productId = ThisProductId.get(i);
            Integer favstatus = FavStatus.get(i);
            ProductModel product = new ProductModel(title, maxprice_,myprice_, image, productId,favstatus);
            productList.add(product);
        }

        // The adapter receives the application context, which it uses only for the empty-search
        // toast. Item clicks use view.getContext() instead, which is this activity; the dialogs
        // and refreshActivity need an activity.
        adapter = new ProductAdapter(getApplicationContext(), productList);
        recyclerView.setAdapter(adapter);
        // Posting delays the scroll until the RecyclerView has been laid out. For example, after
        // toggling item 7 the restarted screen receives 7 and scrolls to it, while -1 leaves the
        // grid at the top.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (ScrollPosition < 0) {
                    return;
                }
                recyclerView.smoothScrollToPosition(ScrollPosition);
            }
        });

        TextView saletrigger =findViewById(R.id.saletrigger);
        TextView salebasket =findViewById(R.id.salebasket);
        // This cursor stays open for the activity's whole life and is not queried again. Adding to
        // the basket therefore only shows in these buttons after refreshActivity creates a new
        // instance.
        cursor1 = myDataManager.getSaleBasket();

        // A non-empty basket makes the button row visible and gives both buttons coloured styling.
        // Otherwise they get the light styling, and the row keeps the visibility set in the
        // layout.
        if (cursor1 != null && cursor1.getCount() > 0)
        {
            salebuttonlayout.setVisibility(View.VISIBLE);
            saletrigger.setBackgroundResource(R.drawable.info_design);
            saletrigger.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));

            salebasket.setBackgroundResource(R.drawable.success_design);
            salebasket.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
        }else{
            saletrigger.setBackgroundResource(R.drawable.light_design);
            saletrigger.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));

            salebasket.setBackgroundResource(R.drawable.light_design);
            salebasket.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
        }
        // Both basket buttons open payment and differ only in the "tabmode" extra, "sale" here and
        // "basket" below; with an empty basket each only shows a toast.
        saletrigger.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(cursor1 != null && cursor1.getCount() > 0)
                {
                    Intent intent = new Intent(v.getContext(), payment.class);
                    // Add extra to the intent to specify the active tab
                    intent.putExtra("tabmode", "sale");
                    v.getContext().startActivity(intent);
                }else{

                    Toast.makeText(getApplicationContext(), "سبد خرید شما خالی است", Toast.LENGTH_SHORT).show();
                }
            }
        });
        salebasket.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(cursor1 != null && cursor1.getCount() > 0)
                {
                    Intent intent = new Intent(v.getContext(), payment.class);
                    // Add extra to the intent to specify the active tab
                    intent.putExtra("tabmode", "basket");
                    v.getContext().startActivity(intent);
                }else{

                    Toast.makeText(getApplicationContext(), "سبد خرید شما خالی است", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * Maps each Persian digit to its ASCII digit and leaves every other character as it is, for
     * example "۱۲.۵" becomes "12.5"; null or empty input is returned unchanged. Callers need this
     * because Double.parseDouble only accepts ASCII digits.
     */
    private static String convertPersianNumbersToEnglish(String input) {

        if (input == null || input.isEmpty()) {
            return input;
        }
        StringBuilder converted = new StringBuilder();
        for (char c : input.toCharArray()) {
            switch (c) {
                case '۰':
                    converted.append('0');
                    break;
                case '۱':
                    converted.append('1');
                    break;
                case '۲':
                    converted.append('2');
                    break;
                case '۳':
                    converted.append('3');
                    break;
                case '۴':
                    converted.append('4');
                    break;
                case '۵':
                    converted.append('5');
                    break;
                case '۶':
                    converted.append('6');
                    break;
                case '۷':
                    converted.append('7');
                    break;
                case '۸':
                    converted.append('8');
                    break;
                case '۹':
                    converted.append('9');
                    break;
                default:
                    converted.append(c); // Keep other characters unchanged
            }
        }
        return converted.toString();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The basket cursor comes from myDataManager, so it is closed before the manager closes
        // its connection.
        if (cursor1 != null) cursor1.close();
        // close database connection
        myDataManager.close();
        dbHelper.close();
    }

    /**
     * Returning true lets the inflated menu be shown.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        // This line is needed to inflate or "generate" the menu defined in our XML file
        getMenuInflater().inflate(R.menu.product_right_side_menu, menu);
        return true;
    }
    /**
     * Each menu id starts its activity and returns true to consume the event, and the price
     * refresh item opens home just like the home item. The exit item clears the "user" table
     * before returning to MainActivity. Unknown ids go to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        int id =item.getItemId();
        if (id == R.id.product_menu_all) {
            Intent intent = new Intent(this, Product.class);
            startActivity(intent);
            return true;
        }else if(id == R.id.product_menu_frout) {
            Intent intent = new Intent(this, product_frout.class);
            startActivity(intent);
            return true;
        }else if(id == R.id.product_menu_vegtable) {
            Intent intent = new Intent(this, product_vegtables.class);
            startActivity(intent);
            return true;
        }else if(id == R.id.product_menu_summer) {
            Intent intent = new Intent(this, product_summer.class);
            startActivity(intent);
            return true;
        }else if(id == R.id.product_menu_my) {
            Intent intent = new Intent(this, MyProduct.class);
            startActivity(intent);
            return true;
        }else if(id == R.id.product_menu_home) {
            Intent intent = new Intent(this, home.class);
            startActivity(intent);
            return true;
        }
        else if(id == R.id.product_menu_pricerefresh) {
            Intent intent = new Intent(this, home.class);
            startActivity(intent);
            return true;
        }
        else if(id == R.id.product_menu_exit) {

            // Only the table name is passed, with no selection or arguments.
            myDataManager.deleteData(
                    "user",
                    null,
                    null
            );
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            return true;
        }
        else if(id == R.id.product_menu_all) {
            return true;
        }
        else{
            return super.onOptionsItemSelected(item);

        }

    }
    /**
     * Restarts the screen only when the context's class is exactly product_frout; any other
     * activity or a non-activity context just shows a toast. The screen finishes, a new instance
     * is started with the scroll position in POSITION_KEY, and overridePendingTransition(0, 0)
     * turns off the animation so the swap looks like an in-place reload.
     */
    public static void refreshActivity(Context context, Integer ScrollPosition) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;

            // Check if the provided activity is the intended activity to refresh
            if (activity.getClass() == product_frout.class) {
                // Finish the current instance of the activity
                activity.finish();

                // Create a new intent for the same activity and start it
                Intent intent = new Intent(context, activity.getClass());
                intent.putExtra("POSITION_KEY", ScrollPosition);
                context.startActivity(intent);

                // Override the pending transition for the new instance
                activity.overridePendingTransition(0, 0);
            } else {
                // The provided context is not the intended activity
                Toast.makeText(context, "Wrong Activity to Refresh", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Handle the case when the context is not an activity
            Toast.makeText(context, "Context is not an Activity", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Wraps the characters in a regex character class and deletes every match, for example
     * removeCharacters("1,250", ",") gives "1250". Characters with a meaning inside a class, such
     * as ']', '^' or '\', change the pattern.
     */
    public static String removeCharacters(String input, String charactersToRemove) {
        String regex = "[" + charactersToRemove + "]";
        return input.replaceAll(regex, "");
    }
    // Going back always opens the home screen
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed finishes this activity, but the method goes on, so home is still
        // started.
        Intent intent=new Intent(this,home.class);
        startActivity(intent);
    }

    /**
     * Holds one product for the grid. The prices are strings already formatted in onCreate. A
     * favstatus of 1 means the product is in the user's own list, and the adapter shows a remove
     * icon for it.
     */
    public static class ProductModel {
        private String title;
        private String maxprice;
        private String myprice;
        private String image;
        private Integer productId;
        private Integer favstatus;

        public ProductModel(String title, String maxprice,String myprice, String image, Integer productId,Integer favstatus) {
            this.title = title;
            this.maxprice = maxprice;
            this.myprice = myprice;
            this.image = image;
            this.productId = productId;
            this.favstatus = favstatus;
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

        public Integer getProductId() {
            return productId;
        }


    }

    /**
     * productList is the full list and productListFiltered is the list shown; both start as the
     * same instance. Filtering only replaces the productListFiltered reference and never changes
     * productList. Positions used in binding and counting refer to the filtered list.
     */
    public static class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ViewHolder> implements Filterable {
        private Context mContext;
        private List<ProductModel> productList;
        private List<ProductModel> productListFiltered;

        public ProductAdapter(Context context, List<ProductModel> productList) {
            mContext = context;
            this.productList = productList;
            this.productListFiltered = productList;
        }

        @NonNull
        @Override
        public ProductAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflate the grid item layout and create a view holder
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item, parent, false);
            return new ViewHolder(view);
        }

        /**
         * Each bind captures the ProductModel at this position, so the click handlers below always
         * act on the product the holder currently shows. Setting a listener replaces the one left
         * on a recycled holder.
         */
        @SuppressLint("ResourceAsColor")
        @Override
        public void onBindViewHolder(@NonNull ProductAdapter.ViewHolder holder, int position) {
            // Set the data for the product item
            ProductModel product = productListFiltered.get(position);
            holder.titleTextView.setText(product.getTitle());
            // Selected state is what lets a marquee-ellipsized TextView scroll its text.
            holder.titleTextView.setSelected(true);

            // Format the price using DecimalFormat
            DecimalFormat decimalFormat = new DecimalFormat("#,##0");
            // The stored price has everything except ASCII digits and dots removed and is then
            // formatted with "#,##0": thousands separators and no decimals. For example "12500" is
            // shown as "12,500" and "1250.75" as "1,251".
            String this_maxprice = product.getMaxPrice();
            this_maxprice = this_maxprice.replaceAll("[^\\d.]", "");
            double productPrice = Double.parseDouble(convertPersianNumbersToEnglish(this_maxprice));
            String formattedPrice = decimalFormat.format(productPrice);
            holder.priceTextView.setText(formattedPrice);

            String this_myprice = product.getMyPrice();
            this_myprice = this_myprice.replaceAll("[^\\d.]", "");
            double myproductPrice = Double.parseDouble(convertPersianNumbersToEnglish(this_myprice));
            String formattedmyPrice = decimalFormat.format(myproductPrice);
            holder.mypriceTextView.setText(formattedmyPrice);


            Integer favstatus = product.getFavStatus();
            // A status of 1 shows the remove icon, and any other value shows the add icon; the
            // same test decides the direction of the toggle below.
            if(favstatus == 1) {
                holder.pinProductImageView.setImageResource(R.drawable.trash1);
            }else{
                holder.pinProductImageView.setImageResource(R.drawable.greenplus);
            }

            // Picasso shows the loading drawable until the image arrives and the offline drawable
            // if loading fails.
            Picasso.get().load(product.getImage()).placeholder(R.drawable.loading).error(R.drawable.offline_first_app).into(holder.imageView);

            holder.editProductImageView.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("NotifyDataSetChanged")
                @Override
                public void onClick(View view) {
                    // The current adapter position is passed through the dialog so that
                    // refreshActivity can scroll back to this item. The dialog is given the shown
                    // maximum price, with its commas, as the upper limit for the new price.
                    int position = holder.getAdapterPosition();
                    // Create a new instance of the EditProductDialogFragment
                    String currentPrice = holder.priceTextView.getText().toString();
                    Integer productId = product.getProductId();
                    EditProductDialogFragment dialogFragment = EditProductDialogFragment.newInstance(currentPrice, productId,position);
                    // Show the DialogFragment using the fragment manager of the appropriate fragment or activity
                    dialogFragment.show(((AppCompatActivity) view.getContext()).getSupportFragmentManager(), "EditProductDialogFragment");
                }
            });

            holder.buyProductButton.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("NotifyDataSetChanged")
                @Override
                public void onClick(View view) {
                    // Buying uses the user's own price as shown, with its commas, as the price per
                    // kilo.
                    String currentPrice = holder.mypriceTextView.getText().toString();
                    Integer productId = product.getProductId();
                    // Create a new instance of the BuyProductDialogFragment
                    BuyProductDialogFragment dialogFragment = BuyProductDialogFragment.newInstance(currentPrice, productId);
                    // Show the DialogFragment using the fragment manager of the appropriate fragment or activity
                    dialogFragment.show(((AppCompatActivity) view.getContext()).getSupportFragmentManager(), "BuyProductDialogFragment");
                }
            });

            holder.pinProductImageView.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("NotifyDataSetChanged")
                @Override
                public void onClick(View view) {
                    // Flips the status: 1 becomes "0" and any other value becomes "1", with a
                    // toast for each direction.
                    Integer position = holder.getAdapterPosition();
                    String IdProduct = String.valueOf(product.getProductId());
                    String favstatus_toast = "";
                    Integer favstatus_number = product.getFavStatus();

                    String  NewValue = "1";
                    if(favstatus_number == 1) {
                        NewValue = "0";
                        favstatus_toast = "از لیست کالاهای من حذف شد";
                        Toast.makeText(view.getContext(),favstatus_toast, Toast.LENGTH_LONG).show();
                    }else{
                        favstatus_toast = "به لیست کالاهای من اضافه شد";
                        Toast.makeText(view.getContext(),favstatus_toast, Toast.LENGTH_LONG).show();
                    }

                    // The adapter has no database reference, so it opens a short-lived helper and
                    // manager and closes them right after the single update of this product's row.
                    String tableName = "product_new";
                    // Update the row of this product
                    String whereClause = "productid = ?";
                    ContentValues values = new ContentValues();
                    values.put("favourit_status", NewValue); // Updated value for the column
                    String[] whereArgs = {IdProduct};

                    // open database connection
                    DataBase.SaminDB newdbHelper = new DataBase.SaminDB(view.getContext());
                    newdbHelper.getWritableDatabase();

                    DataBase.MyDataManager newmyDataManager = new DataBase.MyDataManager(view.getContext());
                    newmyDataManager.open();

                    // Update the data
                    newmyDataManager.updateData(tableName, "favourit_status", NewValue, whereClause, whereArgs);
                    // close the  database connection
                    newmyDataManager.close();
                    newdbHelper.close();

                    // view.getContext() is the hosting activity, so refreshActivity passes its
                    // class check and rebuilds the grid with the new status.
                    refreshActivity(view.getContext(),position);
                }
            });

        }

        /**
         * The count follows the filtered list, so a search with no matches gives an empty grid.
         */
        @Override
        public int getItemCount() {
            // Return the size of the product list
            return productListFiltered.size();
        }

        /**
         * A new Filter is created on each call. Under the android.widget.Filter contract,
         * performFiltering runs on a worker thread and publishResults on the UI thread. Matching
         * is a case-insensitive substring test on the title, using a trimmed query, so "  App"
         * matches "Green Apple". An empty query restores the full list.
         */
        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // Perform the filtering based on the query
                    String charString = constraint.toString().toLowerCase().trim();
                    List<ProductModel> result;
                    if (charString.isEmpty()) {
                        result = productList;
                    } else {
                        ArrayList<ProductModel> filteredList = new ArrayList<>();
                        for (ProductModel product : productList) {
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

                // Swaps in the matched list and redraws everything; when nothing matches, a short
                // toast tells the user, and the grid is still redrawn empty.
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Update the filtered product list based on the filtering results
                    productListFiltered = (List<ProductModel>) results.values;

                    // Check if the filtered list is empty and show a toast message if necessary
                    if (productListFiltered.isEmpty()) {
                        Toast.makeText(
                                mContext,
                                "محصولی با این جستجو وجود ندارد",
                                Toast.LENGTH_SHORT
                        ).show();
                    }
                    // Notify the adapter of the data change
                    notifyDataSetChanged();
                }
            };
        }

        /**
         * Looks up the grid_item views once per holder so that binding does not repeat
         * findViewById.
         */
        public static class ViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;
            TextView titleTextView, priceTextView,mypriceTextView;
            ImageView editProductImageView, pinProductImageView;
            TextView buyProductButton;

            public ViewHolder(@NonNull View itemView) {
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

    /**
     * Lets the user set their own price for one product, capped at the system maximum. The
     * arguments travel in a Bundle so they survive the fragment being recreated. They are read
     * back in onCreateView, and the host is restarted after a successful save.
     */
    public static class EditProductDialogFragment extends DialogFragment {

        private String currentPrice;
        private Integer productId;

        private Integer position;

        // Factory method to create a new instance of the DialogFragment
        public static EditProductDialogFragment newInstance(String currentPrice, Integer productId, int position) {
            // putInt unboxes productId, so a null id throws NullPointerException here.
            EditProductDialogFragment fragment = new EditProductDialogFragment();
            Bundle args = new Bundle();
            args.putString("currentPrice", currentPrice);
            args.putInt("productId", productId);
            args.putInt("position", position);
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * Keeps the default dialog; its content comes from onCreateView.
         */
        @SuppressLint("ResourceAsColor")
        @NonNull
        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            return super.onCreateDialog(savedInstanceState);
        }

        @SuppressLint({"MissingInflatedId", "SetTextI18n"})
        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // Inflate the layout for the DialogFragment
            View view = inflater.inflate(R.layout.dialog_edit_product, container, false);
            // Without arguments the fields stay null, and the label shows "null".
            Bundle args = getArguments();
            if (args != null) {
                currentPrice = args.getString("currentPrice");
                productId = args.getInt("productId");
                position = args.getInt("position");
            }
            TextView textCurrentPrice = view.findViewById(R.id.textCurrentPrice);
            textCurrentPrice.setText("حداکثر قیمت سامانه : " + currentPrice);
            Button applyButton = view.findViewById(R.id.buttonApply);
            EditText newPrice = view.findViewById(R.id.editNewPrice);
            // The typed price is converted to ASCII digits and stripped of everything except
            // digits and dots, for example "۱۲,۵۰۰" becomes "12500". The maximum is cleaned the
            // same way, "15,000" becomes 15000. Input that still does not parse, such as an empty
            // field, makes the click do nothing.
            applyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Retrieve the new price from the EditText
                    String this_newprice = newPrice.getText().toString();
                    this_newprice = convertPersianNumbersToEnglish(this_newprice).replaceAll("[^\\d.]", "");
                    double myPrice;
                    try {
                        myPrice = Double.parseDouble(convertPersianNumbersToEnglish(this_newprice));
                    } catch (NumberFormatException e) {
                        return; // no price typed
                    }
                    // parse the system's maximum price for this product
                    String this_maxprice = currentPrice;
                    this_maxprice = this_maxprice.replaceAll("[^\\d.]", "");
                    double currentPriceDouble = Double.parseDouble(convertPersianNumbersToEnglish(this_maxprice));
                    // The new price may equal the maximum but not exceed it. 12500 against 15000
                    // is saved; 16000 only shows the rejection toast and the dialog stays open.
                    if( myPrice <= currentPriceDouble) {
                        // Save the new price
                        updateProductColumn(String.valueOf(productId), "myprice", myPrice);

                        // Confirm the update
                        Toast.makeText(getContext(), "قیمت این محصول ویرایش شد", Toast.LENGTH_LONG).show();

                        // Dismiss the DialogFragment after the action is done
                        dismiss();
                        refreshActivity(getContext(),position);
                    } else{
                        Toast.makeText(getContext(), "قیمت پیشنهادی شما نمی تواند از قیمت سامانه بیشتر باشد", Toast.LENGTH_LONG).show();
                    }
                }
            });

            return view;
        }

        /**
         * Opens its own helper and manager, updates the given column of the product_new row whose
         * productid matches, and closes both.
         */
        public void updateProductColumn(String productId, String priceColumn, double newValue) {
            String tableName = "product_new";
            // Specify the new value for priceColumn
            ContentValues values = new ContentValues();
            values.put(priceColumn, newValue);
            // Define the selection criteria for the row you want to update
            String whereClause = "productid = ?";
            String[] whereArgs = {productId};

            // open database connection
            DataBase.SaminDB newdbHelper = new DataBase.SaminDB(getContext());
            newdbHelper.getWritableDatabase();

            DataBase.MyDataManager newmyDataManager = new DataBase.MyDataManager(getContext());
            newmyDataManager.open();

            // Update the data
            newmyDataManager.updateData(tableName, priceColumn, String.valueOf(newValue), whereClause, whereArgs);

            // close the  database connection
            newmyDataManager.close();
            newdbHelper.close();
        }

    }

    /**
     * Works out the total for a weighed purchase as (product weight minus box weight) times the
     * price per kilo. The total is updated each time either weight field changes, and the buy
     * button adds the result as a row to the sale basket.
     */
    public static class BuyProductDialogFragment extends DialogFragment {

        private String currentPrice;
        /**
         * Stays 0 when no arguments were given.
         */
        private int productId;

        @SuppressLint("ResourceAsColor")
        @NonNull
        @Override
        public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
            return super.onCreateDialog(savedInstanceState);
        }

        public static BuyProductDialogFragment newInstance(String currentPrice, int productId) {
            BuyProductDialogFragment fragment = new BuyProductDialogFragment();
            Bundle args = new Bundle();
            args.putString("currentPrice", currentPrice);
            args.putInt("productId", productId);
            fragment.setArguments(args);
            return fragment;
        }

        @SuppressLint({"MissingInflatedId", "SetTextI18n"})
        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            // Inflate the layout for the DialogFragment
            View view = inflater.inflate(R.layout.dialog_buy_product, container, false);

            Bundle args = getArguments();
            if (args != null) {
                currentPrice = args.getString("currentPrice");
                productId = args.getInt("productId");
            }
            TextView thisprice = view.findViewById(R.id.bdpricelabel);
            thisprice.setText("قیمت هر کیلو : " + currentPrice);

            EditText Productweigth = view.findViewById(R.id.bdinputedit1);
            EditText Boxweigth = view.findViewById(R.id.bdinputedit2);
            TextView finalprice = view.findViewById(R.id.bdfinalprice);
            String weight = String.valueOf(Productweigth.getText());
            String boxWeight = String.valueOf(Boxweigth.getText());
            Productweigth.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                // The price has its commas stripped, and both weights are converted to ASCII
                // digits and stripped of other characters. For example, price "45,000", weight
                // "۱۲.۵" and box "1.5" give (12.5 - 1.5) * 45000 = "495000", since "#.##" adds no
                // grouping. A box heavier than the product gives a negative total, and a weight
                // such as "1.2.3" fails to parse and leaves the total empty.
                @Override
                public void afterTextChanged(Editable editable) {
                    String productWeightText = Productweigth.getText().toString();
                    String boxWeightText = Boxweigth.getText().toString();
                    String this_product_priceDots = currentPrice;
                    this_product_priceDots = this_product_priceDots.replaceAll("[^\\d.]", "");

                    productWeightText = convertPersianNumbersToEnglish(productWeightText).replaceAll("[^\\d.]", "");
                    boxWeightText = convertPersianNumbersToEnglish(boxWeightText).replaceAll("[^\\d.]", "");

                    String this_product_price = convertPersianNumbersToEnglish(this_product_priceDots);
                    String productWeight = convertPersianNumbersToEnglish(productWeightText);
                    String boxWeight = convertPersianNumbersToEnglish(boxWeightText);

                    // With no product weight, or one that doesn't parse, no total is shown. An
                    // empty box weight counts as 0.
                    finalprice.setText("");
                    if (!productWeight.isEmpty()) {
                        try {
                            double current_price = Double.parseDouble(this_product_price);
                            double productWeightValue = Double.parseDouble(productWeight);
                            double boxWeightValue = 0;

                            if (!boxWeight.isEmpty()) {
                                boxWeightValue = Double.parseDouble(boxWeight);
                            }
                            double finalweight = productWeightValue - boxWeightValue;
                            double calculatedPrice = finalweight * current_price;

                            DecimalFormat df = new DecimalFormat("#.##");
                            String finalPrice = df.format(calculatedPrice);

                            // Set the calculated price to the finalprice TextView
                            finalprice.setText(finalPrice);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            // The same calculation as the product weight watcher, so the total updates whichever
            // field the user edits; the two copies must be changed together.
            Boxweigth.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    String productWeightText = Productweigth.getText().toString();
                    String boxWeightText = Boxweigth.getText().toString();
                    String this_product_priceDots = currentPrice;
                    this_product_priceDots = this_product_priceDots.replaceAll("[^\\d.]", "");

                    productWeightText = convertPersianNumbersToEnglish(productWeightText).replaceAll("[^\\d.]", "");
                    boxWeightText = convertPersianNumbersToEnglish(boxWeightText).replaceAll("[^\\d.]", "");

                    String this_product_price = convertPersianNumbersToEnglish(this_product_priceDots);
                    String productWeight = convertPersianNumbersToEnglish(productWeightText);
                    String boxWeight = convertPersianNumbersToEnglish(boxWeightText);

                    finalprice.setText("");
                    if (!productWeight.isEmpty()) {
                        try {
                            double current_price = Double.parseDouble(this_product_price);
                            double productWeightValue = Double.parseDouble(productWeight);
                            double boxWeightValue = 0;

                            if (!boxWeight.isEmpty()) {
                                boxWeightValue = Double.parseDouble(boxWeight);
                            }
                            double finalweight = productWeightValue - boxWeightValue;
                            double calculatedPrice = finalweight * current_price;

                            DecimalFormat df = new DecimalFormat("#.##");
                            String finalPrice = df.format(calculatedPrice);

                            // Set the calculated price to the finalprice TextView
                            finalprice.setText(finalPrice);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            thisprice.setText( currentPrice);

            TextView buyButton = view.findViewById(R.id.buttonBuy);
            buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The shown total is the gate: it must be present and not negative. A total of
                    // zero, as when both weights are equal, still passes.
                    String shown_total = finalprice.getText().toString();
                    if (shown_total.isEmpty() || shown_total.startsWith("-")) {
                        Toast.makeText(view.getContext(), "وزن کالا را درست وارد کنید", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // open database connection
                    DataBase.SaminDB newdbHelper = new DataBase.SaminDB(view.getContext());
                    newdbHelper.getWritableDatabase();

                    DataBase.MyDataManager newmyDataManager = new DataBase.MyDataManager(view.getContext());
                    newmyDataManager.open();

                    // The stored weights are the raw field texts with only digit conversion and
                    // comma removal applied, unlike the cleaned copies used for the total.
                    String this_product_weigth = convertPersianNumbersToEnglish(Productweigth.getText().toString());
                    String this_product_gross_weigth = convertPersianNumbersToEnglish(Boxweigth.getText().toString());
                    String this_current_price = convertPersianNumbersToEnglish(currentPrice);
                    String this_final_price = convertPersianNumbersToEnglish( finalprice.getText().toString());

                    this_current_price = this_current_price.replace(",", "");
                    this_product_weigth = this_product_weigth.replace(",", "");
                    this_product_gross_weigth = this_product_gross_weigth.replace(",", "");
                    this_final_price = this_final_price.replace(",", "");

                    // Create a new ContentValues object to hold the values for insertion.
                    ContentValues values = new ContentValues();
                    // One basket row records the product, both weights, the price per kilo and the
                    // computed total, all as strings except the id.
                    values.put("productid", productId);
                    values.put("weight", this_product_weigth);
                    values.put("gross_weight", this_product_gross_weigth);
                    values.put("base_price", this_current_price);
                    values.put("total_price", this_final_price);

                    // Call the insertData method to insert a new row into the table.
                    newmyDataManager.insertData("sale_basket_plus", values);

                    newmyDataManager.close();
                    newdbHelper.close();
                    // Reload the activity so the basket buttons reflect the new item
                    refreshActivity(getContext(),0);
                    // Passing position 0 to refreshActivity makes the restarted grid start at the
                    // top. The dialog is dismissed after the new instance has been started.
                    dismiss();
                }
            });
            return view;
        }
    }
}
