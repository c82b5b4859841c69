/*
 * Lets the user choose how to recover a password, by phone or by email, for the account passed in
 * the fragment's arguments. setupViews reads the "account", "email" and "mobile" strings, shows
 * the account and disables whichever option has no value. Each option's click writes a "type" into
 * that same arguments Bundle and posts it on the default EventBus as a BundleEvent with code 1, so
 * a subscriber elsewhere decides which page comes next.
 */
package com.ralvalor.basic.fragment.retrievepassword;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.ralvalor.basic.R;
import com.ralvalor.basic.event.BundleEvent;
import com.ralvalor.basic.fragment.LayoutFragment;
import com.ralvalor.basic.widget.ItemView;

import org.greenrobot.eventbus.EventBus;

public class RetrieveWayPageFragment extends LayoutFragment {

    String account = "";

    @BindView(R.id.retrieve_way_account)
    TextView retrieveWayAccount;
    @BindView(R.id.retrieve_way_phone)
    ItemView retrieveWayPhone;
    @BindView(R.id.retrieve_way_mail)
    ItemView retrieveWayMail;

    /**
     * This is the fragment's own arguments object, so the "type" written by the click handlers
     * stays in it.
     */
    Bundle arguments;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_retrieve_way_layout;
    }

    @Override
    public void setupViews() {
        // Without arguments, both options stay enabled and the label shows "".
        if (getArguments() != null) {
            arguments = getArguments();
            account = arguments.getString("account", "");
            String mail = arguments.getString("email", "");
            if (TextUtils.isEmpty(mail)) {
                retrieveWayMail.setEnabled(false);
            }
            String phone = arguments.getString("mobile", "");
            if (TextUtils.isEmpty(phone)) {
                retrieveWayPhone.setEnabled(false);
            }
        }
        retrieveWayAccount.setText(account);
    }

    public static RetrieveWayPageFragment newInstance(Bundle arg) {
        RetrieveWayPageFragment fragment = new RetrieveWayPageFragment();
        fragment.setArguments(arg);
        return fragment;
    }

    @OnClick(R.id.retrieve_way_phone)
    public void entryPhoneVerifyPage() {
        // With no arguments the event still goes out, carrying a null Bundle; a later click
        // overwrites the earlier "type".
        if (arguments != null) {
            arguments.putString("type", "mobile");
        }
        BundleEvent event = new BundleEvent(1, arguments);
        EventBus.getDefault().post(event);
    }

    @OnClick(R.id.retrieve_way_mail)
    public void entryEmailVerifyPage() {
        if (arguments != null) {
            arguments.putString("type", "email");
        }
        BundleEvent event = new BundleEvent(1, arguments);
        EventBus.getDefault().post(event);
    }

}
