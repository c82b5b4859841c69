/*
 * Connects LiveStatisticsActivity to its layout. The constructor looks up the four statistics
 * TextViews and the close button, throwing if any is missing or of the wrong type. Close clicks go
 * through a debouncing listener to onCloseClick. This binding has no parent class, so unbind
 * clears everything itself.
 */
package com.ralvalor.live.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvalor.live.R;

public class LiveStatisticsActivity_ViewBinding implements Unbinder {
    private LiveStatisticsActivity target;

    private View closeView;

    public LiveStatisticsActivity_ViewBinding(final LiveStatisticsActivity target, View source) {
        this.target = target;

        target.mDurationView = Utils.findRequiredViewAsType(source, R.id.tv_duration, "field 'mDurationView'", TextView.class);
        target.mOnlineCountView = Utils.findRequiredViewAsType(source, R.id.tv_online_count, "field 'mOnlineCountView'", TextView.class);
        target.mIncomeView = Utils.findRequiredViewAsType(source, R.id.tv_income, "field 'mIncomeView'", TextView.class);
        target.mFansCountView = Utils.findRequiredViewAsType(source, R.id.tv_fans_count, "field 'mFansCountView'", TextView.class);
        View view;
        // The close button is not stored on the activity; it is kept here only so that unbind can
        // remove its listener.
        view = Utils.findRequiredView(source, R.id.iv_close, "method 'onCloseClick'");
        closeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCloseClick();
            }
        });
    }

    @Override
    public void unbind() {
        LiveStatisticsActivity target = this.target;
        // Clearing target first makes a repeated unbind fail with this exception.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mDurationView = null;
        target.mOnlineCountView = null;
        target.mIncomeView = null;
        target.mFansCountView = null;

        // Removing the listener drops its reference to the activity.
        closeView.setOnClickListener(null);
        closeView = null;
    }
}
