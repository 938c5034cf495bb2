package com.lorriro.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * create() returns null, so calling show() on its result throws.
 */
public class GPSAlertBuilder extends AlertDialog.Builder {

	private final Context mContext;
	private final SharedPreferences mPreferences;
	
	public GPSAlertBuilder(Context context, SharedPreferences preferences) {
		super(context);
		mContext = context;
		mPreferences = preferences;
	}

	@Override
	public AlertDialog create() {
		return null;
	}
}
