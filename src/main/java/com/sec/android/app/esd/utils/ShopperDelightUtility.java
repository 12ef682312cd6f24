/*
 * Static helpers for the app: toasts, view geometry and keyboard checks, input validation, config
 * lookups, server error handling, file and URI copying, SHA-256 and RSA encoding, deal countdown
 * timers, and conversions between deal, wishlist and search-result models. Most helpers reach the
 * application through ShoppersDelightApplication.getAppContext(), so they can run only once the
 * application object exists. All config lookups go through getConfigData, which prefers the
 * in-memory config and falls back to the first database row. The only shared mutable state is the
 * reused toast and the cipher and ciphertext fields, and synchronized on showToast and rsaEncrypt
 * guards them. Deal timers must be updated before removeExpiredDeals drops the entries they flag.
 */
package com.sec.android.app.esd.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.samsungmall.R;
import com.sec.aegis.utils.exceptionhadler.AegisException;
import com.sec.android.app.esd.aegis.AegisInitializer;
import com.sec.android.app.esd.camera.ViewFinderActivity;
import com.sec.android.app.esd.checkout.OutLinkActivity;
import com.sec.android.app.esd.contracts.TpoContextContract;
import com.sec.android.app.esd.contracts.TpoContextProviderChangedReceiver;
import com.sec.android.app.esd.database.DatabaseManager;
import com.sec.android.app.esd.deals.DataObjects.DealsBaseObject;
import com.sec.android.app.esd.deals.DataObjects.DealsData;
import com.sec.android.app.esd.errors.CameraConfig.AuthErrorCode;
import com.sec.android.app.esd.errors.CameraConfig.OrderErrorCode;
import com.sec.android.app.esd.homepage.ConfigData;
import com.sec.android.app.esd.homepage.MainActivity;
import com.sec.android.app.esd.profile.SamsungAccountConnection;
import com.sec.android.app.esd.profile.model.RestError;
import com.sec.android.app.esd.searchresultspage.SearchResultsData;
import com.sec.android.app.esd.textsearch.DialogHelper;
import com.sec.android.app.esd.textsearch.SearchMainData;
import com.sec.android.app.esd.textsearch.SearchMainDataForFilter;
import com.sec.android.app.esd.textsearch.TextSearchRequest;
import com.sec.android.app.esd.wishlist.WishListDataBean;
import com.sec.android.app.esd.wishlist.model.CartItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import okhttp3.Cache;

public class ShopperDelightUtility {
    private static final String TAG = "ShopperDelightUtility";
    /**
     * One Toast instance is reused by every showToast call. It is created lazily on the first call
     * and kept for the life of the process.
     */
    private static Toast toast = null;
    /**
     * rsaCipher and encryptedData are written only by rsaEncrypt. Because that method is
     * synchronized, concurrent callers cannot overwrite each other's cipher or ciphertext between
     * doFinal and Base64 encoding.
     */
    private static Cipher rsaCipher;
    private static byte[] encryptedData;

    /**
     * A fresh custom layout is inflated on each call, but the single shared Toast is reused, so
     * synchronized keeps two threads from interleaving setView and show. A duration of exactly 1
     * gives LENGTH_LONG. Callers may pass Toast.LENGTH_LONG, which is 1, and any other value,
     * including Toast.LENGTH_SHORT's 0, gives a short toast.
     */
    public static synchronized Toast showToast(final String msg, final int toastDuration) {

        final Context context = ShoppersDelightApplication.getAppContext();
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        if (toast == null) {
            toast = new Toast(context);
        }

        final View layout = inflater.inflate(R.layout.toast_layout, null);
        TextView text = (TextView) layout.findViewById(R.id.toast_msg);
        text.setText(msg);
        toast.setView(layout);
        // The toast is anchored to the bottom of the screen, raised 100 pixels.
        toast.setGravity(Gravity.BOTTOM, 0, 100);

        if (toastDuration == 1) {
            toast.setDuration(Toast.LENGTH_LONG);
        } else {
            toast.setDuration(Toast.LENGTH_SHORT);
        }

        toast.show();
        return toast;
    }

    /**
     * Grows the tap target of view by 80 pixels on every side through a TouchDelegate set on its
     * parent. The parent must be a View, or the cast fails. A parent holds one delegate, so
     * calling this for a second child of the same parent replaces the first child's expanded area.
     */
    public static void expandTouchArea(final View view) {
        final View parent = (View) view.getParent();
        // Posted so the hit rectangle is read after layout. Example: a 40x40 view at (100,100)
        // gets a hit area from (20,20) to (220,220).
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect rect = new Rect();
                view.getHitRect(rect);

                rect.top -= 80;
                rect.left -= 80;
                rect.bottom += 80;
                rect.right += 80;
                parent.setTouchDelegate(new TouchDelegate(rect, view));
            }
        });

    }

    /**
     * Looks for filename in the app's private files directory, the one that openFileOutput writes
     * to, and logs the name only when the file is found. The result is the same as hasStoredFile.
     */
    public static boolean fileExists(Context context, String filename) {
        File file = context.getFileStreamPath(filename);

        if (file == null || !file.exists()) {
            return false;
        } else {

            Log.d(TAG,"file name is : "+file.getName());
            return true;
        }
    }

    /**
     * Reports only whether the active network is connected, not whether a particular server can be
     * reached.
     */
    public static boolean isNetworkConnected() {
        Context context = ShoppersDelightApplication.getAppContext();
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // if no network is available networkInfo will be null
        // otherwise check if we are connected
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Scales bm to fit inside a box desiredDimension wide and desiredHeight tall while keeping its
     * aspect ratio, so only one side reaches its target. Example: 400x200 into a 100x100 box gives
     * a scale of 0.25 and a 100x50 result. Bilinear filtering is on for the resampling.
     */
    public static Bitmap scaleBitmap(Bitmap bm, int desiredHeight, int desiredDimension) {
        int bmOrigWidth = bm.getWidth();
        int bmOrigHeight = bm.getHeight();

        Matrix matrix = new Matrix();

        RectF src = new RectF(0, 0, bmOrigWidth, bmOrigHeight);
        RectF dst = new RectF(0, 0, desiredDimension, desiredHeight);

        matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);

        Bitmap scaledBitmap = Bitmap.createBitmap(bm, 0, 0, bmOrigWidth, bmOrigHeight, matrix, true);

        return scaledBitmap;
    }


    /**
     * Adds str to the front of the recent-search history, stored as one string with '>' separators
     * and newest first. It is skipped when an entry already matches ignoring case, and an existing
     * match is not moved to the front. Example: history "tv>phone" plus "Laptop" becomes
     * "Laptop>tv>phone", while "TV" leaves it unchanged. No length cap is applied, and str must
     * not contain '>' or it reads back as several entries.
     */
    public static void addToHistory(String str) {

        boolean b = false;
        AppPreferences preferences = new AppPreferences();
        String history = preferences.getRecentSearch();
        if (history != null) {
            String arr[] = history.split(">");
            for (String s : arr) {
                // String.valueOf turns a null str into the text "null" for this comparison.
                if (s.equalsIgnoreCase(String.valueOf(str))) {
                    b = true;
                    break;
                }
            }
        }
        if (!b)
            preferences.setRecentSearch(history != null ? str + ">" + history : str);

    }

    /**
     * Infers a visible soft keyboard from how far the visible window frame's bottom sits above the
     * root view's bottom. A gap of more than 128 dp counts as a keyboard. Example: at density 3.0
     * the threshold is 384 pixels. rootView should be the window's root, so that its bottom lines
     * up with the frame's coordinates.
     */
    public static boolean isKeyboardShown(View rootView) {
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        DisplayMetrics dm = rootView.getResources().getDisplayMetrics();
        int heightDiff = rootView.getBottom() - r.bottom;
        if (heightDiff > 128 * dm.density) {
            return true;
        }
        return false;
    }

    /**
     * Returns the character length of the object's Gson serialization after trimming. A null
     * object serializes to "null", giving 4.
     */
    public static int jsonLength(Object object) {
        Gson gson = new Gson();
        String stringObject = gson.toJson(object);
        return stringObject.trim().length();
    }

    /**
     * Uses the config held by the application and reads the database only when that is null,
     * taking the first row. It returns null when neither source has data, so every caller checks
     * for null before use.
     */
    private static ConfigData getConfigData() {
        ConfigData configData = ((ShoppersDelightApplication) ShoppersDelightApplication.getAppContext()).getConfigData();
        if (configData == null) {
            List<ConfigData> config = DatabaseManager.getInstance().getConfigDBHelper().getConfig();
            if (config != null && config.size() > 0)
                configData = config.get(0);
        }

        return configData;
    }

    /**
     * Returns the logo of the first store whose id equals storeId ignoring case, or null when none
     * matches. A null storeId never matches, and every store in the config must carry a non-null
     * id.
     */
    public static String getStoreUrl(String storeId) {
        ConfigData configData = getConfigData();
        if (configData != null) {
            ArrayList<ConfigData.Store> storesList = configData.getStores();
            if (storesList != null) {
                for (ConfigData.Store eachStore : storesList) {
                    if (eachStore.getStoreId().equalsIgnoreCase(storeId)) {
                        return eachStore.getLogo();
                    }
                }
            }
        }

        return null;
    }

    /**
     * Uses the same case-insensitive store lookup as getStoreUrl but returns the store's display
     * name.
     */
    public static String getStoreName(String storeId) {
        ConfigData configData = getConfigData();
        if (configData != null) {
            ArrayList<ConfigData.Store> storesList = configData.getStores();
            if (storesList != null) {
                for (ConfigData.Store eachStore : storesList) {
                    if (eachStore.getStoreId().equalsIgnoreCase(storeId)) {
                        return eachStore.getName();
                    }
                }
            }
        }

        return null;
    }

    /**
     * Returns the link type of the store link whose id matches storeId, falling back to the entry
     * with id OTHERS when there is no exact match. The loop stops at the first exact match, so an
     * OTHERS entry after it is never read, and if several OTHERS entries come first, the last one
     * seen wins. Example: links [OTHERS->a, S1->b] give b for S1 and a for S2.
     */
    public static String getStoreLinkUrl(String storeId) {
        ConfigData configData = getConfigData();

        String linkType = null;
        String others = null;

        if (configData != null) {
            ArrayList<ConfigData.StoreLink> storesLinkList = configData.getStoreLinks();
            if (storesLinkList != null) {
                for (ConfigData.StoreLink eachStoreLink : storesLinkList) {
                    if (eachStoreLink.getStoreId().equalsIgnoreCase(storeId)) {
                        linkType = eachStoreLink.getLinkType();
                        break;
                    }
                    // This test runs after the exact-match test, so looking up the storeId
                    // "OTHERS" itself returns that entry through the first branch.
                    if (eachStoreLink.getStoreId().equalsIgnoreCase("OTHERS")) {
                        others = eachStoreLink.getLinkType();
                    }
                }
            }
        }

        return linkType != null ? linkType : others;
    }

    /**
     * Looks up a microsite by name, ignoring case. It returns null when the config, the microsite
     * list or a match is missing, and every microsite must have a non-null name.
     */
    public static String getMicrositeUrl(String micrositeName) {
        ConfigData configData = getConfigData();
        if (configData != null) {
            ArrayList<ConfigData.Microsite> microsites = configData.getMicrosites();
            if (microsites != null) {
                for (ConfigData.Microsite eachMicrosite : microsites) {
                    if (eachMicrosite.getName().equalsIgnoreCase(micrositeName)) {
                        return eachMicrosite.getUrl();
                    }
                }
            }
        }

        return null;
    }

    /**
     * Uses the same store lookup but returns the store's banner image.
     */
    public static String getStoreImageUrl(String storeId) {
        ConfigData configData = getConfigData();
        if (configData != null) {
            ArrayList<ConfigData.Store> storesList = configData.getStores();
            if (storesList != null) {
                for (ConfigData.Store eachStore : storesList) {
                    if (eachStore.getStoreId().equalsIgnoreCase(storeId)) {
                        return eachStore.getBanner();
                    }
                }
            }
        }

        return null;
    }

    /**
     * Runs a one-second fade from fully transparent to opaque. The animation is not kept after it
     * ends, and the view then shows at its own alpha.
     */
    public static void fadeIn(View vw) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(1000);
        vw.startAnimation(alphaAnimation);
    }

    /**
     * Needs both the platform's loose phone pattern and exactly 10 characters. "1234567890"
     * passes, but a number with a country prefix or spaces fails the length test even when the
     * pattern accepts it.
     */
    public static final boolean isValidPhone(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.PHONE.matcher(target).matches() && target.length() == 10;
    }

    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Requires six digits with a non-zero first digit: "560001" passes, while "060001" and "56001"
     * fail.
     */
    public static final boolean isValidPincode(CharSequence target) {
        String PINPATTERN = "^[1-9][0-9]{5}$";
        return !TextUtils.isEmpty(target) && target.toString().matches(PINPATTERN);
    }

    /**
     * Hides the keyboard using the view's window token, so the view must be attached to a window
     * for the keyboard to close. A null view is ignored.
     */
    public static final void hideKeyboard(View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) view.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static TextSearchRequest newTextSearchRequest() {

        TextSearchRequest request = new TextSearchRequest();
        return request;
    }

    /**
     * Formats with the en-IN locale and at least two decimals. Example: 10.5 becomes "10.50". The
     * maximum number of fraction digits stays at the format's default of 3.
     */
    public static final String formatPrice(double price) {
        NumberFormat format = NumberFormat.getNumberInstance(new Locale("en", "IN"));
        format.setMinimumFractionDigits(2);
        return format.format(price);
    }

    /**
     * Starts the external camera by its intent action, with launch-mode and intelligent-mode
     * extras, when the application reports that camera as available. Otherwise it starts the app's
     * own ViewFinderActivity.
     */
    public static void openCamera(Activity activity) {
        if (((ShoppersDelightApplication) ShoppersDelightApplication.getAppContext()).isVisionIntelligenceAvailable()) {
            Intent intent = new Intent("samsung.intentfilter.visionintelligence.camera");
            intent.putExtra("LAUNCH_MODE", 10);
            intent.putExtra("INTELLIGENT_MODE", 1);
            activity.startActivity(intent);
        } else {
            Intent in = new Intent(activity, ViewFinderActivity.class);
            activity.startActivity(in);
        }
    }


    /**
     * Returns true only for a logged-in user whose error code is one of the three token errors,
     * and in that case also calls connect on a new SamsungAccountConnection. A null error or a
     * logged-out user returns false without checking the code.
     */
    public static boolean handleAuthError(RestError error) {
        boolean authError = false;
        if (error == null || !new AppPreferences().isLoggedIn()) {
            return authError;
        }

        Log.d(TAG, "Error code coming from server is" + error.getCode());
        if (error.getCode() == AuthErrorCode.AUTHINVALID.getCode() || error.getCode() == AuthErrorCode.AUTHTOKENEXPIRED.getCode()
                ||
                error.getCode() == AuthErrorCode.AUTHTOKENMISSING.getCode()) {
            authError = true;
            SamsungAccountConnection connection = new SamsungAccountConnection(ShoppersDelightApplication.getAppContext());
            connection.connect();
        }

        return authError;
    }

    /**
     * Hashes the UTF-8 bytes of text with SHA-256 and returns the 32-byte digest as 44 characters
     * of unwrapped Base64. If SHA-256 were unavailable, the literal string "null" is returned
     * rather than null. A null text throws NullPointerException.
     */
    public static String sha256Base64(String text) {
        MessageDigest md = null;
        String base64EncodedHashStr = "null";
        try {
            md = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
        }
        if (md != null) {
            md.update(text.getBytes(StandardCharsets.UTF_8));
            byte[] digest = md.digest();
            base64EncodedHashStr =  Base64.encodeToString(digest, Base64.NO_WRAP);
        }
        return base64EncodedHashStr;
    }

    /**
     * Encrypts the text's bytes in a single PKCS#1 v1.5 block with the key from loadPublicKey and
     * returns the result as unwrapped Base64. Each listed crypto exception is logged and yields
     * null, including the InvalidKeyException thrown when loadPublicKey returns null. The input
     * must fit in one block: a 2048-bit key allows at most 245 bytes (256 minus 11 bytes of
     * padding), and longer text fails in doFinal.
     */
    public synchronized static String rsaEncrypt(String clearTextStr) {
        String finalString = null;

        try {
            PublicKey publicKey = loadPublicKey();

            rsaCipher = Cipher.getInstance("RSA/None/PKCS1Padding");
            rsaCipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // getBytes() uses the platform default charset, which on Android is UTF-8.
            encryptedData = rsaCipher.doFinal(clearTextStr.getBytes());
            finalString = Base64.encodeToString(encryptedData, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        }

        return finalString;
    }

    /**
     * Builds the key from the first PubKey entry in the config. Its string pieces are joined with
     * a newline between each pair (none after the last), Base64-decoded, and parsed as an
     * X.509-encoded RSA public key. Example: pieces ["AAA", "BBB"] join to "AAA\nBBB". Returns
     * null when the config or its keys are missing, or when parsing fails.
     */
    public static PublicKey loadPublicKey() {
        PublicKey publicKey = null;
        String pubKey = null;

        ConfigData configData = getConfigData();
        ArrayList<ConfigData.PubKey> pubKeysesList = configData != null ? configData.getPubKeyses() : null;
        if (pubKeysesList != null && !pubKeysesList.isEmpty() && pubKeysesList.get(0).getKeys() != null) {
            ArrayList<String> pubKeysesString = pubKeysesList.get(0).getKeys();
            for (int i = 0; i < pubKeysesString.size(); i++) {
                if (pubKey != null)
                    pubKey += pubKeysesString.get(i);
                else
                    pubKey = pubKeysesString.get(i);

                if (i != pubKeysesString.size() - 1)
                    pubKey = pubKey + "\n";
            }
        }

        if (pubKey != null) {

            try {
                byte[] data = Base64.decode(pubKey.getBytes(), Base64.NO_WRAP);
                X509EncodedKeySpec spec = new X509EncodedKeySpec(data);
                KeyFactory fact = KeyFactory.getInstance("RSA");
                publicKey = fact.generatePublic(spec);
            } catch (InvalidKeySpecException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }

        return publicKey;
    }

    /**
     * Opens this app's store listing through a market: URI. When no installed app handles that
     * scheme, the ActivityNotFoundException is only logged.
     */
    public static void openPlayStoreListing(Context context) {
        Intent shoppersAppPlayStoreLink = new Intent(Intent.ACTION_VIEW);
        shoppersAppPlayStoreLink.setData(Uri.parse("market://details?id=com.samsungmall"));
        try {
            context.startActivity(shoppersAppPlayStoreLink);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the wishlist's item count, or 0 when the bean or its item list is null. Both
     * branches of the ternary give the list size.
     */
    public static int getWishListCount(WishListDataBean wishListDataBean) {
        int wishListCounter = 0;

        if ((wishListDataBean != null) && (wishListDataBean.getItems() != null)) {
            wishListCounter = (wishListDataBean.getItems().size() == 0 ? 0 :
                    wishListDataBean.getItems().size());
        }
        return wishListCounter;
    }

    /**
     * Compares product URLs only up to the first "&_p_=1&", so two links that differ only after
     * that marker count as the same item. Example: "x?a=1&_p_=1&ref=2" matches a cart URL
     * "x?a=1&_p_=1&ref=9". Returns the first matching item, or null when none matches.
     * originalLink must be non-null, and a non-null bean must have an ArrayList of items, each
     * with an offer.
     */
    public static CartItem findCartItem(WishListDataBean wishListDataBean, String originalLink) {

        if (wishListDataBean != null) {
            ArrayList<CartItem> items = (ArrayList<CartItem>) wishListDataBean.getItems();
            String[] originSplit = originalLink.split("&_p_=1&", 2);
            for (CartItem eachItem : items) {
                String orignalCartItem = eachItem.getOffer().getProductUrl();
                if (!TextUtils.isEmpty(orignalCartItem)) {
                    String[] cartitemSplit = orignalCartItem.split("&_p_=1&", 2);
                    if (originSplit[0].equals(cartitemSplit[0])) {
                        return eachItem; //already added to wishList
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns the view's bounds in screen coordinates: its on-screen position plus its current
     * width and height. Returns null for a null view. Before layout, the width and height are 0,
     * giving an empty rectangle at the view's position.
     */
    public static Rect getViewRect(View view) {
        int[] location = new int[2];

        if (view == null) {
            return null;
        }

        view.getLocationOnScreen(location);

        Rect result = new Rect();
        result.left = location[0];
        result.top = location[1];
        result.right = result.left + view.getWidth();
        result.bottom = result.top + view.getHeight();

        return result;
    }


    /**
     * Only error code 400124 triggers this redirect. It starts MainActivity with the clear-top and
     * clear-task flags and REQUEST_CONFIG set to true, then returns true. Every other error,
     * including null, returns false. The React bundle extra is added whenever any bundle name is
     * stored, and it always carries the same fixed bundle name, not the stored one.
     */
    public static boolean redirectToHome(RestError error, Context context) {
        boolean isHomeRedirection = false;
        if (error != null && error.getCode() == 400124) {
            Intent intent = new Intent(context, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            if (new AppPreferences().getBundleName() != null)
                intent.putExtra("ReactBundleName", "index.reactnative.bundle");
            intent.putExtra("REQUEST_CONFIG", true);
            context.startActivity(intent);
            isHomeRedirection = true;
        }

        return isHomeRedirection;
    }

    /**
     * Returns true when the code matches any of the listed OrderErrorCode values. These are the
     * errors that showErrorDialog shows in a dialog rather than a toast.
     */
    public static boolean isOrderError(RestError error) {
        boolean isOrderError = false;
        if (error == null) {
            return isOrderError;
        }
        if (error != null && (error.getCode() == OrderErrorCode.ORDEDERNOTFOUND.getCode() ||
                error.getCode() == OrderErrorCode.ORDEDERNOTPROCESS.getCode() ||
                error.getCode() == OrderErrorCode.ORDEDESTORESUPPORT.getCode() ||
                error.getCode() == OrderErrorCode.CARTQUNITITY.getCode() ||
                error.getCode() == OrderErrorCode.CARTNOUPDATE.getCode() ||
                error.getCode() == OrderErrorCode.ORDEDERQUNTITY.getCode() ||
                error.getCode() == OrderErrorCode.ORDEDERAVILABLE.getCode() ||
                error.getCode() == OrderErrorCode.ORDEDERSTOCK.getCode() ||
                error.getCode() == OrderErrorCode.OFFERID.getCode() ||
                error.getCode() == OrderErrorCode.OTPLENGTH.getCode() ||
                error.getCode() == OrderErrorCode.OTPINCORRECT.getCode() ||
                error.getCode() == OrderErrorCode.PRODUCTNOTAVAIL.getCode() ||
                error.getCode() == OrderErrorCode.PRODUCTDISCONTINUE.getCode() ||
                error.getCode() == OrderErrorCode.PRODUCTOFFERNOTAVAIL.getCode() ||
                error.getCode() == OrderErrorCode.PRODUCTOUTSTOCK.getCode() ||
                error.getCode() == OrderErrorCode.PRODUCTNOTFOUND.getCode() ||
                error.getCode() == OrderErrorCode.PCP_VARIANT.getCode() ||
                error.getCode() == OrderErrorCode.PCP_COMPARISONNOTFOUND.getCode() ||
                error.getCode() == OrderErrorCode.PDP_VARIANT.getCode())) {
            isOrderError = true;
        }
        return isOrderError;
    }

    /**
     * Order errors get a confirm dialog with a single OK button whose listener does nothing, using
     * the server's message and title when they are non-empty and the caller's values otherwise.
     * All other errors, including a null error, get a long toast. That toast shows the server
     * message when it is non-empty, otherwise errorMessage.
     */
    public static void showErrorDialog(RestError error, String errorMessage, String title, Activity mContext) {
        String msg = null;
        if (isOrderError(error) == true) {

            if (!TextUtils.isEmpty(error.getMessage())) {
                msg = error.getMessage();
            } else {
                msg = errorMessage;
            }
            String header;
            if (!TextUtils.isEmpty(error.getTitle())) {
                header = error.getTitle();
            } else {
                header = title;
            }

            new DialogHelper(mContext).showConfirmDialog(
                    header, msg, null, "OK", new DialogHelper.AlertDialogListener() {
                        @Override
                        public void calledOnAlertDialogResponse(Message msg) {

                        }
                    });

        } else {

            if (error != null)
                msg = error.getMessage();

            if (!TextUtils.isEmpty(msg))
                errorMessage = msg;
            ShopperDelightUtility.showToast(errorMessage, 1);
        }


    }


    /**
     * Creates a 4 MiB (4,194,304-byte) OkHttp disk cache in the root of the app cache directory.
     * OkHttp allows only one active Cache per directory, so results of separate calls must not be
     * used at the same time.
     */
    public static Cache createHttpCache() {
        int cacheSize = 4 * 1024 * 1024; // 4 MiB
        Context context = ((ShoppersDelightApplication) ShoppersDelightApplication.getAppContext());
        return new Cache(context.getCacheDir(), cacheSize);
    }

    /**
     * Converts "MM/dd/yyyy" text to " d MMM, yyyy", which starts with a space and uses the
     * device's default locale for the month name. Example: day 07 of month 03 comes out as " 7
     * Mar, " followed by the year in English. Any parse failure, including a null input, is logged
     * and the input is returned unchanged.
     */
    public static String formatDate(String dt) {
        try {
            SimpleDateFormat curFormater = new SimpleDateFormat("MM/dd/yyyy");
            Date dateObj = curFormater.parse(dt);
            Calendar cal = Calendar.getInstance();
            cal.setTime(dateObj);
            SimpleDateFormat postFormater = new SimpleDateFormat(" d MMM, yyyy");
            String newDateStr = postFormater.format(cal.getTime());
            dt = newDateStr;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return dt;

    }


    /**
     * Reads the metrics from the system Resources rather than an activity's, so no context is
     * needed.
     */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    /**
     * Returns a fixed 2.0 on every device rather than reading the display metrics.
     */
    public static float getDensity() {
        return 2.0f;
    }

    /**
     * Sizes the buffer from file.length() and reads into it. A missing file has length 0, so the
     * FileNotFoundException is logged and an empty array comes back, not null. The int cast
     * requires the file to be under 2 GiB.
     */
    public static byte[] readFileBytes(String fileString) {
        byte[] bytes = null;
        FileInputStream fileInputStream = null;
        try {
            File file = new File(fileString);
            bytes = new byte[(int) file.length()];
            fileInputStream = new FileInputStream(file);
            int numOfBytesReaded;
            while ((numOfBytesReaded = fileInputStream.read(bytes)) > 0) {
                Log.i(TAG, "BytesRead " + numOfBytesReaded);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed in finally, so it is released after both a successful read and
            // a failed one.
            if (fileInputStream != null)
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        return bytes;
    }

    /**
     * Splits on single spaces and capitalizes each piece, so runs of spaces are kept as empty
     * pieces and only the final result is trimmed. Example: "hELLO  wORLD" becomes "Hello  World".
     * Null or empty input returns "".
     */
    public static String toTitleCase(String str) {
        StringBuilder sb = new StringBuilder();
        if (str != null && !str.isEmpty()) {
            String s[] = str.split(" ");
            for (String word : s) {
                sb.append(capitalizeWord(word)).append(" ");
            }
            return sb.toString().trim();
        }

        return sb.toString();
    }

    /**
     * Upper-cases the first character and lower-cases the rest using the default locale, so
     * results vary by locale (in Turkish, "i" becomes a dotted capital). str must be non-null.
     */
    public static String capitalizeWord(String str) {
        if (str.length() == 0)
            return str;
        return str.substring(0, 1).toUpperCase() + str.substring(1).toLowerCase();
    }

    public static boolean isNougatOrLater() {

        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * Fills a new MemoryInfo from ActivityManager. Fields such as availMem are a snapshot taken at
     * the moment of the call.
     */
    public static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);

        return memoryInfo;
    }

    /**
     * Clears only the image loader's memory cache, never its disk cache. The isInited check makes
     * the call do nothing until the loader has been configured.
     */
    public static synchronized void clearImageCache() {
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().clearMemoryCache();
        }
    }

    /**
     * Copies the content at uri into ImageFromThirdParty under the cache directory, named after
     * the last segment of the URI's path. A failed copy is only logged and the path is still
     * returned, so the file there may be missing or partial. Null is returned only when no name
     * can be found. Two URIs with the same last segment overwrite each other.
     */
    public static String copyUriToCache(Uri uri) {
        String name = ShopperDelightUtility.getFileNameFromUri(uri);
        String path = null;
        if (!TextUtils.isEmpty(name)) {
            File folder = new File(ShoppersDelightApplication.getAppContext().getCacheDir(), "ImageFromThirdParty");
            if (!folder.exists()) {
                // mkdir, not mkdirs, is enough because the cache directory already exists and only
                // one level is created.
                folder.mkdir();
            }
            File outputFile = new File(folder + File.separator + name);
            try {
                ShopperDelightUtility.copyUriToFile(uri, outputFile);

            } catch (Exception e) {
                e.printStackTrace();
            }
            path = outputFile.getAbsolutePath();
        }
        return path;
    }

    /**
     * Deletes each direct file in the ImageFromThirdParty folder, then the folder itself. This
     * removes everything copyUriToCache puts there, which is only plain files.
     */
    public static void clearThirdPartyCache() {
        File folder = new File(ShoppersDelightApplication.getAppContext().getCacheDir(), "ImageFromThirdParty");
        if (folder == null || !folder.isDirectory()) {
            return;
        }

        File[] listFiles = folder.listFiles();
        if (listFiles != null) {
            for (File file : listFiles) {
                file.delete();
            }
        }
        folder.delete();
    }

    /**
     * Returns the text after the last '/' of the URI path. Example: the path
     * "/external/images/media/42" gives "42", and a path ending in '/' gives "", which
     * copyUriToCache treats as no name. The uri must have a path, since getPath() returning null
     * throws here.
     */
    public static String getFileNameFromUri(Uri uri) {
        String name = null;
        if (uri != null) {
            String uriPath = uri.getPath();
            int index = uriPath.lastIndexOf('/');
            if (index != -1) {
                name = uriPath.substring(index + 1);
            }
        }
        return name;
    }

    /**
     * Opens uri through the content resolver and streams it into target, overwriting the file. A
     * null stream from the resolver copies nothing and leaves target untouched. An IOException
     * from opening either stream closes both and is logged rather than rethrown, so the throws
     * clause covers only failures of those close calls. copyStream swallows its own read and write
     * errors, so a copy that stops midway still returns normally.
     */
    public static void copyUriToFile(Uri source, File target) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            inputStream = ShoppersDelightApplication.getAppContext().getContentResolver().openInputStream(source);
            if (inputStream != null) {
                outputStream = new FileOutputStream(target);
                copyStream(inputStream, outputStream);

                // Both streams are closed here on success; the catch block closes them on failure.
                inputStream.close();
                outputStream.close();
            }
        } catch (IOException e) {
            if (inputStream != null)
                inputStream.close();
            if (outputStream != null)
                outputStream.close();
            e.printStackTrace();
        }

    }

    /**
     * Copies in 1 KiB chunks until read returns -1, writing exactly the number of bytes read each
     * time. Any exception ends the copy silently, and neither stream is closed here because the
     * caller owns both.
     */
    private static void copyStream(InputStream is, OutputStream os) {
        final int buffer_size = 1024;
        try {
            byte[] buff = new byte[buffer_size];

            while (true) {
                int elementsRead = is.read(buff, 0, buff.length); //read input stream

                if (elementsRead != -1) {
                    os.write(buff, 0, elementsRead); //write to output stream
                    continue;
                }
                break;
            }

        } catch (Exception ex) {
        }
    }

    /**
     * Returns the current time in UTC as yyyy-MM-ddTHH:mm:ssZ. The Z is a quoted literal, which is
     * accurate only because the zone is forced to UTC on the line below.
     */
    public static String getUtcTimestamp() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String nowAsISO = format.format(new Date());
        Log.d(TAG, "utc time format" + nowAsISO);
        return nowAsISO;
    }

    /**
     * Always returns false; no condition is checked.
     */
    public static boolean isDefaultDisabled() {
        return false;
    }

    /**
     * Opens OutLinkActivity in its about mode, passing termsPage only when it is non-null. With no
     * network connection, it shows a short no-internet toast instead and starts nothing.
     */
    public static void openTermsPage(Activity mRootActivity, String termsPage) {
        Intent intent = new Intent(mRootActivity, OutLinkActivity.class);
        intent.putExtra("pcp_outlink_type", "outlink_about");

        if (!ShopperDelightUtility.isNetworkConnected()) {
            ShopperDelightUtility.showToast(mRootActivity.getString(R.string.no_internet_try_again),0);
        } else {
            if (termsPage != null) {
                intent.putExtra("terms_conditions", termsPage);
            }
            mRootActivity.startActivity(intent);
        }
    }


    /**
     * Requires API 26 (Oreo) or higher and the package checked by isRubinInstalledAndEnabled being
     * present and enabled.
     */
    public static boolean isTpoSupported() {
        boolean status = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && ShopperDelightUtility.isRubinInstalledAndEnabled()) {
            status = true;
        }
        return status;
    }

    /**
     * getPackageInfo throws when the package is absent, and the catch turns that into false. An
     * installed package counts only in the DEFAULT or ENABLED states, so the disabled states
     * return false.
     */
    public static boolean isRubinInstalledAndEnabled() {
        boolean status = false; /* by default to false */
        try {
            PackageInfo packageInfo = ShoppersDelightApplication.getAppContext().getPackageManager().getPackageInfo("com.samsung.android.rubin.app", 0);
            final int state = ShoppersDelightApplication.getAppContext().getPackageManager().getApplicationEnabledSetting("com.samsung.android.rubin.app");
            if (state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT || state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) { /* on condition of enabled and enabled_status_default status */
                status = true;
            }
        } catch (Exception e) { /* com.samsung.android.rubin.app package not found */
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Queries the TPO snapshot provider and scans its rows for a HOME or DAILY_LIVING_AREA context
     * with confidence above 0.7, stopping at the first match. Any failure, an unsupported device
     * or an empty result gives false. Example: rows (WORK, 0.9), (HOME, 0.6), (HOME, 0.8) return
     * true at the third row.
     */
    public static boolean isUserAtHome() {
        Log.d(TAG, "inside getTpoCurrentStatus");
        boolean userAtHome = false;
        try {
            if (isTpoSupported()) {
                Cursor cursor = ShoppersDelightApplication.getAppContext().getContentResolver().query(TpoContextContract.TpoEventColumns.snapshotUri,
                        null, null, null, null);
                if (cursor != null && cursor.getCount() > 0) {

                    cursor.moveToFirst();
                    // When the confidence column is missing, it is missing for every row, so
                    // confidence stays -1 and no row can pass.
                    float confidence = -1;
                    TpoContextProviderChangedReceiver.TpoContextType currentContextName_start = null;
                    do {
                        String currentContext = cursor.getString(cursor.getColumnIndex("tpo_context"));

                        currentContextName_start = TpoContextProviderChangedReceiver.TpoContextType.fromString(currentContext);
                        int confidenceLevel_column_index = cursor.getColumnIndex("confidence");
                        if (confidenceLevel_column_index != -1)
                            confidence = cursor.getFloat(confidenceLevel_column_index);
                        if (currentContextName_start.toString().equalsIgnoreCase("HOME") || currentContextName_start
                                .toString().equalsIgnoreCase("DAILY_LIVING_AREA")) {
                            if (confidence > 0.7) {
                                userAtHome = true;
                                break;
                            }
                        }

                    } while (cursor.moveToNext()); /* check all tpo context until "HOME", return true with "HOME"
                     * context, if not return false in the end */
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userAtHome;
    }




    /**
     * Reads the whole content at uri into memory in 1 KiB reads through a growing buffer. Null
     * means the stream could not be opened or a read failed, while an empty array means the
     * content itself was empty. Once opened, the stream is closed on every path, including a
     * failed read.
     */
    @Nullable
    public static byte[] readUriBytes(Context context, Uri uri) {
        byte[] bytes = null;
        InputStream iStream;
        try {
            iStream = context.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "File not found Exception: " + e.getMessage());
            return bytes;
        }
        if (iStream == null) {
            Log.e(TAG, "Could not open inputStream");
            return bytes;
        }
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];
        int len = 0;
        try {
            while ((len = iStream.read(buffer)) != -1) {
                byteBuffer.write(buffer, 0, len);
            }
            bytes = byteBuffer.toByteArray();
        } catch (IOException e) {
            Log.e(TAG, "I/O Exception: " + e.getMessage());
        }
        try {
            iStream.close();
        } catch (IOException e) {
            Log.e(TAG, "Could not close InputStream: " + e.getMessage());
        }
        return bytes;
    }

    /**
     * For each deal of type 0, computes the time left until the end time of the first offer of the
     * first store. It stores that as hours, minutes and seconds plus an HH:MM:SS string, or flags
     * the deal for removal once it has ended. Deals of other types are left alone. Each timed deal
     * needs at least one store with one offer and a status, and getEndTime is read as epoch
     * milliseconds.
     */
    public static void updateDealTimers(ArrayList<SearchMainData> deals) {

        for (int i = 0, size = deals.size(); i < size; i++) {

            if (deals.get(i).getType() == 0) {
                // Both calendars hold absolute instants, so the UTC zones do not change the
                // comparison, which is a plain difference in milliseconds.
                Calendar calender = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                Date utcNow = calender.getTime();
                Calendar BsCal = Calendar.getInstance();
                BsCal.setTimeZone(TimeZone.getTimeZone("UTC"));
                BsCal.setTime(new Date(deals.get(i).getStores().get(0).getOffers().get(0).getStatus().getEndTime()));


                Date bsEndDate = BsCal.getTime();

                if (bsEndDate.getTime() > utcNow.getTime()) { //The sale is still going on

                    // Example: 3,725,400 ms left gives 3725 s, then 62 min and 5 s, then 1 h and 2
                    // min, shown as 01:02:05. Each step floors through integer division, and hours
                    // are not capped at 24.
                    Integer sec = (int) Math.round((bsEndDate.getTime() - utcNow.getTime()) / 1000);
                    Integer min = Math.round(sec / 60);
                    sec = sec % 60;
                    Integer hrs = Math.round(min / 60);
                    min = min % 60;
                    deals.get(i).setNo_of_hours(hrs);
                    deals.get(i).setNo_of_mins(min);
                    deals.get(i).setNo_of_secs(sec);

                    // Reached when less than a second remains, because the seconds value is
                    // floored to 0.
                    if (hrs == 0 && min == 0 && sec == 0) {  //Sale has ended
                        deals.get(i).setToremove(true);

                    } else {

                        // Pads each part to two digits; 100 or more hours prints with three
                        // digits.
                        DecimalFormat df = new DecimalFormat("00");
                        String remainingTime = df.format(hrs) + ":" + df.format(min) + ":" + df.format(sec);
                        deals.get(i).setTimeRemaining(remainingTime);

                    }
                } else {  //The sale has ended
                    deals.get(i).setToremove(true);
                }
            }
        }

    }

    /**
     * Drops deals flagged by updateDealTimers and every deal whose type isn't 0, so only running
     * timed deals remain. A null or empty list returns at once.
     */
    public static void removeExpiredDeals(ArrayList<SearchMainData> deals) {
        if (deals == null || deals.size() <= 0) {
            return;
        }

        // Start from the last one, so that we can remove the element -safely
        for (int i = deals.size() - 1; i >= 0; i--) {

            if (deals.get(i).isToremove() || deals.get(i).getType() != 0) {
                deals.remove(i);
            }
        }
    }

    /**
     * A Date is an instant with no time zone, so this gives the same value as new Date(); the UTC
     * calendar does not shift it.
     */
    public static Date getUtcNow() {
        Calendar calender = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        Date utcNow = calender.getTime();
        return utcNow;
    }


    /**
     * Returns new Date(mills); the calendar and its UTC zone have no effect on the result.
     */
    public static Date utcDateFromMillis(long mills) {
        Calendar calender = Calendar.getInstance();
        calender.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date date = new Date(mills);
        return date;
    }

    /**
     * Performs the same private-files check as fileExists, without logging.
     */
    public static boolean hasStoredFile(Context context, String fileName) {
        File file = context.getFileStreamPath(fileName);
        if (file == null || !file.exists()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Deletes the file from the app's private files directory and returns false when it was absent
     * or could not be deleted. fileName must not contain a path separator, which
     * Context.deleteFile rejects.
     */
    public static boolean deleteStoredFile(Context context, String fileName) {
        Log.d(TAG, "File to delete is " + fileName);
        return context.deleteFile(fileName);
    }


    /**
     * When the activity is the root of its task, starts MainActivity with clear-top and finishes
     * the activity, returning true. The React bundle extra is added when a bundle name is stored.
     * Otherwise nothing happens and the method returns false.
     */
    public static boolean returnToHomeIfTaskRoot(Activity activity) {
        if (activity.isTaskRoot()) {
            Intent intent = new Intent(activity, MainActivity.class);
            if (new AppPreferences().getBundleName() != null) {
                intent.putExtra("ReactBundleName", "index.reactnative.bundle");
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
            activity.finish();
            return true;
        }
        return false;
    }


    /**
     * Copies every key through getString, so all values are expected to be strings or null. A null
     * map gives an empty HashMap.
     */
    public static HashMap<String, String> readableMapToHashMap(ReadableMap readableMap){
        HashMap<String, String> returnMap = new HashMap<>();
        if (readableMap != null) {
            ReadableMapKeySetIterator iterator = readableMap.keySetIterator();
            while (iterator.hasNextKey()) {
                String key = iterator.nextKey();
                String value = readableMap.getString(key);
                returnMap.put(key, value);
            }
        }
        return returnMap;
    }

    /**
     * Copies the deal listing's header fields and converts its deals with toSearchMainDataList.
     * The filter data carries only the generic facet values. data must be non-null, and a null
     * deals list leaves the result's data null.
     */
    public static SearchResultsData toSearchResultsData(DealsBaseObject data){

        SearchResultsData searchResultsData = new SearchResultsData();

        searchResultsData.setSearchResultsTitle(data.getTitle());
        searchResultsData.setTotalCount(data.getTotalCount());
        searchResultsData.setXdid(data.getXdid());
        searchResultsData.setRes_type(data.getResType());
        searchResultsData.setCampaignID(data.getCampaignId());
        searchResultsData.setCuratedListingID(data.getCuratedListingId());
        searchResultsData.setData(toSearchMainDataList(data.getDeals()));
        SearchMainDataForFilter filterData = new SearchMainDataForFilter();
        filterData.setGenFacetsValues(data.getGenFacetsValues());
        searchResultsData.setFilterData(filterData);

        return searchResultsData;

    }


    /**
     * Wraps each deal as a search result with exactly one store holding one offer. This is the
     * shape updateDealTimers reads through getStores().get(0).getOffers().get(0). Returns null for
     * a null list and an empty list for an empty one.
     */
    public static ArrayList<SearchMainData> toSearchMainDataList(List<DealsData> list){

        if ( list == null ) return null;
        ArrayList<SearchMainData> dataList = new ArrayList<SearchMainData>();
        for (int i = 0; i < list.size(); i++ ) {
            DealsData dealsData = list.get(i);
            SearchMainData searchMainData = new SearchMainData();
            searchMainData.setTimeRemaining(dealsData.getTimeRemaining());
            searchMainData.setDisplayCount(dealsData.getDisplayCount());
            searchMainData.setCta(dealsData.getCta());
            searchMainData.setStoreCnt(1);
            List<SearchMainData.StoreInfo> infoList = new ArrayList<SearchMainData.StoreInfo>();
            SearchMainData.StoreInfo info = new SearchMainData.StoreInfo();
            info.setStoreId(dealsData.getStoreId());
            info.setTitle(dealsData.getTitle());
            info.setStoreLogo(dealsData.getStoreLogo());
            List<SearchMainData.OfferInfo> offerList = new ArrayList<SearchMainData.OfferInfo>();
            SearchMainData.OfferInfo offer = new SearchMainData.OfferInfo();
            offer.setStatus(dealsData.getStatus());
            offer.setPrice(dealsData.getPrice());
            offer.setImage(dealsData.getImage());
            offerList.add(offer);
            info.setOffers(offerList);
            infoList.add(info);
            searchMainData.setStores(infoList);
            dataList.add(searchMainData);

        }
        return  dataList;

    }

    /**
     * Reads only the in-memory config. Unlike getConfigData, it has no database fallback, so it
     * returns false until the config is loaded.
     */
    public static boolean isAegisEnabled() {
        ConfigData configData = ((ShoppersDelightApplication) ShoppersDelightApplication.getAppContext()).getConfigData();
        if (configData != null) {
            return configData.isAegisEnabled();
        }
        return false;
    }

    /**
     * Runs AegisInitializer.init with the application context, logging an AegisException instead
     * of rethrowing it. A null context skips initialization.
     */
    public static void initAegis()
    {

        try
        {
            Context context = ShoppersDelightApplication.getAppContext();
            if (null != context)
                AegisInitializer.init(context);
        }
        catch (AegisException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Takes the server time from an error body and sets the signing clock offset from it. When
     * the device clock is off by more than two days, the offset is reset, the correct-date toast
     * is shown and true is returned: the caller then reports nothing further.
     */
    public static boolean handleTimeStampIssue(RestError error, Context context) {
        // The current_time value is cast to String, so any other type there throws
        // ClassCastException rather than returning false.
        if (error == null || error.getKeyValues() == null || error.getKeyValues().get("current_time") == null) {
            return false;
        }
        try {
            // The X pattern letter parses an ISO-8601 zone such as Z or +05:30. The offset is
            // server time minus device time: a server 90 seconds ahead gives +90000 ms.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX");
            Date date = format.parse((String) error.getKeyValues().get("current_time"));
            RequestSigner.setTimeOffset(date.getTime() - System.currentTimeMillis());
        } catch (ParseException e) {
            return false;
        }
        if (RequestSigner.isTimeConflict()) {
            // Resetting the offset to 0 makes later requests sign with the device clock rather
            // than the conflicting offset.
            RequestSigner.setTimeOffset(0L);
            // Toast.LENGTH_LONG is 1, which showToast maps to a long toast.
            showToast(context.getString(R.string.please_correct_date), Toast.LENGTH_LONG);
            return true;
        }
        return false;
    }

    /**
     * The wishlist's items as search results: one store with the item's offer each.
     */
    public static ArrayList<SearchMainData> getWishListItems(WishListDataBean wishListDataBean) {
        // wishListDataBean and its item list must be non-null, and an empty item list gives an
        // empty result.
        ArrayList<SearchMainData> dataList = new ArrayList<SearchMainData>();
        for (CartItem item : wishListDataBean.getItems()) {
            SearchMainData searchMainData = new SearchMainData();
            searchMainData.setMpid(item.getMpid());
            SearchMainData.StoreInfo info = new SearchMainData.StoreInfo();
            info.setStoreId(item.getStoreId());
            List<SearchMainData.OfferInfo> offerList = new ArrayList<SearchMainData.OfferInfo>();
            offerList.add(item.getOffer());
            info.setOffers(offerList);
            List<SearchMainData.StoreInfo> infoList = new ArrayList<SearchMainData.StoreInfo>();
            infoList.add(info);
            searchMainData.setStores(infoList);
            dataList.add(searchMainData);
        }
        return dataList;
    }

    public static void underlineText(TextView textView) {
        // ORs the underline flag into the existing paint flags, so other flags stay set and a
        // repeated call has no further effect.
        textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

}
