/*
 * Hosts a two-tab gallery, bookmarks at position 0 and all pictures at position 1, that is built
 * only once storage permission is held. onCreate builds the views when the permission is already
 * granted; otherwise onResume requests it and onRequestPermissionsResult builds them on a grant or
 * leaves the screen on a denial. initViews creates the tab source that PagerAdapter2 reads for
 * titles, fragments and count, and reloads the selected tab's fragment on each page change. The
 * cart badge is refreshed from the application's wishlist data on resume, and image caches are
 * cleared on destroy or under memory pressure.
 */
package com.sec.android.app.esd.gallery;

import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.samsungmall.R;
import com.sec.android.app.esd.ftu.PermissionDeniedActivity;
import com.sec.android.app.esd.textsearch.TextSearchScreen;
import com.sec.android.app.esd.utils.AnalyticsLogger;
import com.sec.android.app.esd.utils.PermissionUtils;
import com.sec.android.app.esd.utils.ShopperDelightUtility;
import com.sec.android.app.esd.utils.ShoppersDelightApplication;
import com.sec.android.app.esd.wishlist.WishListDataBean;
import com.sec.android.app.esd.wishlist.WishListScreen;

public class GalleryMainActivity extends AppCompatActivity implements
        ComponentCallbacks2 {

    private TextView cartBadge;
    private ViewPager mainPager;
    private PagerAdapter2 pagerAdapter;
    /**
     * Supplies tab titles, fragments and count to PagerAdapter2. While it is null, before
     * initViews or after onDestroy, the adapter reports no pages.
     */
    private TabContract.TabSource pagerSource;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_main_gallery);
        // Without the permission the views are built when it is granted (request 102).
        if (PermissionUtils.hasStoragePermission(this)) {
            initViews();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on each resume, so a missing permission is asked for again and the badge picks up
        // wishlist changes made on other screens.
        if(!PermissionUtils.hasStoragePermission(this)) {
            Log.i("GalleryMainActivity", "PERMISSION IS DENIED");
            PermissionUtils.requestStoragePermission(this);
        } else {
            WishListDataBean data = ((ShoppersDelightApplication)getApplication()).getWishListData();

            // With no wishlist data, the badge keeps whatever it last showed.
            if(data != null) {
                updateCartBadge(ShopperDelightUtility.getWishListCount(data));
            }
            AnalyticsLogger.logScreen(getApplicationContext(),
                    "GALLERY_VIEW_SCREEN");
        }
    }

    private void initViews() {
        pagerSource = new TabPagerAdapter(new TabContract.TabHostCallback() {
        });

        final TabLayout tabs = findViewById(R.id.gallery_tab_layout);
        mainPager = findViewById(R.id.gallery_main_pager);
        // A FragmentPagerAdapter keeps the fragments it creates in the fragment manager, so
        // instantiateItem below returns the existing fragment for a page.
        pagerAdapter = new PagerAdapter2(getSupportFragmentManager());

        mainPager.setAdapter(pagerAdapter);
        // This runs before the page-change listener is added, so opening on tab 1 logs no event
        // and triggers no reload.
        mainPager.setCurrentItem(1); // Set default tab to 'All Pictures'
        tabs.setupWithViewPager(mainPager);

        // Reload current Gallery tab on selection
        mainPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
                // Do Nothing
            }

            @Override
            public void onPageSelected(int position) {
                if(position == 0){
                    // Reload the bookmarks tab
                    AnalyticsLogger.logEvent(getApplicationContext(),
                            "GALLERY_BOOKMARK",
                            "GALLERY_VIEW_SCREEN");
                    // instantiateItem returns the fragment already attached for the position or
                    // creates it; the cast requires the tab source to put WishlistFragment at 0.
                    WishlistFragment wishlist = (WishlistFragment) pagerAdapter.instantiateItem(mainPager, 0);
                    wishlist.loadBookmarks();
                } else {
                    // Reload the pictures tab
                    AnalyticsLogger.logEvent(getApplicationContext(),
                            "GALLERY_ALL_PICTURES",
                            "GALLERY_VIEW_SCREEN");
                    // Any position other than 0 is treated as tab 1, which must be a
                    // GalleryFragment.
                    GalleryFragment galleryFragment = (GalleryFragment) pagerAdapter.instantiateItem(mainPager, 1);
                    galleryFragment.reloadIfChanged();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Do Nothing
            }
        });


        ImageView backButton = findViewById(R.id.main_gallery_backkey);

        RelativeLayout cartLayout = findViewById(R.id.main_gallery_cart);
        cartBadge = findViewById(R.id.cart_count_badge);
        // INVISIBLE rather than GONE keeps the badge's layout space while it is hidden.
        cartBadge.setVisibility(View.INVISIBLE);

        ShopperDelightUtility.expandTouchArea(backButton);

        ImageView homeButton = findViewById(R.id.main_gallery_homebutton);

        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.logEvent(getApplicationContext(),
                        "HOME_ICON_CLICK",
                        "GALLERY_VIEW_SCREEN");
                finish();
            }
        });

        ShopperDelightUtility.expandTouchArea(homeButton);

        cartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.logEvent(getApplicationContext(),
                        "CART_ICON_CLICK",
                        "GALLERY_VIEW_SCREEN");
                if (!ShopperDelightUtility.isNetworkConnected()) {
                    ShopperDelightUtility.showToast(getString(R.string.no_internet_try_again),
                            Toast.LENGTH_SHORT);
                } else {
                    Intent intent = new Intent(GalleryMainActivity.this, WishListScreen.class);
                    // REORDER_TO_FRONT brings an existing WishListScreen in this task forward
                    // instead of stacking a new one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.logEvent(getApplicationContext(),
                        "BACK_KEY",
                        "GALLERY_VIEW_SCREEN");
                finish();
            }
        });

        View searchImageButton = findViewById(R.id.main_gallery_search);
        searchImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsLogger.logEvent(getApplicationContext(),
                        "TEXT_SEARCH_CLICK",
                        "GALLERY_VIEW_SCREEN");
                Intent textSearchintent = new Intent(GalleryMainActivity.this, TextSearchScreen.class);
                startActivity(textSearchintent);
            }
        });
    }

    public void showDefaultTab() {
        // Looks the pager up by id instead of using the field. If the listener is installed and
        // the page changes, onPageSelected then reloads the pictures tab.
        ViewPager mainPager = findViewById(R.id.gallery_main_pager);
        mainPager.setCurrentItem(1); // Set default tab to 'All Pictures'
    }

    /**
     * Requires initViews to have run, since cartBadge is assigned there. For example, 0 hides the
     * badge, 7 shows "7" and 150 shows "99+".
     */
    public void updateCartBadge(int count) {
        if(count > 0) {
            cartBadge.setVisibility(View.VISIBLE);
            if (count > 99) {
                cartBadge.setText("99+");
            } else {
                cartBadge.setText(String.valueOf(count));
            }
        } else {
            cartBadge.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Get presented with the permission Popup and perform action according to the user interaction.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        Log.i("GalleryMainActivity", "onRequestPermissionsResult");
        // Logged for every request code, before the code is checked.
        AnalyticsLogger.logPermissionResult(requestCode, getApplicationContext(),
                "GALLERY_VIEW_SCREEN");
        // 102 must match the request code that PermissionUtils.requestStoragePermission uses.
        if (requestCode == 102) {

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Builds the views that onCreate skipped, then updates the badge and logs the
                // screen just as onResume does.
                initViews();

                WishListDataBean data = ((ShoppersDelightApplication)getApplication()).getWishListData();

                if(data != null) {
                    updateCartBadge(ShopperDelightUtility.getWishListCount(data));
                }
                AnalyticsLogger.logScreen(getApplicationContext(),
                        "GALLERY_VIEW_SCREEN");
            } else if (!PermissionUtils.shouldShowStorageRationale(this)) {
                Intent intent = new Intent(this, PermissionDeniedActivity.class);
                intent.putExtra("FROM", "GALLERY");
                startActivity(intent);
                finish();
            }else {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing is skipped when the image loader was never initialised. The disk cache is
        // emptied too, so cached images are not reused on a later visit.
        if (com.nostra13.universalimageloader.core.ImageLoader.getInstance().isInited()) {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().clearMemoryCache();
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().clearDiskCache();
        }

        GalleryFileUtility.releaseResources();

        // Dropping these references leaves PagerAdapter2 reporting zero pages if it is asked again
        // during teardown.
        if (mainPager != null) {
            mainPager = null;
        }

        if (pagerAdapter != null) {
            pagerAdapter = null;
        }

        if (pagerSource != null) {
            pagerSource = null;
        }

        super.onDestroy();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        // Low memory only empties the image cache and keeps the screen open, while critical memory
        // shows a toast and closes it. Other levels are left to the superclass.
        if (level == TRIM_MEMORY_RUNNING_LOW) {
            Log.e("GalleryMainActivity", "TRIM_MEMORY_RUNNING_LOW");
            ShopperDelightUtility.clearImageCache();
        } else if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            Log.e("GalleryMainActivity", "TRIM_MEMORY_RUNNING_CRITICAL");
            ShopperDelightUtility.showToast(getString(R.string.low_memory_msg), Toast.LENGTH_SHORT);
            finish();
        }
    }
    
    /**
     * An inner class, so each call reads the activity's current pagerSource; positions pass
     * straight through to it.
     */
    class PagerAdapter2 extends FragmentPagerAdapter {

        public PagerAdapter2(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pagerSource != null ? pagerSource.getTitle(position) : null;
        }

        @Override
        public Fragment getItem(int position) {
            return pagerSource != null ? pagerSource.createFragment(position) : null;
        }

        @Override
        public int getCount() {
            return pagerSource != null ? pagerSource.getCount() : 0;
        }
    }
}
