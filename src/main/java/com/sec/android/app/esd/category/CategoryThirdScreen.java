/*
 * Shows one category node as a screen: a banner image and title scaled to the screen width, then a
 * vertical list of the node's children. The node is found either by walking the stored category
 * tree with the "MainPosition" and "Position" extras, or, when "isNestedNode" is set, by reading
 * the node that the application object currently holds. Tapping a child that has children of its
 * own stores it on the application and opens this same screen again at level 4. Tapping a leaf
 * hands it to CategoryUtility, which runs a search and opens the results. Back, search and home
 * buttons leave the screen.
 */
package com.sec.android.app.esd.category;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.samsungmall.R;
import com.sec.android.app.esd.database.DatabaseManager;
import com.sec.android.app.esd.homepage.MainActivity;
import com.sec.android.app.esd.textsearch.TextSearchScreen;
import com.sec.android.app.esd.utils.AnalyticsLogger;
import com.sec.android.app.esd.utils.AppPreferences;
import com.sec.android.app.esd.utils.GlideHelper;
import com.sec.android.app.esd.utils.ImageLoaderHelper;
import com.sec.android.app.esd.utils.ShopperDelightUtility;
import com.sec.android.app.esd.utils.ShoppersDelightApplication;

import java.util.ArrayList;
import java.util.HashMap;

public class CategoryThirdScreen extends AppCompatActivity {
    private static final String TAG = CategoryThirdScreen.class.getSimpleName();

    private RecyclerView mCategoryRecyclerView;
    private ImageLoader mImageloader;
    /**
     * Index of the chosen node among the left-navigation node's children. It is read from the
     * "Position" extra and used only for the tree lookup in onCreate.
     */
    private int currentSelectdPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.category_third_screen);
        ImageLoaderHelper imageLoaderHelper =
                ImageLoaderHelper.getInstance(getApplicationContext());
        // Configures the shared image loader before the next line fetches its loader.
        imageLoaderHelper.applyLoaderConfig();

        mImageloader = ImageLoaderHelper.getInstance(getApplicationContext()).getImageLoader();

        // Extras missing from the intent come back as -1. A nested launch from this screen sets
        // only "isNestedNode" and "level", so these indexes are not used then.
        int leftNavigationPosition = getIntent().getIntExtra("MainPosition", -1);
        currentSelectdPosition = getIntent().getIntExtra("Position", -1);
        // Level 4 marks a nested launch. Any other value, including the missing-extra default of
        // -1, is logged as level 3 below.
        int level = getIntent().getIntExtra("level", -1);

        CategoryData.Node categoryNode = null;
        // The tree path reads the first stored CategoryData root, takes its child at MainPosition,
        // then takes that child's child at Position.
        if (!getIntent().getBooleanExtra("isNestedNode", false)) {
            DatabaseManager dbManager = DatabaseManager.getInstance();
            java.util.List<CategoryData> categories =
                    dbManager.getCategoryDBHelper().getCategory();

            CategoryData categoryData = categories.get(0);
            ArrayList<CategoryData.Node> nodes = categoryData.getNodes();
            CategoryData.Node rightNavigationNode = nodes.get(leftNavigationPosition);
            ArrayList<CategoryData.Node> listNodes = rightNavigationNode.getNodes();
            categoryNode = listNodes.get(currentSelectdPosition);
        } else {
            // Nested launches carry no index, so the node comes through the application object.
            // The adapter's click handler sets it just before starting this activity.
            ShoppersDelightApplication application =
                    ((ShoppersDelightApplication) getApplication());
            categoryNode = application.getCurrentNode();
        }

        // Without a node there is nothing to show, so the screen closes before any view is
        // touched.
        if (categoryNode == null) {
            finish();
            return;
        }
        // populate data

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Decoding at raw pixel size keeps the placeholder's own aspect ratio, and that ratio
        // alone decides the banner height.
        options.inScaled = false;
        final Bitmap bitmap = BitmapFactory
                .decodeResource(getResources(), R.drawable.tw_catagory_header_loading, options);
        // The height follows the placeholder's ratio at full screen width, multiplying before
        // dividing to keep integer precision. For example, a 1080-pixel screen and a 720 by 240
        // placeholder give 1080 * 240 / 720 = 360.
        int imageHeight = (ShopperDelightUtility.getScreenWidth() * bitmap.getHeight()) / bitmap
                .getWidth();

        RelativeLayout bannerHolder = (RelativeLayout) findViewById(R.id.category_banner_holder);
        bannerHolder.getLayoutParams().height = imageHeight;

        ImageView bannerImage = (ImageView) findViewById(R.id.category_banner_image);

        // A node without a banner URL is logged as "null", so creation continues.
        Log.i("XXXX", String.valueOf(categoryNode.getBanner_img_url()));
        // The loading placeholder shows while the image is fetched and also replaces it when the
        // load fails.
        GlideHelper.getRequestManager(this).loadString(categoryNode.getBanner_img_url()).
                placeholderResource(R.drawable.tw_catagory_header_loading).
                errorResource(R.drawable.tw_catagory_header_loading).
                into(bannerImage);

        TextView categoryBanner = (TextView) findViewById(R.id.category_first_text);
        TextView categoryBanner2 = (TextView) findViewById(R.id.category_second_text);
        String name = categoryNode.getName();

        // Analytics records the facet name when there is one, and the display name otherwise.
        String appendedFacetName;
        if (null != categoryNode.getFacet_name()) {
            appendedFacetName = categoryNode.getFacet_name();
        } else {
            appendedFacetName = name;
        }
        if (level==4){
            AnalyticsLogger.logScreen(getApplicationContext(),
                    "CATEGORY_SEARCH_SCREEN_LEVEL4");
            AnalyticsLogger.logEvent(getApplicationContext(),
                    "CATEGORY_SEARCH_SCREEN_LEVEL4",
                    "CATEGORY SEARCH", "CATEGORY_SEARCH_ACTION",
                    appendedFacetName, -1);

            if (AnalyticsLogger.isEnabled()) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("LEVEL", "4");
                params.put("CATEGORY_NAME", appendedFacetName);
                AnalyticsLogger.logEvent("CATEGORY_SEARCH_SCREEN_LEVEL4",params);
            }
        }else{
            AnalyticsLogger.logScreen(getApplicationContext(),
                        "CATEGORY_SEARCH_SCREEN_LEVEL3");
            AnalyticsLogger.logEvent(getApplicationContext(),
                        "CATEGORY_SEARCH_SCREEN_LEVEL3",
                        "CATEGORY SEARCH", "CATEGORY_SEARCH_ACTION",
                        appendedFacetName, -1);

            if (AnalyticsLogger.isEnabled()) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("LEVEL", "3");
                params.put("CATEGORY_NAME", appendedFacetName);
                AnalyticsLogger.logEvent("CATEGORY_SEARCH_SCREEN_LEVEL3", params);
            }
        }
        // The name is split on "&" into two title lines. For example, "Home & Kitchen" gives "Home
        // " and "& Kitchen". Only the first two pieces are shown, and a name without "&" leaves
        // the second line untouched.
        String[] texts = name.split("&");

        categoryBanner.setText(texts[0]);
        if (texts.length >= 2) {
            categoryBanner2.setText("&" + texts[1]);
            categoryBanner2.setVisibility(View.VISIBLE);
        }

        setFadeAnimation(categoryBanner);
        setFadeAnimation(categoryBanner2);
        // for the recycler view
        mCategoryRecyclerView =
                (RecyclerView) findViewById(R.id.discover_category_recycler_view);
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(CategoryThirdScreen.this, LinearLayoutManager.VERTICAL, false
        );
        mCategoryRecyclerView.setLayoutManager(layoutManager);
        mCategoryRecyclerView.addItemDecoration(new DividerDecoration(this));
        // Created on the main thread, so it is bound to the main looper.
        Handler mHandler = new Handler();
        // The adapter lists the direct children of this node.
        CategoryAdapter mCategoryAdapter = new CategoryAdapter(categoryNode, mHandler);
        mCategoryRecyclerView.setAdapter(mCategoryAdapter);

        //set the back key for this activity

        ImageView backButton = (ImageView) findViewById(R.id.main_discover_backkey);
        ShopperDelightUtility.expandTouchArea(backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //set the search text for this activity
        findViewById(R.id.main_discover_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsLogger.logEvent(getApplicationContext(),
                        "TEXT_SEARCH_CLICK", "CATEGORY_SEARCH_SCREEN_LEVEL3");
                Intent textSearchIntent = new Intent(CategoryThirdScreen.this, TextSearchScreen.class);
                startActivity(textSearchIntent);
            }
        });
        findViewById(R.id.main_discover_homebutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsLogger.logEvent(getApplicationContext(),
                        "HOME_ICON_CLICK", "CATEGORY_SEARCH_SCREEN_LEVEL3");
                Intent mainActivityIntent = new Intent(CategoryThirdScreen.this, MainActivity.class);

                // The extra is added only when preferences hold a bundle name, and the value put
                // is a fixed name rather than the stored one.
                if (null != ((new AppPreferences()).getBundleName())) {
                    mainActivityIntent.putExtra("ReactBundleName", "index.reactnative.bundle");
                }
                mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);

                startActivity(mainActivityIntent);
                // This screen is closed explicitly after the home screen starts.
                finish();
            }
        });
    }

    /**
     * Fades the view in from transparent to opaque over one second. The adapter keeps its own copy
     * of this for rows.
     */
    private void setFadeAnimation(View view) {
        AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeInAnimation.setDuration(1000);
        view.startAnimation(fadeInAnimation);
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Detaching the adapter lets RecyclerView release its rows and drops the adapter's
        // reference to the node. The null check covers a create that ended early without a node.
        if (mCategoryRecyclerView != null) {
            mCategoryRecyclerView.setAdapter(null);
            mCategoryRecyclerView = null;
        }
        super.onDestroy();
    }

    /**
     * Binds each child of the given node to a profile_row layout. As an inner class it reads the
     * activity's resources and starts activities from it.
     */
    class CategoryAdapter
            extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {
        private CategoryData.Node mDataset;

        private Handler mainHandler;

        CategoryAdapter(CategoryData.Node myDataset, Handler mainHandler) {
            this.mDataset = myDataset;
            this.mainHandler = mainHandler;
        }

        @Override
        public CategoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


            RelativeLayout view = (RelativeLayout) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.profile_row, parent, false);
            ViewHolder vh = new ViewHolder(view);
            return vh;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Position indexes the node's child list, the same list whose size getItemCount
            // reports.
            final CategoryData.Node node = mDataset.getNodes().get(position);
            RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams) holder.txtView.getLayoutParams();

            // Margin, hidden icon, colour and text size are set on every bind because rows are
            // recycled.
            params.leftMargin = CategoryThirdScreen.this.getResources().getDimensionPixelSize(R
                    .dimen.m_6);
            holder.imageView.setVisibility(View.GONE);

            holder.txtView.setText(node.getName());
            holder.txtView.setTextColor(Color.parseColor("#252525"));
            holder.txtView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    CategoryThirdScreen.this.getResources().getDimension(R.dimen.m_17));

            setFadeAnimation(holder.txtView);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A child with children of its own opens another level of this screen. A leaf,
                    // whose child list is null or empty, starts a search instead.
                    if (node.getNodes() != null && node.getNodes().size() != 0) {
                        Intent intent = new Intent(CategoryThirdScreen.this,
                                CategoryThirdScreen.class);
                        ShoppersDelightApplication application =
                                ((ShoppersDelightApplication) getApplication());
                        // This must be set before startActivity, because the new screen reads it
                        // from the application in onCreate.
                        application.setCurrentNode(node);
                        intent.putExtra("isNestedNode", true);
                        intent.putExtra("level", 4);
                        startActivity(intent);
                    } else {
                        CategoryUtility categoryUtility = new CategoryUtility();
                        // The tapped row is passed in so it stays disabled until the search
                        // answers.
                        categoryUtility.startCategoryServerCall(node,CategoryThirdScreen.this,
                                view );
                    }
                }
            });
        }

        private void setFadeAnimation(View view) {
            AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
            fadeInAnimation.setDuration(1000);
            view.startAnimation(fadeInAnimation);
        }

        @Override
        public int getItemCount() {
            return mDataset.getNodes().size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            protected TextView txtView;
            protected ImageView imageView;

            public ViewHolder(RelativeLayout v) {
                super(v);
                txtView = (TextView) v.findViewById(R.id.profile_row_tv);
                imageView = (ImageView) v.findViewById(R.id.profile_row_icon);
            }
        }

    }

    /**
     * Draws the theme's list divider under the rows.
     */
    class DividerDecoration extends RecyclerView.ItemDecoration {

        private final int[] ATTRS = new int[]{
                android.R.attr.listDivider
        };

        private Drawable divider;

        /**
         * Default divider will be used
         */
        public DividerDecoration(Context context) {
            // Reads android:listDivider from the context's theme. The TypedArray is recycled once
            // the drawable is taken.
            TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
            divider = styledAttributes.getDrawable(0);
            styledAttributes.recycle();
        }


        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            int childCount = parent.getChildCount();
            // The last visible child gets no divider. For example, 5 visible rows draw 4 dividers,
            // and 0 or 1 rows draw none.
            for (int i = 0; i < childCount - 1; i++) {
                View child = parent.getChildAt(i);

                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                        .getLayoutParams();

                // The divider starts at the row's bottom plus its bottom margin, is as tall as the
                // drawable's intrinsic height, and spans the padded width.
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + divider.getIntrinsicHeight();

                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }

}
