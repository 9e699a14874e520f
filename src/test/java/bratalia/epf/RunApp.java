package bratalia.epf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app under Robolectric, its host here: the manifest's launcher activity opens as on a
 * device, against the EPF server stand-in that must already run (python3 stubs/epf_server.py). The
 * app's Log output goes to stdout; the main looper runs for -Dapp.seconds (15) so the server's
 * replies arrive, then the screen's texts are printed. Not part of the test suite:
 * mvn test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        Robolectric.setupContentProvider(PicassoProvider.class, "bratalia.epf.com.squareup.picasso");
        AndroidKeyStore.install();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("bratalia.epf");
        Activity activity = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
        long end = System.currentTimeMillis() + 1000 * Long.getLong("app.seconds", 15);
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        System.out.println("Screen of " + activity.getClass().getSimpleName() + ":");
        show(activity.getWindow().getDecorView(), "  ");
    }

    private static void show(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println(indent + view.getClass().getSimpleName() + ": \"" + text.getText()
                    + "\"" + (text.getHint() != null ? " hint \"" + text.getHint() + "\"" : ""));
        }
        ListAdapter adapter = view instanceof AutoCompleteTextView ? ((AutoCompleteTextView) view).getAdapter()
                : view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() instanceof ListAdapter
                ? (ListAdapter) ((AdapterView<?>) view).getAdapter() : null;
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            System.out.println(indent + "  item " + i + ": " + adapter.getItem(i));
        }
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                show(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
