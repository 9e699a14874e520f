/*
 * Robolectric tests of LoginActivity against the stub EPF server. They cover platform suggestions,
 * what a successful login stores and which screen it opens, each way a login can fail, the
 * language spinner, and the remember-me option. Most steps first wait until the platform list has
 * filled the AutoCompleteTextView's adapter, because the login reads the platform from that list.
 * Where a background login callback could still be running, the test waits until no thread is
 * inside one before it starts the next case.
 */
package bratalia.epf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.Spinner;

import bratalia.epf.Common.Storage;
import bratalia.epf.VO.PlatformList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends EpfTest {

    @Test
    public void platformListSuggestsOnlySupportedPlatforms() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        AutoCompleteTextView platform = login.findViewById(R.id.edPlatform);
        waitFor(() -> platform.getAdapter() != null);

        // All three platforms from the stub end up in Storage, since PlatformListAsyncTask adds
        // every entry; the filtering to two happens in the suggestions adapter.
        assertEquals(3, Storage.platformList.size());
        ListAdapter suggestions = platform.getAdapter();
        assertEquals(2, suggestions.getCount());
        assertEquals("Bratalia Primary School", suggestions.getItem(0));
        assertEquals("Bratalia Hill School", suggestions.getItem(1));
    }

    @Test
    public void teacherGoesHomeAndParentToTheShelf() throws Exception {
        Intent teacher = loggedIn(TEACHER, "teach123");
        assertEquals(HomeActivity.class.getName(), teacher.getComponent().getClassName());
        SharedPreferences preferences = context().getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // Site is the chosen platform's host, and later requests are built from it.
        assertEquals("localhost", preferences.getString("Site", ""));
        assertEquals("Bearer", preferences.getString("TokenType", ""));
        // The checks cover only the token's length and the stored values, not the token's content.
        assertEquals(32, preferences.getString("ACToken", "").length());
        assertEquals("3600", preferences.getString("Expires", ""));
        // Identity 3 sends the teacher to HomeActivity; Identity 4 sends the parent to
        // ReadActivity. The same SharedPreferences object shows the values written by the second
        // login.
        assertEquals(3, preferences.getInt("Identity", 0));

        Intent parent = loggedIn(PARENT, "parent123");
        assertEquals(ReadActivity.class.getName(), parent.getComponent().getClassName());
        assertEquals(4, preferences.getInt("Identity", 0));
    }

    /** True once no thread is left inside one of LoginActivity's login callbacks. */
    static boolean callbacksEnded() {
        // Scans every live thread's stack for frames of LoginActivity's nested or anonymous
        // classes, whose names contain "$".
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().startsWith(LoginActivity.class.getName() + "$")) {
                    return false;
                }
            }
        }
        return true;
    }

    @Test
    public void failedLoginsSayWhy() throws Exception {
        login(TEACHER, "wrong", "Bratalia Primary School");
        // The toast can arrive from a callback, so the test waits on the looper instead of
        // checking once.
        waitFor(() -> context().getString(R.string.loginfailed).equals(latestToast()));
        // Waiting for the callbacks to end keeps a late toast from this login from landing in the
        // next case.
        waitFor(LoginActivityTest::callbacksEnded);

        LoginActivity unreachable = start(LoginActivity.class);
        waitFor(() -> ((AutoCompleteTextView) unreachable.findViewById(R.id.edPlatform)).getAdapter() != null);
        // Added after the list loads so that the typed name matches a supported entry whose host
        // cannot be resolved, which leads to the network error toast.
        Storage.platformList.add(new PlatformList("Offline School", "nowhere.invalid", "1"));
        ((EditText) unreachable.findViewById(R.id.etAcc)).setText(TEACHER);
        ((EditText) unreachable.findViewById(R.id.etPass)).setText("teach123");
        ((EditText) unreachable.findViewById(R.id.edPlatform)).setText("Offline School");
        // The login button reacts to ACTION_DOWN alone.
        touch(unreachable.findViewById(R.id.btLogin), MotionEvent.ACTION_DOWN);
        waitFor(() -> context().getString(R.string.msg_error_network).equals(latestToast()));
        waitFor(LoginActivityTest::callbacksEnded);

        LoginActivity empty = login(TEACHER, "", "Bratalia Primary School");
        // An empty password is rejected at once, with no request, so the toast can be checked
        // without waiting.
        assertEquals(context().getString(R.string.logininfo), latestToast());
        assertEquals(null, next(empty));

        LoginActivity unknown = login(TEACHER, "teach123", "Nowhere School");
        // A name that is not in the platform list is refused before any network call.
        assertEquals(context().getString(R.string.platformerror), latestToast());
        assertEquals(null, next(unknown));

        LoginActivity offline = start(LoginActivity.class);
        AutoCompleteTextView platform = offline.findViewById(R.id.edPlatform);
        waitFor(() -> platform.getAdapter() != null);
        ConnectivityManager connectivity = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the screen shows a dialog titled msg_error_network, not a toast,
        // and does so synchronously.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        touch(offline.findViewById(R.id.btLogin), MotionEvent.ACTION_DOWN);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(context().getString(R.string.msg_error_network), shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void languageSwitchesAndRememberMeFillsTheFormBack() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        AutoCompleteTextView platform = login.findViewById(R.id.edPlatform);
        waitFor(() -> platform.getAdapter() != null);
        EditText account = login.findViewById(R.id.etAcc);
        Spinner language = login.findViewById(R.id.change_lang);
        // The default hint, before any language is picked.
        assertEquals("帐号", account.getHint().toString());
        language.setSelection(0);
        // The hint changes after the selection is handled on the looper, hence the wait. Position
        // 0 gives the English hint and position 2 gives the other Chinese one.
        waitFor(() -> "Account".equals(account.getHint().toString()));
        language.setSelection(2);
        waitFor(() -> "帳號".equals(account.getHint().toString()));

        account.setText(TEACHER);
        ((EditText) login.findViewById(R.id.etPass)).setText("teach123");
        platform.setText("Bratalia Hill School");
        ((CheckBox) login.findViewById(R.id.ckRememberSitting)).setChecked(true);
        touch(login.findViewById(R.id.btLogin), MotionEvent.ACTION_DOWN);
        waitFor(() -> next(login) != null);
        String stored = context().getSharedPreferences("AppInfo", 0).getString("etPass", "");
        // The stored password must be present but must not contain the plain text.
        assertFalse(stored.isEmpty() || stored.contains("teach123"));

        // A new screen refills account, password, platform, the checkbox and language position 2
        // from what was saved, and applies that language's hint.
        LoginActivity again = start(LoginActivity.class);
        assertEquals(TEACHER, ((EditText) again.findViewById(R.id.etAcc)).getText().toString());
        assertEquals("teach123", ((EditText) again.findViewById(R.id.etPass)).getText().toString());
        assertEquals("Bratalia Hill School", ((EditText) again.findViewById(R.id.edPlatform)).getText().toString());
        assertTrue(((CheckBox) again.findViewById(R.id.ckRememberSitting)).isChecked());
        assertEquals(2, ((Spinner) again.findViewById(R.id.change_lang)).getSelectedItemPosition());
        assertEquals("帳號", ((EditText) again.findViewById(R.id.etAcc)).getHint().toString());

        waitFor(() -> ((AutoCompleteTextView) again.findViewById(R.id.edPlatform)).getAdapter() != null);
        ((CheckBox) again.findViewById(R.id.ckRememberSitting)).setChecked(false);
        touch(again.findViewById(R.id.btLogin), MotionEvent.ACTION_DOWN);
        waitFor(() -> next(again) != null);
        LoginActivity forgotten = start(LoginActivity.class);
        assertEquals("", ((EditText) forgotten.findViewById(R.id.etAcc)).getText().toString());
        assertEquals("帐号", ((EditText) forgotten.findViewById(R.id.etAcc)).getHint().toString());
    }
}
