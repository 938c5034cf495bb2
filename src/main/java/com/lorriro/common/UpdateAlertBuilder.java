/*
 * Builds an update prompt whose buttons and cancel handling depend on whether the update is
 * required: a required update finishes the host activity when declined or cancelled, while an
 * optional one just closes.
 */
package com.lorriro.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class UpdateAlertBuilder extends AlertDialog.Builder {
	private final Activity mActivity;
	private final String mTitle;
	private final String mMsg;
	private final boolean mRequired;
	private final String mUrl;
	
	public UpdateAlertBuilder(Activity activity, String title, String msg, boolean required, String url){
		super(activity);
		mActivity = activity;
		mTitle = title;
		mMsg = msg;
		mRequired = required;
		mUrl = url;
	}

	@Override
	public AlertDialog create() {
		setTitle(mTitle);
		setMessage(mMsg);
		setPositiveButton(Utils.getStringFromResource(R.string.update_ok, mActivity),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Utils.openUrl(mUrl, mActivity);
					}
				});
		setNegativeButton(Utils.getStringFromResource(R.string.update_cancel, mActivity),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Cancelling here also fires the cancel listener below, which does nothing
						// in this case because the update is optional.
						if(!mRequired){
							dialog.cancel();
						}else{
							mActivity.finish();
						}
					}
				});
		
		setOnCancelListener(new DialogInterface.OnCancelListener() {
		    public void onCancel(DialogInterface dialog){
		    	// Covers cancelling by any route other than the negative button, so cancelling a
		    	// required prompt also ends the activity.
		    	if(mRequired){
		    		mActivity.finish();
		    	}
		    }
		});

		return super.create();
	}

}
