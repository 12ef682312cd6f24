/*
 * Receives SMS Retriever broadcasts and pulls a one-time code out of any successful message that
 * mentions the app name. It then rebroadcasts that code as OTP_RECEIVED, limited to this app's
 * package.
 */
package com.sec.android.app.esd.profile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.samsungmall.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SMSReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String OTPPattern = "-?\\d+";
		Matcher matcher;
		String otp = null;
		if (intent != null && SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
			Bundle extras = intent.getExtras();
			Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
			switch (status.getStatusCode()) {
				case CommonStatusCodes.SUCCESS:
					// Get SMS message contents
					String message = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);
					// Extract one-time code from the message and broadcast it
					Log.d("SMSReceiver", "Retrieved sms code");
					// A message that does not contain the app name, compared case-insensitively,
					// produces no broadcast.
					if (message != null && message !=null && message.toLowerCase().contains(context.getString(R.string.app_name).toLowerCase())) {
						Pattern pattern = Pattern.compile(OTPPattern);
						matcher = pattern.matcher(message);
						// Picks the first signed digit run longer than two characters, with a
						// leading minus counted. For "Code 12: 483920" it skips 12 and keeps
						// 483920. If no run qualifies, otp holds the last run found, or null when
						// the message has no digits.
						while (matcher.find()) {
							otp = matcher.group();
							if (otp != null && otp.length()>2)
								break;
						}
						Intent smsData = new Intent("OTP_RECEIVED");
						smsData.setPackage(context.getPackageName());
						smsData.putExtra("OTP", otp);
						context.sendBroadcast(smsData);
					}
					break;
				// Non-success statuses, such as a timeout, are only logged.
				default:
					Log.v("SMSReceiver", "Received sms invalid format");
					break;
			}
		}
	}
}
