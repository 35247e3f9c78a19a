/*
 * Start screen that swaps between the main splash page and a tutorial page inside one container,
 * and plays the main-page music while it is in front. Music starts in onResume and stops in
 * onPause, so coming back from another screen restarts it from the intro. Button handlers play an
 * effect sound and then either switch fragment or launch the drawing or text screens, with
 * tutorialMode set for the tutorial entries. The screen listens on the default EventBus only
 * between onStart and onStop, and restarts the music when the headset is unplugged.
 */
package com.pelderex.pixelpurse.ui.aitivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.tortenia.comwirelite2.ProtocolEvent;
import com.pelderex.pixelpurse.AppContext;
import com.pelderex.pixelpurse.R;
import com.pelderex.pixelpurse.sound.MediaPlayerManager;
import com.pelderex.pixelpurse.sound.SoundEnum;
import com.pelderex.pixelpurse.ui.fragment.AppTipsFragment;
import com.pelderex.pixelpurse.ui.fragment.SplashFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SplashActivity extends FragmentActivity {
	private SplashFragment splashFragment;			// 启动页主界面
	private AppTipsFragment appTipsFragment;		// 新手教程界面
	private Fragment currFragment;					// 当前页面

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//去除标题栏和状态栏，因为调用了setContentView()，所以隐藏要在该方法之前实现
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		// Fragments that the manager puts back after a recreation are dropped, since the screen
		// adds its own below.
		for (Fragment f : getSupportFragmentManager().getFragments()) {
			// commitNow removes each fragment synchronously, so none is still attached when the
			// new splash fragment is added.
			getSupportFragmentManager().beginTransaction().remove(f).commitNow();
		}
		splashFragment = new SplashFragment();
		appTipsFragment = new AppTipsFragment();

		changeToFragment(splashFragment);
	}

	// Fragment view transformation
	public void changeToFragment(Fragment toFragment) {

		// Switching to the fragment that is already shown does nothing.
		if (currFragment != null && currFragment == toFragment) return;

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// A fragment is added on its first visit and only shown afterwards, so both fragments keep
		// their views and state while hidden.
		if (toFragment.isAdded()) {
			ft.show(toFragment);
		} else {
			ft.add(R.id.fl_container, toFragment);
		}
		if (currFragment != null) {
			if (currFragment.isAdded()) {
				ft.hide(currFragment);
			}
		}
		// Lets the switch go through even after the activity's state has been saved; the change
		// may then be lost on restore.
		ft.commitAllowingStateLoss();
		currFragment = toFragment;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MediaPlayerManager.getInstance(SplashActivity.this).playSoundforMainpage();
	}

	//按下Start按钮事件(进入主界面绘制)
	public void onStartClick(View view) {

		MediaPlayerManager.getInstance(SplashActivity.this).playSound(SoundEnum.Enter);

		Intent intent = new Intent(this, MainDrawingActivity.class);
		startActivity(intent);
		//获取屏幕属性
		AppContext.getAndroiodScreenProperty(this);
	}

	//按下Tutorials按钮事件
	public void onTipsEntranceClick(View view) {
		MediaPlayerManager.getInstance(SplashActivity.this).playSound(SoundEnum.Enter);
		changeToFragment(appTipsFragment);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MediaPlayerManager.getInstance(SplashActivity.this).stop();
	}

	//在教程界面按下back按钮事件
	public void onBackViewClick(View view) {
		MediaPlayerManager.getInstance(SplashActivity.this).playSound(SoundEnum.Back);
		changeToFragment(splashFragment);
	}

	//教程按钮，在新手教程界面单击开始绘制图形时
    public void onDesignViewClick(View view) {
        Intent intent = new Intent(this, MainDrawingActivity.class);
        intent.putExtra("tutorialMode", true);
        startActivity(intent);
    }

    //教程按钮，在新手教程界面单击开始浏览文本时
    public void onTextViewClick(View view) {
        Intent intent = new Intent(this, TextPreviewActivity.class);
        intent.putExtra("tutorialMode", true);
        startActivity(intent);
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Registering in onStart is matched by unregistering in onStop, so events arrive only
		// while the screen is visible.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * playSoundforMainpage does nothing while AppContext.isInsertHeadset is set. Once the headset
	 * is unplugged, this call starts the intro and the loop again from the beginning.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(ProtocolEvent.HeadSetOut event) {
		//耳机拔出时，重新播放闪屏音乐
		MediaPlayerManager.getInstance(SplashActivity.this).playSoundforMainpage();
	}
}
