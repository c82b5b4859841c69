/*
 * Runs the app inside one Robolectric test the way a device would, keeping its own back stack of
 * ActivityControllers and its own table of created services, because it moves activities and
 * services through their lifecycles by hand instead of idling. run grants the requested
 * permissions, creates other-process services first, starts the launcher or chosen activity, then
 * replays the semicolon-separated actions with settle after each. settle repeatedly runs the main
 * looper's due tasks by the wall clock, starts requested activities, destroys finished ones, feeds
 * preview surfaces, and prints toasts and the visible text until the screen stops changing. The
 * static device field lets the Tasks shadow read the stack, and away and toFront record whether
 * the app is in the background.
 */
package run;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ScrollingView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvalor.basic.activity.QRCaptureActivityTest;
import com.ralvalor.basic.zxing.camera.CameraManager;
import com.ralvalor.live.LiveTesting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.ChatViewer;
import standin.Running;
import standin.State;


/**
 * Runs the app as a device and its user would: the stand-in server, the Application, the
 * manifest's launcher activity, then whatever the app opens next, with a back and a front camera,
 * a clock that follows the real one, services, screen lifecycles, windows the app adds, a gallery
 * and a camera app answering with src/test/resources/run/picture.png. Prints each screen's
 * visible text (and the dialogs and popups over it) as it changes, each toast, the address each
 * WebView loads, and writes target/screenshot.png. Not a test (surefire's includes skip the name);
 * see README:
 *   mvn -q -ntp test -Dtest=RunApp [-Dactions="type:id=text;click:id;press:text;scroll:id;back;home;return;wait:s;scan:text;viewer:..."]
 *       [-Dactivity=class]
 * The app's data (files, prefs) is kept between runs in run-data/ (RunAppApplication).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", application = RunAppApplication.class, shadows = {RunApp.Tasks.class, RunApp.Web.class})
public class RunApp {
    // Set at the start of run so that the static shadow classes, which Robolectric creates itself,
    // can reach this run's stack and flags.
    private static RunApp device;
    private static final File PICTURE = new File("src/test/resources/run/picture.png");
    private final Application app = RuntimeEnvironment.getApplication();
    // The screens in the order they were started, with the top one last. Only start adds entries
    // and only finished removes them.
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    // Created services by class name. A class gets one instance, reused by later starts and binds
    // until it is destroyed.
    private final Map<String, Service> services = new HashMap<>();
    // Every bound connection already handled, so each new connection is paired with an intent only
    // once.
    private final Set<ServiceConnection> connections = new HashSet<>();
    // Which service class each live connection is bound to. It is pruned to the connections still
    // bound, so a service can tell when nobody holds it.
    private final Map<ServiceConnection, String> owners = new HashMap<>();
    // Class names of services that were started, or created for another process. Such a service
    // lives until it stops itself.
    private final Set<String> started = new HashSet<>();
    // Surfaces that have already had surfaceCreated, so it is sent once, and surfaceDestroyed
    // follows when they stop being shown.
    private final Set<SurfaceView> surfaces = new HashSet<>();
    // The text printed last, so a screen is printed only when it changes.
    private String lastScreen = "";
    // How many of the shadow's shown toasts have already been printed.
    private int toasts;
    // True while the app is in the background; lifecycle calls on the top screen are skipped while
    // it holds.
    private boolean away;
    // Set by the Tasks shadow when the app asks to bring its task to the front; settle turns it
    // into a return step.
    private boolean toFront;
    // The wall-clock time up to which the shadow clock has already been moved.
    private long clock = System.currentTimeMillis();

    @Test
    public void run() throws Exception {
        device = this;
        String pkg = app.getPackageName();
        ShadowApplication shadowApp = Shadows.shadowOf(app);
        // Every permission the manifest requests is granted up front, so no runtime prompt
        // appears.
        shadowApp.grantPermissions(app.getPackageManager()
                .getPackageInfo(pkg, PackageManager.GET_PERMISSIONS).requestedPermissions);
        ShadowSettings.setCanDrawOverlays(true);
        Shadows.shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        LiveTesting.addCameras();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {   // printed, not handed to the crash reporter, which ends the JVM
            System.out.println("== crash in " + thread.getName() + " (a device would stop the app)");
            e.printStackTrace(System.out);
        });
        // a service of another process (FileDownloader's) shares the app's singletons in this one JVM:
        // it is set up first, so that the app's side of them is set up after it, as in its own process
        for (ServiceInfo info : app.getPackageManager().getPackageInfo(pkg, PackageManager.GET_SERVICES).services) {
            // A service whose processName differs from the package would run in a process of its
            // own on a device.
            if (!pkg.equals(info.processName)) {
                Service service = Robolectric.buildService(Class.forName(info.name).asSubclass(Service.class)).get();
                service.onCreate();
                services.put(info.name, service);
                // These are marked started so that services() never destroys them as unbound.
                started.add(info.name);
            }
        }
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(pkg);
        String activity = System.getProperty("activity");
        if (activity != null) {
            // -Dactivity replaces only the class and keeps the launch intent's action and
            // categories.
            launch.setClassName(pkg, activity);
        }
        start(launch);
        // Lets the first screen finish loading before any action runs.
        settle(0);
        String actions = System.getProperty("actions", "");
        // Splitting on ';' and skipping blank parts means an empty property or a trailing ';' does
        // nothing. The settle after each action lets its effects show before the next one runs.
        for (String action : actions.split(";")) {
            if (action.trim().isEmpty()) {
                continue;
            }
            act(action.trim());
            settle(0);
        }
        // The screenshot shows the final windows, and saving comes last so that data written by
        // every action is kept.
        screenshot();
        ((RunAppApplication) app).save();
    }

    private void start(Intent intent) {
        // An intent with no component, or with one in another package, is handled as another app's
        // screen.
        String cls = intent.getComponent() == null ? null : intent.getComponent().getClassName();
        if (cls == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
            outside(intent);
            return;
        }
        System.out.println("== start " + cls);
        // FLAG_ACTIVITY_CLEAR_TASK only marks every stacked screen finishing; finished destroys
        // them later, during settle.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (ActivityController<? extends Activity> c : stack) {
                c.get().finish();
            }
        }
        Activity below = top();
        // The screen below is paused before the new one is created and stopped after it resumes,
        // the same order a device uses. In the background neither happens, because that screen is
        // already stopped.
        if (below != null && !away) {
            controller(below).pause();
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(cls);
            ActivityController<? extends Activity> c = Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume();
            // visible() without its idle: posted work runs in tick(), a task at a time, so a bound service gets its binder first
            c.get().getWindow().getAttributes().type = WindowManager.LayoutParams.TYPE_BASE_APPLICATION;
            ReflectionHelpers.setField(c.get(), "mDecor", c.get().getWindow().getDecorView());
            ReflectionHelpers.callInstanceMethod(c.get(), "makeVisible");
            // topActivityResumed(true) tells the activity it is the top resumed one, and the
            // controller is then pushed on the stack.
            stack.add(c.topActivityResumed(true));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (below != null && !away) {
            controller(below).stop();
        }
    }

    /** Another app: the gallery and the camera answer with the picture, others are only named. */
    private void outside(Intent intent) {
        System.out.println("== outside the app: " + intent);
        // The result goes to the current top, the screen that fired the intent.
        Activity top = top();
        Intent data = new Intent();
        try {
            if (Intent.ACTION_PICK.equals(intent.getAction()) || Intent.ACTION_GET_CONTENT.equals(intent.getAction())) {
                // For a pick, the result's data is the picture's file URI.
                data.setData(Uri.fromFile(PICTURE.getAbsoluteFile()));
            } else if (MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction())) {
                // For a capture, the picture's bytes are written to the URI the caller passed in
                // EXTRA_OUTPUT, and the result's data stays empty.
                try (OutputStream out = app.getContentResolver().openOutputStream(intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
                    out.write(Files.readAllBytes(PICTURE.toPath()));
                }
            } else {
                // Any other outside intent is only printed, and the caller gets no result.
                return;
            }
            // receiveResult throws when that screen did not start this intent for a result; the
            // catch prints the error instead of ending the run.
            Shadows.shadowOf(top).receiveResult(intent, Activity.RESULT_OK, data);
        } catch (Exception e) {
            System.out.println("   not answered: " + e);
        }
    }

    // Returns the stacked controller of a screen, or null if the screen is not on the stack.
    private ActivityController<? extends Activity> controller(Activity activity) {
        for (ActivityController<? extends Activity> c : stack) {
            if (c.get() == activity) {
                return c;
            }
        }
        return null;
    }

    private Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Destroys finished screens; the one that comes back to the top gets the result and resumes. */
    private void finished() {
        // Walking from the top down means removing an entry never shifts the entries still to be
        // visited.
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (!c.get().isFinishing()) {
                continue;
            }
            // Only the top screen is resumed, so only it is paused and stopped; a finished screen
            // lower down is only destroyed.
            boolean wasTop = i == stack.size() - 1;
            stack.remove(i);
            if (wasTop && !away) {
                c.pause();
            }
            // The screen that comes back to the top gets restart, then the result, then resume, in
            // that order.
            Activity back = wasTop && !stack.isEmpty() ? top() : null;
            if (back != null && !away) {
                controller(back).restart();
            }
            if (back != null) {
                try {
                    // The finished screen's own intent is passed along with its result code and
                    // data, so the screen below can match them to its request.
                    Shadows.shadowOf(back).receiveResult(c.getIntent(), Shadows.shadowOf(c.get()).getResultCode(),
                            Shadows.shadowOf(c.get()).getResultIntent());
                } catch (RuntimeException notForResult) {
                    // started without asking for a result
                }
            }
            if (back != null && !away) {
                controller(back).resume();
            }
            if (wasTop && !away) {
                c.stop();
            }
            // destroy runs in every case, in the background too.
            c.destroy();
            System.out.println("== finished " + c.get().getClass().getSimpleName());
        }
    }

    /** Runs the main looper's work due by the real clock, one task at a time, and the services. */
    private void tick() {
        long now = System.currentTimeMillis();
        // The shadow clock moves on by the wall-clock time since the last tick, so delayed posts
        // come due when they would on a device.
        ShadowSystemClock.advanceBy(Duration.ofMillis(now - clock));
        clock = now;
        ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
        services();
        // Tasks run one at a time with services() between them, so a start or bind made by one
        // task is served before the next task runs. The 10000 cap ends the loop when the looper
        // keeps posting work.
        for (int i = 0; i < 10000 && !looper.isIdle(); i++) {
            looper.runOneTask();
            services();
        }
    }

    /** Creates the services the app started or bound, as the system does (without idling), and ends stopped ones. */
    private void services() {
        ShadowApplication shadowApp = Shadows.shadowOf(app);
        List<Intent> intents = new ArrayList<>();
        for (Intent intent; (intent = shadowApp.getNextStartedService()) != null; ) {
            intents.add(intent);
        }
        // The connections bound since the last call: all that the shadow lists, minus those
        // already handled.
        List<ServiceConnection> bound = new ArrayList<>(shadowApp.getBoundServiceConnections());
        bound.removeAll(connections);
        connections.addAll(bound);
        for (int i = 0; i < intents.size(); i++) {
            Intent intent = intents.get(i);
            String cls = intent.getComponent().getClassName();
            Service service = services.get(cls);
            // A class is created only once; later intents for it reach the same instance.
            if (service == null) {
                try {
                    @SuppressWarnings("unchecked")
                    Class<? extends Service> type = (Class<? extends Service>) Class.forName(cls);
                    service = Robolectric.buildService(type, intent).get();
                } catch (ClassNotFoundException e) {
                    System.out.println("== no service " + cls);
                    continue;
                }
                service.onCreate();
                services.put(cls, service);
            }
            // The last bound.size() intents are taken as the new binds, paired in order with the
            // new connections. Example: with 3 intents and 1 new connection, intents 0 and 1 are
            // starts, and intent 2 is the bind for bound.get(0).
            boolean bind = i >= intents.size() - bound.size();   // bindService comes after a startService
            System.out.println("== service " + service.getClass().getSimpleName() + (bind ? " bound" : " started"));
            if (bind) {
                owners.put(bound.get(i - intents.size() + bound.size()), cls);
                // the connection waiting on the main looper was given the default (empty) binding: it gets this service's
                ShadowInstrumentation instrumentation = Shadow.extract(ShadowInstrumentation.getInstrumentation());
                Object binding = ReflectionHelpers.getField(instrumentation, "defaultServiceConnectionData");
                ReflectionHelpers.setField(binding, "componentNameForBindService", intent.getComponent());
                ReflectionHelpers.setField(binding, "binderForBindService", service.onBind(intent));
            } else {
                started.add(cls);
                // Every start passes flags 0 and start id 1.
                service.onStartCommand(intent, 0, 1);
            }
        }
        // Connections that have been unbound drop out of owners, so their services lose that
        // holder.
        owners.keySet().retainAll(shadowApp.getBoundServiceConnections());
        services.entrySet().removeIf(e -> {   // stopped, or no longer bound by anyone and never started
            // A service that was never started and that no live connection names counts as
            // unbound. It gets onUnbind before onDestroy.
            boolean unbound = !started.contains(e.getKey()) && !owners.containsValue(e.getKey());
            // A started service ends only once it has stopped itself.
            boolean stopped = unbound || Shadows.shadowOf(e.getValue()).isStoppedBySelf();
            if (unbound) {
                e.getValue().onUnbind(new Intent(app, e.getValue().getClass()));
            }
            if (stopped) {
                System.out.println("== service " + e.getValue().getClass().getSimpleName() + " destroyed");
                e.getValue().onDestroy();
                // Removing the class from started means a later start of the same class creates a
                // fresh instance.
                started.remove(e.getKey());
            }
            return stopped;
        });
    }

    /** Runs posted work and background replies until the screen stops changing (and at least minMillis). */
    private void settle(long minMillis) throws InterruptedException {
        // Example: settle(2000) lasts at least 2 seconds and at most 600 + 2000/25 = 680 rounds of
        // about 25 ms each. settle(0) ends after 20 unchanged rounds, or after 600 rounds.
        long until = System.currentTimeMillis() + minMillis;
        for (int quiet = 0, i = 0; (quiet < 20 || System.currentTimeMillis() < until) && i < 600 + minMillis / 25; i++) {
            tick();
            Intent next = Shadows.shadowOf(app).getNextStartedActivity();
            if (next != null) {
                // A started activity resets the quiet count and ends the round early, so a chain
                // of starts is taken one per round.
                start(next);
                quiet = 0;
                continue;
            }
            finished();
            if (toFront) {   // the app's task moved to the front: as the return step
                toFront = false;
                away(false);
            }
            surfaces();
            // Prints each toast once, starting from the last count, because the shadow keeps every
            // toast ever shown.
            for (List<Toast> shown = Shadows.shadowOf(app).getShownToasts(); toasts < shown.size(); toasts++) {
                System.out.println("== toast " + ReflectionHelpers.getField(Shadow.extract(shown.get(toasts)), "text"));
            }
            String screen = screen();
            if (!screen.equals(lastScreen)) {
                System.out.println("== screen " + screen);
                lastScreen = screen;
                quiet = 0;
            } else {
                quiet++;
            }
            // The sleep gives background threads time to deliver replies and lets the wall clock
            // advance for the next tick.
            Thread.sleep(25);
        }
    }

    private String screen() {
        Activity top = top();
        // The first line names the top screen, or shows (home) while the app is in the background.
        StringBuilder screen = new StringBuilder(top == null ? "(no screen)" : away ? "(home)" : top.getClass().getSimpleName());
        screen.append('\n');
        List<View> windows = windows();
        // The top screen's own text is listed only when its decor is among the visible windows.
        if (!away && top != null && windows.contains(top.getWindow().getDecorView())) {
            screen.append(texts(top.getWindow().getDecorView(), "  "));
        }
        // The other windows are listed top first, each labelled by type. System types show as a
        // window, sub-window types as a popup except attached dialogs, and anything else as a
        // dialog.
        for (int i = windows.size() - 1; i >= 0; i--) {
            View w = windows.get(i);
            if (top == null || w != top.getWindow().getDecorView()) {
                int type = ((WindowManager.LayoutParams) w.getLayoutParams()).type;
                screen.append(type >= WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW ? "  (window)\n"
                        : type >= WindowManager.LayoutParams.FIRST_SUB_WINDOW && type != WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG
                        ? "  (popup)\n" : "  (dialog)\n");
                screen.append(texts(w, "    "));
            }
        }
        return screen.toString();
    }

    /** The windows the user sees, bottom first: the top screen, its dialogs and popups, the app's own windows. */
    private List<View> windows() {
        List<View> seen = new ArrayList<>();
        Activity top = top();
        for (View w : WindowManagerGlobal.getInstance().getWindowViews()) {
            // Only visible windows that carry window layout params are considered.
            if (w.getVisibility() != View.VISIBLE || !(w.getLayoutParams() instanceof WindowManager.LayoutParams)) {
                continue;
            }
            boolean system = ((WindowManager.LayoutParams) w.getLayoutParams()).type >= WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW;
            // A window's owner is the activity its context unwraps to, unless the window is some
            // stacked screen's decor, which then decides.
            Activity owner = activityOf(w.getContext());
            for (ActivityController<? extends Activity> c : stack) {
                owner = c.get().getWindow().peekDecorView() == w ? c.get() : owner;
            }
            // System windows always count. Otherwise, while the app is in front, a window counts
            // when it belongs to the top screen, or to no screen while a top screen exists.
            if (system || !away && (owner == null && top != null || owner == top)) {
                seen.add(w);
            }
        }
        return seen;
    }

    private static Activity activityOf(Context context) {
        // Unwraps ContextWrappers until it reaches an Activity or can go no further, and returns
        // null for a context that is not an activity.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    /** A shown preview surface is created (GL surfaces are left alone), a hidden one destroyed. */
    private void surfaces() {
        Set<SurfaceView> shown = new HashSet<>();
        for (View w : windows()) {
            collect(w, SurfaceView.class, shown);
        }
        for (SurfaceView s : shown) {
            // GL surfaces are skipped. add returns false for a surface already created, so
            // surfaceCreated is sent only once.
            if (!(s instanceof GLSurfaceView) && surfaces.add(s)) {
                // Iterates over a copy, so a callback that changes the callback list while it runs
                // cannot break the loop.
                for (SurfaceHolder.Callback cb : new ArrayList<>(Shadows.shadowOf(s).getFakeSurfaceHolder().getCallbacks())) {
                    cb.surfaceCreated(s.getHolder());
                }
            }
        }
        for (SurfaceView s : new ArrayList<>(surfaces)) {
            // A surface that is no longer shown gets surfaceDestroyed and is forgotten, so showing
            // it again creates it again.
            if (!shown.contains(s)) {
                surfaces.remove(s);
                for (SurfaceHolder.Callback cb : new ArrayList<>(Shadows.shadowOf(s).getFakeSurfaceHolder().getCallbacks())) {
                    cb.surfaceDestroyed(s.getHolder());
                }
            }
        }
    }

    private static <T extends View> void collect(View v, Class<T> type, Collection<T> into) {
        // A view that is not shown contributes nothing, and neither do its children.
        if (!v.isShown()) {
            return;
        }
        if (type.isInstance(v)) {
            into.add(type.cast(v));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), type, into);
            }
        }
    }

    private void act(String action) throws Exception {
        System.out.println("== action " + action);
        Activity top = top();
        // Splitting at the first ':' only lets the argument contain ':' itself.
        String[] parts = action.split(":", 2);
        if (action.equals("home") || action.equals("return")) {
            // home sends the app to the background, and return brings it back.
            away(action.equals("home"));
            return;
        } else if (parts[0].equals("wait")) {
            // wait takes seconds and allows fractions: wait:1.5 settles for at least 1500 ms.
            settle((long) (Double.parseDouble(parts[1]) * 1000));
            return;
        } else if (parts[0].equals("viewer")) {
            // The viewer gets the server's port first, then the comma-separated arguments. It runs
            // on its own thread so the actions carry on.
            List<String> args = new ArrayList<>(List.of(String.valueOf(Running.server().port())));
            args.addAll(List.of(parts[1].split(",")));
            new Thread(() -> {
                try {
                    ChatViewer.main(args.toArray(new String[0]));
                } catch (Exception e) {
                    System.out.println("== viewer stopped: " + e);
                }
            }, "viewer").start();
            return;
        } else if (parts[0].equals("scan")) {
            // scan hands the open camera's preview callback one frame showing the text, made at
            // the camera's resolution.
            Camera camera = ReflectionHelpers.getField(CameraManager.getInstance(), "camera");
            Point size = CameraManager.getInstance().getCameraResolution();
            if (camera == null) {
                System.out.println("   no camera open");
            } else {
                Shadows.shadowOf(camera).invokePreviewCallback(QRCaptureActivityTest.frameShowing(parts[1], size.x, size.y));
            }
            return;
        }
        List<View> windows = windows();
        if (action.equals("back")) {
            // back goes to the topmost window. If that window is the top screen's decor, or no
            // window shows, the screen gets onBackPressed; otherwise the dialog or popup gets a
            // back key down and up.
            View w = windows.isEmpty() ? null : windows.get(windows.size() - 1);
            if (top != null && (w == null || w == top.getWindow().getDecorView())) {
                top.onBackPressed();
            } else if (w != null) {
                w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
            return;
        }
        String target = parts[1];
        String text = null;
        if (parts[0].equals("type")) {
            // type:id=text splits at the first '=', and the text part may be a placeholder that
            // entered resolves.
            text = entered(target.substring(target.indexOf('=') + 1));
            target = target.substring(0, target.indexOf('='));
        }
        View view = null;
        // Windows are searched from the top down, so a view in a dialog wins over a view of the
        // same name behind it.
        for (int i = windows.size() - 1; i >= 0 && view == null; i--) {
            view = find(windows.get(i), target.split("/"), 0);
        }
        if (view == null) {
            System.out.println("   no view " + target + " shown");
        } else if (!view.isEnabled()) {
            System.out.println("   " + target + " is not enabled");
        } else if (text != null) {
            List<EditText> edits = new ArrayList<>();
            // Text goes into the first EditText found in or under the matched view.
            collect(view, EditText.class, edits);
            if (edits.isEmpty()) {
                System.out.println("   no input in " + target);
            } else {
                type(edits.get(0), text);
            }
        } else if (parts[0].equals("scroll")) {
            scroll(view);
        } else if (parts[0].equals("press")) {
            // press climbs to the nearest long-clickable ancestor, stopping at a list row.
            while (!view.isLongClickable() && view.getParent() instanceof View && !(view.getParent() instanceof AdapterView)) {
                view = (View) view.getParent();
            }
            view.performLongClick();
        } else {
            tap(view);
        }
    }

    /** As a keyboard types: the field takes the focus and is cleared, then each character goes in at the cursor. */
    private static void type(EditText edit, String text) {
        edit.requestFocus();
        // Text goes in through an InputConnection, as it does from a keyboard, instead of being
        // set on the field.
        InputConnection keyboard = edit.onCreateInputConnection(new EditorInfo());
        edit.getText().clear();
        // Committing each code point on its own keeps characters outside the basic plane whole.
        text.codePoints().forEach(c -> keyboard.commitText(new String(Character.toChars(c)), 1));
    }

    /** A swipe up on the list or scroll view in or around the view: its content moves up by its height. */
    private static void scroll(View view) {
        List<View> around = new ArrayList<>();
        // Candidates are the view and its shown descendants first, then its ancestors up to the
        // root. Only the first one that can still scroll down is moved.
        collect(view, View.class, around);
        for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
            around.add((View) v.getParent());
        }
        for (View v : around) {
            // A list is moved with scrollListBy, which shifts its rows; any other view is moved
            // with scrollBy.
            if ((v instanceof AbsListView || v instanceof ScrollView || v instanceof ScrollingView) && v.canScrollVertically(1)) {
                if (v instanceof AbsListView) {
                    ((AbsListView) v).scrollListBy(v.getHeight());
                } else {
                    v.scrollBy(0, v.getHeight());
                }
                return;
            }
        }
        System.out.println("   nothing more to scroll to");
    }

    /** The app to the background (home) or back to the front. */
    private void away(boolean home) {
        Activity top = top();
        // Nothing happens when the app is already in the requested state. With no screen at all,
        // only the flag changes.
        if (top != null && away == home) {
            return;
        }
        away = home;
        if (top != null && away) {
            // Going home pauses then stops the top screen; coming back restarts then resumes it.
            controller(top).pause().stop();
        } else if (top != null) {
            controller(top).restart().resume();
        }
    }

    /** The device's activity manager: lists the app's task (its bottom screen as the base), moves it to the front. */
    @Implements(ActivityManager.class)
    public static class Tasks extends ShadowActivityManager {
        @Implementation
        protected List<ActivityManager.RunningTaskInfo> getRunningTasks(int max) {
            List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
            // Reports one task, id 1, when any screen exists and max allows it; otherwise the list
            // is empty.
            if (!device.stack.isEmpty() && max > 0) {
                ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
                task.id = task.taskId = 1;
                task.baseActivity = device.stack.get(0).get().getComponentName();
                task.topActivity = device.top().getComponentName();
                task.numActivities = device.stack.size();
                tasks.add(task);
            }
            return tasks;
        }

        @Implementation
        protected void moveTaskToFront(int taskId, int flags, Bundle options) {
            // Only sets a flag; settle performs the return on its next round, outside this call.
            device.toFront = true;
        }
    }

    /** A WebView draws nothing here: the address it is asked to load is printed. */
    @Implements(WebView.class)
    public static class Web extends ShadowWebView {
        @Implementation
        @Override
        protected void loadUrl(String url, Map<String, String> headers) {
            System.out.println("== web " + url);
            // Calling super keeps the shadow's own record of the load.
            super.loadUrl(url, headers);
        }
    }

    /** A typed text, or what the user reads off the phone: {code:MOBILE_OR_EMAIL}, {captcha}. */
    private static String entered(String text) {
        State state = Running.server().state();
        if (text.startsWith("{code:") && text.endsWith("}")) {
            // {code:X} gives the last code the server's state holds for X; substring(6, length -
            // 1) strips "{code:" and "}".
            return state.lastCode(text.substring(6, text.length() - 1));
        } else if (text.equals("{captcha}")) {
            String answer = null;
            // The captcha map is read while holding the state's lock. The last value the map
            // yields is returned, or null when it is empty.
            synchronized (state) {
                Map<String, String> captchas = ReflectionHelpers.getField(state, "captchas");
                for (String a : captchas.values()) {
                    answer = a;
                }
            }
            return answer;
        }
        return text;
    }

    /** The shown view named by path (an id, or the text it shows; PARENT/ID inside a parent). */
    private View find(View root, String[] path, int at) {
        if (!root.isShown()) {
            return null;
        }
        // Each path step is an id when the resources know that name; otherwise it is compared with
        // a TextView's trimmed text.
        int id = app.getResources().getIdentifier(path[at], "id", app.getPackageName());
        boolean named = id != 0 ? root.getId() == id
                : root instanceof TextView && ((TextView) root).getText().toString().trim().equals(path[at]);
        if (named && at == path.length - 1) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                // A match moves the search on to the next step for its descendants; otherwise the
                // same step is looked for deeper. Example: "list/Save" finds a view with id list,
                // then the view showing Save anywhere below it.
                View found = find(((ViewGroup) root).getChildAt(i), path, named ? at + 1 : at);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A tap: touches where the view takes them, else a click on the row of a list or the clickable view it falls on. */
    private static void tap(View view) {
        // A view that takes the down touch also gets the up, and the tap is done.
        if (touch(view, MotionEvent.ACTION_DOWN)) {
            touch(view, MotionEvent.ACTION_UP);
            return;
        }
        View v = view;
        // Otherwise the tap climbs to the nearest clickable ancestor, stopping at a row of an
        // AdapterView.
        while (!v.isClickable() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        if (v.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v.getParent();
            // A row is clicked through its list, so the item listener fires with the row's
            // position and id.
            int position = list.getPositionForView(v);
            list.performItemClick(v, position, list.getItemIdAtPosition(position));
        } else {
            v.performClick();
        }
    }

    private static boolean touch(View view, int action) {
        // The touch lands 10 pixels in from the top left corner, or at the centre of a smaller
        // view: a view 12 pixels wide is touched at x 6.
        MotionEvent event = MotionEvent.obtain(0, 0, action, Math.min(10, view.getWidth() / 2f), Math.min(10, view.getHeight() / 2f), 0);
        boolean taken = view.dispatchTouchEvent(event);
        event.recycle();
        return taken;
    }

    private static String texts(View v, String indent) {
        // Hidden views and their children add nothing. Each non-empty TextView adds one indented
        // line, in tree order.
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append(indent).append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.append(texts(((ViewGroup) v).getChildAt(i), indent));
            }
        }
        return out.toString();
    }

    /** The windows drawn one over the other where the window manager places them (dimmed behind a dialog). */
    private void screenshot() throws Exception {
        List<View> windows = windows();
        if (windows.isEmpty()) {
            return;
        }
        // The canvas is the display size given by the qualifiers: 360 by 640 dp at xhdpi, which is
        // 720 by 1280 pixels.
        Rect screen = new Rect(0, 0, app.getResources().getDisplayMetrics().widthPixels, app.getResources().getDisplayMetrics().heightPixels);
        Bitmap bmp = Bitmap.createBitmap(screen.width(), screen.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        for (int frame = 0; frame < 2; frame++) {   // the first frame starts the images' fade-in (Fresco: 300 ms)
            if (frame > 0) {
                // Before the second frame, the looper runs 300 ms more of its posted work.
                Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            }
            canvas.drawColor(away ? Color.DKGRAY : Color.BLACK);   // the home screen, or under the app
            for (View w : windows) {
                WindowManager.LayoutParams lp = (WindowManager.LayoutParams) w.getLayoutParams();
                // A dim-behind window darkens everything drawn before it by its dimAmount; a
                // dimAmount of 0.6 gives alpha 153.
                if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                    canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
                }
                Rect at = new Rect();
                // Gravity.apply places the window's size on the screen by its gravity and its x
                // and y offsets; a window with no gravity is placed at the top start.
                Gravity.apply(lp.gravity == 0 ? Gravity.TOP | Gravity.START : lp.gravity, w.getWidth(), w.getHeight(), screen, lp.x, lp.y, at, w.getLayoutDirection());
                canvas.save();
                canvas.translate(at.left, at.top);
                w.draw(canvas);
                canvas.restore();
            }
        }
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            // PNG is lossless, so the quality value of 100 has no effect on it.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot target/screenshot.png");
    }
}
