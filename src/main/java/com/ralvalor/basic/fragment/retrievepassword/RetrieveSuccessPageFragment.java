/*
 * Shows the success layout, and its button closes the host activity.
 */
package com.ralvalor.basic.fragment.retrievepassword;

import butterknife.OnClick;

import com.ralvalor.basic.R;
import com.ralvalor.basic.fragment.LayoutFragment;

/**
 * Last page: the password is changed. The button closes the retrieve screen, back to the login.
 */
public class RetrieveSuccessPageFragment extends LayoutFragment {

    @Override
    public int getLayoutId() {
        return R.layout.fragment_retrieve_page_success;
    }

    /**
     * The layout needs no setup beyond the click binding.
     */
    @Override
    public void setupViews() {
    }

    @OnClick(R.id.retrieve_success_button)
    public void reLogin() {
        // getActivity is null once the fragment is detached, so a late click does nothing.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
