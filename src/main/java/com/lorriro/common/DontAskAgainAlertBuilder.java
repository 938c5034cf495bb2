/*
 * Builds an alert whose custom view holds a checkbox that writes its state as a boolean under the
 * given preference key, so callers can later skip the dialog. The constructor only stores the
 * settings. They are applied in create, which sets the view, the optional buttons and the title
 * before the base builder makes the dialog.
 */
package com.lorriro.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

public class DontAskAgainAlertBuilder extends AlertDialog.Builder {

	private final Context mContext;
	private final SharedPreferences mPreferences;
	
	private String mPreferencesKey;
	private int mLayoutResource;
	private String mPositiveTxt;
	private String mNegativeTxt;
	private String mTitle;
	
	public DontAskAgainAlertBuilder(Context context, SharedPreferences preferences, String preferencesKey, int layoutResource, String title, String positiveTxt, String negativeTxt) {
		super(context);
		mContext = context;
		mPreferences = preferences;
		mPreferencesKey = preferencesKey;
		mLayoutResource = layoutResource;
		mPositiveTxt = positiveTxt;
		mNegativeTxt = negativeTxt;
		mTitle = title;
	}

	@Override
	public AlertDialog create() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View layout = inflater.inflate(mLayoutResource, null);
		// The inflated layout must contain a view with this id, or the listener call below fails.
		CheckBox dontAskAgain = (CheckBox) layout.findViewById(R.id.dont_ask_again);

		dontAskAgain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
				// Each toggle is saved at once with commit, so unticking after ticking stores
				// false again.
				SharedPreferences.Editor editor = mPreferences.edit();
				editor.putBoolean(mPreferencesKey, checked);
				editor.commit();
			}
		});
		setView(layout);
		// A null text leaves any button set earlier in place; GPSAlertBuilder passes null and sets
		// its own positive button before calling create.
		if (mPositiveTxt != null) {
			setPositiveButton(mPositiveTxt, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			});
		}
		if (mNegativeTxt != null) {
			setNegativeButton(mNegativeTxt, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
		}
		if (mTitle != null) {
			setTitle(mTitle);
		}
		return super.create();
	}
}
