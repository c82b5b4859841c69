package run;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;


/**
 * Runs the app as a device would: the stand-in server, the Application, the manifest's launcher
 * activity, then whatever the app opens next. Prints each screen's visible text as it changes and
 * writes target/screenshot.png. Not a test (surefire's includes skip the name); see README:
 *   mvn -q -ntp test -Dtest=RunApp [-Dactions="type:id=text;click:id;back"] [-Dactivity=class]
 * The app's data (files, prefs) is kept between runs in run-data/ (RunAppApplication).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", application = RunAppApplication.class)
public class RunApp {
    private final List<Activity> stack = new ArrayList<>();
    private String lastScreen = "";

    @Test
    public void run() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        app.grantPermissions(RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(pkg, android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        String activity = System.getProperty("activity");
        if (activity != null) {
            launch.setClassName(pkg, activity);
        }
        start(launch);
        settle();
        String actions = System.getProperty("actions", "");
        for (String action : actions.split(";")) {
            if (action.trim().isEmpty()) {
                continue;
            }
            act(action.trim());
            settle();
        }
        screenshot();
        ((RunAppApplication) RuntimeEnvironment.getApplication()).save();
    }

    private void start(Intent intent) {
        System.out.println("== start " + intent.getComponent().getClassName());
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            stack.add(Robolectric.buildActivity(cls, intent).setup().get());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private Activity top() {
        while (!stack.isEmpty() && (stack.get(stack.size() - 1).isFinishing() || stack.get(stack.size() - 1).isDestroyed())) {
            stack.remove(stack.size() - 1);
        }
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    /** Runs posted work and background replies until the screen stops changing. */
    private void settle() throws InterruptedException {
        for (int quiet = 0, i = 0; quiet < 20 && i < 600; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                start(next);
                quiet = 0;
                continue;
            }
            Activity top = top();
            String screen = top == null ? "(no screen)" : top.getClass().getSimpleName() + "\n" + texts(top.getWindow().getDecorView(), "  ");
            if (popup() != null) {
                screen += "  (popup)\n" + texts(popup(), "    ");
            }
            if (!screen.equals(lastScreen)) {
                System.out.println("== screen " + screen);
                lastScreen = screen;
                quiet = 0;
            } else {
                quiet++;
            }
            Thread.sleep(25);
        }
    }

    private void act(String action) {
        System.out.println("== action " + action);
        Activity top = top();
        if (top == null) {
            return;
        }
        if (action.equals("back")) {
            top.onBackPressed();
            return;
        }
        String[] parts = action.split(":", 2);
        String target = parts[1];
        String text = null;
        if (parts[0].equals("type")) {
            text = target.substring(target.indexOf('=') + 1);
            target = target.substring(0, target.indexOf('='));
        }
        int id = top.getResources().getIdentifier(target, "id", top.getPackageName());
        View view = top.getWindow().getDecorView().findViewById(id);
        if (view == null && popup() != null) {
            view = popup().findViewById(id);
        }
        if (view == null) {
            System.out.println("   no view " + target);
        } else if (text != null) {
            ((EditText) view).setText(text);
        } else {
            view.performClick();
        }
    }

    /** The content of the popup window showing over the screen, or null. */
    private static View popup() {
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup != null && popup.isShowing() ? popup.getContentView() : null;
    }

    private static String texts(View v, String indent) {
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

    private void screenshot() throws Exception {
        Activity top = top();
        if (top == null) {
            return;
        }
        View root = top.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot target/screenshot.png");
    }
}
