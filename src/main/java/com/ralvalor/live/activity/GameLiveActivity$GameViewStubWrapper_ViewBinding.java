/*
 * Binds the four switch icons of GameLiveActivity's game overlay (message, secret, mute and
 * floating ball) into the wrapper's ImageView fields. It attaches debounced click listeners that
 * call the wrapper's matching handlers. Each view is looked up once, cast to ImageView, and kept
 * again in a private field so unbind can detach its listener. unbind works once: it clears the
 * target, nulls the four wrapper fields and removes all four listeners.
 */
package com.ralvalor.live.activity;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvalor.live.R;

public class GameLiveActivity$GameViewStubWrapper_ViewBinding implements Unbinder {
	/**
	 * The bind target is the inner wrapper rather than the activity, and unbind nulls it.
	 */
	private GameLiveActivity.GameViewStubWrapper target;

	private View messageView;
	private View secretView;
	private View muteView;
	private View floatingBallView;

	public GameLiveActivity$GameViewStubWrapper_ViewBinding(final GameLiveActivity.GameViewStubWrapper target, View source) {
		this.target = target;

		View view;
		// A missing id, or a view that is not an ImageView, makes construction fail with an
		// exception naming the quoted field. The same holds for the other three switches.
		view = Utils.findRequiredView(source, R.id.iv_game_message_switch, "field 'mMessageView' and method 'onMessageClick'");
		target.mMessageView = Utils.castView(view, R.id.iv_game_message_switch, "field 'mMessageView'", ImageView.class);
		messageView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onMessageClick();
			}
		});
		view = Utils.findRequiredView(source, R.id.iv_secret_switch, "field 'mSecretView' and method 'onSecretClick'");
		target.mSecretView = Utils.castView(view, R.id.iv_secret_switch, "field 'mSecretView'", ImageView.class);
		secretView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onSecretClick();
			}
		});
		view = Utils.findRequiredView(source, R.id.iv_mute_switch, "field 'mMuteView' and method 'onMuteClick'");
		target.mMuteView = Utils.castView(view, R.id.iv_mute_switch, "field 'mMuteView'", ImageView.class);
		muteView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onMuteClick();
			}
		});
		view = Utils.findRequiredView(source, R.id.iv_floating_ball_switch, "field 'mFloatingBallView' and method 'onFloatingBallClick'");
		target.mFloatingBallView = Utils.castView(view, R.id.iv_floating_ball_switch, "field 'mFloatingBallView'", ImageView.class);
		floatingBallView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onFloatingBallClick();
			}
		});
	}

	@Override
	public void unbind() {
		GameLiveActivity.GameViewStubWrapper target = this.target;
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		// Clearing target before anything else makes a second unbind throw at the null check
		// above.
		this.target = null;

		target.mMessageView = null;
		target.mSecretView = null;
		target.mMuteView = null;
		target.mFloatingBallView = null;

		messageView.setOnClickListener(null);
		messageView = null;
		secretView.setOnClickListener(null);
		secretView = null;
		muteView.setOnClickListener(null);
		muteView = null;
		floatingBallView.setOnClickListener(null);
		floatingBallView = null;
	}
}
