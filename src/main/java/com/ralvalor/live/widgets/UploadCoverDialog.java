/*
 * Bottom dialog offering three choices: take a photo, pick from the album, or cancel. Each click
 * is forwarded to the optional CoverActionListener and then dismisses the dialog. Callers chain
 * create and setActionListener.
 */
package com.ralvalor.live.widgets;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.teltaria.framework.common.DisplayUtil;
import com.teltaria.framework.dialog.BaseDialog;
import com.ralvalor.live.R;

public class UploadCoverDialog extends BaseDialog {

    private CoverActionListener actionListener;

    public static UploadCoverDialog create(Context context) {
        return new UploadCoverDialog(context);
    }

    public UploadCoverDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The transparent window background leaves only the layout visible.
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        setContentView(R.layout.bottom_dialog_upload_cover);
        // Fixes the dialog height at 223 dp in pixels.
        setDialogHeight(DisplayUtil.dpToPx(223f));
        // Binds the click handlers after setContentView, once the views exist.
        ButterKnife.bind(this);
    }

    @OnClick({R.id.tv_take_photo, R.id.tv_select_album, R.id.tv_cancel})
    public void onClick(View view) {
        // With no listener set, a click only dismisses the dialog.
        if (actionListener != null) {
            if (view.getId() == R.id.tv_take_photo) {
                actionListener.onTakePhoto();
            } else if (view.getId() == R.id.tv_select_album) {
                actionListener.onSelectAlbum();
            } else if (view.getId() == R.id.tv_cancel) {
                actionListener.onCancel();
            }
        }
        // Every click dismisses, including one on cancel after onCancel has run.
        dismiss();
    }

    public UploadCoverDialog setActionListener(CoverActionListener actionListener) {
        this.actionListener = actionListener;
        return this;
    }

    /**
     * Exactly one of these methods is called per click, and only when a listener is set.
     */
    public interface CoverActionListener {
        void onTakePhoto();

        void onSelectAlbum();

        void onCancel();
    }
}
