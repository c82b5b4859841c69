package com.ralvalor.basic.room;

import android.content.Context;
import android.os.Bundle;

import com.teltaria.framework.component.Component;

import org.json.JSONObject;

public interface RoomView extends Component {

    void initView(Context context);

    void restoreState(Context context, Bundle state);

    void openUrl(Context context, String url);

    /**
     * The transformer ties the room-info request to the caller's lifecycle, so the request ends
     * with that lifecycle.
     */
    void requestRoomInfo(com.trello.rxlifecycle2.LifecycleTransformer<JSONObject> rxlifecycle, Context context);

    void onResumeView(Context context);

    void onPauseView(Context context);

    void onDestroyView(Context context);
}
