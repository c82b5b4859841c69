/*
 * Runs the multi-step password recovery flow inside one fragment container. It starts with the
 * main page, then swaps pages when a BundleEvent arrives on the default EventBus. Each later step
 * replaces the container content and is pushed on the back stack, so back walks through earlier
 * steps. The activity registers with the bus in onCreate and unregisters in onDestroy. It passes
 * one shared UserApi to the pages that call it.
 */
package com.ralvalor.basic.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import butterknife.ButterKnife;

import com.ralvalor.basic.R;
import com.ralvalor.basic.api.UserApi;
import com.ralvalor.basic.event.BundleEvent;
import com.ralvalor.basic.fragment.retrievepassword.RetrieveMainPageFragment;
import com.ralvalor.basic.fragment.retrievepassword.RetrieveSetupPageFragment;
import com.ralvalor.basic.fragment.retrievepassword.RetrieveSuccessPageFragment;
import com.ralvalor.basic.fragment.retrievepassword.RetrieveVerifyPageFragment;
import com.ralvalor.basic.fragment.retrievepassword.RetrieveWayPageFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RetrievePasswordActivity extends BasicBusinessActivity {

    /**
     * Obtained once in onCreate and handed to the main, verify and setup pages; the way and
     * success pages do not receive it.
     */
    UserApi userApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_retrieve_password_layout);
        ButterKnife.bind(this);
        // Registration must come before any page can post a BundleEvent, and it is paired with the
        // unregister in onDestroy so the bus drops the activity when it dies.
        EventBus.getDefault().register(this);

        userApi = UserApi.ApiHolder.getInstance();

        RetrieveMainPageFragment mainPageFragment = RetrieveMainPageFragment.newInstance(userApi, null);
        // The first page is added rather than replaced and is not put on the back stack, so back
        // from it finishes the activity.
        getSupportFragmentManager().beginTransaction().add(R.id.fl_container, mainPageFragment, "RetrieveMainPage").commit();

        setNavigationTitle(R.string.retrieve_password);
        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Runs on the main thread, so fragment transactions and title changes can be made here. Code 0
     * shows the way page, 1 the verify page, 2 the setup page and 3 the success page; other codes
     * are ignored. For example, code 2 sets the setup title, hides the keyboard and builds the
     * setup page from the event bundle.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRetrieveEvent(BundleEvent event) {
        switch (event.getCode()) {
            case 0:
                hideKeyboard();
                showWayPage(event.getBundle());
                break;
            case 1:
                hideKeyboard();
                showVerifyPage(event.getBundle());
                break;
            case 2:
                setNavigationTitle(R.string.retrieve_title_setup);
                hideKeyboard();
                showSetupPage(event.getBundle());
                break;
            case 3:
                setNavigationTitle(R.string.retrieve_title_success);
                showSuccessPage();
                break;
            default:
        }
    }

    private void showWayPage(Bundle data) {
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container,
                RetrieveWayPageFragment.newInstance(data)).addToBackStack("RetrieveWayPage").commit();
    }

    private void showVerifyPage(Bundle data) {
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container,
                RetrieveVerifyPageFragment.newInstance(userApi, data)).addToBackStack("RetrieveVerify").commit();
    }

    private void showSetupPage(Bundle data) {
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container,
                RetrieveSetupPageFragment.newInstance(userApi, data)).addToBackStack("RetrieveSetup").commit();
    }

    private void showSuccessPage() {
        RetrieveSuccessPageFragment successFragment = new RetrieveSuccessPageFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_container,
                successFragment).addToBackStack("RetrieveSuccess").commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 隐藏软键盘
     */
    @Override
    public void hideKeyboard() {
        // Acts only while the input method is active, and returns quietly when nothing has focus
        // or the focused view has no window token, since hiding needs that token.
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            View v = getCurrentFocus();

            if (null == v) return;

            IBinder iBinder = v.getWindowToken();

            if (null == iBinder) return;

            imm.hideSoftInputFromWindow(iBinder, 0);
        }
    }
}
