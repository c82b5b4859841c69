/*
 * Live-streaming screen for game broadcasts that pushes the phone screen through
 * ScreenRecordService and manages a floating ball while the user plays. startLive binds the
 * service using the activity's own intent. Once connected, the service's listener starts the live
 * timer and posts two tip messages, and a fresh message subject and chat adapter are handed to the
 * floating ball manager. A wrapper around the inflated game stub owns the overlay switches, and
 * the floating window reaches those same switches through EventBus request codes. The floating
 * ball is shown in onStop when the activity is only backgrounded and hidden again in onResume.
 */
package com.ralvalor.live.activity;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralvalor.basic.share.ShareDialog;
import com.ralvalor.basic.util.AnalyticsUtil;
import com.ralvalor.basic.util.ApiUrls;
import com.ralvalor.live.R;
import com.ralvalor.live.adapter.ChatBarrageAdapter;
import com.ralvalor.live.bean.ChatInfo;
import com.ralvalor.live.floatingball.FloatingBallManager;
import com.ralvalor.live.floatingball.PermissionManager;
import com.ralvalor.live.params.RequestCode;
import com.ralvalor.live.service.ScreenRecordService;
import com.ralvalor.live.util.ChatConnection;

import io.reactivex.subjects.ReplaySubject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import logging.core.Logger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GameLiveActivity extends BaseLiveActivity {
	private GameViewStubWrapper viewStubWrapper;
	ScreenRecordService recordService;
	FloatingBallManager floatingBallManager;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_game_live;
	}

	@Override
	protected void readIntentArgs() {
		// The boolean extra "isPortrait" (true when absent) goes into landscape and is also copied
		// to the static AnalyticsUtil.landscape.
		landscape = getIntent().getBooleanExtra("isPortrait", true);
		AnalyticsUtil.landscape = landscape;
		roomInfo = getIntent().getParcelableExtra("liveRoomInfo");
	}

	@Override
	protected void onLoginSuccess() {

	}

	/**
	 * Sets recordService on connect and clears it on disconnect. onDestroy unbinds only while it
	 * is non-null.
	 */
	ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			recordService = null;
			Logger.log("onServiceDisconnected ");
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Logger.log("onServiceConnected ");
			recordService = ((ScreenRecordService.LocalBinder) service).getService();
			// onRecordStart starts the live timer and posts two "notetips" chat messages, the
			// first including the room nickname. onRecordStop only shows a failure toast.
			recordService.setListener(new ScreenRecordService.RecordListener() {
				@Override
				public void onRecordStart() {
					Logger.log("onPushSuccess ");
					mLiveTimeView.start();
					ChatInfo info = new ChatInfo();
					info.cmdid = "notetips";
					info.tips = roomInfo.getNickname() + "，粉丝已经可以看到你的手机屏幕了";
					showChatMessage(info);
					ChatInfo gameTip = new ChatInfo();
					gameTip.cmdid = "notetips";
					gameTip.tips = "返回手机桌面，打开游戏开始直播吧!";
					showChatMessage(gameTip);
				}

				@Override
				public void onRecordStop() {
					showToast("开播失败！");
				}
			});
			// Each connection builds a new ReplaySubject and a transparent, non-clickable chat
			// adapter, and passes both to the floating ball manager.
			messageSubject = ReplaySubject.create();
			secondChatAdapter = new ChatBarrageAdapter(GameLiveActivity.this, roomInfo);
			secondChatAdapter.setBackgroundRes(R.color.transparent);
			secondChatAdapter.setClickable(false);
			floatingBallManager.setAdapter(messageSubject, secondChatAdapter);
		}
	};

	@Override
	protected void startLive() {
		// getIntent itself is retargeted. Every extra the activity received is therefore forwarded
		// to the service, and later getIntent calls return the service-targeted intent.
		Intent serviceIntent = getIntent();
		serviceIntent.setClass(GameLiveActivity.this, ScreenRecordService.class);
		bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);

	}

	@Override
	protected void onLiveStopped() {

	}

	class GameViewStubWrapper {
		/**
		 * Analytics parameters sent with the floating-ball switch event. They are filled once, in
		 * the constructor.
		 */
		Map<String, Boolean> statParams = new HashMap<String, Boolean>();
		@BindView(R.id.iv_game_message_switch)
		ImageView mMessageView;
		@BindView(R.id.iv_secret_switch)
		ImageView mSecretView;
		@BindView(R.id.iv_mute_switch)
		ImageView mMuteView;
		@BindView(R.id.iv_floating_ball_switch)
		ImageView mFloatingBallView;

		/**
		 * Binds the switch icons from the inflated stub. The floating-ball switch is visible only
		 * when PermissionManager reported permission at creation.
		 */
		GameViewStubWrapper(View view, boolean permitted) {
			ButterKnife.bind(this, view);
			statParams.put("isPortrait", landscape);
			if (permitted) {
				mFloatingBallView.setVisibility(View.VISIBLE);
			} else {
				mFloatingBallView.setVisibility(View.GONE);
			}

		}

		@OnClick(R.id.iv_game_message_switch)
		public void onMessageClick() {
			AnalyticsUtil.trackLandscapeEvent("app_livetool_click_count_gamelive_across_live_bulletscreen",null);
			// The drawable level holds the switch state, and each click flips it. Level 1 means
			// the chat list is hidden; level 0 means it is shown.
			if (mMessageView.getDrawable().getLevel() != 0) {
				mMessageView.setImageLevel(0);
				mChatListView.setVisibility(View.VISIBLE);
			} else {
				mMessageView.setImageLevel(1);
				mChatListView.setVisibility(View.GONE);
			}
		}

		@OnClick(R.id.iv_secret_switch)
		public void onSecretClick() {
			AnalyticsUtil.trackLandscapeEvent("app_livetool_click_count_gamelive_across_live_privacy",null);
			// Level 0 goes to 1 and calls startRecord. Level 1 goes back to 0 and calls
			// stopRecord.
			if (mSecretView.getDrawable().getLevel() != 0) {
				mSecretView.setImageLevel(0);
				recordService.stopRecord();
			} else {
				mSecretView.setImageLevel(1);
				recordService.startRecord();
			}
		}

		@OnClick(R.id.iv_mute_switch)
		public void onMuteClick() {
			AnalyticsUtil.trackLandscapeEvent("app_livetool_click_count_gamelive_across_live_closemic",null);
			// Level 1 means the audio is muted, and the service is told the new state on every
			// flip.
			if (mMuteView.getDrawable().getLevel() != 0) {
				mMuteView.setImageLevel(0);
				recordService.setAudioMuted(false);
			} else {
				mMuteView.setImageLevel(1);
				recordService.setAudioMuted(true);
			}
		}

		@OnClick(R.id.iv_floating_ball_switch)
		public void onFloatingBallClick() {
			AnalyticsUtil.trackLandscapeEvent("app_livetool_click_count_gamelive_across_live_suspensionswitch", statParams);
			// The "floating_ball" setting defaults to true. Each click toasts the new state and
			// stores its negation, which onStop reads when deciding whether to show the ball.
			boolean show = settingStore.getBoolean("floating_ball", true);
			if (show) {
				showToast("关闭悬浮球");
			} else {
				showToast("开启悬浮球");
			}
			settingStore.setBoolean("floating_ball", !show);
		}


	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		floatingBallManager = FloatingBallManager.getInstance();
		boolean floatingBallPermitted = PermissionManager.getInstance().isPermitted();
		// The stub is inflated and wrapped before EventBus registration, so floating-window events
		// always find viewStubWrapper set.
		View view = inflateGameStub();
		viewStubWrapper = new GameViewStubWrapper(view, floatingBallPermitted);
		EventBus.getDefault().register(this);
		Logger.log("onCreate");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (floatingBallManager != null) {
			floatingBallManager.hide();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The ball is shown only when the activity is being backgrounded rather than finished and
		// the "floating_ball" setting is on.
		if (floatingBallManager != null && !isFinishing()) {
			boolean showFloatingBall = settingStore.getBoolean("floating_ball", true);
			if (showFloatingBall) {
				floatingBallManager.show(this);
			}
		}
	}

	// event codes posted from the floating window
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onFloatingWindowEvent(RequestCode code) {
		// 1001 returns to the app. 1002 and 1003 both toggle mute, and 1004 and 1005 both toggle
		// the secret switch, so each event flips the current state whichever code of the pair
		// arrives. 1006 opens an overlay-window share dialog built from the room's nickname, title
		// and website URL. Other codes are ignored.
		switch (code.getCode()) {
			case 1001:
				bringAppToFront();
				break;
			case 1002:
			case 1003:
				viewStubWrapper.onMuteClick();
				break;
			case 1004:
			case 1005:
				viewStubWrapper.onSecretClick();
				break;
			case 1006:
				ShareDialog shareDialog = new ShareDialog(this);
				shareDialog.withOverlayWindow().showShare(String.format(getResources().getString(R.string.default_share_title), roomInfo.getNickname()),
						String.format(getResources().getString(R.string.default_share_content), roomInfo.getTitle()), String.format("%s%s", ApiUrls.getWebsiteUrl(),roomInfo.getRoomUrl()));
				break;
		}
	}

	// brings this app's task back to the front
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void bringAppToFront() {
		// Moves to the front every running task whose base activity's short name contains the
		// package string. When several match, the last one moved ends up on top.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(Integer.MAX_VALUE);

			for (int i = 0; i < taskList.size(); i++) {

				if (taskList.get(i).baseActivity.toShortString().contains("com.ralvalor.live")) {
					am.moveTaskToFront(taskList.get(i).id, ActivityManager.MOVE_TASK_WITH_HOME);
				}
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Logger.log("onConfigurationChanged " + newConfig.orientation);
	}

	@Override
	protected void onDestroy() {
		// Unbinds only if the service connected, then disconnects the shared chat connection and
		// releases the floating ball. Last, it unregisters from EventBus, pairing the registration
		// made in onCreate.
		super.onDestroy();
		Logger.log("onDestroy");
		if (recordService != null) {
			unbindService(serviceConnection);
		}
		ChatConnection.getInstance().disconnect();
		floatingBallManager.release();
		EventBus.getDefault().unregister(this);
	}

}
