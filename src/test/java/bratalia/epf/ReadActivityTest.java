/*
 * Drives ReadActivity, the bookshelf screen, under Robolectric for teacher and parent accounts:
 * how covers are laid out, how the year and class spinners narrow them, and where covers, the
 * arrow and back lead. shelf logs in, starts the screen and waits for the shelf to fill. rows and
 * strips then read the resulting view tree, rows as lists of cover ImageViews and strips as text.
 * Filter checks re-read the tree after each spinner change, since the screen redraws the shelf.
 */
package bratalia.epf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReadActivityTest extends EpfTest {

    /** The shelf's rows: for each, the ImageViews of its covers. */
    static List<List<ImageView>> rows(ReadActivity read) {
        List<List<ImageView>> rows = new ArrayList<>();
        collect(read.findViewById(R.id.bookcaselinear), rows);
        return rows;
    }

    /**
     * Walks the tree depth first. Each ViewGroup with at least one direct ImageView child becomes
     * one row. A group's row is added only after its children have been visited, so nested rows
     * come before the row of the group that holds them.
     */
    private static void collect(View view, List<List<ImageView>> rows) {
        if (!(view instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) view;
        List<ImageView> covers = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof ImageView) {
                covers.add((ImageView) group.getChildAt(i));
            }
            // Recursion runs for every child, not only groups. The instanceof check at the top
            // stops it on leaves such as the covers themselves.
            collect(group.getChildAt(i), rows);
        }
        // Groups holding only other groups or text add nothing, so headers and wrappers never show
        // up as empty rows.
        if (!covers.isEmpty()) {
            rows.add(covers);
        }
    }

    static ReadActivity shelf(String account, String password) throws Exception {
        loggedIn(account, password);
        ReadActivity read = start(ReadActivity.class);
        // The shelf is filled once the server's reply is handled, so a child count of zero means
        // the reply has not arrived yet.
        waitFor(() -> ((LinearLayout) read.findViewById(R.id.bookcaselinear)).getChildCount() > 0);
        // The first render restarts the screen once ("restart_read").
        assertEquals(ReadActivity.class.getName(), next(read).getComponent().getClassName());
        return read;
    }

    @Test
    public void teacherSeesAStripPerClassAndTheSpinnersFilter() throws Exception {
        ReadActivity read = shelf(TEACHER, "teach123");
        assertEquals(View.VISIBLE, read.findViewById(R.id.read_arrow_image).getVisibility());
        List<List<ImageView>> strips = rows(read);
        // For a teacher the covers are grouped per class rather than in fixed-width rows, so rows
        // of 2, 2 and 4 are possible.
        assertEquals(3, strips.size());
        assertEquals(2, strips.get(0).size());
        assertEquals(2, strips.get(1).size());
        assertEquals(4, strips.get(2).size());

        Spinner year = read.findViewById(R.id.spinnerYear);
        Spinner grade = read.findViewById(R.id.spinnerClass);
        assertEquals(4, year.getCount());
        assertEquals(4, grade.getCount());
        // Year position 2 keeps one class, a row of 2. Position 0 shows every year again, so the
        // later class choice of 3 alone leaves the strip of 4.
        year.setSelection(2);
        waitFor(() -> rows(read).size() == 1);
        assertEquals(2, rows(read).get(0).size());
        year.setSelection(0);
        grade.setSelection(3);
        waitFor(() -> rows(read).size() == 1 && rows(read).get(0).size() == 4);

        touch(read.findViewById(R.id.read_arrow_image), MotionEvent.ACTION_DOWN);
        HomeAndMessagesTest.assertOpens(read, HomeActivity.class);
    }

    @Test
    public void parentSeesRowsOfThreeAndTheBell() throws Exception {
        ReadActivity read = shelf(PARENT, "parent123");
        assertEquals(View.GONE, read.findViewById(R.id.read_arrow_image).getVisibility());
        assertEquals(View.VISIBLE, read.findViewById(R.id.read_bell_image).getVisibility());
        List<List<ImageView>> rows = rows(read);
        assertEquals(2, rows.size());
        // For a parent the four covers wrap three to a row, giving 3 and then 1.
        assertEquals(3, rows.get(0).size());
        assertEquals(1, rows.get(1).size());

        read.onBackPressed();
        HomeAndMessagesTest.assertLogoutAsks(read);

        ReadActivity broken = start(ReadActivity.class);
        // A fresh screen is fed an error status directly. It must finish and show the msg_error
        // toast rather than draw an empty shelf.
        broken.GetBookCaseList_HaveNet("{\"status\":\"error\"}");
        assertTrue(broken.isFinishing());
        assertEquals(context().getString(R.string.msg_error), latestToast());
    }

    /** The teacher's strips as "header: names of the covers". */
    static List<String> strips(ReadActivity read) {
        LinearLayout shelf = read.findViewById(R.id.bookcaselinear);
        List<String> strips = new ArrayList<>();
        // The shelf alternates a header TextView with its strip. i + 1 < count stops before a
        // header that has no strip after it.
        for (int i = 0; i + 1 < shelf.getChildCount(); i += 2) {
            StringBuilder strip = new StringBuilder(((TextView) shelf.getChildAt(i)).getText() + ":");
            // The strip's texts sit three levels down: the strip view, its first child, then that
            // child's first child, which holds the covers and their names.
            ViewGroup covers = (ViewGroup) ((ViewGroup) ((ViewGroup) shelf.getChildAt(i + 1)).getChildAt(0)).getChildAt(0);
            for (int k = 0; k < covers.getChildCount(); k++) {
                // Only TextViews are kept, so the cover images are skipped and just the names
                // follow the header, for example "header: Mia Noah Quin".
                if (covers.getChildAt(k) instanceof TextView) {
                    strip.append(' ').append(((TextView) covers.getChildAt(k)).getText());
                }
            }
            strips.add(strip.toString());
        }
        return strips;
    }

    @Test
    public void classesInOtherYearsDrawUnderTheirOwnClass() throws Exception {
        List<List<ImageView>> rows = rows(shelf("parent2@bratalia.test", "parent123"));
        assertEquals(1, rows.size());
        assertEquals(2, rows.get(0).size());

        // The screen restarts only on the first visit ("restart_read").
        loggedIn("teacher2@bratalia.test", "teach123");
        ReadActivity read = start(ReadActivity.class);
        waitFor(() -> !strips(read).isEmpty());
        Spinner year = read.findViewById(R.id.spinnerYear);
        // Each header reads as the year item, the grade number and studentclass. strips adds its
        // own ":" after the header, which is why grade ends with a colon.
        String grade = read.getString(R.string.studentclass) + ":";
        List<String> strips = strips(read);
        assertEquals(Arrays.asList(year.getItemAtPosition(1) + " 5" + grade + " Omar",
                year.getItemAtPosition(2) + " 4" + grade + " Pia",
                year.getItemAtPosition(3) + " 4" + grade + " Mia Noah Quin"), strips);
        // Year position i keeps only strip i - 1, so positions 1 to 3 map in order onto the three
        // strips drawn for position 0.
        for (int i = 1; i < year.getCount(); i++) {
            year.setSelection(i);
            // Idling the main looper lets the spinner's selection callback redraw the shelf before
            // it is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Arrays.asList(strips.get(i - 1)), strips(read));
        }
    }

    @Test
    public void coverOpensTheBookPage() throws Exception {
        ReadActivity read = shelf(PARENT, "parent123");
        // The first cover of the first parent row has the BookName and LinkUrl extras checked
        // below.
        rows(read).get(0).get(0).performClick();
        Intent book = next(read);
        assertEquals(WebBooksActivity.class.getName(), book.getComponent().getClassName());
        assertEquals("Gina", book.getStringExtra("BookName"));
        assertEquals("https://localhost:3000/books/2001", book.getStringExtra("LinkUrl"));

        WebBooksActivity page = Robolectric.buildActivity(WebBooksActivity.class, book).setup().get();
        assertEquals("Gina", ((TextView) page.findViewById(R.id.bookname_view)).getText().toString());
        assertEquals("https://localhost:3000/books/2001", ((TextView) page.findViewById(R.id.bookurl_view)).getText().toString());
        assertEquals("https://localhost:3000/books/2001", shadowOf((android.webkit.WebView) page.findViewById(R.id.bookread)).getLastLoadedUrl());
        // The exit view must see both down and up before the page finishes.
        touch(page.findViewById(R.id.webexit), MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
        assertTrue(page.isFinishing());

        WebBooksActivity back = Robolectric.buildActivity(WebBooksActivity.class, book).setup().get();
        // Back on the book page starts ReadActivity again and finishes the page, instead of only
        // finishing it.
        back.onBackPressed();
        assertEquals(ReadActivity.class.getName(), next(back).getComponent().getClassName());
        assertTrue(back.isFinishing());
    }
}
