/*
 * Checks the QR scanner end to end without a real camera. frameShowing paints a QR code into a
 * synthetic NV21 preview frame sized to the camera resolution. The test pulls the opened Camera
 * out of the CameraManager singleton by reflection and feeds the frame through Robolectric's
 * shadow preview callback. The activity must then finish with RESULT_OK and the decoded text under
 * "result".
 */
package com.ralvalor.basic.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.Camera;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ralvalor.basic.R;
import com.ralvalor.basic.ScreenTest;
import com.ralvalor.basic.zxing.camera.CameraManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class QRCaptureActivityTest extends ScreenTest {

    /** A camera preview frame (NV21) showing the QR code of text in its middle. */
    public static byte[] frameShowing(String text, int width, int height) throws Exception {
        // The code takes three quarters of the shorter side. For 640x480 that is 480*3/4 = 360
        // pixels, centred at left 140 and top 60.
        int side = Math.min(width, height) * 3 / 4;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // NV21 is a full-size Y plane followed by interleaved VU samples at a quarter resolution
        // each, so 640x480 needs 640*480*3/2 = 460800 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        // Luma starts white, and the chroma bytes from width*height onward are set to 128, the
        // neutral value, so the frame is plain greyscale.
        Arrays.fill(frame, (byte) 255);
        Arrays.fill(frame, width * height, frame.length, (byte) 128);
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                if (code.get(x, y)) {
                    // Only the Y plane is written. A dark module becomes luma 0 at row (top + y)
                    // times width, plus column (left + x).
                    frame[(top + y) * width + left + x] = 0;
                }
            }
        }
        return frame;
    }

    @Test
    public void aDecodedFrameReturnsItsText() throws Exception {
        QRCaptureActivity activity = start(QRCaptureActivity.class, new Intent());
        SurfaceView preview = activity.findViewById(R.id.preview_view);
        activity.surfaceCreated(preview.getHolder());   // the preview surface is ready
        // Reflection is needed because the shadow callback wants the Camera instance that the
        // manager opened when the surface was created.
        Field field = CameraManager.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(CameraManager.getInstance());
        Point size = CameraManager.getInstance().getCameraResolution();

        shadowOf(camera).invokePreviewCallback(frameShowing("rtmp://cast.test/live/pc-1", size.x, size.y));
        waitUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("rtmp://cast.test/live/pc-1", shadowOf(activity).getResultIntent().getStringExtra("result"));
    }
}
