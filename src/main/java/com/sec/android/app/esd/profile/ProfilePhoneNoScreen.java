/*
 * Collects a 10-digit mobile number, starts the SMS Retriever, requests an OTP for that number,
 * then opens ProfileOTPScreen and passes its outcome back to the caller. A submit click goes
 * through isValidMobile and requestSmsRetrieval into requestOtp. That method may first fetch
 * config data and a device id before sendMobileNumber, and replies come back as Handler message
 * codes. When the launching intent carries checkout session JSON, screenTracker and
 * checkoutTracker report screen changes and exits at each step. On create the screen also asks for
 * the accounts permission, and onRequestPermissionsResult decides whether it can stay open.
 */
package com.sec.android.app.esd.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.samsungmall.R;
import com.sec.android.app.esd.checkout.CheckoutNetworkController;
import com.sec.android.app.esd.checkout.WebViewTracker;
import com.sec.android.app.esd.ftu.PermissionDeniedActivity;
import com.sec.android.app.esd.homepage.ConfigData;
import com.sec.android.app.esd.homepage.ConfigNetworkController;
import com.sec.android.app.esd.utils.AnalyticsLogger;
import com.sec.android.app.esd.utils.AppPreferences;
import com.sec.android.app.esd.utils.LoadingDialog;
import com.sec.android.app.esd.utils.PermissionUtils;
import com.sec.android.app.esd.utils.RequestSigner;
import com.sec.android.app.esd.utils.ShopperDelightUtility;
import com.sec.android.app.esd.utils.ShoppersDelightApplication;
import com.sec.android.app.esd.utils.common.ActivityHandler;
import com.sec.android.app.esd.utils.common.ESDBaseActivity;
import com.sec.android.app.esd.utils.common.NetworkChecks;

public class ProfilePhoneNoScreen extends ESDBaseActivity {

	/**
	 * Deserialized from the Checkout_sessionData extra and null when that extra is absent; every
	 * tracking call is skipped while it is null.
	 */
	private WebViewTracker screenTracker;
	private Drawable disabledBackground;
	private ConfigNetworkController configRequester;
	private EditText mobileEditText = null;
	private Button submitButton = null;
	/**
	 * Created by initCheckout only when screenTracker is non-null, so each screenTracker != null
	 * branch can call it; onDestroy sets it back to null.
	 */
	private CheckoutNetworkController checkoutTracker = null;
	private ActivityHandler activityHandler = null;
	private ProfileUtility controller = null;
	/**
	 * True when launched with ISFROMEDIT; it hides the skip link and changes the result returned
	 * when the OTP screen reports 2000.
	 */
	private boolean isFromEdit = false;
	/**
	 * Rebuilt on each requestOtp call, so sendMobileNumber and the config reply always use the
	 * instance from the latest attempt.
	 */
	private ProfileApiClient mobileVerifier = null;

	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume, so the network dialog can appear again after the user returns
		// from another screen.
		if (!NetworkChecks.isMobileNetwork(this))
			PermissionUtils.showNetworkDialog(this);
		AnalyticsLogger.logScreen(getApplicationContext(), "LOGIN_SCREEN");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!NetworkChecks.isMobileNetwork(this))
			this.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.profile_register);
		controller = new ProfileUtility(this);
		isFromEdit = getIntent().getBooleanExtra("ISFROMEDIT", false);
		Gson gson = new Gson();
		String trackerData = getIntent().getStringExtra("Checkout_sessionData");
		// Gson returns null for a null string, so a missing extra leaves tracking off.
		screenTracker = gson.fromJson(trackerData, WebViewTracker.class);
		if (screenTracker != null) {
			initCheckout();
			screenTracker.setScreen_name("LOGIN_SCREEN");
			checkoutTracker.sendTracker(screenTracker);
		}
		mobileEditText = (EditText) findViewById(R.id.otp_mobile_et);

		// The watcher reads submitButton and disabledBackground, which are assigned further down;
		// it only runs on later edits, and by then both are set.
		mobileEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Enables the button only at exactly 10 characters after trimming. For example,
				// 9876543210 enables it, while 98765 43210 (11 characters with the inner space)
				// does not.
				if (mobileEditText.getText().toString().trim().length() == 10) {
					submitButton.setEnabled(true);
					Drawable normalBackground = ContextCompat.getDrawable(
							ProfilePhoneNoScreen.this, R.drawable.tw_btn_default_mtrl);
					submitButton.setBackground(normalBackground);
				} else {
					submitButton.setEnabled(false);
					submitButton.setBackground(disabledBackground);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		submitButton = (Button) findViewById(R.id.otp_submit_btn);
		submitButton.setEnabled(false);
		// Uses the same drawable resource as the enabled state; an alpha of 102 out of 255 gives
		// about 40% opacity.
		disabledBackground = ContextCompat.getDrawable(this,
				R.drawable.tw_btn_default_mtrl);
		// Dimmed background while the button is disabled
		disabledBackground.setAlpha(102);
		submitButton.setBackground(disabledBackground);

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AnalyticsLogger.logEvent(getApplicationContext(), "REQUEST_OTP_EVENT", "LOGIN_SCREEN");
				final String mobileNo = mobileEditText.getText().toString()
						.trim();
				// The trimmed text is checked again here even though the watcher only enables the
				// button at 10 characters.
				if (mobileNo.isEmpty())
					ShopperDelightUtility.showToast(
							getString(R.string.mobile_not_empty),
							Toast.LENGTH_SHORT);
				else {
					// A valid number starts SMS retrieval first; the OTP request itself only
					// follows once the retriever has started.
					if (isValidMobile(mobileNo))
						requestSmsRetrieval(mobileNo);
					else
						ShopperDelightUtility.showToast(
								getString(R.string.please_enter_mobile),
								Toast.LENGTH_SHORT);
				}
			}
		});

		findViewById(R.id.otp_page_title_backkey).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AnalyticsLogger.logEvent(
								getApplicationContext(),
								"BACK_KEY",
								"LOGIN_SCREEN");
						ShopperDelightUtility.hideKeyboard(getCurrentFocus());
						if (screenTracker != null) {
							screenTracker.setScreen_name("LOGIN_SCREEN");
							screenTracker.setAction("EXIT_CHECKOUT");
							checkoutTracker.sendTracker(screenTracker);
						}
						finish();
					}
				});

		findViewById(R.id.skip_login).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AnalyticsLogger.logEvent(
								getApplicationContext(), "SKIP_EVENT",
								"LOGIN_SCREEN");

						ShopperDelightUtility.hideKeyboard(getCurrentFocus());
						if (screenTracker != null) {
							screenTracker.setScreen_name("LOGIN_SCREEN");
							screenTracker.setAction("EXIT_CHECKOUT");
							checkoutTracker.sendTracker(screenTracker);
						}
						finish();

					}
				});
		if (isFromEdit)
			findViewById(R.id.skip_login).setVisibility(View.INVISIBLE);
		// Login stores the Samsung account name and checks it later; both need GET_ACCOUNTS. The
		// answer arrives in onRequestPermissionsResult as 105.
		if (!PermissionUtils.hasAccountsPermission(this))
			PermissionUtils.requestAccountsPermission(this);

	}

	/**
	 * Starts listening for the OTP SMS before asking the server to send it, so the retriever is
	 * already running when the message arrives. On failure it only logs: no OTP is requested and
	 * no message is shown.
	 */
	private void requestSmsRetrieval(final String mobileNo) {
		Task<Void> task = SmsRetriever.getClient(this).startSmsRetriever();
		task.addOnSuccessListener(new OnSuccessListener<Void>() {
			@Override
			public void onSuccess(Void aVoid) {
				Log.v("ProfilePhoneNoScreen",
						"SmsRetrievalResult status: Success");
				requestOtp(mobileNo);
			}
		});

		task.addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(@NonNull Exception e) {
				Log.v("ProfilePhoneNoScreen", "SmsRetrievalResult status: failure " + e);
			}
		});
	}

	/**
	 * Needs a network and a screen that is not finishing. If config data is missing, it is fetched
	 * first, and the config reply runs the device-id or send step. Handler codes: 500 means a
	 * device id is ready so the number is sent, 700 means the OTP was sent, and 600 or 800 mean an
	 * error.
	 */
	private void requestOtp(final String mobileNo) {
		if (ShopperDelightUtility.isNetworkConnected()) {
			if (!(isFinishing())) {
				// The dialog stays up through the 500 and config steps. It is closed only on 700,
				// 600 or 800, or on a config error.
				final LoadingDialog loadingDialog = new LoadingDialog(this);
				loadingDialog.show(getString(R.string.load_register_mobile), false);
				mobileVerifier = new ProfileApiClient(new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						// A reply that reaches a destroyed screen (rotated or left) only closes its dialog.
						if (isDestroyed()) {
							loadingDialog.dismissDialog();
							return;
						}
						switch (msg.what) {
							// The device id is now available; the dialog stays open while the
							// number is sent and the 700 or 600/800 reply arrives.
							case 500:
								sendMobileNumber(mobileNo);
								break;
							case 700:
								dismissDialog(loadingDialog);
								openOtpScreen(mobileNo);
								break;
							case 600:
							case 800:
								dismissDialog(loadingDialog);
								ShopperDelightUtility.showToast(getString(R.string.all_internal_erroos), Toast.LENGTH_SHORT);
								break;
						}
					}
				});
				mobileVerifier.initApi();
				// The config requester is built on every call, so its reply sends this call's number.
				if (((ShoppersDelightApplication) this.getApplicationContext()).getConfigData() ==null){
						configRequester = new ConfigNetworkController(new Handler() {
							@Override
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								switch (msg.what) {
									case 100:
										ConfigData configData = (ConfigData) msg.obj;
										((ShoppersDelightApplication)getApplicationContext()).setConfigData(configData);
										// A missing or empty stored device id triggers
										// getDeviceId. Its reply arrives as 500 on the handler
										// above, which then sends the number.
										String deviceId = new AppPreferences().getDeviceIdFromServer();
										if ((deviceId == null) || deviceId.isEmpty())
											mobileVerifier.getDeviceId();
										else
											sendMobileNumber(mobileNo);
										break;
									case 102:
										// On a time conflict the offset is reset to 0 and config
										// is requested again, so the flow resumes through case 100
										// without closing the dialog.
										if (RequestSigner.isTimeConflict())
											RequestSigner.setTimeOffset(0L);
										Log.d("TIME", "ProfilePhoneNoScreen received GET_CONFIG_TIME_CONFLICT  ");
										if (configRequester != null) {
											Log.d("TIME", "ProfilePhoneNoScreen calling requestConfigData  ");
											configRequester.requestConfigData(Integer.toString(20215));
										}
										break;
									case 103:
									case 104:
										// The payment script download that config starts reports here too.
										break;
									case 101:
									// Any code not listed, including 101, ends the attempt with
									// the error toast.
									default:
										dismissDialog(loadingDialog);
										ShopperDelightUtility.showToast(getString(R.string.all_internal_erroos), Toast.LENGTH_SHORT);
										break;
								}
							}
						});
					configRequester.initRetrofit();
					configRequester.requestConfigData(Integer.toString(20215));
				} else {
				// Makes the same device-id choice as the config reply, but right away, because the
				// application already holds config data.
				String deviceId = new AppPreferences().getDeviceIdFromServer();
				if ((deviceId == null) || deviceId.isEmpty()) {
					mobileVerifier.getDeviceId();
				} else
					sendMobileNumber(mobileNo);
				}
			}
		} else {
			// Without a network nothing is started and no dialog is shown.
			ShopperDelightUtility.showToast(
					getString(R.string.no_internet_try_again),
					Toast.LENGTH_SHORT);
		}
	}

	private void dismissDialog(LoadingDialog loadingDialog) {
		// Skips dismissal while the screen is finishing or when the dialog is already gone, so a
		// second error code does not dismiss it twice.
		if (!isFinishing() && loadingDialog != null && loadingDialog.isShowing())
			loadingDialog.dismissDialog();
	}

	private void sendMobileNumber(String mobileNo) {
		ProfileDeviceData profileData = new ProfileDeviceData();
		profileData.setMobile_number(mobileNo);
		mobileVerifier.sendMobileNoForOtp(profileData);
	}

	public static final boolean isValidMobile(CharSequence target) {
		// The input must be non-empty, match Patterns.PHONE and be exactly 10 characters. For
		// example, 9876543210 passes, while +919876543210 matches the pattern but fails the length
		// check.
		return !TextUtils.isEmpty(target)
				&& android.util.Patterns.PHONE.matcher(target).matches()
				&& target.length() == 10;
	}

	private void openOtpScreen(String mobileNo) {
		Intent intent = new Intent(this, ProfileOTPScreen.class);
		// Passes the edit flag on and uses request code 100, which onActivityResult matches.
		intent.putExtra("ISFROMEDIT",getIntent().getBooleanExtra("ISFROMEDIT", false));
		intent.putExtra("MobileNo",	mobileNo);
		startActivityForResult(intent, 100);
		if (screenTracker != null) {
			screenTracker.setScreen_name("OTP_SCREEN");
			checkoutTracker.sendTracker(screenTracker);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK from the OTP screen returns the current trimmed number with result -1, which
		// equals RESULT_OK, and closes this screen.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 100:
					Intent i = new Intent();
					i.putExtra("MobileNo", mobileEditText.getText().toString().trim());
					setResult(-1, i);
					if (screenTracker != null) {
						screenTracker.setScreen_name("OTP_SCREEN");
						screenTracker.setAction("LOGIN_SUCCESS");
						checkoutTracker.sendTracker(screenTracker);
					}
					finish();
					break;
				default:
					break;
			}
		} else if (resultCode == 2000 && requestCode == 100) {
			setResult(0);
			if(isFromEdit)
				setResult(2000);
			else if (screenTracker != null) {
				screenTracker.setScreen_name("OTP_SCREEN");
				screenTracker.setAction("EXIT_CHECKOUT");
				checkoutTracker.sendTracker(screenTracker);
			}
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		if (mobileEditText != null)
			mobileEditText.setCursorVisible(false);
		checkoutTracker = null;
		// Drops pending messages so the handler created in initCheckout delivers nothing after
		// destroy.
		if (activityHandler != null) {
			activityHandler.removeCallbacksAndMessages(null);
			activityHandler = null;
		}
		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
												@NonNull String[] permissions, @NonNull int[] grantResults) {
		AnalyticsLogger.logPermissionResult(requestCode,
				getApplicationContext(), "LOGIN_SCREEN");
		if (requestCode == PermissionUtils.REQUEST_GET_CONTACTS) {
			// A grant (0 is PERMISSION_GRANTED) focuses the number field and forces the keyboard
			// open.
			if (grantResults.length > 0 && grantResults[0] == 0) {
				mobileEditText.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
			} else {
				// On denial the screen closes either way; PermissionDeniedActivity is shown first
				// only when the system says a rationale should be shown.
				if (PermissionUtils.shouldShowAccountsRationale(this)) {
					Intent intent = new Intent(this, PermissionDeniedActivity.class);
					intent.putExtra("FROM","LOGIN");
					startActivity(intent);
					finish();
				} else finish();
			}
		} else if (requestCode == 106){
			requestOtp(mobileEditText.getText().toString().trim());
		}else {
			super.onRequestPermissionsResult(requestCode, permissions,grantResults);
		}
	}


	private void initCheckout() {
		// The null check makes repeated calls reuse one controller and one handler.
		if (checkoutTracker == null) {
			activityHandler = new ActivityHandler(this);
			checkoutTracker = new CheckoutNetworkController(activityHandler);
			checkoutTracker.initRetrofit();
		}
	}

	@Override
	public void handleMessage(Message msg) {
		// No messages are handled on this screen
	}
}
