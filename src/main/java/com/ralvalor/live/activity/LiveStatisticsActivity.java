/*
 * Summary screen for a LiveStatistics object passed in the intent. onCreate fills in duration,
 * online count, income and fan count, formatting the numbers with NumberUtil. It then loads the
 * room info on an IO thread and, on the main thread, replaces the fan count with the room's
 * follows count. The close button finishes the activity.
 */
package com.ralvalor.live.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.teltaria.framework.common.NumberUtil;
import com.teltaria.framework.net.ApiSubscriber;
import com.ralvalor.basic.activity.BasicBusinessActivity;
import com.ralvalor.live.LiveDataManager;
import com.ralvalor.live.R;
import com.ralvalor.live.bean.LiveRoomInfo;
import com.ralvalor.live.bean.LiveStatistics;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class LiveStatisticsActivity extends BasicBusinessActivity {

    @BindView(R.id.tv_duration)
    TextView mDurationView;
    @BindView(R.id.tv_online_count)
    TextView mOnlineCountView;
    @BindView(R.id.tv_income)
    TextView mIncomeView;
    @BindView(R.id.tv_fans_count)
    TextView mFansCountView;


    /**
     * The extra key "statistics" must match the one read in onCreate; LiveStatistics travels as a
     * Parcelable.
     */
    public static void start(Context context, LiveStatistics data) {
        Intent intent = new Intent();
        intent.setClass(context, LiveStatisticsActivity.class);
        intent.putExtra("statistics", data);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_statistics);
        // Binding has to follow setContentView so the annotated views can be found.
        ButterKnife.bind(this);
        LiveStatistics data = getIntent().getParcelableExtra("statistics");
        // Without the extra, the labels keep their layout text, but the room-info request below
        // still runs.
        if (data != null) {
            mDurationView.setText(data.getDuration());
            mOnlineCountView.setText(NumberUtil.formatCount(data.getOnlineCount()));
            mIncomeView.setText(NumberUtil.formatCount(data.getIncome()));
            mFansCountView.setText(NumberUtil.formatCount(data.getFansCount()));
        }

        // The fan count from the intent is only provisional: when the room info arrives it is
        // overwritten with getFollows(). Results are observed on the main thread because they
        // touch a TextView.
        LiveDataManager.getInstance().getLiveRoomInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(lifecycle())
                .subscribe(new ApiSubscriber<LiveRoomInfo>() {
                    @Override
                    public void onNext(LiveRoomInfo data) {
                        mFansCountView.setText(NumberUtil.formatCount(data.getFollows()));
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors get only ApiSubscriber's default handling, and the fan count from
                        // the intent stays on screen.
                        super.onError(e);
                    }
                });
    }

    @OnClick(R.id.iv_close)
    void onCloseClick() {
        finish();
    }
}
