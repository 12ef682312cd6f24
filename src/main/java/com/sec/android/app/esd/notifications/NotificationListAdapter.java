/*
 * Binds a list of NotificationData entries into RecyclerView rows, showing each entry's title and
 * alert text from its string map and a relative age computed from its date. onBindViewHolder gets
 * the age in minutes through getElapsedTime, which measures from the notification date to the
 * current time via getTimeDifference, and picks a label bucket from it. Unread entries younger
 * than a day get a visible, tinted icon and title. Tapping a row copies the map into a Bundle;
 * when it holds a gcm_webUrl, the entry is marked read, persisted through the notification
 * database helper and opened with an ACTION_VIEW intent.
 */
package com.sec.android.app.esd.notifications;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.samsungmall.R;
import com.sec.android.app.esd.database.DatabaseManager;
import com.sec.android.app.esd.utils.ShopperDelightUtility;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/*
this class manages the data to be set to holder list instance
 */
public class NotificationListAdapter extends RecyclerView.Adapter<NotificationListAdapter.NotificationViewHolder> {
    /**
     * Log tag used only by setNotifications.
     */
    private final String TAG = "NotificationListAdapter";

    /**
     * Backing list read by position; a null entry is tolerated by onBindViewHolder, which then
     * leaves that row's views as they were and attaches a listener that does nothing.
     */
    private List<NotificationData> notificationList;

    /**
     * Keeps the caller's list reference rather than building its own list.
     */
    NotificationListAdapter(List<NotificationData> notificationList) {
        this.notificationList = notificationList;

    }

    // Create new views (invoked by the layout manager)
    @Override
    @NonNull
    public NotificationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.notification_row, parent, false);
        return new NotificationViewHolder(view);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(@NonNull NotificationViewHolder holder, int position) {

        final NotificationData notification = notificationList.get(position);
        // Stays -1 when the notification has no date, so the unread check below (elapsedTime <
        // 1440) treats undated notifications as recent.
        long elapsedTime = -1;
        if (notification != null) {
            final Map<String, String> notificationInfo = notification.getNotificationHashMap();

            if (notificationInfo != null) {

                // Label kept when the notification has no date.
                String elapsedTimeStr = "Long Ago";

                Date notificationDate = notification.getNotificationdate();

                if (notificationDate != null) {

                    // Whole minutes, truncated. Buckets: under 5 gives "Just Now"; 5 to 59 gives
                    // e.g. "12 mins"; 60 to 1439 gives hours; 1440 to 2879 gives "Yesterday";
                    // anything older gives the formatted date. A date in the future yields a
                    // negative value and lands in "Just Now".
                    elapsedTime = getElapsedTime(notificationDate, TimeUnit.MINUTES);

                    if (elapsedTime < 5)
                        elapsedTimeStr = "Just Now";
                    else if (elapsedTime >= 5 && elapsedTime < 60) {
                        elapsedTimeStr = String.valueOf(elapsedTime) + " mins";
                    } else if (elapsedTime >= 60 && elapsedTime < (60 * 24)) {
                        // Integer division truncates, so 119 minutes shows "1 hrs" and 150 minutes
                        // shows "2 hrs".
                        elapsedTimeStr = String.valueOf(elapsedTime / 60) + " hrs";
                    } else if (elapsedTime >= (60 * 24) && elapsedTime < (60 * 24 * 2)) {
                        elapsedTimeStr = "Yesterday";
                    } else {
                        // Day, abbreviated month and year, formatted in the default locale.
                        elapsedTimeStr = formatDate(notificationDate, "d-MMM-yyyy");
                    }
                }


                // Highlight only unread notifications less than one day (1440 minutes) old; older
                // unread ones look the same as read ones.
                if (!notification.isNotificationRead() && elapsedTime < (60 * 24)) {
                    holder.iconView.setVisibility(View.VISIBLE);
                    holder.iconView.setColorFilter(Color.parseColor("#fc7700"));
                    holder.titleView.setTextColor(Color.parseColor("#fc7700"));
                } else {
                    holder.iconView.setVisibility(View.GONE);
                    holder.titleView.setTextColor(Color.parseColor("#252525"));
                }
                // A missing gcm_title or gcm_alert key yields null, which sets empty text.
                holder.titleView.setText(notificationInfo.get("gcm_title"));
                holder.descView.setText(notificationInfo.get("gcm_alert"));
                holder.timeView.setText(elapsedTimeStr);

            }
        }

        // The listener is replaced on every bind and captures this position's notification, so a
        // recycled holder acts on the entry it was last bound to.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Stays null when there is no notification or no map, in which case the tap does
                // nothing.
                Bundle b = null;

                if (notification != null) {
                    Map<String, String> map = notification.getNotificationHashMap();

                    if (map != null) {
                        b = new Bundle();
                        for (Map.Entry<String, String> entry : map.entrySet()) {
                            b.putString(entry.getKey(), entry.getValue());
                        }
                    }
                }

                if (b != null) {
                    // Only entries with a non-empty gcm_webUrl react to taps.
                    String webUrl = b.getString("gcm_webUrl", null);

                    if (webUrl != null && !webUrl.isEmpty()) {
                        // Restyles the row at once as read, without waiting for a rebind.
                        holder.iconView.setVisibility(View.GONE);
                        holder.titleView.setTextColor(Color.parseColor("#252525"));
                        Uri url = Uri.parse(webUrl.toString());

                        Intent intent = new Intent(Intent.ACTION_VIEW, url);
                        // The whole notification map travels as extras, plus the NOTISCREEN flag
                        // set to true.
                        intent.putExtras(b);
                        intent.putExtra("NOTISCREEN", true);
                        // Marked read and persisted before the activity lookup, so the entry
                        // counts as read even when no app can open the URL.
                        notification.setNotificationRead(true);
                        DatabaseManager.getInstance().getNotificationDBHelper().update2(notification);
                        // Checking resolveActivity first avoids the exception startActivity throws
                        // when nothing handles the intent; the user gets an error toast instead.
                        if (intent.resolveActivity(holder.itemView.getContext().getPackageManager()) != null) {
                            holder.itemView.getContext().startActivity(intent);
                        } else {
                            ShopperDelightUtility.showToast(holder.itemView.getContext().getString(R.string.error_notification), Toast.LENGTH_SHORT);
                        }
                    }
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return notificationList.size();
    }

    /**
     * Only replaces the list reference; the caller must notify the adapter for the RecyclerView to
     * redraw.
     */
    public void setNotifications(List<NotificationData> modifiedNotifications) {

        if (modifiedNotifications != null)
            Log.d(TAG, "Total no of products now are" + modifiedNotifications.size());
        this.notificationList = modifiedNotifications;
    }

    /**
     * Looks up the four row views once so binding does not search the hierarchy again.
     */
    public class NotificationViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView descView;
        private TextView timeView;
        public ImageView iconView;

        public NotificationViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.notification_title);
            descView = itemView.findViewById(R.id.notification_desc);
            timeView = itemView.findViewById(R.id.notification_time);
            iconView = itemView.findViewById(R.id.notification_icon);
        }
    }

    /**
     * Subtracts start from stop in milliseconds and converts to the requested unit, truncating
     * toward zero; e.g. 90,000 ms in MINUTES gives 1. The result is negative when stop is before
     * start.
     */
    public long getTimeDifference(Date dateStart, Date dateStop, TimeUnit unit) {

        long diffInMillis = dateStop.getTime() - dateStart.getTime();
        long diffInDays = unit.convert(diffInMillis, TimeUnit.MILLISECONDS);

        return diffInDays;

    }

    /**
     * Measures from the given date up to the current time.
     */
    public long getElapsedTime(Date notificationDate, TimeUnit unit) {

        return getTimeDifference(notificationDate, new Date(), unit);
    }

    /**
     * Builds a new SimpleDateFormat on each call, using the default locale.
     */
    public String formatDate(Date date, String pattern) {

        SimpleDateFormat sdf = new SimpleDateFormat(pattern);

        return sdf.format(date);
    }

}
