/*
 * Owns the decode looper: run prepares a looper, creates the DecodeHandler on it, then loops until
 * QUIT. The latch makes getHandler block until that handler exists, so other threads can ask for
 * it right after start.
 */
package com.ralvalor.basic.zxing.decoding;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

/**
 * The thread that decodes frames, so the preview stays smooth.
 */
final class DecodeThread extends Thread {
    private final Handler captureHandler;
    private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
    private final CountDownLatch ready = new CountDownLatch(1);
    private Handler handler;

    DecodeThread(Handler captureHandler, Vector<BarcodeFormat> decodeFormats, String characterSet) {
        super("decode");
        this.captureHandler = captureHandler;
        // When no formats are given, only QR codes are decoded.
        if (decodeFormats == null || decodeFormats.isEmpty()) {
            decodeFormats = new Vector<>();
            decodeFormats.add(BarcodeFormat.QR_CODE);
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
    }

    Handler getHandler() {
        try {
            // This blocks until run has created the handler; if the wait is interrupted, the
            // returned handler may still be null.
            ready.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return handler;
    }

    @Override
    public void run() {
        Looper.prepare();
        handler = new DecodeHandler(Looper.myLooper(), captureHandler, hints);
        // Counting down only after the handler field is set is what guarantees getHandler sees the
        // handler.
        ready.countDown();
        Looper.loop();
    }
}
