/*
 * Shows a fixed list of preferred stores in a vertical list with dividers, under a header with
 * back, cart and camera actions; the camera action restarts the home screen instead of opening a
 * camera.
 */
package com.sec.android.app.esd.profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.samsungmall.R;
import com.sec.android.app.esd.homepage.MainActivity;
import com.sec.android.app.esd.utils.AppPreferences;
import com.sec.android.app.esd.utils.ShopperDelightUtility;

import java.util.ArrayList;
import java.util.List;

public class PreferredStoreScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preferred_store_main_screen);

        RecyclerView rv = (RecyclerView) findViewById(R.id.prefered_store_rv);
        rv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // Eight store names are built in code, not loaded from anywhere, and their insertion order
        // is the order shown on screen.
        List<String>  stores = new ArrayList<String>();
        stores.add("Flipkart");
        stores.add("Amazon");
        stores.add("SnapDeal");
        stores.add("Shopclues");
        stores.add("Hopscotch");
        stores.add("Myntra");
        stores.add("Jabong");
        stores.add("Ajio");
        PreferredStoreAdapter adapter = new PreferredStoreAdapter(stores);
        rv.setAdapter(adapter);
        DividerDecoration decoration = new DividerDecoration(this) ;
        rv.addItemDecoration(decoration);

        ImageView back = (ImageView)findViewById(R.id.prefered_store_backkey);
        // The back icon's touch area is enlarged so it is easier to tap.
        ShopperDelightUtility.expandTouchArea(back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.prefered_store_cart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen has no cart; tapping it only shows a short toast.
                ShopperDelightUtility.showToast(getString(R.string.cart_coming_soon), Toast.LENGTH_SHORT);
            }
        });
        findViewById(R.id.prefered_store_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(PreferredStoreScreen.this, MainActivity.class);
                // Both clear flags are set on the intent, and this screen also finishes itself
                // after starting MainActivity.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // The extra is a fixed bundle name, added only when preferences hold a bundle
                // name; the stored value itself is not passed on.
                if(new AppPreferences().getBundleName()!=null)
                {
                    intent.putExtra("ReactBundleName","index.reactnative.bundle") ;
                }

                startActivity(intent);
                finish();
            }
        });
    }
}
