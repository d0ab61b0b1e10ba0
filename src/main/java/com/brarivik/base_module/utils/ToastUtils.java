/*
 * Shows short toasts through the context held in SDKUtils.mContext and ignores null or blank
 * messages. Plain text reuses one cached Toast and only swaps its text and duration. The image
 * variant reuses a second cached Toast but inflates a fresh layout on each call, then shows it 300
 * ms later on the main thread.
 */
package com.brarivik.base_module.utils;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brarivik.base_module.R;
import com.brarivik.base_module.SDKUtils;

/**
 * Toast统一管理类
 */
public class ToastUtils {

	/** 短时间显示Toast */
	public static void showToast(String message) {
		if (message == null || message.trim().length() == 0)
			return;
		
		if (null == toast) {
			toast = Toast.makeText(SDKUtils.mContext, message, Toast.LENGTH_SHORT);
		} else {
			toast.setText(message);
			toast.setDuration(Toast.LENGTH_SHORT);
		}
		toast.show();
	}

	private static Toast toast = null;
	private static Toast ivToast = null;

	/**
	 * @Description: 带图片的Toast提醒框
	 * @param message 提醒框信息
	 * @param iconId 显示图标
	 * void
	 */
	public static void showImageToast(String message, int iconId){
		if (message != null && message.trim().length() != 0){
			final View convertView = LayoutInflater.from(SDKUtils.mContext).inflate(R.layout.toast_image_layout, null);
			if (null == ivToast){
				ivToast = new Toast(SDKUtils.mContext);
			}
			ImageView ivIcon = (ImageView) convertView.findViewById(R.id.iv_toast);
			TextView tvMessage = (TextView) convertView.findViewById(R.id.tv_message);
			// Cancelling before the view is replaced dismisses any previous image toast that is
			// still pending or visible.
			ivToast.cancel();
			// An icon id of 0 hides the icon, so only the text is shown.
			if (iconId == 0) {
				ivIcon.setVisibility(View.GONE);
			} else {
				ivIcon.setImageResource(iconId);
			}
			tvMessage.setText(message);
			ivToast.setDuration(Toast.LENGTH_SHORT);
			ivToast.setView(convertView);
			// 延迟300ms后显示
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					ivToast.show();
				}
			}, 300);
		}
	}

}
