/*
 * Bottom dialog with two tabs. One page is a BeautyParamsFragment set up with the beauty level,
 * brightness range and brightness level, and the other is a FilterFragment. Callers chain
 * setFilterParams and setBrightnessRange before the view is created, because onCreateView reads
 * those fields when it builds the pages. onStart then stretches the window to the screen width and
 * pins it to the bottom at the height set in onCreateView.
 */
package com.ralvalor.live.widgets;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.teltaria.framework.common.DisplayUtil;
import com.teltaria.framework.dialog.BaseDialogFragment;
import com.ralvalor.live.R;
import com.ralvalor.live.filter.FilterType;
import com.ralvalor.live.fragment.BeautyParamsFragment;
import com.ralvalor.live.fragment.FilterFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FilterBeautyDialogFragment extends BaseDialogFragment {

    /**
     * Kept across onCreateView calls so the inflated layout is reused, although it is bound and
     * given a new adapter each time.
     */
    View rootView = null;

    /**
     * Used when setFilterParams is never called. The brightness level then stays 0 and filterType
     * stays null.
     */
    private int beautifyLevel = 80;
    private int brightnessLevel = 0;
    private int dialogHeight = 0;
    private FilterType filterType;
    @BindView(R.id.tl_nav)
    TabLayout tlNav;
    @BindView(R.id.vp_container)
    ViewPager vpContainer;

    /**
     * Page titles come from a fixed two-item list in the same order as the fragments, so position
     * 0 is the beauty page and position 1 is the filter page. getCount follows the fragment list,
     * so that list must not hold more items than there are titles.
     */
    static class FilterPagerAdapter extends FragmentPagerAdapter {

        List<String> pageTitles = Arrays.asList("美颜", "滤镜");
        List<Fragment> fragments;

        public FilterPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses a translucent theme without a title bar, so only the layout is drawn over the
        // screen behind it.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar);
    }

    /**
     * Both bounds stay 0 unless setBrightnessRange is called. They are passed on to
     * BeautyParamsFragment as given.
     */
    private int brightnessMax;
    private int brightnessMin;


    /**
     * Returns this for chaining. It takes effect only if called before onCreateView.
     */
    public FilterBeautyDialogFragment setFilterParams(int beautifyLevel, int brightnessLevel, FilterType filterType) {
        this.filterType = filterType;
        this.beautifyLevel = beautifyLevel;
        this.brightnessLevel = brightnessLevel;
        return this;
    }

    /**
     * The maximum comes before the minimum in both the parameters and the fragment's configure
     * call.
     */
    public FilterBeautyDialogFragment setBrightnessRange(int brightnessMax, int brightnessMin) {
        this.brightnessMax = brightnessMax;
        this.brightnessMin = brightnessMin;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = getLayoutInflater().inflate(R.layout.popupwindow_beauty_filter_settings_layout, null);
        }

        ButterKnife.bind(this, rootView);
        setupViewPager();
        // Stored here and read in onStart, which runs after the view is created.
        dialogHeight = DisplayUtil.dpToPx(205);
        getDialog().setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        // If the dialog has no window, the default layout is kept.
        if (window == null) {
            return;
        }
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        Context context = getContext();
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        ViewGroup.LayoutParams layoutParams = window.getAttributes();

        // After onCreateView this is always 205 dp in pixels. The other branch keeps the height
        // already in the window attributes.
        if (dialogHeight > 0) {
            window.setLayout(displayMetrics.widthPixels, dialogHeight);
        } else {
            window.setLayout(displayMetrics.widthPixels, layoutParams.height);
        }
    }

    private void setupViewPager() {
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(BeautyParamsFragment.newInstance().configure(beautifyLevel, brightnessMax, brightnessMin, brightnessLevel));

        FilterFragment filterFragment = FilterFragment.newInstance();
        // A null type leaves the FilterFragment with its own initial selection.
        if (filterType != null) {
            filterFragment.setFilterType(filterType);
        }
        fragments.add(filterFragment);

        // The child fragment manager owns these pages, so they follow the dialog's lifecycle.
        FilterPagerAdapter adapter = new FilterPagerAdapter(getChildFragmentManager(), fragments);
        // The tabs are filled from the adapter's titles once the adapter is attached on the next
        // line.
        tlNav.setupWithViewPager(vpContainer);
        vpContainer.setAdapter(adapter);
    }
}
