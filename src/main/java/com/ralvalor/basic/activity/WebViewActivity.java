/*
 * Shows a web page in a RalvalorWebView and adds native actions around it: a share popup, copy
 * link, reload, open in an external browser, and a close button that appears once the page has
 * history. Page scripts pass share data in through the JsBridge object and through handleJsCall
 * commands, which store it in shareContent; shareToPlatform reads it later, with default strings
 * and the launching URL as fallbacks. Shares go through the UMeng ShareAction, and shareListener
 * reports WeChat outcomes back to the page with javascript: calls. Pages opened from script are
 * started for a result, so a close code can travel back up the chain.
 */
package com.ralvalor.basic.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.teltaria.framework.widgets.RalvalorWebView;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.ralvalor.basic.R;
import com.ralvalor.basic.adapter.SharePlatformAdapter;
import com.ralvalor.basic.widget.HorizontalListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends BasicBusinessActivity implements View.OnClickListener
        , RalvalorWebView.JSToNativeHandler{

    /**
     * Starting URL from the launching intent; it is also the share target when the share data
     * gives no url.
     */
    private String url;
    private String fromSource;

    private Context context;
    private RalvalorWebView webView;

    private PopupWindow sharePopup;
    private ImageButton anchorButton;
    private ImageView copyUrlButton;
    private ImageView reloadButton;
    private ImageView openInBrowserButton;
    private LinearLayout browserLayout;
    private HorizontalListView shareList;

    private Button cancelButton;


    private TextView closeView;


    ProgressDialog progressDialog;
    /**
     * shareIcons and shareLabels are parallel arrays: index i gives the icon and label for list
     * position i, and shareToPlatform maps that position to a platform, so both arrays must keep
     * the same length and order.
     */
    private int[] shareIcons = {R.drawable.zq_share_pyq, R.drawable.zq_share_wx, R.drawable.zq_share_qq,
            R.drawable.zq_share_qq_zone, R.drawable.zq_share_sina};
    private String[] shareLabels = {"朋友圈", "微信好友", "QQ好友", "QQ空间", "新浪微博"};



    /**
     * Latest share payload from the page, with optional title, content, image and url keys. It is
     * written by getShareInfo and by the share commands, and read when a share runs. When it is
     * null, every field falls back to its default.
     */
    private JSONObject shareContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_activity);
        this.context = this;

        String title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");
        fromSource = getIntent().getStringExtra("from");
        // Defaults to true, so the more button appears unless the caller passes false.
        boolean showShare = getIntent().getBooleanExtra("showShare", true);

        setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        closeView = (TextView) findViewById(R.id.tv_title_close);
        closeView.setOnClickListener(WebViewActivity.this);

        setNavigationTitle(title);
        if(showShare){
            getRightButton().setDrawableTop(getDrawable(R.drawable.zq_more));
            getRightButton().setOnClickListener(this);
        }

        webView = (RalvalorWebView)findViewById(R.id.zq_webview);
        webView.loadUrl(url);
        webView.requestFocusFromTouch();

        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true) ;
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setUseWideViewPort(true);
        // Exposes JsBridge to page scripts as AndroidOBJ, and makes this activity the handler that
        // generic script commands reach through handleJsCall.
        webView.setJSInterface("AndroidOBJ", new JsBridge(webView));
        webView.setJSToNativeHandler(this);

        webView.setWebViewClient(new WebViewClient(){
            String lastUrl = "";
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any navigation inside the page first closes an open share popup, then defers to
                // the default handling.
                if(sharePopup != null
                        && sharePopup.isShowing()){
                    sharePopup.dismiss();
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);

                // Checked on every history update, so the close button is visible only while there
                // is a page to go back to; back then steps through history, while close leaves at
                // once.
                if (view.canGoBack()) {
                    closeView.setVisibility(View.VISIBLE);
                } else {
                    closeView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler,
                                           SslError sslError) {
                //SSL证书校验处理
                super.onReceivedSslError(webView, sslErrorHandler, sslError);
            }
        });
        webView.setWebChromeClient(new WebChromeClient(){

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                showConfirmDialog(message);
                result.confirm();
                return true;
            }
        });
        progressDialog = new ProgressDialog(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The web view receives every result first, whatever the request code.
        webView.onActivityResult(requestCode, resultCode, data);

        // Request code 1101 with RESULT_OK is passed on as RESULT_OK with a login flag set to
        // true, and this page stays open.
        if(requestCode==1101){
            if(resultCode==Activity.RESULT_OK){
                Intent intent = new Intent();
                intent.putExtra("login" , true);
                setResult(Activity.RESULT_OK , intent);
            }
        } else if (requestCode == 2101) {
            // 2101 is the code used when a script opens another page. If that page ended with
            // result 10, this one also sets 10 and finishes, so a chain of opened pages closes one
            // after another back to the first caller.
            if (resultCode == 10) {
                setResult(10);
                finish();
            }
        } else {
            // Any other request code goes to the UMeng share API so that its platform callbacks
            // can complete.
            UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open share popup, then steps back in page history, and finishes the
        // activity only when there is no history left.
        if(sharePopup!=null && sharePopup.isShowing()){
            sharePopup.dismiss();
            return ;
        }

        if(webView.canGoBack()){
            webView.goBack();
        }else{
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ctv_right_button) {
            // Asks the page to run its setShareOptions function before the popup opens; the popup
            // is built on first use and reused afterwards.
            webView.loadUrl("javascript:setShareOptions('1')");
            if(sharePopup==null){
                initSharePopup();
            }
            sharePopup.showAtLocation(view , Gravity.BOTTOM , 0 , 0);
        } else if(view.getId() == R.id.zqm_share_cancel){
            if(sharePopup!=null && sharePopup.isShowing()){
                sharePopup.dismiss();
            }
        }

        // This chain is checked separately from the one above, so one click runs at most one
        // branch of each. The popup buttons reach these branches because initSharePopup registers
        // this activity as their listener.
        if (view.getId() == R.id.tv_title_close) {
            finish();
        } else if(view.getId() == R.id.iv_reflush){
            webView.reload();
        } else if(view.getId() == R.id.iv_open_in_brower){
            // Concatenating with an empty string turns a null current URL into the text null
            // instead of throwing.
            Uri uri = Uri.parse(""+webView.getUrl());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } else if(view.getId() == R.id.iv_copy_url){
            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
// 将文本内容放到系统剪贴板里。
            cm.setText(""+webView.getUrl());
            Toast.makeText(this, "链接已经复制到剪切板!", Toast.LENGTH_SHORT).show();

        }
    }

    private void initSharePopup(){
        // Built once, full width and as tall as its content. Copy, reload, open-in-browser and
        // cancel all go to onClick, and list taps go to shareToPlatform by position.
        View sharePopupView = LayoutInflater.from(this).inflate(R.layout.zq_share_view , null , false);
        sharePopup = new PopupWindow(sharePopupView
                , ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.WRAP_CONTENT);
        shareList = (HorizontalListView)sharePopupView.findViewById(R.id.zqm_share_item);
        cancelButton = (Button)sharePopupView.findViewById(R.id.zqm_share_cancel);
        copyUrlButton = (ImageView)sharePopupView.findViewById(R.id.iv_copy_url);
        reloadButton = (ImageView)sharePopupView.findViewById(R.id.iv_reflush);
        browserLayout = (LinearLayout)sharePopupView.findViewById(R.id.ll_brower);
        browserLayout.setVisibility(View.VISIBLE);
        openInBrowserButton = (ImageView)sharePopupView.findViewById(R.id.iv_open_in_brower);
        copyUrlButton.setOnClickListener(this);
        reloadButton.setOnClickListener(this);
        openInBrowserButton.setOnClickListener(this);
        cancelButton = (Button)sharePopupView.findViewById(R.id.zqm_share_cancel);
        cancelButton = (Button)sharePopupView.findViewById(R.id.zqm_share_cancel);
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setOnClickListener(this);
        bindShareAdapter();
        shareList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                shareToPlatform(position);
            }
        });
    }

    /**
     * Dismisses the popup, then fills each field from shareContent or a fallback: title and
     * content come from string resources, and url falls back to the starting url. An empty image
     * is left empty for the share methods to replace. Positions 0 to 4 map to WeChat moments,
     * WeChat, QQ, QQ zone and Sina, and Sina uses the variant without a title; any other position
     * shares nothing.
     */
    private void shareToPlatform(int position){
        if(sharePopup!=null && sharePopup.isShowing()){
            sharePopup.dismiss();
        }

        String shareTitle = ((shareContent != null) ? shareContent.optString("title") : null);
        if (TextUtils.isEmpty(shareTitle)) {
            shareTitle = getResources().getString(R.string.zq_share_default_title);
        }

        String shareContentStr = ((shareContent!=null)?shareContent.optString("content"):null);
        if(TextUtils.isEmpty(shareContentStr)){
            shareContentStr = getResources().getString(R.string.zq_share_default_desc);
        }

        String shareImageUrl = ((shareContent!=null)?shareContent.optString("image"):null);

        String shareUrlStr = ((shareContent!=null)?shareContent.optString("url"):null);
        if(TextUtils.isEmpty(shareUrlStr)){
            shareUrlStr = url;
        }

        switch (position){
            case 0:
                shareWebPage(SHARE_MEDIA.WEIXIN_CIRCLE, shareTitle, shareContentStr, shareImageUrl, shareUrlStr);
                break;
            case 1:
                shareWebPage(SHARE_MEDIA.WEIXIN, shareTitle, shareContentStr, shareImageUrl, shareUrlStr);
                break;
            case 2:
                shareWebPage(SHARE_MEDIA.QQ, shareTitle, shareContentStr, shareImageUrl, shareUrlStr);
                break;
            case 3:
                shareWebPage(SHARE_MEDIA.QZONE, shareTitle, shareContentStr, shareImageUrl, shareUrlStr);
                break;
            case 4:
                shareWebPageSimple(SHARE_MEDIA.SINA, shareTitle, shareContentStr, shareImageUrl, shareUrlStr);
                break;
        }
    }

    private void bindShareAdapter(){
        SharePlatformAdapter adapter = new SharePlatformAdapter(this);
        adapter.setData(buildShareItems());
        shareList.setAdapter(adapter);
    }

    /**
     * Each item is a map with name and image keys for SharePlatformAdapter, one per platform in
     * array order.
     */
    private List<Map<String ,  Object>> buildShareItems(){
        List<Map<String , Object>> data = new ArrayList<Map<String ,  Object>>();
        for(int i=0 ; i<shareIcons.length ; i++){
            Map<String ,  Object> itemMap = new HashMap<>();
            itemMap.put("name" , shareLabels[i]);
            itemMap.put("image" , shareIcons[i]);
            data.add(itemMap);
        }
        return data;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The popup is dismissed and cleared before the web view is destroyed.
        if(sharePopup!=null){
            sharePopup.dismiss();
            sharePopup = null;
        }

        webView.destroy();
    }

    /**
     * Methods marked JavascriptInterface can be called from page script and run on a WebView
     * background thread, not on the UI thread.
     */
    private class JsBridge extends RalvalorWebView.JSInterface {

        public JsBridge(RalvalorWebView webView) {
            super(webView);
        }

        @JavascriptInterface
        public void getShareInfo(String strInfo){
            try {
                // Malformed JSON leaves the previous shareContent in place.
                shareContent = new JSONObject(strInfo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void js_to_native(String param){
            handleJsToNative(param);
        }
    }

    /**
     * 分享网页
     */
    public void shareWebPage(SHARE_MEDIA platform, String title, String content, String imageUrl, String webUrl){
        // Uses the given image URL, or a bundled drawable when it is empty. For the two WeChat
        // platforms it tells the page commonMethod success before sharing starts; shareListener
        // reports completion or cancel later.
        UMImage image = null;
        if(!TextUtils.isEmpty(imageUrl)){
            image = new UMImage(this, imageUrl);
        }else{
            image = new UMImage(this , R.drawable.zq_shareweixin);
        }
        if(platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE){
            webView.loadUrl("javascript:commonMethod('success','weixin')");
        }
        ShareAction shareAction = new ShareAction(this)
                .withText(content)
                .withMedia(image)
                .withTitle(title)
                .withTargetUrl(webUrl)
                .setPlatform(platform)
                .setCallback(shareListener);
        shareAction.share();
    }

    /**
     * 分享网页
     */
    public void shareWebPageSimple(SHARE_MEDIA platform, String title, String content, String imageUrl, String webUrl){
        // Same as shareWebPage, except that no title is set and the page gets no call before
        // sharing.
        UMImage image = null;
        if(!TextUtils.isEmpty(imageUrl)){
            image = new UMImage(this, imageUrl);
        }else{
            image = new UMImage(this , R.drawable.zq_shareweixin);
        }
        ShareAction shareAction = new ShareAction(this)
                .withText(content)
                .withMedia(image)
                .withTargetUrl(webUrl)
                .setPlatform(platform)
                .setCallback(shareListener);
        shareAction.share();
    }

    @Override
    public boolean handleJsCall(String func, JSONObject options, JSONObject params) throws JSONException {
        switch (func) {
            case "JTN_openweb":
                String url = params.optString("url");
                String title = params.optString("title");
                boolean showShare = params.optBoolean("showShare", true);

                // Started for result with code 2101 so that the close chain in onActivityResult
                // works; the from extra is not passed on.
                Intent i = new Intent(context, WebViewActivity.class);
                i.putExtra("title", title);
                i.putExtra("url", url);
                i.putExtra("showShare", showShare);
                startActivityForResult(i, 2101);
                return true;
            case "JTN_close_web":
                finish();
                return true;
            case "JTN_share": {
                JSONObject shareData = params.optJSONObject("share_content");
                if (shareContent != null) {
                    shareContent = null;
                }
                shareContent = shareData;

                // Building and showing the popup is posted to the UI thread, because this command
                // can arrive from script off the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (sharePopup == null) {
                            initSharePopup();
                        }
                        sharePopup.showAtLocation(webView, Gravity.BOTTOM, 0, 0);
                    }
                });

                return true;
            }
            case "JTN_share_to": {
                JSONObject shareData = params.optJSONObject("share_content");
                final String shareUrl = shareData.optString("url");
                if (shareContent != null) {
                    shareContent = null;
                }
                shareContent = shareData;
                // The platform number is one-based: 6 copies the share url to the clipboard, and
                // other values become list position platform minus 1. So 1 gives WeChat moments
                // and 5 gives Sina, while values outside 1 to 6, including the default 0, only
                // close the popup.
                final int platform = params.optInt("share_platform");

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (platform == 6) {
                            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            // 将文本内容放到系统剪贴板里。
                            cm.setText(shareUrl);
                            Toast.makeText(context, "已复制到剪切板", Toast.LENGTH_SHORT).show();
                        } else {
                            shareToPlatform(platform - 1);
                        }
                    }
                });

                return true;
            }
            default:
                return false;
        }
    }

    /**
     * Reports WeChat and moments outcomes to the page through commonMethod, backApp on success and
     * cannel on cancel; errors and other platforms are not reported.
     */
    public UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA platform) {
            if(platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE){
                webView.loadUrl("javascript:commonMethod('backApp','weixin')");
            }
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {

        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            if(platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE){
                webView.loadUrl("javascript:commonMethod('cannel','weixin')");
            }
        }
    };
}
