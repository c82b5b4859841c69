/*
 * Template base for fragments. onCreate calls readArguments and then initData. The first
 * onCreateView inflates getLayoutId and then calls initViews and setListeners, in that order. The
 * inflated view is cached in rootView and returned again by later onCreateView calls.
 */
package com.ralvalor.live.lm.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class AbsFragment extends Fragment {
    protected View rootView;

    public AbsFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read before initData so data setup can rely on them.
        this.readArguments(this.getArguments());
        this.initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up and listeners attached only on the first call, so a subclass's
        // initViews and setListeners run once per fragment instance even when the framework asks
        // for the view again.
        if (this.rootView == null) {
            // Passing false for attachToRoot leaves attaching to the framework, which adds the
            // returned view to container itself.
            this.rootView = inflater.inflate(this.getLayoutId(), container, false);
            this.initViews();
            this.setListeners();
        } else {
            // reuse the already inflated view, detaching it from its old parent
            ViewGroup parent = (ViewGroup) this.rootView.getParent();
            if (parent != null) {
                parent.removeView(this.rootView);
            }
        }

        return this.rootView;
    }

    protected abstract int getLayoutId();

    protected abstract void readArguments(Bundle bundle);

    protected abstract void initData();

    protected abstract void initViews();

    protected abstract void setListeners();
}
