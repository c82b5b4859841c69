/*
 * Shows a dialog announcing that a user sent a gift. It shows the user's avatar, a message with
 * the gift part coloured, the task name, and a ten-second countdown on the status view that turns
 * into "完成". refreshUi reads taskData, so setTaskData must be called before the views are
 * initialised, or optString on a null object throws. If the countdown ends while the dialog is
 * closed, the timer shows this same fragment again with pendingComplete set, and the next
 * refreshUi shows the finished state without starting a new timer. The close icon dismisses at any
 * time; the status view dismisses only once it reads "完成".
 */
package com.ralvalor.live.anchortask.widgets.dialog;

import android.net.Uri;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.teltaria.framework.widgets.FrescoImage;
import com.ralvalor.live.R;

import org.json.JSONObject;

public class AnchorTaskStartPerformDialog extends BaseDialogFragment implements View.OnClickListener{

  @BindView(R.id.anchor_task_start_perform_close) ImageView mClose;
  @BindView(R.id.anchor_task_start_perform_avatar) FrescoImage mUserAvatar;
  @BindView(R.id.anchor_task_start_perform_nickname) TextView mUserName;
  @BindView(R.id.anchor_task_start_perform_taskname) TextView mTaskName;
  @BindView(R.id.anchor_task_start_perform_status) TextView mTaskStatus;

  private JSONObject taskData;
  private CountDownTimer countDownTimer;
  /**
   * Set only by the timer's onFinish just before the re-show; refreshUi reads it once and resets
   * it to false.
   */
  private boolean pendingComplete = false;


  @Override
  public int getLayoutId() {
    return R.layout.anchor_task_start_perform_dialog;
  }

  @Override
  public void initViews() {
    refreshUi();
  }

  public void setTaskData(JSONObject taskData) {
    this.taskData = taskData;
  }

  private void refreshUi() {
    String username = taskData.optString("nickname");
    String msg = username + "送出 " + taskData.optString("giftName") + " * " + taskData.optInt("count");
    SpannableStringBuilder msgStyle = new SpannableStringBuilder(msg);
    // "送出 " is three characters, so the colour starts right after it and runs to the end: for
    // "Ann", the span starts at 6 and "Ann送出 Rose * 2" colours "Rose * 2".
    msgStyle.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.task_start_perform)), username.length()+3, msg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

    // The "-big" suffix is appended to the stored avatar string as is, before it is parsed into a
    // Uri.
    mUserAvatar.setImageURI(Uri.parse(taskData.optString("avatar")+ "-big"));
    mUserName.setText(msgStyle);
    mTaskName.setText(taskData.optString("name"));
    mTaskStatus.setBackgroundResource(R.drawable.anchor_task_start_perform_time_bg);
    mClose.setOnClickListener(this);
    mTaskStatus.setOnClickListener(this);

    if (pendingComplete) {
      mTaskStatus.setText("完成");
      mTaskStatus.setBackgroundResource(R.drawable.anchor_task_start_perform_status_bg);
      pendingComplete = false;
    } else {
      // Ten seconds with a one-second tick; the "10s" label below has to match this value by hand.
      int duration = 10000;
      mTaskStatus.setText("10s");
      // Cancelling the old timer keeps a second refreshUi from leaving two timers writing to the
      // same label.
      if (countDownTimer != null) {
        countDownTimer.cancel();
        countDownTimer = null;
      }
      // Kept for the re-show: once the dialog is closed the fragment has no context any more.
      final FragmentActivity host = getActivity();
      countDownTimer = new CountDownTimer(duration, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
          // Integer division truncates, so 9500 ms left shows "9s".
          mTaskStatus.setText(millisUntilFinished / 1000 + "s");
        }

        @Override
        public void onFinish() {
          // 对话框已关闭时重新弹出并显示完成状态
          if (getDialog() == null) {
            // The flag must be set before show(), so that refreshUi takes the finished branch. It
            // shows again on the activity it was first shown on, unless that one is closing.
            if (host != null && !host.isFinishing()) {
              pendingComplete = true;
              AnchorTaskStartPerformDialog.this.show(host.getSupportFragmentManager(), "startPerformDialog");
            }
          } else {
            // The dialog is still showing, so the finished state is set in place with no re-show.
            mTaskStatus.setText("完成");
            mTaskStatus.setBackgroundResource(R.drawable.anchor_task_start_perform_status_bg);
          }
        }
      };

      countDownTimer.start();
    }
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.anchor_task_start_perform_close) {
      dismiss();
    } else if (v.getId() == R.id.anchor_task_start_perform_status) {
      // While the label still shows seconds, taps on the status view are ignored.
      if (mTaskStatus.getText().toString().equals("完成")) {
        dismiss();
      }
    }
  }
}
