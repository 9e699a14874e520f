/*
 * Tests the teacher's entry form: the order of its validation errors, how the draft is saved to
 * the "preferences" SharedPreferences and restored on the next start, and sending a message to a
 * class. form() logs in and waits for the server's class list, choose() sets a spinner and lets
 * its selection callbacks run, and pressNext() reads the alert that a failed check raises.
 * PicturesTest reuses form() and choose() to reach the picture screens.
 */
package bratalia.epf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import bratalia.epf.Common.Country;
import bratalia.epf.Common.Storage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MakeActivityTest extends EpfTest {

    /** MakeActivity of a logged-in teacher, with the server's classes in its spinner. */
    static MakeActivity form() throws Exception {
        loggedIn(TEACHER, "teach123");
        MakeActivity make = start(MakeActivity.class);
        Spinner classes = make.findViewById(R.id.make_spinnerClass);
        // Four entries means the class list from the server has arrived, and selecting position 0
        // later counts as no class chosen.
        waitFor(() -> classes.getCount() == 4);
        return make;
    }

    static void choose(MakeActivity make, int spinner, int position) {
        ((Spinner) make.findViewById(spinner)).setSelection(position);
        // Idling the main looper runs the selection callbacks the spinner posts, such as refilling
        // the student spinner after a class change, before the caller asserts anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String pressNext(MakeActivity make) {
        // A bare ACTION_DOWN is enough to fire the button, so no ACTION_UP is sent.
        touch(make.findViewById(R.id.button), MotionEvent.ACTION_DOWN);
        // Each failed check shows its error as the message of the latest alert dialog.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void entryFormLeadsToThePictures() throws Exception {
        MakeActivity make = form();
        Spinner classes = make.findViewById(R.id.make_spinnerClass);
        assertEquals("1A", ((Country) classes.getItemAtPosition(1)).getName());
        assertEquals("101", ((Country) classes.getItemAtPosition(1)).getId());
        choose(make, R.id.make_spinnerType, 1);
        choose(make, R.id.make_spinnerClass, 1);
        Spinner students = make.findViewById(R.id.make_spinnerStudent);
        // The spinner holds one entry more than Storage.studentList: 6 entries against 5 students.
        assertEquals(6, students.getCount());
        assertEquals(make.getString(R.string.all_student), students.getItemAtPosition(1).toString());
        assertEquals("Amy", students.getItemAtPosition(2).toString());
        assertEquals(5, Storage.studentList.size());
        choose(make, R.id.make_spinnerStudent, 2);
        ((EditText) make.findViewById(R.id.make_narrative)).setText("Our trip");
        touch(make.findViewById(R.id.button), MotionEvent.ACTION_DOWN);
        HomeAndMessagesTest.assertOpens(make, UploadPictureActivity.class);

        // Passing the checks saves the whole draft, so type position 1, class id 101, Amy's id
        // 1001 and the narrative can all be read back.
        SharedPreferences draft = context().getSharedPreferences("preferences", 0);
        assertEquals(1, draft.getInt("TypeKind", 0));
        assertEquals("101", draft.getString("MakeSendClassID", ""));
        assertEquals("1001", draft.getString("MakeSendStudentID", ""));
        assertEquals("Amy", draft.getString("MakeSendStudentName", ""));
        assertEquals("Our trip", draft.getString("MakeSendNarrative", ""));

        // A fresh start restores every selection and the narrative from the saved draft once the
        // classes have loaded.
        MakeActivity again = start(MakeActivity.class);
        Spinner classesAgain = again.findViewById(R.id.make_spinnerClass);
        waitFor(() -> classesAgain.getCount() == 4);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((Spinner) again.findViewById(R.id.make_spinnerType)).getSelectedItemPosition());
        assertEquals(1, classesAgain.getSelectedItemPosition());
        assertEquals(2, ((Spinner) again.findViewById(R.id.make_spinnerStudent)).getSelectedItemPosition());
        assertEquals("Our trip", ((EditText) again.findViewById(R.id.make_narrative)).getText().toString());
        choose(again, R.id.make_spinnerClass, 2);
        // Changing the class resets the student choice to position 0, because the old student may
        // not belong to the new class.
        assertEquals(0, ((Spinner) again.findViewById(R.id.make_spinnerStudent)).getSelectedItemPosition());
    }

    @Test
    public void missingInputsShowTheirErrorInOrder() throws Exception {
        MakeActivity make = form();
        // The errors come one at a time in a fixed order: type, class, student, narrative.
        assertEquals(make.getString(R.string.type_error), pressNext(make));
        choose(make, R.id.make_spinnerType, 2);
        assertEquals(make.getString(R.string.class_error), pressNext(make));
        choose(make, R.id.make_spinnerClass, 2);
        assertEquals(make.getString(R.string.student_error), pressNext(make));
        choose(make, R.id.make_spinnerStudent, 1);
        assertEquals(make.getString(R.string.narrative_error), pressNext(make));

        // Type position 3 swaps the narrative for a message field, which has its own empty and
        // length checks.
        choose(make, R.id.make_spinnerType, 3);
        EditText message = make.findViewById(R.id.make_message);
        assertEquals(make.getString(R.string.message_error), pressNext(make));
        // 251 'x' characters trip the length check.
        message.setText(new String(new char[251]).replace('\0', 'x'));
        assertEquals(make.getString(R.string.message_maxtexr_error), pressNext(make));
        // The class check still runs before the message checks, so clearing the class brings its
        // error back first.
        choose(make, R.id.make_spinnerClass, 0);
        assertEquals(make.getString(R.string.class_error), pressNext(make));
        // A failed check starts no activity.
        assertEquals(null, next(make));

        ConnectivityManager connectivity = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without an active network, the error dialog appears as soon as the activity starts, and
        // the activity stays open.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MakeActivity offline = start(MakeActivity.class);
        assertEquals(make.getString(R.string.msg_error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(offline.isFinishing());
    }

    @Test
    public void messageToAClassShowsInItsMessages() throws Exception {
        MakeActivity make = form();
        choose(make, R.id.make_spinnerType, 3);
        choose(make, R.id.make_spinnerClass, 3);
        // The nanoTime suffix makes the text unique among messages the server already holds, so
        // the later check cannot match an older message.
        String text = "Swimming lesson " + System.nanoTime();
        ((EditText) make.findViewById(R.id.make_message)).setText(text);
        touch(make.findViewById(R.id.button), MotionEvent.ACTION_DOWN);
        waitFor(() -> make.getString(R.string.send_success).equals(latestToast()));

        MessageActivity messages = start(MessageActivity.class);
        LinearLayout list = messages.findViewById(R.id.messagelinear);
        waitFor(() -> list.getChildCount() > 0);
        // The sent text is found at child 1 of the message list.
        assertTrue(((TextView) list.getChildAt(1)).getText().toString().startsWith(text));
    }
}
