/*
 * Drives the picture flow: after MakeActivity, picking images from the album or the camera,
 * marking and deleting them, tagging students by list, QR scan or face recognition, then
 * uploading. Each step passes its data through the shared Storage.imageItemList rather than
 * through intents, which is why screens rebuilt without an intent still show the same images.
 * Helpers chain the screens: draft() fills the entry form, pick() fills the album selection,
 * content() reaches the caption list, and follow() turns each started intent into the next
 * activity. A temporary folder of JPEGs plus MediaStoreProvider stand in for the device's photos.
 */
package bratalia.epf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import bratalia.epf.Capture.AnyOrientationCaptureActivity;
import bratalia.epf.Common.Storage;
import bratalia.epf.VO.ImageItemList;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PicturesTest extends EpfTest {

    /**
     * Positions in the type spinner that select an artwork entry or an album entry.
     */
    static final int ARTWORK = 1, ALBUM = 2;
    static final int DOWN = MotionEvent.ACTION_DOWN, UP = MotionEvent.ACTION_UP;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUpMediaStore() {
        // Registered before each test; the provider's onCreate empties its static image and cursor
        // lists, so one test's photos do not leak into the next.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    /** A photo on the device: a JPEG file and its media store row. */
    String photo(String name, long dateAdded) throws Exception {
        File file = new File(folder.getRoot(), name);
        // A 40x30 all-black JPEG is enough for the screens that decode it.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", file);
        MediaStoreProvider.add(file.getPath(), dateAdded);
        return file.getPath();
    }

    /** A teacher's entry of class 1A for Amy, up to UploadPictureActivity. */
    static UploadPictureActivity draft(int type) throws Exception {
        // Type, class 1 ("1A", id 101), student 2 (Amy, id 1001) and the narrative "Spring" are
        // the inputs that later show up in the stored items and in the upload.
        MakeActivity make = MakeActivityTest.form();
        MakeActivityTest.choose(make, R.id.make_spinnerType, type);
        MakeActivityTest.choose(make, R.id.make_spinnerClass, 1);
        MakeActivityTest.choose(make, R.id.make_spinnerStudent, 2);
        ((EditText) make.findViewById(R.id.make_narrative)).setText("Spring");
        touch(make.findViewById(R.id.button), MotionEvent.ACTION_DOWN);
        // The intent MakeActivity started goes to a newly built UploadPictureActivity, so the
        // screen starts the way the app would start it.
        return Robolectric.buildActivity(UploadPictureActivity.class, next(make)).setup().get();
    }

    static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = next(from);
        // Checking the target class first makes a wrong route fail here, not in some later
        // findViewById.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void grant(Activity activity, String permission) {
        shadowOf(activity.getApplication()).grantPermissions(permission);
        // Request code 1 is what the screens under test use for their permission requests, so they
        // continue as if the user had allowed it.
        activity.onRequestPermissionsResult(1, new String[] {permission}, new int[] {PackageManager.PERMISSION_GRANTED});
    }

    static View cell(GridView grid, int position) {
        // Passing a null convertView builds a detached view bound to that position, whose
        // listeners act on the adapter's data just as an on-screen cell would.
        return grid.getAdapter().getView(position, null, grid);
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Picks the album's images at the given grid positions and sends them back to UploadPicture. */
    static UploadPictureActivity pick(UploadPictureActivity upload, int... positions) {
        upload.findViewById(R.id.upload_album).performClick();
        // The permission is only requested on the first visit while it is not granted, so later
        // calls skip the grant.
        if (shadowOf(upload).getLastRequestedPermission() != null) {
            grant(upload, Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        ImageListActivity album = follow(upload, ImageListActivity.class);
        // Drains every intent still queued by the upload screen, so that follow(album, ...) below
        // reads only what the album screen starts.
        while (next(upload) != null) {
            // the permission request, left for the host
        }
        GridView grid = album.findViewById(R.id.image_grid);
        for (int position : positions) {
            cell(grid, position).findViewById(R.id.ivPickround).performClick();
        }
        album.findViewById(R.id.tvSend).performClick();
        return follow(album, UploadPictureActivity.class);
    }

    @Test
    public void albumListsNewestFirstAndNumbersThePicks() throws Exception {
        // The photos are added out of date order (100, 300, 200) to show that the album sorts by
        // date_added, newest first.
        String old = photo("old.jpg", 100);
        String newest = photo("newest.jpg", 300);
        photo("middle.jpg", 200);
        UploadPictureActivity upload = draft(ARTWORK);
        upload.findViewById(R.id.upload_album).performClick();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(upload).getLastRequestedPermission().requestedPermissions[0]);
        grant(upload, Manifest.permission.READ_EXTERNAL_STORAGE);

        ImageListActivity album = follow(upload, ImageListActivity.class);
        GridView grid = album.findViewById(R.id.image_grid);
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals(newest, ((ImageItemList) grid.getAdapter().getItem(0)).getPath());
        // Position 2 is the oldest photo and position 0 the newest, picked in that order.
        cell(grid, 2).findViewById(R.id.ivPickround).performClick();
        cell(grid, 0).findViewById(R.id.ivPickround).performClick();
        assertEquals("2", ((TextView) album.findViewById(R.id.tvCount)).getText().toString());
        // Each cell shows the order it was picked in, not its grid position: the oldest cell reads
        // 1 and the newest reads 2.
        assertEquals("1", ((TextView) cell(grid, 2).findViewById(R.id.tvPickNumber)).getText().toString());
        assertEquals("2", ((TextView) cell(grid, 0).findViewById(R.id.tvPickNumber)).getText().toString());

        album.findViewById(R.id.tvSend).performClick();
        // Every cursor the album queried has been closed by the time the pick is sent.
        assertTrue(MediaStoreProvider.cursors.stream().allMatch(Cursor::isClosed));
        assertEquals(2, Storage.imageItemList.size());
        // Stored items follow the pick order, so the oldest photo comes first, and each one
        // carries the draft's student, Amy (1001).
        assertEquals(old, Storage.imageItemList.get(0).getPath());
        assertEquals("1001", Storage.imageItemList.get(0).getPersonId());
        UploadPictureActivity back = follow(album, UploadPictureActivity.class);
        assertEquals(View.VISIBLE, back.findViewById(R.id.grid_artwork).getVisibility());
        assertEquals(2, ((GridView) back.findViewById(R.id.grid_artwork)).getAdapter().getCount());
    }

    @Test
    public void cameraPhotoIsAddedAfterThePermissions() throws Exception {
        UploadPictureActivity upload = draft(ARTWORK);
        // With CAMERA already granted, the only permission the camera button asks for is
        // WRITE_EXTERNAL_STORAGE.
        shadowOf(upload.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        upload.findViewById(R.id.upload_camera).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(upload).getLastRequestedPermission().requestedPermissions[0]);
        grant(upload, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // The capture intent carries an EXTRA_OUTPUT Uri that the app got by inserting a row into
        // the media store; that row has no path yet.
        ShadowActivity.IntentForResult capture = shadowOf(upload).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera app writes the photo, and the media store records where.
        MediaStoreProvider.images.get((int) android.content.ContentUris.parseId(output) - 1)[1] = "/sdcard/DCIM/shot.jpg";
        shadowOf(upload).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertEquals(1, Storage.imageItemList.size());
        // The stored path comes from the media store row behind EXTRA_OUTPUT, not from the result
        // intent, which here is null.
        assertEquals("/sdcard/DCIM/shot.jpg", Storage.imageItemList.get(0).getPath());

        // A camera app may answer with an Intent that carries no Uri.
        upload.findViewById(R.id.upload_camera).performClick();
        // The permission is granted by now, so the second tap goes straight to a capture request.
        capture = shadowOf(upload).getNextStartedActivityForResult();
        output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        MediaStoreProvider.images.get((int) android.content.ContentUris.parseId(output) - 1)[1] = "/sdcard/DCIM/shot2.jpg";
        shadowOf(upload).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
        assertEquals("/sdcard/DCIM/shot2.jpg", Storage.imageItemList.get(1).getPath());
    }

    @Test
    public void artworkMarksDeletesAndAsksBeforeLeaving() throws Exception {
        photo("a.jpg", 1);
        photo("b.jpg", 2);
        UploadPictureActivity upload = draft(ARTWORK);
        upload.findViewById(R.id.upload_next).performClick();
        // Going on with no picture chosen shows a dialog whose title is the please_choose_file
        // string.
        assertEquals(upload.getString(R.string.please_choose_file), shadowOf(dialog()).getTitle().toString());

        upload = pick(upload, 0, 1);
        // Marks survive leaving the screen and coming back, and so does their count.
        ActivityController<UploadPictureActivity> left = Robolectric.buildActivity(UploadPictureActivity.class).setup();
        GridView marks = left.get().findViewById(R.id.grid_artwork);
        cell(marks, 0).findViewById(R.id.ivPickround).performClick();
        cell(marks, 1).findViewById(R.id.ivPickround).performClick();
        // Pausing and restarting keeps both delete marks, so unmarking one leaves a count of 1
        // instead of 0 or a negative number.
        left.pause().stop().restart().resume();
        cell(marks, 1).findViewById(R.id.ivPickround).performClick();
        assertEquals("1", ((TextView) left.get().findViewById(R.id.tvDeletCount)).getText().toString());
        // Unmarking the last cell leaves nothing marked on that screen before the first screen is
        // used.
        cell(marks, 0).findViewById(R.id.ivPickround).performClick();

        GridView grid = upload.findViewById(R.id.grid_artwork);
        cell(grid, 0).findViewById(R.id.ivPickround).performClick();
        assertEquals("1", ((TextView) upload.findViewById(R.id.tvDeletCount)).getText().toString());
        // The delete button acts on a full DOWN then UP touch and removes only the one marked
        // image.
        touch(upload.findViewById(R.id.tvDelete), MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
        assertEquals(1, Storage.imageItemList.size());

        upload.onBackPressed();
        // The negative button of the leave dialog closes the screen but keeps the picked images.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        next(upload);
        assertTrue(upload.isFinishing());
        assertEquals(1, Storage.imageItemList.size());

        UploadPictureActivity again = Robolectric.buildActivity(UploadPictureActivity.class).setup().get();
        again.findViewById(R.id.upload_next).performClick();
        follow(again, ImageContentListActivity.class);
        again.onBackPressed();
        // The positive button of the leave dialog empties Storage.imageItemList as it leaves.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        next(again);
        assertEquals(0, Storage.imageItemList.size());
    }

    @Test
    public void albumDeletesOnConfirmAndTheFaceToggleRoutesNext() throws Exception {
        photo("a.jpg", 1);
        photo("b.jpg", 2);
        UploadPictureActivity upload = pick(draft(ALBUM), 0, 1);
        GridView grid = upload.findViewById(R.id.grid_album);
        View first = cell(grid, 0);
        // Album items start flagged for face recognition (getDoRecognition 1), so the first toggle
        // turns the flag off.
        touch(cell(grid, 1).findViewById(R.id.album_face), DOWN, UP);
        View recycled = grid.getAdapter().getView(1, first, grid);
        // Cell 0's view reused for position 1 shows position 1's off state, so the face icon
        // follows the data and not the recycled view.
        assertEquals(R.drawable.smiley_face_false, shadowOf(recycled.findViewById(R.id.album_face).getBackground()).getCreatedFromResId());
        touch(cell(grid, 1).findViewById(R.id.album_face), DOWN, UP);
        Dialog shown = ShadowDialog.getLatestDialog();
        // A touch that ends in ACTION_CANCEL neither opens a dialog nor toggles the face flag.
        touch(cell(grid, 0).findViewById(R.id.album_delete), DOWN, MotionEvent.ACTION_CANCEL);
        touch(cell(grid, 0).findViewById(R.id.album_face), DOWN, MotionEvent.ACTION_CANCEL);
        assertEquals(shown, ShadowDialog.getLatestDialog());
        // Position 1 was toggled twice and position 0 not at all, so item 0 still has its default
        // flag of 1.
        assertEquals(1, Storage.imageItemList.get(0).getDoRecognition());
        touch(cell(grid, 0).findViewById(R.id.album_delete), MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        next(upload);
        assertEquals(2, Storage.imageItemList.size());
        touch(cell(grid, 0).findViewById(R.id.album_delete), MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        next(upload);
        assertEquals(1, Storage.imageItemList.size());

        // The remaining item keeps the flag it had before the first item was deleted.
        assertEquals(1, Storage.imageItemList.get(0).getDoRecognition());
        touch(cell(grid, 0).findViewById(R.id.album_face), DOWN, UP);
        upload.findViewById(R.id.upload_next).performClick();
        // With the only item's flag off, Next skips face recognition and goes to the caption list;
        // with the flag on again it goes to FaceRecognitionActivity.
        assertEquals(ImageContentListActivity.class.getName(), next(upload).getComponent().getClassName());
        touch(cell(grid, 0).findViewById(R.id.album_face), DOWN, UP);
        upload.findViewById(R.id.upload_next).performClick();
        assertEquals(FaceRecognitionActivity.class.getName(), next(upload).getComponent().getClassName());

        UploadPictureActivity again = Robolectric.buildActivity(UploadPictureActivity.class).setup().get();
        GridView albumGrid = again.findViewById(R.id.grid_album);
        // A screen rebuilt from Storage toggles the same stored item, and that item now decides
        // the route.
        touch(cell(albumGrid, 0).findViewById(R.id.album_face), MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
        assertEquals(0, Storage.imageItemList.get(0).getDoRecognition());
        again.findViewById(R.id.upload_next).performClick();
        assertEquals(ImageContentListActivity.class.getName(), next(again).getComponent().getClassName());
    }


    /** ImageContentListActivity for the pictures picked at the given album positions. */
    ImageContentListActivity content(int type, int... positions) throws Exception {
        UploadPictureActivity upload = pick(draft(type), positions);
        if (type == ALBUM) {
            GridView grid = upload.findViewById(R.id.grid_album);
            for (int i = 0; i < positions.length; i++) {
                // Each album item is flagged for recognition by default, so one toggle per pick
                // turns every flag off and Next goes to the caption list.
                touch(cell(grid, i).findViewById(R.id.album_face), DOWN, UP);
            }
        }
        upload.findViewById(R.id.upload_next).performClick();
        return follow(upload, ImageContentListActivity.class);
    }

    /** The grid's row at position, as shown on screen. */
    static View row(ImageContentListActivity content, int position) {
        // Idling lets the grid lay out its rows, so getChildAt returns the on-screen view, unlike
        // cell(), which builds a detached one.
        shadowOf(Looper.getMainLooper()).idle();
        return ((GridView) content.findViewById(R.id.content_grid)).getChildAt(position);
    }

    static ImageItemList item(int position) {
        return Storage.imageItemList.get(position);
    }

    static void confirm(int button) {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling runs what the button click posted before the caller checks the list.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands the scanner's reading back, as ZXing's capture screen does. */
    static ShadowActivity.IntentForResult scanned(Activity activity, String contents) {
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        // The scan runs in AnyOrientationCaptureActivity, started for a result.
        assertEquals(AnyOrientationCaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", contents));
        return scan;
    }

    @Test
    public void captionsAndCheckedStudentsAreSavedIntoTheirRow() throws Exception {
        photo("a.jpg", 1);
        photo("b.jpg", 2);
        ImageContentListActivity content = content(ARTWORK, 0, 1);
        View second = row(content, 1);
        ((EditText) second.findViewById(R.id.content_info)).setText("At the zoo");
        // The caption typed into row 1 is saved into item 1 when the person button is touched,
        // before StudentListActivity opens.
        touch(second.findViewById(R.id.content_person), DOWN, UP);
        assertEquals("At the zoo", item(1).getContent());

        StudentListActivity students = follow(content, StudentListActivity.class);
        GridView list = students.findViewById(R.id.student_grid);
        View amy = cell(list, 1);
        // The row's current student, Amy, is already checked when the list opens.
        assertTrue(((CheckBox) amy.findViewById(R.id.student_checkBox)).isChecked());
        // Amy's row scrolls on to Cleo, then Amy is unchecked and checked again.
        list.getAdapter().getView(3, amy, list);
        // After Amy's view is reused for position 3, her cell is still checked, so the checked
        // state follows the data and not the recycled view.
        assertTrue(((CheckBox) cell(list, 1).findViewById(R.id.student_checkBox)).isChecked());
        ((CheckBox) cell(list, 1).findViewById(R.id.student_checkBox)).setChecked(false);
        assertFalse(((CheckBox) cell(list, 1).findViewById(R.id.student_checkBox)).isChecked());
        ((CheckBox) cell(list, 1).findViewById(R.id.student_checkBox)).setChecked(true);
        ((CheckBox) cell(list, 2).findViewById(R.id.student_checkBox)).setChecked(true);
        touch(students.findViewById(R.id.tvSend), DOWN);
        // The checked students are stored as comma-joined ids and names, in list order, on the row
        // that opened the list only.
        assertEquals("1001,1002", item(1).getPersonId());
        assertEquals("Amy,Ben", item(1).getPersonName());
        assertEquals("1001", item(0).getPersonId());

        content = follow(students, ImageContentListActivity.class);
        // The caption list shows the new names in the row's tag label, and the caption survives
        // the trip.
        assertEquals("Amy,Ben", ((TextView) row(content, 1).findViewById(R.id.content_tag_list)).getText().toString());
        assertEquals("At the zoo", ((EditText) row(content, 1).findViewById(R.id.content_info)).getText().toString());

        touch(row(content, 0).findViewById(R.id.content_person), DOWN, UP);
        students = follow(content, StudentListActivity.class);
        ((CheckBox) cell(students.findViewById(R.id.student_grid), 0).findViewById(R.id.student_checkBox)).setChecked(true);
        touch(students.findViewById(R.id.tvSend), DOWN);
        // Checking position 0 stores the class id 101 as the person id, and the row then shows the
        // all_student label.
        assertEquals("101", item(0).getPersonId());
        content = follow(students, ImageContentListActivity.class);
        assertEquals(content.getString(R.string.all_student),
                ((TextView) row(content, 0).findViewById(R.id.content_tag_list)).getText().toString());

        GridView rows = content.findViewById(R.id.content_grid);
        View recycled = rows.getAdapter().getView(0, rows.getAdapter().getView(1, null, rows), rows);
        // Reusing row 1's view for row 0 clears the caption field, so row 1's "At the zoo" does
        // not appear on row 0.
        assertEquals("", ((EditText) recycled.findViewById(R.id.content_info)).getText().toString());

        Dialog shown = ShadowDialog.getLatestDialog();
        for (int button : new int[] {R.id.content_delete, R.id.content_person, R.id.content_qrcode}) {
            // Touches ending in ACTION_CANCEL on the delete, person and QR buttons start neither a
            // dialog nor an activity.
            touch(row(content, 0).findViewById(button), DOWN, MotionEvent.ACTION_CANCEL);
        }
        assertEquals(shown, ShadowDialog.getLatestDialog());
        // A null here shows that no activity was started.
        assertEquals(null, next(content));
        touch(row(content, 0).findViewById(R.id.content_delete), DOWN, UP);
        confirm(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, Storage.imageItemList.size());
        touch(row(content, 0).findViewById(R.id.content_delete), DOWN, UP);
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, Storage.imageItemList.size());
        // Deleting row 0 leaves row 1's item, caption included.
        assertEquals("At the zoo", item(0).getContent());
    }

    @Test
    public void scannedStudentOfTheClassTagsTheRow() throws Exception {
        photo("a.jpg", 1);
        photo("b.jpg", 2);
        ImageContentListActivity content = content(ARTWORK, 0, 1);
        touch(row(content, 1).findViewById(R.id.content_qrcode), DOWN, UP);
        // "2001" is not a student of class 1A, so the screen asks in a dialog; its positive button
        // starts another scan, which the next call answers.
        scanned(content, "2001");
        confirm(DialogInterface.BUTTON_POSITIVE);
        scanned(content, "1003");
        // Only row 1, which opened the scanner, takes the student scanned as 1003.
        assertEquals("1003", item(1).getPersonId());
        assertEquals("Cleo", item(1).getPersonName());
        assertEquals("1001", item(0).getPersonId());

        // ChangeListID selects which row of Storage.imageItemList the scan tags, here row 0.
        Intent start = new Intent(context(), QRCodeScannerActivity.class).putExtra("ChangeListID", 0);
        QRCodeScannerActivity scanner = Robolectric.buildActivity(QRCodeScannerActivity.class, start).setup().get();
        scanned(scanner, "1002");
        assertEquals("Ben", item(0).getPersonName());
        // After a successful scan the scanner opens the caption list and finishes itself.
        assertEquals(ImageContentListActivity.class.getName(), next(scanner).getComponent().getClassName());
        assertTrue(scanner.isFinishing());
    }

    @Test
    public void faceRecognitionGivesEachFlaggedImageItsOwnMatches() throws Exception {
        photo("amy_ben.jpg", 1);
        photo("cleo.jpg", 2);
        photo("nobody.jpg", 3);
        // The grid lists newest first (nobody, cleo, amy_ben), so picking 2, 1, 0 stores amy_ben,
        // cleo, nobody as items 0, 1, 2.
        UploadPictureActivity upload = pick(draft(ALBUM), 2, 1, 0);
        upload.findViewById(R.id.upload_next).performClick();
        FaceRecognitionActivity face = follow(upload, FaceRecognitionActivity.class);
        Intent[] started = new Intent[1];
        // The results come back asynchronously; the screen moves on to the caption list only after
        // all flagged images have been handled.
        waitFor(() -> (started[0] = next(face)) != null);
        assertEquals(ImageContentListActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals("1001,1002", item(0).getPersonId());
        assertEquals("Amy,Ben", item(0).getPersonName());
        assertEquals("1003", item(1).getPersonId());
        assertEquals("Cleo", item(1).getPersonName());
        // The image with no match keeps the draft's student, Amy (1001).
        assertEquals("1001", item(2).getPersonId());
    }

    @Test
    public void rowFaceButtonSendsThatImageAndPassShowsAfterThreeSeconds() throws Exception {
        photo("amy_ben.jpg", 1);
        photo("cleo.jpg", 2);
        ImageContentListActivity content = content(ALBUM, 1, 0);
        // Picks 1 and 0 store amy_ben as item 0 and cleo as item 1, and row 1's face button sends
        // only cleo.
        touch(row(content, 1).findViewById(R.id.content_face), DOWN, UP);
        FaceRecognitionActivity face = follow(content, FaceRecognitionActivity.class);
        View pass = face.findViewById(R.id.face_pass);
        assertEquals(View.GONE, pass.getVisibility());
        // The pass view only appears once three seconds of main-looper time have passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, pass.getVisibility());
        waitFor(() -> next(face) != null);
        assertEquals("1003", item(1).getPersonId());
        assertEquals("Cleo", item(1).getPersonName());
        assertEquals("1001", item(0).getPersonId());
        // Item 0 was not sent, so it still holds only the draft's Amy rather than the Amy,Ben
        // match its photo would give.
        assertEquals("Amy", item(0).getPersonName());
    }

    @Test
    public void uploadSendsEveryImageAndCountsThem() throws Exception {
        photo("a.jpg", 1);
        photo("b.jpg", 2);
        ImageContentListActivity content = content(ARTWORK, 0, 1);
        // The nanoTime suffix makes the captions unique among uploads already stored for this
        // account.
        String caption = "Zoo " + System.nanoTime();
        ((EditText) row(content, 0).findViewById(R.id.content_info)).setText(caption);
        ((EditText) row(content, 1).findViewById(R.id.content_info)).setText(caption + " gate");
        // The upload count before sending lets the test find this run's two entries by their
        // offset.
        int before = uploads().length();

        touch(content.findViewById(R.id.content_send), DOWN);
        UploadFileActivity upload = follow(content, UploadFileActivity.class);
        waitFor(() -> upload.findViewById(R.id.back_home).getVisibility() == View.VISIBLE);
        // The subtitle reads success count then total with the app's own strings; both are 2 here.
        assertEquals(upload.getString(R.string.success_total) + "  2  " + upload.getString(R.string.num) + "  "
                + upload.getString(R.string.total) + "  2  " + upload.getString(R.string.num),
                ((TextView) upload.findViewById(R.id.upload_subtitle)).getText().toString());
        // Status 2 is what each item holds once its upload has gone through.
        assertEquals(2, item(0).getStatusType());
        assertEquals(2, item(1).getStatusType());

        JSONArray uploads = uploads();
        assertEquals(before + 2, uploads.length());
        JSONObject sent = uploads.getJSONObject(before);
        assertEquals("artwork", sent.getString("kind"));
        assertEquals("101", sent.getString("ClassId"));
        assertEquals("Spring", sent.getString("Tag"));
        assertEquals(caption, sent.getString("Comment"));
        assertEquals("[\"1001\"]", sent.getJSONObject("StudentId").getJSONArray("student").toString());
        // Picks 0 and 1 store b.jpg (newest) then a.jpg, so the first upload is b.jpg with row 0's
        // caption.
        assertEquals("b.jpg", sent.getString("file"));
        assertEquals(caption + " gate", uploads.getJSONObject(before + 1).getString("Comment"));

        touch(upload.findViewById(R.id.back_home), DOWN);
        assertEquals(HomeActivity.class.getName(), next(upload).getComponent().getClassName());
        // Going home clears Storage.imageItemList.
        assertEquals(0, Storage.imageItemList.size());
    }

    /** What the stand-in stored for the logged-in account. */
    static JSONArray uploads() throws Exception {
        // The account is identified by the ACToken saved in "preferences" at login.
        String token = context().getSharedPreferences("preferences", 0).getString("ACToken", "");
        Request request = new Request.Builder().url("https://localhost:3000/uploads")
                .header("Authorization", "Bearer " + token).build();
        // GET /uploads on the server at localhost:3000 returns, as a JSON array, every upload
        // stored for that account.
        return new JSONArray(new OkHttpClient().newCall(request).execute().body().string());
    }
}
