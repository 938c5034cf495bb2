package com.lorriro.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.widget.Toast;

/**
 * Helpers shared by the apps: logging, resource access, bundle keys and intents.
 */
public class Utils {

	/**
	 * Runs on the main looper. Message 1 shows a toast: context in obj, string resource in arg1,
	 * duration in arg2.
	 */
	public static final Handler UIHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// obj must be a Context. arg1 must be a string resource id, and arg2 a Toast
				// duration constant. Any thread may send, since the handler runs on the main
				// looper. Messages with any other what are ignored.
				Toast.makeText((Context) msg.obj, msg.arg1, msg.arg2).show();
			}
		}
	};

	public static void log(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static String getStringFromResource(int resId, Context context) {
		return context.getResources().getString(resId);
	}

	public static int getIntFromResource(int resId, Context context) {
		return context.getResources().getInteger(resId);
	}

	public static float getFloatFromResource(int resId, Context context) {
		TypedValue value = new TypedValue();
		// true resolves a value that refers to another resource through to its float.
		context.getResources().getValue(resId, value, true);
		return value.getFloat();
	}

	/**
	 * The key qualified with the package name, so sender and receiver agree.
	 */
	public static String getBundleKey(String key, Context context) {
		return context.getPackageName() + "." + key;
	}

	/**
	 * Opens the maps app at the position; a new task, since a receiver may call it.
	 */
	public static void startGoogleMaps(double latitude, double longitude, int zoom, Context context) {
		// The doubles come from string concatenation, so the URI always has a decimal point
		// whatever the locale.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + latitude + "," + longitude + "?z=" + zoom));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static void openUrl(String url, Activity activity) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public static boolean isFreeVersion(Context context) {
		return context.getResources().getBoolean(R.bool.free_version);
	}

	public static boolean isAdActive(Context context) {
		return context.getResources().getBoolean(R.bool.ad_active);
	}

	/**
	 * Moves output toward input by alpha, scaled by dt over the reference delta time; while output
	 * is null the input is given back.
	 */
	public static float[] lowPass(float[] input, float[] output, float dt, float alpha, int referenceDeltaTime) {
		if (output == null) {
			// This is the input array itself, not a copy.
			return input;
		}
		// The factor is capped at 1, so a long gap jumps straight to the input and never
		// overshoots. For example, alpha 0.2, dt 50 and reference 100 give 0.1.
		float factor = Math.min(1f, alpha * dt / referenceDeltaTime);
		// output must be at least as long as input.
		for (int i = 0; i < input.length; i++) {
			output[i] = output[i] + factor * (input[i] - output[i]);
		}
		return output;
	}
}
