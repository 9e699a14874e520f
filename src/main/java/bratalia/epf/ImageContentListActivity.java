/*
 * Shows the shared Storage.imageItemList as a grid of rows, one per picture, where the user types
 * a caption and picks who the picture is tagged with: from a student list, by scanning a QR code,
 * or by face recognition. The adapter draws each row from the list and wires the row buttons. Any
 * button that leaves the screen first runs saveCaptions, so typed text is written into the items.
 * The QR and face buttons also record the row position under ChangeListID. onActivityResult uses
 * that position to store the scanned student, and onResume rebuilds the adapter so the grid shows
 * the changes.
 */
package bratalia.epf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import bratalia.epf.Capture.AnyOrientationCaptureActivity;
import bratalia.epf.Common.Storage;
import bratalia.epf.VO.ImageItemList;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageContentListActivity extends AppCompatActivity {
    //常用的變數宣告
    private static final String TAG = "ImageContentListActivity";
    /**
     * Grid whose visible children are the rows that saveCaptions reads back; its adapter is
     * replaced on every onResume.
     */
    private GridView ContentGrid;
    /**
     * Adapter currently in use; the delete dialog notifies this field, so it reaches whichever
     * adapter the latest onResume installed.
     */
    private ContentImageAdapter contentImageAdapter;
    private ImageView Arrow_img;
    private TextView ContentSend;
    /**
     * Private preferences shared with other screens; this class reads TypeKind, StudentInfo,
     * MakeSendClassID and MakeSendStudentName, and writes ChangeListID.
     */
    private SharedPreferences TemPorary;
    private static final String PREFERENCES_NAME = "preferences";
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_image_content);
        getSupportActionBar().hide();
        ContentGrid = (GridView) findViewById(R.id.content_grid);
        TemPorary=getSharedPreferences(PREFERENCES_NAME,MODE_PRIVATE);//讀取資料用
        //資料儲存物件
        findView();
    }
    /**
     * Both header controls act on ACTION_DOWN, so the screen changes as soon as the finger
     * touches, not on release.
     */
    private void findView(){
        Arrow_img=(ImageView) findViewById(R.id.content_arrow_image);
        ContentSend=(TextView)findViewById(R.id.content_send);
        Arrow_img.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // down event
                    case MotionEvent.ACTION_DOWN:
                        // The dark filter is set in the same event that starts the next screen and
                        // finishes this one; ACTION_UP or ACTION_CANCEL clears it only if this
                        // view still receives them.
                        Arrow_img.setColorFilter(0xE5000000);
                        Intent i=new Intent(getApplicationContext(), UploadPictureActivity.class);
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

        ContentSend.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // down event
                    case MotionEvent.ACTION_DOWN:
                        ContentSend.setTextColor(getApplication().getResources().getColor(R.color.green_send_30));
                        // Must run before finish(): the typed text lives only in this screen's
                        // EditTexts, while the items in Storage.imageItemList stay in the shared
                        // list.
                        saveCaptions();
                        Intent i=new Intent(getApplicationContext(),UploadFileActivity.class);
                        startActivity(i);
                        finish();
                        return true;
                    // up event
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        ContentSend.setTextColor(getApplication().getResources().getColor(R.color.green_send_30));
                        return false;
                }
                return false;
            }
        });

    }
    /**
     * Saves the caption typed in each row on screen into its item, before this screen is left.
     */
    private void saveCaptions(){
        // Child i of the grid shows list position getFirstVisiblePosition() + i. With the first
        // visible position at 4, child 0 writes item 4 and child 2 writes item 6. Rows not on
        // screen have no child view and are not written here.
        for (int i = 0; i < ContentGrid.getChildCount(); i++) {
            EditText info = ((ContentImageViewHolder) ContentGrid.getChildAt(i).getTag()).content_info;
            Storage.imageItemList.get(ContentGrid.getFirstVisiblePosition() + i).setContent(info.getText().toString().trim());
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null when the request code is not the scanner's, and that
        // result then goes to the superclass.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (scanResult != null) {
            //qrcode 為讀取到的值
            if (scanResult.getContents() == null) {
                // A scan that comes back with no contents, such as a cancelled one, leaves every
                // item unchanged.
                Toast.makeText(this, "You cancelled the scanning", Toast.LENGTH_SHORT).show();
            }
            else {
                    String Sno="";
                    String Sname="";
                    int matches=0;
                    try {
                        // StudentInfo holds a JSON object whose result value is parsed as an
                        // array; the class value of each element is itself an array of entries
                        // with Class.id, Student.id and Student.first_name. An empty preference or
                        // any missing key throws JSONException, and the scan is then ignored.
                        JSONObject studentInfo=new JSONObject(TemPorary.getString("StudentInfo",""));
                        JSONArray arr=new JSONArray(studentInfo.getString("result"));
                        for (int i=0;i<arr.length();i++){
                            String classStudents=arr.getJSONObject(i).getString("class");
                            JSONArray classStudentArray=new JSONArray(classStudents);
                            for (int j=0;j<classStudentArray.length();j++) {
                                String classID = classStudentArray.getJSONObject(j).getJSONObject("Class").getString("id");
                                String studentID = classStudentArray.getJSONObject(j).getJSONObject("Student").getString("id");
                                // Only entries whose class id equals the saved MakeSendClassID are
                                // compared, so the same student id under another class does not
                                // count. For example, with MakeSendClassID 7 and a scanned 42, an
                                // entry with Class.id 7 and Student.id 42 matches.
                                if (TemPorary.getString("MakeSendClassID", "").equals(classID)) {
                                    if (studentID.equals(scanResult.getContents())) {
                                        // If the same student id appears more than once in the
                                        // class, the last match supplies the name.
                                        matches = matches + 1;
                                        Sname=classStudentArray.getJSONObject(j).getJSONObject("Student").getString("first_name");
                                        Sno=studentID;
                                    }
                                }
                            }
                        }
                        // No match in the class: a dialog offers another scan, and its button
                        // restarts the scanner with the same settings the row's QR button uses.
                        if (matches<1){
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setIcon(R.drawable.error).setTitle(R.string.note).setMessage(R.string.not_find_studentid)
                                    .setPositiveButton(R.string.text_btYes, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            IntentIntegrator integrator = new IntentIntegrator(ImageContentListActivity.this);
                                            integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES);
                                            integrator.setCaptureActivity(AnyOrientationCaptureActivity.class);
                                            integrator.setOrientationLocked(false);
                                            integrator.setPrompt("請掃描");
                                            integrator.setCameraId(0);  // Use a specific camera of the device
                                            integrator.setBeepEnabled(false);
                                            integrator.setBarcodeImageEnabled(false);
                                            // The repeated scan reports back to this same method.
                                            integrator.initiateScan();
                                        }
                                    })
                                    .show();
                        }else {
                            // Writes the match into the item at the row position that the QR
                            // button stored, or item 0 if none was stored. onActivityResult runs
                            // before onResume, so the adapter rebuilt there already shows the new
                            // name.
                            Storage.imageItemList.get(TemPorary.getInt("ChangeListID", 0)).setPersonId(Sno);
                            Storage.imageItemList.get(TemPorary.getInt("ChangeListID", 0)).setPersonName(Sname);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes to the upload picture screen instead of the previous entry on the stack, and
        // finishes this one.
        Intent i=new Intent(getApplicationContext(), UploadPictureActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * Caches the child views of one row. It is kept as the row's tag so that recycled rows skip
     * findViewById and saveCaptions can reach each caption EditText.
     */
    public class ContentImageViewHolder {
        ImageView content_tag_icon;
        ImageView content_img;
        TextView content_tag_list,content_line,content_delete,content_person,content_qrcode,content_face;
        EditText content_info;
        ViewGroup content_item_list;
    }
    /**
     * Adapter over the list it is given. onResume passes Storage.imageItemList itself, so removing
     * an item from that list changes what this adapter counts and shows.
     */
    public class ContentImageAdapter extends BaseAdapter {
        private Context context;
        private List<ImageItemList> imagecontrollers;
        private LayoutInflater inflater;
        public ContentImageAdapter(Context context, List<ImageItemList> materialControllers) {
            this.context = context;
            this.imagecontrollers = materialControllers;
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
            // Ids are positions, so they shift when an item before them is deleted.
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ContentImageViewHolder holder;
            // A row is inflated only when the grid has none to recycle; the holder is attached as
            // the tag, which later binds and saveCaptions read back.
            if (view == null) {
                view = inflater.inflate(R.layout.single_content, viewGroup, false);
                holder = new ContentImageViewHolder();
                holder.content_img = (ImageView) view.findViewById(R.id.content_img);
                holder.content_tag_icon = (ImageView) view.findViewById(R.id.content_tag_icon);
                holder.content_tag_list=(TextView)view.findViewById(R.id.content_tag_list);
                holder.content_line=(TextView)view.findViewById(R.id.content_line);
                holder.content_delete=(TextView)view.findViewById(R.id.content_delete);
                holder.content_person=(TextView)view.findViewById(R.id.content_person);
                holder.content_qrcode=(TextView)view.findViewById(R.id.content_qrcode);
                holder.content_face=(TextView)view.findViewById(R.id.content_face);
                holder.content_info=(EditText)view.findViewById(R.id.content_info);
                holder.content_item_list=(ViewGroup)view.findViewById(R.id.content_item_list);
                // Whether the QR or the face button is shown is decided once per inflated view:
                // TypeKind 1 shows the QR button, and any other value shows the face button.
                if (TemPorary.getInt("TypeKind", 0)==1){
                    holder.content_qrcode.setVisibility(View.VISIBLE);
                }else {
                    holder.content_face.setVisibility(View.VISIBLE);
                }
                view.setTag(holder);
            } else {
                holder = (ContentImageViewHolder)view.getTag();
            }
            // The item path is a filesystem path turned into a file URI; Glide shows black while
            // loading and blue if the load fails.
            Uri uri=Uri.parse("file://"+imagecontrollers.get(position).getPath());
            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(new ColorDrawable(Color.BLACK))
                    .error(new ColorDrawable(Color.BLUE))
                    .fallback(new ColorDrawable(Color.RED));
            Glide.with(ImageContentListActivity.this.getApplicationContext())
                    .load(uri)
                    .apply(requestOptions)
                    .into(holder.content_img);
            // Set on every bind, empty too, so a recycled row drops the caption it showed.
            holder.content_info.setText(imagecontrollers.get(position).getContent());
            // An item with no person name shows the saved student name. Otherwise, a person id
            // that equals the saved class id, or contains it past its first character, shows the
            // all-students text, and any other id shows the item's own person name.
            if (imagecontrollers.get(position).getPersonName().equals("")){
                holder.content_tag_list.setText(TemPorary.getString("MakeSendStudentName",""));
            }else {
                if (imagecontrollers.get(position).getPersonId().indexOf(TemPorary.getString("MakeSendClassID",""))>0
                        || imagecontrollers.get(position).getPersonId().equals(TemPorary.getString("MakeSendClassID",""))){
                    Log.e(TAG,imagecontrollers.get(position).getPersonId());
                    holder.content_tag_list.setText(R.string.all_student);
                }else {
                    holder.content_tag_list.setText(imagecontrollers.get(position).getPersonName());
                }
            }
            // ACTION_DOWN returns true so this view keeps receiving the rest of the gesture. The
            // dialog opens on release; a cancelled gesture (the grid scrolls) does nothing.
            holder.content_delete.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()){
                        case MotionEvent.ACTION_DOWN:
                            return true;
                        case MotionEvent.ACTION_CANCEL:
                            return false;
                        case MotionEvent.ACTION_UP:
                            AlertDialog.Builder builder = new AlertDialog.Builder(ImageContentListActivity.this);
                            builder.setIcon(R.drawable.error).setTitle(R.string.delete_cancel_msg)
                                    .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Removes the item by object, not by index, from the
                                            // shared list that this adapter also reads, then
                                            // notifies the adapter currently installed. The
                                            // position was captured when this row was last bound,
                                            // and listeners are set again on every bind so that it
                                            // stays current.
                                            Storage.imageItemList.remove(imagecontrollers.get(position));
                                            contentImageAdapter.notifyDataSetChanged();
                                        }
                                    })
                                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    })
                                    .show();
                            return  false;
                    }
                    return false;
                }
            });
            holder.content_person.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()){
                        case MotionEvent.ACTION_DOWN:
                            return true;
                        case MotionEvent.ACTION_CANCEL:
                            return false;
                        case MotionEvent.ACTION_UP:
                            // The typed captions are saved into their items before leaving. This screen
                            // finishes, and the grid is rebuilt from the list only in onResume.
                            saveCaptions();
                            TemPorary.edit().putInt("ChangeListID",position).apply();
                            Intent i=new Intent(getApplicationContext(), StudentListActivity.class);
                            startActivity(i);
                            overridePendingTransition(R.anim.bottom_in, R.anim.bottom_silent);
                            finish();
                            return  false;
                    }
                    return false;
                }
            });
            holder.content_qrcode.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()){
                        case MotionEvent.ACTION_DOWN:
                            return true;
                        case MotionEvent.ACTION_CANCEL:
                            return false;
                        case MotionEvent.ACTION_UP:
                            saveCaptions();
                            // onActivityResult later writes the scanned student into the item at
                            // this saved position. Saving the captions first keeps the typed text
                            // when the grid is rebuilt on return.
                            TemPorary.edit().putInt("ChangeListID",position).apply();
                            IntentIntegrator integrator = new IntentIntegrator(ImageContentListActivity.this);
                            integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES);
                            integrator.setCaptureActivity(AnyOrientationCaptureActivity.class);
                            integrator.setOrientationLocked(false);
                            integrator.setPrompt("請掃描");
                            integrator.setCameraId(0);  // Use a specific camera of the device
                            integrator.setBeepEnabled(false);
                            integrator.setBarcodeImageEnabled(false);
                            integrator.initiateScan();
                            return  false;
                    }
                    return false;
                }
            });
            holder.content_face.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()){
                        case MotionEvent.ACTION_DOWN:
                            return true;
                        case MotionEvent.ACTION_CANCEL:
                            return false;
                        case MotionEvent.ACTION_UP:
                            // Like the person button, saves captions and the row position before
                            // leaving for the face recognition screen and finishing this one.
                            saveCaptions();
                            TemPorary.edit().putInt("ChangeListID",position).apply();
                            Intent i=new Intent(getApplicationContext(), FaceRecognitionActivity.class);
                            startActivity(i);
                            finish();
                            return  false;
                    }
                    return false;
                }
            });
            return view;
        }
    }

    //生命周期：
    @Override
    protected void onStart() {
        // Apart from onResume, which rebuilds the grid, the lifecycle callbacks below only add a
        // log line to the default behaviour.
        super.onStart();
        Log.e(TAG, "當Activity變得可見時調用該函數。");
    }
    @Override
    protected void onResume() {
        super.onResume();
        // A fresh adapter over Storage.imageItemList on every resume shows additions, deletions
        // and person changes made while the screen was away, including those written in
        // onActivityResult.
        contentImageAdapter = new ContentImageAdapter(ImageContentListActivity.this, Storage.imageItemList);
        ContentGrid.setAdapter(contentImageAdapter);
        Log.e(TAG, "當Activity開始準備與用戶交互時調用該方法，即把保存的資料拿回來使用。");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e(TAG, "當系統即將啟動另外一個Activity之前調用該方法，即把需要保存的資料保存。");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e(TAG, "當前Activity變得不可見時調用該方法。");
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "當前Activity被銷毀之前將會調用該方法，即通常都拿來把onCreate()時的資料做釋放的動作。");
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        Log.e(TAG, "當一個Activity再次啟動之前將會調用該方法。");
    }
}
