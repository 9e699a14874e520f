package bratalia.epf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import bratalia.epf.Common.Storage;
import bratalia.epf.VO.ImageItemList;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PicturesTest extends EpfTest {

    static final int ARTWORK = 1, ALBUM = 2;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUpMediaStore() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    /** A photo on the device: a JPEG file and its media store row. */
    String photo(String name, long dateAdded) throws Exception {
        File file = new File(folder.getRoot(), name);
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", file);
        MediaStoreProvider.add(file.getPath(), dateAdded);
        return file.getPath();
    }

    /** A teacher's entry of class 1A for Amy, up to UploadPictureActivity. */
    static UploadPictureActivity draft(int type) throws Exception {
        MakeActivity make = MakeActivityTest.form();
        MakeActivityTest.choose(make, R.id.make_spinnerType, type);
        MakeActivityTest.choose(make, R.id.make_spinnerClass, 1);
        MakeActivityTest.choose(make, R.id.make_spinnerStudent, 2);
        ((EditText) make.findViewById(R.id.make_narrative)).setText("Spring");
        touch(make.findViewById(R.id.button), MotionEvent.ACTION_DOWN);
        return Robolectric.buildActivity(UploadPictureActivity.class, next(make)).setup().get();
    }

    static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = next(from);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void grant(Activity activity, String permission) {
        shadowOf(activity.getApplication()).grantPermissions(permission);
        activity.onRequestPermissionsResult(1, new String[] {permission}, new int[] {PackageManager.PERMISSION_GRANTED});
    }

    static View cell(GridView grid, int position) {
        return grid.getAdapter().getView(position, null, grid);
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Picks the album's images at the given grid positions and sends them back to UploadPicture. */
    static UploadPictureActivity pick(UploadPictureActivity upload, int... positions) {
        upload.findViewById(R.id.upload_album).performClick();
        if (shadowOf(upload).getLastRequestedPermission() != null) {
            grant(upload, Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        ImageListActivity album = follow(upload, ImageListActivity.class);
        GridView grid = album.findViewById(R.id.image_grid);
        for (int position : positions) {
            cell(grid, position).findViewById(R.id.ivPickround).performClick();
        }
        album.findViewById(R.id.tvSend).performClick();
        return follow(album, UploadPictureActivity.class);
    }

    @Test
    public void albumListsNewestFirstAndNumbersThePicks() throws Exception {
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
        cell(grid, 2).findViewById(R.id.ivPickround).performClick();
        cell(grid, 0).findViewById(R.id.ivPickround).performClick();
        assertEquals("2", ((TextView) album.findViewById(R.id.tvCount)).getText().toString());
        assertEquals("1", ((TextView) cell(grid, 2).findViewById(R.id.tvPickNumber)).getText().toString());
        assertEquals("2", ((TextView) cell(grid, 0).findViewById(R.id.tvPickNumber)).getText().toString());

        album.findViewById(R.id.tvSend).performClick();
        assertEquals(2, Storage.imageItemList.size());
        assertEquals(old, Storage.imageItemList.get(0).getPath());
        assertEquals("1001", Storage.imageItemList.get(0).getPersonId());
        UploadPictureActivity back = follow(album, UploadPictureActivity.class);
        assertEquals(View.VISIBLE, back.findViewById(R.id.grid_artwork).getVisibility());
        assertEquals(2, ((GridView) back.findViewById(R.id.grid_artwork)).getAdapter().getCount());
    }

    @Test
    public void cameraPhotoIsAddedAfterThePermissions() throws Exception {
        UploadPictureActivity upload = draft(ARTWORK);
        shadowOf(upload.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        upload.findViewById(R.id.upload_camera).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(upload).getLastRequestedPermission().requestedPermissions[0]);
        grant(upload, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        ShadowActivity.IntentForResult capture = shadowOf(upload).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera app writes the photo, and the media store records where.
        MediaStoreProvider.images.get((int) android.content.ContentUris.parseId(output) - 1)[1] = "/sdcard/DCIM/shot.jpg";
        shadowOf(upload).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertEquals(1, Storage.imageItemList.size());
        assertEquals("/sdcard/DCIM/shot.jpg", Storage.imageItemList.get(0).getPath());
    }

    @Test
    public void artworkMarksDeletesAndAsksBeforeLeaving() throws Exception {
        photo("a.jpg", 1);
        photo("b.jpg", 2);
        UploadPictureActivity upload = draft(ARTWORK);
        upload.findViewById(R.id.upload_next).performClick();
        assertEquals(upload.getString(R.string.please_choose_file), shadowOf(dialog()).getTitle().toString());

        upload = pick(upload, 0, 1);
        GridView grid = upload.findViewById(R.id.grid_artwork);
        cell(grid, 0).findViewById(R.id.ivPickround).performClick();
        assertEquals("1", ((TextView) upload.findViewById(R.id.tvDeletCount)).getText().toString());
        touch(upload.findViewById(R.id.tvDelete), MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
        assertEquals(1, Storage.imageItemList.size());

        upload.onBackPressed();
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        next(upload);
        assertTrue(upload.isFinishing());
        assertEquals(1, Storage.imageItemList.size());

        UploadPictureActivity again = Robolectric.buildActivity(UploadPictureActivity.class).setup().get();
        again.findViewById(R.id.upload_next).performClick();
        follow(again, ImageContentListActivity.class);
        again.onBackPressed();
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
        touch(cell(grid, 0).findViewById(R.id.album_delete), MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        next(upload);
        assertEquals(2, Storage.imageItemList.size());
        touch(cell(grid, 0).findViewById(R.id.album_delete), MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        next(upload);
        assertEquals(1, Storage.imageItemList.size());

        assertEquals(1, Storage.imageItemList.get(0).getDoRecognition());
        upload.findViewById(R.id.upload_next).performClick();
        assertEquals(FaceRecognitionActivity.class.getName(), next(upload).getComponent().getClassName());

        UploadPictureActivity again = Robolectric.buildActivity(UploadPictureActivity.class).setup().get();
        GridView albumGrid = again.findViewById(R.id.grid_album);
        touch(cell(albumGrid, 0).findViewById(R.id.album_face), MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
        assertEquals(0, Storage.imageItemList.get(0).getDoRecognition());
        again.findViewById(R.id.upload_next).performClick();
        assertEquals(ImageContentListActivity.class.getName(), next(again).getComponent().getClassName());
    }
}
