/*
 * Lists every image in the external media store, newest first, in a grid from which images are
 * sent on to the upload picture screen. onCreate reads TypeKind, asks the media scanner to rescan
 * external storage, queries the images into ImageItemList items carrying the saved student id and
 * name, and hands them to ArtWorkImageAdapter. The send button has the adapter send the images and
 * returns to the upload screen. Every way out finishes this screen with a slide-out animation.
 */
package bratalia.epf;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import bratalia.epf.ImageUI.ArtWorkImageAdapter;
import bratalia.epf.VO.ImageItemList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImageListActivity extends AppCompatActivity {
    //常用的變數宣告
    private static final String TAG = "ImageListActivity";
    private GridView ImageGrid;
    private List<ImageItemList> materialController = new ArrayList<>();
    private ArtWorkImageAdapter imageAdapter;
    private ImageView Arrow_img;
    private TextView tvCount;
    /**
     * 0 when TypeKind is 1, otherwise 1; copied into every item that insertData builds.
     */
    private int DoRecognition;
    private TextView tvSend;
    private SharedPreferences TemPorary;
    /**
     * Starting check state for every item; nothing here changes it from false.
     */
    private boolean ischeck=false;
    private static final String PREFERENCES_NAME = "preferences";
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_image_list);
        getSupportActionBar().hide();
        TemPorary=getSharedPreferences(PREFERENCES_NAME,MODE_PRIVATE);//讀取資料用
        // TypeKind 1 gives DoRecognition 0; TypeKind 0, or no saved value, gives 1.
        if(TemPorary.getInt("TypeKind", 0)==1){
            DoRecognition=0;
        }else {
            DoRecognition=1;
        }
        findView();
        // Must run before the adapter is built, because intoData replaces materialController with
        // a new list and the adapter keeps the list it is given.
        intoData();
        imageAdapter = new ArtWorkImageAdapter(ImageListActivity.this, materialController);
        ImageGrid.setAdapter(imageAdapter);
    }
    private void intoData() {
        // The scan request is only broadcast and handled asynchronously, so files it finds may
        // appear only in a later query.
        allScan();
        materialController = insertData();
        ImageGrid.invalidateViews();
    }
    private void findView(){
        ImageGrid = (GridView) findViewById(R.id.image_grid);
        Arrow_img=(ImageView) findViewById(R.id.image_arrow_image);
        tvCount = (TextView) findViewById(R.id.tvCount);
        tvSend=(TextView) findViewById(R.id.tvSend);
        Arrow_img.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // down event
                    case MotionEvent.ACTION_DOWN:
                        // Acts on ACTION_DOWN: the upload screen starts and this one finishes as
                        // soon as the arrow is touched.
                        Arrow_img.setColorFilter(0xE5000000);
                        Intent i=new Intent(getApplicationContext(),UploadPictureActivity.class);
                        startActivity(i);
                        finish();
                        return true;
                    // up event
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        Arrow_img.setColorFilter(null);
                        return false;
                }
                return false;
            }
        });
        tvSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The adapter sends first; only then does this screen return to the upload picture
                // screen.
                imageAdapter.sendImage();
                Intent i1=new Intent(getApplicationContext(),UploadPictureActivity.class);
                startActivity(i1);
                finish();
            }
        });
    }
    @Override
    public void finish() {
        // Every finish, whether from the arrow, the send button or back, plays the slide-out
        // animation.
        super.finish();
        overridePendingTransition(R.anim.bottom_silent, R.anim.bottom_out);
    }
    private List<ImageItemList> insertData() {
        List<ImageItemList> items = new ArrayList<>();
        String data = MediaStore.Images.Media.DATA;
        String _id = MediaStore.Images.ImageColumns._ID;
        Cursor cursor = null;
        try {
            ContentResolver cr = getContentResolver();
            String[] filePathColumn = {_id,data};
            // Sorted by date_added ascending, then reversed below, so the newest image comes
            // first: images added as A, B, C end up as C, B, A.
            cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, filePathColumn, null, null,
                    "date_added");
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    int columnId = cursor.getColumnIndex(_id);
                    int columnData = cursor.getColumnIndex(data);
                    Log.e(TAG, cursor.getString(columnId)+"縮圖");
                    Log.e(TAG, cursor.getString(columnData)+"路徑");
                    // Each item gets the row id and file path, the recognition flag, a false check
                    // state, an empty string, and the saved student id and name, so every image
                    // starts tagged with the preselected student.
                    ImageItemList item = new ImageItemList(cursor.getString(columnId),cursor.getString(columnData),
                            DoRecognition,ischeck,"",TemPorary.getString("MakeSendStudentID",""),
                            TemPorary.getString("MakeSendStudentName",""),0);
                    items.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Collections.reverse(items);
        return items;
    }
        public void allScan(){
        // KitKat and later ask for a scan of the storage root with ACTION_MEDIA_SCANNER_SCAN_FILE;
        // older releases get ACTION_MEDIA_MOUNTED for the same root.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {   //掃描圖片
            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            scanIntent.setData(Uri.fromFile(Environment.getExternalStorageDirectory()));
            sendBroadcast(scanIntent);
        }
        else {
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                    Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }
    }
    /**
     * Writes count into tvCount as decimal text.
     */
    public void setCount(int count) {
        tvCount.setText(String.valueOf(count));
    }

    @Override
    public void onBackPressed() {
        // Back returns to the upload picture screen and finishes this one, through the animated
        // finish.
        Intent i=new Intent(getApplicationContext(),UploadPictureActivity.class);
        startActivity(i);
        finish();
    }
    //生命周期：
    @Override
    protected void onStart() {
        // The lifecycle callbacks below only log each transition at debug level.
        super.onStart();
        Log.d(TAG, "當Activity變得可見時調用該函數。");
    }
    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "當Activity開始準備與用戶交互時調用該方法，即把保存的資料拿回來使用。");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "當系統即將啟動另外一個Activity之前調用該方法，即把需要保存的資料保存。");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "當前Activity變得不可見時調用該方法。");
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "當前Activity被銷毀之前將會調用該方法，即通常都拿來把onCreate()時的資料做釋放的動作。");
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d(TAG, "當一個Activity再次啟動之前將會調用該方法。");
    }
}
