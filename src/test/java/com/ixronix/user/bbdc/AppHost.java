package com.ixronix.user.bbdc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.bbdc.android.user.R;
import com.ixronix.user.bbdc.activity.LoginActivity;
import com.ixronix.user.bbdc.api.TraineeApi;

import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;

import mobileservice.MobileService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Runs the app in Robolectric, its host, against the MobileService replacement in stubs/, as
 * Android would: it starts the manifest's launcher activity, then each activity that one starts,
 * idling the main looper until the service's replies are in, and prints the screen that shows.
 * With -Dnric and -Dpassword it then types them into the Login screen and taps its button.
 * The tests drive the app through the same methods.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
    private static MobileService service;
    private static int port = Integer.getInteger("mobileservice.port", 0);
    private static final AtomicInteger pending = new AtomicInteger();
    private static RequestQueue watched;
    private static ActivityController<? extends Activity> current;
    /** The screen that the last activity started covered, as Android keeps it behind. */
    public static Activity behind;

    @Test
    public void run() throws Exception {
        startService();
        System.out.println(describe(launch()));
        if (System.getProperty("nric") != null) {
            System.out.println(describe(logIn(System.getProperty("nric"), System.getProperty("password", ""))));
        }
    }

    /** Starts the replacement, on the same port as before after a stop, and points the app at it. */
    public static void startService() throws Exception {
        if (service == null) {
            service = new MobileService(port, Paths.get(System.getProperty("mobileservice.data", "stubs/mobileservice/trainees.json")));
            port = service.port();
            System.setProperty("mobileservice.url", service.url());
        }
    }

    public static void stopService() {
        if (service != null) {
            service.stop();
            service = null;
        }
    }

    /** Starts the app from its launcher, as a tap on its icon does. */
    public static Activity launch() throws Exception {
        RequestQueue queue = TraineeApi.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue();
        if (queue != watched) {
            watched = queue;
            queue.addRequestEventListener((request, event) -> {
                if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) pending.incrementAndGet();
                if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) pending.decrementAndGet();
            });
        }
        current = null;
        return start(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
    }

    private static Activity start(Intent intent) throws Exception {
        behind = current == null ? null : current.pause().stop().get();
        current = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        return settle();
    }

    /** Idles the main looper until no request is in flight, following each activity started. */
    public static Activity settle() throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return start(next);
            }
            if (pending.get() == 0 || System.currentTimeMillis() > end) {
                return current.get();
            }
            Thread.sleep(10);
        }
    }

    public static Activity logIn(String nric, String password) throws Exception {
        LoginActivity login = (LoginActivity) current.get();
        login.usernameInput.setText(nric);
        login.passwordInput.setText(password);
        return tap(login, R.id.login_btn);
    }

    public static Activity tap(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        return settle();
    }

    /** The dialog on screen, or null. */
    public static AlertDialog dialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    public static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    public static Activity press(AlertDialog dialog, int button) throws Exception {
        dialog.getButton(button).performClick();
        return settle();
    }

    public static Fragment shown(Activity activity) {
        return ((AppCompatActivity) activity).getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** The screen's name, its shown fragment, each visible text, and the dialog's message. */
    public static String describe(Activity activity) {
        StringBuilder screen = new StringBuilder(activity.getClass().getSimpleName());
        if (activity.findViewById(R.id.frame_container) != null) {
            screen.append(" / ").append(shown(activity).getClass().getSimpleName());
        }
        texts(activity.getWindow().getDecorView(), screen);
        if (dialog() != null) {
            screen.append("\n  [dialog] ").append(message(dialog()));
        }
        return screen.toString();
    }

    private static void texts(View view, StringBuilder screen) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            screen.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                texts(list.getAdapter().getView(i, null, list), screen);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), screen);
            }
        }
    }
}
