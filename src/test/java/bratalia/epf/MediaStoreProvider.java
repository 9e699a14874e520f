package bratalia.epf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The device's media store, which the host (Android) provides and Robolectric does not: image rows
 * of _id, _data and date_added, under authority "media".
 */
public class MediaStoreProvider extends ContentProvider {

    static final List<Object[]> images = new ArrayList<>();
    /** The cursors handed out, for the app to close. */
    static final List<Cursor> cursors = new ArrayList<>();

    /** Puts an image into the store, as the camera app or a download would. */
    static Uri add(String path, long dateAdded) {
        images.add(new Object[] {(long) images.size() + 1, path, dateAdded});
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, images.size());
    }

    @Override
    public boolean onCreate() {
        images.clear();
        cursors.clear();
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        cursors.add(cursor);
        List<Object[]> rows = new ArrayList<>(images);
        if ("date_added".equals(sortOrder)) {
            rows.sort(Comparator.comparingLong(row -> (Long) row[2]));
        }
        for (Object[] row : rows) {
            if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) || ContentUris.parseId(uri) == (Long) row[0]) {
                MatrixCursor.RowBuilder builder = cursor.newRow();
                for (String column : projection) {
                    builder.add(column.equals("_id") ? row[0] : column.equals("_data") ? row[1] : row[2]);
                }
            }
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return add(null, System.currentTimeMillis() / 1000);
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
