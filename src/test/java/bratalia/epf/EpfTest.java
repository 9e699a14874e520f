package bratalia.epf;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import bratalia.epf.Common.Storage;

import com.squareup.picasso.PicassoProvider;

import java.io.File;
import java.net.Socket;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * Helpers of the tests: the EPF server stand-in (started here when nothing listens on port 3000),
 * waiting for its answers on the main looper, and the touches the screens react to.
 */
public abstract class EpfTest {

    static final String TEACHER = "teacher@bratalia.test";
    static final String PARENT = "parent@bratalia.test";

    @BeforeClass
    public static void startStub() throws Exception {
        if (listening()) {
            return;
        }
        final Process stub = new ProcessBuilder("python3", "stubs/epf_server.py")
                .directory(new File(System.getProperty("user.dir"))).inheritIO().start();
        Runtime.getRuntime().addShutdownHook(new Thread(stub::destroy));
        for (int i = 0; i < 100 && !listening(); i++) {
            Thread.sleep(100);
        }
    }

    /** What Android does at the app's start and Robolectric leaves to the test: the manifest's provider, the key store. */
    @Before
    public void setUpApp() {
        Robolectric.setupContentProvider(PicassoProvider.class, "bratalia.epf.com.squareup.picasso");
        AndroidKeyStore.install();
        Storage.imageItemList.clear();
        Storage.studentList.clear();
    }

    private static boolean listening() {
        try (Socket socket = new Socket("localhost", 3000)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Runs the main looper until condition holds, as the app's replies arrive. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static void touch(View view, int... actions) {
        for (int action : actions) {
            long now = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 0, 0, 0));
        }
    }

    static void press(View view) {
        touch(view, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
    }

    static Intent next(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static <T extends Activity> T start(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /** Fills LoginActivity's form once the platform list is in, and presses the login button. */
    static LoginActivity login(String account, String password, String platform) throws Exception {
        LoginActivity login = start(LoginActivity.class);
        AutoCompleteTextView platformView = login.findViewById(R.id.edPlatform);
        waitFor(() -> platformView.getAdapter() != null);
        ((EditText) login.findViewById(R.id.etAcc)).setText(account);
        ((EditText) login.findViewById(R.id.etPass)).setText(password);
        platformView.setText(platform);
        touch(login.findViewById(R.id.btLogin), MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
        return login;
    }

    /** Logs in through LoginActivity and returns the screen it opens. */
    static Intent loggedIn(String account, String password) throws Exception {
        LoginActivity login = login(account, password, "Bratalia Primary School");
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = next(login)) != null);
        return started[0];
    }

    static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
