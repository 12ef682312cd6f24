/*
 * Keeps one process-wide list of time change listeners, with no duplicates. notifyListeners calls
 * each listener in the order it was added.
 */
package com.sec.android.app.esd.utils;

import android.util.Log;

import java.util.ArrayList;

public class TimeChangeNotifier {

    public interface TimeChangeListener {

        void onTimeChanged();
    }

    private static final TimeChangeNotifier instance = new TimeChangeNotifier();

    private ArrayList<TimeChangeListener> listeners = new ArrayList<>();

    private TimeChangeNotifier() {

    }

    public static TimeChangeNotifier getInstance() {
        return instance;
    }

    public void addListener( TimeChangeListener listener) {
        // Duplicates are detected with equals, so adding the same listener twice keeps a single
        // entry.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener( TimeChangeListener listener) {
        if (listeners.contains(listener)) {

            listeners.remove(listener);

        }
    }

    public void notifyListeners() {
        Log.d("TIME", "TimeChangeNotifier onTimeUpdate is called ");

        if (listeners.size() == 0) {
            return;
        }

        // A listener must not add or remove listeners from inside onTimeChanged. The for-each loop
        // runs over the live ArrayList, which throws ConcurrentModificationException when the list
        // changes during iteration.
        for ( TimeChangeListener listener : listeners) {
            listener.onTimeChanged();
        }
    }
}
