package com.lorriro.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;

/**
 * Tells that GPS is off; the positive button opens the location settings, and the checkbox is
 * stored under "dontaskagain", which GeoLocationFinder reads.
 */
public class GPSAlertBuilder extends DontAskAgainAlertBuilder {

	private final Context mContext;
	private final SharedPreferences mPreferences;
	
	public GPSAlertBuilder(Context context, SharedPreferences preferences) {
		super(context, preferences, "dontaskagain", R.layout.dontaskagain, Utils.getStringFromResource(R.string.gps_off_title, context),
				null, context.getString(android.R.string.cancel));
		mContext = context;
		mPreferences = preferences;
	}

	@Override
	public AlertDialog create() {
		setMessage(R.string.gps_off_message);
		setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			}
		});
		return super.create();
	}
}
