/*
 * Asks a server whether a newer build exists and shows an update dialog when it does.
 * checkForUpdate records the installed version code, then sends the platform level, that code and
 * a free/paid flag as query attributes. parse reads the children of the first version element and
 * compares its versioncode with the recorded one. checkForUpdate must run first, because otherwise
 * mInstalledAppversion is still 0.
 */
package com.lorriro.common;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class UpdateCheck extends XmlRequest {
	private String mTitle;
	private String mMsg;
	private boolean mRequired;
	private int mNewestAppversion;
	private int mInstalledAppversion;
	private String mUrl;
	private final Activity mActivity;

	public UpdateCheck(Activity activity) {
		super(activity);
		mActivity = activity;
	}
	
	protected void parse(Document xmlResponse) {
		Node versionNode = xmlResponse.getElementsByTagName("version").item(0);
		NodeList propertyList = versionNode.getChildNodes();

		int numberOfNodes = propertyList.getLength();

		// parse the XML file
		for (int j = 0; j < numberOfNodes; j++) {
			// name of the actual element
			String name = propertyList.item(j).getNodeName();
			
			// move down in the tree and get its value
			Node child = propertyList.item(j).getChildNodes().item(0);

			if (name.equals("dialogtitle")) {
				mTitle = child.getNodeValue();
				
			} else if (name.equals("dialogmessage")) {
				mMsg = child.getNodeValue();
				
			} else if (name.equals("required")) {
				// Only the exact text "1" marks the update as required.
				mRequired = child.getNodeValue().equals("1");
				
			} else if (name.equals("versioncode")) {
				mNewestAppversion = Integer.parseInt(child.getNodeValue());
				
			} else if (name.equals("url")) {
				mUrl = child.getNodeValue();
			}
		}
		
		// For example, an installed code of 12 and a served code of 14 show the dialog, while
		// equal codes or an older served code show nothing.
		if(mNewestAppversion > mInstalledAppversion){
			showDialog();
		}
	}
	
	/**
	 * Check for a new version of the application. If a new version is
	 * available, a dialog pops up.
	 */
	public void checkForUpdate() {
		try {
			PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
			mInstalledAppversion = pInfo.versionCode;
			
			String platformversion = Integer.toString(Build.VERSION.SDK_INT);
			
			final ArrayList<URLAttribute> queryStrings = new ArrayList<URLAttribute>();
			queryStrings.add(new URLAttribute(Utils.getStringFromResource(R.string.UPDATE_REQUEST_PLATFORM_VERSION, mContext), platformversion));
			queryStrings.add(new URLAttribute(Utils.getStringFromResource(R.string.UPDATE_REQUEST_APP_VERSION, mContext), Integer.toString(mInstalledAppversion)));
			
			// The app type attribute is "0" for the free build and "1" otherwise.
			if(Utils.isFreeVersion(mContext)){
				queryStrings.add(new URLAttribute(Utils.getStringFromResource(R.string.UPDATE_REQUEST_APP_TYPE, mContext), "0"));
			}else{
				queryStrings.add(new URLAttribute(Utils.getStringFromResource(R.string.UPDATE_REQUEST_APP_TYPE, mContext), "1"));
			}
			
			// get update information
			sendRequest(Utils.getStringFromResource(R.string.UPDATE_REQUEST_URL, mContext), queryStrings);
			
		} catch (PackageManager.NameNotFoundException e) {
			// If the package cannot be found, the error is only logged and no request is sent.
			e.printStackTrace();
			Log.e("update", "NameNotFoundException: " + e.getMessage());
		}
	}
	
	/**
	 * Shows the update dialog
	 */
	private void showDialog() {

		new UpdateAlertBuilder(mActivity, mTitle, mMsg, mRequired, mUrl).create().show();
	}

	@Override
	protected void onParseError() {
	}
}
