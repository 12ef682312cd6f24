/*
 * Shows a list of profile menu labels as RecyclerView rows, each with a text label and an icon
 * chosen by matching the label text, and a click action that routes by that same text. The items
 * list is the shared state: the constructor or setItems fills it, getItemCount sizes the list from
 * it, and bindRow reads it both when binding and again when a row is tapped. onCreateViewHolder
 * and onBindViewHolder only delegate to createRow and bindRow.
 */
package com.sec.android.app.esd.profile;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsungmall.R;
import com.sec.android.app.esd.checkout.OutLinkActivity;
import com.sec.android.app.esd.gallery.GalleryMainActivity;
import com.sec.android.app.esd.notifications.NotificationsScreen;
import com.sec.android.app.esd.utils.AnalyticsLogger;
import com.sec.android.app.esd.utils.AppPreferences;
import com.sec.android.app.esd.utils.ShopperDelightUtility;
import com.sec.android.app.esd.wishlist.WishListScreen;

import java.util.ArrayList;
import java.util.List;

class ProfileAdapter2 extends RecyclerView.Adapter {
    /**
     * Holds the same list object passed to the constructor, so setItems clears and refills the
     * caller's list in place.
     */
    private List<String> items;

    public ProfileAdapter2(List<String> items){
        this.items=items;
    }

    /**
     * Replaces the contents rather than the reference; a null argument throws from addAll after
     * the old items are already cleared.
     */
    public void setItems(List<String> a){
        if(items==null)
            items=new ArrayList<>();
        else
            items.clear();
        items.addAll(a);
        // Redraws every row, since no per-item change is reported.
        notifyDataSetChanged();
    }

    public ProfileViewHolder createRow(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself; parent is
        // passed only for layout parameters.
        View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_row, parent, false);
        return new ProfileViewHolder(rowView);
    }

    public void bindRow(ProfileViewHolder rowViewHolder, final int index) {
        rowViewHolder.title.setText(items.get(index));
        // The offers label comes from string resources, so it cannot be a switch case and is
        // compared separately below.
        final String profile_offers_title = rowViewHolder.title.getContext().getString(R.string.profile_offers);

        String profile_menu_str = items.get(index);
        // Cases match whole labels exactly; any other label hits default and leaves the icon as it
        // already was.
        switch (profile_menu_str){
            case "Settings":
                rowViewHolder.icon.setImageDrawable(ContextCompat
                        .getDrawable(rowViewHolder.icon.getContext(),R.drawable.tw_ic_settings));
                break;
            case "Saved Deals":
                rowViewHolder.icon.setImageDrawable(ContextCompat
                        .getDrawable(rowViewHolder.icon.getContext(),R.drawable.tw_ic_saved_deals));
                break;
            case "My Wishlist":
                rowViewHolder.icon.setImageDrawable(ContextCompat
                        .getDrawable(rowViewHolder.icon.getContext(),R.drawable.tw_ic_wishlist));
                break;
            case "My Account":
                rowViewHolder.icon.setImageDrawable(ContextCompat
                        .getDrawable(rowViewHolder.icon.getContext(),R.drawable.tw_ic_account));
                break;
            case "My Cart":
                rowViewHolder.icon.setImageDrawable(ContextCompat
                        .getDrawable(rowViewHolder.icon.getContext(),R.drawable.tw_ic_my_cart));
                break;
            // History reuses the saved deals drawable.
            case "History":
                rowViewHolder.icon.setImageDrawable(ContextCompat
                        .getDrawable(rowViewHolder.icon.getContext(),R.drawable.tw_ic_saved_deals));
                break;
            case "My Addresses":
                rowViewHolder.icon.setImageDrawable(ContextCompat
                        .getDrawable(rowViewHolder.icon.getContext(),R.drawable.tw_ic_address));
                break;
            case "Images":
                rowViewHolder.icon.setImageDrawable(ContextCompat
                        .getDrawable(rowViewHolder.icon.getContext(),R.drawable.tw_ic_pictures));
                break;
            case "Notifications":
                rowViewHolder.icon.setImageDrawable(ContextCompat
                        .getDrawable(rowViewHolder.icon.getContext(),R.drawable.ic_notifications));
                // Only the Notifications icon gets this grey tint.
                rowViewHolder.icon.setColorFilter(Color.parseColor("#6b6f72"));
                break;
            default:
                break;
        }

        String menuItemText = items.get(index);
        // A prefix test, so a label such as "My Wishlist (3)" that missed the exact switch case
        // still gets the wishlist icon.
        if (menuItemText.startsWith("My Wishlist")){
            rowViewHolder.icon.setImageDrawable(ContextCompat
                    .getDrawable(rowViewHolder.icon.getContext(),R.drawable.tw_ic_wishlist));
        } else if(menuItemText.equals(profile_offers_title)) {
            rowViewHolder.icon.setImageDrawable(ContextCompat
                    .getDrawable(rowViewHolder.icon.getContext(),R.drawable.tw_ic_offers));
        }


        // A new listener is set on every bind, so a recycled row view only runs the action for the
        // position it was last bound to.
        rowViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The label is read from the list when the tap happens, at the position captured
                // during binding.
                String clickedField = items.get(index);
                // Branches are tested in order and the first prefix match wins; "My Address" also
                // matches the "My Addresses" label.
                if(clickedField.startsWith("My Wishlist")){
                    AnalyticsLogger.logEvent(view.getContext().getApplicationContext(),
                            "PROFILE_WISHLIST","DRAWER_MENU");
                    // When offline, a toast is shown and no screen opens.
                    if (!ShopperDelightUtility.isNetworkConnected()) {
                        ShopperDelightUtility.showToast(
                                view.getContext().getString(R.string.no_internet_try_again), 0);
                    } else {
                        Intent intent1 = new Intent(view.getContext(), WishListScreen.class);
                        view.getContext().startActivity(intent1);
                    }
                } else if (clickedField.startsWith("Notifications")) {
                    // Notifications opens with no analytics event and no network check.
                    view.getContext().startActivity(new Intent(view.getContext(), NotificationsScreen.class));
                } else if (clickedField.startsWith("Settings")) {
                    AnalyticsLogger.logEvent(view.getContext().getApplicationContext(),
                            "PROFILE_SETTINGS", "DRAWER_MENU");
                    Context context = view.getContext();
                    context.startActivity(new Intent(context, SettingMainScreen.class));
                } else if (clickedField.startsWith("My Address")) {
                    AnalyticsLogger.logEvent(view.getContext().getApplicationContext(),
                            "PROFILE_MY_ADDRESS", "DRAWER_MENU");
                    if (!ShopperDelightUtility.isNetworkConnected()) {
                        ShopperDelightUtility.showToast(
                                view.getContext().getString(R.string.no_internet_try_again), 0);
                    } else {
                        // Login is checked only after the network check passes, so an offline user
                        // sees the no-internet toast even when logged out.
                        if (!new AppPreferences().isLoggedIn()) {
                            ShopperDelightUtility.showToast(
                                    view.getContext().getString(R.string.please_login_continue), 0);
                        } else {
                            Intent intent1 = new Intent(view.getContext(), MyAddressScreen.class);
                            view.getContext().startActivity(intent1);
                        }
                    }
                } else if (clickedField.startsWith("Images")) {
                    AnalyticsLogger.logEvent(view.getContext().getApplicationContext(),
                            "PROFILE_GALLERY", "DRAWER_MENU");
                    Intent intent1 = new Intent(view.getContext(), GalleryMainActivity.class);
                    view.getContext().startActivity(intent1);
                }
                //Offers activity //OUT LINK
                else if(clickedField.equals(profile_offers_title)){
                    if (!ShopperDelightUtility.isNetworkConnected()) {
                        ShopperDelightUtility.showToast(
                                view.getContext().getString(R.string.no_internet_try_again), 0);
                    } else {
                        // Looks up the URL stored under the "offers" key; a null result makes the
                        // tap do nothing, with no toast.
                        String offer_link = ShopperDelightUtility.getMicrositeUrl
                                ("offers");
                        if (offer_link != null) {
                            Intent intent2 = new Intent(view.getContext(), OutLinkActivity.class);
                            AnalyticsLogger.logEvent(view.getContext().getApplicationContext(),
                                    "OFFERS", "DRAWER_MENU");
                            // OutLinkActivity receives the outlink type and the offers URL as
                            // extras.
                            intent2.putExtra("pcp_outlink_type", "outlink_Offers");
                            intent2.putExtra("offers_url", offer_link);
                            view.getContext().startActivity(intent2);
                        }
                    }
                }
                else{
                    // Any label with no branch, such as "Saved Deals", "History", "My Cart" or "My
                    // Account", just shows its own text as a toast.
                    ShopperDelightUtility.showToast(
                            items.get(index), 0);
                }
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int index) {
        // The cast holds because onCreateViewHolder only creates ProfileViewHolder instances
        // through createRow.
        bindRow((ProfileViewHolder)viewHolder,index);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRow(parent, viewType);
    }

    @Override
    public int getItemCount() {
        // Throws NullPointerException if the adapter was built with a null list and setItems was
        // never called.
        return items.size();
    }

    /**
     * An inner class, so each holder keeps a reference to its adapter.
     */
    public class ProfileViewHolder extends RecyclerView.ViewHolder{
        public TextView title;
        public ImageView icon;

        public ProfileViewHolder(View itemView) {
            super(itemView);
            // Both views are looked up once per inflated row by the ids in the profile_row layout
            // and reused on every later bind.
            this.title = (TextView) itemView.findViewById(R.id.profile_row_tv);
            this.icon = (ImageView) itemView.findViewById(R.id.profile_row_icon);
        }
    }

}
