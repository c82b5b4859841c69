/*
 * Shows an update prompt built from a JSON description of a new release and, when the user
 * confirms, hands the download to UpdateService. updateInfo is read twice: setupViews uses it to
 * fill the version and description text and to decide whether a cancel path exists, and the
 * confirm button copies version, desc, download, size and force from it into the service Intent.
 * On Android 8.0 and later the confirm path first checks whether the app may request package
 * installs and, if not, shows a second dialog that points to system settings instead of starting
 * the download.
 */
package com.ralvalor.anchortool.widgets;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.teltaria.framework.common.DisplayUtil;
import com.ralvalor.anchortool.R;
import com.ralvalor.anchortool.ui.OnSingleClickListener;
import com.ralvalor.anchortool.service.UpdateService;

import org.json.JSONObject;

public class UpdateDialog extends AlertDialog {
    @BindView(R.id.tv_check_update_version)
    TextView tvCheckUpdateVersion;
    @BindView(R.id.tv_check_update_content)
    TextView tvCheckUpdateContent;
    @BindView(R.id.tv_dialog_cancel)
    TextView tvDialogCancel;
    @BindView(R.id.view_anchor)
    View viewAnchor;
    @BindView(R.id.tv_dialog_sure)
    TextView tvDialogSure;

    /**
     * Holds the release description. Missing keys read as an empty string or 0 through optString
     * and optInt, so a sparse object still builds the dialog.
     */
    private JSONObject updateInfo;

    public UpdateDialog(Context context, JSONObject updateInfo) {
        super(context);
        this.updateInfo = updateInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views are built here rather than in the constructor, so the bound fields stay null
        // until the dialog is first shown.
        setupViews();
    }

    private void setupViews() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_version_update_tip, null, false);
        // Binding must come before any bound field is used below. The inflated view is passed as
        // the source because it is not yet the dialog's content.
        ButterKnife.bind(this, contentView);
        setContentView(contentView);

        setCanceledOnTouchOutside(false);
        getWindow().setBackgroundDrawableResource(R.drawable.dialog_subscribe_bg);
        getWindow().setLayout(DisplayUtil.dpToPx(290.0F), DisplayUtil.dpToPx(330.0F));

        tvCheckUpdateVersion.setText("发现新版本 v" + updateInfo.optString("version"));
        tvCheckUpdateContent.setText(updateInfo.optString("desc"));
        // The line limit comes from the layout. The description is made scrollable by touch only
        // when that limit allows five or more lines.
        if (tvCheckUpdateContent.getMaxLines() >= 5) {
            tvCheckUpdateContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        }

        tvDialogSure.setOnClickListener(new OnSingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                // The dialog is dismissed first, so it is gone before either the settings prompt
                // or the download starts.
                UpdateDialog.this.dismiss();
                //8.0未开启安装应用权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // canRequestPackageInstalls exists only from API 26, which is why the version
                    // guard surrounds it.
                    if (!getContext().getPackageManager().canRequestPackageInstalls()) {
                        //弹窗引导手动打开权限
                        new AlertDialog.Builder(getContext()).setTitle("温馨提示:").setMessage("请前往设置开启安装应用所需权限")
                                .setPositiveButton("前往设置", (dialog, which) -> {
                                    Intent intent = new Intent();
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        intent.setAction(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                                    }
                                    getContext().startActivity(intent);
                                    dialog.dismiss();
                                }).setNegativeButton(R.string.base_cancel, (dialog, which) -> dialog.dismiss())
                                .create().show();
                        // Returns without starting UpdateService, so no download begins on this
                        // tap.
                        return;
                    }
                }

                // force is forwarded as the int read from the JSON, or 0 when it is absent, so the
                // service sees the same value that shaped this dialog.
                int isForce = updateInfo.optInt("force");
                String version = updateInfo.optString("version");
                String content = updateInfo.optString("desc");
                String url = updateInfo.optString("download");
                int size = updateInfo.optInt("size");
                Intent service = new Intent(getContext(), UpdateService.class);
                service.putExtra("url", url);
                service.putExtra("version", version);
                service.putExtra("force", isForce);
                service.putExtra("content", content);
                service.putExtra("size", size);
                // The download state travels to the service only through the extras set above.
                getContext().startService(service);

                Toast.makeText(getContext(), "正在后台下载", Toast.LENGTH_LONG).show();
            }
        });

        tvDialogCancel.setOnClickListener(new OnSingleClickListener() {
            @Override
            protected void onSingleClick(View v) {
                UpdateDialog.this.dismiss();
            }
        });

        // Any non-zero force, for example 1 or -1, takes this branch. Only 0 or a missing key
        // keeps the cancel button.
        if (updateInfo.optInt("force") != 0) {
            //强制更新
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tvDialogSure.getLayoutParams();
            // The cast requires tv_dialog_sure to sit in a RelativeLayout. Centering it fills the
            // space left when the anchor view and the cancel button are hidden below.
            params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

            viewAnchor.setVisibility(View.GONE);
            tvDialogCancel.setVisibility(View.GONE);
            // Nor does the back key dismiss it.
            setCancelable(false);
        }
    }
}
