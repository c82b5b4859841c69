/*
 * Obtains an image from the camera or the gallery, crops it with UCrop and passes the cropped
 * file's path to a callback. takePhoto and pickFromGallery start activities with request codes
 * 2002 and 2003. The hosting Activity must forward its onActivityResult to handleActivityResult,
 * which starts the crop for either code and, on the crop result, resolves a path and calls
 * onImagePicked. The same ImagePicker must survive from takePhoto to the result, because the
 * camera's output Uri is kept only in outputUri. getImagePath is a separate helper that checks a
 * gallery result's file extension.
 */
package com.ralvalor.basic.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import com.yalantis.ucrop.UCrop;
import com.ralvalor.basic.R;

import java.io.File;
import java.io.IOException;

/**
 * 图片选取与裁剪
 */
public class ImagePicker {

    private Activity activity;
    private Fragment fragment;

    private Context context;

    private ImagePickCallback callback;

    /**
     * Crop aspect ratio is 16:9 unless setAspectRatio changes it; the values go to UCrop
     * unchanged.
     */
    private int aspectX = 16;
    private int aspectY = 9;

    /**
     * Where the camera writes the photo; it is read back when the 2002 result arrives.
     */
    private Uri outputUri;

    public ImagePicker(Activity activity) {
        this.activity = activity;
        this.context = activity;
    }

    public void setAspectRatio(int x, int y) {
        aspectX = x;
        aspectY = y;
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, so the callback is not called.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 2002:
                    startCrop(outputUri);
                    break;
                case 2003:
                    // Gallery picks carry the chosen image's Uri in the result Intent.
                    startCrop(data.getData());
                    break;
                case UCrop.REQUEST_CROP:
                    String picPath = "";
                    final Uri resultUri = UCrop.getOutput(data);
                    // A content Uri has an authority and is resolved through MediaStore's DATA
                    // column; a file Uri, such as the crop output from startCrop, has none, so its
                    // path is used directly.
                    if (!TextUtils.isEmpty(resultUri.getAuthority())) {
                        final String[] filePathColumn = { MediaStore.Images.Media.DATA };
                        Cursor cursor = activity.getContentResolver().query(resultUri,
                                filePathColumn, null, null, null);
                        if (null == cursor) {
                            // A null cursor ends handling without calling the callback.
                            return;
                        }
                        cursor.moveToFirst();
                        final int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        picPath = cursor.getString(columnIndex);
                        cursor.close();
                    } else {
                        picPath = resultUri.getPath();
                    }
                    if (callback != null) {
                        callback.onImagePicked(picPath);
                    }
                    break;
                default:
                    break;
            }
        }
    }
    private void startCrop(Uri uri) {
        // Every crop writes to the same cache file, so each result overwrites the previous one.
        UCrop uCrop = UCrop.of(uri, Uri.fromFile(new File(activity.getCacheDir(), "CropImage.jpg")));
        uCrop.withAspectRatio(aspectX, aspectY);
        UCrop.Options options = new UCrop.Options();
        options.setStatusBarColor(ContextCompat.getColor(context, R.color.lv_A_main_color));
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        // Output is saved as JPEG at quality 90.
        options.setCompressionQuality(90);
        options.setHideBottomControls(true);//隐藏底部控制栏
        uCrop.withOptions(options);
        // Starting from a fragment delivers the crop result to that fragment rather than to the
        // activity.
        if (fragment != null) {
            uCrop.start(activity, fragment);
        } else {
            uCrop.start(activity);
        }
    }

    /**
     * 照相获取图片
     */
    public void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String path = Environment.getExternalStorageDirectory() + "/anchor_cover.jpg";
            File file = new File(path);
            try {
                // Recreating the file gives the camera an empty target; if creation fails, no
                // camera is launched.
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            // The authority must match a provider declared for this package with the
            // ".fileProvider" suffix.
            outputUri = FileProvider.getUriForFile(activity,
                    activity.getPackageName() + ".fileProvider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setAction("android.media.action.IMAGE_CAPTURE");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            activity.startActivityForResult(intent, 2002);
        } else {
            // Older versions pass a plain file Uri under the external storage root, with a
            // different file name.
            outputUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "cover.jpg"));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            activity.startActivityForResult(intent, 2002);
        }
    }

    /**
     * 从相册获取图片
     */
    public void pickFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, 2003);
    }

    public String getImagePath(Intent data, Context context) {
        Uri originUri = data.getData();
        final String finalPath;
        // Uses the same content-versus-file resolution as the crop result; a null cursor yields
        // "".
        if (!TextUtils.isEmpty(originUri.getAuthority())) {
            final String[] filePathColumn = { MediaStore.Images.Media.DATA };
            Cursor cursor = context.getContentResolver().query(originUri,
                    filePathColumn, null, null, null);
            if (null == cursor) {
                return "";
            }
            cursor.moveToFirst();
            final int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            finalPath = cursor.getString(columnIndex);
            cursor.close();
        } else {
            finalPath = originUri.getPath();
        }
        // The extension check is case-sensitive on the end of the path: "/x/a.jpg" passes, while
        // "/x/a.JPG" shows the unsupported-format toast and returns "".
        if (!TextUtils.isEmpty(finalPath)) {
            if (finalPath.endsWith("jpg") || finalPath.endsWith("png")
                    || finalPath.endsWith("gif") || finalPath.endsWith("jpeg")
                    || finalPath.endsWith("bmp")) {
                return finalPath;
            } else {
                Toast.makeText(context, "图片格式不支持", Toast.LENGTH_SHORT).show();
            }
        }
        return "";
    }

    public void setCallback(ImagePickCallback callback) {
        this.callback = callback;
    }

    public interface ImagePickCallback {
        void onImagePicked(String picPath);
    }
}
