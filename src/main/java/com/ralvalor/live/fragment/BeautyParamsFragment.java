/*
 * Shows two sliders, beauty and brightness, and posts a FilterParams event on EventBus each time
 * the user moves one. Starting values come from configure(), which must run before the view is
 * first created, because the sliders are set up only on first inflation. The brightness slider
 * works on a range shifted to start at zero, spanning brightnessMax minus brightnessMin.
 */
package com.ralvalor.live.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.teltaria.framework.ui.BaseFragment;
import com.ralvalor.live.R;
import com.ralvalor.live.params.FilterParams;

import org.greenrobot.eventbus.EventBus;

public class BeautyParamsFragment extends BaseFragment {

    public static BeautyParamsFragment newInstance() {
        return new BeautyParamsFragment();
    }

    @BindView(R.id.sb_beautify)
    SeekBar sbBeautify;
    @BindView(R.id.sb_brightness)
    SeekBar sbBrightness;

    /**
     * The beauty slider's starting value; 80 unless configure() replaces it.
     */
    private int beautifyProgress = 80;
    private int brightnessMax;
    private int brightnessMin;
    private int brightnessProgress = 0;

    View rootView = null;
    Unbinder unbinder;

    public BeautyParamsFragment configure(int beautifyProgress, int brightnessMax, int brightnessMin, int brightnessProgress) {
        this.beautifyProgress = beautifyProgress;
        this.brightnessMax = brightnessMax;
        this.brightnessMin = brightnessMin;
        this.brightnessProgress = brightnessProgress;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and kept. Later calls bind it again (onDestroyView unbound it)
        // and return it without re-inflating or re-running setup.
        if (rootView == null) {
            rootView = getLayoutInflater().inflate(R.layout.beauty_layout, null);
            unbinder = ButterKnife.bind(this, rootView);
            setupSeekBars();
        } else {
            unbinder = ButterKnife.bind(this, rootView);
        }
        return rootView;
    }

    private void setupSeekBars() {
        sbBeautify.setProgress(beautifyProgress);
        sbBrightness.setMax(brightnessMax - brightnessMin);
        // A brightnessProgress of 0 counts as unset and puts the thumb at -brightnessMin, where
        // zero falls on the shifted scale. For example, with min -50 and max 50 the bar runs
        // 0..100 and starts at 50. Any other configured value is used as it is, already on the
        // shifted scale.
        if (brightnessProgress == 0) {
            sbBrightness.setProgress(-brightnessMin);
        } else {
            sbBrightness.setProgress(brightnessProgress);
        }

        // Both bars share one listener, which tells them apart by object identity.
        sbBrightness.setOnSeekBarChangeListener(seekBarListener);
        sbBeautify.setOnSeekBarChangeListener(seekBarListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags post events, so the setProgress calls made during setup send
            // nothing.
            if (fromUser) {
                FilterParams params = new FilterParams();
                if (seekBar == sbBeautify) {
                    params.setRuddy(progress);
                    // The param type differs per source: 3 for this bar, 2 for the other bar, 1
                    // from FilterFragment. The progress is posted raw, without adding
                    // brightnessMin back.
                    params.setParamType(3);
                } else {
                    params.setExposure(progress);
                    params.setParamType(2);
                }
                EventBus.getDefault().post(params);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };
}
