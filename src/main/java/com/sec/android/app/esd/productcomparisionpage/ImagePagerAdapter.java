/*
 * Supplies one page per image URL to a ViewPager. Each page is inflated from a layout, and the
 * shared Universal Image Loader instance fills its ImageView using fixed display options. The page
 * is added to and removed from the pager's container whenever the pager asks.
 */
package com.sec.android.app.esd.productcomparisionpage;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.samsungmall.R;
import com.sec.android.app.esd.utils.ImageLoaderHelper;

import java.util.ArrayList;

class ImagePagerAdapter extends PagerAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<String> imageUrls;
    private ImageLoader imageLoader;
    /**
     * Built once and reused for every page. The view is cleared before loading, and images fade in
     * over 1000 ms, are scaled exactly to the view and follow EXIF orientation. They are cached in
     * memory and on disk, and a failed load shows the default thumbnail.
     */
    private com.nostra13.universalimageloader.core.DisplayImageOptions displayOptions;

    public ImagePagerAdapter(Context context,
                             ArrayList<String> imageUrls) {
        this.context = context;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.imageUrls = imageUrls;
        this.imageLoader = ImageLoaderHelper.getInstance(context.getApplicationContext()).getImageLoader();
        displayOptions = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(1000))
                .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
                .showImageOnFail(context.getResources().getDrawable(R.drawable.tw_default_image_thumb, null))
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true).build();
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated layout itself as the page key, so view and key are
        // the same object; the cast expects the layout's root to be a LinearLayout, as destroyItem
        // does.
        return view == ((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View imageLayout = inflater.inflate(R.layout.image_detail_eachitem, container, false);

        ImageView imageView = (ImageView) imageLayout.findViewById(R.id.imagedetail_eachitem_imageView);
        // The loader fetches asynchronously, so the page is returned at once and the image appears
        // when loading finishes.
        imageLoader.displayImage(imageUrls.get(position), imageView, displayOptions);

        container.addView(imageLayout);
        return imageLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((LinearLayout) object);
    }
}
