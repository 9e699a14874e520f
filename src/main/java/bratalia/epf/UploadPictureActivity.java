/*
 * Collects photos for upload in the shared Storage.imageItemList, taking them from the camera or
 * from the separate ImageListActivity album screen. It shows them in one of two grids, picked by
 * the "TypeKind" preference, and moves on to ImageContentListActivity or FaceRecognitionActivity.
 * Both adapters hold the shared list itself, so a removal through Storage shows up after
 * notifyDataSetChanged. Do_face is a running count that is raised and lowered by camera captures,
 * face toggles and deletes, and the Next button reads it. Permissions are asked for one at a time,
 * and onRequestPermissionsResult calls the same check method again, so the next missing permission
 * is requested before the camera or album opens.
 */
package bratalia.epf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import bratalia.epf.Common.Storage;
import bratalia.epf.VO.ImageItemList;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class UploadPictureActivity extends AppCompatActivity {

    //Define Vars
    private List<ImageItemList> imagedelete = new ArrayList<ImageItemList>();
    /**
     * Number of thumbnails marked for deletion in MyImageAdapter. It starts at zero because
     * imagedelete is empty here, and onResume sets it to the size of imagedelete.
     */
    int count = imagedelete.size();
    /**
     * Not read or written by any method shown here.
     */
    private List<ImageItemList> ImageController = new ArrayList<ImageItemList>();
    /**
     * ArtWorkGrid is filled by MyImageAdapter when TypeKind is 1, and AlbumGrid by
     * AlbumImageAdapter for any other TypeKind value.
     */
    private GridView ArtWorkGrid, AlbumGrid;
    private Button Album_btn, Camera_btn, Next_btn;
    private TextView NoFileMsg, tvDelete, DeletCount;
    private AlbumImageAdapter albumImageAdapter;
    /**
     * Private preferences file that supplies TypeKind, MakeSendStudentID and MakeSendStudentName,
     * and from which ChangeListID is removed before face recognition starts.
     */
    private SharedPreferences TemPorary;
    /**
     * MediaStore row created by openFile before the camera starts. onActivityResult uses it when
     * the result intent has no data URI, and deletes it when the capture does not succeed.
     */
    private Uri photoUri = null;
    private ImageView Arrow_img;
    private boolean ischeck = false;
    private MyImageAdapter myImageAdapter;
    private static final String PREFERENCES_NAME = "preferences";
    /**
     * Starts at the shared list's size when this activity is created. Each camera capture and each
     * face toggle switched on adds one, and each toggle switched off or deletion of a flagged
     * album item subtracts one. With TypeKind 2, a value below 1 sends Next to
     * ImageContentListActivity.
     */
    private int Do_face = Storage.imageItemList.size();

    public static final int CUSTOM_NUMBER1 = 1;
    /**
     * All four request constants equal 1, so onRequestPermissionsResult cannot tell requests apart
     * by code and uses the permission name instead.
     */
    private static final int PERMISSION_REQUEST = 1;
    private static final String TAG = "UploadPictureActivity";
    private static final int REQUEST_IMAGE_CAPTURE = 1;
    private static final int READ_NUMBER = 1;
    private static final int WRITE_NUMBER = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_picture);
        getSupportActionBar().hide();

        //Connect to view and Buttons
        NoFileMsg = (TextView) findViewById(R.id.no_file_msg);
        ArtWorkGrid = (GridView) findViewById(R.id.grid_artwork);
        AlbumGrid = (GridView) findViewById(R.id.grid_album);
        // Assigned here because onResume, which runs after onCreate, reads TypeKind from it.
        TemPorary = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
        // Binds the rest of the views and their listeners. The grids get adapters only in
        // onResume, once the shared list's contents are known.
        findView();
    }

    private void findView() {

        Arrow_img = (ImageView) findViewById(R.id.upload_arrow_image);
        DeletCount = (TextView) findViewById(R.id.tvDeletCount);
        tvDelete = (TextView) findViewById(R.id.tvDelete);
        Album_btn = (Button) findViewById(R.id.upload_album);
        Camera_btn = (Button) findViewById(R.id.upload_camera);
        Next_btn = (Button) findViewById(R.id.upload_next);

        // 上傳照片鎖頭離開圖示
        Arrow_img.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_DOWN darkens the arrow and starts onBack at once. Returning true keeps UP
                // and CANCEL coming so the filter can be cleared.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Arrow_img.setColorFilter(0xe5000000);
                        onBack();
                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        Arrow_img.setColorFilter(null);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        // 上傳照片鎖頭作品刪除
        tvDelete.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // DOWN lightens the text and is consumed. UP and CANCEL both restore the gray text
                // and then reach the removal below, while any other action returns before it.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        tvDelete.setTextColor(Color.parseColor("#F0F0F0"));
                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        tvDelete.setTextColor(Color.parseColor("#8E8E8E"));
                        break;
                    default:
                        return false;
                }
                // Removes every marked item from the shared list, which MyImageAdapter also shows.
                // A marked item no longer in the list makes remove return false and leaves the
                // list unchanged.
                for (int i = 0; i < imagedelete.size(); i++) {
                    Storage.imageItemList.remove(imagedelete.get(i));
                    myImageAdapter.notifyDataSetChanged();
                }
                imagedelete.clear();
                DeletCount.setText(String.valueOf(imagedelete.size()));
                // Rebuilds the grid adapter from the shrunken list and resets count to 0, since
                // imagedelete was just cleared. If nothing is left, it also shows the empty
                // message and hides the delete controls.
                onResume();
                return false;
            }
        });

        //下一步 Next_btn
        Next_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Next_btn.setTextColor(getApplication().getResources().getColor(R.color.green_send_30));

                // With nothing selected, only a dialog with a no-op confirm button appears, and
                // the screen stays.
                if (Storage.imageItemList.size() == 0) {
                    new AlertDialog.Builder(UploadPictureActivity.this)
                            .setIcon(R.drawable.error)
                            .setTitle(R.string.please_choose_file)
                            .setPositiveButton(R.string.confirm,
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {

                                                    }
                                                })
                                                .show();
                }
                    //TypeKind =1 作品集
                else if (TemPorary.getInt("TypeKind", 0) == 1 ||
                        (TemPorary.getInt("TypeKind", 0) == 2 && Do_face < 1)) {
                    Intent next_intent = new Intent(getApplicationContext(), ImageContentListActivity.class);
                    startActivity(next_intent);
                    // Finishing removes this screen from the back stack, so returning here creates
                    // a new instance whose Do_face starts again from the list size.
                    finish();
                    //TypeKind =2 影像 且有啟用任何照片辨識
                }
                else {
                    TemPorary.edit().remove("ChangeListID").apply();
                    Intent next_intent = new Intent(getApplicationContext(), FaceRecognitionActivity.class);
                    startActivity(next_intent);
                    finish();
                }
            }
        });

        //相簿 Album_btn
        Album_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Album_btn.setTextColor(getApplication().getResources().getColor(R.color.black));
                    CheckReadExternalStoragePermission();

            }
        });

        //相機 Camera_btn
        Camera_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Camera_btn.setTextColor(getApplication().getResources().getColor(R.color.black));
                CheckCameraPermission();
            }
        });
    }

    // 上傳照片,相機
    private void CheckCameraPermission() {

        // Checks the camera permission first and write storage second, and asks for only the first
        // one that is missing. Example with neither granted: CAMERA is requested; once granted,
        // the callback re-enters here and WRITE_EXTERNAL_STORAGE is requested; once that is
        // granted, the third call reaches openFile.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    PERMISSION_REQUEST);
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PERMISSION_REQUEST);
            } else {
                openFile();
            }
        }
    }

    /**
     * Same one-permission pattern for the album: it requests read access, or opens the album when
     * access is already granted.
     */
    private void CheckReadExternalStoragePermission() {
        // ContextCompat.checkSelfPermission --> 確認是否已取得授權
        int hasReadExternalStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

        // 未取得權限，向使用者要求允許權限
        if (hasReadExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    PERMISSION_REQUEST);
        } else {
            // 已有權限，進行檔案存取
            OpenAlbum();
        }
    }

    // 當使用者確認或拒絕授權時的處理
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Each request asks for a single permission, so the first name tells which flow to resume.
        // The requestCode check below always passes, because every request uses PERMISSION_REQUEST.
        switch (permissions[0]){

            case Manifest.permission.READ_EXTERNAL_STORAGE:
                if (requestCode == PERMISSION_REQUEST) {
                    //經由用戶授權後，取得授權
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        //與允許之後處理
                        CheckReadExternalStoragePermission();
                    } else {
                        //取得權限失敗與後續處理
                        Toast.makeText(this, "檔案讀取權限取得失敗，因此無法使用相簿功能", Toast.LENGTH_SHORT).show();
                    } }
                break;

            // Only CheckCameraPermission requests write access, so a grant resumes the camera
            // flow.
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                if (requestCode == PERMISSION_REQUEST) {
                    //經由用戶授權後，取得授權
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        //與允許之後處理
                        CheckCameraPermission();
                    } else {
                        //取得權限失敗與後續處理
                        Toast.makeText(this, "檔案存取權限取得失敗，因此無法使用相機功能", Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            case Manifest.permission.CAMERA:
                if (requestCode == PERMISSION_REQUEST) {
                    //經由用戶授權後，取得授權
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        //與允許之後處理
                        CheckCameraPermission();
                    } else {
                        //取得權限失敗與後續處理
                        Toast.makeText(this, "相機權限取得失敗，因此無法使用相機功能", Toast.LENGTH_SHORT).show();
                    }
                }
                break;

        }


        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void openFile() {
        // The camera is told to write into a new MediaStore image row instead of returning a
        // thumbnail. The row's title is the current time formatted as
        // year_month_day_hour_minute_second, and it records the capture time and an orientation of
        // 90.
        Intent getCameraImage = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        getCameraImage.putExtra("mime_type", "image/jpeg");

        String timeStamp = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(new java.util.Date());
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, timeStamp);
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.ORIENTATION, 90);
        photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        getCameraImage.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        // The result comes back to onActivityResult under REQUEST_IMAGE_CAPTURE.
        startActivityForResult(getCameraImage, REQUEST_IMAGE_CAPTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only a successful capture adds an entry. The other constructor values come from the
        // preferences file or are fixed, and the entry is appended to the end of the shared list.
        if (resultCode == RESULT_OK && requestCode == REQUEST_IMAGE_CAPTURE) {
            // Some camera apps return the saved image's URI in the result. Otherwise the image is
            // in the row that openFile created.
            Uri path = (data != null && data.getData() != null ? data.getData() : photoUri);
            String Locationpath = getFilePathFromContentUri(path, getContentResolver());
            Storage.imageItemList.add(new ImageItemList("22", Locationpath, 0, true,
                    "", TemPorary.getString("MakeSendStudentID",""),
                    TemPorary.getString("MakeSendStudentName",""),0));
            Do_face++;
        } else {
            // A cancelled or failed capture adds nothing to the list, removes the empty row
            // inserted for it and logs storage locations.
            if (requestCode == REQUEST_IMAGE_CAPTURE && photoUri != null) {
                getContentResolver().delete(photoUri, null, null);
            }
            Log.e("FILENAME", "NOURI");
            Log.e("FILENAME", Environment.getExternalStorageDirectory().getAbsolutePath());
            Log.e("FILENAME", Environment.getDataDirectory().getAbsolutePath());
        }
    }

    /**
     * Reads the DATA column, which holds a filesystem path, from the first row that the content
     * resolver returns for the URI. The caller needs a URI whose query yields a row with that
     * column. The cursor is closed before the path is returned.
     */
    public static String getFilePathFromContentUri(Uri contentUri, ContentResolver contentResolver) {
        String[] filePathColumn = {MediaStore.MediaColumns.DATA};
        Cursor cursor = contentResolver.query(contentUri, filePathColumn, null, null, null);
        cursor.moveToFirst();
        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        String filePath = cursor.getString(columnIndex);
        cursor.close();
        return filePath;
    }

    // 讀取SD卡檔案 OpenAlbum()開始
    // 開啟相簿
    private void OpenAlbum() {

        // The album picker is a separate activity. This screen finishes after the slide-up
        // animation is set, so a fresh instance reloads the shared list when the user returns.
        Intent album_intent = new Intent(getApplicationContext(), ImageListActivity.class);
        startActivity(album_intent);
        overridePendingTransition(R.anim.bottom_in, R.anim.bottom_silent);
        finish();
    }

    // 作品上傳返回鍵
    @Override
    public void onBackPressed() {
        // Routes the back key through the same confirmation as the arrow icon.
        onBack();
    }

    /**
     * The local count shadows the field of the same name and holds the number of selected photos.
     * With at least one photo, the user picks between clearing the shared list and leaving, or
     * keeping it for the next visit. With none, the activity finishes at once.
     */
    public void onBack() {
        // 檢查已選的照片數量
        int count = Storage.imageItemList.size();
        if (count != 0) {  // 大於0就是有選照片，就要再確認一次
            new AlertDialog.Builder(UploadPictureActivity.this)
                    .setIcon(R.drawable.error)
                    .setTitle(R.string.arrow_back)
                    .setMessage(R.string.keep_msg)
                    .setPositiveButton(R.string.keep_no,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // 不保留，清除已選的照片
                                    Storage.imageItemList.clear();
                                    finish();
                                }
                            })
                    .setNegativeButton(R.string.keep_yes,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            })
                    .show();
        } else {
            finish();
        }
    }

    //onStart()是回到UploadPictureActivity()前調用的方法。
    protected void onStart() {
        super.onStart();
        Log.d(UploadPictureActivity.TAG, "當Activity變得可見時調用該函數。");
    }

    /**
     * onResume()回到該UploadPictureActivity()調用該方法
     */
    protected void onResume() {
        super.onResume();
        Log.d(UploadPictureActivity.TAG, "當Activity開始準備與用戶交互時調用該方法，即把保存的資料拿回來使用。");
        // The counter matches the thumbnails still marked for deletion.
        count = imagedelete.size();

        // The grid adapters are rebuilt on every resume so that photos added while this screen was
        // covered, such as a camera capture, appear.
        if (Storage.imageItemList.size() == 0) {
            NoFileMsg.setVisibility(View.VISIBLE);
            DeletCount.setVisibility(View.GONE);
            tvDelete.setVisibility(View.GONE);
        } else {
            NoFileMsg.setVisibility(View.GONE);
            if (TemPorary.getInt("TypeKind", 0) == 1) {
                ArtWorkGrid.setVisibility(View.VISIBLE);
                // Passes the shared list itself, so the adapter always shows Storage's current
                // contents.
                myImageAdapter = new MyImageAdapter(this, Storage.imageItemList);
                ArtWorkGrid.setAdapter(myImageAdapter);

            } else {
                AlbumGrid.setVisibility(View.VISIBLE);
                albumImageAdapter = new AlbumImageAdapter(this, Storage.imageItemList);
                AlbumGrid.setAdapter(albumImageAdapter);
            }
        }
    }

    protected void onPause() {
        super.onPause();
        Log.d(UploadPictureActivity.TAG, "當系統即將啟動另外一個Activity之前調用該方法，即把需要保存的資料保存。");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(UploadPictureActivity.TAG, "當前Activity變得不可見時調用該方法。");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(UploadPictureActivity.TAG, "當前Activity被銷毀之前將會調用該方法，即通常都拿來把onCreate()時的資料做釋放的動作。");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        super.onStop();
        Log.d(UploadPictureActivity.TAG, "當一個Activity再次啟動之前將會調用該方法。");
    }

    /**
     * 把已選的圖片的路徑集合物件，顯示在畫面上
     */
    public class MyImageAdapter extends BaseAdapter {
        private List<ImageItemList> imagecontrollers;
        private Context context;
        private LayoutInflater inflater;

        public MyImageAdapter(Context context, List<ImageItemList> imagecontrollers) {
            this.context = context;
            this.imagecontrollers = imagecontrollers;
            inflater = LayoutInflater.from(context);

        }

        @Override
        public int getCount() {
            return imagecontrollers.size();
        }

        @Override
        public Object getItem(int position) {
            return imagecontrollers.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions act as IDs, so an item's ID changes when earlier items are removed.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ImageViewHolder imageViewHolder;
            // New cells are inflated once and their views cached in the tag. The square size, one
            // third of Storage.phoneWidth, is set only then because a recycled cell keeps its
            // layout params.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.single_image, parent, false);
                imageViewHolder = new ImageViewHolder();
                imageViewHolder.ivImage = (ImageView) convertView.findViewById(R.id.ivImage);
                imageViewHolder.ivPickround = (ImageView) convertView.findViewById(R.id.ivPickround);
                imageViewHolder.ivDelete = (ImageView) convertView.findViewById(R.id.ivDelete);
                imageViewHolder.rl_item_photo = (ViewGroup) convertView.findViewById(R.id.rl_item_photo);
                imageViewHolder.coverdelete = convertView.findViewById(R.id.coverdelete);
                imageViewHolder.rl_item_photo.setLayoutParams(new AbsListView.LayoutParams(Storage.phoneWidth / 3, Storage.phoneWidth / 3));
                convertView.setTag(imageViewHolder);
            } else {
                imageViewHolder = (ImageViewHolder) convertView.getTag();
            }

            //透過 Glide + PATH 所提供的路徑進行載入進入IMAGVIEW
            Uri imageUri = Uri.parse("file://" + imagecontrollers.get(position).getPath());

            RequestOptions options = new RequestOptions()
                    .placeholder(new ColorDrawable(Color.BLACK)) // 圖片載入完成前先以黑色填充
                    .error(new ColorDrawable(Color.BLUE))        // 錯誤使用
                    .fallback(new ColorDrawable(Color.RED));     // URL 為 null 圖像載入時使用

            // Loads through the application context, so the request is not tied to this activity's
            // lifecycle. The load shows black until the image is ready and blue if it fails.
            Glide.with(getApplicationContext()).load(imageUri).apply(options).into(imageViewHolder.ivImage);
            imageViewHolder.ivImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // Set on every bind, so a recycled cell shows this item's mark and not the previous
            // one's.
            if (imagecontrollers.get(position).ischeck()) {
                imageViewHolder.ivDelete.setVisibility(View.GONE);
                imageViewHolder.coverdelete.setVisibility(View.GONE);
            } else {
                imageViewHolder.ivDelete.setVisibility(View.VISIBLE);
                imageViewHolder.coverdelete.setVisibility(View.VISIBLE);
            }

            // The listener is replaced on every bind and captures this position and holder.
            // Example: marking two items gives count 2 and the label "2". Unmarking one gives 1
            // with the controls still shown, and unmarking the other gives 0 and hides them.
            imageViewHolder.ivPickround.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!imagecontrollers.get(position).ischeck()) {
                        count--;
                        imageViewHolder.ivDelete.setVisibility(View.GONE);
                        imageViewHolder.coverdelete.setVisibility(View.GONE);
                        imagecontrollers.get(position).setIscheck(true);
                        if (count > 0) {
                            DeletCount.setVisibility(View.VISIBLE);
                            tvDelete.setVisibility(View.VISIBLE);
                            DeletCount.setText(String.valueOf(count));
                        } else {
                            DeletCount.setVisibility(View.GONE);
                            tvDelete.setVisibility(View.GONE);
                        }
                        imagedelete.remove(imagecontrollers.get(position));
                    } else { //顯示刪除標記並加入圖片進入刪除清單
                        count++;
                        imageViewHolder.ivDelete.setVisibility(View.VISIBLE);
                        imageViewHolder.coverdelete.setVisibility(View.VISIBLE);
                        imagecontrollers.get(position).setIscheck(false);
                        DeletCount.setVisibility(View.VISIBLE);
                        tvDelete.setVisibility(View.VISIBLE);
                        DeletCount.setText(String.valueOf(count));
                        imagedelete.add(imagecontrollers.get(position));
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Caches one art-work cell's child views in its tag so getView skips repeated findViewById
     * calls.
     */
    public class ImageViewHolder {
        ImageView ivImage;
        ImageView ivPickround;
        ImageView ivDelete;
        ViewGroup rl_item_photo;
        View coverdelete;
    }

    /**
     * 把已選的圖片的路徑集合物件，顯示在畫面上
     */
    public class AlbumImageAdapter extends BaseAdapter {
        private List<ImageItemList> imagecontrollers;
        private Context context;
        private LayoutInflater inflater;

        public AlbumImageAdapter(Context context, List<ImageItemList> imagecontrollers) {
            this.context = context;
            this.imagecontrollers = imagecontrollers;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return imagecontrollers.size();
        }

        @Override
        public Object getItem(int position) {
            return imagecontrollers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final AlbumImageViewHolder albumImageViewHolder;
            if (convertView == null) {
                // Inflation and view lookup happen only for new cells. Recycled cells reuse the
                // holder stored in their tag.
                convertView = inflater.inflate(R.layout.album_single_image, parent, false);
                albumImageViewHolder = new AlbumImageViewHolder();
                albumImageViewHolder.Album_Img = (ImageView) convertView.findViewById(R.id.album_img);
                albumImageViewHolder.Album_Delete = (TextView) convertView.findViewById(R.id.album_delete);
                albumImageViewHolder.Album_Line = (TextView) convertView.findViewById(R.id.album_line);
                albumImageViewHolder.Album_Face = (TextView) convertView.findViewById(R.id.album_face);

                albumImageViewHolder.album_item_photo = (ViewGroup) convertView.findViewById(
                        R.id.album_item_photo);
                convertView.setTag(albumImageViewHolder);
            } else {
                albumImageViewHolder = (AlbumImageViewHolder) convertView.getTag();
            }

            // A recognition flag of 1 shows the true face icon. Any other value shows the
            // false icon. It is set on every bind, so a recycled cell shows its current item.
            if(imagecontrollers.get(position).getDoRecognition() == 1){
                albumImageViewHolder.Album_Face.setBackgroundResource(R.drawable.smiley_face_true);
            }else{
                albumImageViewHolder.Album_Face.setBackgroundResource(R.drawable.smiley_face_false);
            }

            //透過 Glide + PATH 所提供的路徑進行載入進入IMAGVIEW
            Uri imageUri = Uri.parse("file://" + imagecontrollers.get(position).getPath());

            RequestOptions options = new RequestOptions()
                    .placeholder(new ColorDrawable(Color.BLACK)) // 圖片載入完成前先以黑色填充
                    .error(new ColorDrawable(Color.BLUE))        // 錯誤使用
                    .fallback(new ColorDrawable(Color.RED));     // URL 為 null 圖像載入時使用

            // Black placeholder while loading and blue on error, as in the art-work grid.
            Glide.with(getApplicationContext()).load(imageUri).apply(options).into(albumImageViewHolder.Album_Img);

            final File file = new File(imagecontrollers.get(position).getPath());

            // ACTION_DOWN is consumed so the release arrives. UP opens the confirmation; a
            // cancelled gesture (the grid scrolls) does nothing.
            albumImageViewHolder.Album_Delete.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            return true;
                        case MotionEvent.ACTION_UP:
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            return false;
                        default:
                            return false;
                    }

                    // 加入對話視窗“確認”是否刪除
                    new AlertDialog.Builder(UploadPictureActivity.this)
                            .setIcon(R.drawable.error)
                            .setTitle(R.string.delete_cancel_msg)
                            .setPositiveButton(R.string.delete,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // imagecontrollers is the shared list, so removing
                                            // from Storage also removes the item from this
                                            // adapter's data before the refresh. A flagged item
                                            // leaves the recognition count too.
                                            if (imagecontrollers.get(position).getDoRecognition() == 1) {
                                                Do_face--;
                                            }
                                            Storage.imageItemList.remove(imagecontrollers.get(position));
                                            // albumImageAdapter is the instance onResume attached
                                            // to AlbumGrid, which is this adapter, so the grid
                                            // redraws without the removed item.
                                            albumImageAdapter.notifyDataSetChanged();
                                        }
                                    })
                            .setNegativeButton(R.string.cancel,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    })
                            .show();

                    return false;
                }
            });

            // Uses the same DOWN/UP handling as the delete button. On release, it flips the flag
            // between 1 and 0 and redraws only this icon. Example: Do_face 0, switching one item
            // on makes it 1, so with TypeKind 2 Next then opens FaceRecognitionActivity.
            albumImageViewHolder.Album_Face.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            return true;
                        case MotionEvent.ACTION_UP:
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            return false;
                        default:
                            return false;
                    }
                    if(imagecontrollers.get(position).getDoRecognition() == 1){
                        imagecontrollers.get(position).setDoRecognition(0);
                        albumImageViewHolder.Album_Face.setBackgroundResource(R.drawable.smiley_face_false);
                        Do_face--;
                    }else{
                        imagecontrollers.get(position).setDoRecognition(1);
                        albumImageViewHolder.Album_Face.setBackgroundResource(R.drawable.smiley_face_true);
                        Do_face++;
                    }
                    return false;
                }
            });

            return convertView;
        }
    }

    /**
     * Caches one album cell's child views, stored in the cell's tag.
     */
    public class AlbumImageViewHolder {
        ViewGroup album_item_photo;
        ImageView Album_Img;
        TextView Album_Delete;
        TextView Album_Line;//刪除鍵的左線
        TextView Album_Face;
    }


}
