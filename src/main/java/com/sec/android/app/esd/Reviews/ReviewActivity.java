/*
 * Shows one product review fetched by id. onCreate reads the id and request fields from the
 * launching intent, shows a non-cancelable loading dialog and has ReviewController fetch the
 * review. The controller answers through a Handler: what 120 carries a Review, which showReview
 * renders before closing the dialog, and 130 finishes the activity. The header also holds a store
 * logo, a cart badge filled from the application's wish-list data, and back, search and wish-list
 * buttons.
 */
package com.sec.android.app.esd.Reviews;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.samsungmall.R;
import com.sec.android.app.esd.productdetailspage.pojos.Review;
import com.sec.android.app.esd.textsearch.TextSearchScreen;
import com.sec.android.app.esd.utils.AnalyticsLogger;
import com.sec.android.app.esd.utils.ImageLoaderHelper;
import com.sec.android.app.esd.utils.LoadingDialog;
import com.sec.android.app.esd.utils.ShopperDelightUtility;
import com.sec.android.app.esd.utils.ShoppersDelightApplication;
import com.sec.android.app.esd.wishlist.WishListDataBean;
import com.sec.android.app.esd.wishlist.WishListScreen;

import java.util.ArrayList;
import java.util.List;

public class ReviewActivity extends Activity {
    private ImageView backButton;
    private ImageView searchButton;
    private ImageView productLogo;

    private TextView nameText,dateText,commentText;
    /**
     * Filled in layout order star1 to star5, so showReview treats index i as the (i+1)th star.
     */
    private List<ImageView> starViews = new ArrayList<>();
      private TextView cartCountBadge;
    private RelativeLayout cartView,reviewUserView;
    private String xDid , productLog,engine,pid;
    private final String TAG = "ReviewActivity";
    private ReviewController reviewController;
    private LoadingDialog loadingDialog;


    /**
     * Dismisses the loading dialog if it was created, which covers the 130 path where finish()
     * runs without showReview ever closing it.
     */
    @Override
    protected void onDestroy() {
        if(loadingDialog!=null){
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ImageLoaderHelper.getInstance(getApplicationContext()).applyLoaderConfig();
        ImageLoader imageLoader = ImageLoaderHelper.getInstance(getApplicationContext()).getImageLoader();

        setContentView(R.layout.reviews);

        nameText = (TextView) findViewById(R.id.nametxt);
        dateText = (TextView) findViewById(R.id.datetxt);
        commentText = (TextView) findViewById(R.id.review_comments);

        //adding star views to collection
        starViews.add((ImageView) findViewById(R.id.star1));
        starViews.add((ImageView) findViewById(R.id.star2));
        starViews.add((ImageView) findViewById(R.id.star3));
        starViews.add((ImageView) findViewById(R.id.star4));
        starViews.add((ImageView) findViewById(R.id.star5));

        reviewUserView = (RelativeLayout) findViewById(R.id.review_user_view);

         // The handler is created on the thread running onCreate, the main thread, so
         // handleMessage runs there and may update views.
         reviewController = new ReviewController(new Handler(){
             @Override
             public void handleMessage(Message msg) {
                 super.handleMessage(msg);
                 switch (msg.what){
                     case 120:
                         // The controller sends 120 only after checking that the returned review
                         // id equals the requested one.
                         Review review = (Review)msg.obj ;
                         showReview(review);
                         break;
                     case 130:
                         Log.e(TAG,"error in review response");
                         // Any 130 closes the screen, and onDestroy then dismisses the dialog.
                         finish();
                         break;
                         default:
                             break;
                 }

             }
         });

        // Missing extras leave these values null, and they are passed to the request unchanged.
        String reviewId = getIntent().getStringExtra("review_id");
        xDid = getIntent().getStringExtra("x-did");
        productLog = getIntent().getStringExtra("product_log");
        engine = getIntent().getStringExtra("engine");
        pid = getIntent().getStringExtra("pid");

        Log.i(TAG,"Review id"+reviewId);

        // initRetrofit must run before fetchReview, which calls through the interface that
        // initRetrofit creates.
        reviewController.initRetrofit();
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCancelable(false);
        // Because the dialog is not cancelable, it stays until showReview dismisses it or the
        // activity is destroyed.
        loadingDialog.show(getString(R.string.srp_loading),false);
        reviewController.fetchReview(reviewId,xDid,engine,pid);


        //set product logo
        productLogo = (ImageView) findViewById(R.id.product_logo);

        imageLoader.displayImage(ShopperDelightUtility.getStoreUrl(productLog), productLogo);

        //to show cart items count
        cartCountBadge = (TextView) findViewById(R.id.cart_count_badge);
        // Hidden until updateCartBadge, at the end of onCreate, finds a positive count.
        cartCountBadge.setVisibility(View.INVISIBLE);

        //cart
        cartView = (RelativeLayout) findViewById(R.id.review_cart);
        cartView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // REORDER_TO_FRONT brings an existing wish-list screen forward instead of stacking
                // a new one.
                startActivity(new Intent(getApplicationContext(),WishListScreen.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
            }
        });

        //back button
        backButton = (ImageView) findViewById(R.id.review_page_title_backkey);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                  finish();
            }
        });

        //search button
        searchButton = (ImageView) findViewById(R.id.review_search);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent TextSearchScreen= new Intent(getApplicationContext(),TextSearchScreen.class);
                startActivity(TextSearchScreen);
            }
        });
        AnalyticsLogger.logEvent(getApplicationContext(),"READMORE_REVIEW","PRODUCT_DETAILS_SCREEN");
        updateCartBadge();
    }

    /**
     * The date is set only when present, otherwise the layout's text stays. Stars: a rating of 3
     * lights indices 0 to 2 and greys 3 and 4, while a rating of 0 greys all five.
     */
    void showReview(Review review){
        nameText.setText(review.getUser());
        if(!TextUtils.isEmpty(review.getDate()))
        dateText.setText(ShopperDelightUtility.formatDate(review.getDate()));

        //set star view
        for(int i=0;i < starViews.size();i++){
            if(i<(review.getRating()))
                 starViews.get(i).setImageResource(R.drawable.tw_ic_rating_mtrl);
            else
                starViews.get(i).setImageResource(R.drawable.tw_ic_rating_disable_mtrl);
        }
        // The user block becomes visible only once a review has arrived.
        reviewUserView.setVisibility(View.VISIBLE);
        commentText.setText(review.getComment());

        if(loadingDialog!=null){
            loadingDialog.dismiss();
        }
    }
    /**
     * Example: 150 items shows "99+", 7 shows "7" and 0 hides the badge; with no wish-list data
     * the badge keeps its current state.
     */
    void updateCartBadge() {
        WishListDataBean wishListData = ((ShoppersDelightApplication) getApplication()).getWishListData();
        if (wishListData != null) {
            int count = ShopperDelightUtility.getWishListCount(wishListData);
            if (count > 0) {
                cartCountBadge.setVisibility(View.VISIBLE);
                if (count > 99) {
                    cartCountBadge.setText("99+");
                } else {
                    cartCountBadge.setText(count + "");
                }
            } else {
                cartCountBadge.setVisibility(View.INVISIBLE);
            }
        }
    }
}
