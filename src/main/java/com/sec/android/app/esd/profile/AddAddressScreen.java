/*
 * Shows seven text fields for a delivery address, filled in beforehand when an existing address is
 * edited. On save it checks that every field is filled and that the network is up, then sends the
 * address through ProfileApiClient. Fields are read and written by their position in FIELDS, so
 * the values arrays in onCreate and saveAddress must keep that same order. The server reply comes
 * back on a Handler as message 2000 (saved) or 2001 (failed).
 */
package com.sec.android.app.esd.profile;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.samsungmall.R;
import com.sec.android.app.esd.database.DatabaseManager;
import com.sec.android.app.esd.utils.ShopperDelightUtility;

/**
 * Adds an address, or edits the stored address at the int extra "AddressIndix" (an index into
 * ProfileData.getAddresses()). Returns RESULT_OK once the server has saved it.
 */
public class AddAddressScreen extends AppCompatActivity {

    /**
     * Position is meaning: 0 name, 1 mobile, 2 address line, 3 locality, 4 city, 5 state, 6
     * pincode, both when filling and when reading.
     */
    private static final int[] FIELDS = {R.id.addaddress_name, R.id.addaddress_mobile, R.id.addaddress_address,
            R.id.addaddress_locality, R.id.addaddress_city, R.id.addaddress_state, R.id.addaddress_pincode};

    /**
     * The address being edited, or null when adding.
     */
    private ProfileData.Address editedAddress = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_address_screen);

        // -1 means add mode. Any index of 0 or more must be valid for the first stored profile's
        // address list.
        int index = getIntent().getIntExtra("AddressIndix", -1);
        if (index >= 0) {
            editedAddress = DatabaseManager.getInstance().getProfileDBHelper().getProfile().get(0).getAddresses().get(index);
            String[] values = {editedAddress.getName(), editedAddress.getPhone_number(), editedAddress.getAddress_line(),
                    editedAddress.getLocality(), editedAddress.getCity(), editedAddress.getState(), editedAddress.getPin()};
            for (int i = 0; i < FIELDS.length; i++) {
                ((EditText) findViewById(FIELDS[i])).setText(values[i]);
            }
        }

        findViewById(R.id.addressActionBar_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.addressActionBar_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAddress(v);
            }
        });
    }

    private void saveAddress(final View saveButton) {
        String[] values = new String[FIELDS.length];
        for (int i = 0; i < FIELDS.length; i++) {
            // Trimmed first, so a field holding only spaces counts as empty. The first empty field
            // stops the save with a single toast.
            values[i] = ((EditText) findViewById(FIELDS[i])).getText().toString().trim();
            if (TextUtils.isEmpty(values[i])) {
                ShopperDelightUtility.showToast(getString(R.string.address_fields_required), Toast.LENGTH_SHORT);
                return;
            }
        }
        if (!ShopperDelightUtility.isNetworkConnected()) {
            ShopperDelightUtility.showToast(getString(R.string.no_internet_try_again), Toast.LENGTH_SHORT);
            return;
        }
        // An edit starts from the stored address, so its id and tag reach the server unchanged and
        // only the seven visible fields are overwritten.
        AddressData data = editedAddress == null ? new AddressData() : AddressData.from(editedAddress);
        data.setName(values[0]);
        data.setMobileNo(values[1]);
        data.setAddress(values[2]);
        data.setLocality(values[3]);
        data.setCity(values[4]);
        data.setState(values[5]);
        data.setPincode(values[6]);

        // Disabled so repeated taps can't send a second request. Only the failure reply turns it
        // back on; success closes the screen.
        saveButton.setEnabled(false);
        ProfileApiClient client = new ProfileApiClient(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // A reply can arrive after the user has left the screen. This check keeps it from
                // setting a result or showing a toast at that point.
                if (isFinishing()) {
                    return;
                }
                switch (msg.what) {
                    case 2000:
                        setResult(RESULT_OK);
                        finish();
                        break;
                    case 2001:
                        saveButton.setEnabled(true);
                        ShopperDelightUtility.showToast(getString(R.string.all_internal_erroos), Toast.LENGTH_SHORT);
                        break;
                    default:
                        break;
                }
            }
        });
        client.initApi();
        // A new address has no id, so it goes to addAddress. An edit carries the stored id to
        // updateAddress.
        if (editedAddress == null) {
            client.addAddress(data);
        } else {
            client.updateAddress(data);
        }
    }
}
