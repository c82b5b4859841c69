/*
 * Base fragment that inflates a subclass's layout once, binds its annotated views and runs
 * setupViews, then returns that same view on later calls.
 */
package com.ralvalor.basic.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.teltaria.framework.ui.BaseFragment;

public abstract class LayoutFragment extends BaseFragment {
    private View rootView ;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), null, false);
            ButterKnife.bind(this, rootView);
            setupViews();
        }
        // 防止无法 拦截事件
        rootView.setOnClickListener(null);
        return rootView;
    }


    public abstract int getLayoutId();

    public abstract void setupViews();
}
