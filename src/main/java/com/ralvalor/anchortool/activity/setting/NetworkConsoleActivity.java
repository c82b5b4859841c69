/*
 * Runs a network diagnosis and lets the user copy its text. The start tap clears the text,
 * disables the button and fetches a public page. Its first and last code elements supply the
 * public IP and location, and startDiagnosis passes these with device, user and app details to
 * LDNetDiagnoService. The service streams partial logs, which are appended to resultBuffer and
 * shown, then delivers a final log that replaces the text and re-enables start. The diagnosing
 * flag gates copying and decides whether startDiagnosis starts or cancels. onDestroy stops any
 * running service.
 */
package com.ralvalor.anchortool.activity.setting;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.teltaria.framework.net.ApiSubscriber;
import com.netease.LDNetDiagnoService.LDNetDiagnoListener;
import com.netease.LDNetDiagnoService.LDNetDiagnoService;
import com.ralvalor.anchortool.R;
import com.ralvalor.anchortool.service.AppApi;
import com.ralvalor.basic.SessionManager;
import com.ralvalor.basic.activity.BasicBusinessActivity;
import com.ralvalor.basic.util.AppConfig;

public class NetworkConsoleActivity extends BasicBusinessActivity implements View.OnClickListener, LDNetDiagnoListener {

    private TextView startButton;
    private TextView copyButton;
    private LDNetDiagnoService diagnoService;
    private TextView resultText;
    /**
     * Accumulates the OnNetDiagnoUpdated chunks and is reset at each start.
     */
    private String resultBuffer = "";

    /**
     * Both fields stay null without READ_PHONE_STATE; the string concatenation in startDiagnosis
     * then passes the text "null" for each.
     */
    public String deviceId;
    public String nickname;

    /**
     * Set by startDiagnosis and cleared by OnNetDiagnoFinished; copying is refused while it is
     * true.
     */
    private boolean diagnosing = false;
    private String apiHost = "";
    private TelephonyManager telephonyManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_console);
        setNavigationTitle("网络诊断");
        startButton = findViewById(R.id.tv_start_net_console);
        copyButton = findViewById(R.id.tv_copy_txt);

        startButton.setOnClickListener(this);
        startButton.setEnabled(true);
        copyButton.setOnClickListener(this);
        resultText = findViewById(R.id.text);
        // The fixed host that the diagnosis service is given to test.
        apiHost = "net-check.example";
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            // 没有读取手机状态权限时不获取设备号和昵称
            return;
        }
        deviceId = telephonyManager.getDeviceId();
        nickname = SessionManager.getInstance().getUserInfo().getNickname();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_start_net_console:
                // Three spaces count as non-empty text, and diagnosing is still false during the
                // IP lookup, so a copy tap in that window copies the spaces.
                resultText.setText("   ");
                // Disabled while the lookup runs too, so a second tap starts no second lookup.
                startButton.setEnabled(false);
                loadPublicIp();
                break;
            case R.id.tv_copy_txt:
                if (!diagnosing) {
                    if (TextUtils.isEmpty(resultText.getText())) {
                        Toast.makeText(NetworkConsoleActivity.this, "请先进行诊断!", Toast.LENGTH_SHORT).show();
                    } else {
                        //得到剪贴板管理器
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        // Appending "" turns the CharSequence into a String.
                        clipboard.setText(resultText.getText() + "");
                        Toast.makeText(NetworkConsoleActivity.this, "已经复制到剪切板!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(NetworkConsoleActivity.this, "请等诊断结束!", Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }

    public void onBack(View v) {
        onBackPressed();
    }

    /**
     * 启动或停止网络诊断
     */
    private void startDiagnosis(String outerIp, String outerLocation) {
        //启动网络诊断
        if (!diagnosing) {
            // Clears the previous run's partial logs so updates do not pile up across runs.
            resultBuffer = "";

            diagnoService = new LDNetDiagnoService(getApplicationContext(),
                    outerIp, outerLocation, "StreamerKit",
                    "" + getAppName(), "" + AppConfig.getVersionName(this), "  " + nickname,
                    "" + deviceId, apiHost, "    ", "    ", "    "
                    , "    ", this);
            diagnoService.setIfUseJNICTrace(true);
            diagnoService.execute();
            // This placeholder stays until the first update replaces it with resultBuffer.
            resultText.setText("Traceroute with max 30 hops...");
            startButton.setText("停止诊断");
            // The button shows the stop label but stays disabled until OnNetDiagnoFinished
            // re-enables it.
            startButton.setEnabled(false);
        } else { //停止网络诊断
            startButton.setText("开始诊断");
            diagnoService.cancel(true);
            diagnoService = null;
            startButton.setEnabled(true);
        }
        // The flag flips after either branch, so each call alternates between starting and
        // cancelling.
        diagnosing = !diagnosing;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (diagnoService != null) {
            diagnoService.stopNetDialogsis();//加入此方法，退出时停止诊断
        }
    }

    @Override
    public void OnNetDiagnoFinished(String log) {
        //处理返回的诊断结果
        resultText.setText(log);
        System.out.println("");
        startButton.setText("开始诊断");
        startButton.setEnabled(true);
        diagnosing = false;
    }

    @Override
    public void OnNetDiagnoUpdated(String log) {
        //更新返回的诊断结果
        resultBuffer += log;
        resultText.setText(resultBuffer);
    }


    /**
     * 为请求诊断获取运营商的ip
     */
    private void loadPublicIp() {
        // The page body arrives as a String and is parsed in parseResponse.
        AppApi.AppApiFactory.create().getUrl("http://www.ip.cn/")
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .compose(lifecycle())
                .subscribe(new ApiSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        parseResponse((String) o);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // A failed lookup still starts the diagnosis, with an empty IP and an
                        // empty location.
                        startDiagnosis("", "");
                    }

                    public void parseResponse(String responseString) {
                        String code = "ip未获取到";
                        String address = "地址未获取到";

                        // Worked example: for "<code>ab</code><code>cd</code>", the first pair
                        // gives substring(6, 8) = "ab" as the IP and the last pair gives
                        // substring(21, 23) = "cd" as the location; 6 is the length of "<code>".
                        // With only one pair, both values get the same text. If any tag is
                        // missing, the fallback strings are kept.
                        int firstCodeStart = responseString.indexOf("<code>");
                        int lastCodeStart = responseString.lastIndexOf("<code>");
                        int firstCodeEnd = responseString.indexOf("</code>");
                        int lastCodeEnd = responseString.lastIndexOf("</code>");

                        if (firstCodeStart != -1 && lastCodeStart != -1 && firstCodeEnd != -1 && lastCodeEnd != -1) {
                            code = responseString.substring(firstCodeStart + 6, firstCodeEnd);
                            address = responseString.substring(lastCodeStart + 6, lastCodeEnd);
                        }
                        startDiagnosis(code, address);
                    }
                });
    }

    /**
     * 获取当前程序的名字
     */
    public String getAppName() {
        PackageManager pm = null;
        ApplicationInfo ai = null;
        try {
            pm = getApplicationContext().getPackageManager();
            ai = pm.getApplicationInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        // getApplicationLabel returns a CharSequence, and the cast assumes the label is a String.
        return (String) pm.getApplicationLabel(ai);
    }
}
