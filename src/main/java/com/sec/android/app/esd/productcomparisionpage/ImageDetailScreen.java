/*
 * Shows a product's images full screen in a swipeable pager, along with the store name and icon, a
 * page counter, and back, share and wishlist buttons. onCreate reads the product from the
 * application object and builds the URL list: the main image first, then the gallery, or a bundled
 * placeholder when there are none. It hands that list to ImagePagerAdapter. A page-change listener
 * keeps the counter and currentPosition in step with the pager, and onResume moves the pager back
 * to currentPosition, so the page the user left is shown on return.
 */
package com.sec.android.app.esd.productcomparisionpage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.samsungmall.R;
import com.sec.android.app.esd.textsearch.SearchMainData;
import com.sec.android.app.esd.utils.ImageLoaderHelper;
import com.sec.android.app.esd.utils.ShoppersDelightApplication;
import com.sec.android.app.esd.utils.ShopperDelightUtility;
import com.sec.android.app.esd.wishlist.WishListScreen;

import java.util.ArrayList;

public class ImageDetailScreen extends AppCompatActivity {
    private ExtendedViewPager imagePager;
    private SearchMainData.OfferInfo product;
    private String storeId;

    private ImagePagerAdapter adapter = null;
    /**
     * Starts from the "ViewPosition" extra, is overwritten by each page selection, and is read by
     * onResume.
     */
    private int currentPosition;

    @Override
    protected void onResume() {
        super.onResume();

        // onResume runs after onCreate, so on first launch this applies the start position taken
        // from the intent.
        imagePager.setCurrentItem(currentPosition);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_detail_screen);

        storeId = getIntent().getStringExtra("StoreId");

        ShoppersDelightApplication homeApplication = (ShoppersDelightApplication) getApplication();
        product = homeApplication.getOfferInfo();

        // Without a product there is nothing to show, so the screen closes at once; the return
        // keeps the rest of onCreate from using the null product.
        if (null == product) {
            ShopperDelightUtility.showToast(getString(R.string.data_not_set_properly), Toast.LENGTH_SHORT);
            finish();
            return;
        } else {
            // The application's selected offer is cleared once the product has been taken from it.
            homeApplication.setSelectedOffer(null);
        }

        imagePager = (ExtendedViewPager) findViewById(R.id.imagedetail_pager);
        ArrayList<String> imageUrls;
        if (null == product.getImage()) {
            imageUrls = new ArrayList<>();
        } else {
            // Copying into a new list lets the main image be inserted below without changing the
            // product's own list.
            imageUrls = new ArrayList<String>((ArrayList<String>) product.getImage().getImageList());
        }

        String singleImage = null == product.getImage() ? null : product.getImage().getUrl();
        // Example: gallery [a, b] with main URL u gives [u, a, b]; a blank or whitespace-only main
        // URL is skipped.
        if ((singleImage != null) && (singleImage.trim().length() > 0))
            imageUrls.add(0, singleImage);

        if (null == imageUrls || imageUrls.size() == 0) {
            imageUrls = new ArrayList<String>();
            imageUrls.add("drawable://" +  R.drawable.tw_default_image_thumb);

        }

        adapter = new ImagePagerAdapter(ImageDetailScreen.this, imageUrls);
        imagePager.setAdapter(adapter);


        currentPosition = getIntent().getIntExtra("ViewPosition", 0);

        TextView sellerNameTV = (TextView) findViewById(R.id.imagedetail_eachitem_sellar_name);
        ImageView sellerImageIV = (ImageView) findViewById(R.id.imagedetail_eachitem_sellar_icon);
        final TextView countTV = (TextView) findViewById(R.id.imagedetail_eachitem_count);

        sellerNameTV.setText(storeId);
        ImageLoaderHelper.getInstance(this.getApplicationContext()).applyLoaderConfig();
        ImageLoaderHelper.getInstance(this.getApplicationContext()).getImageLoader().displayImage(ShopperDelightUtility.getStoreUrl(storeId), sellerImageIV);

        // The counter is hidden when there is a single page, the placeholder case included.
        if (adapter.getCount() <= 1)
            countTV.setVisibility(View.GONE);
        else
            countTV.setVisibility(View.VISIBLE);

        // The text is set for the first page here; onPageSelected rewrites it as pages change.
        countTV.setText("1/" + adapter.getCount());

        ImageView backkeyIV = (ImageView) findViewById(R.id.imagedetail_backkey);

        ShopperDelightUtility.expandTouchArea(backkeyIV);
        backkeyIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.imagedetail_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing only shows a message.
                ShopperDelightUtility.showToast(getString(R.string.feature_to_enable), Toast.LENGTH_SHORT);
            }
        });

        findViewById(R.id.imagedetail_wishlist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The wishlist screen opens only with a network connection; otherwise a toast asks
                // the user to try again.
                if(!ShopperDelightUtility.isNetworkConnected()){
                    ShopperDelightUtility.showToast(ImageDetailScreen.this.getString(R.string.no_internet_try_again), Toast.LENGTH_SHORT);
                    return;
                }
                Intent intent = new Intent(v.getContext(), WishListScreen.class);
                v.getContext().startActivity(intent);
            }
        });

        imagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Pager positions are zero-based, so position 2 of 3 pages shows "3/3".
                countTV.setText((position + 1) + "/" + adapter.getCount());
                currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }
}
