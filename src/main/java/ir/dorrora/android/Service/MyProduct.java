/*
 * Shows the user's saved products in a two-column grid with title search, and lets the user change
 * an offered price, toggle a product's favourite flag or add a weighed purchase to a sale basket.
 * onCreate reads the rows from MyDataManager into parallel lists, turns them into ProductModel
 * objects and hands them to ProductAdapter. The adapter's click handlers either open
 * EditProductDialogFragment or BuyProductDialogFragment, or write the favourite flag directly.
 * Every write path ends in refreshActivity, which finishes this activity and starts a fresh one
 * with a scroll position, so the grid and basket state are reread from the database instead of
 * being patched in place. The sale-basket cursor opened in onCreate decides how the two basket
 * buttons look and act, and onDestroy closes it together with the data manager and helper.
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
import android.util.Log;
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
 * The activity keeps one database helper, one data manager and one basket cursor open from
 * onCreate to onDestroy, while each dialog and favourite toggle opens and closes its own
 * short-lived pair for a single write.
 */
public class MyProduct extends AppCompatActivity {
    /**
     * The basket button listeners read this cursor's count on every click, so it has to stay open
     * until onDestroy closes it.
     */
    private Cursor Salecursor; // the sale basket, read in onCreate and closed in onDestroy
    private DataBase.SaminDB dbHelper;
    private SQLiteDatabase db;
    /**
     * The six lists are filled in step inside the cursor loop, so index i in every list describes
     * the same database row; the build loop relies on that pairing, and adding to one list without
     * the others would shift every later product.
     */
    private ArrayList<String> images = new ArrayList<>();
    private ArrayList<String> productTitles = new ArrayList<>();
    private ArrayList<String> maxprices = new ArrayList<>();
    private ArrayList<String> myprices = new ArrayList<>();
    private ArrayList<Integer> ThisProductId = new ArrayList<>();
    private ArrayList<Integer> FavStatus = new ArrayList<>();
    private RecyclerView recyclerView;

    private SearchView searchView;
    private ProductAdapter adapter;
    private TextView all_product_menu,my_product_menu,frout_product_menu,vegtable_product_menu,summer_product_menu;
    private DataBase.MyDataManager myDataManager;
    private LinearLayout salebuttonlayout;
    /**
     * Holds the POSITION_KEY extra, or -1 when the intent carries none; it is read once, after the
     * grid is laid out, to scroll back to the item the user last touched.
     */
    private Integer ScrollPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_product);
        getSupportActionBar().hide();
        // The toolbar's date and time labels come from the "UserInfo" preferences and fall back to
        // an empty string when nothing has been stored under those keys.
        SharedPreferences preferences = getSharedPreferences("UserInfo", MODE_PRIVATE);
        View include = findViewById(R.id.main_toolbar);
        TextView today_date = include.findViewById(R.id.navtoday_date);
        TextView remain_time = include.findViewById(R.id.navmarket_time);
        today_date.setText(preferences.getString("today_date", ""));
        remain_time.setText(preferences.getString("remain_time", ""));
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        all_product_menu = findViewById(R.id.all_product_menu);
        my_product_menu = findViewById(R.id.my_product_menu);
        frout_product_menu = findViewById(R.id.frout_product_menu);
        vegtable_product_menu = findViewById(R.id.vegtable_product_menu);
        summer_product_menu = findViewById(R.id.summer_product_menu);
        // This screen is the "my products" tab, so only that tab gets the white text and the
        // highlighted background; the other tabs keep the layout's default look.
        int color1 = getResources().getColor(R.color.white);
        my_product_menu.setTextColor(color1);
        my_product_menu.setBackgroundResource(R.drawable.success_design);
        salebuttonlayout = findViewById(R.id.salebuttonlayout);
        Intent intent = getIntent();
        // getIntExtra returns -1 when POSITION_KEY is absent, which is the case on a normal
        // launch; refreshActivity is what supplies a real position.
        if (intent != null) {
            ScrollPosition = intent.getIntExtra("POSITION_KEY",-1);
        }

        // Set click listeners for menu items
        all_product_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyProduct.this, Product.class);
                startActivity(intent);
            }
        });
        // Tapping the current tab starts another MyProduct through a plain intent with no flags,
        // which reloads the list from the database.
        my_product_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyProduct.this, MyProduct.class);
                startActivity(intent);
            }
        });

        frout_product_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyProduct.this, product_frout.class);
                startActivity(intent);
            }
        });

        vegtable_product_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyProduct.this, product_vegtables.class);
                startActivity(intent);
            }
        });

        summer_product_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyProduct.this, product_summer.class);
                startActivity(intent);
            }
        });


        searchView = findViewById(R.id.searchView);
        // Submitting returns false so the SearchView keeps its default behaviour, while every text
        // change goes to the adapter's filter; the filter is reached through the adapter field
        // assigned further down, which is set before onCreate returns and before any typing can
        // reach this listener.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                adapter.getFilter().filter(newText);
                return true;
            }
        });



        // The helper and the data manager are opened here and kept in fields because onDestroy
        // closes both; the basket cursor below also depends on the manager staying open.
        dbHelper = new DataBase.SaminDB(getApplicationContext());
        db = dbHelper.getWritableDatabase();
        myDataManager = new DataBase.MyDataManager(getApplicationContext());
        myDataManager.open();
        Cursor cursor1 = myDataManager.getMyProducts();
        // A null cursor and an empty result are handled the same way: nothing is added to the
        // lists, a long toast is shown, and the adapter then receives an empty list.
        if ((cursor1 != null) &&(cursor1.moveToFirst())) {
            do {
                String title = cursor1.getString(cursor1.getColumnIndex("title"));
                String myprice = cursor1.getString(cursor1.getColumnIndex("myprice"));
                String maxprice = cursor1.getString(cursor1.getColumnIndex("maxprice"));
                // The stored icon value is a relative path that gets prefixed with a fixed base
                // URL; Picasso loads the full URL later in onBindViewHolder.
                String iconurl = "https://market.example/"+cursor1.getString(cursor1.getColumnIndex("iconurl"));
                Integer thisproductid = cursor1.getInt(cursor1.getColumnIndex("productid"));
                Integer thisfavstatus = cursor1.getInt(cursor1.getColumnIndex("favourit_status"));

                productTitles.add(title);
                maxprices.add(maxprice);
                myprices.add(myprice);
                images.add(iconurl);
                ThisProductId.add(thisproductid);
                FavStatus.add(thisfavstatus);
            } while (cursor1.moveToNext());
        } else {
            Toast.makeText(this, "شما هنوز محصولی را به کالاهای من اضافه نکرده اید", Toast.LENGTH_LONG).show();
        }
        // The cursor is closed as soon as the rows are copied, because the adapter works only from
        // the in-memory lists and never touches the cursor.
        if (cursor1 != null) cursor1.close();

        // The "#.##" pattern keeps at most two decimals and drops trailing zeros, so a stored
        // "12500.0" becomes "12500" and "3.456" becomes "3.46"; each stored price must parse with
        // Double.parseDouble for this loop to finish.
        @SuppressLint("DefaultLocale") DecimalFormat df = new DecimalFormat("#.##");
        List<ProductModel> productList = new ArrayList<>();
        for (int i = 0; i < productTitles.size(); i++) {
            String title = productTitles.get(i);
            String maxprice = maxprices.get(i);
            String formattedMaxPrice = df.format(Double.parseDouble(maxprice));
            String myprice = myprices.get(i);
            String formattedMyPrice = df.format(Double.parseDouble(myprice));
            String image = images.get(i);
            Integer productId = ThisProductId.get(i);
            Integer favstatus = FavStatus.get(i);
            ProductModel product = new ProductModel(title, formattedMaxPrice, formattedMyPrice, image, productId,favstatus);
            productList.add(product);
        }
        // The adapter gets the application context, which it uses only for the no-match toast; its
        // click handlers use each view's own context, because the AppCompatActivity cast and the
        // Activity check in refreshActivity need the hosting activity.
        adapter = new ProductAdapter(getApplicationContext(), productList);
        recyclerView.setAdapter(adapter);

        // Posting defers the scroll until the RecyclerView has handled its adapter and layout, so
        // the target item can be reached; the -1 default from the intent ends the task here
        // without scrolling.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (ScrollPosition < 0) return; // Invalid position check

                // Smooth scroll to the specified position
                recyclerView.smoothScrollToPosition(ScrollPosition);
            }
        });

        TextView saletrigger = findViewById(R.id.saletrigger);
        TextView salebasket = findViewById(R.id.salebasket);

        Salecursor = myDataManager.getSaleBasket();
        // salebuttonlayout is made visible only when the basket has rows; in the empty case its
        // visibility stays as the layout file sets it, and only the colours change to the light
        // style.
        if ((Salecursor != null)&&(Salecursor.getCount() > 0)) {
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
        // Both basket buttons open the payment screen and differ only in the "tabmode" extra
        // ("sale" or "basket"); the count check uses the cursor loaded at creation, so a purchase
        // shows up here only after the restart triggered by the buy dialog.
        saletrigger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((Salecursor != null)&&(Salecursor.getCount() > 0)) {
                    Intent intent = new Intent(v.getContext(), payment.class);
                    intent.putExtra("tabmode","sale");
                    v.getContext().startActivity(intent);
                } else {
                    Toast.makeText(getApplicationContext(), "سبد خرید شما خالی است", Toast.LENGTH_SHORT).show();
                }
            }
        });
        salebasket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((Salecursor != null)&&(Salecursor.getCount() > 0)) {
                    Intent intent = new Intent(v.getContext(), payment.class);
                    intent.putExtra("tabmode","basket");
                    v.getContext().startActivity(intent);
                } else {
                    Toast.makeText(getApplicationContext(), "سبد خرید شما خالی است", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * Replaces each of the ten Persian digits with its ASCII digit and copies every other
     * character unchanged, so "۱۲,۵۰۰" becomes "12,500"; null and empty input are returned as
     * given.
     */
    private static String convertPersianNumbersToEnglish(String input) {
        if (input == null || input.isEmpty()) {
            return input;
        }
        StringBuilder output = new StringBuilder();
        for (char c : input.toCharArray()) {
            switch (c) {
                case '۰': output.append('0'); break;
                case '۱': output.append('1'); break;
                case '۲': output.append('2'); break;
                case '۳': output.append('3'); break;
                case '۴': output.append('4'); break;
                case '۵': output.append('5'); break;
                case '۶': output.append('6'); break;
                case '۷': output.append('7'); break;
                case '۸': output.append('8'); break;
                case '۹': output.append('9'); break;
                default: output.append(c);
            }
        }
        return output.toString();
    }

    /**
     * The basket cursor is closed before the manager and helper that own its database, and the
     * data manager is closed before the helper.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (Salecursor != null) Salecursor.close();
        myDataManager.close();
        dbHelper.close();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.product_right_side_menu, menu);
        return true;
    }

    /**
     * Each menu entry opens a screen; both the home entry and the price-refresh entry go to home,
     * and the exit entry calls deleteData on the "user" table with null where clause and args
     * before it opens MainActivity.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Handle item selection.
        int id = item.getItemId();
        if (id == R.id.product_menu_all) {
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
        } else if ((id == R.id.product_menu_home)||(id == R.id.product_menu_pricerefresh)) {
            Intent intent = new Intent(this, home.class);
            startActivity(intent);
            return true;
        } else if (id == R.id.product_menu_exit) {
            myDataManager.deleteData("user",null,null);// Perform the logout operation
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            return true;
        } else if (id == R.id.product_menu_all) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Restarts only when the context's class is exactly MyProduct; getClass() equality means
     * subclasses also end up in the toast branch. The old instance is finished, a new one is
     * started with POSITION_KEY so it scrolls back to the touched item, and
     * overridePendingTransition(0, 0) removes the transition so the reload looks like an in-place
     * update.
     */
    public static void refreshActivity(Context context, Integer position) {
        // Ensure the context is an Activity
        if (context instanceof Activity) {
            Activity activity = (Activity) context;

            // Only this activity can be refreshed
            if (activity.getClass() == MyProduct.class) {
                // Finish the current instance of the activity
                activity.finish();

                // Start a new instance of the same activity
                Intent intent = new Intent(context, activity.getClass());
                intent.putExtra("POSITION_KEY", position);
                context.startActivity(intent);

                activity.overridePendingTransition(0, 0); // No animation
            } else {
                Toast.makeText(context, "Wrong Activity to Refresh", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(context, "Context is not an Activity", Toast.LENGTH_SHORT).show();
        }
    }
    // String remove function
    public static String removeCharacters(String str, String charsToRemove) {
        // Build the regex pattern by including the characters to be removed in a character class
        String pattern = "[" + charsToRemove + "]";
        // Replace all matching characters with an empty string
        return str.replaceAll(pattern, "");
    }




    /**
     * A plain holder for one grid item; both prices are kept as the strings already formatted in
     * onCreate, so the adapter has to parse them again before grouping digits.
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
     * productList always holds the full set and is never modified; productListFiltered is the list
     * actually shown and counted, and the filter swaps that reference instead of editing either
     * list.
     */
    public static class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ViewHolder> implements Filterable {
        private List<ProductModel> productList;
        private List<ProductModel> productListFiltered;
        private Context mContext;

        public ProductAdapter(Context context, List<ProductModel> productList) {
            this.mContext = context;
            this.productList = productList;
            // Both fields start as the same list object, so the grid shows everything until the
            // first filter result replaces productListFiltered.
            this.productListFiltered = productList;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // position indexes the filtered list, because that is the list getItemCount reports to
            // the RecyclerView.
            ProductModel product = productListFiltered.get(position);
            holder.titleTextView.setText(product.getTitle());

            DecimalFormat decimalFormat = new DecimalFormat("#,##0");


            // Everything except ASCII digits and dots is stripped before parsing, and "#,##0" then
            // rounds to a whole number with grouping: the model value "12500" is shown as
            // "12,500", and "3.46" is shown as "3".
            String this_maxprice = product.getMaxPrice().replaceAll("[^\\d.]", "");
            double maxPrice = Double.parseDouble(convertPersianNumbersToEnglish(this_maxprice));
            String formattedMaxPrice = decimalFormat.format(maxPrice);
            holder.priceTextView.setText(formattedMaxPrice);

            String this_myprice = product.getMyPrice().replaceAll("[^\\d.]", "");
            double myPrice = Double.parseDouble(convertPersianNumbersToEnglish(this_myprice));
            String formattedMyPrice = decimalFormat.format(myPrice);
            holder.mypriceTextView.setText(formattedMyPrice);

            // A favourite status of 1 shows the trash icon, meaning a tap will remove the flag;
            // any other value shows the plus icon.
            if (product.getFavStatus() == 1) {
                holder.pinProductImageView.setImageResource(R.drawable.trash1);
            } else {
                holder.pinProductImageView.setImageResource(R.drawable.greenplus);
            }

            // Picasso shows the loading drawable while the image downloads and replaces it with
            // the offline drawable if the load fails.
            Picasso.get()
                    .load(product.getImage())
                    .placeholder(R.drawable.loading) // optional
                    .error(R.drawable.offline_first_app)         // optional
                    .into(holder.imageView);

            // The price passed on is the grouped text from the screen, such as "12,500", which the
            // dialog uses as the upper limit; getAdapterPosition is read at click time so that the
            // refresh scrolls back to where the item is now, not where it was first bound.
            holder.editProductImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    String currentPrice = holder.priceTextView.getText().toString();
                    Integer productId = product.getProductId();
                    EditProductDialogFragment dialogFragment = EditProductDialogFragment.newInstance(currentPrice, productId, position);
                    dialogFragment.show(((AppCompatActivity) v.getContext()).getSupportFragmentManager(), "EditProductDialogFragment");
                }
            });

            // The buy dialog receives the displayed offered price, grouping commas included, and
            // strips them itself before any arithmetic.
            holder.buyProductButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String myPrice = holder.mypriceTextView.getText().toString();
                    Integer productId = product.getProductId();
                    BuyProductDialogFragment dialogFragment = BuyProductDialogFragment.newInstance(myPrice, productId);
                    dialogFragment.show(((AppCompatActivity) v.getContext()).getSupportFragmentManager(), "BuyProductDialogFragment");
                }
            });

            // The new flag is the opposite of the model's current value; the model and icon are
            // left as they are, and the change becomes visible because refreshActivity restarts
            // the screen and rereads every row at the clicked position.
            holder.pinProductImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String tableName = "product_new";
                    String whereClause = "productid = ?";
                    Integer position = holder.getAdapterPosition();

                    String productId = String.valueOf(product.getProductId());
                    Integer favstatus = product.getFavStatus();
                    String NewValue = "1";
                    if (favstatus == 1) {
                        NewValue = "0";
                        Toast.makeText(v.getContext(), "از لیست کالاهای من حذف شد", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(v.getContext(), "به لیست کالاهای من اضافه شد", Toast.LENGTH_SHORT).show();
                    }

                    ContentValues values = new ContentValues();
                    values.put("favourit_status", NewValue);
                    String[] whereArgs = {productId};
                    DataBase.SaminDB newdbHelper;
                    // A separate helper and manager are opened for this single update and closed
                    // straight after it, independent of the activity's own long-lived connection.
                    newdbHelper = new DataBase.SaminDB(v.getContext());
                    newdbHelper.getWritableDatabase();
                    DataBase.MyDataManager newmyDataManager;
                    newmyDataManager = new DataBase.MyDataManager(v.getContext());
                    newmyDataManager.open();
                    newmyDataManager.updateData(tableName, "favourit_status", NewValue, whereClause, whereArgs);
                    newmyDataManager.close();
                    newdbHelper.close();
                    Log.d("Debug", "New Fav Status: " + NewValue);
                    refreshActivity(v.getContext(),position);
                }
            });

        }

        @Override
        public int getItemCount() {
            return productListFiltered.size();
        }

        @Override
        public Filter getFilter() {
            // A new Filter is built on each call; performFiltering runs off the UI thread and does
            // a case-insensitive substring match on titles, so "App" matches "Green Apple", while
            // an empty or all-space query returns the full list.
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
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

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    productListFiltered = (List<ProductModel>) results.values;
                    // When nothing matches, a toast is shown as well.
                    if (productListFiltered.isEmpty()) {
                        Toast.makeText(mContext, "محصولی با این جستجو وجود ندارد", Toast.LENGTH_SHORT).show();
                    }
                    notifyDataSetChanged();
                }
            };
        }

        /**
         * Caches the grid item's views once per holder so binding does not repeat the findViewById
         * lookups; the buy control is a TextView used as a button.
         */
        public static class ViewHolder extends RecyclerView.ViewHolder {
            ImageView imageView, editProductImageView, pinProductImageView;
            TextView titleTextView, priceTextView, mypriceTextView, buyProductButton;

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

    /**
     * The price limit, product id and grid position travel in the fragment's arguments Bundle,
     * which the framework keeps if it recreates the fragment; onCreateView copies them back into
     * the fields.
     */
    public static class EditProductDialogFragment extends DialogFragment {
        private String currentPrice;
        private Integer productId;
        private Integer position;

        public static EditProductDialogFragment newInstance(String currentPrice, Integer productId, int position) {
            EditProductDialogFragment fragment = new EditProductDialogFragment();
            Bundle args = new Bundle();
            args.putString("currentPrice", currentPrice);
            args.putInt("productId", productId);
            args.putInt("position",position);
            fragment.setArguments(args);
            return fragment;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Returns the default dialog unchanged; the dialog's content comes from onCreateView.
            return super.onCreateDialog(savedInstanceState);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.dialog_edit_product, container, false);

            // Handle arguments if passed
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
                    // Persian digits are converted before the strip step, so "۱۲,۰۰۰" becomes
                    // "12000" and then 12000.0; an empty field or text such as "1.2" followed by
                    // ".3" throws NumberFormatException, and the click returns with the dialog
                    // still open and no message.
                    String this_newprice = newPrice.getText().toString();
                    String this_newprice1 = convertPersianNumbersToEnglish(this_newprice).replaceAll("[^\\d.]", "");
                    double myPrice;
                    try {
                        myPrice = Double.parseDouble(convertPersianNumbersToEnglish(this_newprice1));
                    } catch (NumberFormatException e) {
                        return; // no price typed
                    }
                    // The limit is the displayed maximum with its commas removed, "12,500"
                    // becoming 12500; an equal price is accepted, so 12000 or 12500 is saved while
                    // 13000 only shows the error toast and leaves the dialog open.
                    String max_valid_price = currentPrice.replaceAll("[^\\d.]", "");
                    double currentPriceDouble = Double.parseDouble(MyProduct.convertPersianNumbersToEnglish(max_valid_price));
                    if (myPrice <= currentPriceDouble){
                        updateProductColumn(String.valueOf(productId), "myprice", myPrice);
                        Toast.makeText(getContext(), "قیمت این محصول ویرایش شد", Toast.LENGTH_LONG).show();
                        dismiss();
                        // The restart carries the saved grid position so the reloaded list scrolls
                        // back to the edited product.
                        refreshActivity(getContext(),position);
                    } else {
                        Toast.makeText(getContext(), "قیمت پیشنهادی شما نمی تواند از قیمت سامانه بیشتر باشد", Toast.LENGTH_LONG).show();
                    }

                }
            });
            return view;
        }

        // Function to update a column in the "product_new" table
        public void updateProductColumn(String productId, String priceColumn, double newPrice) {
            String tableName = "product_new";
            ContentValues values = new ContentValues();
            values.put(priceColumn, newPrice);  // The column to update and the new value
            String whereClause = "productid = ?";  // The condition to match the product
            String[] whereArgs = {productId};  // The productid to find the right record

            // Perform the update using your MyDataManager
            DataBase.SaminDB newdbHelper;
            newdbHelper = new DataBase.SaminDB(getContext());
            newdbHelper.getWritableDatabase();
            DataBase.MyDataManager newmyDataManager;
            newmyDataManager = new DataBase.MyDataManager(getContext());
            newmyDataManager.open();
            newmyDataManager.updateData(tableName, priceColumn, String.valueOf(newPrice), whereClause, whereArgs);
            newmyDataManager.close();
            newdbHelper.close();
        }
    }
    /**
     * Computes a purchase total from the typed weight minus the box weight, multiplied by the
     * per-kilo price passed in, and inserts one row into the sale basket when the user confirms.
     */
    public static class BuyProductDialogFragment extends DialogFragment {
        private String currentPrice;
        private int productId;

        public static BuyProductDialogFragment newInstance(String currentPrice, int productId) {
            BuyProductDialogFragment fragment = new BuyProductDialogFragment();
            Bundle args = new Bundle();
            args.putString("currentPrice", currentPrice);
            args.putInt("productId", productId);
            fragment.setArguments(args);
            return fragment;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return super.onCreateDialog(savedInstanceState);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.dialog_buy_product, container, false);

            // Handle arguments if passed
            Bundle args = getArguments();
            if (args != null) {
                currentPrice = args.getString("currentPrice");
                productId = args.getInt("productId");
            }
            TextView thisprice = view.findViewById(R.id.bdpricelabel);
            // This labelled text is replaced further down by setText(currentPrice), so once
            // onCreateView returns the label shows only the bare price.
            thisprice.setText("قیمت هر کیلو : " + currentPrice);

            EditText Productweigth = view.findViewById(R.id.bdinputedit1);
            EditText Boxweigth = view.findViewById(R.id.bdinputedit2);
            TextView finalprice = view.findViewById(R.id.bdfinalprice);
            String productWeightText2 = String.valueOf(Productweigth.getText());
            String boxWeightText2 = String.valueOf(Boxweigth.getText());

            // Both watchers run the same computation so the total follows whichever field changes:
            // weight − box × price. With price "12,500", weight 20 and box 2, the result is (20 −
            // 2) × 12500 = 225000, shown as "225000" because "#.##" has no grouping. An empty box
            // counts as 0, and an empty weight leaves the total blank.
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
                    String this_product_price = currentPrice;
                    String this_product_priceDots = this_product_price.replaceAll("[^\\d.]", "");
                    productWeightText = convertPersianNumbersToEnglish(productWeightText).replaceAll("[^\\d.]", "");
                    boxWeightText = convertPersianNumbersToEnglish(boxWeightText).replaceAll("[^\\d.]", "");
                    this_product_price = convertPersianNumbersToEnglish(this_product_priceDots);
                    productWeightText = convertPersianNumbersToEnglish(productWeightText);
                    boxWeightText = convertPersianNumbersToEnglish(boxWeightText);

                    // Calculate and display the final price
                    finalprice.setText("");
                    if (!productWeightText.isEmpty()) {
                        try {
                            double currentPriceDouble = Double.parseDouble(this_product_price);
                            double productWeightValue = Double.parseDouble(productWeightText);
                            double boxWeightValue = 0;
                            if (!boxWeightText.isEmpty()) {
                                boxWeightValue = Double.parseDouble(boxWeightText);
                            }

                            // A box heavier than the product gives a negative total, for example
                            // (2 − 5) × 12500 = −37500, shown as "-37500", which the buy button
                            // then refuses.
                            double calculatedPrice = (productWeightValue - boxWeightValue) * currentPriceDouble;
                            @SuppressLint("DefaultLocale") DecimalFormat df = new DecimalFormat("#.##");
                            String formattedPrice = df.format(calculatedPrice);
                            finalprice.setText(formattedPrice);
                        } catch (NumberFormatException e) {
                            e.printStackTrace(); // Handle invalid number formats
                        }
                    }
                }
            });

            // Mirror of the weight watcher so that editing the box weight also recomputes the
            // total; any change to one calculation has to be copied into the other.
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
                    String this_product_price = currentPrice;
                    String this_product_priceDots = this_product_price.replaceAll("[^\\d.]", "");
                    productWeightText = convertPersianNumbersToEnglish(productWeightText).replaceAll("[^\\d.]", "");
                    boxWeightText = convertPersianNumbersToEnglish(boxWeightText).replaceAll("[^\\d.]", "");
                    this_product_price = convertPersianNumbersToEnglish(this_product_priceDots);
                    productWeightText = convertPersianNumbersToEnglish(productWeightText);
                    boxWeightText = convertPersianNumbersToEnglish(boxWeightText);

                    // Calculate and display the final price
                    finalprice.setText("");
                    if (!productWeightText.isEmpty()) {
                        try {
                            double currentPriceDouble = Double.parseDouble(this_product_price);
                            double productWeightValue = Double.parseDouble(productWeightText);
                            double boxWeightValue = 0;
                            if (!boxWeightText.isEmpty()) {
                                boxWeightValue = Double.parseDouble(boxWeightText);
                            }

                            double calculatedPrice = (productWeightValue - boxWeightValue) * currentPriceDouble;
                            @SuppressLint("DefaultLocale") DecimalFormat df = new DecimalFormat("#.##");
                            String formattedPrice = df.format(calculatedPrice);
                            finalprice.setText(formattedPrice);
                        } catch (NumberFormatException e) {
                            e.printStackTrace(); // Handle invalid number formats
                        }
                    }
                }
            });

            thisprice.setText(currentPrice);
            TextView buyButton = view.findViewById(R.id.buttonBuy);
            buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The shown total acts as the validity check: blank means the weight was
                    // missing or could not be parsed, and a leading '-' means the box outweighed
                    // the product, while a total of exactly "0" is still accepted.
                    String shown_total = finalprice.getText().toString();
                    if (shown_total.isEmpty() || shown_total.startsWith("-")) {
                        Toast.makeText(v.getContext(), "وزن کالا را درست وارد کنید", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    DataBase.SaminDB newdbHelper;
                    newdbHelper = new DataBase.SaminDB(v.getContext());
                    newdbHelper.getWritableDatabase();
                    DataBase.MyDataManager newmyDataManager;
                    newmyDataManager = new DataBase.MyDataManager(v.getContext());
                    newmyDataManager.open();
                    // Stored values keep the user's text apart from converting Persian digits and
                    // removing commas, so weights go in as typed, such as "20", and the total as
                    // displayed, such as "225000".
                    String this_product_weigth = convertPersianNumbersToEnglish(Productweigth.getText().toString());
                    String this_product_gross_weigth = convertPersianNumbersToEnglish(Boxweigth.getText().toString());
                    String this_current_price = convertPersianNumbersToEnglish(currentPrice);
                    String this_final_price = convertPersianNumbersToEnglish(finalprice.getText().toString());
                    this_current_price = this_current_price.replace(",", "");
                    this_product_weigth = this_product_weigth.replace(",", "");
                    this_product_gross_weigth = this_product_gross_weigth.replace(",", "");
                    this_final_price = this_final_price.replace(",", "");



                    ContentValues values = new ContentValues();
                    values.put("productid",productId);
                    values.put("weight",this_product_weigth);
                    values.put("gross_weight",this_product_gross_weigth);
                    values.put("base_price",this_current_price);
                    values.put("total_price",this_final_price);

                    // Now insert the row into the table with this productId
                    newmyDataManager.insertData("sale_basket_plus", values);
                    newmyDataManager.close();
                    newdbHelper.close();
                    // Restarting at position 0 reloads the basket cursor so the basket buttons
                    // switch to the active style, and the new grid scrolls to its first item.
                    refreshActivity(getContext(),0);
                    dismiss();
                }
            });



            return view;
        }

    }

    /**
     * The default back handling runs first and home is then started explicitly, so leaving this
     * screen with back always ends on the home activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(this, home.class);
        startActivity(intent);
    }
}
