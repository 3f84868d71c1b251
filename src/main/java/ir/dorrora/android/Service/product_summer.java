/*
 * Shows the products of category "5" in a two-column grid, with tab and menu navigation to other
 * product screens and a title search. onCreate reads the rows once into parallel lists, formats
 * the prices into ProductModel objects and hands them to ProductAdapter, which filters and binds
 * them. Each card's favourite toggle, and the edit and buy dialogs, write straight to the local
 * database and then call refreshActivity. refreshActivity restarts this screen with a scroll
 * position, so the grid and the basket buttons are rebuilt from the new data. The sale-basket
 * cursor read in onCreate stays open until onDestroy so the basket buttons can check it on each
 * click.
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
 * Screen for one product category; any change to the shown data is made visible by restarting the
 * activity rather than by updating the adapter in place.
 */
public class product_summer extends AppCompatActivity {
    private Cursor cursor1; // the sale basket, read in onCreate and closed in onDestroy

    /**
     * Row holding the basket buttons; it is made visible only when the sale basket has rows, and
     * the layout decides its starting visibility.
     */
    private LinearLayout salebuttonlayout;
    /**
     * Category tabs; this screen styles summer_product_menu as the active one, and each tab opens
     * its own activity.
     */
    private TextView all_product_menu, my_product_menu , frout_product_menu , vegtable_product_menu , summer_product_menu;
    private SearchView searchView;
    private RecyclerView recyclerView;
    private ProductAdapter adapter;

    /**
     * Parallel lists filled together in onCreate, so index i of each refers to the same product
     * row; they must stay the same length for the model-building loop.
     */
    private ArrayList<String> images = new ArrayList<>();
    private ArrayList<String> productTitles = new ArrayList<>();
    private ArrayList<String> maxprices = new ArrayList<>();
    private ArrayList<String> myprices = new ArrayList<>();
    private ArrayList<Integer> ThisProductId = new ArrayList<>();
    private ArrayList<Integer> FavStatus = new ArrayList<>();
    private DataBase.SaminDB dbHelper;
    private SQLiteDatabase db;
    private DataBase.MyDataManager myDataManager;

    /**
     * Grid position to scroll back to after a restart; it is -1 when the starting intent has no
     * POSITION_KEY extra.
     */
    private Integer ScrollPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_summer);

        // The action bar is hidden because the layout supplies its own toolbar, filled just below.
        getSupportActionBar().hide();

        // Date and remaining-time labels come from the UserInfo preferences; a missing key shows
        // an empty label.
        SharedPreferences sharedPreferences = getSharedPreferences("UserInfo", MODE_PRIVATE);
        View toolbarView = findViewById(R.id.main_toolbar);
        TextView today_date = toolbarView.findViewById(R.id.navtoday_date);
        TextView remain_time = toolbarView.findViewById(R.id.navmarket_time);
        today_date.setText(sharedPreferences.getString("today_date", ""));
        remain_time.setText(sharedPreferences.getString("remain_time", ""));

        recyclerView = findViewById(R.id.recyclerView);
        // Two cards per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2)); // 2 columns

        all_product_menu = findViewById(R.id.all_product_menu);
        my_product_menu = findViewById(R.id.my_product_menu);
        frout_product_menu = findViewById(R.id.frout_product_menu);
        vegtable_product_menu = findViewById(R.id.vegtable_product_menu);
        summer_product_menu = findViewById(R.id.summer_product_menu);

        // Marks the summer tab as the current one with white text on the success background.
        int activeTextColor = getResources().getColor(R.color.white);
        summer_product_menu.setTextColor(activeTextColor);
        summer_product_menu.setBackgroundResource(R.drawable.success_design);

        salebuttonlayout = findViewById(R.id.salebuttonlayout);

        Intent callerIntent = getIntent();
        if (callerIntent != null) {
            // refreshActivity passes the position through this extra; -1 means no scroll.
            ScrollPosition = callerIntent.getIntExtra("POSITION_KEY", -1);
        }

        all_product_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(product_summer.this, Product.class);
                startActivity(intent);
            }
        });

        my_product_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(product_summer.this, MyProduct.class);
                startActivity(intent);
            }
        });

        frout_product_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(product_summer.this, product_frout.class);
                startActivity(intent);
            }
        });

        vegtable_product_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(product_summer.this, product_vegtables.class);
                startActivity(intent);
            }
        });

        summer_product_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a fresh copy of this same screen on top of the current one.
                Intent intent = new Intent(product_summer.this, product_summer.class);
                startActivity(intent);
            }
        });

        searchView = findViewById(R.id.searchView);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Runs on every keystroke, so the grid narrows as the user types; the adapter must
                // already exist, which holds once onCreate has returned.
                adapter.getFilter().filter(newText);  // Filter the RecyclerView based on search text
                return true;
            }
        });

        // The helper and the data manager opened here are closed in onDestroy.
        dbHelper = new DataBase.SaminDB(getApplicationContext());
        db = dbHelper.getWritableDatabase();
        myDataManager = new DataBase.MyDataManager(getApplicationContext());
        myDataManager.open();

        // Each row gives title, both prices, icon path, product id and favourite flag; an empty or
        // null cursor shows a message instead and leaves the lists empty, so the grid is empty
        // too.
        Cursor cursor = myDataManager.getProductsByCategory("5");
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String title    = cursor.getString(cursor.getColumnIndex("title"));
                String myprice  = cursor.getString(cursor.getColumnIndex("myprice"));
                String maxprice = cursor.getString(cursor.getColumnIndex("maxprice"));
                String iconpath = cursor.getString(cursor.getColumnIndex("iconurl"));
                // The stored icon value is a relative path, so a fixed base URL is put in front
                // before Picasso loads it.
                String iconurl = "https://catalog.example/" + iconpath;

                Integer thisproductid = cursor.getInt(cursor.getColumnIndex("productid"));
                Integer thisfavstatus = cursor.getInt(cursor.getColumnIndex("favourit_status"));

                productTitles.add(title);
                maxprices.add(maxprice);
                myprices.add(myprice);
                images.add(iconurl);

                ThisProductId.add(thisproductid);
                FavStatus.add(thisfavstatus);
            } while (cursor.moveToNext());
        } else {
            Toast.makeText(this, "\u0645\u062d\u0635\u0648\u0644\u06cc \u0628\u0631\u0627\u06cc \u0627\u06cc\u0646 \u062f\u0633\u062a\u0647 \u062b\u0628\u062a \u0646\u0634\u062f\u0647 \u0627\u0633\u062a", Toast.LENGTH_LONG).show();
        }
        // Rows were copied into the lists, so the cursor can be closed at once.
        if (cursor != null) cursor.close();

        // Trims the stored price to at most two decimals and drops trailing zeros, for example
        // "12000.750" becomes "12000.75" and "12000.00" becomes "12000".
        DecimalFormat df = new DecimalFormat("#.##");



        List<ProductModel> productList = new ArrayList<>();
        // Builds one ProductModel per row from the parallel lists; prices are parsed as doubles
        // here, so they must be numeric text.
        for (int i = 0; i < productTitles.size(); i++) {

            String title    = productTitles.get(i);

            String maxprice = maxprices.get(i);
            String maxprice_result = df.format(Double.parseDouble(maxprice));

            String myprice   = myprices.get(i);
            String myprice_result = df.format(Double.parseDouble(myprice));

            String image    = images.get(i);

            Integer productId = ThisProductId.get(i);

            Integer favstatus = FavStatus.get(i);

            ProductModel product = new ProductModel(title, maxprice_result, myprice_result, image, productId, favstatus);
            productList.add(product);
        }

        // The application context is kept in the adapter for its filter messages; dialogs are
        // opened from the clicked view's context instead.
        adapter = new ProductAdapter(getApplicationContext(), productList);
        recyclerView.setAdapter(adapter);

        // Posted so the scroll runs after the RecyclerView has laid out its items; a restart from
        // the buy dialog passes 0, which scrolls to the top.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (ScrollPosition < 0) return;
                else recyclerView.smoothScrollToPosition(ScrollPosition);
            }
        });

        TextView saletrigger = findViewById(R.id.saletrigger);
        TextView salebasket = findViewById(R.id.salebasket);

        // Kept as a field so both basket buttons can test its row count later; it is closed in
        // onDestroy.
        cursor1 = myDataManager.getSaleBasket();
        // A non-empty basket shows the button row and gives the two buttons active colours;
        // otherwise both get the light style with black text.
        if (cursor1 != null && cursor1.getCount() > 0) {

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

        // Both basket buttons open the payment screen and differ only in the tabmode extra; an
        // empty basket shows a message instead.
        saletrigger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The count comes from the cursor read in onCreate, so it reflects the basket as
                // it was when this screen was built, and refreshActivity is what updates it.
                if (cursor1 != null && cursor1.getCount() > 0) {
                    // Get the current context from the view and start the payment activity
                    Intent intent = new Intent(v.getContext(), payment.class);
                    // Tells the payment screen to open on its sale tab.
                    intent.putExtra("tabmode", "sale");
                    v.getContext().startActivity(intent);
                } else {
                    Toast.makeText(getApplicationContext(), "\u0633\u0628\u062f \u062e\u0631\u06cc\u062f \u0634\u0645\u0627 \u062e\u0627\u0644\u06cc \u0627\u0633\u062a", Toast.LENGTH_SHORT).show();
                }


            }
        });
        salebasket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (cursor1 != null && cursor1.getCount() > 0) {
                    // Get the current context from the view and start the payment activity
                    Intent intent = new Intent(v.getContext(), payment.class);
                    // Same as the sale button, but opens the payment screen on its basket tab.
                    intent.putExtra("tabmode", "basket");
                    v.getContext().startActivity(intent);
                } else {
                    Toast.makeText(getApplicationContext(), "\u0633\u0628\u062f \u062e\u0631\u06cc\u062f \u0634\u0645\u0627 \u062e\u0627\u0644\u06cc \u0627\u0633\u062a", Toast.LENGTH_SHORT).show();
                }


            }
        });

    }

    /**
     * Replaces each Extended Arabic-Indic digit (U+06F0 to U+06F9) with the ASCII digit of the
     * same value and keeps every other character, so "۱۲,۵" becomes "12,5"; null and empty input
     * are returned unchanged. Callers run it before Double.parseDouble, which accepts ASCII
     * digits.
     */
    private static String convertPersianNumbersToEnglish(String input) {
        if (input == null || input.isEmpty()) {
            return input;
        }

        StringBuilder englishNumbers = new StringBuilder();
        // Works one char at a time; characters outside the ten cases fall to default and are
        // copied as they are.
        for (char c : input.toCharArray()) {
            switch (c) {
                case '\u06f0':
                    englishNumbers.append('0');
                    break;
                case '\u06f1':
                    englishNumbers.append('1');
                    break;
                case '\u06f2':
                    englishNumbers.append('2');
                    break;
                case '\u06f3':
                    englishNumbers.append('3');
                    break;
                case '\u06f4':
                    englishNumbers.append('4');
                    break;
                case '\u06f5':
                    englishNumbers.append('5');
                    break;
                case '\u06f6':
                    englishNumbers.append('6');
                    break;
                case '\u06f7':
                    englishNumbers.append('7');
                    break;
                case '\u06f8':
                    englishNumbers.append('8');
                    break;
                case '\u06f9':
                    englishNumbers.append('9');
                    break;

                default:
                    englishNumbers.append(c);
                    break;
            }
        }
        return englishNumbers.toString();
    }

    /**
     * Closes the basket cursor first, then the data manager and the helper opened in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (cursor1 != null) cursor1.close();
        myDataManager.close();
        dbHelper.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.product_right_side_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each menu id starts the matching screen and returns true to mark the item as handled;
        // unknown ids go to the superclass.
        int id = item.getItemId();

        if (id == R.id.product_menu_all) {

            Intent intent = new Intent(this, Product.class);
            startActivity(intent);
            return true;

        }if (id == R.id.product_menu_frout) {

            Intent intent = new Intent(this, product_frout.class);
            startActivity(intent);
            return true;

        }if (id == R.id.product_menu_vegtable) {

            Intent intent = new Intent(this, product_vegtables.class);
            startActivity(intent);
            return true;

        }if (id == R.id.product_menu_summer) {

            Intent intent = new Intent(this, product_summer.class);
            startActivity(intent);
            return true;

        }if (id == R.id.product_menu_my) {

            Intent intent = new Intent(this, MyProduct.class);
            startActivity(intent);
            return true;

        }if ((id == R.id.product_menu_home) || (id == R.id.product_menu_pricerefresh)) {

            // The home item and the price-refresh item both open the home screen.
            Intent intent = new Intent(this, home.class);
            startActivity(intent);
            return true;

        }if (id == R.id.product_menu_exit) {

            // Calls deleteData on the user table with null where clause and arguments, then opens
            // the start screen.
            myDataManager.deleteData("user", null, null);
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            return true;

        } if (id == R.id.product_menu_all) {

            return true;

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Finishes the given activity and starts a new instance of it with position in POSITION_KEY,
     * so onCreate reloads everything and scrolls back to that card. It acts only when the context
     * is a product_summer activity; any other context gets a short message and nothing is
     * restarted.
     */
    public static void refreshActivity(Context context , Integer position) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;

            // An exact class match, so a subclass or another product screen is not restarted.
            if (activity.getClass() == product_summer.class) {
                activity.finish();

                // The new intent is built before the old activity goes away, and finish only
                // schedules its end, so startActivity still works.
                Intent intent = new Intent(context, activity.getClass());
                intent.putExtra("POSITION_KEY",position);
                context.startActivity(intent);

                // Passing 0 and 0 removes the transition animation, so the restart looks like an
                // in-place refresh.
                activity.overridePendingTransition(0, 0);
            } else {
                Toast.makeText(context, "Wrong Activity to Refresh", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(context, "Context is not an Activity", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Puts charactersToRemove inside a regex character class and deletes every match, for example
     * input "1,234" with "," gives "1234".
     */
    public static String removeCharacters(String input, String charactersToRemove) {
        return input.replaceAll("[" + charactersToRemove + "]", "");
    }

    /**
     * Plain holder for one product card; prices are kept as the text formatted in onCreate and are
     * parsed again when bound.
     */
    public static class ProductModel {
        private String title;
        private String maxprice;
        private String myprice;
        private String image;
        private Integer productId;
        private Integer favstatus;

        /**
         * Arguments follow the order onCreate passes them: title, max price, own price, image URL,
         * product id, favourite flag.
         */
        public ProductModel(String title, String maxprice, String myprice, String image , Integer productId , Integer favstatus) {
            this.title = title;
            this.maxprice = maxprice;
            this.myprice = myprice;
            this.image = image;
            this.productId = productId;
            this.favstatus = favstatus;
        }

        public String getTitle() { return title; }
        public String getMaxPrice() { return maxprice; }
        public String getMyPrice() { return myprice; }
        public Integer getFavStatus() { return favstatus; }
        public String getImage() { return image; }
        public Integer getProductId() { return productId; }
    }
    /**
     * The superclass finishes this screen, and then the home screen is started in its place.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        Intent intent = new Intent(this, home.class);
        startActivity(intent);

    }


    /**
     * Binds ProductModel items to grid cards and filters them by title. It keeps the full list and
     * a filtered list, and every binding and count uses the filtered one.
     */
    public static class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ViewHolder> implements Filterable {

        private Context mContext;
        private List<ProductModel> productList;
        private List<ProductModel> productListFiltered; // List for filtered items

        /**
         * Both lists start as the same object; the filter replaces productListFiltered with a new
         * list or with the full list again.
         */
        public ProductAdapter(Context context, List<ProductModel> productList) {
            mContext = context;
            this.productList = productList;
            this.productListFiltered = productList; // Initially, the filtered list is the full list
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Card layout inflated without attaching, as RecyclerView adds it to the parent
            // itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item, parent, false);

            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Reads from the filtered list, so position is an index into the current search
            // result, not into the full list.
            ProductModel product = productListFiltered.get(position);
            holder.titleTextView.setText(product.getTitle());
            // Selecting the title lets a long, marquee-style title scroll.
            holder.titleTextView.setSelected(true);

            // Whole-number format with grouping, for example 12000.75 shows as "12,001" where the
            // locale uses a comma separator; DecimalFormat rounds half-even.
            DecimalFormat decimalFormat = new DecimalFormat("#,##0");

            // maxprice parsing
            String this_maxprice = product.getMaxPrice().replaceAll("[^\\d.]", "");
            // Stripping everything but digits and dots first turns "12000.75" into itself and
            // "12,000" into "12000", and the digit conversion then yields text that parseDouble
            // accepts.
            this_maxprice = convertPersianNumbersToEnglish(this_maxprice);
            double value_maxprice = Double.parseDouble(this_maxprice);
            String formatted_maxprice = decimalFormat.format(value_maxprice);
            holder.priceTextView.setText(formatted_maxprice);

            // myprice parsing
            String this_myprice = product.getMyPrice().replaceAll("[^\\d.]", "");
            this_myprice = convertPersianNumbersToEnglish(this_myprice);
            double value_myprice = Double.parseDouble(this_myprice);
            String formatted_myprice = decimalFormat.format(value_myprice);
            holder.mypriceTextView.setText(formatted_myprice);

            // A flag of 1 marks the product as already in the user's list, so the icon offers
            // removal; any other value shows the add icon.
            if (product.getFavStatus() == 1){
                holder.pinProductImageView.setImageResource(R.drawable.trash1);
            } else {
                holder.pinProductImageView.setImageResource(R.drawable.greenplus);
            }




            // Use Picasso to load the image from the URL into the ImageView
            Picasso.get()
                    .load(product.getImage())
                    .placeholder(R.drawable.loading) // Placeholder image while loading
                    .error(R.drawable.offline_first_app) // Error image if loading fails
                    .into(holder.imageView);

            // Set click listener on the ImageView to open the dialog
            holder.editProductImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition(); // Get the position of the clicked item
                    String currentPrice = holder.priceTextView.getText().toString(); // Get the price from the clicked card
                    Integer productId = product.getProductId(); // Get the productId from the clicked item

                    // Create a new instance of the DialogFragment with the currentPrice and productId
                    EditProductDialogFragment dialogFragment = EditProductDialogFragment.newInstance(currentPrice, productId,position);
                    // The cast needs the card's context to be an AppCompatActivity, which holds
                    // when the card belongs to this screen's grid. The edit dialog gets the shown
                    // max price, so its limit is the rounded, grouped figure on the card.
                    dialogFragment.show(((AppCompatActivity) v.getContext()).getSupportFragmentManager(), "EditProductDialogFragment");
                }
            });


            // Set click listener on the buy button to open the dialog
            holder.buyProductButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String myPrice = holder.mypriceTextView.getText().toString(); // Get the price from the clicked card
                    Integer productId = product.getProductId(); // Get the productId from the clicked item

                    // Create a new instance of the DialogFragment with the myPrice and productId
                    BuyProductDialogFragment dialogFragment = BuyProductDialogFragment.newInstance(myPrice, productId);
                    dialogFragment.show(((AppCompatActivity) v.getContext()).getSupportFragmentManager(), "BuyProductDialogFragment");
                }
            });

            // Toggles the favourite flag in the database and restarts the screen at this card,
            // since the adapter's models are not changed in memory.
            holder.pinProductImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Read at click time, because the position the card was bound at can change as
                    // items are filtered.
                    Integer position = holder.getAdapterPosition();
                    String productId = String.valueOf(product.getProductId());

                    Integer favstatus = product.getFavStatus();
                    String NewValue = "1";
                    // Flips the stored flag: 1 becomes "0" and anything else becomes "1", each
                    // with its own message.
                    if (favstatus == 1) {
                        NewValue = "0";
                        Toast.makeText(v.getContext(), "\u0627\u0632 \u0644\u06cc\u0633\u062a \u06a9\u0627\u0644\u0627\u0647\u0627\u06cc \u0645\u0646 \u062d\u0630\u0641 \u0634\u062f", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(v.getContext(), "\u0628\u0647 \u0644\u06cc\u0633\u062a \u06a9\u0627\u0644\u0627\u0647\u0627\u06cc \u0645\u0646 \u0627\u0636\u0627\u0641\u0647 \u0634\u062f", Toast.LENGTH_LONG).show();
                    }

                    String tableName = "product_new";
                    String whereClause = "productid = ?";
                    ContentValues values = new ContentValues();
                    values.put("favourit_status", NewValue);
                    String[] whereArgs = {productId};
                    // A helper and data manager are opened only for this write and closed right
                    // after it.
                    DataBase.SaminDB newdbHelper = new DataBase.SaminDB(v.getContext());
                    newdbHelper.getWritableDatabase();
                    DataBase.MyDataManager newmyDataManager = new DataBase.MyDataManager(v.getContext());
                    newmyDataManager.open();
                    // Updates favourit_status to the new value in product_new for the row whose
                    // productid matches.
                    newmyDataManager.updateData(tableName, "favourit_status", NewValue, whereClause, whereArgs);
                    newmyDataManager.close();
                    newdbHelper.close();

                    // Restarts the screen so the new flag and icon are read back from the
                    // database.
                    refreshActivity(v.getContext() , position);

                }
            });

        }


        @Override
        public int getItemCount() {
            // Matches onBindViewHolder, which also indexes the filtered list.
            return productListFiltered.size(); // Count of the filtered list
        }

        @Override
        public Filter getFilter() {
            // A new Filter is made on each call; Android runs performFiltering on a worker thread
            // and publishResults on the main thread.
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // The query is lower-cased and trimmed, so " Apple " matches a title such as
                    // "Green apple" by substring.
                    String charString = constraint.toString().toLowerCase().trim();
                    List<ProductModel> result;

                    // An empty query hands back the full list itself, which shows every product
                    // again.
                    if (charString.isEmpty()) {
                        result = productList; // If no search, return all data
                    } else {
                        ArrayList<ProductModel> filteredList = new ArrayList<>();
                        for (ProductModel item : productList) {
                            // Filter based on the 'title' field
                            if (item.getTitle().toLowerCase().contains(charString)) {
                                filteredList.add(item);
                            }
                        }
                        result = filteredList;
                    }

                    FilterResults filterResults = new FilterResults();
                    filterResults.values = result;
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // An empty result also shows a toast.
                    productListFiltered = (List<ProductModel>) results.values;
                    // Shows a short message when nothing matches, then redraws the grid from the
                    // new list.
                    if (productListFiltered.isEmpty()) {
                        Toast.makeText(mContext, "\u0645\u062d\u0635\u0648\u0644\u06cc \u0628\u0627 \u0627\u06cc\u0646 \u062c\u0633\u062a\u062c\u0648 \u0648\u062c\u0648\u062f \u0646\u062f\u0627\u0631\u062f", Toast.LENGTH_SHORT).show();
                    }
                    notifyDataSetChanged(); // Update the RecyclerView with the filtered data
                }
            };
        }

        /**
         * Holds each card's views so binding does not search the layout again.
         */
        public static class ViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;
            TextView titleTextView , priceTextView , mypriceTextView;
            ImageView editProductImageView , pinProductImageView;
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

    // Dialog Fragment class inside the same file
    public static class EditProductDialogFragment extends DialogFragment {
        /**
         * Filled from the fragment arguments in onCreateView; the arguments Bundle is kept when
         * the system recreates the fragment.
         */
        private String currentPrice;
        private Integer productId, position; // Variable to store the productId

        // Static method to create a new instance with the current price and productId
        public static EditProductDialogFragment newInstance(String currentPrice, Integer productId, int position) {
            // The values travel in the arguments Bundle, not a constructor, so a recreated
            // fragment still has them.
            EditProductDialogFragment fragment = new EditProductDialogFragment();
            Bundle args = new Bundle();
            args.putString("currentPrice", currentPrice); // Pass the current price
            args.putInt("productId", productId); // Pass the productId
            args.putInt("position", position);
            fragment.setArguments(args); // Set the arguments to the fragment
            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Using default behavior to create the dialog without setting a custom style.
            return super.onCreateDialog(savedInstanceState);
        }

        /**
         * Shows the card's max price and accepts a new own price, which is saved only if it does
         * not exceed that max.
         */
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Inflate the layout for the dialog
            View view = inflater.inflate(R.layout.dialog_edit_product, container, false);

            // Retrieve the current price, productId, and position from the arguments
            Bundle args = getArguments();
            // With no arguments the fields stay null, and the label shows "null" after its prefix.
            if (args != null) {
                currentPrice = args.getString("currentPrice");
                productId = args.getInt("productId"); // Retrieve the productId
                position = args.getInt("position");
            }

            // Set the current price to the TextView
            TextView textCurrentPrice = view.findViewById(R.id.textCurrentPrice);
            // The label is a fixed prefix followed by the price text as shown on the card.
            textCurrentPrice.setText("\u062d\u062f\u0627\u06a9\u062b\u0631 \u0642\u06cc\u0645\u062a \u0633\u0627\u0645\u0627\u0646\u0647 : " + currentPrice);

            Button applyButton = view.findViewById(R.id.buttonApply);
            EditText newPrice = view.findViewById(R.id.editNewPrice);

            applyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Keep only digits and dots from the input
                    String this_newprice = newPrice.getText().toString();
                    // Converts digits to ASCII and keeps only digits and dots, so "۹,۵۰۰" becomes
                    // "9500".
                    this_newprice = convertPersianNumbersToEnglish(this_newprice).replaceAll("[^\\d.]", "");
                    this_newprice = convertPersianNumbersToEnglish(this_newprice);
                    double myPrice;
                    // An empty or unparsable entry, such as "" or "1.2.3", ends the click without
                    // a message and leaves the dialog open.
                    try {
                        myPrice = Double.parseDouble(this_newprice);
                    } catch (NumberFormatException e) {
                        return; // no price typed
                    }

                    // The card text such as "12,001" becomes 12001.0 after commas are stripped.
                    String max_valid_price = currentPrice;
                    max_valid_price = max_valid_price.replaceAll("[^\\d.]", "");
                    max_valid_price = convertPersianNumbersToEnglish(max_valid_price);
                    double currentPriceDouble = Double.parseDouble(max_valid_price);

                    // Equal to the max is allowed: with a max of 12001, 9500 is saved and 12500
                    // gets the rejection message.
                    if (myPrice <= currentPriceDouble) {
                        updateProductColumn(String.valueOf(productId), "myprice", myPrice);
                        Toast.makeText(EditProductDialogFragment.this.getContext(), "\u0642\u06cc\u0645\u062a \u0627\u06cc\u0646 \u0645\u062d\u0635\u0648\u0644 \u0648\u06cc\u0631\u0627\u06cc\u0634 \u0634\u062f", Toast.LENGTH_LONG).show();
                        dismiss();// Close the dialog
                        // Restarts the screen at the edited card so it shows the stored own price.
                        refreshActivity(EditProductDialogFragment.this.getContext() , position);
                    } else {
                        Toast.makeText(EditProductDialogFragment.this.getContext(), "\u0642\u06cc\u0645\u062a \u067e\u06cc\u0634\u0646\u0647\u0627\u062f\u06cc \u0634\u0645\u0627 \u0646\u0645\u06cc \u062a\u0648\u0627\u0646\u062f \u0627\u0632 \u0642\u06cc\u0645\u062a \u0633\u0627\u0645\u0627\u0646\u0647 \u0628\u06cc\u0634\u062a\u0631 \u0628\u0627\u0634\u062f", Toast.LENGTH_LONG).show();
                    }

                }
            });

            return view;
        }

        /**
         * Writes newPrice as text in priceColumn of product_new for the matching productid, using
         * a helper and data manager opened only for this call; 9500 is written as "9500.0".
         */
        public void updateProductColumn(String productId, String priceColumn, double newPrice) {
            String tableName = "product_new";
            ContentValues values = new ContentValues();
            values.put(priceColumn, newPrice);
            String whereClause = "productid = ?";
            String[] whereArgs = {productId};

            DataBase.SaminDB newdbHelper = new DataBase.SaminDB(getContext());
            newdbHelper.getWritableDatabase();
            DataBase.MyDataManager newmyDataManager = new DataBase.MyDataManager(getContext());
            newmyDataManager.open();
            newmyDataManager.updateData(tableName, priceColumn, String.valueOf(newPrice), whereClause, whereArgs);
            newmyDataManager.close();
            newdbHelper.close();
        }

    }


        /**
         * Dialog that works out the cost of a weighed purchase and adds it as a row to the
         * sale_basket_plus table.
         */
        public static class BuyProductDialogFragment extends DialogFragment {
            private String currentPrice;
            /**
             * A primitive int, so it is 0 when the fragment has no arguments.
             */
            private int productId; // Variable to store the productId

            // Static method to create a new instance with the current price and productId
            public static BuyProductDialogFragment newInstance(String currentPrice, int productId) {
                BuyProductDialogFragment fragment = new BuyProductDialogFragment();
                Bundle args = new Bundle();
                args.putString("currentPrice", currentPrice);
                args.putInt("productId", productId); // Pass the productId
                fragment.setArguments(args);
                return fragment;
            }

            @Override
            public Dialog onCreateDialog(Bundle savedInstanceState) {
                // Using default behavior to create the dialog without setting a custom style.
                return super.onCreateDialog(savedInstanceState);
            }

            @Override
            public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
                // Inflate the layout for the dialog
                View view = inflater.inflate(R.layout.dialog_buy_product, container, false);

                // Retrieve the current price and productId from the arguments
                Bundle args = getArguments();
                if (args != null) {
                    currentPrice = args.getString("currentPrice");
                    productId = args.getInt("productId"); // Retrieve the productId
                }

                TextView thisprice = view.findViewById(R.id.bdpricelabel);
                // Label with a fixed prefix and the per-unit price text from the card; it is set
                // again lower down.
                thisprice.setText("\u0642\u06cc\u0645\u062a \u0647\u0631 \u06a9\u06cc\u0644\u0648 : " + currentPrice);
                EditText Productweigth = view.findViewById(R.id.bdinputedit1);
                EditText Boxweigth = view.findViewById(R.id.bdinputedit2);
                TextView finalprice = view.findViewById(R.id.bdfinalprice);

                String product_weigthdots = String.valueOf(Productweigth.getText());
                String product_boxweigthdots = String.valueOf(Boxweigth.getText());

                // Recomputes the total after each change to the product weight; the box-weight
                // watcher below repeats the same steps, so editing either field updates the total.
                Productweigth.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        // Not needed
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Not needed
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Get the text from both EditTexts
                        String productWeightText = Productweigth.getText().toString();
                        String boxWeightText = Boxweigth.getText().toString();

                        // Clean the input strings for the Price
                        String this_product_priceDots = currentPrice;
                        // Turns the card price "9,500" into "9500" before parsing.
                        this_product_priceDots = this_product_priceDots.replaceAll("[^\\d.]", "");
                        productWeightText = convertPersianNumbersToEnglish(productWeightText).replaceAll("[^\\d.]", "");
                        boxWeightText = convertPersianNumbersToEnglish(boxWeightText).replaceAll("[^\\d.]", "");

                        this_product_priceDots = convertPersianNumbersToEnglish(this_product_priceDots);
                        productWeightText = convertPersianNumbersToEnglish(productWeightText);
                        boxWeightText = convertPersianNumbersToEnglish(boxWeightText);

                        // Ensure the product weight is not empty
                        finalprice.setText("");
                        if (!productWeightText.isEmpty()) {
                            // An empty product weight shows no total. A value that doesn't parse,
                            // such as "1.2.3", is only logged and also shows none.
                            try {
                                // Parse the input values
                                double currentPriceDouble = Double.parseDouble(this_product_priceDots);
                                double productWeight = Double.parseDouble(productWeightText);

                                // Default box weight to 0 if it's empty
                                double boxWeight = 0.0;
                                if (!boxWeightText.isEmpty()) {
                                    boxWeight = Double.parseDouble(boxWeightText);
                                }

                                // Calculate the total product cost
                                double totalCost = (productWeight - boxWeight) * currentPriceDouble;

                                // Shows at most two decimals with no grouping, for example weight
                                // 12.5, box 0.5 and price 9500 give (12.5 - 0.5) * 9500 = 114000,
                                // shown as "114000".
                                DecimalFormat df = new DecimalFormat("#.##");

                                String result = df.format(totalCost);
                                finalprice.setText(result);

                            } catch (NumberFormatException e) {
                                // Handle the case where the input is not a valid number
                                e.printStackTrace();
                            }
                        }
                    }
                });

                // Same calculation as the product-weight watcher, run when the box weight changes.
                Boxweigth.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        // Not needed
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Not needed
                    }

                    // A box weight larger than the product weight gives a negative total, for
                    // example 1 - 2 at 9500 shows "-9500", which the buy button then refuses.
                    @Override
                    public void afterTextChanged(Editable s) {
                        // Get the text from both EditTexts
                        String productWeightText = Productweigth.getText().toString();
                        String boxWeightText = Boxweigth.getText().toString();

                        // Clean the input strings for the Price
                        String this_product_priceDots = currentPrice;
                        this_product_priceDots = this_product_priceDots.replaceAll("[^\\d.]", "");
                        productWeightText = convertPersianNumbersToEnglish(productWeightText).replaceAll("[^\\d.]", "");
                        boxWeightText = convertPersianNumbersToEnglish(boxWeightText).replaceAll("[^\\d.]", "");

                        this_product_priceDots = convertPersianNumbersToEnglish(this_product_priceDots);
                        productWeightText = convertPersianNumbersToEnglish(productWeightText);
                        boxWeightText = convertPersianNumbersToEnglish(boxWeightText);

                        // Ensure the product weight is not empty
                        finalprice.setText("");
                        if (!productWeightText.isEmpty()) {
                            try {
                                // Parse the input values
                                double currentPriceDouble = Double.parseDouble(this_product_priceDots);
                                double productWeight = Double.parseDouble(productWeightText);

                                // Default box weight to 0 if it's empty
                                double boxWeight = 0.0;
                                if (!boxWeightText.isEmpty()) {
                                    boxWeight = Double.parseDouble(boxWeightText);
                                }

                                // Calculate the total product cost
                                double totalCost = (productWeight - boxWeight) * currentPriceDouble;

                                DecimalFormat df = new DecimalFormat("#.##");

                                String result = df.format(totalCost);
                                finalprice.setText(result);

                            } catch (NumberFormatException e) {
                                // Handle the case where the input is not a valid number
                                e.printStackTrace();
                            }
                        }
                    }
                });


                // Set the current price to the TextView
                thisprice.setText(currentPrice);

                TextView buyButton = view.findViewById(R.id.buttonBuy);
                buyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String shown_total = finalprice.getText().toString();
                        // The shown total is the gate: an empty total, from a missing or
                        // unparsable weight, or a negative one stops the purchase with a message.
                        // A total of "0" still passes.
                        if (shown_total.isEmpty() || shown_total.startsWith("-")) {
                            Toast.makeText(v.getContext(), "وزن کالا را درست وارد کنید", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // A helper and data manager are opened just for this insert and closed
                        // after it.
                        DataBase.SaminDB newdbHelper = new DataBase.SaminDB(v.getContext());
                        newdbHelper.getWritableDatabase();
                        DataBase.MyDataManager newmyDataManager = new DataBase.MyDataManager(v.getContext());
                        newmyDataManager.open();

                        String this_product_weigth = Productweigth.getText().toString();
                        String this_product_gross_weigth = Boxweigth.getText().toString();
                        String this_current_price = currentPrice;
                        String this_final_price = finalprice.getText().toString();

                        // The raw field texts are saved, not the filtered ones used for the total,
                        // so only digit conversion and comma removal are applied to them.
                        this_current_price = convertPersianNumbersToEnglish(this_current_price);
                        this_product_weigth = convertPersianNumbersToEnglish(this_product_weigth);
                        this_product_gross_weigth = convertPersianNumbersToEnglish(this_product_gross_weigth);
                        this_final_price = convertPersianNumbersToEnglish(this_final_price);

                        // Grouping commas are removed, so "9,500" is stored as "9500".
                        this_current_price = this_current_price.replace(",", "");
                        this_product_weigth = this_product_weigth.replace(",", "");
                        this_product_gross_weigth = this_product_gross_weigth.replace(",", "");
                        this_final_price = this_final_price.replace(",", "");

                        // Holds product id, net and gross weight entries, unit price and total for
                        // one basket row.
                        ContentValues values = new ContentValues();
                        values.put("productid", productId);
                        values.put("weight", this_product_weigth);
                        values.put("gross_weight", this_product_gross_weigth);
                        values.put("base_price", this_current_price);
                        values.put("total_price", this_final_price);

                        // Each tap adds a new row, so buying the same product twice gives two
                        // rows.
                        newmyDataManager.insertData("sale_basket_plus", values);
                        newmyDataManager.close();
                        newdbHelper.close();
                        // Restarts the screen at position 0 so the basket buttons are rebuilt from
                        // the new basket rows and the grid scrolls to the top.
                        refreshActivity(BuyProductDialogFragment.this.getContext() , 0);


                        // Dismissed after the restart has been started, using the fragment's own
                        // reference.
                        dismiss();// Close the dialog
                    }
                });

                return view;
            }
        }



    }
