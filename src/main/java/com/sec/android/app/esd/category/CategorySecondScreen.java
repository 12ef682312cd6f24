/*
 * Shows one top-level category, picked by index, as a banner, a split title and an expandable
 * list. In the list, each group is a second-level node and each child is a third-level node.
 * onCreate reads the node from the category database, sizes and loads the banner, and wires the
 * toolbar buttons before calling loadData. loadData fills mGroupList through addProduct and
 * installs click listeners that log analytics and pass the tapped node to CategoryUtility. List
 * positions map back to nodes by index, so group and child order must follow node order. onResume
 * refreshes the wish-list badge from cached application data or fetches it through a lazily
 * created controller; onDestroy cancels those requests.
 */
package com.sec.android.app.esd.category;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.samsungmall.R;
import com.sec.android.app.esd.database.DatabaseManager;
import com.sec.android.app.esd.homepage.MainActivity;
import com.sec.android.app.esd.textsearch.TextSearchScreen;
import com.sec.android.app.esd.utils.AnalyticsLogger;
import com.sec.android.app.esd.utils.AppPreferences;
import com.sec.android.app.esd.utils.GlideHelper;
import com.sec.android.app.esd.utils.ImageLoaderHelper;
import com.sec.android.app.esd.utils.ShoppersDelightApplication;
import com.sec.android.app.esd.utils.ShopperDelightUtility;
import com.sec.android.app.esd.wishlist.WishListDataBean;
import com.sec.android.app.esd.wishlist.WishListNetworkController;
import com.sec.android.app.esd.wishlist.WishListScreen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class CategorySecondScreen extends AppCompatActivity
{
  private static final String TAG = "CategorySecondScreen";
  private ExpandableListView mCategoryExpandableListView;
  /**
   * Index of the shown node among the first category root's children, read from the "MainPosition"
   * extra with -1 as its default.
   */
  private int currentSelectdPosition = 0;
  private ImageLoader mImageLoader;
  private WishListNetworkController mWishListNetworkController;
  private ExpandableListAdapter mListAdapter;
  /**
   * Keyed by group name so that repeated addProduct calls for the same group reuse one
   * CategoryGroupInfo; its iteration order is insertion order.
   */
  private LinkedHashMap<String, CategoryGroupInfo> mCategoryGroupHeader = new LinkedHashMap<>();
  /**
   * The same list instance is handed to the adapter in onCreate, so groups appended to it later
   * are what the list displays.
   */
  private ArrayList<CategoryGroupInfo> mGroupList = new ArrayList<>();
  private TextView cartBadge;
  private float tileHeightpx;
  /**
   * Name of the shown node, used as the first segment of the "/"-joined analytics paths for levels
   * 3 and 4.
   */
  private String mRootCategory;

  @Override protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    Log.d(TAG, "Category second screen");

    setContentView(R.layout.category_second_screen);
    mCategoryExpandableListView = (ExpandableListView) findViewById(R.id.categoryExpandableListView);
    // The adapter is built on the still-empty mGroupList and fills only when loadData runs at the
    // end of onCreate.
    mListAdapter = new ExpandableListAdapter(mGroupList);
    mCategoryExpandableListView.setAdapter(mListAdapter);
    // Initialize ImageLoader
    ImageLoaderHelper.getInstance(getApplicationContext()).applyLoaderConfig();
    // get the image loader
    mImageLoader = ImageLoaderHelper.getInstance(getApplicationContext()).getImageLoader();

    // Calculate the width for height calculation
    DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
    // Half of the screen width minus the grid padding; for example, (1080 - 40) / 2 gives 520 px.
    tileHeightpx = (float) metrics.widthPixels - getResources().getDimensionPixelOffset(R.dimen.categorygridPadding);
    tileHeightpx = tileHeightpx / 2;
    currentSelectdPosition = getIntent().getIntExtra("MainPosition", -1);
    // Requires the "MainPosition" extra to be a valid index into the first root's node list; the
    // get call fails for -1 or any index out of range.
    CategoryData.Node datasat = DatabaseManager.getInstance().getCategoryDBHelper().getCategory().get(0).getNodes().get(currentSelectdPosition);
    mRootCategory = datasat.getName();

    BitmapFactory.Options options = new BitmapFactory.Options();
    // Decoding without density scaling means the aspect ratio below comes from the drawable's own
    // pixel dimensions.
    options.inScaled = false;
    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.tw_catagory_header_loading, options);
    // Scales the placeholder's height to the full screen width with integer math; for a 720x300
    // bitmap on a 1080 px screen, 1080 * 300 / 720 gives 450.
    int imageHeight = ShopperDelightUtility.getScreenWidth() * bitmap.getHeight() / bitmap.getWidth();
    RelativeLayout rl = (RelativeLayout) findViewById(R.id.category_banner_holder);
    // The holder is sized before the remote banner arrives, so the layout does not jump when the
    // real image replaces the placeholder.
    rl.getLayoutParams().height = imageHeight;
    ImageView categoryBannerImage = (ImageView) findViewById(R.id.category_banner_image);
    GlideHelper.getRequestManager(this).loadString(datasat.getBanner_iltn_url())
      .placeholderResource(R.drawable.tw_catagory_header_loading).errorResource(R.drawable.tw_catagory_header_loading)
      .a(categoryBannerImage);

    TextView categoryFirstTextView = (TextView) findViewById(R.id.category_first_text);
    TextView categorySecondTextView = (TextView) findViewById(R.id.category_second_text);
    String category_text = datasat.getName();
    String facetName = category_text;
    // Analytics prefer the facet name and fall back to the display name when the node has no facet
    // name.
    if (datasat.getFacet_name() != null) {
      facetName = datasat.getFacet_name();
    }
    AnalyticsLogger.logScreen(this.getApplicationContext(),"CATEGORY_SEARCH_SCREEN_LEVEL2");
    AnalyticsLogger.logEvent(this.getApplicationContext(), "CATEGORY_SEARCH_SCREEN_LEVEL2", "CATEGORY SEARCH",
            "CATEGORY_SEARCH_ACTION", facetName, -1);
    if (AnalyticsLogger.isEnabled()) {
      HashMap<String, String> params = new HashMap<String, String>();
      params.put("LEVEL", "2");
      params.put("CATEGORY_NAME", facetName);
      AnalyticsLogger.logEvent("CATEGORY_SEARCH_SCREEN_LEVEL2", params);
    }
    // Splits the title at "&", so "Home & Kitchen" shows "Home " on the first line and "& Kitchen"
    // on the second; only the first two pieces are ever displayed.
    String[] categortArray = category_text.split("&");
    categoryFirstTextView.setText(categortArray[0]);

    Log.d(TAG, "firstCategoryText" + categortArray[0]);
    if (categortArray.length >= 2) {
      categorySecondTextView.setText("&" + categortArray[1]);
      Log.d(TAG, "secondCategoryText" + "&" + categortArray[1]);
      // The second text view is made visible only when the name contains "&".
      categorySecondTextView.setVisibility(View.VISIBLE);
    }
    setFadeAnimation(categoryFirstTextView);
    setFadeAnimation(categorySecondTextView);

    ImageView backButton = (ImageView) findViewById(R.id.main_discover_backkey);
    RelativeLayout cartButton = (RelativeLayout) findViewById(R.id.main_discover_cart);
    cartBadge = (TextView) findViewById(R.id.cart_count_badge);
    cartBadge.setVisibility(View.INVISIBLE);

    ShopperDelightUtility.expandTouchArea(backButton);

    cartButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view)
      {
        // When offline, the tap is only logged and a toast is shown; the wish list screen opens
        // only when a network is available.
        if (!ShopperDelightUtility.isNetworkConnected()) {
          AnalyticsLogger.logEvent(getApplicationContext(),"CART_ICON_CLICK","CATEGORY_SEARCH_SCREEN_LEVEL2");
          ShopperDelightUtility.showToast(getString(R.string.no_internet_try_again), Toast.LENGTH_SHORT);
        } else {
          Intent wishIntent = new Intent(CategorySecondScreen.this, WishListScreen.class)
            .setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
          startActivity(wishIntent);
        }
      }
    });

    backButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view)
      {
        // When the helper returns false, the activity just finishes; onBackPressed uses the same
        // pattern.
        if(!ShopperDelightUtility.returnToHomeIfTaskRoot(CategorySecondScreen.this)) {
          finish();
        }
      }
    });

    final View findViewById = findViewById(R.id.main_discover_search);
    findViewById.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view)
      {
        AnalyticsLogger.logEvent(getApplicationContext(),"TEXT_SEARCH_CLICK","CATEGORY_SEARCH_SCREEN_LEVEL2");
        Intent intent = new Intent(CategorySecondScreen.this, TextSearchScreen.class);
        startActivity(intent);
      }
    });

    final View homeButton = findViewById(R.id.main_discover_homebutton);
    homeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        AnalyticsLogger.logEvent(getApplicationContext(),"HOME_ICON_CLICK","CATEGORY_SEARCH_SCREEN_LEVEL2");
        Intent intent = new Intent(CategorySecondScreen.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        String bundleName =  new AppPreferences().getBundleName();
        if(bundleName != null) {
          intent.putExtra("ReactBundleName", "index.reactnative.bundle");
        }
        startActivity(intent);
        finish();
      }
    });
    // Runs last so that the views and mRootCategory used by the listeners are already set.
    loadData(datasat);
  }
  @Override
  public void onBackPressed() {
    if(!ShopperDelightUtility.returnToHomeIfTaskRoot(CategorySecondScreen.this)) {
      super.onBackPressed();
    }
  }



  private void loadData(final CategoryData.Node datasat)
  {
    SerializableList<CategoryData.Node> nodes = datasat.getNodes();
    // Each second-level node becomes a group, and each of its third-level nodes becomes a child of
    // that group.
    for (int i = 0; i < nodes.size(); i++) {
      CategoryData.Node node = nodes.get(i);
      SerializableList<CategoryData.Node> node1 = datasat.getNodes().get(i).getNodes();
      // A node with no children is still added as a group by passing an empty child name, which
      // addProduct treats as "group only".
      if (node1.size() == 0) {
        addProduct(node.getName(), "");
      }
      for (int child = 0; child < node1.size(); child++) {
        CategoryData.Node childnode = node1.get(child);
        Log.d(TAG, "Child Data..." + childnode.getName());
        // Children with a null name are skipped, and so is every child when the group name is
        // null.
        if (node.getName() != null && childnode.getName() != null) {
          addProduct(node.getName(), childnode.getName());
        }
      }
    }

    mCategoryExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
      @Override public boolean onChildClick(ExpandableListView expandableListView, final View view
        , int groupPosition, int childPosition, long id)
      {
        CategoryGroupInfo groupInfo = mGroupList.get(groupPosition);
        CategoryChildInfo childInfo = groupInfo.getProductList().get(childPosition);
        // Builds a path such as "Fashion/Men/Shirts" from the root, the group and the child names.
        String categoryPath = mRootCategory + "/" + groupInfo.getName() + "/" + childInfo.getName();
        AnalyticsLogger.logEvent(getApplicationContext(), "CATEGORY_SEARCH_SCREEN_LEVEL4", "CATEGORY SEARCH",
                "CATEGORY_SEARCH_ACTION", categoryPath, -1);
        if (AnalyticsLogger.isEnabled()) {
          HashMap<String, String> params = new HashMap<String, String>();
          params.put("LEVEL", "4");
          params.put("CATEGORY_NAME", categoryPath);
          AnalyticsLogger.logEvent("CATEGORY_SEARCH_SCREEN_LEVEL4", params);
        }
        // Resolves the tapped child through datasat's nodes by position, so this relies on
        // mGroupList and each product list matching the node order built above.
        if (datasat.getNodes().size() > 0) {
          Log.d(TAG, "Group position" + groupPosition + "child position" + childPosition);
          new CategoryUtility().startCategoryServerCall(datasat.getNodes().get(groupPosition)
            .getNodes().get(childPosition), CategorySecondScreen.this, view);
        }
        // Returning false leaves the default child-click handling in place.
        return false;
      }
    });

    mCategoryExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
      @Override public boolean onGroupClick(final ExpandableListView expandableListView, final View view
        , int position, long l)
      {
        CategoryGroupInfo groupInfo = mGroupList.get(position);
        AnalyticsLogger.logEvent(getApplicationContext(), "CATEGORY_SEARCH_SCREEN_LEVEL3", "CATEGORY SEARCH",
                "CATEGORY_SEARCH_ACTION", mRootCategory + "/" + groupInfo.getName(), -1);
        if (AnalyticsLogger.isEnabled()) {
          HashMap<String, String> params = new HashMap<String, String>();
          params.put("LEVEL", "3");
          params.put("CATEGORY_NAME", mRootCategory + "/" + groupInfo.getName());
          AnalyticsLogger.logEvent("CATEGORY_SEARCH_SCREEN_LEVEL3", params);
        }

        // Groups without children have nothing to expand, so tapping one starts the category
        // request directly; groups with children only expand or collapse.
        if (mListAdapter.getChildrenCount(position) == 0) {
          new CategoryUtility().startCategoryServerCall(datasat.getNodes().get(position),
            CategorySecondScreen.this, view);
        }
        // Returning false lets the list perform its default expand or collapse.
        return false;
      }
    });
    // An optional "Position" extra pre-expands one group; -1 or a missing extra leaves every group
    // collapsed.
    int selectedGroup = getIntent().getIntExtra("Position", -1);
    if (selectedGroup != -1) {
      expandSelectedGroup(selectedGroup);
    }
  }

  /**
   * Creates the group on first sight of its name, adding it to both the map and the ordered list;
   * an empty child adds nothing beyond the group itself.
   */
  private void addProduct(String group, String child)
  {
    CategoryGroupInfo gInfo = mCategoryGroupHeader.get(group);

    if (gInfo == null) {
      gInfo = new CategoryGroupInfo();
      gInfo.setName(group);
      mCategoryGroupHeader.put(group, gInfo);
      mGroupList.add(gInfo);
    }

    ArrayList<CategoryChildInfo> productList = gInfo.getProductList();
    // isEmpty means a null child would throw here; loadData only ever passes "" or a non-null
    // name.
    if (!child.isEmpty()) {
      CategoryChildInfo cInfo = new CategoryChildInfo();
      cInfo.setName(child);
      productList.add(cInfo);
      gInfo.setProductList(productList);
    }
  }


  /**
   * Shows the count from cached application data: 7 shows "7", 150 shows "99+", and a zero count
   * or missing data hides the badge.
   */
  private void updateCartBadge() {
    // This is where we display the wishlist count
    WishListDataBean wishList = ((ShoppersDelightApplication) getApplication()).getWishListData();
    if (wishList != null) {
      int wishListCount = ShopperDelightUtility.getWishListCount(wishList);
      if (wishListCount > 0) {
        cartBadge.setVisibility(View.VISIBLE);
        if(wishListCount > 99) {
          cartBadge.setText("99+");
        } else {
          cartBadge.setText(wishListCount + "");
        }
      } else {
        cartBadge.setVisibility(View.INVISIBLE);
      }
    } else {
      cartBadge.setVisibility(View.INVISIBLE);
    }
  }

  private void setFadeAnimation(final View view)
  {
    // Fades the view in from fully transparent to opaque over one second.
    AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
    anim.setDuration(1000);
    view.startAnimation(anim);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // fetch the wishlist if it is not cached yet
    WishListDataBean wishList = ((ShoppersDelightApplication) getApplication()).getWishListData();
    // Fetches only when no wish list is cached; otherwise the badge is redrawn from the cache
    // without a network call.
    if(wishList == null){
      initializeWishListNetworkController();
      mWishListNetworkController.fetchWishList(false,null,null,null,null);
    } else {
      updateCartBadge();
    }
  }


  /**
   * Expands the group at this adapter position, which must be a valid group index.
   */
  public void expandSelectedGroup(int id)
  {
    mCategoryExpandableListView.expandGroup(id);
  }

  public void initializeWishListNetworkController() {
    // Creates the controller only once per activity, so repeated onResume calls reuse it and its
    // handler.
    if (mWishListNetworkController == null) {
      // The handler is created on the thread calling onResume, so replies are handled on the UI
      // thread where the badge can be changed.
      mWishListNetworkController = new WishListNetworkController(new Handler() {
        @Override
        public void handleMessage(Message msg) {
          super.handleMessage(msg);
          switch (msg.what) {
            // wish list received
            case 10: {
              WishListDataBean wishList = (WishListDataBean) msg.obj;
              // Only non-empty lists are cached, so with an empty or null result the application
              // data stays unset and the next onResume fetches again.
              if (wishList != null && wishList.getItems() != null && wishList.getItems().size() > 0 ) {
                Log.d(TAG, "updating App Contect with WishList Data");
                ((ShoppersDelightApplication) ShoppersDelightApplication.getInstance()).setWishListData(wishList);
              }
              // Runs on every reply, including empty ones, which leaves the badge hidden.
              updateCartBadge();
              break;
            }
            // wish list request failed
            case 20: {
              Log.v(TAG ,"GetWishList Failed in Category");
              break;
            }
            // config time conflict
            case 102: {
              Log.d(TAG, "GetWishList received GET_CONFIG_TIME_CONFLICT  ");
              break;
            }
          }
        }
      });
      // init is called once, right after construction and before any fetch.
      mWishListNetworkController.init();
    }

  }
  @Override
  protected void onDestroy() {
    // cancel the wishlist requests on destroy
    if (mWishListNetworkController != null){
      // Pending requests are cancelled before the reference is dropped, so no reply reaches the
      // handler after the activity is gone.
      mWishListNetworkController.cancelPendingRequests();
      mWishListNetworkController = null;
    }
    if(mCategoryExpandableListView != null) {
      // Detaching the adapter releases the list's reference to the group data before the fields
      // are cleared.
      mCategoryExpandableListView.setAdapter((ExpandableListAdapter)null);
      mCategoryExpandableListView = null;
      mListAdapter = null;
    }
    if(mCategoryGroupHeader != null) {
      mCategoryGroupHeader = null;
    }
    if(mGroupList != null) {
      mGroupList = null;
    }
    super.onDestroy();
  }
}
