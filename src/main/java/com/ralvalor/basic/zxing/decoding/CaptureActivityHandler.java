/*
 * Drives the scan loop on the main looper. The constructor starts a decode thread, starts the
 * preview and makes the first frame and focus requests. Frames go straight to the decode thread; a
 * DECODE_FAILED reply asks for the next frame, and a DECODE_SUCCEEDED reply stops the loop and
 * hands the result to the activity. The state field gates focus requests and restarts, and
 * quitSynchronously ends everything before the activity goes away.
 */
package com.ralvalor.basic.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.ralvalor.basic.activity.QRCaptureActivity;
import com.ralvalor.basic.zxing.camera.CameraManager;

import java.util.Vector;

/**
 * The scanner's state on the main thread: keeps asking the camera for frames and focus, has the
 * decode thread read each frame, and gives the first result to the activity.
 */
public final class CaptureActivityHandler extends Handler {
    static final int AUTO_FOCUS = 1;
    static final int DECODE = 2;
    static final int DECODE_SUCCEEDED = 3;
    static final int DECODE_FAILED = 4;
    static final int QUIT = 5;
    static final String BARCODE_BITMAP = "barcode_bitmap";

    /**
     * PREVIEW while frames are being decoded, SUCCESS after a result or before the first request,
     * DONE after quitSynchronously.
     */
    private enum State { PREVIEW, SUCCESS, DONE }

    private final QRCaptureActivity activity;
    private final DecodeThread decodeThread;
    private State state;

    public CaptureActivityHandler(QRCaptureActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        super(Looper.getMainLooper());
        this.activity = activity;
        decodeThread = new DecodeThread(this, decodeFormats, characterSet);
        decodeThread.start();
        // Starting in SUCCESS is what lets restartPreviewAndDecode run the first round, since it
        // acts only from that state.
        state = State.SUCCESS;
        CameraManager.getInstance().startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case AUTO_FOCUS:
                // Focus is re-requested only while scanning, so the delayed AUTO_FOCUS messages
                // stop once a result arrives or the scanner quits.
                if (state == State.PREVIEW) {
                    CameraManager.getInstance().requestAutoFocus(this, AUTO_FOCUS);
                }
                break;
            case DECODE_SUCCEEDED:
                // No new frame is requested after a success, so decoding pauses until something
                // restarts it.
                state = State.SUCCESS;
                Bundle bundle = message.getData();
                Bitmap barcode = bundle == null ? null : (Bitmap) bundle.getParcelable(BARCODE_BITMAP);
                activity.handleDecode((Result) message.obj, barcode);
                break;
            case DECODE_FAILED:
                state = State.PREVIEW;
                // The frame request names the decode thread's handler, so the next frame bypasses
                // the main thread.
                CameraManager.getInstance().requestPreviewFrame(decodeThread.getHandler(), DECODE);
                break;
            default:
        }
    }

    public void quitSynchronously() {
        state = State.DONE;
        CameraManager.getInstance().stopPreview();
        // QUIT stops the decode thread's looper; the join waits at most half a second for the
        // thread to end.
        Message.obtain(decodeThread.getHandler(), QUIT).sendToTarget();
        try {
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Replies queued before the thread stopped are dropped, so the activity gets no late
        // result.
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }

    private void restartPreviewAndDecode() {
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            CameraManager.getInstance().requestPreviewFrame(decodeThread.getHandler(), DECODE);
            CameraManager.getInstance().requestAutoFocus(this, AUTO_FOCUS);
            activity.drawViewfinder();
        }
    }
}
