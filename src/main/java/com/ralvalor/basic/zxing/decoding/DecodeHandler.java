/*
 * Runs on the decode thread's looper and reads each frame sent as DECODE with a reader set up from
 * the hints. For every frame it sends the capture handler exactly one DECODE_FAILED or
 * DECODE_SUCCEEDED reply. QUIT stops the looper, which ends the thread.
 */
package com.ralvalor.basic.zxing.decoding;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.ralvalor.basic.zxing.camera.CameraManager;

import java.util.Map;

/**
 * Decodes preview frames on the decode thread and tells the capture handler what it found.
 */
final class DecodeHandler extends Handler {
    private final Handler captureHandler;
    /**
     * One reader is reused for every frame, and it is used only on this thread.
     */
    private final MultiFormatReader reader = new MultiFormatReader();

    DecodeHandler(Looper looper, Handler captureHandler, Map<DecodeHintType, Object> hints) {
        super(looper);
        this.captureHandler = captureHandler;
        reader.setHints(hints);
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == CaptureActivityHandler.DECODE) {
            // obj holds the frame bytes and arg1 and arg2 its width and height, as CameraManager's
            // preview callback packs them.
            decode((byte[]) message.obj, message.arg1, message.arg2);
        } else if (message.what == CaptureActivityHandler.QUIT) {
            Looper.myLooper().quit();
        }
    }

    private void decode(byte[] data, int width, int height) {
        PlanarYUVLuminanceSource source = CameraManager.getInstance().buildLuminanceSource(data, width, height);
        Result result = null;
        try {
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // nothing found in this frame
        } finally {
            // reset runs whether or not decoding threw, so state kept by decodeWithState does not
            // carry into the next frame.
            reader.reset();
        }
        if (result == null) {
            // The failure reply is what makes the capture handler request the next frame, so it
            // must be sent whenever nothing is found.
            Message.obtain(captureHandler, CaptureActivityHandler.DECODE_FAILED).sendToTarget();
            return;
        }
        Message message = Message.obtain(captureHandler, CaptureActivityHandler.DECODE_SUCCEEDED, result);
        Bundle bundle = new Bundle();
        // A thumbnail of the decoded frame travels with the result in the message's data bundle
        // under BARCODE_BITMAP.
        int[] pixels = source.renderThumbnail();
        Bitmap bitmap = Bitmap.createBitmap(pixels, source.getThumbnailWidth(), source.getThumbnailHeight(),
                Bitmap.Config.ARGB_8888);
        bundle.putParcelable(CaptureActivityHandler.BARCODE_BITMAP, bitmap);
        message.setData(bundle);
        message.sendToTarget();
    }
}
