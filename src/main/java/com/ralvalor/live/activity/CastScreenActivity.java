/*
 * Screen for starting a screen cast to an RTMP address. It is launched through start with a URL
 * and a resolution, and it closes itself when the URL is empty. The confirm button checks the
 * audio-recording permission and then binds ScreenRecordService with those values. Once bound, the
 * confirm button is hidden, a success panel is shown and Back is swallowed; the stop button tells
 * the service to release and closes the screen. A denied permission leads to a dialog that can
 * open the system app-management screen.
 */
package com.ralvalor.live.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ralvalor.basic.activity.BasicBusinessActivity;
import com.ralvalor.live.R;
import com.ralvalor.live.service.ScreenRecordService;

public class CastScreenActivity extends BasicBusinessActivity {

	private String rtmpUrl = "";
	private String resolution;
	@BindView(R.id.bt_sure)
	Button btSure;
	/**
	 * Set only while the service is connected. onDestroy uses it to decide whether to unbind.
	 */
	ScreenRecordService recordService;
	ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			recordService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			recordService = ((ScreenRecordService.LocalBinder) service).getService();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cast_screen);

		// finish only schedules the close, so the binding below still runs even when the URL was
		// missing.
		readIntentExtras();

		ButterKnife.bind(this);
	}


	public void readIntentExtras() {
		rtmpUrl = getIntent().getStringExtra("RTMP_URL");
		resolution = getIntent().getStringExtra("resolution");
		if (TextUtils.isEmpty(rtmpUrl)) {
			finish();
		}
	}

	/**
	 * Extras are written under "RTMP_URL" and "resolution", the keys that readIntentExtras reads
	 * back.
	 */
	public static void start(Activity activity, String rtmpUrl, String resolution) {
		Intent intent = new Intent();
		intent.setClass(activity, CastScreenActivity.class);
		intent.putExtra("RTMP_URL", rtmpUrl);
		intent.putExtra("resolution", resolution);
		activity.startActivity(intent);
	}

	@OnClick(R.id.bt_sure)
	public void onSureClick() {
		if (checkRecordPermission()) {
			startRecording();
		}
	}

	/**
	 * Returns true only when recording can start right now. On 6.0 and above that means
	 * RECORD_AUDIO is already granted; on 5.x it is always true; below 5.0 it is never true and a
	 * toast is shown. When it has to request the permission it returns false, and recording
	 * resumes from onRequestPermissionsResult under request code 2001.
	 */
	private boolean checkRecordPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int permissionState = checkSelfPermission(Manifest.permission.RECORD_AUDIO);
			if (permissionState != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[] {Manifest.permission.RECORD_AUDIO}, 2001);
				return false;
			}
			return true;
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			return true;
		} else {
			showToast("暂不支持5.0以下的系统");
			return false;
		}
	}

	@OnClick(R.id.bt_stop_cast_screen)
	public void onStopClick() {
		// The service is told to release with false before the screen closes; onDestroy then
		// unbinds.
		recordService.release(false);
		finish();
	}

	private void startRecording() {
		Intent intent = new Intent(this, ScreenRecordService.class);
		// The service reads "rtmp" and "resolution", not the key this activity was started with.
		intent.putExtra("rtmp", rtmpUrl);
		intent.putExtra("resolution", resolution);
		// BIND_AUTO_CREATE creates the service if it is not running. recordService is filled in
		// asynchronously by serviceConnection, and the success panel is shown without waiting for
		// that.
		bindService(intent, serviceConnection, BIND_AUTO_CREATE);
		showCastSuccess();
	}

	private void showCastSuccess() {
		btSure.setVisibility(View.GONE);
		View view = findViewById(R.id.rl_cast_screen_success);
		view.setVisibility(View.VISIBLE);
		view.setOnClickListener(null);
	}

	@Override
	public void onBackPressed() {
		// While the success panel is visible Back does nothing, so the stop button is the way out.
		if (findViewById(R.id.rl_cast_screen_success).isShown()) {
			return;
		}
		super.onBackPressed();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// On a grant, recording starts at once. On a denial, or an interrupted request, the
		// rationale dialog offers the settings screen instead.
		if (requestCode == 2001) {
			// grantResults is empty when the request was interrupted
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				startRecording();
			} else {
				showPermissionDialog(getString(R.string.record_audio_rationale), requestCode);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (recordService != null) {
			unbindService(serviceConnection);
		}
	}

	public void showPermissionDialog(String content, final int requestCode) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(content).setPositiveButton(R.string.base_settings, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				openAppSettings();
				dialog.dismiss();
			}
		}).setNegativeButton(R.string.base_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		// The dialog is not cancelable, so the user has to pick one of its two buttons.
		builder.setCancelable(false);
		builder.create().show();
	}

	private void openAppSettings() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_MAIN);
		// NEW_TASK together with CLEAR_TASK launches the settings component by class name in a
		// fresh task of its own.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.setClassName("com.android.settings", "com.android.settings.ManageApplications");
		startActivity(intent);
	}
}
