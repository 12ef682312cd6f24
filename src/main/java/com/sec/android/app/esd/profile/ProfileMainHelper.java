/*
 * Drives a profile screen inside a host Activity. It loads the user's profile from the server when
 * online and logged in, and otherwise from the local database. It builds the menu list and
 * switches the header between a guest layout and a logged-in layout. The loaded ProfileData is
 * cached in one field, which the header, the profile image and the edit-profile check all read.
 * One loading dialog is shared: callers show it before a load, and whichever loader finishes
 * dismisses and clears it. Login and edit results come back through onActivityResult, which
 * refetches from the server and tells the host's Handler about logins.
 */
package com.sec.android.app.esd.profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.samsungmall.R;
import com.sec.android.app.esd.aegis.AegisInitializer;
import com.sec.android.app.esd.database.DatabaseManager;
import com.sec.android.app.esd.utils.AnalyticsLogger;
import com.sec.android.app.esd.utils.AppPreferences;
import com.sec.android.app.esd.utils.LoadingDialog;
import com.sec.android.app.esd.utils.ShopperDelightUtility;
import com.sec.android.app.esd.utils.ShoppersDelightApplication;
import com.sec.android.app.esd.wishlist.WishListDataBean;
import com.sec.android.clm.sdk.ClmApiMain;

import java.util.ArrayList;
import java.util.List;

public class ProfileMainHelper {

	private Activity activity = null;
	public static final int LOGIN_SUCCESSFULL = 100;
	/**
	 * Stays null until a server reply or a database row arrives; while it is null, editing is
	 * refused and the image falls back to the neutral icon.
	 */
	private ProfileData profileData;

	/**
	 * Set back to null after each dismiss, so the next show builds a fresh dialog.
	 */
	private LoadingDialog mProgressDialog = null;

	private ProfileAdapter2 mProfileAdapter;

	/**
	 * The host's Handler, which receives a LOGIN_SUCCESSFULL message on login and on a logged-in
	 * refresh.
	 */
	private Handler handler;

	public static final int REQUEST_CODE_EDITPROFILE = 100;
	public static final int REQUEST_CODE_LOGIN = 200;

	public ProfileMainHelper(Activity activity, Handler handler) {
		super();
		this.activity = activity;
		this.handler = handler;
	}

	/**
	 * Rebuilds the whole screen state, and refreshProfileListData calls it again when the login
	 * state and the visible layout disagree.
	 */
	public void onCreateProfile() {
		// The server path answers asynchronously, while the database path fills the header before
		// this method goes on.
		if (ShopperDelightUtility.isNetworkConnected() && (new AppPreferences()).isLoggedIn()) {
			getProfileFromServer();
		} else {
			getProfileFromDB();
		}

		RecyclerView rv = (RecyclerView) activity.findViewById(R.id.profile_rv);
		rv.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
		List<String> mDataList = getData();
		mProfileAdapter = new ProfileAdapter2(mDataList);
		rv.setAdapter(mProfileAdapter);
		rv.addItemDecoration(new InsetDividerDecoration(activity));

		activity.findViewById(R.id.profile_image_edit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchEditProfileScreen();
			}
		});

		// Login state is read again here rather than taken from the check above, so a logged-in
		// user who is offline still gets the logged-in layout with database data.
		Button signInBtn = (Button) activity.findViewById(R.id.signin_btn);
		signInBtn.setMinWidth(ShopperDelightUtility.getScreenWidth() / 2);
		if (!(new AppPreferences()).isLoggedIn()) {
			((TextView) activity.findViewById(R.id.profile_name)).setText("Hello!");
			activity.findViewById(R.id.profile_mobileNo).setVisibility(View.GONE);
			TextView guestMsgTv = (TextView) activity.findViewById(R.id.profile_guestMsg);
			ShopperDelightUtility.fadeIn(guestMsgTv);
			guestMsgTv.setVisibility(View.VISIBLE);
			activity.findViewById(R.id.profile_image_edit).setVisibility(View.GONE);
			activity.findViewById(R.id.signin_btn_frameLayout).setVisibility(View.VISIBLE);
		} else {
			updateViewOnLoginSuccessfull();
		}

		signInBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!ShopperDelightUtility.isNetworkConnected()) {
					ShopperDelightUtility.showToast(v.getContext().getString(R.string.no_internet_try_again), Toast.LENGTH_SHORT);
				} else {
					Intent i = new Intent(activity, ProfilePhoneNoScreen.class);
					activity.startActivityForResult(i, REQUEST_CODE_LOGIN);
				}
			}
		});

		// Runs even before any data arrives, so the image slot shows the neutral icon until
		// updateProfileData sets it again.
		setProfileImage();
	}

	/**
	 * Builds six rows, or seven when an offers microsite URL exists, in which case offers comes
	 * first.
	 */
	private List<String> getData() {

		ShoppersDelightApplication application = (ShoppersDelightApplication) activity.getApplicationContext();

		String wishlistNoStr = "My Wishlist";
		WishListDataBean wishListDataBean = application.getWishListData();
		// With 3 wishlist items the label becomes "My Wishlist (3)"; a null or empty wishlist
		// keeps the plain label.
		if (wishListDataBean != null && wishListDataBean.getItems() != null && wishListDataBean.getItems().size() > 0) {
			wishlistNoStr = wishlistNoStr + " (" + wishListDataBean.getItems().size() + ")";
		}
		List<String> list = new ArrayList<String>();

		String offersUrl = ShopperDelightUtility.getMicrositeUrl("offers");
		if (offersUrl != null) {
			list.add(activity.getString(R.string.profile_offers));
		}

		list.add(activity.getString(R.string.notifications));
		list.add("Images");
		list.add(wishlistNoStr);
		list.add("My Orders");
		list.add("My Addresses");
		list.add(activity.getString(R.string.profile_settings));

		return list;
	}

	/**
	 * Brings the screen back in line with the stored login state and always refreshes the row
	 * labels, for example a changed wishlist count.
	 */
	public void refreshProfileListData() {
		// A visible sign-in frame or a missing profile while logged in means the screen still
		// shows guest or stale state.
		if ((new AppPreferences()).isLoggedIn() && (activity.findViewById(R.id.signin_btn_frameLayout).getVisibility() == View.VISIBLE || profileData == null)) {

			Message msg = Message.obtain();
			msg.what = LOGIN_SUCCESSFULL;
			handler.sendMessage(msg);

			// onCreateProfile either starts a server fetch, whose reply closes this dialog, or
			// reads the stored profile, which closes it at once. For that reason the dialog is
			// shown before it runs.
			if (mProgressDialog == null) {
				mProgressDialog = new LoadingDialog(activity);
			}
			mProgressDialog.show(activity.getString(R.string.refreshing_profile), false);

			onCreateProfile();
		} else if (!(new AppPreferences()).isLoggedIn() && activity.findViewById(R.id.signin_btn_frameLayout).getVisibility() == View.GONE) {
			onCreateProfile();
		}
		RecyclerView rv = (RecyclerView) activity.findViewById(R.id.profile_rv);
		if (mProfileAdapter == null) {
			mProfileAdapter = new ProfileAdapter2(getData());
			rv.setAdapter(mProfileAdapter);
		} else {
			mProfileAdapter.setItems(getData());
		}

	}

	/**
	 * The checks run in order: network first, then login, then a loaded profile, and only the
	 * first failing check shows its toast.
	 */
	private void launchEditProfileScreen() {
		AnalyticsLogger.logEvent(activity.getApplicationContext(), "EDIT_PROFILE", "DRAWER_MENU");
		if (!ShopperDelightUtility.isNetworkConnected()) {
			ShopperDelightUtility.showToast(activity.getString(R.string.no_internet_try_again), Toast.LENGTH_SHORT);
		} else if (!(new AppPreferences()).isLoggedIn()) {
			ShopperDelightUtility.showToast(activity.getString(R.string.please_login_continue), Toast.LENGTH_SHORT);
		} else if (profileData == null) {
			ShopperDelightUtility.showToast(activity.getString(R.string.no_profile_edit), Toast.LENGTH_SHORT);
		} else {
			Intent i = new Intent(activity, EditProfileScreen.class);
			activity.startActivityForResult(i, ProfileMainHelper.REQUEST_CODE_EDITPROFILE);
		}
	}

	private void getProfileFromDB() {
		// No asynchronous work follows, so any dialog shown for this load is closed before the
		// read.
		if (mProgressDialog != null && !activity.isFinishing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		// Only the first stored row is used, and an empty or null result leaves the header
		// unchanged.
		List<ProfileData> list = DatabaseManager.getInstance().getProfileDBHelper().getProfile();
		if (list != null && list.size() > 0) {
			profileData = list.get(0);
			updateProfileData();
		}
	}

	private void getProfileFromServer() {
		// The no-argument Handler binds to the calling thread's Looper, so replies run on the UI
		// thread when this is called from the screen.
		ProfileApiClient profileApiClient = new ProfileApiClient(new Handler() {
			@Override
			public void handleMessage(Message msg) {

				// Every reply closes the dialog, including failures that fall to the default
				// branch.
				if (mProgressDialog != null && !activity.isFinishing()) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
				switch (msg.what) {
				// Only a reply with what 100 carries a ProfileData in obj; other codes leave the
				// cached profile as it was.
				case 100:
					profileData = (ProfileData) msg.obj;
					updateProfileData();
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		});
		// initApi runs before getProfile, matching the order the client is used in here.
		profileApiClient.initApi();
		profileApiClient.getProfile();
	}

	/**
	 * Sets visibility only; the name and number text come from updateProfileData.
	 */
	private void updateViewOnLoginSuccessfull() {
		activity.findViewById(R.id.signin_btn_frameLayout).setVisibility(View.GONE);
		activity.findViewById(R.id.profile_mobileNo).setVisibility(View.VISIBLE);
		((TextView) activity.findViewById(R.id.profile_guestMsg)).setVisibility(View.GONE);
		activity.findViewById(R.id.profile_image_edit).setVisibility(View.VISIBLE);
	}

	/**
	 * Hides the header after a login so no guest text shows while the fetch runs;
	 * updateProfileData shows the name, number and edit icon again and re-enables the image
	 * holder.
	 */
	private void disableProfileViewUntilDataArrive() {
		activity.findViewById(R.id.signin_btn_frameLayout).setVisibility(View.GONE);
		activity.findViewById(R.id.profile_image_edit).setVisibility(View.GONE);
		activity.findViewById(R.id.profile_name).setVisibility(View.GONE);
		activity.findViewById(R.id.profile_mobileNo).setVisibility(View.GONE);
		((TextView) activity.findViewById(R.id.profile_guestMsg)).setVisibility(View.GONE);
		activity.findViewById(R.id.profile_userimage_holder).setEnabled(false);
	}

	private void updateProfileData() {
		if (profileData != null) {
			setProfileImage();
			TextView profileEditName = (TextView) activity.findViewById(R.id.profile_name);
			TextView profileMobileNo = (TextView) activity.findViewById(R.id.profile_mobileNo);
			profileEditName.setVisibility(View.VISIBLE);
			profileMobileNo.setVisibility(View.VISIBLE);

			profileEditName.setText(profileData.getFirstname());
			profileMobileNo.setText(profileData.getMobile_number());

			// Analytics identity is set only when logging is on, and the enrolled id is set only
			// if a ruid is stored.
			if (AnalyticsLogger.isEnabled()) {
				ClmApiMain.setFirstName(profileData.getFirstname());
				String ruid = (new AppPreferences()).getRuid();
				if (ruid != null) {
					ClmApiMain.setEnRolledUserId(ruid);
					if (ShopperDelightUtility.isAegisEnabled()) {
						AegisInitializer.setEnrolledUserId(ruid);
					}
				}
			}

			activity.findViewById(R.id.profile_image_edit).setVisibility(View.VISIBLE);
			activity.findViewById(R.id.profile_userimage_holder).setEnabled(true);
		}
	}

	/**
	 * The decoded photo is used only when an image, a gender and a logged-in state are all
	 * present; otherwise the neutral icon is shown.
	 */
	private void setProfileImage() {
		RoundedImageView profileImageView = (RoundedImageView) activity.findViewById(R.id.profile_image);
		profileImageView.setVisibility(View.VISIBLE);
		if (profileData != null && profileData.getImage() != null && profileData.getGender() != null && new AppPreferences().isLoggedIn()) {

			// Decodes the Base64 text from the image's fg field into raw bytes for BitmapFactory.
			byte[] decodedString = Base64.decode(profileData.getImage().getFg(), Base64.DEFAULT);
			if (decodedString != null) {
				Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
				if (decodedByte != null) {
					profileImageView.setImageBitmap(decodedByte);
				} else if (profileData.getGender().startsWith("M")) {
					profileImageView.setImageResource(R.drawable.tw_ic_profile_male);
				} else if (profileData.getGender().startsWith("F")) {
					profileImageView.setImageResource(R.drawable.tw_ic_profile_female);
				} else {
					profileImageView.setImageResource(R.drawable.tw_ic_profile_nutral);
				}
			} else {
				if (profileData.getGender().startsWith("M")) {
					profileImageView.setImageResource(R.drawable.tw_ic_profile_male);
				} else if (profileData.getGender().startsWith("F")) {
					profileImageView.setImageResource(R.drawable.tw_ic_profile_female);
				} else {
					profileImageView.setImageResource(R.drawable.tw_ic_profile_nutral);
				}
			}
		} else {
			profileImageView.setImageResource(R.drawable.tw_ic_profile_nutral);
		}

	}

	/**
	 * @return true if the request code belongs to this helper
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {

		// Returns true for this helper's two request codes, even when the result is not RESULT_OK,
		// so the host can skip its own handling.
		switch (requestCode) {
		case REQUEST_CODE_EDITPROFILE:
			if (resultCode == Activity.RESULT_OK) {
				if (mProgressDialog == null) {
					mProgressDialog = new LoadingDialog(activity);
				}
				if (mProgressDialog != null) {
					mProgressDialog.show(activity.getString(R.string.refreshing_profile), false);
				}
				getProfileFromServer();
			}
			break;

		case REQUEST_CODE_LOGIN:
			if (resultCode == Activity.RESULT_OK) {
				// The header is hidden before the fetch starts, and the host is notified at once
				// rather than after the data arrives.
				disableProfileViewUntilDataArrive();
				getProfileFromServer();

				Message msg = Message.obtain();
				msg.what = LOGIN_SUCCESSFULL;
				handler.sendMessage(msg);
			}
			break;

		default:
			return false;
		}
		return true;
	}
}
