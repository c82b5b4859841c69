/*
 * Base for the live settings screen tests: each test signs the anchor in, swaps the registered
 * RoomView for a Navigation that records calls, grants audio recording and overlay drawing, and
 * keeps the settings Prefs. Screens started by launch or open go into a static list that
 * closeScreens drives to destroy and empties after each test, before the previous RoomView is
 * registered again. room sets the server's room under the server state's monitor before a screen
 * is opened.
 */
package com.ralvalor.live.activity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.ralvalor.basic.ScreenTest;
import com.ralvalor.basic.room.RoomView;
import com.ralvalor.live.LiveTesting;
import com.ralvalor.live.R;
import com.teltaria.framework.component.ComponentRegistry;
import com.teltaria.framework.prefs.Prefs;
import com.teltaria.framework.prefs.PrefsManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.List;

import standin.LiveState;
import standin.Running;
import standin.State;

/**
 * The live settings screens' tests: the anchor signed in, the room in a known state, and a
 * RoomView that records what the screens ask of the app's navigation.
 */
public abstract class LiveSettingsTestBase extends ScreenTest {
    /** The RoomView the screens reach through ComponentRegistry, recording each call. */
    static class Navigation implements com.teltaria.framework.component.Component, RoomView {
        /**
         * Method names in call order; openProfile also keeps the Bundle it was given in state.
         */
        final List<String> calls = new ArrayList<>();
        Bundle state;

        @Override public void onRegistered() {}
        @Override public void openLiveSettings(Context context) { calls.add("openLiveSettings"); }
        @Override public void openProfile(Context context, Bundle state) { calls.add("openProfile"); this.state = state; }
        @Override public void openRank(Context context, String url) { calls.add("openRank"); }
        @Override public void checkUpdate(com.trello.rxlifecycle2.LifecycleTransformer<JSONObject> t, Context context) {
            calls.add("checkUpdate");
        }
        @Override public void openLetters(Context context) { calls.add("openLetters"); }
        @Override public void openSettings(Context context) { calls.add("openSettings"); }
        @Override public void openHelpCenter(Context context) { calls.add("openHelpCenter"); }
    }

    final Navigation navigation = new Navigation();
    /**
     * Static so the static launch can record screens; cleared after every test, so no screen is
     * destroyed twice.
     */
    private static final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * The RoomView registered before the test, put back afterwards; when it is null nothing is
     * registered back.
     */
    private RoomView previous;
    Prefs prefs;

    @Before
    public void setUpSettings() {
        LiveTesting.signInAnchor();
        // The previous component is read before navigation is registered and takes its place as
        // the RoomView.
        previous = ComponentRegistry.getComponent(RoomView.class);
        ComponentRegistry.registerComponent(navigation);
        prefs = PrefsManager.getSettings();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();   // off EventBus, the camera released
        }
        screens.clear();
        if (previous != null) {
            ComponentRegistry.registerComponent((com.teltaria.framework.component.Component) previous);
        }
    }

    /** Sets the anchor's room on the server: its title and category, not live. */
    static LiveState.Room room(String title, int gameId) {
        State state = Running.server().state();
        // Fields are set under the same monitor every other read and write of server state in
        // these tests uses, and live is set false so a screen opens on a room that is not
        // streaming.
        synchronized (state) {
            LiveState.Room room = LiveTesting.serverRoom();
            room.title = title;
            room.gameId = gameId;
            room.live = false;
            return room;
        }
    }

    /** Starts the screen as Android would; the test closes it at its end. */
    static <T extends BaseLiveSettingsActivity> T launch(Class<T> type) {
        // setup() takes the activity through create, start and resume as Android would, before the
        // screen is recorded for closeScreens.
        ActivityController<T> screen = Robolectric.buildActivity(type, new Intent()).setup();
        screens.add(screen);
        return screen.get();
    }

    /** Starts the screen and waits for the room info to fill the title. */
    static <T extends BaseLiveSettingsActivity> T open(Class<T> type, String title) {
        T activity = launch(type);
        // contentEquals compares the title with the EditText's current text; waitUntil repeats
        // until the room info fetched on start has filled it.
        waitUntil(() -> title.contentEquals(text(activity, R.id.et_live_title)));
        return activity;
    }

    static CharSequence text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText();
    }
}
