package com.sec.android.app.esd.productcomparisionpage;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.b.d_2;
import com.samsungmall.R;
import com.sec.android.app.esd.utils.ImageLoaderHelper;

import java.util.ArrayList;

/**
 * Pager adapter that inflates one layout per image URL and loads the image into it through the
 * shared image loader.
 */
class ImagePagerAdapter extends PagerAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<String> imageUrls;
    private d_2 imageLoader;
    private com.nostra13.universalimageloader.b.c_2 displayOptions;

    public ImagePagerAdapter(Context context,
                             ArrayList<String> imageUrls) {
        this.context = context;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.imageUrls = imageUrls;
        this.imageLoader = ImageLoaderHelper.getInstance(context.getApplicationContext()).getImageLoader();
        // Display options are built once per adapter and reused for every page; the default
        // thumbnail drawable is passed in as well.
        displayOptions = new com.nostra13.universalimageloader.b.c_2.a_2()
                .a(true)
                .a(new com.nostra13.universalimageloader.b.c.b_2(1000))
                .a(com.nostra13.universalimageloader.b.a.d_2.EXACTLY)
                .c(context.getResources().getDrawable(R.drawable.tw_default_image_thumb, null))
                .b(true)
                .c(true)
                .d(true).a();
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated root layout itself as the page key, so identity
        // comparison is enough. This assumes that root is a LinearLayout.
        return view == ((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View imageLayout = inflater.inflate(R.layout.image_detail_eachitem, container, false);

        ImageView imageView = (ImageView) imageLayout.findViewById(R.id.imagedetail_eachitem_imageView);
        // Loading is asynchronous; the view is added to the container straight away and shows the
        // image once it arrives.
        imageLoader.a(imageUrls.get(position), imageView, displayOptions);

        container.addView(imageLayout);
        return imageLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same root view that instantiateItem added; the cast has the same
        // LinearLayout assumption.
        container.removeView((LinearLayout) object);
    }
}
