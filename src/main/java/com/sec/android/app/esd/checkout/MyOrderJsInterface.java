/*
 * Connects a WebView's page script to the app and loads script text for it. Page script calls echo
 * with a JSON order status. echo parses it and forwards it to the Handler as a Message whose what
 * is the status and whose data holds the order id and store. getJS reads script text from internal
 * storage, and readFromAssets reads it from the APK assets.
 */
package com.sec.android.app.esd.checkout;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.sec.android.app.esd.profile.OrderStatusResponse;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class MyOrderJsInterface {

    private static String logTag = "MyOrderJSIntf";
	private WebView webView;
	private Handler handler = null;
	private Gson gson = new Gson();


	public MyOrderJsInterface(WebView webView, Handler handler) {
		this.webView = webView;
		this.handler = handler;
	}


	/**
	 * Page script can call this once the object is registered on the WebView. The call arrives on
	 * a WebView background thread, and the Handler moves the status onto its own looper.
	 */
	@JavascriptInterface
	public void echo(String value) {
		OrderStatusResponse myOrderStatus = gson.fromJson(value, OrderStatusResponse.class);
        Message message = Message.obtain();
        // The numeric order status becomes the message code, so the handler switches on status
        // values directly.
        message.what = myOrderStatus.getOrderStatus();
        Bundle bundle = new Bundle();
        bundle.putString("orderID", myOrderStatus.getOrderID());
        bundle.putString("store", myOrderStatus.getStore());
        message.setData(bundle);
        handler.sendMessage(message);

	}


	/**
	 * Reads from internal storage, not assets. Errors are caught inside, so a missing or
	 * unreadable file yields null.
	 */
	public String getJS(String filename, Context context) throws IOException {
        return readFromInternalStorage(context, filename);
	}



    /**
     * Reading from assets folder
     */
    public static String readFromAssets(Context context, String filename) throws IOException {
        String str = null;
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(context.getAssets().open(filename)))) {
            StringBuilder text = new StringBuilder();
            // Lines are joined without separators, so the result has no line breaks. Any
            // IOException is logged and the method returns null.
            while ((str = reader.readLine()) != null) {
                text.append(str);
            }
            reader.close();
            return text.toString();
        } catch (IOException ex) {
            Log.v(logTag, ex.getMessage());
        }
        return null;

    }

    public static String readFromInternalStorage(Context context, String filename) {
        FileInputStream fis = null;
        try {
            fis = context.openFileInput(filename);
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(fis))) {
                StringBuilder text = new StringBuilder();
                String line;
                // Joins lines the same way as readFromAssets, dropping the line breaks.
                while ((line = reader.readLine()) != null) {
                    text.append(line);
                }
                reader.close();
                Log.d(logTag, "Length of the file is " + text.length());
                return text.toString();
            } catch (IOException ex) {
                Log.v(logTag, ex.getMessage());
            }

        } catch (IOException ex) {
            Log.v(logTag, ex.getMessage());
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException ex) {
                    Log.v(logTag, ex.getMessage());
                    return null;
                }
            }
        }
        return null;

    }
}
