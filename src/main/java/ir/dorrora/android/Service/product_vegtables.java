/*
 * Shows one product category from the local SQLite store as a two-column grid, and lets the user
 * filter it by title, set their own price, toggle a favourite flag and add a weighed purchase to
 * the sale basket. onCreate reads the rows for category key "6" into parallel lists, builds
 * ProductModel objects from them and hands those to ProductAdapter. The adapter binds each row and
 * opens EditProductDialogFragment or BuyProductDialogFragment from the item buttons. Every write
 * goes straight to the database through a short-lived data manager, and then refreshActivity
 * finishes and restarts this activity with a row position, so the new instance rereads everything
 * and scrolls back. The activity's own database handles and the sale-basket cursor stay open from
 * onCreate until onDestroy.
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

import androidx.annotation.NonNull;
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
 * Screen for a single category; its state is rebuilt from the database on every start rather than
 * updated in place, because each edit ends in refreshActivity.
 */
public class product_vegtables extends AppCompatActivity {
    private Cursor cursor1; // the sale basket, read in onCreate and closed in onDestroy

    /**
     * Parallel lists filled in one pass over the category cursor; index i in each list belongs to
     * the same product, and the building loop in onCreate relies on all six having the same
     * length.
     */
    private ArrayList<String> images = new ArrayList<>();
    private ArrayList<String> productTitles = new ArrayList<>();
    private ArrayList<String> maxprices = new ArrayList<>();
    private ArrayList<String> myprices = new ArrayList<>();
    private ArrayList<Integer> ThisProductId = new ArrayList<>();
    private ArrayList<Integer> FavStatus = new ArrayList<>();
    private RecyclerView recyclerView;
    private SQLiteDatabase db;
    private DataBase.SaminDB dbHelper;
    private DataBase.MyDataManager myDataManager;
    private LinearLayout salebuttonlayout;

    private SearchView searchView;
    private TextView all_product_menu, my_product_menu, frout_product_menu, vegtable_product_menu,summer_product_menu;
    /**
     * Row to scroll to after a restart, read from the POSITION_KEY extra; it is -1 when the extra
     * is absent, and any negative value means no scroll.
     */
    private Integer ScrollPosition;
    /**
     * Assigned near the end of onCreate; the search listener reads it only when the user types,
     * which cannot happen before onCreate returns.
     */
    private ProductAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);
        getSupportActionBar().hide();

        // The toolbar texts come from values stored in the "UserInfo" preferences, and a missing
        // key shows as a blank label.
        SharedPreferences sharedPreferences = getSharedPreferences("UserInfo", MODE_PRIVATE);

        // Retrieve data from SharedPreferences
        View toolbarView = findViewById(R.id.main_toolbar);
        TextView today_date = toolbarView.findViewById(R.id.navtoday_date );
        TextView remain_time = toolbarView.findViewById(R.id.navmarket_time);
        today_date.setText(sharedPreferences.getString("today_date",""));
        remain_time.setText(sharedPreferences.getString("remain_time",""));

        // Initialize the RecyclerView
        recyclerView = findViewById(R.id.recyclerView);
        // Two columns per row, so products are laid out pairwise in reading order.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        // Category menu
        all_product_menu = findViewById(R.id.all_product_menu);
        my_product_menu = findViewById(R.id.my_product_menu);
        frout_product_menu = findViewById(R.id.frout_product_menu);
        vegtable_product_menu = findViewById(R.id.vegtable_product_menu);
        // Highlights the vegetable tab, since this screen shows that tab's category; the other
        // tabs keep their layout styling.
        int color = getResources().getColor(R.color.white);
        vegtable_product_menu.setTextColor(color);
        vegtable_product_menu.setBackgroundResource(R.drawable.success_design);
        summer_product_menu = findViewById(R.id.summer_product_menu);
        salebuttonlayout = findViewById(R.id.salebuttonlayout);

        Intent intent = getIntent();
        if (intent != null) {
            ScrollPosition = intent.getIntExtra("POSITION_KEY", -1);
        }

        // Each category tab starts a new activity without finishing this one, so the back stack
        // grows with every tap; the vegetable tab opens another instance of this same class.
        all_product_menu.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(product_vegtables.this, Product.class);
                startActivity(intent);
            }
        });
        my_product_menu.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(product_vegtables.this, MyProduct.class);
                startActivity(intent);}
        });
        frout_product_menu.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(product_vegtables.this, product_frout.class);
                startActivity(intent);
            }
        });
        vegtable_product_menu.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(product_vegtables.this, product_vegtables.class);
                startActivity(intent);
            }
        });
        summer_product_menu.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(product_vegtables.this, product_summer.class);
                startActivity(intent);
            }
        });
        // Get the SearchView from the layout
        searchView = findViewById(R.id.searchView);
        // Set up the query text listener for the SearchView
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling; filtering
                // already happens on every text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filter the data in the RecyclerView based on the search query
                adapter.getFilter().filter(newText);
                // Returning true marks the change as handled after the asynchronous filter has
                // been queued.
                return true;
            }
        });


        dbHelper = new DataBase.SaminDB(getApplicationContext());
        // This helper and the data manager opened below are held for the activity's lifetime and
        // closed in onDestroy.
        db = dbHelper.getWritableDatabase();

        //open database for reading and writing
        myDataManager = new DataBase.MyDataManager(getApplicationContext());
        myDataManager.open();

        // The cursor must expose title, myprice, maxprice, iconurl, productid and favourit_status;
        // getColumnIndex returns -1 for a missing column, and the get calls then fail.
        Cursor cursor = myDataManager.getProductsByCategory("6");
        if (cursor != null && cursor.moveToFirst()) {
            do {
                @SuppressLint("Range") String title = cursor.getString(cursor.getColumnIndex("title"));
                @SuppressLint("Range") String myprice = cursor.getString(cursor.getColumnIndex("myprice"));
                @SuppressLint("Range") String maxprice = cursor.getString(cursor.getColumnIndex("maxprice"));
                // The stored icon path is relative, so a fixed base address is prefixed to form
                // the full URL that Picasso loads.
                @SuppressLint("Range") String iconurl = "https://produce-market.example/"+cursor.getString(cursor.getColumnIndex("iconurl"));
                @SuppressLint("Range") Integer thisproductid = cursor.getInt(cursor.getColumnIndex("productid"));
                @SuppressLint("Range") Integer thisfavstatus = cursor.getInt(cursor.getColumnIndex("favourit_status"));

                productTitles.add(title);
                maxprices.add(maxprice);
                myprices.add(myprice);

                images.add(iconurl);
                ThisProductId.add(thisproductid);
                FavStatus.add(thisfavstatus);
            } while (cursor.moveToNext());
        } else {
            // Reached when the cursor is null or has no rows; the lists stay empty and the grid
            // shows nothing.
            Toast.makeText(this, "محصولی برای این دسته ثبت نشده است", Toast.LENGTH_LONG).show();
        }
        // Closed here because every value has been copied into the lists; the sale-basket cursor
        // is handled differently below.
        if (cursor != null) cursor.close();

        // Trims stored prices to at most two decimals without grouping, for example "12500.000"
        // becomes "12500" and "3.456" becomes "3.46".
        DecimalFormat df = new DecimalFormat("#.##");
        // Create a list to hold the product data
        List<ProductModel> productList = new ArrayList<>();
        for (int i = 0; i < productTitles.size(); i++) {

            String title = productTitles.get(i);
            String maxprice = maxprices.get(i);
            // Every maxprice and myprice must parse as a double here; a null or non-numeric value
            // throws before the adapter is created.
            String formattedMaxPrice = df.format(Double.parseDouble(maxprice));
            String myprice = myprices.get(i);
            String formattedMyPrice = df.format(Double.parseDouble(myprice));

            String image = images.get(i);
            Integer productId = ThisProductId.get(i);
            Integer favstatus = FavStatus.get(i);
            ProductModel product = new ProductModel(title, formattedMaxPrice, formattedMyPrice, image, productId, favstatus);
            productList.add(product);
        }

        // Set up the adapter with the list of products
        adapter = new ProductAdapter(getApplicationContext(), productList);
        recyclerView.setAdapter(adapter);


        // Posting defers the scroll until after the first layout pass, when the adapter's items
        // have positions to scroll to.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                // Perform the scrolling after the layout is complete
                if (ScrollPosition < 0) {
                    // Invalid position, do not scroll
                    return;
                }
                recyclerView.smoothScrollToPosition(ScrollPosition);
            }
        });

        TextView saletrigger = findViewById(R.id.saletrigger);
        TextView salebasket = findViewById(R.id.salebasket);
        // Kept open because the two basket buttons check its count on each click; it reflects the
        // basket as it was at onCreate, and new purchases only show up through the restart in
        // refreshActivity.
        cursor1 = myDataManager.getSaleBasket();
        if (cursor1 != null && cursor1.getCount() > 0) {
            // The empty branch does not change this layout's visibility, so it stays at whatever
            // the XML sets.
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
        saletrigger.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Opens payment on its "sale" tab only when the basket had at least one row at
                // onCreate; otherwise it shows a toast.
                if (cursor1 != null && cursor1.getCount() > 0) {
                Intent intent = new Intent(v.getContext(), payment.class);
                intent.putExtra("tabmode", "sale" );
                v.getContext().startActivity(intent);
                } else {
                    Toast.makeText(getApplicationContext(), "سبد خرید شما خالی است", Toast.LENGTH_SHORT).show();
                }
            }
        });
        salebasket.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Same guard as the sale button, but opens payment on its "basket" tab.
                if (cursor1 != null && cursor1.getCount() > 0) {
                Intent intent = new Intent(v.getContext(), payment.class);
                intent.putExtra("tabmode", "basket" );
                v.getContext().startActivity(intent);
                } else {
                    Toast.makeText(getApplicationContext(), "سبد خرید شما خالی است", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * Binds ProductModel items to grid cells and filters them by title; the item buttons write to
     * the database and then restart the hosting activity.
     */
    public static class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ViewHolder> implements Filterable {
        /**
         * Full, unfiltered product list; the filter reads it but never changes it.
         */
        private List<ProductModel> productList;
        /**
         * The list currently displayed; positions passed to onBindViewHolder and getItemCount
         * refer to this list.
         */
        private List<ProductModel> productListFiltered;
        private Context mContext;

        public ProductAdapter(Context context, List<ProductModel> productList) {
            mContext = context;
            this.productList = productList;
            // Both fields start as the same list, so with no search active the whole category is
            // shown.
            this.productListFiltered = productList;
        }

        /**
         * Caches the cell's child views once per inflated cell so that binding does not repeat
         * findViewById.
         */
        public static class ViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView;
            TextView titleTextView;
            TextView priceTextView;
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

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with the parent's context gives each cell the activity context, which the
            // cast before showing dialogs and refreshActivity both need.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Looks up the filtered list, because while a search is active the positions refer to
            // the matches only.
            ProductModel product = productListFiltered.get(position);
            holder.titleTextView.setText(product.getTitle());
            // Marks the title selected, which a TextView needs before any marquee ellipsizing set
            // in its layout will run.
            holder.titleTextView.setSelected(true);
            // Groups thousands and drops the fraction with half-even rounding, for example 12500.5
            // shows as "12,500" when the locale's grouping separator is a comma.
            DecimalFormat decimalFormat = new DecimalFormat("#,##0");

            //maxprice
            String this_maxprice = product.getMaxPrice().replaceAll("[^\\d.]", "");
            double maxPrice = Double.parseDouble(convertPersianNumbersToEnglish(this_maxprice));
            String formattedMaxPrice = decimalFormat.format(maxPrice);
            holder.priceTextView.setText(formattedMaxPrice);

            //myprice
            String this_myprice =  product.getMyPrice().replaceAll("[^\\d.]", "");
            double myPrice = Double.parseDouble(convertPersianNumbersToEnglish(this_myprice));
            String formattedMyPrice = decimalFormat.format(myPrice);
            holder.mypriceTextView.setText(formattedMyPrice);
            // The icon shows the action a tap will take: a trash icon when the product is already
            // a favourite (1), a plus icon otherwise.
            if (product.getFavStatus() == 1) {
                holder.pinProductImageView.setImageResource(R.drawable.trash1);
            } else {
                holder.pinProductImageView.setImageResource(R.drawable.greenplus);
            }

            // Load the product image from its URL using Picasso
            Picasso.get().load(product.getImage()).placeholder(R.drawable.loading).error(R.drawable.offline_first_app).into(holder.imageView);
            holder.editProductImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position at click time is forwarded so the restarted activity scrolls
                    // back; if the row is no longer bound it is -1, and the restart then does not
                    // scroll.
                    int position = holder.getAdapterPosition();
                    // Sends the grouped display text, such as "12,500"; the dialog strips
                    // everything except digits and dots before comparing.
                    String currentPrice = holder.priceTextView.getText().toString();
                    Integer productId = product.getProductId();

                    EditProductDialogFragment dialogFragment = EditProductDialogFragment.newInstance(currentPrice, productId, position);
                    dialogFragment.show(((AppCompatActivity) v.getContext()).getSupportFragmentManager(), "EditProductDialogFragment");
                }
            });
            holder.buyProductButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The displayed own price becomes the per-kilo price in the buy dialog.
                    String myPrice = holder.mypriceTextView.getText().toString();
                    Integer productId = product.getProductId();
                    BuyProductDialogFragment dialogFragment = BuyProductDialogFragment.newInstance(myPrice, productId);
                    dialogFragment.show(((AppCompatActivity) v.getContext()).getSupportFragmentManager(), "BuyProductDialogFragment");
                }
            });
            holder.pinProductImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer position = holder.getAdapterPosition() ;
                    String productId = String.valueOf(product.getProductId());
                    Integer favstatus = product.getFavStatus();
                    String NewValue;
                    // Toggles the flag: 1 becomes "0" and anything else becomes "1", with a
                    // matching toast.
                    if (favstatus == 1) {
                        NewValue = "0";
                        Toast.makeText(v.getContext(), "از لیست کالاهای من حذف شد", Toast.LENGTH_LONG).show();
                    } else {
                        NewValue = "1" ;
                        Toast.makeText(v.getContext(), "به لیست کالاهای من اضافه شد", Toast.LENGTH_LONG).show();
                    }

                    String tableName = "product_new";
                    String whereClause = "productid = ?";
                    ContentValues values = new ContentValues();
                    values.put("favourit_status", NewValue);
                    String[] whereArgs = { productId };
                    // A separate helper and data manager are opened and closed within this click,
                    // independent of the activity's long-lived connection.
                    DataBase.SaminDB newdbHelper = new DataBase.SaminDB(v.getContext());
                    newdbHelper.getWritableDatabase();
                    DataBase.MyDataManager newmyDataManager = new DataBase.MyDataManager(v.getContext());
                    newmyDataManager.open();
                    newmyDataManager.updateData(tableName, "favourit_status", NewValue, whereClause, whereArgs);
                    newmyDataManager.close();
                    newdbHelper.close();

                    // Restarting rereads favourit_status for every row, which is how the new icon
                    // appears; the list itself is not updated.
                    refreshActivity(v.getContext(), position);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Counts only the visible (filtered) items, so the grid shrinks to the search matches.
            return productListFiltered.size();
        }

        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                protected Filter.FilterResults performFiltering(CharSequence constraint) {
                    // Lowercases and trims the query, so a query of only spaces counts as empty
                    // and restores the full list.
                    String charString = constraint.toString().toLowerCase().trim();
                    List<ProductModel> result;
                    if (charString.isEmpty()) {
                        result = productList;
                    } else {
                        ArrayList<ProductModel> filteredList = new ArrayList<>();
                        for (ProductModel product : productList) {
                            // Case-insensitive substring match on the title only; prices and ids
                            // are not searched.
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
                protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
                    // publishResults runs on the main thread, so swapping the reference and
                    // notifying here is ordered with respect to binding.
                    productListFiltered = (List<ProductModel>) results.values;

                    if (productListFiltered.isEmpty()) {
                        // No matching data found, show a Toast message
                        Toast.makeText(mContext, "محصولی با این جستجو وجود ندارد", Toast.LENGTH_SHORT).show();
                    }
                    // Update the adapter, empty or not
                    notifyDataSetChanged();
                }
            };
        }
    }

    /**
     * Dialog that computes a purchase total from gross weight, box weight and the per-kilo price,
     * and stores the purchase in the sale basket.
     */
    public static class BuyProductDialogFragment extends DialogFragment {
        private String currentPrice;
        private int productId;

        // Factory method to create an instance of the dialog fragment
        public static BuyProductDialogFragment newInstance(String currentPrice, int productId) {
            // Values travel in the argument Bundle because the framework re-creates fragments
            // through the no-argument constructor and restores only their arguments.
            BuyProductDialogFragment fragment = new BuyProductDialogFragment();
            Bundle args = new Bundle();
            args.putString("currentPrice", currentPrice);
            args.putInt("productId", productId);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Create the dialog using the default implementation
            return super.onCreateDialog(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Inflate the custom dialog layout
            View view = inflater.inflate(R.layout.dialog_buy_product, container, false);

            // Retrieve the data from the arguments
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
            String.valueOf(Productweigth.getText());
            String.valueOf(Boxweigth.getText());

            // Recomputes the total on every edit of the product weight; the box-weight watcher
            // below repeats the same calculation, so editing either field updates the total.
            Productweigth.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}
                @Override
                public void afterTextChanged(Editable s) {
                    // Recalculate the final price from the net weight
                    String productWeightText = Productweigth.getText().toString();
                    String boxWeightText = Boxweigth.getText().toString();
                    // Strips grouping from the passed price, for example "12,500" becomes "12500".
                    String this_product_priceDots = currentPrice.replaceAll("[^\\d.]", "");
                    // Persian digits are converted before stripping, so ASCII \d keeps them, for
                    // example "۲.۵ kg" becomes "2.5".
                    productWeightText = convertPersianNumbersToEnglish(productWeightText).replaceAll("[^\\d.]", "");
                    boxWeightText = convertPersianNumbersToEnglish(boxWeightText).replaceAll("[^\\d.]", "");

                    String this_product_priceDots1 = convertPersianNumbersToEnglish(this_product_priceDots);
                    String productWeightText1 = convertPersianNumbersToEnglish(productWeightText);
                    boxWeightText = convertPersianNumbersToEnglish(boxWeightText);

                    // An empty product weight shows no total.
                    finalprice.setText("");
                    // A blank product weight leaves the total blank, which the buy button then
                    // rejects.
                    if (!productWeightText1.isEmpty()) {
                        try {
                            double currentPriceDouble = Double.parseDouble(this_product_priceDots1);
                            double productWeightValue = Double.parseDouble(productWeightText1);
                            double boxWeightValue = 0.0; // Default value if boxWeightText is empty

                            if (!boxWeightText.isEmpty()) {
                                boxWeightValue = Double.parseDouble(boxWeightText);
                            }
                            // Net weight times the per-kilo price, for example (10 - 1) × 12500 =
                            // 112500. An empty box weight counts as 0.
                            double calculatedPrice = (productWeightValue - boxWeightValue) * currentPriceDouble;

                            DecimalFormat df = new DecimalFormat("#.##");
                            String formattedPrice = df.format(calculatedPrice);

                            finalprice.setText(formattedPrice);
                        } catch (NumberFormatException e) {
                            // Input such as "1.2.3" survives the stripping but fails to parse, so
                            // the total stays blank.
                            e.printStackTrace();
                            // handle exception if the input text is not a valid number
                        }
                    }
                }
            });

            Boxweigth.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}
                @Override
                public void afterTextChanged(Editable s) {
                    // Recalculate the final price from the net weight
                    String productWeightText = Productweigth.getText().toString();
                    String boxWeightText = Boxweigth.getText().toString();
                    String this_product_priceDots = currentPrice.replaceAll("[^\\d.]", "");
                    productWeightText = convertPersianNumbersToEnglish(productWeightText).replaceAll("[^\\d.]", "");
                    boxWeightText = convertPersianNumbersToEnglish(boxWeightText).replaceAll("[^\\d.]", "");

                    String this_product_priceDots1 = convertPersianNumbersToEnglish(this_product_priceDots);
                    String productWeightText1 = convertPersianNumbersToEnglish(productWeightText);
                    boxWeightText = convertPersianNumbersToEnglish(boxWeightText);

                    finalprice.setText("");
                    if (!productWeightText1.isEmpty()) {
                        try {
                            double currentPriceDouble = Double.parseDouble(this_product_priceDots1);
                            double productWeightValue = Double.parseDouble(productWeightText1);
                            double boxWeightValue = 0.0; // Default value if boxWeightText is empty

                            if (!boxWeightText.isEmpty()) {
                                boxWeightValue = Double.parseDouble(boxWeightText);
                            }
                            // A box heavier than the product gives a negative total, for example
                            // (2 - 2.5) × 5000 = -2500.
                            double calculatedPrice = (productWeightValue - boxWeightValue) * currentPriceDouble;
                            DecimalFormat df = new DecimalFormat("#.##");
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
                    // Only a shown, non-negative total is accepted; for a blank total or one such
                    // as "-2500", a toast is shown and nothing is stored.
                    String shown_total = finalprice.getText().toString();
                    if (shown_total.isEmpty() || shown_total.startsWith("-")) {
                        Toast.makeText(v.getContext(), "وزن کالا را درست وارد کنید", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Store the purchase in the sale basket
                    DataBase.SaminDB newdbHelper = new DataBase.SaminDB(v.getContext());
                    newdbHelper.getWritableDatabase();
                    DataBase.MyDataManager newmyDataManager = new DataBase.MyDataManager(v.getContext());
                    newmyDataManager.open();
                    // The weights are stored as typed, after digit conversion and comma removal,
                    // so other characters such as units remain in the stored text.
                    String this_product_weigth = convertPersianNumbersToEnglish(Productweigth.getText().toString());
                    String this_product_gross_weigth = convertPersianNumbersToEnglish(Boxweigth.getText().toString());
                    String this_current_price = convertPersianNumbersToEnglish(currentPrice);
                    String this_final_price = convertPersianNumbersToEnglish(finalprice.getText().toString());
                    // For example "12,500" is stored as "12500"; the total was formatted with
                    // "#.##" and has no grouping, so removing commas leaves it unchanged.
                    this_current_price = this_current_price.replace(",", "");
                    this_product_weigth = this_product_weigth.replace(",", "");
                    this_product_gross_weigth = this_product_gross_weigth.replace(",", "");
                    this_final_price = this_final_price.replace(",", "");
                    ContentValues values = new ContentValues();
                    values.put("productid", productId);
                    values.put("weight", this_product_weigth);
                    values.put("gross_weight", this_product_gross_weigth);
                    values.put("base_price", this_current_price);
                    values.put("total_price", this_final_price);
                    // Writes one basket row per tap; buying the same product again adds another
                    // row.
                    newmyDataManager.insertData("sale_basket_plus", values);
                    newmyDataManager.close();
                    newdbHelper.close();
                    // Restarts at position 0 so the new instance rereads the basket cursor and
                    // enables the payment buttons.
                    refreshActivity(getContext(), 0);
                    // Close the dialog
                    dismiss();
                }
            });
            return view;
        }
    }

    /**
     * Dialog that lets the user set their own price, capped by the system maximum price passed in.
     */
    public static class EditProductDialogFragment extends DialogFragment {
        private String currentPrice;
        private Integer productId;
        private Integer position;

        // Factory method to create an instance of the dialog fragment
        public static EditProductDialogFragment newInstance(String currentPrice, Integer productId, int position) {
            // The same Bundle-based factory as the buy dialog, so the values survive fragment
            // re-creation.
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
            // Create the dialog using the default implementation
            return super.onCreateDialog(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Inflate the custom dialog layout
            View view = inflater.inflate(R.layout.dialog_edit_product, container, false);

            // Retrieve the data from the arguments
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
            applyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String this_newprice = newPrice.getText().toString();
                    // Converts Persian digits and then strips everything else, for example
                    // "۱۲,۰۰۰" becomes "12000".
                    this_newprice = convertPersianNumbersToEnglish(this_newprice).replaceAll("[^\\d.]", "");
                    double myPrice;
                    try {
                        myPrice = Double.parseDouble(convertPersianNumbersToEnglish(this_newprice));
                    } catch (NumberFormatException e) {
                        // Empty or unparseable input makes parseDouble throw, and the dialog
                        // simply stays open.
                        return; // no price typed
                    }
                    // The maximum comes from grouped display text, for example "12,500" gives
                    // 12500.
                    String max_valid_price = currentPrice.replaceAll("[^\\d.]", "");
                    double currentPriceDouble = Double.parseDouble(convertPersianNumbersToEnglish(max_valid_price));
                    // Equal prices are allowed: with a maximum of 12500, entering 12500 is saved
                    // and 13000 is refused with a toast.
                    if (myPrice <= currentPriceDouble) {
                        updateProductColumn(String.valueOf(productId), "myprice", myPrice);
                        Toast.makeText(getContext(), "قیمت این محصول ویرایش شد", Toast.LENGTH_LONG).show();
                        // Close the dialog
                        dismiss();
                        // The restart rereads myprice from the table and scrolls back to the
                        // edited row's position.
                        refreshActivity(getContext(),position);
                    } else {
                        Toast.makeText(getContext(), "قیمت پیشنهادی شما نمی تواند از قیمت سامانه بیشتر باشد", Toast.LENGTH_LONG).show();
                    }
                }
            });

            return view;
        }

        /**
         * The value reaches updateData as String.valueOf(double), so 12000 is written as
         * "12000.0"; onCreate's "#.##" format shows it again as "12000".
         */
        public void updateProductColumn(String productId, String priceColumn, double newPrice) {
            String tableName = "product_new";
            ContentValues values = new ContentValues();
            values.put(priceColumn, newPrice);
            String whereClause = "productid = ?";
            String[] whereArgs = { productId };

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
     * Holds one product's display values; the prices are kept as already-formatted strings, and
     * the adapter parses them again when binding.
     */
    public static class ProductModel {
        private String title;
        private String maxprice;
        private String myprice;
        private String image;
        private Integer productId;
        private Integer favstatus;

        public ProductModel(String title, String maxprice, String myprice, String image, Integer productId, Integer favstatus) {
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
     * Maps the Persian digits ۰ to ۹ onto ASCII 0 to 9 and copies every other character unchanged,
     * for example "۱۲,۵۰۰" becomes "12,500"; null and empty input are returned as they are.
     */
    private static String convertPersianNumbersToEnglish(String persianNumbers) {
        if (persianNumbers == null || persianNumbers.isEmpty()) {
            return persianNumbers;
        }
        StringBuilder result = new StringBuilder();

        // Converts one character at a time, so separators and letters keep their positions in the
        // output.
        for (char c : persianNumbers.toCharArray()) {
            switch (c) {
                case '۰':
                    result.append('0');
                    break;
                case '۱':
                    result.append('1');
                    break;
                case '۲':
                    result.append('2');
                    break;
                case '۳':
                    result.append('3');
                    break;
                case '۴':
                    result.append('4');
                    break;
                case '۵':
                    result.append('5');
                    break;
                case '۶':
                    result.append('6');
                    break;
                case '۷':
                    result.append('7');
                    break;
                case '۸':
                    result.append('8');
                    break;
                case '۹':
                    result.append('9');
                    break;
                default:
                    result.append(c);
                    break;
            }
        }

        return result.toString();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the basket cursor and both long-lived database handles opened in onCreate, once
        // the activity can no longer receive clicks.
        if (cursor1 != null) cursor1.close();
        myDataManager.close();
        dbHelper.close();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The options menu offers the same category switches as the tab bar, plus home, refresh
        // and exit entries.
        getMenuInflater().inflate(R.menu.product_right_side_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.product_menu_all){
            Intent intent = new Intent(this, Product.class);
            startActivity(intent);
            return true;
        }
        if (id == R.id.product_menu_frout) {
            Intent intent = new Intent(this, product_frout.class);
            startActivity(intent);
            return true;
        }
        if (id == R.id.product_menu_vegtable) {
            Intent intent = new Intent(this, product_vegtables.class);
            startActivity(intent);
            return true;
        }
        if (id == R.id.product_menu_summer) {
            Intent intent = new Intent(this, product_summer.class);
            startActivity(intent);
            return true;
        }
        if (id == R.id.product_menu_my) {
            Intent intent = new Intent(this, MyProduct.class);
            startActivity(intent);
            return true;
        }
        // Home and the price-refresh entry both open the home screen.
        if (id == R.id.product_menu_home || id == R.id.product_menu_pricerefresh) {
            Intent intent = new Intent(this, home.class);
            startActivity(intent);
            return true;
        }
        if (id == R.id.product_menu_exit) {
            // Asks the data manager to delete from the user table with no where clause or
            // arguments, then opens MainActivity.
            myDataManager.deleteData("user", null, null);
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            return true;
        }
        if (id == R.id.product_menu_all){
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Reloads the screen by finishing the given activity and starting a fresh instance that
     * carries the row position; a context that is not this class shows a toast instead.
     */
    public static void refreshActivity(Context context, Integer position) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // Exact class equality, so only product_vegtables itself is restarted, not another
            // activity or a subclass.
            if (activity.getClass() == product_vegtables.class) {
                activity.finish();
                Intent intent = new Intent(context, activity.getClass());
                intent.putExtra("POSITION_KEY", position);
                context.startActivity(intent);
                // Suppresses the transition animation so the reload looks like an in-place update.
                activity.overridePendingTransition(0, 0);
            } else {
                Toast.makeText(context, "Wrong Activity to Refresh", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(context, "Context is not an Activity", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Builds a regular-expression character class from charactersToRemove, so
     * removeCharacters("1,234.5", ",") returns "1234.5".
     */
    public static String removeCharacters(String input, String charactersToRemove) {
        return input.replaceAll("[" + charactersToRemove + "]", "");
    }

    @Override
    public void onBackPressed() {
        // After the default back handling finishes this screen, the home screen is started
        // explicitly.
        super.onBackPressed();
        Intent intent = new Intent(this, home.class);
        startActivity(intent);
    }
}
