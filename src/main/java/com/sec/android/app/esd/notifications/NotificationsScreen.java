/*
 * Shows stored notifications in a RecyclerView in reverse of query order. Regular notifications
 * are marked read when the user leaves by the back key or the back button. At home, loading first
 * converts Runestone notifications into regular ones; away from home, only regular ones are shown.
 * A null or empty result shows the no-notification layout instead of the list.
 */
package com.sec.android.app.esd.notifications;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.samsungmall.R;
import com.sec.android.app.esd.database.DatabaseManager;
import com.sec.android.app.esd.utils.ShopperDelightUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NotificationsScreen extends AppCompatActivity {

    private ImageView backButton;
    /**
     * Replaced in onCreate by the list the database helper returns, which may be null.
     */
    private List<NotificationData> notifications = new ArrayList<>();
    private NotificationListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications_screen);
        backButton = findViewById(R.id.notificationscreen_backkey);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Both exit paths, this key and onBackPressed, mark regular notifications read
                // before the activity closes.
                DatabaseManager.getInstance().getNotificationDBHelper().markAllRead();
                finish();
            }
        });
        if (ShopperDelightUtility.isUserAtHome()){
            // loadNotifications(true) also writes to the database, deleting and converting rows
            // before returning them.
            notifications=DatabaseManager.getInstance().getNotificationDBHelper().loadNotifications( true);

        } else {
            notifications = DatabaseManager.getInstance().getNotificationDBHelper().loadNotifications(false);
        }
        showNotifications(notifications);
    }


    public void showNotifications (List<NotificationData> notifications) {
        RecyclerView recyclerView = findViewById (R.id.notificationscreen_listrv);
        LinearLayoutManager layoutManager = new LinearLayoutManager (this , LinearLayoutManager.VERTICAL , false);
        recyclerView.setLayoutManager (layoutManager);
        RelativeLayout no_notification = findViewById(R.id.no_notification);

        if (notifications == null || notifications.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            no_notification.setVisibility(View.VISIBLE);
        } else {
            no_notification.setVisibility(View.GONE);
            // Reverses the given list in place, so the caller's list changes and the last row the
            // query returned is shown first.
            Collections.reverse(notifications);
            // The adapter is created on the first call; later calls reuse it with the new list and
            // a full refresh.
            if (adapter == null) {
                adapter = new NotificationListAdapter(notifications);
                recyclerView.setAdapter(adapter);
            }
            else {
                adapter.setNotifications(notifications);
                adapter.notifyDataSetChanged();
            }
            recyclerView.setHasFixedSize(true);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        DatabaseManager.getInstance().getNotificationDBHelper().markAllRead();
        super.onBackPressed();
    }
}
