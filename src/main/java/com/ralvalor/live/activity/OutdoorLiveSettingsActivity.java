/*
 * Setup screen for outdoor broadcasts. initPresenter creates a KsyLiveStreamer on glPreview with
 * the saved whitening value and the mirror flag, sets up cover uploads through an ImagePicker, and
 * loads the current cover status. The buttons switch cameras, toggle mirroring and open the beauty
 * dialog; the dialog's FilterParams events come back through onUpdateParams, which applies them
 * and stores two of them. onResume, onPause and onDestroy forward to the streamer without a null
 * check, so they depend on initPresenter having run first. startLiveRoom hands the camera side and
 * the mirror flag on to OutdoorLiveActivity.
 */
package com.ralvalor.live.activity;

import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.teltaria.framework.net.ApiSubscriber;
import com.teltaria.framework.widgets.FrescoImage;
import com.ralvalor.basic.bean.CoverInfo;
import com.ralvalor.basic.util.ImagePicker;
import com.ralvalor.live.KsyLiveStreamer;
import com.ralvalor.live.R;
import com.ralvalor.live.StreamProfile;
import com.ralvalor.live.StreamerBase;
import com.ralvalor.live.params.FilterParams;
import com.ralvalor.live.widgets.FilterBeautyDialogFragment;
import com.ralvalor.live.widgets.UploadCoverDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OutdoorLiveSettingsActivity extends BaseLiveSettingsActivity {
    /**
     * Created in initPresenter and released in onDestroy.
     */
    KsyLiveStreamer streamer;

    @BindView(R.id.gl_preview)
    GLSurfaceView glPreview;
    @BindView(R.id.fi_cover)
    FrescoImage fiCover;
    @BindView(R.id.tv_upload_review_status)
    TextView tvCoverStatus;
    @BindView(R.id.ib_mirror)
    ImageButton ibMirror;

    /**
     * Camera and gallery results reach it only because onActivityResult forwards them.
     */
    ImagePicker imagePicker;
    /**
     * 保留镜像状态，点击反转前后摄。
     */
    boolean isMirrored = true;

    /**
     * Replaced on each beauty-settings click and cleared on a camera switch.
     */
    FilterBeautyDialogFragment beautyDialog;


    @Override
    protected boolean isStatusBarPaddingEnabled() {
        return false;
    }

    @Override
    public void initData() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_outdoor_live_settings;
    }

    @Override
    public void initPresenter() {
        imagePicker = new ImagePicker(this);
        imagePicker.setCallback(new ImagePicker.ImagePickCallback() {
            @Override
            public void onImagePicked(String path) {
                // Uploads the picked file as the cover. A progress dialog stays up from
                // subscription until the upload finishes or fails.
                liveManager.uploadCover(path, OutdoorLiveSettingsActivity.this)
                        .doOnSubscribe(new Consumer<Disposable>() {
                            @Override
                            public void accept(Disposable d) {
                                // With subscribeOn(io) further down the chain, doOnSubscribe runs
                                // on the IO thread, so the dialog has to be posted to the UI
                                // thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showProgressDialog("上传中...");
                                    }
                                });
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .compose(lifecycle())
                        .doAfterTerminate(new Action() {
                            @Override
                            public void run() {
                                // Runs after both success and error, so the progress dialog never
                                // stays open.
                                dismissProgressDialog();
                            }
                        })
                        .subscribe(new ApiSubscriber<CoverInfo>() {
                            @Override
                            public void onNext(CoverInfo data) {
                                super.onNext(data);
                                showCoverInfo(data);
                            }

                            @Override
                            public void onError(Throwable e) {
                                super.onError(e);
                                showToast(e.getMessage());
                                // A fresh CoverInfo recomputes the status label from its default
                                // status, and the image only changes if it carries a cover URL.
                                showCoverInfo(new CoverInfo());

                            }
                        });
            }
        });
        streamer = new KsyLiveStreamer(StreamProfile.createDefault(), this, glPreview);
        // Whitening comes from "key_white_progress", defaulting to 50; onUpdateParams writes the
        // same key, and the beauty dialog starts from it.
        streamer.setRuddy(preferences.getInt("key_white_progress", 50));
        streamer.setFrontMirror(isMirrored);
        // Shows the cover already on record; a failure leaves the cover views as they are, apart
        // from ApiSubscriber's default error handling.
        liveManager.getCoverInfo().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).compose(lifecycle()).subscribe(new ApiSubscriber<CoverInfo>() {
            @Override
            public void onNext(CoverInfo data) {
                super.onNext(data);
                showCoverInfo(data);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });
    }

    @Override
    public void startLiveRoom(Bundle extra) {
        Intent intent = new Intent();
        intent.setClass(this, OutdoorLiveActivity.class);
        // The caller's bundle is changed in place to add the camera side and the mirror flag, so
        // the live room opens with the same setup as this preview.
        extra.putBoolean("isFront", streamer.isFrontCamera());
        extra.putBoolean("isMirror", isMirrored);
        intent.putExtras(extra);
        startActivity(intent);
    }

    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, OutdoorLiveSettingsActivity.class);
        context.startActivity(intent);
    }

    /**
     * Status 0 shows the verification prompt, 2 shows the failed-review text, and any other value
     * (for example 1) hides the label. The image is only replaced when the cover URL is not empty.
     */
    private void showCoverInfo(CoverInfo data) {
        int status = data.getStatus();
        if (!TextUtils.isEmpty(data.getCoverImg())) {
            fiCover.setImageURI(data.getCoverImg());
        }
        if (status == 0 || status == 2) {
            tvCoverStatus.setVisibility(View.VISIBLE);
            if (status == 2) {
                tvCoverStatus.setText("审核失败重新上传");
            } else {
                tvCoverStatus.setText(R.string.cover_verify_prompt);

            }
        } else {
            tvCoverStatus.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.fi_cover)
    public void onUploadCoverClick() {

        UploadCoverDialog dialog = UploadCoverDialog.create(this);
        dialog.setActionListener(new UploadCoverDialog.CoverActionListener() {
            @Override
            public void onTakePhoto() {
                imagePicker.takePhoto();
            }

            @Override
            public void onSelectAlbum() {
                imagePicker.pickFromGallery();
            }

            @Override
            public void onCancel() {
            }
        }).show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        streamer.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker recognises its own request codes; other results pass through untouched.
        imagePicker.handleActivityResult(requestCode, resultCode, data);
    }

    @OnClick(R.id.ib_camera_switch)
    public void onSwitchCameraClick() {
        // After the toggle, the mirror button appears only for the front camera. The back camera
        // gets mirroring off, but isMirrored is kept: for example, with isMirrored false,
        // switching to the back camera and then to the front again applies setFrontMirror(false)
        // from the flag.
        streamer.toggleFacing();
        if (streamer.isFrontCamera()) {
            ibMirror.setVisibility(View.VISIBLE);
        } else {
            ibMirror.setVisibility(View.GONE);
        }
        if (streamer.isFrontCamera()) {
            streamer.setFrontMirror(isMirrored);
        } else {
            streamer.setFrontMirror(false);
        }
        // The dialog is dropped because it was set up for the previous camera; a new one is built
        // on the next click.
        beautyDialog = null;
    }

    @OnClick(R.id.ib_mirror)
    public void onMirrorClick() {
        isMirrored = !isMirrored;
        // Applied directly; on the back camera the button is hidden, so this runs for the front
        // camera.
        streamer.setFrontMirror(isMirrored);
    }

    @OnClick(R.id.ib_beauty_settings)
    public void onBeautySettingsClick() {
        beautyDialog = new FilterBeautyDialogFragment();
        // range[0] and range[1] are passed as the upper and lower brightness (exposure) bounds.
        int[] range = streamer.getExposureRange();
        beautyDialog.setBrightnessRange(range[0], range[1]);
        // The dialog opens with the saved whitening (default 50), the saved exposure and the
        // shared StreamerBase.filterType.
        beautyDialog.setFilterParams(preferences.getInt("key_white_progress", 50),
                preferences.getInt("key_exposure_progress"), StreamerBase.filterType);
        beautyDialog.show(getSupportFragmentManager(), "");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateParams(FilterParams params) {
        // The param type picks the setting: 1 is filter type, 2 is exposure and 3 is whitening
        // (ruddy). Other values are ignored. Exposure and whitening are persisted so the next
        // dialog starts from them.
        switch (params.getParamType()) {
            case 1:
                // The filter type is applied to the stream only and is not saved in preferences.
                streamer.setFilterType(params.getFilterType());
                break;
            case 2:
                // 美颜仅用来设置曝光
                streamer.setExposureCompensation(params.getExposure());
                // Saved under the key that onBeautySettingsClick reads when it opens the next
                // dialog.
                preferences.setInt("key_exposure_progress", params.getExposure());
                break;
            case 3:
                streamer.setRuddy(params.getRuddy());
                preferences.setInt("key_white_progress", params.getRuddy());
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        streamer.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // super.onDestroy runs first; the streamer is not used after it is released.
        streamer.release();
    }
}
