/*
 * Shows the saved addresses of the locally stored profile and lets the user add, edit, remove or
 * mark one as default. onCreate wires the header, empty-state and add buttons, then loadAddresses
 * reads the first profile from the database and either shows the empty state or binds an
 * AddressAdapter. Add and edit open AddAddressScreen for a result under request code 100. A
 * successful result, a successful update and a successful removal each call fetchAddresses, which
 * refreshes the profile from the server and then calls loadAddresses again. Every server call is
 * first gated on a network check that only shows a toast when offline.
 */
package com.sec.android.app.esd.profile;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.samsungmall.R;
import com.sec.android.app.esd.database.DatabaseManager;
import com.sec.android.app.esd.textsearch.DialogHelper;
import com.sec.android.app.esd.textsearch.TextSearchScreen;
import com.sec.android.app.esd.utils.AnalyticsLogger;
import com.sec.android.app.esd.utils.LoadingDialog;
import com.sec.android.app.esd.utils.ShopperDelightUtility;

import java.util.List;

public class MyAddressScreen extends AppCompatActivity {
    private boolean loading = false;
    private Button addNewAddressButton;
    private Button noContentButton;
    private LinearLayout noContentLayout;
    private TextView cartCountBadge;
    /**
     * Set to the tapped row's address before editing and cleared to null before adding a new one.
     */
    private ProfileData.Address selectedAddress = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_address_main);
        AnalyticsLogger.logScreen(getApplicationContext(),"ADDRESS_SCREEN");

        // The shared empty-state views are filled with address-specific image and texts once here;
        // loadAddresses later only switches their visibility.
        noContentLayout = (LinearLayout) findViewById(R.id.no_content_layout);
        ImageView noContentImage = (ImageView)findViewById(R.id.no_content_image);
        noContentImage.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.tw_ic_no_addresses_saved));
        TextView noContentHeading = (TextView)findViewById(R.id.no_content_heading);
        noContentHeading.setText(R.string.no_address_heading);
        TextView noContentDesc = (TextView)findViewById(R.id.no_content_desc);
        noContentDesc.setText(R.string.no_address_desc);
        noContentButton = (Button)findViewById(R.id.no_content_button);
        noContentButton.setText(R.string.no_address_button);
        noContentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the editor needs a connection, so an offline tap only shows a toast and
                // opens nothing.
                if (!ShopperDelightUtility.isNetworkConnected()) {
                    ShopperDelightUtility.showToast(getString(R.string.no_internet_try_again), Toast.LENGTH_SHORT);
                    return;
                }
                selectedAddress=null;
                // Index -1 makes openEditAddress send no index extra, so the editor opens for a
                // new address.
                openEditAddress(null,-1);
            }
        });


        // Same add flow as the empty-state button; loadAddresses shows this button only when there
        // are addresses to list.
        addNewAddressButton = (Button)findViewById(R.id.myaddress_addNewAddress);
        addNewAddressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!ShopperDelightUtility.isNetworkConnected()) {
                    ShopperDelightUtility.showToast(getString(R.string.no_internet_try_again), Toast.LENGTH_SHORT);
                    return;
                }
                selectedAddress=null;
                openEditAddress(null,-1);
            }
        });

        RecyclerView rv = (RecyclerView) findViewById(R.id.myaddress_rv);
        rv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // If no profile is stored, loadAddresses calls finish() here, but onCreate still runs to
        // the end and wires the remaining views.
        loadAddresses();


        findViewById(R.id.actionbar_backkey).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        findViewById(R.id.actionbar_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyAddressScreen.this,TextSearchScreen.class);
                startActivity(intent);
            }
        });


        RelativeLayout cartArea = (RelativeLayout) findViewById(R.id.main_discover_cart);

        ImageView temp_back =(ImageView)findViewById(R.id.myaddress_homebutton);
        temp_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ShopperDelightUtility.expandTouchArea(temp_back);


        // A plain click on the cart area does nothing; only a long press navigates.
        cartArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        cartArea.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                Intent intent = new Intent(MyAddressScreen.this,CheckoutAddressScreen.class);
                startActivity(intent);


                // Returning false leaves the long press unconsumed, so the view may also deliver
                // its empty click afterwards.
                return false;
            }
        });


        cartCountBadge = (TextView) findViewById(R.id.cart_count_badge);
        // Nothing in this class makes the badge visible again.
        cartCountBadge.setVisibility(View.INVISIBLE);


    }

    /**
     * Decides between three states from the database copy, which fetchAddresses refreshes. No
     * profile at all finishes the activity. A null or empty address list or index list shows the
     * empty state and hides the list, heading and add button. Lists of different lengths only show
     * a toast and leave the current views as they were. Equal lengths show the list with a fresh
     * adapter built on those lists.
     */
    private void loadAddresses() {
        RecyclerView rv = (RecyclerView) findViewById(R.id.myaddress_rv);

        if(DatabaseManager.getInstance().getProfileDBHelper().getProfile().size()==0)
        {
            finish();
            return;
        }
        // Only the first profile record is read; any further records are ignored.
        List<ProfileData.Address> addresses = DatabaseManager.getInstance().getProfileDBHelper().getProfile().get(0).getAddresses();
        List<Integer> addresses_indices = DatabaseManager.getInstance().getProfileDBHelper().getProfile().get(0).getAddress_indices();

        if(addresses==null || addresses.size()<=0 || addresses_indices==null || addresses_indices.size()<=0)
        {
            noContentLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.savedaddress_text).setVisibility(View.GONE);
            rv.setVisibility(View.GONE);
            addNewAddressButton.setVisibility(View.GONE);
            ShopperDelightUtility.fadeIn(noContentLayout);
            return ;
        }

        // The adapter counts rows by the address list but maps each row through the index list, so
        // both must be the same size. For example, 3 addresses with 2 indices would make row 2
        // call addressIndices.get(2) on a list of size 2.
        if(addresses.size()!=addresses_indices.size())
        {
            ShopperDelightUtility.showToast("Server Error as Address List and Address Indices length not matching...", Toast.LENGTH_SHORT);
        }else {
            noContentLayout.setVisibility(View.GONE);
            findViewById(R.id.savedaddress_text).setVisibility(View.VISIBLE);
            rv.setVisibility(View.VISIBLE);
            addNewAddressButton.setVisibility(View.VISIBLE);
            AddressAdapter adapter = new AddressAdapter(addresses,addresses_indices);
            rv.setAdapter(adapter);
            ShopperDelightUtility.fadeIn(rv);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 is the one openEditAddress uses; only RESULT_OK triggers a server
        // refresh, so backing out of the editor leaves the list untouched.
        if(requestCode==100 && resultCode==RESULT_OK)
        {
            fetchAddresses();
        }
    }

    /**
     * Only index reaches the editor: a value of 0 or more goes in as the "AddressIndix" extra,
     * while -1 sends no extra, which is how adding differs from editing.
     */
    private void openEditAddress(ProfileData.Address address,int index)
    {
        Intent a_intent = new Intent(MyAddressScreen.this , AddAddressScreen.class);
        if(index>=0)
          a_intent.putExtra("AddressIndix",index);
        startActivityForResult(a_intent,100);
    }

    /**
     * Fetches the profile from the server and then redraws the list from the database. The loading
     * dialog is dismissed on message 100, which reloads the list, and on message 200, which shows
     * the offline toast if the connection is gone and a failure toast otherwise. Any other message
     * leaves the dialog showing.
     */
    public void fetchAddresses() {
        if (!ShopperDelightUtility.isNetworkConnected()) {
            ShopperDelightUtility.showToast(getString(R.string.no_internet_try_again), Toast.LENGTH_SHORT);
            return;
        }

        final LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.show("Fetching updated Address...", false);

        // A Handler built without a Looper uses the current thread's looper, here the main thread,
        // so handleMessage runs on the UI thread and may touch views directly.
        ProfileApiClient api = new ProfileApiClient(new Handler()
        {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch (msg.what) {
                    case 100:
                        loadingDialog.dismiss();
                        loadAddresses();
                        break;

                    case 200:
                        loadingDialog.dismiss();
                        if (!ShopperDelightUtility.isNetworkConnected()) {
                            ShopperDelightUtility.showToast(getString(R.string.no_internet_try_again), Toast.LENGTH_SHORT);
                            return;
                        }
                        ShopperDelightUtility.showToast("Fetching Address failed ..." , Toast.LENGTH_SHORT);
                        break;

                    default:
                        break ;
                }
            }
        });
        api.initApi();
        api.getProfile();
    }

    /**
     * Removal runs only after the user confirms in the dialog; any other response drops the
     * request.
     */
    private void confirmRemoveAddress(final ProfileData.Address address)
    {
        DialogHelper dialog = new DialogHelper(this);
        dialog.showConfirmDialog("Remove Saved Address", "Saved Address will be deleted", "CANCEL", "OK",
                new DialogHelper.AlertDialogListener() {
                    @Override
                    public void calledOnAlertDialogResponse(Message msg) {
                        if (msg.what == -1) // Positive Button Clicked.
                        {
                            removeAddress(address);

                        }
                    }
                });
    }


    /**
     * Sends a complete AddressData built from a row, carrying the new tag. Message 2000 dismisses
     * the dialog, shows a toast and calls fetchAddresses, which opens a second loading dialog for
     * the refresh. Message 2001 shows the offline or failure toast.
     */
    void updateAddress(AddressData addressData)
    {
        if (!ShopperDelightUtility.isNetworkConnected()) {
            ShopperDelightUtility.showToast(getString(R.string.no_internet_try_again), Toast.LENGTH_SHORT);
            return;
        }

        final LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.show("Updating Address...", false);

        ProfileApiClient api = new ProfileApiClient(new Handler()
        {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch (msg.what) {
                    case 2000:
                        loadingDialog.dismiss();
                        ShopperDelightUtility.showToast("Default Address updated" , Toast.LENGTH_SHORT);
                        fetchAddresses();
                        break;
                    case 2001:
                        loadingDialog.dismiss();
                        if (!ShopperDelightUtility.isNetworkConnected()) {
                            ShopperDelightUtility.showToast(getString(R.string.no_internet_try_again), Toast.LENGTH_SHORT);
                            return;
                        }
                        ShopperDelightUtility.showToast("Address updaing failed ..." , Toast.LENGTH_SHORT);
                        break;

                    default:
                        break ;
                }
            }
        });
        api.initApi();
        api.updateAddress(addressData);
    }

    private void removeAddress(final ProfileData.Address address)
    {
        if (!ShopperDelightUtility.isNetworkConnected()) {
            ShopperDelightUtility.showToast(getString(R.string.no_internet_try_again), Toast.LENGTH_SHORT);
            return;
        }
        final LoadingDialog loadingDialog = new LoadingDialog(this);
        loadingDialog.show("Removing Address...", false);

        // The tag is read before the request so the reply handler can choose the toast text for
        // the removed address.
        final String tag = address.getTag();

        ProfileApiClient api = new ProfileApiClient(new Handler()
        {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch (msg.what) {
                    case 2002:
                        loadingDialog.dismiss();
                        // A null tag counts as a non-default address.
                        if(tag !=null && tag.equals("DEFAULT")) {
                            ShopperDelightUtility.showToast("Deafult Address removed.", Toast.LENGTH_SHORT);
                        }else {
                            ShopperDelightUtility.showToast("Saved Address removed." , Toast.LENGTH_SHORT);
                        }
                        fetchAddresses();
                        break;

                    case 2003:
                        loadingDialog.dismiss();
                        if (!ShopperDelightUtility.isNetworkConnected()) {
                            ShopperDelightUtility.showToast(getString(R.string.no_internet_try_again), Toast.LENGTH_SHORT);
                            return;
                        }
                        ShopperDelightUtility.showToast("Address removing failed..." , Toast.LENGTH_SHORT);
                        break;

                    default:
                        break ;
                }
            }
        });
        api.initApi();
        // The server record is identified only by the address id.
        api.deleteAddress(address.getId());
    }

    /**
     * Binds rows through an index list: row position p shows addresses.get(addressIndices.get(p)).
     * For example, addresses [A, B, C] with indices [2, 0, 1] list C, A, B. loadAddresses creates
     * it only when both lists have the same length.
     */
    private class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.AddressViewHolder>
    {
        private List<ProfileData.Address> addresses;
        private List<Integer> addressIndices ;


        public AddressAdapter (List<ProfileData.Address> addresses,List<Integer> addressIndices)
        {
            super();
            this.addresses = addresses ;
            this.addressIndices = addressIndices ;
        }

        @Override
        public AddressViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.my_address_row,
                    viewGroup,false);
            AddressViewHolder addvh = new AddressViewHolder(v);
            return addvh;
        }

        /**
         * Caches the row's text views once per inflated row so binding can reuse them when rows
         * are recycled.
         */
        public class AddressViewHolder extends RecyclerView.ViewHolder
        {
            private TextView addressText,nameText;
            private TextView editButton, removeButton,setDefaultButton;

            public AddressViewHolder(View itemView) {
                super(itemView);
                addressText = (TextView) itemView.findViewById(R.id.myaddress_address);
                nameText= (TextView) itemView.findViewById(R.id.myaddress_username);

                editButton = (TextView)itemView.findViewById(R.id.myaddress_edit);
                removeButton = (TextView)itemView.findViewById(R.id.myaddress_remove) ;
                setDefaultButton = (TextView)itemView.findViewById(R.id.myaddress_setaddress);
            }
        }

        @Override
        public void onBindViewHolder(final AddressViewHolder addressViewHolder, final int position) {

            // The list position is mapped to an address through the index list
            final ProfileData.Address address = addresses.get(addressIndices.get(position));
            addressViewHolder.nameText.setText(address.getName());

            // A null phone is replaced by an empty string because Java concatenation would
            // otherwise print "null" in the last line.
            String mobileNo ;
            if(address.getPhone_number()==null) {
                mobileNo = "";
            }else {
                mobileNo = address.getPhone_number();
            }
            // Five lines: address line, locality, "city,state", pin, then phone; null values in
            // the other fields are not replaced.
            String adddres = address.getAddress_line() + "\n" + address.getLocality() + "\n" +
                    address.getCity() + "," + address.getState() + "\n" + address.getPin() + "\n"+mobileNo;

            addressViewHolder.addressText.setText(adddres);
            String buttonString ;
            // Both branches set the enabled state, text and color because recycled holders keep
            // whatever an earlier row set. The default row gets a disabled button in a fixed
            // translucent color.
            if(address.getTag()!=null && address.getTag().equals("DEFAULT")) {
                buttonString = "Default address" ;
                addressViewHolder.setDefaultButton.setEnabled(false);
                addressViewHolder.setDefaultButton.setTextColor(Color.parseColor("#663957ac"));
            }else {
                buttonString = "SET AS DEFAULT" ;
                addressViewHolder.setDefaultButton.setEnabled(true);
                addressViewHolder.setDefaultButton.setTextColor(ContextCompat.getColor(addressViewHolder.setDefaultButton.getContext(), R.color.esd_button_blue));
            }
            addressViewHolder.setDefaultButton.setText(buttonString);


            addressViewHolder.setDefaultButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Every stored field and the id are copied, so the update names the same
                    // record and differs only in the tag.
                    AddressData addData = new AddressData();
                    addData.setName(address.getName());
                    addData.setCity(address.getCity());
                    addData.setLocality(address.getLocality());
                    addData.setAddress(address.getAddress_line());
                    addData.setMobileNo(address.getPhone_number());
                    addData.setState(address.getState());
                    addData.setPincode(address.getPin());
                    addData.setId(address.getId());
                    // The tag comes from the button's current text: the literal "SET AS DEFAULT"
                    // set above requests DEFAULT, and any other text sends NA. Since the default
                    // row's button is disabled, clicks normally come from non-default rows.
                    if(addressViewHolder.setDefaultButton.getText().toString().equals("SET AS DEFAULT"))
                        addData.setTag("DEFAULT");
                    else
                        addData.setTag("NA");

                    updateAddress(addData);
                }
            });

            addressViewHolder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Editing needs a connection, like adding.
                    if (!ShopperDelightUtility.isNetworkConnected()) {
                        ShopperDelightUtility.showToast(getString(R.string.no_internet_try_again), Toast.LENGTH_SHORT);
                        return;
                    }
                    selectedAddress=address;
                    // The mapped address index, not the row position, is passed as the edit index.
                    openEditAddress(address, addressIndices.get(position));

                }
            });

            addressViewHolder.removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Offline taps only show a toast; online taps go through the confirmation
                    // dialog before anything is deleted.
                    if (!ShopperDelightUtility.isNetworkConnected()) {
                        ShopperDelightUtility.showToast(getString(R.string.no_internet_try_again), Toast.LENGTH_SHORT);
                        return;
                    }
                    confirmRemoveAddress(address);

                }
            });

        }

        @Override
        public int getItemCount() {
            // Counted by the address list; loadAddresses has already checked that the index list
            // is the same size.
            return addresses.size();
        }
    }



}
