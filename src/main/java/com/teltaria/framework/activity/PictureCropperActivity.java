/*
 * Lets the user pan and pinch-zoom a picture behind a square frame as wide as the view. The framed
 * part is then rendered into a cropSize square bitmap and returned either as Base64 or as a Uri.
 * The image is positioned only through imageMatrix: the drag and zoom listeners change it, and
 * constrainImage and zoomToFit pull it back so it covers the frame. onTouchEvent picks a listener
 * for each event by pointer count. Mask layout, fitting and centering wait until the view has been
 * measured.
 */
package com.teltaria.framework.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.teltaria.framework.R;
import com.teltaria.framework.common.BitmapUtils;
import com.teltaria.framework.common.FileUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 裁切传入的图片，并以Base64或Uri的形式返回。
 */
public class PictureCropperActivity extends Activity {
    /**
     * Edge length in pixels of the output bitmap; it is 100 when the "size" extra is absent.
     */
    private int cropSize; // 需要裁切成的图像的尺寸
    private boolean base64Output;

    private ImageView pictureView; // 用来显示载入的图像的ImageView
    private View topMask, bottomMask; // 实现黑色区域遮罩的Layout
    private View sureButton; // 保存按钮

    private Bitmap bitmap; // 载入的图像的Bitmap
    /**
     * Current image-to-view transform. Every move and zoom edits it, then it is set on pictureView
     * again.
     */
    private Matrix imageMatrix;
    /**
     * The square frame in view coordinates, set by layoutMasks; cropBitmap, constrainImage and
     * zoomToFit read it.
     */
    private Rect cropRect; // 裁切框

    /**
     * Last touch position, used for drag deltas and as the pivot of zoomToFit's scale.
     */
    private Point lastPoint; // 最后一次触摸事件的具本位置
    private OnTouchListener currentListener; // 当前使用的OnTouchListener

    private OnTouchListener dragListener; // 用来移动图像的OnTouchListener
    private OnTouchListener zoomListener; // 用来缩放图像的OnTouchListener

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picturecropper_activity);

        topMask = findViewById(R.id.picturecropper_topmask);
        bottomMask = findViewById(R.id.picturecropper_bottommask);
        pictureView = (ImageView) findViewById(R.id.picturecropper_picture);
        sureButton = findViewById(R.id.picturecropper_sure);

        // Posted so the work runs after layout, when the view sizes are known and onCreate has
        // already loaded the bitmap. Masks go first because zoomToFit needs cropRect, and
        // centering uses the scale that zoomToFit produced.
        pictureView.post(new Runnable() {
            @Override
            public void run() {
                layoutMasks();
                zoomToFit();
                centerImage();
            }
        });

        dragListener = new DragTouchListener();
        zoomListener = new ZoomTouchListener();
        currentListener = dragListener;

        lastPoint = new Point();
        imageMatrix = new Matrix(pictureView.getImageMatrix());

        // 使用矩阵变换来移动和缩放图像
        pictureView.setScaleType(ImageView.ScaleType.MATRIX);

        // The button stays disabled unless a bitmap decodes, so the crop button cannot be used
        // without an image.
        sureButton.setEnabled(false);

        Intent intent = getIntent();
        // Without an intent nothing is loaded; the fitting steps then return early because bitmap
        // is null.
        if (intent == null)
            return;
        // 设置需要裁切成的图像的尺寸
        cropSize = intent.getIntExtra("size", 100);

        // 判断是否需要以Base64的方式返回
        base64Output = intent.getBooleanExtra("base64", false);

        // 获取需要裁切的图像的Uri
        Uri imageUri = intent.getData();
        try {
            bitmap = BitmapUtils.decodeUri(this, imageUri);
            if (bitmap != null) {
                pictureView.setImageBitmap(bitmap);

                sureButton.setEnabled(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据图像控件的尺寸调整裁切框的大小和位置，并设置黑色的遮罩
     */
    private void layoutMasks() {
        int pictureViewWidth = pictureView.getWidth();

        // 裁切框的边长和图像控件的宽度相同。
        int pictureViewMaskHeight = (pictureView.getHeight() - pictureViewWidth) / 2;

        // 设置裁切区域上方的遮罩高度
        ViewGroup.LayoutParams topMaskLayoutParams = topMask.getLayoutParams();
        topMaskLayoutParams.height = pictureViewMaskHeight;
        topMask.setLayoutParams(topMaskLayoutParams);

        // 设置裁切区域下方的遮罩高度
        ViewGroup.LayoutParams bottomMaskLayoutParams = bottomMask.getLayoutParams();
        bottomMaskLayoutParams.height = pictureViewMaskHeight;
        bottomMask.setLayoutParams(bottomMaskLayoutParams);

        // 记录裁切框
        cropRect = new Rect(0, pictureViewMaskHeight, pictureViewWidth,
                pictureViewMaskHeight + pictureViewWidth);
    }

    public void onCancel(View v) {
        logMessage("cancel");

        setResult(RESULT_CANCELED);
        finish();
    }

    public void onCrop(View v) {
        logMessage("crop");

        Bitmap croped = cropBitmap();
        Intent data = new Intent();
        // If Base64 encoding throws, no result is set, so the caller gets the default
        // RESULT_CANCELED.
        if (base64Output) {
            try {
                data.putExtra("base64", BitmapUtils.toBase64(croped));
                setResult(RESULT_OK, data);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                // Tries the media store first. A null path falls back to a JPEG file in the Cover
                // folder. Any exception shows a toast and leaves the result unset.
                String path = MediaStore.Images.Media.insertImage(
                        PictureCropperActivity.this.getContentResolver(), croped, "icon", "icon");
                data.setData(path != null ? Uri.parse(path) : Uri.fromFile(saveCoverFile(croped,
                        "avatar.jpg")));
                setResult(RESULT_OK, data);
            } catch (Exception e) {
                Toast.makeText(this, "图片上传失败", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }

        // Finishes in every case, whether or not a result was set.
        finish();
    }

    /**
     * 根据裁切框的位置和大小从原始图像中获取裁切后的Bitmap
     */
    private Bitmap cropBitmap() {
        // The output is a new cropSize square. The view's frame is mapped onto it by shifting up
        // by cropRect.top and then scaling by cropSize over the frame width; no x shift is needed
        // because the frame starts at left 0.
        Bitmap bitmap = Bitmap.createBitmap(cropSize, cropSize, Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Matrix matrix = new Matrix(imageMatrix);
        // 将裁切框以上的部分偏移出去
        matrix.postTranslate(0, -cropRect.top);

        // 将画布缩放到裁切后图像的尺寸
        float scale = (float) cropSize / cropRect.width();
        // Example: frame 1080 wide at top 420 and cropSize 200. The view point (540, 960) becomes
        // (540, 540) after the shift, then about (100, 100) after scaling by 0.185, which is the
        // output's centre.
        matrix.postScale(scale, scale);
        canvas.drawBitmap(this.bitmap, matrix, paint);
        return bitmap;

    }

    @Override
    public boolean onTouchEvent(MotionEvent touchEvent) {
        // 当有两个手指碰触屏幕(即开始进行缩放操作)，切换到zoomListener
        if (touchEvent.getPointerCount() == 2) {
            currentListener = zoomListener;
            // When one of two fingers lifts, the other finger's position is recorded. The lifted
            // pointer's index is inverted and masked to its low bit, so index 0 gives 1 and index
            // 1 gives 0. That point becomes zoomToFit's pivot and the start of the next drag, so
            // the image does not jump.
            if ((touchEvent.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP) {
                int x = (int) touchEvent.getX(~((touchEvent.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT) & 0x01);
                int y = (int) touchEvent.getY(~((touchEvent.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT) & 0x01);
                lastPoint.set(x, y);
            }

        } else {
            currentListener = dragListener;
        }
        return currentListener.onTouch(pictureView, touchEvent);
    }

    /**
     * 确保移动后图像能将整个裁切框覆盖
     */
    private void constrainImage() {
        if (bitmap == null) {
            return;
        }
        float[] matrixValues = new float[9];
        imageMatrix.getValues(matrixValues);

        float scaleX = matrixValues[Matrix.MSCALE_X];
        // Only translations and uniform scales are applied here, so these entries give the image's
        // shown size and its top-left corner.
        float scaleY = matrixValues[Matrix.MSCALE_Y];

        float imageX = matrixValues[Matrix.MTRANS_X];
        float imageY = matrixValues[Matrix.MTRANS_Y];

        float imageWidth = bitmap.getWidth() * scaleX;
        float imageHeight = bitmap.getHeight() * scaleY;

        float imageRight = imageX + imageWidth;
        float imageBottom = imageY + imageHeight;

        float deltaX = 0;
        float deltaY = 0;

        // Each edge is checked on its own, and a gap on the right or bottom overrides the left or
        // top correction. For example, imageX=50 with the frame's left at 0 gives deltaX=-50,
        // which closes the gap.
        if (imageX > cropRect.left) {
            deltaX = cropRect.left - imageX;
        }

        if (imageY > cropRect.top) {
            deltaY = cropRect.top - imageY;
        }

        if (imageRight < cropRect.right) {
            deltaX = cropRect.right - imageRight;
        }

        if (imageBottom < cropRect.bottom) {
            deltaY = cropRect.bottom - imageBottom;
        }

        imageMatrix.postTranslate(deltaX, deltaY);
        pictureView.setImageMatrix(imageMatrix);
    }

    /**
     * 缩放图像使其适应裁切框
     */
    private void zoomToFit() {
        if (bitmap == null) {
            return;
        }

        float[] matrixValues = new float[9];
        imageMatrix.getValues(matrixValues);

        float scaleX = matrixValues[Matrix.MSCALE_X];
        float scaleY = matrixValues[Matrix.MSCALE_Y];

        float imageWidth = bitmap.getWidth() * scaleX;
        float imageHeight = bitmap.getHeight() * scaleY;

        float factor = 1;
        int cropRectWidth = cropRect.width();
        int cropRectHeight = cropRect.height();
        // The image is only ever enlarged. If either side is short of the frame, the larger of the
        // two ratios makes both sides cover it; otherwise factor stays 1. Example: an 800x600
        // image and a 1080 frame give max(1.35, 1.8) = 1.8, so the image becomes 1440x1080.
        if (imageWidth < cropRectWidth || imageHeight < cropRectHeight) {
            factor = Math.max(cropRectWidth / imageWidth, cropRectHeight / imageHeight);
        }

        // The pivot is lastPoint, which is (0,0) at startup and later the last touch or the
        // remaining finger.
        imageMatrix.postScale(factor, factor, lastPoint.x, lastPoint.y);
        pictureView.setImageMatrix(imageMatrix);
    }

    /**
     * 将图像居中于图像控件
     */
    private void centerImage() {
        if (bitmap == null) {
            return;
        }

        float[] matrixValues = new float[9];
        imageMatrix.getValues(matrixValues);

        float scaleX = matrixValues[Matrix.MSCALE_X];
        float scaleY = matrixValues[Matrix.MSCALE_Y];

        // Adds half the leftover space on each axis to the current translation. For example, a
        // 1440-wide image in a 1080-wide view moves by -180.
        imageMatrix.postTranslate(
                (pictureView.getWidth() - bitmap.getWidth() * scaleX) / 2.0f,
                (pictureView.getHeight() - bitmap.getHeight() * scaleY) / 2.0f);

        pictureView.setImageMatrix(imageMatrix);
    }

    /**
     * 输出log信息
     */
    private void logMessage(String msg) {
        Log.d(getClass().getName(), msg);
    }

    private class DragTouchListener implements OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {

            int x = (int) event.getX();
            int y = (int) event.getY();

            // The action is not masked, so only single-pointer DOWN, MOVE and UP codes match here.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:

                    lastPoint.set(x, y);

                    break;
                case MotionEvent.ACTION_MOVE:

                    // Moves by the change since the previous event and then updates lastPoint, so
                    // dragging is incremental.
                    int deltaX = x - lastPoint.x;
                    int deltaY = y - lastPoint.y;

                    imageMatrix.postTranslate(deltaX, deltaY);
                    pictureView.setImageMatrix(imageMatrix);

                    lastPoint.set(x, y);

                    break;
                case MotionEvent.ACTION_UP:

                    // Snaps the image back on release so the frame stays covered.
                    constrainImage();

                    break;
            }

            return true;
        }

    }

    /**
     * 实现缩放图像
     */
    private class ZoomTouchListener implements OnTouchListener {
        private float lastDistance;
        /**
         * Reused on every MOVE to avoid new objects, so the returned point is overwritten by the
         * next call.
         */
        private PointF midPoint = new PointF();

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_POINTER_DOWN:

                    // Stores the squared spacing as the base for the first MOVE.
                    lastDistance = computeSpacing(event);

                    break;
                case MotionEvent.ACTION_MOVE:

                    float distance = computeSpacing(event);
                    // The factor is the ratio of squared spacings. For example, fingers moving
                    // from 100 to 110 px apart give 12100/10000 = 1.21.
                    float factor = distance / lastDistance;

                    PointF midPoint = computeMidPoint(event);
                    imageMatrix.postScale(factor, factor, midPoint.x, midPoint.y);
                    pictureView.setImageMatrix(imageMatrix);

                    // Keeping the new spacing makes each MOVE scale relative to the one before it.
                    lastDistance = distance;

                    break;
                case MotionEvent.ACTION_POINTER_UP:

                    // Enlarges the image to cover the frame once a finger lifts; its position is
                    // not constrained here.
                    zoomToFit();

                    break;
            }

            return true;
        }

        // 计算两个触点的中点

        private PointF computeMidPoint(MotionEvent event) {
            float x = (event.getX(0) + event.getX(1)) / 2.0f;
            float y = (event.getY(0) + event.getY(1)) / 2.0f;
            midPoint.set(x, y);
            return midPoint;
        }

        // 计算两个触点间距的平方

        private float computeSpacing(MotionEvent event) {
            float x = Math.abs(event.getX(0) - event.getX(1));
            float y = Math.abs(event.getY(0) - event.getY(1));
            // Flooring drops the fraction of the squared distance.
            return (float) Math.floor(x * x + y * y);
        }
    }

    /**
     * 保存裁切好的图片到临时文件
     *
     * @param mBitmap  裁切好的图像的Bitmap
     * @param fileName 保存的临时文件名
     * @return 保存的临时文件
     */
    public File saveCoverFile(Bitmap mBitmap, String fileName) throws IOException {
        // Writes the file at JPEG quality 100, replacing any earlier file of the same name. The
        // finally block closes the stream even when compress or flush throws.
        File folder = FileUtils.getDir("Cover");
        // 如果目录不存在，则创建目录
        if (!folder.exists()) {
            folder.mkdir();
        }
        // 创建图片文件
        File jpgFile = new File(folder, fileName);
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(jpgFile));
        // 将裁切好的图片压缩到目标文件中
        try {
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
        } finally {
            bos.close();
        }
        return jpgFile;
    }
}
