/*
 * Runs the four tabs of the main screen. findView builds one fragment per tab, reusing any the
 * fragment manager restored, and a RadioGroup chooses which one showTab reveals. Only the current
 * fragment is shown; the others are hidden rather than removed, so they keep their state. Login
 * and logout are passed to every fragment already added. A receiver registered in onCreate and
 * removed in onDestroy toggles the red dot on the My tab.
 */
package com.dallavan.hcn.pub.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;

import com.dallavan.hcn.pub.R;
import com.dallavan.hcn.pub.fragment.BaseFragment;
import com.dallavan.hcn.pub.fragment.HealthFragment1;
import com.dallavan.hcn.pub.fragment.HomeFragment3;
import com.dallavan.hcn.pub.fragment.MyFragmentV2;
import com.dallavan.hcn.pub.fragment.ServiceFragment2;
import com.dallavan.hcn.pub.update.UpdateVersionTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页：底部标签 首页 · 健康 · 服务 · 我的
 */
public class MainTabActivity2 extends MainTabActivity {
	private final List<BaseFragment> fragments = new ArrayList<>();
	/**
	 * Index of the visible tab; -1 until the first showTab.
	 */
	private int current = -1;
	private RadioGroup rgTab;
	private View myDot;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_tab2);
		findView();
		registerReceiver(notGoHosReceiver, new IntentFilter("com.dallavan.mhealthp.not.gohos"));
		// 启动时检查新版本，有新版本时提示下载
		new UpdateVersionTask(this, getExternalCacheDir() + "/update").execute();
	}

	@Override
	public void findView() {
		// The list order must match the order of the radio buttons, because showTab takes its
		// index from the button's position in the group.
		fragments.add(restoreFragment(0, new HomeFragment3()));
		fragments.add(restoreFragment(1, new HealthFragment1()));
		fragments.add(restoreFragment(2, new ServiceFragment2()));
		fragments.add(restoreFragment(3, new MyFragmentV2()));
		myDot = findViewById(R.id.v_my_dot);
		rgTab = (RadioGroup) findViewById(R.id.rg_tab);
		rgTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				showTab(group.indexOfChild(group.findViewById(checkedId)));
			}
		});
		showTab(0);
	}

	private BaseFragment restoreFragment(int index, BaseFragment created) {
		// After a recreation the manager re-adds earlier fragments under tags 0 to 3; reusing and
		// hiding them keeps two copies from stacking in fl_content.
		Fragment restored = getSupportFragmentManager().findFragmentByTag(String.valueOf(index));
		if (restored instanceof BaseFragment) {
			getSupportFragmentManager().beginTransaction().hide(restored).commitAllowingStateLoss();
			return (BaseFragment) restored;
		}
		return created;
	}

	/**
	 * 显示第 index 个标签页
	 */
	public void showTab(int index) {
		// Re-selecting the visible tab, or passing an index outside 0 to 3, does nothing.
		if (index == current || index < 0 || index >= fragments.size()) {
			return;
		}
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (current >= 0) {
			Fragment old = fragments.get(current);
			transaction.hide(old);
			old.setUserVisibleHint(false);
		}
		BaseFragment fragment = fragments.get(index);
		if (fragment.isAdded()) {
			transaction.show(fragment);
		} else {
			// The tag is the index, which restoreFragment looks up after a recreation.
			transaction.add(R.id.fl_content, fragment, String.valueOf(index));
		}
		transaction.commitAllowingStateLoss();
		// Both the old and the new fragment get a visibility hint, so each knows whether it is on
		// screen.
		fragment.setUserVisibleHint(true);
		current = index;
	}

	/**
	 * 登录后各标签页刷新用户数据
	 */
	@Override
	public void handleUserData() {
		for (BaseFragment fragment : fragments) {
			// Fragments that have never been shown are skipped, since they are not added yet.
			if (fragment.isAdded()) {
				fragment.loginUserVo = loginUserVo;
				fragment.handleUserData();
			}
		}
	}

	/**
	 * 退出登录（会话已由 AppApplication 清除）：各标签页回到游客状态
	 */
	@Override
	public void loginDiglog(Intent intent) {
		loginUserVo = null;
		myDot.setVisibility(View.GONE);
		for (BaseFragment fragment : fragments) {
			if (fragment.isAdded()) {
				fragment.logout();
			}
		}
	}

	/**
	 * 未就诊的预约：“我的”标签上显示红点（带 go_hos 时表示没有）
	 */
	private BroadcastReceiver notGoHosReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast without go_hos shows the dot.
			myDot.setVisibility(intent.hasExtra("go_hos") ? View.GONE : View.VISIBLE);
		}
	};

	@Override
	public void onDestroy() {
		unregisterReceiver(notGoHosReceiver);
		super.onDestroy();
	}
}
