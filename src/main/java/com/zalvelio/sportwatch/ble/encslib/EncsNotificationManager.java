/*
 * Bridges phone events to the watch over BLE. register() connects one receiver to a local
 * broadcast action and to the system call-state and SMS broadcasts. Calls and texts are wrapped
 * into ENCSNotification objects and rebroadcast on that same local action, as the listener service
 * also does, so these sources end in one path. That path stores the notification under a new uid
 * and writes an 8-byte alert to the device. The device later asks for details with a request that
 * buildAttributeData answers from the stored map, and release() undoes register() and drops the
 * singleton.
 */
package com.zalvelio.sportwatch.ble.encslib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.zalvelio.sportwatch.ble.BLEManager;
import com.zalvelio.sportwatch.ble.encslib.util.AppWhitelist;
import com.zalvelio.sportwatch.ble.encslib.util.ContactLookup;
import com.zalvelio.sportwatch.ble.encslib.entity.ENCSNotification;
import com.zalvelio.sportwatch.ble.util.ByteUtils2;
import com.zalvelio.sportwatch.ble.util.Logger2;
import com.zalvelio.sportwatch.ble.util.NumberBytesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * 
 * ENCS 来电，短信等管理类
 *
 */
public final class EncsNotificationManager {

	/**
	 * Created lazily by getInstance() and set back to null by release().
	 */
	private static EncsNotificationManager instance;

	/**
	 * Set by register() and cleared by release(), so repeated register() calls add no second
	 * receiver, and release() unregisters only after a register().
	 */
	private boolean registered = false;
	/**
	 * Notifications waiting for a device request, keyed by the decimal string of the uid sent in
	 * the alert; buildAttributeData looks them up with the same string form.
	 */
	private Map<String, ENCSNotification> notifications = new HashMap<String, ENCSNotification>();
	/**
	 * One receiver object registered with both the local broadcast manager and the app context, so
	 * release() unregisters it from both.
	 */
	private BroadcastReceiver mReceiver;
	private Handler mHandler;

	private EncsNotificationManager() {
		
	}
	/**
	 * One requested attribute: its id, the max length the device allowed, and the bytes built to
	 * answer it.
	 */
	private final class AttributeEntry {
	     byte  attributeType;
	     short maxLength;
	     byte[] value;
	 }
	/**
	 * Parses a device attribute request and returns the reply bytes, or null when no stored
	 * notification has the uid. The length at bytes 4–5 serves as the end index of the scan over
	 * data, and each entry takes three bytes; with length 12, entries are read at 6 (max length at
	 * 7–8) and 9 (max length at 10–11), then i reaches 12 and the loop stops.
	 */
	public final byte[] buildAttributeData(byte[] data) {
       //   data[0~3] => NotificationUID(四个byte)
       //   data[4~5] => 长度(两个Byte)
       //   data[6~] => AttributeID + MaxLength(两个Byte)
		Logger2.logInfo("buildNotifyAttrData  data:"+ByteUtils2.toHex(data));
		// Big-endian uid from the first four bytes, the same byte order putIntBE uses when the
		// alert is written.
		int uid = ((data[0] & 0xFF) << 24)
               | ((data[1] & 0xFF) << 16)
               | ((data[2] & 0xFF) << 8)
               | ((data[3] & 0xFF) << 0);
		Logger2.logInfo("uid :"+uid);
		ENCSNotification enot = notifications.get(String.valueOf(uid));
		if(enot == null) {
			return null;
		}
		short maxLen = NumberBytesUtils.getShortBE(data, 4);
		List<AttributeEntry> aes = new ArrayList<EncsNotificationManager.AttributeEntry>();
		// ANCS Notification Attributes
		for (int i = 6; i < maxLen; i++){
			byte attr = data[i];
			i++;
			// The two-byte max length is read only if both of its bytes lie before the end index;
			// otherwise a trailing id byte is skipped.
			if (i < maxLen - 1){
				short attrMaxLen = NumberBytesUtils.getShortBE(data, i);
				// Together with the loop's own i++, this moves past both length bytes to the next
				// entry's id.
				i++;
				if (attr == 0x0 && attrMaxLen == 0x0)  // an all-zero entry ends the list
					break;

				AttributeEntry ua = new AttributeEntry();
				ua.attributeType = attr;
				ua.maxLength = attrMaxLen;
				Logger2.logInfo("ENCSNotification :"+enot);
				Logger2.logInfo("parseAttr >>> attr :"+attr+",maxLen :"+attrMaxLen);
				switch (attr)
				{
					case 0x0://Title
						String title = enot.getTitle();
						ua.value = title.getBytes();
						if (ua.value.length > attrMaxLen)
						{
                            // An encoded title longer than the limit is cut to attrMaxLen/3 chars,
                            // allowing up to three bytes per char; a limit of 30 keeps 10 chars.
                            title = title.subSequence(0, attrMaxLen/3).toString();
							ua.value = title.getBytes();
						}
						break;
					case 0x01:
						String phoneNo = enot.getPhoneNo();
						// The phone number is sent without truncation.
						ua.value = phoneNo.getBytes();
						break;
					case 0x02:
						String text = enot.getText();
						ua.value = text.getBytes();
						if (ua.value.length > attrMaxLen)
						{
							text = text.subSequence(0, attrMaxLen/3).toString();
							ua.value = text.getBytes();
						}
						break;
					case 0x03://BufferSize
						// Sends the character count of the text as decimal digits, e.g. "12" for a
						// 12-char text.
						String bufferSize = Integer.toString(enot.getText().length());
						ua.value = bufferSize.getBytes();
						break;
					case 0x04://Date
				        // The date is the time of the request, not the stored post time.
				        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyyMMdd'T'HHmmss");
						String date = format.format(new java.util.Date());
						ua.value = date.getBytes();
						break;
					// An unknown id leaves value null, so the entry is dropped below and does not
					// appear in the reply.
					default:
						break;
				}
				if(ua != null && ua.value != null) {
					aes.add(ua);
				}
			}
		}
		//手机上的ANCS消息数据结构
		//byte[4] => NotificationUID
		//byte[2] =>总长度
		//byte[?] => 属性列表 (AttributeID, 长度(两个Byte), 数据)
		byte[] uidBytes = new byte[4];
		byte[] totalLenBytes = new byte[2];
		NumberBytesUtils.putIntBE(uidBytes, uid, 0);

		// totalLen counts attribute bytes only and the 6-byte header is added when it is stored;
		// one title "Hi" gives 1+2+2 = 5, a stored length of 11, and an 11-byte reply.
		int totalLen = 0;
		byte[] attrsBytes = null;
		for(int i =0;i < aes.size();i++){
			AttributeEntry a = aes.get(i);
			totalLen++; //attrType
			totalLen += 2; //attrLen (two bytes)
			totalLen += a.value.length;
		}
		NumberBytesUtils.putShortBE(totalLenBytes, (short)(totalLen+6), 0);
		attrsBytes = new byte[totalLen];
		byte[] bs = null;
		int valueLenTmp = 0;
		int attrLen = 0;
		for(int i =0;i < aes.size();i++){
			AttributeEntry a = aes.get(i);
			valueLenTmp = a.value.length;
			attrsBytes[attrLen] = a.attributeType;
			// The length goes just after the id byte, then attrLen moves past both length bytes to
			// where the value starts.
			NumberBytesUtils.putShortBE(attrsBytes, (short)valueLenTmp, ++attrLen);
			attrLen = attrLen+1+1;
			
			// An empty value writes only the id and a zero length.
			if(valueLenTmp > 0) {
				System.arraycopy(a.value, 0, attrsBytes, attrLen, valueLenTmp);
				attrLen +=valueLenTmp;
			}
		}

		bs = new byte[6+totalLen];
		System.arraycopy(uidBytes, 0, bs, 0, 4);
		System.arraycopy(totalLenBytes, 0, bs, 4, 2);
		System.arraycopy(attrsBytes, 0, bs, 6, attrsBytes.length);
		return bs;
	}
	
	/**
	 * synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized EncsNotificationManager getInstance() {
		if(instance == null) {
			instance = new EncsNotificationManager();
		}
		return instance;
	}
	
	 /**
	  * Wraps call or SMS data and sends it on the local action that NotificationReceiver handles,
	  * so it gets a uid and an alert like any other notification; pri becomes the category byte, 1
	  * for calls and 4 for SMS here.
	  */
	 private static void sendNotification(Context context,String title,String text,String phone,String pkg,long when,int pri)
	 {
    	ENCSNotification encsNotification = new ENCSNotification();
    	encsNotification.setTitle(title);
    	// "+" and spaces are removed from the number, so "+86 138" becomes "86138".
    	encsNotification.setPhoneNo(phone.replace("+", "").replace(" ", "").trim());
    	encsNotification.setText(text);
    	encsNotification.setCategoryId((byte)pri);
    	encsNotification.setPackageName(pkg);
    	encsNotification.setPostTime(when);
		Intent intent = new Intent("com.zalvelio.www.ezonlib.ACTION_ENCS_NOTIFY");
		intent.putExtra("KEY_ENCS_NOTIFY_PACKAGE", encsNotification);
		intent.setPackage(context.getApplicationContext().getPackageName());
	    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	
	 /***
     * 释放资源
     */
    public static final void release() {
		if (instance != null) {
			EncsNotificationManager encsManager = instance;
			if(encsManager.registered) {
				if (encsManager.mHandler != null) {
					// Drops pending what-0 messages from the handler before the receiver is
					// unregistered.
					encsManager.mHandler.removeMessages(0);
				}
				encsManager.registered = false;
				LocalBroadcastManager.getInstance(BLEManager.getContext()).unregisterReceiver(encsManager.mReceiver);
				BLEManager.getContext().unregisterReceiver(encsManager.mReceiver);
			}
			// Cleared even when never registered, so the next getInstance() returns a new manager
			// with an empty map.
			instance = null;
		}
	}
	
	public final void register() {
		if(!registered) {
			registered = true;
			// The local action carries notifications from sendNotification and the listener
			// service; the system filter catches incoming calls and SMS.
			IntentFilter intentFilterNotify = new IntentFilter("com.zalvelio.www.ezonlib.ACTION_ENCS_NOTIFY");
			IntentFilter intentFilterTelephony = new IntentFilter("android.intent.action.PHONE_STATE");
			intentFilterTelephony.addAction("android.provider.Telephony.SMS_RECEIVED");   
			Logger2.logInfo("ENCS registerReceiver");
			mReceiver = new NotificationReceiver();
			Context appContext = BLEManager.getContext();
			LocalBroadcastManager.getInstance(appContext).registerReceiver(mReceiver, intentFilterNotify);
			appContext.registerReceiver(mReceiver, intentFilterTelephony);
			
			// Creates the whitelist singleton up front and starts contact loading so that later
			// name lookups by number can succeed.
			AppWhitelist.getInstance();
			ContactLookup.getInstance().startLoading(BLEManager.getContext());
            
	        mHandler = new ComponentToggleHandler(this);
	        // Start periodically re-enabling the notification listener component
	        mHandler.sendEmptyMessageDelayed(0, 2000);
		}
	}
	
	/**
	 * Handles all three actions registered in register(), choosing the branch by action.
	 */
	private final class NotificationReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent){
			if ("com.zalvelio.www.ezonlib.ACTION_ENCS_NOTIFY".equals(intent.getAction())) {
				Logger2.logInfo("ENCS mReceiver ACTION_ENCS_NOTIFY >>>>>>>>>>>");
				Logger2.logInfo("ENCS writeNotification >>>>>>>>>>>");
				ENCSNotification enot = intent.getParcelableExtra("KEY_ENCS_NOTIFY_PACKAGE");
				Logger2.logInfo("ENCS mReceiver ENCSNotification >>>>>>>>>>>"+enot);
				// Each notification gets a new uid and is kept so that buildAttributeData can
				// answer a later request carrying that uid.
				int uid = UidGenerator.getInstance().nextId();
				notifications.put(String.valueOf(uid), enot);
				for(String key : notifications.keySet()) {
					Logger2.logInfo("key :"+key+",noti :"+notifications.get(key));
				}
				BLEManager manager = BLEManager.getInstance();
				// 8-byte alert: bytes 0 and 1 are fixed at 0 and 2, byte 2 is the category, byte 3
				// a count of 1, and bytes 4–7 the uid big-endian.
				byte[] dd = new byte[8];
				dd[0] = (byte)0;
				dd[1] = (byte)2;
				dd[2] = enot.getCategoryId();
				dd[3] = (byte)1;//CatCount
				NumberBytesUtils.putIntBE(dd, uid, 4);//Uid	
				manager.write(dd);
			}
			else if ("android.intent.action.PHONE_STATE".equals(intent.getAction())) // 拨打或接听 
	        { 
	            TelephonyManager telMag = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); 
	            // The state comes from TelephonyManager rather than the intent, and only ringing
	            // produces a notification.
	            int callState = telMag.getCallState(); 
	            switch (callState) { 
	            case TelephonyManager.CALL_STATE_RINGING:// 响铃 
	                String phone = intent.getStringExtra("incoming_number"); 
	                String name = ContactLookup.getInstance().findNameByNumber(phone);
	                // A number with no contact gets an empty title instead of null.
	                name=TextUtils.isEmpty(name)?"":name;
	                sendNotification(context,name,"来电",phone,"com.google.android.dialer",System.currentTimeMillis(),1);
	                break; 
	            case TelephonyManager.CALL_STATE_IDLE:// 空闲状态 
	                break;
	            case TelephonyManager.CALL_STATE_OFFHOOK:// 摘机状态 
	                break;
	             }    
	        } 
			else if ("android.provider.Telephony.SMS_RECEIVED".equals(intent.getAction())){
				Logger2.logInfo("writeSMSNotifcation >>>>>>>>>>>>>>");
				StringBuilder phone = new StringBuilder(); 
				StringBuilder body = new StringBuilder(); 
				Bundle bundle = intent.getExtras(); 
				if (bundle != null) {  
					// A long SMS arrives as several PDUs, and the bodies of all parts are joined
					// in order into one text.
					Object[] pdus = (Object[]) bundle.get("pdus");  
					SmsMessage[] msgs = new SmsMessage[pdus.length];  
					for (int i = 0; i < pdus.length; i++) {  
						byte[] bytes = (byte[]) pdus[i];  
						msgs[i] = SmsMessage.createFromPdu(bytes);  
					}  
					for (SmsMessage msg : msgs) {  
						phone.append(msg.getDisplayOriginatingAddress());  
						body.append(msg.getDisplayMessageBody());  
					}  
				}
				// With a null bundle, both number and body are empty strings, and a notification
				// is still sent.
				String phoneCaller = phone.toString();
				Logger2.logInfo("Phone number is " + phoneCaller);
				String name = ContactLookup.getInstance().findNameByNumber(phoneCaller);
				name=TextUtils.isEmpty(name)?"":name;
				sendNotification(context,name,body.toString(),phoneCaller,"com.android.mms",System.currentTimeMillis(),4);
			}
		}
	}
}
