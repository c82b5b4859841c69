/*
 * Collects a feedback report and sends it. The user picks a category, writes a question and may
 * add up to three images, an order number and a contact. Each image, including a screenshot path
 * passed in the intent, is uploaded as soon as it is added. Each successful upload adds an
 * Attachment with the returned URL, matched to its LocalImage by file name. Submit joins those
 * URLs with commas, builds an env JSON of device and app details, and posts everything through
 * LetterApi. images feeds ImageAdapter, types feeds TypeAdapter, and removing an image also drops
 * its attachment.
 */
package com.ralvalor.anchortool.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;
import com.teltaria.framework.common.ImageUploader;
import com.teltaria.framework.net.ApiException;
import com.teltaria.framework.net.ApiSubscriber;
import com.ralvalor.anchortool.R;
import com.ralvalor.anchortool.customview.AmazingGridView;
import com.ralvalor.anchortool.service.LetterApi;
import com.ralvalor.anchortool.utils.EventTracker;
import com.ralvalor.basic.activity.BasicBusinessActivity;
import com.ralvalor.basic.util.AnalyticsUtil;
import com.ralvalor.basic.util.ApiUrls;
import com.ralvalor.basic.util.AppConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 反馈页面
 */
public class FeedBackActivity extends BasicBusinessActivity {

    @BindView(R.id.zq_feedback_type_gridview)
    AmazingGridView mFeedBackTypeGridView;

    @BindView(R.id.zq_feedback_question_edit)
    EditText mFeedBackQuestionEdit;

    @BindView(R.id.zq_feedback_add_img)
    ImageView mFeedBackImageAddIv;

    @BindView(R.id.zq_feedback_image_gridview)
    AmazingGridView mFeedBackImageGridView;

    @BindView(R.id.content_order_input)
    View contentOrderInput;

    @BindView(R.id.zq_feedback_order_info)
    EditText etOrderInfo;

    @BindView(R.id.zq_feedback_user_info)
    EditText mFeedBackUserInfoEdit;

    @BindView(R.id.zq_feedback_user_submit)
    Button mFeedBackSubmit;

    /**
     * Request code that onActivityResult checks to recognise the result of the gallery pick.
     */
    private final int REQUEST_IMAGE = 1001;

    /**
     * typeValues and typeLabels are parallel arrays: index i pairs code typeValues[i] with label
     * typeLabels[i]. Both must keep the same length and order, because buildTypes and the grid
     * click read them by the same index.
     */
    private int[] typeValues = {7, 8, 9, 10, 11};
    private String typeLabels[] = {"直播相关","帐号相关","充值相关","功能相关","其他"};

    private List<FeedbackType> types = new ArrayList<>();
    /**
     * images holds every picked picture, whether or not its upload worked. attachments holds only
     * images whose upload returned code 0.
     */
    private List<LocalImage> images = new ArrayList<>();
    private List<Attachment> attachments = new ArrayList<>();

    /**
     * Holds this activity. Toasts and both adapters use it to inflate rows.
     */
    private Context context;

    /**
     * Starts at 7, the code of the first category, so a report sent without tapping any category
     * is filed under that code.
     */
    private int selectedType = 7;

    private ImageAdapter imageAdapter;

    // 反馈网络接口中使用的图片url， 多个图片url以，分割
    private String attachmentUrls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zq_feedback_activity);
        setNavigationTitle(R.string.zq_feedback_title);
        // Binding must come before initTypeGrid and handleScreenshot, because both use the bound
        // grid views.
        ButterKnife.bind(this);
        context = this;
        initTypeGrid();
        handleScreenshot();
    }

    private void initTypeGrid() {

        buildTypes();

        TypeAdapter typeAdapter = new TypeAdapter();

        mFeedBackTypeGridView.setAdapter(typeAdapter);

        mFeedBackTypeGridView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        mFeedBackImageGridView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // A transparent selector hides the default press highlight. The selected category is shown
        // by its check icon instead.
        mFeedBackTypeGridView.setSelector(new ColorDrawable(0));

        mFeedBackImageGridView.setSelector(new ColorDrawable(0));

        mFeedBackTypeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i maps straight into typeValues because buildTypes created the items in
                // that order. Choosing code 9 shows the order-number input and any other code
                // hides it. That visibility later decides whether submitFeedback puts the order
                // number into env.
                selectedType = typeValues[i];
                ((TypeAdapter) adapterView.getAdapter()).setSelected(i);
                contentOrderInput.setVisibility(selectedType == 9 ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Called once from initTypeGrid. Calling it again would append a second copy of every category
     * to types.
     */
    private void buildTypes() {
        for (int i = 0; i < typeValues.length; i++) {
            FeedbackType feedbackType = new FeedbackType();
            feedbackType.label = typeLabels[i];
            feedbackType.code = typeValues[i];
            types.add(feedbackType);
        }
    }

    /**
     * Reads an optional path from the "screenshot_image" extra. A missing or empty extra does
     * nothing. A path whose file no longer exists shows a toast. Otherwise the file is uploaded
     * and becomes the first image in the grid.
     */
    private void handleScreenshot() {

        String screenshotPath = getIntent().getStringExtra("screenshot_image");

        if (TextUtils.isEmpty(screenshotPath)) {
            return;
        }

        File file = new File(screenshotPath);

        if (!file.exists()) {
            Toast.makeText(context, "截图不存在，可能已被删除，请重新截图", Toast.LENGTH_SHORT).show();
            return;
        }

        uploadImage(file, screenshotPath);

        LocalImage localImage = new LocalImage();
        localImage.fileName = file.getName();
        localImage.path = screenshotPath;

        images.add(localImage);

        refreshImageGrid();
    }

    @OnClick(R.id.zq_feedback_add_img)
    void onAddImageClick(View view) {

        // The limit counts images added, not uploads that worked, so three images block further
        // picks even if some uploads failed.
        if (images.size() >= 3) {
            showToast("最大支持三张图片");
            return;
        }

        Intent getImageIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(getImageIntent, REQUEST_IMAGE);
    }

    @OnClick(R.id.zq_feedback_user_submit)
    void onSubmitClick(View view) {
        EventTracker.trackEvent(this,"app_livetool_click_count_my_helpcenter_feedback_submit");

        submitFeedback();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Other request codes and cancelled picks are ignored.
        if ((requestCode == REQUEST_IMAGE) && (resultCode == RESULT_OK)) {

            Uri uri = data.getData();

            if (uri == null) {
                return;
            }

            String path = null;

            // A URI with an authority is a content URI, resolved to a file path through the
            // MediaStore DATA column of its first row. A URI without one, such as a file URI,
            // already carries the path.
            if (!TextUtils.isEmpty(uri.getAuthority())) {
                Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                if (cursor == null) {
                    return;
                }
                cursor.moveToFirst();
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                cursor.close();
            } else {
                path = uri.getPath();
            }

            if (TextUtils.isEmpty(path)) {
                return;
            }

            // The suffix check is case-sensitive: "a.jpg" is accepted, while "A.JPG" gets the
            // unsupported-format toast.
            if (path.endsWith("jpg") || path.endsWith("png") || path.endsWith("gif") ||
                    path.endsWith("jpeg") || path.endsWith("bmp")) {

                File file = new File(path);

                uploadImage(file, path);

                LocalImage localImage = new LocalImage();
                localImage.fileName = file.getName();
                localImage.path = path;

                images.add(localImage);

                refreshImageGrid();

            } else {
                showToast("图片格式不支持");
            }
        }
    }

    /**
     * Uploads the file to the suggestion upload URL with maxSize 1024*1024*2 = 2,097,152 bytes.
     * The start and error callbacks are empty, so a failed upload leaves the image in the grid
     * with no attachment and nothing told to the user.
     */
    public void uploadImage(final File file, String path) {

        ImageUploader.create(path, ApiUrls.getSuggestUploadUrl())
                .maxSize(1024 * 1024 * 2)
                .upload(new ImageUploader.Callback() {
                    @Override
                    public void onStart() {

                    }


                    @Override
                    public void onError(String msg) {
                        
                    }


                    @Override
                    public void onResponse(JSONObject jsonObject) {

                        // Any non-zero code means the upload was rejected, and no attachment is
                        // recorded.
                        if (jsonObject.optInt("code") != 0) {
                            return;
                        }

                        // The uploaded URL is read from the data.file field of the response.
                        String url = jsonObject.optJSONObject("data").optString("file");

                        Attachment attachment = new Attachment();
                        attachment.url = url;
                        attachment.fileName = file.getName();

                        // An image removed while it uploaded gets no attachment.
                        for (LocalImage image : images) {
                            if (image.fileName.equals(attachment.fileName)) {
                                attachments.add(attachment);
                                break;
                            }
                        }
                    }
                });

    }

    private void refreshImageGrid() {

        if (imageAdapter == null) {
            imageAdapter = new ImageAdapter();
            mFeedBackImageGridView.setAdapter(imageAdapter);
        } else {
            imageAdapter.notifyDataSetChanged();
        }
    }

    private void submitFeedback() {

        // Joins the URLs in list order: attachments with URLs a, b and c give "a,b,c".
        for (int i = 0; i < attachments.size(); i++) {
            if (i == 0) {
                attachmentUrls = attachments.get(i).url;
            } else {
                attachmentUrls = attachmentUrls + "," + attachments.get(i).url;
            }
        }

        String content = mFeedBackQuestionEdit.getText().toString();
        String contact = mFeedBackUserInfoEdit.getText().toString();
        int type = selectedType;

        // The question is the only required field. Empty content stops here, before env or the
        // request is built.
        if (TextUtils.isEmpty(content)) {
            showToast("请输入您要反馈的问题");
            return;
        }

        // env goes out as a JSON string of platform, OS release, ROM display and app version. The
        // order number is added only while its input is visible, that is, after category 9 was
        // chosen.
        JSONObject env = new JSONObject();
        try {
            env.put("设备号", "Android");
            env.put("系统", Build.VERSION.RELEASE);
            env.put("ROM版本", Build.DISPLAY);
            env.put("版本", AppConfig.versionName);
            if (contentOrderInput.getVisibility() == View.VISIBLE) {
                env.put("订单号",etOrderInfo.getText().toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Map<String, Object> pair = new HashMap<>();
        pair.put("content", content);
        pair.put("env", env.toString());
        // Empty attachments and an empty contact are left out of the map rather than sent as empty
        // values.
        if (!TextUtils.isEmpty(attachmentUrls)) {
            pair.put("attachment", attachmentUrls);
        }
        if (!TextUtils.isEmpty(contact)) {
            pair.put("contact", contact);
        }
        // Every code in typeValues is at least 7 and selectedType only takes those codes, so type
        // is always sent.
        if (type >= 7) {
            pair.put("type", type);
        }

        AnalyticsUtil.trackLiveEvent("app_livetool_click_count_gamelive_my_helpcenter_feedback_submit", null);

        LetterApi.LetterApiFactory.create()
                .saveSuggestion(pair)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .compose(lifecycle())
                .subscribe(new ApiSubscriber<JSONObject>() {
                    @Override
                    public void onNext(JSONObject response) {
                        showToast("反馈成功");
                        // The screen closes only after the server accepts the report; on error the
                        // user can edit and submit again.
                        finish();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The base handling runs first. Then network failures and API errors each
                        // get a toast, and any other error gets only the base handling.
                        super.onError(e);
                        if (isNetworkError(e)) {
                            showToast("网络错误");
                        }else if (e instanceof ApiException) {
                            showToast(e.getMessage());
                        }
                    }
                });
    }

    class TypeAdapter extends BaseAdapter {

        /**
         * -1 means no cell shows as selected, which is the state until the first tap.
         */
        private int selectedIndex = -1;

        @Override
        public int getCount() {
            return types.size();
        }

        @Override
        public Object getItem(int i) {
            return types.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            TypeHolder typeHolder;

            // A recycled row reuses the holder stored in its tag, so the lookups run only when a
            // row is first inflated.
            if (view == null) {
                typeHolder = new TypeHolder();
                view = LayoutInflater.from(context).inflate(R.layout.zq_feedback_type_item, null);
                typeHolder.nameView = view.findViewById(R.id.zq_feedback_type_name);
                typeHolder.checkIcon = view.findViewById(R.id.zq_feedback_type_select);
                view.setTag(typeHolder);
            } else {
                typeHolder = (TypeHolder)view.getTag();
            }

            FeedbackType type = types.get(i);
            typeHolder.nameView.setText(type.label);

            if (i == selectedIndex) {
                typeHolder.checkIcon.setSelected(true);
            } else {
                typeHolder.checkIcon.setSelected(false);
            }

            return view;
        }

        /**
         * Stores the tapped position and redraws, so only that cell shows its check icon.
         */
        private void setSelected(int position) {
            this.selectedIndex = position;
            notifyDataSetChanged();
        }

        private  class TypeHolder {
            TextView nameView;
            ImageView checkIcon;
        }
    }

    class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int i) {
            return images.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {

            ImageHolder imageHolder;

            if (view == null) {
                imageHolder = new ImageHolder();
                view = LayoutInflater.from(context).inflate(R.layout.zq_feedback_image_item, null);
                imageHolder.imageView = view.findViewById(R.id.zq_feedback_image);
                imageHolder.removeButton = view.findViewById(R.id.zq_feedback_img_remove);
                view.setTag(imageHolder);
            } else {
                imageHolder = (ImageHolder)view.getTag();
            }

            imageHolder.imageView.setImageURI(Uri.parse("file://" + images.get(position).path));

            // A new listener is set on every getView call so that it captures the position this
            // row currently shows.
            imageHolder.removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The attachment with the same file name goes first, so submitFeedback will
                    // not send the URL of an image the user removed.
                    for (int i = 0; i < attachments.size(); i++) {
                        if (attachments.get(i).fileName.equals(images.get(position).fileName)) {
                            attachments.remove(i);
                        }
                    }
                    images.remove(position);
                    notifyDataSetChanged();
                }
            });

            return view;
        }

        private class ImageHolder {
            SimpleDraweeView imageView;
            ImageView removeButton;
        }
    }

    /**
     * Pairs an uploaded URL with the local file name that links it to a LocalImage.
     */
    public class Attachment {
        public String fileName;
        public String url;
    }

    /**
     * A picked or screenshot image: path drives the preview and fileName links it to its
     * Attachment.
     */
    public class LocalImage {
        public String path;
        public String fileName;
    }

    /**
     * One category cell: label is shown and code is what submitFeedback sends as type.
     */
    public class FeedbackType {
        public int code;
        public String label;
    }
}
