package com.sec.android.app.esd.checkout.model;

import com.google.gson.JsonElement;

import java.util.LinkedHashMap;

/**
 * One order line as the buy and checkout replies give it. The app only hands the lines on to the
 * order update, so every field the server sends is kept exactly as it came.
 */
public class Item extends LinkedHashMap<String, JsonElement> {
}
