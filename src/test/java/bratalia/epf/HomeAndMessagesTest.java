/*
 * Robolectric tests of HomeActivity and MessageActivity. They check which screen each touch opens,
 * how the message list fills and switches between tabs, and the logout prompt. The message tests
 * log in first through EpfTest so that requests carry a stored token, and then wait on the main
 * looper for the stub server's replies. One test holds the background work back with a paused
 * executor, so that the reply is handled while the screen is stopped.
 */
package bratalia.epf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class HomeAndMessagesTest extends EpfTest {

    /**
     * next idles the main looper first, so an activity started from a posted callback is counted
     * too.
     */
    static void assertOpens(Activity from, Class<?> screen) {
        assertEquals(screen.getName(), next(from).getComponent().getClassName());
    }

    /** The latest logout prompt: "No" keeps the screen, "Yes" opens LoginActivity. */
    static void assertLogoutAsks(Activity activity) {
        // Takes whichever prompt was shown last, so it must be called just after the action that
        // shows it.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.msg_Alert), shadowOf(dialog).getMessage().toString());
        // After "No", no activity may have started.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(null, next(activity));
        // Pressing a dialog button dismisses it, so the same dialog is shown again to test "Yes".
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertOpens(activity, LoginActivity.class);
    }

    @Test
    public void homeLeadsToMessagesShelfAndForm() {
        HomeActivity home = start(HomeActivity.class);
        // The bell reacts to ACTION_DOWN alone; no ACTION_UP is sent.
        touch(home.findViewById(R.id.bell_image), MotionEvent.ACTION_DOWN);
        assertOpens(home, MessageActivity.class);
        press(home.findViewById(R.id.readbutton));
        assertOpens(home, ReadActivity.class);
        // Each press must start exactly one screen; a second queued intent would show up here.
        assertEquals(null, next(home));
        press(home.findViewById(R.id.makebutton));
        assertOpens(home, MakeActivity.class);
        assertEquals(null, next(home));

        touch(home.findViewById(R.id.logout_image), MotionEvent.ACTION_DOWN);
        assertLogoutAsks(home);
        // The back key brings up the same logout prompt as the logout image.
        home.onBackPressed();
        assertLogoutAsks(home);
    }

    @Test
    public void messagesLoadByDateAndTabsSwitch() throws Exception {
        // The login stores the token and site that MessageActivity's request needs.
        loggedIn(TEACHER, "teach123");
        MessageActivity messages = start(MessageActivity.class);
        LinearLayout list = messages.findViewById(R.id.messagelinear);
        waitFor(() -> list.getChildCount() > 0);
        assertEquals("─────   2024-03-01   ─────", ((TextView) list.getChildAt(0)).getText().toString());
        assertTrue(((TextView) list.getChildAt(1)).getText().toString().startsWith("Bring a hat.\nIt will be sunny."));
        // Five children in all, made up of the date header rows and the message rows built from
        // the stub server's data.
        assertEquals(5, list.getChildCount());

        messages.findViewById(R.id.system_button).performClick();
        // Waiting for exactly two children shows that the system tab rebuilds the list rather than
        // adding to the common one.
        waitFor(() -> list.getChildCount() == 2);
        assertTrue(((TextView) list.getChildAt(1)).getText().toString().startsWith("The EPF platform is updated."));

        messages.onBackPressed();
        assertOpens(messages, HomeActivity.class);
        touch(messages.findViewById(R.id.Message_logout_image), MotionEvent.ACTION_DOWN);
        assertLogoutAsks(messages);
    }

    @Test
    public void parentGoesBackToTheShelfAndFailedLoadCloses() throws Exception {
        loggedIn(PARENT, "parent123");
        // The parent leaves the screen before the list arrives, and comes back to it.
        PausedExecutorService replies = new PausedExecutorService();
        // Background work now queues on the paused executor until runAll, so the reply cannot
        // arrive before the screen is stopped.
        ShadowPausedAsyncTask.overrideExecutor(replies);
        ActivityController<MessageActivity> left = Robolectric.buildActivity(MessageActivity.class).setup();
        left.pause().saveInstanceState(new Bundle()).stop();
        // The request runs only now, while the activity is stopped with its state saved; the list
        // must still fill.
        replies.runAll();
        LinearLayout list = left.get().findViewById(R.id.messagelinear);
        waitFor(() -> list.getChildCount() > 0);
        // Restores the normal executor so later tasks run straight away again.
        ShadowPausedAsyncTask.overrideExecutor(null);
        MessageActivity messages = left.restart().resume().get();
        touch(messages.findViewById(R.id.Message_arrow_image), MotionEvent.ACTION_DOWN);
        assertOpens(messages, ReadActivity.class);

        MessageActivity none = start(MessageActivity.class);
        // An empty datas array is treated as an error: the screen closes and shows msg_error.
        none.GetMessageList_HaveNet("{\"result\":{\"datas\":[]}}");
        assertTrue(none.isFinishing());
        assertEquals(context().getString(R.string.msg_error), latestToast());

        // With a token the server rejects, the failed request also closes the screen with the same
        // toast.
        context().getSharedPreferences("preferences", 0).edit().putString("ACToken", "expired").commit();
        MessageActivity failed = Robolectric.buildActivity(MessageActivity.class, new Intent()).setup().get();
        waitFor(failed::isFinishing);
        assertEquals(context().getString(R.string.msg_error), latestToast());
    }
}
