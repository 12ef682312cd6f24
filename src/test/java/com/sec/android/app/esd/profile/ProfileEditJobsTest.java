/*
 * Tests profile editing, the saved-addresses screen and the avatar crop against the server
 * AppHarness starts. setUp keeps the server's API base in api. profileAtServer and addAddress use
 * it to read and seed profile data over plain HttpURLConnection with the x-ruto token, separately
 * from the app's own client. This lets a test check what the app stored at the server, not only
 * what it shows. Each test signs in with its own token, so server data doesn't mix between tests.
 * crop writes the picture file that the crop screen opens.
 */
package com.sec.android.app.esd.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.samsungmall.AppHarness;
import com.samsungmall.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The edit profile screen, saved addresses (no screen starts it: opened by its intent), the avatar crop. */
@RunWith(RobolectricTestRunner.class)
public class ProfileEditJobsTest {

    private String api;

    @Before
    public void setUp() throws Exception {
        api = AppHarness.startServer();
        AppHarness.presentDevice();
    }

    @After
    public void tearDown() {
        AppHarness.endAll();
    }

    private JsonObject profileAtServer(String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(api + "user_profiles/@self").openConnection();
        c.setRequestProperty("x-ruto", token);
        // This is a plain GET; a reply of 400 or above makes getInputStream throw, so a failed
        // read ends the test.
        return JsonParser.parseReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    @Test
    public void editProfileFromPanelSavesTheNameAtTheServer() throws Exception {
        ProfileSignInJobsTest.signIn("token-edit");
        // The profile is seeded at the server before the panel opens, so the panel's first fetch
        // shows the name.
        ProfilePanelJobsTest.storeProfile(api, "token-edit", "{\"firstname\":\"Asha\",\"mobile_number\":\"9812345678\",\"gender\":\"F\"}");
        Activity panel = AppHarness.launch(new android.content.Intent(AppHarness.app(), SettingMainScreen.class));
        ProfileSignInJobsTest.waitFor(() -> "Asha".equals(((android.widget.TextView) panel.findViewById(R.id.profile_name)).getText().toString()));
        panel.findViewById(R.id.profile_image_edit).performClick();
        // The edit button starts EditProfileScreen for a result, and the test takes that request
        // from the panel.
        ShadowActivity.IntentForResult edit = shadowOf(panel).getNextStartedActivityForResult();
        assertEquals(EditProfileScreen.class.getName(), edit.intent.getComponent().getClassName());

        Activity editor = AppHarness.launch(edit.intent);
        EditText name = editor.findViewById(R.id.editprofile_name);
        assertEquals("Asha", name.getText().toString());
        name.setText("Asha K");
        editor.findViewById(R.id.addressActionBar_save).performClick();
        // Saving posts the edited name and finishes the editor with RESULT_OK once the server has
        // replied.
        ProfileSignInJobsTest.waitFor(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertEquals("Asha K", profileAtServer("token-edit").get("firstname").getAsString());

        // The editor's result is handed back to the panel by hand, and that makes the panel show
        // the new name.
        shadowOf(panel).receiveResult(edit.intent, Activity.RESULT_OK, null);
        ProfileSignInJobsTest.waitFor(() -> "Asha K".equals(((android.widget.TextView) panel.findViewById(R.id.profile_name)).getText().toString()));
        assertEquals("Asha K", ((android.widget.TextView) panel.findViewById(R.id.profile_name)).getText().toString());
    }

    private void addAddress(String token, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(api + "user_profiles/@self/addresses").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.setRequestProperty("x-ruto", token);
        c.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        // getResponseCode sends the request and waits for it; any reply other than 200 fails the
        // test.
        assertEquals(200, c.getResponseCode());
    }

    private static java.util.List<String> addressNames(Activity a) {
        android.support.v7.widget.RecyclerView rv = a.findViewById(R.id.myaddress_rv);
        // measure(0, 0) uses an UNSPECIFIED spec, and the layout then gives 480 by 3000 bounds so
        // the RecyclerView creates its rows; without it getChildCount would be 0.
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 3000);
        java.util.List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            names.add(((android.widget.TextView) rv.getChildAt(i).findViewById(R.id.myaddress_username)).getText().toString());
        }
        return names;
    }

    @Test
    public void savedAddressesListDefaultFirstAndRemoveOne() throws Exception {
        ProfileSignInJobsTest.signIn("token-addr");
        addAddress("token-addr", "{\"name\":\"Office\",\"address_line\":\"2 IT Park\",\"city\":\"Pune\",\"tag\":\"NA\"}");
        // Home is added after Office but is tagged DEFAULT, and the screen lists it first, so the
        // order follows the tag, not the order of insertion.
        addAddress("token-addr", "{\"name\":\"Home\",\"address_line\":\"1 MG Road\",\"city\":\"Pune\",\"tag\":\"DEFAULT\"}");
        java.util.List<Integer> got = new java.util.ArrayList<>();
        ProfileApiClient client = new ProfileApiClient(new android.os.Handler(android.os.Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                got.add(msg.what);
            }
        });
        client.initApi();
        client.getProfile();
        // The address screen launches only after this fetch, so it lists what the fetch stored.
        ProfileSignInJobsTest.waitFor(() -> !got.isEmpty());
        assertEquals("the profile is fetched and stored", Integer.valueOf(100), got.get(0));

        Activity screen = AppHarness.launch(new Intent(AppHarness.app(), MyAddressScreen.class));
        assertEquals(java.util.Arrays.asList("Home", "Office"), addressNames(screen));

        android.support.v7.widget.RecyclerView rv = screen.findViewById(R.id.myaddress_rv);
        // Child 1 is Office, the non-default address.
        rv.getChildAt(1).findViewById(R.id.myaddress_remove).performClick();
        android.app.AlertDialog confirm = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        confirm.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        // The removal completes asynchronously, after the server call, so the test waits for one
        // row before checking names.
        ProfileSignInJobsTest.waitFor(() -> addressNames(screen).size() == 1);
        assertEquals(java.util.Arrays.asList("Home"), addressNames(screen));
        assertEquals(1, profileAtServer("token-addr").getAsJsonArray("addresses").size());
    }

    private static Intent crop() throws Exception {
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        File file = new File(AppHarness.app().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A 400 by 300 solid blue PNG in the cache dir, passed as a file Uri under "UriFilePath".
        return new Intent(AppHarness.app(), ProfileCropScreen.class).putExtra("UriFilePath", Uri.fromFile(file));
    }

    @Test
    public void cropReturnsA200pxAvatar() throws Exception {
        shadowOf(AppHarness.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity cropper = AppHarness.launch(crop());
        cropper.findViewById(R.id.addressActionBar_save).performClick();
        assertTrue(cropper.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        Bitmap avatar = shadowOf(cropper).getResultIntent().getParcelableExtra("data");
        // The 400 by 300 source comes back as a 200 by 200 bitmap in the "data" extra.
        assertEquals(200, avatar.getWidth());
        assertEquals(200, avatar.getHeight());
    }

    @Test
    public void cropWithoutStoragePermissionIsCancelled() throws Exception {
        shadowOf(AppHarness.app()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity cropper = AppHarness.launch(crop());
        // With permission denied, the screen finishes as soon as it is launched, with no tap
        // needed, and returns RESULT_CANCELED.
        assertTrue(cropper.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cropper).getResultCode());
    }
}
