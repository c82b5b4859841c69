/*
 * Lets the user pick the real-name check method before the identity form opens. The isArtificial
 * flag starts from the intent extra and is flipped by the switch line, and both labels are redrawn
 * after every flip. The start button passes the current value on to PersonalInformationActivity
 * and finishes this screen.
 */
package com.ralvalor.basic.activity.register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralvalor.basic.R;
import com.ralvalor.basic.activity.BasicBusinessActivity;

/**
 * 实名认证: an anchor must pass the real-name check first. The button goes to the identity form
 * (PersonalInformationActivity) by the chosen way, Zhima credit or manual review; the line below it
 * switches to the other way.
 */
public class RealNameVerifiedActivity extends BasicBusinessActivity {
    /**
     * The current choice: false is the credit method and true is manual review. It is read at the
     * moment the start button is tapped.
     */
    private boolean isArtificial;

    /** isArtificial: start with the manual review instead of Zhima credit. */
    public static void start(Context context, boolean isArtificial) {
        Intent intent = new Intent();
        intent.setClass(context, RealNameVerifiedActivity.class);
        intent.putExtra("isArtificial", isArtificial);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_name_verified);
        setNavigationTitle(R.string.verified_title);
        // When the extra is missing the screen starts on the credit method.
        isArtificial = getIntent().getBooleanExtra("isArtificial", false);
        final TextView wayView = (TextView) findViewById(R.id.tv_verified_way);
        final TextView switchView = (TextView) findViewById(R.id.tv_verified_switch);
        showWay(wayView, switchView);
        switchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flip first and redraw after, so both texts always match the new value.
                isArtificial = !isArtificial;
                showWay(wayView, switchView);
            }
        });
        findViewById(R.id.bt_verified_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(RealNameVerifiedActivity.this, PersonalInformationActivity.class);
                intent.putExtra("isArtificial", isArtificial);
                startActivity(intent);
                // This screen is finished, so back from the form returns to the screen that opened
                // this one.
                finish();
            }
        });
    }

    private void showWay(TextView wayView, TextView switchView) {
        wayView.setText(isArtificial ? R.string.verified_way_artificial : R.string.verified_way_zhima);
        // The switch line always names the method not currently chosen, e.g. on manual review it
        // offers the credit method.
        switchView.setText(isArtificial ? "或使用【芝麻信用】认证" : "或使用【人工审核】认证");
    }
}
