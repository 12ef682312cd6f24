/*
 * Builds a single-choice list from the first stored profile by walking address_indices, so row i
 * shows addresses[address_indices[i]]. The parallel list ordered lets a tapped position map back
 * to its address. With no address, the screen shows a toast and closes at once. Selecting another
 * address sends an update with tag DEFAULT through ProfileApiClient, and the screen waits for
 * message 2000 or 2001 on a Handler.
 */
package com.sec.android.app.esd.profile;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.samsungmall.R;
import com.sec.android.app.esd.database.DatabaseManager;
import com.sec.android.app.esd.utils.ShopperDelightUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the delivery address: the saved addresses in display order (address_indices), the default
 * one checked. Tapping another makes it the default on the server and closes the screen.
 */
public class CheckoutAddressScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.checkout_address_screen);

        List<ProfileData> stored = DatabaseManager.getInstance().getProfileDBHelper().getProfile();
        final List<ProfileData.Address> ordered = new ArrayList<ProfileData.Address>();
        List<String> rows = new ArrayList<String>();
        if (stored != null && stored.size() > 0 && stored.get(0).getAddresses() != null
                && stored.get(0).getAddress_indices() != null) {
            for (Integer index : stored.get(0).getAddress_indices()) {
                // Each index must be valid for getAddresses(). For example, indices [2, 0] show
                // the third address first and then the first.
                ProfileData.Address address = stored.get(0).getAddresses().get(index);
                ordered.add(address);
                // Row text is the name on one line, then "address line, city pin" on the next.
                rows.add(address.getName() + "\n" + address.getAddress_line() + ", " + address.getCity() + " " + address.getPin());
            }
        }
        // Also reached when address_indices is empty, even if addresses are stored.
        if (ordered.isEmpty()) {
            ShopperDelightUtility.showToast(getString(R.string.no_address_heading), Toast.LENGTH_SHORT);
            finish();
            return;
        }

        ListView list = (ListView) findViewById(R.id.checkoutaddress_list);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, rows));
        // Every row tagged DEFAULT is checked. In single-choice mode a later check replaces an
        // earlier one, so only the last such row stays marked.
        for (int i = 0; i < ordered.size(); i++) {
            if ("DEFAULT".equals(ordered.get(i).getTag())) {
                list.setItemChecked(i, true);
            }
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes both rows and ordered, which were filled in the same loop.
                selectAddress(ordered.get(position));
            }
        });

        findViewById(R.id.actionbar_backkey).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void selectAddress(ProfileData.Address address) {
        // Already the default, so nothing is sent and the screen just closes.
        if ("DEFAULT".equals(address.getTag())) {
            finish();
            return;
        }
        if (!ShopperDelightUtility.isNetworkConnected()) {
            ShopperDelightUtility.showToast(getString(R.string.no_internet_try_again), Toast.LENGTH_SHORT);
            return;
        }
        // Keeps the id and every other field, so the update changes only the tag of that same
        // address.
        AddressData data = AddressData.from(address);
        data.setTag("DEFAULT");
        ProfileApiClient client = new ProfileApiClient(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Drops replies that arrive after the screen has been closed, for example with the
                // back key.
                if (isFinishing()) {
                    return;
                }
                if (msg.what == 2000) {
                    ShopperDelightUtility.showToast(getString(R.string.delivery_address_set), Toast.LENGTH_SHORT);
                    finish();
                } else if (msg.what == 2001) {
                    ShopperDelightUtility.showToast(getString(R.string.all_internal_erroos), Toast.LENGTH_SHORT);
                }
            }
        });
        client.initApi();
        client.updateAddress(data);
    }
}
