/*
 * Reminds the player about once a day from a background service. Static helpers keep the next
 * reminder time, its text and an on/off flag in private SharedPreferences, so the game can set
 * them without a service instance. The service polls these every 2 seconds. After skipping the
 * runs counted by mNotNotify, it posts a notification that opens LianXiaoGameJS whenever the
 * stored time has passed and reminders are on.
 */
package org.dordezo.LianXiaoGameJS_ZhNew;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class THService extends Service {
	private static final String TAG = "org.dordezo.LianXiaoGameJS_ZhNew";
	/**
	 * 24 hours plus 2 minutes in milliseconds: 86,400,000 + 120,000 = 86,520,000.
	 */
	private static long NOFITY_INTERVAL = (long) 24 * 60 * 60 * 1000 + 2 * 60 * 1000;//24h + 2min
	private static long CHECK_INTERVAL=10*1000;//10s
	/**
	 * Counts check runs to skip. It starts at 1, so the first run does nothing, and
	 * preventRewardNotifyOneTime sets it back to 1 to skip one more run.
	 */
	private static long mNotNotify=1;
	private static String url_tuiSong = "";
	private Timer timer;
	public static void preventRewardNotifyOneTime()
	{
		mNotNotify=1;
	}
	public static long getCurrentTime()
	{
		return System.currentTimeMillis();
	}
	public static long getNextRewardNofityTime(Context ctx)
    {
    	// Returns 0 when nothing is stored, which counts as already passed, so the first unskipped
    	// check acts at once.
    	return ctx.getSharedPreferences(TAG, Context.MODE_PRIVATE).getLong("nextRewardNotifyTime", 0);
    }
	public static void setNextRewardTimeDelay(Context ctx,long delay)
    {
		Log.i("setNextRewardTimeDelay", String.valueOf(delay));
		// Stored as an absolute time: a delay of 60,000 at now = 1,000,000 stores 1,060,000.
		long _t = getCurrentTime()+delay;
    	
    	SharedPreferences pf = ctx.getSharedPreferences(TAG, Context.MODE_PRIVATE);
    	pf.edit().putLong("nextRewardNotifyTime", _t).commit();
    }
	public static void setNextRewardText(Context ctx,String text)
    {
		SharedPreferences pf = ctx.getSharedPreferences(TAG, Context.MODE_PRIVATE);
    	pf.edit().putString("NextRewardText", text).commit();
    }
	public static String getNextRewardText(Context ctx)
    {
    	SharedPreferences pf = ctx.getSharedPreferences(TAG, Context.MODE_PRIVATE);
    	String str="\u8d76\u5feb\u8fdb\u5165\u6e38\u620f\u8fdb\u884c\u6311\u6218\u5427,\u4f60\u5c06\u6709\u610f\u5916\u60ca\u559c";
    	
    	return pf.getString("NextRewardText", str);
    }
	public static int isNotifyEnable(Context ctx)
    {
    	// Defaults to 1, so reminders stay on until a value of 0 or less is stored.
    	return ctx.getSharedPreferences(TAG, Context.MODE_PRIVATE).getInt("isNotifyEnable", 1);
    }
	public static void setNotifyEnable(Context ctx,int bEnable)
    {
    	SharedPreferences pf = ctx.getSharedPreferences(TAG, Context.MODE_PRIVATE);
    	pf.edit().putInt("isNotifyEnable", bEnable).commit();
    }
	
	public void onCreate() {
		Log.i(TAG, "Service onCreate--->");
		super.onCreate();
		timer=new Timer(true);
		// The daemon timer first runs after CHECK_INTERVAL (10 s), then every 2 s, so a due
		// reminder is caught within about 2 seconds.
		timer.schedule(nofity_check_task, CHECK_INTERVAL,2000);
		
	}

	@Override
	public void onStart(Intent intent, int startId) {
		Log.i(TAG, "Service onStart--->");

		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "Service onDestroy--->");
		timer.cancel();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	TimerTask nofity_check_task = new TimerTask() {

		@Override
		public void run() {
			long currentTime=getCurrentTime();
			long nextTime = getNextRewardNofityTime(THService.this);
			// Positive only once now is past the stored time; for example, stored 5,000 and now
			// 7,000 gives 2,000.
			long delta = currentTime-nextTime ;
			if(mNotNotify>0)
			{
				mNotNotify-=1;
			}
			else{
				// Once the stored time has passed, the player is reminded when reminders are on,
				// and the next time moves one interval ahead of now, not of the old time.
				if(delta>0)
				{
					if(isNotifyEnable(THService.this)>0)
						sendNotifyMessage(getString(R.string.app_name), getNextRewardText(THService.this));
					// Runs even when reminders are off, so the schedule keeps moving forward.
					setNextRewardTimeDelay(THService.this, NOFITY_INTERVAL);	
				}
			}
			
		}

	};
		

	
	public void sendNotifyMessage(String msg,String text)
	{
		NotificationManager manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		Notification baseNF = new Notification();
		baseNF.icon = R.drawable.icon;
		baseNF.tickerText = msg;
		baseNF.defaults = Notification.DEFAULT_SOUND;
		baseNF.flags = Notification.FLAG_AUTO_CANCEL;
		CharSequence contentTitle = msg;
		CharSequence contentText = text;
		               
		Intent notificationIntent = new Intent(this, LianXiaoGameJS.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,notificationIntent, 0);
		                 
		baseNF.setLatestEventInfo(this, contentTitle, contentText,contentIntent);
		// The fixed id 888 makes each new reminder replace the previous one instead of stacking.
		manager.notify(888, baseNF);
	}
}
