/*
 * Binds CastScreenActivity's confirm button into its btSure field. It also routes debounced clicks
 * on the confirm and stop-cast buttons to onSureClick and onStopClick. unbind clears the field and
 * both listeners, and it throws if called a second time.
 */
package com.ralvalor.live.activity;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvalor.live.R;

public class CastScreenActivity_ViewBinding implements Unbinder {
	private CastScreenActivity target;

	private View sureView;
	private View stopCastScreenView;

	public CastScreenActivity_ViewBinding(final CastScreenActivity target, View source) {
		this.target = target;

		View view;
		view = Utils.findRequiredView(source, R.id.bt_sure, "field 'btSure' and method 'onSureClick'");
		target.btSure = Utils.castView(view, R.id.bt_sure, "field 'btSure'", Button.class);
		sureView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onSureClick();
			}
		});
		// The stop button has no field; only the local reference is kept so unbind can remove its
		// listener.
		view = Utils.findRequiredView(source, R.id.bt_stop_cast_screen, "method 'onStopClick'");
		stopCastScreenView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onStopClick();
			}
		});
	}

	@Override
	public void unbind() {
		CastScreenActivity target = this.target;
		// A null target means unbind already ran.
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		this.target = null;

		target.btSure = null;

		sureView.setOnClickListener(null);
		sureView = null;
		stopCastScreenView.setOnClickListener(null);
		stopCastScreenView = null;
	}
}
