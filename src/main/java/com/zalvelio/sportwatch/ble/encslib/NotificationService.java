/*
 * Listens to posted system notifications and forwards those from whitelisted apps to
 * EncsNotificationManager by local broadcast. Each ticker text is split into a title and a text
 * and tagged with the app's whitelist priority as its category. It is then sent on the same action
 * that the manager's receiver stores and alerts the watch with.
 */
package com.zalvelio.sportwatch.ble.encslib;

import android.content.Intent;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.zalvelio.sportwatch.ble.encslib.util.AppWhitelist;
import com.zalvelio.sportwatch.ble.encslib.entity.ENCSNotification;
import com.zalvelio.sportwatch.ble.util.ConsoleLog;

public class NotificationService extends NotificationListenerService {
	/**
	 * The category is the low 8 bits of the package's whitelist priority, and the intent is
	 * limited to this app's package.
	 */
	private void broadcastNotification(String title,String text,String pkg,long postTime) {
		ENCSNotification encsNotification = new ENCSNotification();
    	encsNotification.setTitle(title);
    	encsNotification.setText(text);
    	int categoryId = AppWhitelist.getInstance().getPriority(pkg) & 0xff;
    	encsNotification.setCategoryId((byte)categoryId);
    	encsNotification.setPackageName(pkg);
    	encsNotification.setPostTime(postTime);
		Intent intent = new Intent("com.zalvelio.www.ezonlib.ACTION_ENCS_NOTIFY");
		intent.putExtra("KEY_ENCS_NOTIFY_PACKAGE", encsNotification);
		intent.setPackage(getPackageName());
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		ConsoleLog.print("ENCS NotificationService writeToDevice >>>>>>>>>>>");
	}
	@Override
	public IBinder onBind(Intent intent){
		ConsoleLog.print("onBind");
		return super.onBind(intent);
	}
	@Override
	public void onCreate() {
		super.onCreate();
		// Creates the whitelist singleton at start so that it already exists when
		// onNotificationPosted checks packages.
		AppWhitelist.getInstance();
		ConsoleLog.print("NotificationService Created...");
	}
    @Override  
    public void onDestroy() {  
		 super.onDestroy();  
		 ConsoleLog.print("NotificationService Destroy...");
	 }  
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
		if(sbn == null) return;
		CharSequence tickerText = sbn.getNotification().tickerText;
		// Notifications without ticker text are ignored.
		if(TextUtils.isEmpty(tickerText)) {
			return;
		}
		
        String pkg = sbn.getPackageName();
        String tricker = tickerText.toString();
        ConsoleLog.print("pkg :"+pkg+" , tricker  :"+tricker);
		if(AppWhitelist.getInstance().isWhitelisted(pkg)) {
			String title = "";
			String text = "";
			boolean isSplited = false;
			// Splits at the first separator, and the full-width colon wins if both are present:
			// "Tom: hi" gives title "Tom" and text " hi" with its leading space, while "a:b：c"
			// gives "a:b" and "c".
			if(tricker.contains(":") || tricker.contains("：")) {
				isSplited = true;
				String split = ":";
				if(tricker.contains("：")) {
					split = "：";
				} else {
					split = ":";
				}
				title = tricker.substring(0, tricker.indexOf(split));
				text = tricker.substring(tricker.indexOf(split)+1);
			} 
			if(isSplited) {
				ConsoleLog.print("title :>>"+title+"<<");
				ConsoleLog.print("text :>>"+text+"<<");
				ConsoleLog.print("pkg :"+pkg+", have :"+AppWhitelist.getInstance().isWhitelisted(pkg));
				broadcastNotification(title,text,sbn.getPackageName(),System.currentTimeMillis());
			} else {
				// Without any colon, the whole ticker becomes the text under the fixed title "QQ".
				broadcastNotification("QQ",tricker,sbn.getPackageName(),System.currentTimeMillis());
			}
		}
    }
    
    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {  
    }
    
    @Override  
    public int onStartCommand(Intent intent, int flags, int startid) {  
  
         super.onStartCommand(intent, flags, startid);  
  
	 // START_STICKY asks the system to recreate the service after it is killed.
	 return START_STICKY;   
	 }  
}
