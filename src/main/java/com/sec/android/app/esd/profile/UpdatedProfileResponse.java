package com.sec.android.app.esd.profile;

/**
 * Reply of the profile update and address calls; callers use only its arrival.
 */
public class UpdatedProfileResponse {
}
