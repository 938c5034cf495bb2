/*
 * Shows a page of further apps in a WebView with JavaScript on, passing this package name and its
 * installer as query parameters, and lets the action bar home button close the screen.
 */
package com.lorriro.common;

import android.app.ActionBar;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class MoreAppsActivity extends Activity 
{
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.moreapps);
        setTitle(Utils.getStringFromResource(R.string.appsbypixelclash,this));

		WebView webView = (WebView) findViewById(R.id.webview);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		
		PackageManager packageManager = getPackageManager();
        // Null when the installer is not known; string concatenation then sends the text null.
        String installationSource = packageManager.getInstallerPackageName(this.getPackageName());
        
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        
        
		webView.loadUrl("https://www.appcatalog.example/moreapps/moreapps.php?app_id="+this.getPackageName()+"&install_source="+installationSource);
		
		ActionBar actionBar = this.getActionBar();
		// getActionBar returns null when the theme has no action bar, and the home button setup is
		// then skipped.
		if(actionBar != null)
		{
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean retval = true;
	    switch(item.getItemId())
	    {
	    case android.R.id.home:
	    	finish();
	    	break;
	        default:
	            retval = super.onOptionsItemSelected(item);
	            break;
	    }
	    return retval;
	}
}
