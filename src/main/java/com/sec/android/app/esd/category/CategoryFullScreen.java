/*
 * Shows the first stored category tree as a vertical list of top-level categories, each with a
 * name and an illustration, separated by inset dividers. Tapping a leaf starts a server lookup
 * through CategoryUtility, while tapping a category with children opens CategorySecondScreen with
 * the adapter position. A toolbar offers back, home, text search and a cart icon whose badge shows
 * the wish-list count. On each resume the badge is filled from the wish list cached on the
 * Application; if none is cached, a WishListNetworkController is created lazily and its handler
 * caches the reply and refreshes the badge on the main thread.
 */
package com.sec.android.app.esd.category;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.samsungmall.R;
import com.sec.android.app.esd.database.DatabaseManager;
import com.sec.android.app.esd.homepage.MainActivity;
import com.sec.android.app.esd.textsearch.TextSearchScreen;
import com.sec.android.app.esd.utils.ShoppersDelightApplication;
import com.sec.android.app.esd.utils.ImageLoaderHelper;
import com.sec.android.app.esd.utils.GlideHelper;
import com.sec.android.app.esd.utils.AnalyticsLogger;
import com.sec.android.app.esd.utils.AppPreferences;
import com.sec.android.app.esd.utils.ShopperDelightUtility;
import com.sec.android.app.esd.wishlist.WishListDataBean;
import com.sec.android.app.esd.wishlist.WishListScreen;
import com.sec.android.app.esd.wishlist.WishListNetworkController;

import java.util.List;

public class CategoryFullScreen extends AppCompatActivity {
    private final String TAG = CategoryFullScreen.class.getSimpleName();
    private float tileHeightpx;
    private CategoryAdapter mCategoryAdapter = null;
    private ImageLoader imageLoader;
    private WishListNetworkController mWishListNetworkController;
    private TextView cartBadge;
    private RecyclerView mCategoryRecyclerView;


    @Override
    protected
    void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.category_full_screen);
        DisplayMetrics displaymetrics = Resources.getSystem().getDisplayMetrics();
        // Half of the screen width that remains after the grid padding: a 1080 px wide screen with
        // 40 px padding gives (1080 - 40) / 2 = 520 px. The width comes from the system resources,
        // not from this activity's own resources.
        tileHeightpx = (float) displaymetrics.widthPixels - (float) getResources().getDimensionPixelOffset(R.dimen.categorygridPadding);
        tileHeightpx = tileHeightpx / 2;
        ImageLoaderHelper.getInstance(getApplicationContext()).applyLoaderConfig();
        imageLoader = ImageLoaderHelper.getInstance(getApplicationContext()).getImageLoader();

        mCategoryRecyclerView = (RecyclerView) findViewById(R.id.discover_category_recycler_view);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mCategoryRecyclerView.setLayoutManager(mLayoutManager);
        // Only the first stored row is displayed, so the database must already hold at least one
        // category when this screen opens.
        List<CategoryData> lis = DatabaseManager.getInstance().getCategoryDBHelper().getCategory();
        CategoryData data = lis.get(0);

        mCategoryAdapter = new CategoryAdapter(data);
        mCategoryRecyclerView.setAdapter(mCategoryAdapter);
        mCategoryRecyclerView.addItemDecoration(new DividerDecoration(this));

        ImageView mBackButton = (ImageView) findViewById(R.id.main_discover_backkey);
        RelativeLayout mcart = (RelativeLayout) findViewById(R.id.main_discover_cart);
        cartBadge = (TextView) findViewById(R.id.cart_count_badge);
        // Stays hidden until onResume knows the wish-list count.
        cartBadge.setVisibility(View.INVISIBLE);

        ShopperDelightUtility.expandTouchArea(mBackButton);
        AnalyticsLogger.logScreen(getApplicationContext(), "CATEGORY_SEARCH_SCREEN");
        AnalyticsLogger.logEvent(getApplicationContext(), "CATEGORY_SEARCH_SCREEN", "CATEGORY SEARCH", "CATEGORY_SEARCH_ACTION", "1ST LEVEL", -1L);
        if (AnalyticsLogger.isEnabled()) {
            AnalyticsLogger.logEvent("CATEGORY_SEARCH_SCREEN", null);
        }
        mcart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsLogger.logEvent(getApplicationContext(), "CART_ICON_CLICK", "CATEGORY_SEARCH_SCREEN");
                if (!ShopperDelightUtility.isNetworkConnected()) {
                    String toast_msg = getApplicationContext().getString(R.string.no_internet_try_again);
                    ShopperDelightUtility.showToast(toast_msg, Toast.LENGTH_SHORT);

                } else {
                    Intent wishListIntent = new Intent(CategoryFullScreen.this, WishListScreen.class);
                    // REORDER_TO_FRONT brings an existing wish-list screen in this task forward
                    // instead of stacking a new one.
                    wishListIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(wishListIntent);
                }
            }
        });

        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When the helper returns false this screen simply finishes; onBackPressed uses
                // the same check, so the hardware key and the button behave alike.
                if (!ShopperDelightUtility.returnToHomeIfTaskRoot(CategoryFullScreen.this)) {
                    finish();
                }

            }
        });

        View mSearchView = findViewById(R.id.main_discover_search);
        mSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.logEvent(getApplicationContext(), "TEXT_SEARCH_CLICK", "CATEGORY_SEARCH_SCREEN");
                Intent textSearchIntent = new Intent(CategoryFullScreen.this, TextSearchScreen.class);
                startActivity(textSearchIntent);
            }
        });


        findViewById(R.id.main_discover_homebutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.logEvent(getApplicationContext(), "HOME_ICON_CLICK", "CATEGORY_SEARCH_SCREEN");
                Intent reactDemoIntent = new Intent(CategoryFullScreen.this, MainActivity.class);
                reactDemoIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                AppPreferences appPreferences = new AppPreferences();
                String settingsPref = appPreferences.getBundleName();
                // The extra is added only when a stored bundle name exists, and it carries a fixed
                // bundle file name rather than the stored value.
                if (settingsPref != null) {
                    reactDemoIntent.putExtra("ReactBundleName", "index.reactnative.bundle");
                }
                startActivity(reactDemoIntent);
                finish();
            }
        });

    }

    @Override
    public void onBackPressed() {
        if (!ShopperDelightUtility.returnToHomeIfTaskRoot(CategoryFullScreen.this)) {
            super.onBackPressed();
        }
    }

    /**
     * Draws the theme's listDivider drawable under each visible row except the last, inset 60 dp
     * from the list's left padding.
     */
    class DividerDecoration extends RecyclerView.ItemDecoration {

        private final int[] ATTRS = new int[]{android.R.attr.listDivider};

        private Drawable divider;

        public DividerDecoration(Context context) {
            final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
            divider = styledAttributes.getDrawable(0);
            // The TypedArray is recycled once the drawable has been read, as Android requires for
            // obtained styled attributes.
            styledAttributes.recycle();
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            // The 60 dp inset is converted to pixels using the device density; at density 3.0 it
            // adds 180 px to the left padding.
            int left = (int) (parent.getPaddingLeft() + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, parent.getResources().getDisplayMetrics()));
            int right = parent.getWidth() - parent.getPaddingRight();

            int childCount = parent.getChildCount();
            // Stopping at childCount - 1 leaves the last attached child without a divider, so no
            // line is drawn under the bottom row on screen.
            for (int i = 0; i < childCount - 1; i++) {
                View child = parent.getChildAt(i);

                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                // Each divider starts just below the child's bottom margin and is as tall as the
                // drawable's intrinsic height.
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + divider.getIntrinsicHeight();

                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }

    /**
     * Binds the top-level nodes of one CategoryData; the item count and the bound positions both
     * index the same getNodes() list, so they stay in step.
     */
    class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {
        private CategoryData mDataset;

        CategoryAdapter(CategoryData dataset) {
            this.mDataset = dataset;
        }


        public class ViewHolder extends RecyclerView.ViewHolder {

            protected ImageView imageView;
            protected TextView category_grid_name;

            public ViewHolder(RelativeLayout itemView) {
                super(itemView);

                imageView = (ImageView) itemView.findViewById(R.id.category_row_icon);
                category_grid_name = (TextView) itemView.findViewById(R.id.category_row_tv);

            }
        }


        @Override
        public CategoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RelativeLayout v = (RelativeLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.category_full_row, parent, false);
            CategoryAdapter.ViewHolder vh = new CategoryAdapter.ViewHolder(v);
            return vh;
        }


        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {

            final CategoryData.Node node = mDataset.getNodes().get(position);
            final String name = node.getName();
            String delimiter = "&";
            // Only the text before the first ampersand is shown: "Home & Kitchen" splits into
            // "Home " and " Kitchen", and the row shows "Home ".
            String[] s1 = name.split(delimiter);

            holder.category_grid_name.setText(s1[0]);
            // A recycled holder is reset to full opacity and to the enabled state at once, so
            // every bind starts from the same look.
            holder.imageView.animate().alpha(1.0f).setDuration(0);
            holder.itemView.setEnabled(true);
            String url = node.getCard_iltn_url();
            // With a null or empty URL no load is started, and the image view keeps whatever it
            // already holds.
            if (url != null && (!url.equals(""))) {

                GlideHelper.getRequestManager(CategoryFullScreen.this).loadString(url)
                        .placeholderResource(R.drawable.tw_catagory_loading)
                        .a(holder.imageView);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View mview) {
                    // Leaf categories are fetched from the server; others open the second-level screen
                    if (node.getNodes().size() == 0) {
                        CategoryUtility categoryutiltiy = new CategoryUtility();
                        categoryutiltiy.startCategoryServerCall(node, CategoryFullScreen.this, mview);
                    } else {
                        Intent intent = new Intent(CategoryFullScreen.this, CategorySecondScreen.class);
                        // The tracking extras are passed on with the adapter position; the second
                        // screen must read the same first stored category to find this node.
                        intent.putExtras(getIntent());
                        intent.putExtra("MainPosition", position);
                        startActivity(intent);
                    }
                }
            });
        }


        // setting scaling animation
        private void setScaleAnimation(View view) {
            // Scales the view from zero to full size around its centre over 400 ms.
            ScaleAnimation anim = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            anim.setDuration(400);
            view.startAnimation(anim);
        }

        @Override
        public int getItemCount() {
            // Relies on getNodes() being non-null, so the stored tree must carry a node list.
            return mDataset.getNodes().size();
        }
    }


    @Override
    protected void onDestroy() {

        // Detaching the adapter lets the RecyclerView release its view holders before the
        // references are dropped.
        if (mCategoryRecyclerView != null) {
            mCategoryRecyclerView.setAdapter(null);
            mCategoryRecyclerView = null;
            mCategoryAdapter = null;
        }
        if (mWishListNetworkController != null) {

            // The controller's handler is an anonymous inner class that holds this activity, so
            // its pending requests are cancelled before the reference is dropped.
            mWishListNetworkController.cancelPendingRequests();
            mWishListNetworkController = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ShoppersDelightApplication application = (ShoppersDelightApplication) getApplication();
        WishListDataBean wishListdata = application.getWishListData();
        // With no cached wish list a request is sent and the badge waits for the reply; otherwise
        // the cached list is shown at once. Because this runs on every resume, the badge refreshes
        // after returning from other screens.
        if (wishListdata == null) {
            initializeWishListNetworkController();
            mWishListNetworkController.fetchWishList(false, null, null, null, null);
        } else {
            updateCartBadge();
        }
    }

    public void initializeWishListNetworkController() {
        // Created at most once per activity; later calls reuse the same controller, and init()
        // runs only for a newly built one.
        if (mWishListNetworkController == null) {
            // A no-argument Handler binds to the looper of the calling thread; onResume runs on
            // the main thread, so replies are handled there and may update views.
            mWishListNetworkController = new WishListNetworkController(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // Code 10 carries a WishListDataBean; codes 20 and 102 are only logged, and
                    // any other code is ignored.
                    switch (msg.what) {
                        case 10:
                            WishListDataBean wishListDataBean = (WishListDataBean) msg.obj;
                            // Only a wish list with at least one item is cached on the
                            // Application; a null or empty reply leaves the cache unchanged, yet
                            // the badge is still refreshed from whatever is cached.
                            if (wishListDataBean != null && wishListDataBean.getItems() != null && wishListDataBean.getItems().size() > 0) {
                                Log.d(TAG, "updating App Contect with WishList Data");
                                ShoppersDelightApplication shoppersDelightApplication = (ShoppersDelightApplication) ShoppersDelightApplication.getAppContext();
                                shoppersDelightApplication.setWishListData(wishListDataBean);
                            }
                            updateCartBadge();
                            break;
                        case 20:
                            Log.v(TAG, "GetWishList Failed in Category");
                            break;
                        case 102:
                            Log.d(TAG, "GetWishList received GET_CONFIG_TIME_CONFLICT  ");
                            break;
                        default:
                            break;
                    }

                }
            });
            mWishListNetworkController.init();
        }
    }

    private void updateCartBadge() {
        ShoppersDelightApplication application = (ShoppersDelightApplication) getApplication();
        WishListDataBean wishListdata = application.getWishListData();
        // Counts above 99 are capped: 150 shows "99+", 7 shows "7", and a count of 0 or no cached
        // list hides the badge.
        if (wishListdata != null) {
            int productCount = ShopperDelightUtility.getWishListCount(wishListdata);
            if (productCount > 0) {
                cartBadge.setVisibility(View.VISIBLE);
                if (productCount > 99)
                    cartBadge.setText("99+");
                else
                    cartBadge.setText("" + productCount);
            } else {
                cartBadge.setVisibility(View.INVISIBLE);
            }
        } else {
            cartBadge.setVisibility(View.INVISIBLE);
        }
    }
}
