/*
 * Wires a BaseLiveSettingsActivity to its inflated layout. The constructor looks up each required
 * view by id and stores ten of them in the activity's fields. It also attaches debounced click
 * listeners that forward to the activity's handlers for avatar, category, share, start-live,
 * message, help and settings. unbind reverses this exactly once: it nulls the activity fields and
 * then detaches every listener.
 */
package com.ralvalor.live.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.teltaria.framework.widgets.FrescoImage;
import com.ralvalor.live.R;

public class BaseLiveSettingsActivity_ViewBinding implements Unbinder {
	/**
	 * Activity being bound. unbind sets it to null, and that null is how a second unbind call is
	 * detected.
	 */
	private BaseLiveSettingsActivity target;

	/**
	 * These views carry the click listeners and are kept only so unbind can detach them. Five of
	 * them (share, start-live, message, help, settings) are not stored on the activity at all.
	 */
	private View avatarView;
	private View liveCategoryView;
	private View shareView;
	private View startLiveView;
	private View messageView;
	private View helpView;
	private View settingsView;

	public BaseLiveSettingsActivity_ViewBinding(final BaseLiveSettingsActivity target, View source) {
		this.target = target;

		View view;
		// findRequiredView throws an exception naming the quoted field and method description when
		// the id is absent from source. A layout missing any of these ids therefore cannot be
		// bound.
		view = Utils.findRequiredView(source, R.id.fl_avatar, "field 'flAvatar' and method 'onAvatarClick'");
		target.flAvatar = Utils.castView(view, R.id.fl_avatar, "field 'flAvatar'", FrescoImage.class);
		avatarView = view;
		// DebouncingOnClickListener ignores repeated clicks arriving in quick succession, so a
		// fast double tap reaches onAvatarClick once.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onAvatarClick();
			}
		});
		// findRequiredViewAsType does the lookup and the cast in one step and fails if the view is
		// missing or of another type. These views get no listener.
		target.etLiveTitle = Utils.findRequiredViewAsType(source, R.id.et_live_title, "field 'etLiveTitle'", EditText.class);
		target.rbLandscape = Utils.findRequiredViewAsType(source, R.id.rb_landscape, "field 'rbLandscape'", RadioButton.class);
		target.rbPortrait = Utils.findRequiredViewAsType(source, R.id.rb_portrait, "field 'rbPortrait'", RadioButton.class);
		target.rgScreenOrientation = Utils.findRequiredViewAsType(source, R.id.rg_screen_orientation, "field 'rgScreenOrientation'", RadioGroup.class);
		target.rbSd = Utils.findRequiredViewAsType(source, R.id.rb_sd, "field 'rbSd'", RadioButton.class);
		target.rbHd = Utils.findRequiredViewAsType(source, R.id.rb_hd, "field 'rbHd'", RadioButton.class);
		target.rbShd = Utils.findRequiredViewAsType(source, R.id.rb_shd, "field 'rbShd'", RadioButton.class);
		target.rgResolution = Utils.findRequiredViewAsType(source, R.id.rg_resolution, "field 'rgResolution'", RadioGroup.class);
		view = Utils.findRequiredView(source, R.id.tv_live_category, "field 'tvLiveCategory' and method 'onGameCategoryClick'");
		target.tvLiveCategory = Utils.castView(view, R.id.tv_live_category, "field 'tvLiveCategory'", TextView.class);
		liveCategoryView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onGameCategoryClick();
			}
		});
		// The share button has no activity field, so only the local reference is kept, for unbind
		// to clear its listener. The same holds for the next four buttons.
		view = Utils.findRequiredView(source, R.id.btn_share, "method 'onShowShareDialog'");
		shareView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onShowShareDialog();
			}
		});
		view = Utils.findRequiredView(source, R.id.btn_start_live, "method 'onStartLiveClick'");
		startLiveView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onStartLiveClick();
			}
		});
		view = Utils.findRequiredView(source, R.id.tv_message, "method 'onMessageClick'");
		messageView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onMessageClick();
			}
		});
		view = Utils.findRequiredView(source, R.id.tv_help, "method 'onHelpCenterClick'");
		helpView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onHelpCenterClick();
			}
		});
		view = Utils.findRequiredView(source, R.id.tv_settings, "method 'onSettingsClick'");
		settingsView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onSettingsClick();
			}
		});
	}

	@Override
	public void unbind() {
		// The target is copied to a local and the field is cleared first. A repeated unbind then
		// hits the null check and throws instead of touching the views twice.
		BaseLiveSettingsActivity target = this.target;
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		this.target = null;

		// Drops the activity's references to every bound view.
		target.flAvatar = null;
		target.etLiveTitle = null;
		target.rbLandscape = null;
		target.rbPortrait = null;
		target.rgScreenOrientation = null;
		target.rbSd = null;
		target.rbHd = null;
		target.rbShd = null;
		target.rgResolution = null;
		target.tvLiveCategory = null;

		// Removing each listener drops that view's hold on the anonymous listener, which captures
		// the target activity.
		avatarView.setOnClickListener(null);
		avatarView = null;
		liveCategoryView.setOnClickListener(null);
		liveCategoryView = null;
		shareView.setOnClickListener(null);
		shareView = null;
		startLiveView.setOnClickListener(null);
		startLiveView = null;
		messageView.setOnClickListener(null);
		messageView = null;
		helpView.setOnClickListener(null);
		helpView = null;
		settingsView.setOnClickListener(null);
		settingsView = null;
	}
}
