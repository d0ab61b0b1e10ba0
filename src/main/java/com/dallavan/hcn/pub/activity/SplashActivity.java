/*
 * Shows the first saved banner for position "0101" with its name, and starts location at the same
 * time. After SHOW_TIME, or sooner on a skip tap, it opens the main screen or the guide. The
 * location callback stores latitude and longitude as strings in session data and stops the client.
 * goOn is guarded so the timer and the skip tap lead to only one launch.
 */
package com.dallavan.hcn.pub.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.tanklib.TPreferences;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.activity.base.BaseActivity;
import com.dallavan.hcn.pub.activity.guide.GuideActivity;
import com.dallavan.hcn.pub.model.BannerVo;
import com.dallavan.hcn.pub.util.BitmapUtil;
import com.dallavan.hcn.pub.util.LocalDataUtil;
import com.ralvomex.xlibs.core.cache.SessionData;

import java.io.File;
import java.util.List;

/**
 * 启动页：显示首页保存的开屏广告（banner 位置 0101）几秒，同时定位（写入 SP_LATITUDE / SP_LONGITUDE），
 * 然后第一次启动时进引导页，否则进首页。
 */
public class SplashActivity extends BaseActivity implements BDLocationListener {
	/** 开屏显示的时间 */
	public static final long SHOW_TIME = 3000L;

	/**
	 * handler and goOn are fields so that the same Runnable can be removed in goOn and in
	 * onDestroy.
	 */
	private final Handler handler = new Handler();
	private final Runnable goOn = new Runnable() {
		@Override
		public void run() {
			goOn();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		findView();
		initLocation();
		mLocClient.registerLocationListener(this);
		mLocClient.start();
		// With SHOW_TIME at 3000, the screen moves on 3 seconds after onCreate unless skip is
		// tapped first.
		handler.postDelayed(goOn, SHOW_TIME);
	}

	@Override
	public void findView() {
		ImageView ivBanner = (ImageView) findViewById(R.id.iv_banner);
		TextView tvName = (TextView) findViewById(R.id.tv_banner_name);
		List<BannerVo> banners = LocalDataUtil.getInstance().getBannerList("0101");
		// A null or empty banner list leaves the layout as it is. The image is set only if the
		// cached file exists, but the name is set in either case.
		if (banners != null && banners.size() > 0) {
			BannerVo banner = banners.get(0);
			File image = new File(BitmapUtil.getBannerImagePath(String.valueOf(banner.fileId)));
			if (image.exists()) {
				ivBanner.setImageBitmap(BitmapFactory.decodeFile(image.getPath()));
			}
			tvName.setText(banner.name);
		}
		findViewById(R.id.tv_skip).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goOn();
			}
		});
	}

	private void goOn() {
		// Removing the pending callback stops the timer from firing after a skip tap; the
		// isFinishing check stops a second launch if goOn runs again.
		handler.removeCallbacks(goOn);
		if (isFinishing()) {
			return;
		}
		// Only the stored value "1" counts as guided; a missing key or any other value sends the
		// user to GuideActivity.
		boolean guided = "1".equals(TPreferences.getInstance().getStringData(GuideActivity.KEY_GUIDED));
		startActivity(new Intent(this, guided ? MainTabActivity2.class : GuideActivity.class));
		finish();
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// Both coordinates are stored as strings, and the client stops after this callback so the
		// location is not kept updating.
		SessionData.setObject(this, "SP_LATITUDE", String.valueOf(location.getLatitude()));
		SessionData.setObject(this, "SP_LONGITUDE", String.valueOf(location.getLongitude()));
		mLocClient.stop();
	}

	@Override
	public void onDestroy() {
		// Removing the callback here keeps the timer from starting a screen after the splash has
		// been destroyed.
		handler.removeCallbacks(goOn);
		super.onDestroy();
	}
}
