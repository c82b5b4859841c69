/*
 * Custom RelativeLayout that inflates a big or a small layout and exposes the TextureView found in
 * it. The isBigView styleable attribute chooses the layout, and the one-argument constructor
 * always uses the small one. The small layout adds a hidden close button. Once shown and tapped,
 * it asks for confirmation, reports lmId and streamId through LmCloseCallback and hides the view.
 * The view also carries the user JSON, a stream id, an lm id and a liveTag; the number before the
 * first & in liveTag is the stream ordinal, which starts at -1.
 */
package com.ralvalor.live.lm.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvalor.live.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ViewLive extends RelativeLayout {
    private ImageView closeButton;
    private int maxOrdinal;
    private int minOrdinal;
    private LmCloseCallback closeCallback;
    private JSONObject lmUserInfo;
    private String streamId;
    private String lmId;
    private TextView lmingText;
    private Resources resources;
    private boolean shown;
    private List<String> streamTags;
    private String liveTag;
    private View rootView;
    private TextureView textureView;

    /**
     * Constructor for views built in code. It always builds the small layout, so showCloseButton
     * works on views made this way.
     */
    public ViewLive(Context context) {
        super(context);
        this.minOrdinal = 0;
        this.maxOrdinal = 1;
        this.shown = false;
        this.streamTags = new ArrayList<String>();

        this.init(context, false);
    }

    public ViewLive(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ViewLive(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.minOrdinal = 0;
        this.maxOrdinal = 1;
        this.shown = false;
        this.streamTags = new ArrayList<String>();

        // Reads isBigView from XML, defaulting to false when the attribute is absent, and recycles
        // the TypedArray before it builds the layout.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ViewLive, defStyle, 0);
        boolean isBigView = ta.getBoolean(R.styleable.ViewLive_isBigView, false);
        ta.recycle();

        this.init(context, isBigView);
    }

    /**
     * Returns the integer before the first &. "-1&EMPTY" gives -1, "2&x" gives 2, "3" with no &
     * gives 3, and null gives -1. A non-numeric first field throws NumberFormatException.
     */
    public static int parseStreamOrdinal(String streamTag) {
        if(streamTag != null) {
            String[] fields = streamTag.split("&");
            if(fields != null) {
                return Integer.valueOf(fields[0]).intValue();
            }
        }

        return -1;
    }

    /**
     * Reads channelid from the stored user JSON and returns -1 when the key is missing or cannot
     * be converted to an int. If setLmUserInfo was never called, this throws NullPointerException.
     */
    public int getChannelId() {
        return this.lmUserInfo.optInt("channelid", -1);
    }

    /**
     * Only the small layout assigns closeButton. On a big view the field is null and this call
     * throws.
     */
    public void showCloseButton() {
        this.closeButton.setVisibility(View.VISIBLE);
    }

    private void init(Context context, boolean isBigView) {
        this.resources = context.getResources();
        LayoutInflater inflater = LayoutInflater.from(context);
        // The big branch leaves lmingText and closeButton null.
        if(isBigView) {
            this.rootView = inflater.inflate(R.layout.view_live_big, this);
        }
        else {
            this.rootView = inflater.inflate(R.layout.view_live, this);
            this.lmingText = this.rootView.findViewById(R.id.tv_lming);
            this.closeButton = this.rootView.findViewById(R.id.iv_close_view);
            this.closeButton.setVisibility(View.GONE);
            this.closeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    new CustomDialog.Builder(v.getContext()).
                            setTitle(R.string.prompt).
                            setMessage(R.string.lm_dialog_message).
                            setConfirmTextColor(ViewLive.this.getResources().getColor(R.color.lm_send_button)).
                            setCancelTextColor(ViewLive.this.getResources().getColor(R.color.task_add_child_title)).
                            setConfirmButton(R.string.lm_disconnect, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    // The callback is optional; on confirm the view hides itself
                                    // whether or not one is set.
                                    if (ViewLive.this.closeCallback != null) {
                                        ViewLive.this.closeCallback.onDisconnect(ViewLive.this.lmId, ViewLive.this.streamId);
                                    }

                                    ViewLive.this.setVisibility(View.GONE);
                                    dialogInterface.dismiss();
                                }
                            }).
                            setCancelButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    dialogInterface.dismiss();
                                }
                            }).
                            create().show();
                }
            });
        }

        // Both layouts must contain R.id.textureView, or getTextureView returns null. liveTag
        // starts as "-1&EMPTY", so getStreamOrdinal returns -1.
        this.textureView = this.rootView.findViewById(R.id.textureView);
        this.liveTag = "-1&EMPTY";
    }

    public TextureView getTextureView() {
        return this.textureView;
    }

    public String getLiveTag() {
        return this.liveTag;
    }

    public int getStreamOrdinal() {
        return ViewLive.parseStreamOrdinal(this.liveTag);
    }

    public void setLmUserInfo(JSONObject jsonObject) {
        this.lmUserInfo = jsonObject;
    }

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    public void setLmId(String lmId) {
        this.lmId = lmId;
    }

    /**
     * Looks up tv_nickName on every call; if the inflated layout lacks that id, the lookup returns
     * null and setText throws.
     */
    public void setNickName(String name) {
        TextView nickName = this.rootView.findViewById(R.id.tv_nickName);
        nickName.setText(name);
    }

    public String getStreamID() {
        return this.streamId;
    }

    public void setViewCloseCallback(LmCloseCallback callback) {
        this.closeCallback = callback;
    }

    /**
     * Called once per confirmed close, with the lm id and stream id last set on this view, which
     * may be null if they were never set.
     */
    public interface LmCloseCallback {
        void onDisconnect(String lmId, String streamId);
    }
}
