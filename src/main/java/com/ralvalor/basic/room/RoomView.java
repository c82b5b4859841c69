package com.ralvalor.basic.room;

import android.content.Context;
import android.os.Bundle;

import com.teltaria.framework.component.Component;

import org.json.JSONObject;

public interface RoomView extends Component {

    void openLiveSettings(Context context);

    void openProfile(Context context, Bundle extras);

    void openRank(Context context, String fansTitle);

    /**
     * The transformer ties the update check's request to the caller's lifecycle, so the request ends
     * with that lifecycle.
     */
    void checkUpdate(com.trello.rxlifecycle2.LifecycleTransformer<JSONObject> rxlifecycle, Context context);

    void openLetters(Context context);

    void openSettings(Context context);

    void openHelpCenter(Context context);
}
