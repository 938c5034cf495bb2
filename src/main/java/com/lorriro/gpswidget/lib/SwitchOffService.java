/*
 * Counts down a switch-off delay in seconds on a background thread, then broadcasts the widget's
 * deactivate action and stops the service. onStartCommand stores the delay from the start intent
 * in shared static fields and starts the one thread made in onCreate. A later start only replaces
 * the remaining time, which the running thread uses on its next wake. onDestroy flags the thread
 * so it ends without deactivating.
 */
package com.lorriro.gpswidget.lib;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.lorriro.common.Utils;

public class SwitchOffService extends Service
{
	private SwitchOffThread mSwitchOffThread;
	private Context mContext = this;
	
	/**
	 * Read and written under the class lock by onStartCommand and the thread's countdown step.
	 */
	private static volatile int mRemainingTime;
	private static long mCurTime;
	private static boolean mThreadIsRunning;
	
	private class SwitchOffThread extends Thread
	{
		/**
		 * Set by onDestroy: the service was stopped, so the thread ends and leaves the widget and the
		 * countdown as they are.
		 */
		private boolean mStopped;

		public void run()
		{
			while (mRemainingTime > 0)
			{
				Utils.log("SwitchOffService", "loop (" + Integer.toString(mRemainingTime) + ")");
				// The timestamp is taken before sleeping so the subtraction below uses the real
				// elapsed time, not a fixed 30 seconds.
				mCurTime = System.currentTimeMillis();
				try
				{
					sleep(30000L);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
					// After an interrupt the count is below zero, so the loop ends and the widget
					// is deactivated.
					mRemainingTime = -1;
				}
				
				synchronized (SwitchOffService.class)
				{
					if (mStopped)
					{
						return;
					}
					
					// 999999 means no automatic switch-off
					if (mRemainingTime == 999999)
					{
						break;
					}
					
					long now = System.currentTimeMillis();
					Utils.log("SwitchOffService", "remainingTime=" + Integer.toString(mRemainingTime) + "now=" + Long.toString(now) +
								", curTime=" + Long.toString(mCurTime));
					// Elapsed milliseconds become whole seconds: with 100 remaining and 30012 ms
					// elapsed, 100 - 30 = 70. The loop ends once this reaches zero or below.
					mRemainingTime = (int) (mRemainingTime - ((now - mCurTime) /1000L));
					Utils.log("SwitchOffService", "remainingTime: " + Integer.toString(mRemainingTime));
				}
			}
			
			if (mRemainingTime != 999999)
			{
				Intent intent = new Intent(mContext, GPSAppWidgetProvider.class);
				intent.setAction(GPSAppWidgetProvider.ACTION_WIDGET_DEACTIVATE);
				PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, intent, 0);
				
				try
				{
					pendingIntent.send();
				}
				catch (PendingIntent.CanceledException e)
				{
					e.printStackTrace();
				}
			}
			
			Utils.log("SwitchOffService", "stopService");
			stopSelf();
		}
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		Utils.log("SwitchOffService", "onStartCommand");
		
		synchronized (SwitchOffService.class)
		{
			mRemainingTime = intent.getIntExtra(Utils.getBundleKey("remainingtime", this), -1);
		}
		Utils.log("SwitchOffService", "initial remainingTime: " + Integer.toString(mRemainingTime));
		
		if ((mRemainingTime != -1) && (mRemainingTime != 999999))
		{
			// A Thread object can be started only once, so a repeat start command just updates the
			// remaining time.
			if (!mThreadIsRunning)
			{
				mThreadIsRunning = true;
				mSwitchOffThread.start();
			}
		}
		else
		{
			stopSelf();
		}
		
		// If the process is killed, the start intent is redelivered and the countdown begins again
		// from its full value.
		return Service.START_REDELIVER_INTENT;
	}
	
	@Override
	public void onCreate()
	{
		mThreadIsRunning = false;
		mSwitchOffThread = new SwitchOffThread();
	}
	
	@Override
	public void onDestroy()
	{
		Utils.log("SwitchOffService", "onDestroy");
		synchronized (SwitchOffService.class)
		{
			mSwitchOffThread.mStopped = true;
		}
	}
}
