/*
 * Scans a QR code with the camera and returns the decoded text and image to the caller through
 * setResult. The camera is opened by initCamera once the preview surface exists. If the surface
 * survived a pause, this happens at once in onResume; otherwise it happens in surfaceCreated
 * through the registered callback. A CaptureActivityHandler is created once the camera opens and
 * can reach the viewfinder through getViewfinderView and drawViewfinder. handleDecode beeps or
 * vibrates, stores any result and finishes. onPause stops the handler and closes the camera
 * driver, so the next onResume opens both again.
 */
package com.ralvalor.basic.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.constraint.ConstraintLayout;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.Result;
import com.ralvalor.basic.R;
import com.ralvalor.basic.zxing.camera.CameraManager;
import com.ralvalor.basic.zxing.decoding.CaptureActivityHandler;
import com.ralvalor.basic.zxing.decoding.InactivityTimer;
import com.ralvalor.basic.zxing.view.ViewfinderView;

import java.io.IOException;
import java.util.Vector;

public class QRCaptureActivity extends BasicBusinessActivity implements SurfaceHolder.Callback {

    private CaptureActivityHandler captureHandler;
    private ViewfinderView viewfinderView;
    /**
     * True while the preview surface exists. surfaceCreated sets it and surfaceDestroyed clears
     * it, and onResume reads it to decide whether to wait for the callback.
     */
    private boolean hasSurface;
    /**
     * Reset to null on each resume and passed to any new CaptureActivityHandler along with
     * characterSet.
     */
    private Vector<com.google.zxing.BarcodeFormat> decodeFormats;
    private String characterSet;
    private InactivityTimer inactivityTimer;
    private MediaPlayer mediaPlayer;
    private boolean playBeep;
    private boolean vibrate;

    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_capture);

        setNavigationTitle(R.string.cast_screen_pc_title);

        // Initializes the CameraManager singleton with the application context before getInstance
        // is used in initCamera and onPause.
        CameraManager.init(getApplication());

        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
    }

    public static void start(Activity activity, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(activity, QRCaptureActivity.class);
        // If an instance is already in the task, CLEAR_TOP removes the activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            // The activity was paused but not stopped, so the surface still exists. Therefore
            // surfaceCreated() won't be called, so init the camera here.
            initCamera(surfaceHolder);
        } else {
            // Install the callback and wait for surfaceCreated() to init the camera.
            surfaceHolder.addCallback(this);
            // Push-buffer type was needed for camera preview on older Android versions; newer
            // versions ignore this deprecated call.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        decodeFormats = null;
        characterSet = null;

        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Beeping is turned off in silent or vibrate ringer mode; vibration stays on in every
        // mode.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        vibrate = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (captureHandler != null) {
            captureHandler.quitSynchronously();
            // The handler is dropped so that initCamera builds a new one on the next resume.
            captureHandler = null;
        }
        // Closes the camera so it is released while the activity is paused; initCamera opens it
        // again.
        CameraManager.getInstance().closeDriver();
    }

    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        super.onDestroy();
    }

    public void handleDecode(Result rawResult, Bitmap barcode) {
        inactivityTimer.onActivity();
        playBeepAndVibrate();
        String resultString = rawResult.getText();
        // An empty decode shows a toast and finishes without calling setResult, so the caller gets
        // the default RESULT_CANCELED.
        if (resultString.equals("")) {
            Toast.makeText(QRCaptureActivity.this, "Scan failed!", Toast.LENGTH_SHORT).show();
        } else {
            Intent resultIntent = new Intent();
            Bundle bundle = new Bundle();
            // The caller reads the text under "result" and the captured image under "bitmap".
            bundle.putString("result", resultString);
            bundle.putParcelable("bitmap", barcode);
            resultIntent.putExtras(bundle);
            this.setResult(RESULT_OK, resultIntent);
        }
        finish();
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.getInstance().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            return;
        } catch (RuntimeException e) {
            return;
        }
        // An existing handler is kept. onPause nulls it, so each resume normally builds a new one.
        if (captureHandler == null) {
            captureHandler = new CaptureActivityHandler(this, decodeFormats,
                    characterSet);
        }

        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) surfaceView.getLayoutParams();
        Point cameraResolution = CameraManager.getInstance().getCameraResolution();
        // The "W," prefix makes ConstraintLayout derive the width from the height. For a 1920x1080
        // resolution this gives "W,1920:1080", so the preview keeps the camera's 16:9 shape.
        layoutParams.dimensionRatio = "W," + cameraResolution.x + ':' + cameraResolution.y;
        surfaceView.setLayoutParams(layoutParams);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The guard keeps the camera from being initialized twice if the surface is already marked
        // as present.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    public Handler getHandler() {
        return captureHandler;
    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();

    }

    @SuppressLint("MissingPermission")
    private void playBeepAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            // Vibrates for 200 milliseconds.
            vibrator.vibrate(200L);
        }
    }
}
