/*
 * The start command (test scope): stands in for the phone that runs the app. It starts the backend stand-in,
 * points the JVM proxy setting at it and, as the launcher and the system would, starts the manifest's launcher
 * activity under Robolectric, brings each screen and service the app starts to the front, lets the clock run,
 * and prints the screen in front with the texts it shows. The app's own code (MallApplication, the screens)
 * does everything else. Run: mvn -q test-compile exec:exec@start
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.altenor.mobile.mall.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class Start {

    public static void main(String[] args) throws Exception {
        BackendServer server = new BackendServer().start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.out.println("Backend stand-in on 127.0.0.1:" + server.port() + ", set as the JVM's HTTP proxy");
        Result result = JUnitCore.runClasses(Start.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Runs the launcher activity and whatever it starts until MainActivity is in front with its cards loaded. */
    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("Launcher activity (from the manifest): " + intent.getComponent().getClassName());
        ActivityController<? extends Activity> front = open(intent);
        show(front.get());
        for (int tick = 0; tick < 600; tick++) {
            // the clock runs as on a phone: 50 ms of main-looper time per 50 ms of real time
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null) {
                System.out.println("Service started: " + service.getComponent().getClassName()
                        + " (" + service.getAction() + ")");
                // Each started service gets a new instance, created and started with start id 1,
                // unlike Android, which creates a running service only once and passes later
                // starts to that same instance with rising start ids.
                Robolectric.buildService(Class.forName(service.getComponent().getClassName())
                        .asSubclass(Service.class), service).create().startCommand(0, 1);
            }
            Intent next = shadowOf(front.get()).getNextStartedActivity();
            if (next != null) {
                front.pause();
                ActivityController<? extends Activity> opened = open(next);
                front.stop();
                if (front.get().isFinishing()) {
                    front.destroy();
                }
                front = opened;
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (front.get() instanceof MainActivity && (dialog == null || !dialog.isShowing())) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                Thread.sleep(1000);
                shadowOf(Looper.getMainLooper()).idle();
                shadowOf(app).getBroadcastIntents().forEach(b -> System.out.println("Broadcast: " + b.getAction()
                        + (b.getExtras() == null ? "" : " " + b.getExtras())));
                show(front.get());
                return;
            }
        }
        throw new AssertionError("MainActivity did not come to the front; in front: " + front.get());
    }

    private static ActivityController<? extends Activity> open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** Prints the activity's class and the visible texts (and images) of its view tree, in layout order. */
    private static void show(Activity activity) {
        System.out.println("In front: " + activity.getClass().getName());
        walk(activity, activity.getWindow().getDecorView());
    }

    private static void walk(Activity activity, View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() == View.NO_ID ? "" : " " + activity.getResources().getResourceEntryName(view.getId());
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + id + ": " + ((TextView) view).getText());
        } else if (view instanceof ImageView && view.getContentDescription() != null) {
            System.out.println("  " + view.getClass().getSimpleName() + id + " (" + view.getContentDescription() + "): "
                    + (((ImageView) view).getDrawable() == null ? "no image" : "image shown"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                walk(activity, ((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
