/*
 * Shows upload progress for the images held in Storage.imageItemList and lets the user return home
 * once the last one is reached. onCreate runs initView, which finds the views and registers a
 * pre-draw listener that pads the title to the full view width. It then runs setData, which reads
 * the upload target and grouping values from the "preferences" SharedPreferences, zeroes the
 * upload counters there and hands the list to an UploadAdapter on the RecyclerView. ChangeStatus,
 * given a list position, reads those counters back, rewrites the subtitle, marks that item as
 * status 2 and reveals the back-home control when the count matches the list size. The inner
 * BaseAdapter and view holder animate one progress bar per row according to each item's status.
 */
package bratalia.epf;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import bratalia.epf.Adapter.UploadAdapter;
import bratalia.epf.Common.Storage;
import bratalia.epf.VO.ImageItemList;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class UploadFileActivity extends AppCompatActivity {
    private static final String TAG = "UploadFileActivity";

    private RecyclerView rvUpload;

    private TextView Title;
    private TextView SubTitle;
    private TextView BackHome;

    /**
     * Opened in setData and read again in ChangeStatus, so ChangeStatus must not run before
     * setData has assigned it. The keys used are TypeKind, Site, Now_Upload, Success,
     * MakeSendClassID and MakeSendNarrative.
     */
    private SharedPreferences TemPorary;

    private static final String PREFERENCES_NAME = "preferences";

    /**
     * Stays null when TypeKind is neither 1 nor 2.
     */
    private String TypeUrl;
    /**
     * classID and tag come from MakeSendClassID and MakeSendNarrative, default to empty strings,
     * and are passed unchanged to UploadAdapter.
     */
    private String classID;
    private String tag;

    /**
     * The title is justified with two kinds of padding: no-break space and thin space. Any of
     * these already in the title are stripped and re-measured before new padding is added.
     */
    static final String NO_BREAK_SPACE = "\u00A0";
    static final String THIN_SPACE = "\u2009";

    private UploadAdapter uploadAdapter;
    private UploadFileAdapter uploadFileAdapter;

    /**
     * 當Activity被初次建立時，系統便呼叫此方法。
     * 載入畫面、初始化元件並設定上傳資料。
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        //super()呼叫父類別
        super.onCreate(savedInstanceState);

        //呼叫Layout畫面
        setContentView(R.layout.activity_upload_file);

        //隱藏ActionBar
        getSupportActionBar().hide();

        // initView must come first: setData sets the layout manager and adapter on rvUpload, which
        // only initView looks up.
        initView();
        setData();
    }

    //  *******************  initView() Start  *******************
    //  初始化所有要使用的物件
    //  *******************  initView() Start  *******************
    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        //取得畫面上的各個元件
        Title = findViewById(R.id.upload_title);
        SubTitle = findViewById(R.id.upload_subtitle);
        BackHome = findViewById(R.id.back_home);

        rvUpload = findViewById(R.id.rvUpload);

        //將「返回主畫面」設為隱藏
        BackHome.setVisibility(View.GONE);
        // Registered here, after Title is found; the listener then fires before each draw, once
        // layout has given Title a real width.
        Align_left_right();

        //返回主畫面
        BackHome.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Acts on the first touch down rather than on a click; any other action returns
                // false so the event is not consumed.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    //將未傳送圖片的資料清空
                    Storage.imageItemList.clear();
                    Storage.studentList.clear();

                    // Both Storage lists were just emptied, so the pending images and students are
                    // dropped before HomeActivity starts, and the Bundle passed along carries no
                    // extras.
                    Intent intent = new Intent();//建立Intent物件
                    intent.setClass(getApplicationContext(), HomeActivity.class);//下一個物件
                    Bundle bundle = new Bundle();
                    intent.putExtras(bundle);//把bundle物件帶到下個物件

                    startActivity(intent);//執行intent後，啟動一個Activity。
                    finish();//是用來關閉當前這個Activity的，執行次方法後無法返回此頁面。
                    return true;
                }
                return false;
            }
        });
    }
    //  *******************  initView() End  *******************



    //  *******************  setData() Start  *******************
    //  執行使用方法和功能資料的代碼地方
    //  *******************  setData() Start  *******************
    private void setData() {
        //抓取存在SharedPreferences的變數。
        TemPorary = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);

        //Bundle //封裝物件資料的類別(如:同類別、Object類別、基本(primitive)類別等資料類型)，可使用putExtra()放入資料，再終由intent傳遞給其他Activity...等。
        Bundle bundle = getIntent().getExtras();

        // A staggered grid with a single vertical span lays the rows out as one vertical list.
        rvUpload.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));

        //依TypeKind(數字代號1~2)取得上傳網址，並將此存到變數TypeUrl內
        switch (TemPorary.getInt("TypeKind", 0)) {
            case 1:
                TypeUrl = "https://" + TemPorary.getString("Site", "") + ":3000/artwork";
                break;
            case 2:
                TypeUrl = "https://" + TemPorary.getString("Site", "") + ":3000/album";
                break;
            default:
                break;
        }

        //設定當前正在傳送第幾張圖片編號，目前是0：即沒有傳任何圖片，而從1開始傳
        TemPorary.edit().putInt("Now_Upload", 0).apply();
        //設定用來計算目前有傳輸成功的張數
        TemPorary.edit().putInt("Success", 0).apply();

        //抓取儲存在SharePreferences分組名稱：設定「上傳圖片」時需要的內容的「分組和敘事資料找回「
        classID = TemPorary.getString("MakeSendClassID", "");
        tag = TemPorary.getString("MakeSendNarrative", "");

        //建立UploadAdapter並設定給RecyclerView
        uploadAdapter = new UploadAdapter(UploadFileActivity.this, Storage.imageItemList, TypeUrl, classID, tag);
        // The adapter is given Storage.imageItemList, the list ChangeStatus later sizes and marks,
        // plus TypeUrl, which is still null if TypeKind was neither 1 nor 2.
        rvUpload.setAdapter(uploadAdapter);
    }
    //  *******************  setData() End  *******************

    //  *******************  ChangeStatus() Start  *******************
    //  上傳完每一張圖片時得到上傳狀態的物件
    //  *******************  ChangeStatus() Start  *******************
    public void ChangeStatus(Context tmpcontext, int position) {
        //將類型為int且存在SharedPreferences的值Success，即上傳成功的張數
        int success = TemPorary.getInt("Success", 0);
        //將類型為int且存在SharedPreferences的值Now_Upload，即判斷目前上傳到哪一張
        int Now_Upload = TemPorary.getInt("Now_Upload", 0);
        //將上傳結果顯示在副標題上
        SubTitle.setText(getResources().getString(R.string.success_total) + "  " + success + "  " + getResources().getString(R.string.num) + "  " + getResources().getString(R.string.total) + "  " + Storage.imageItemList.size() + "  " + getResources().getString(R.string.num));

        // The subtitle above is built from Success and Now_Upload read fresh from preferences on
        // each call; setData zeroed both and ChangeStatus does not write them. position must be a
        // valid index into Storage.imageItemList or get throws IndexOutOfBoundsException. Status 2
        // is the value the inner adapter treats as finished.
        Storage.imageItemList.get(position).setStatusType(2);

        // The control appears only on an exact match: with 5 images it shows when Now_Upload is 5
        // and stays hidden at 4.
        if (Now_Upload == Storage.imageItemList.size()) {
            BackHome.setVisibility(View.VISIBLE);
        }
    }

    //  *******************  ChangeStatus() End  *******************



    //  *******************  UploadFileAdapter() Start  *******************
    //  提供圖片載入時間遞增並完成狀態
    //  *******************  UploadFileAdapter() Start  *******************
    public class UploadFileAdapter extends BaseAdapter {
        private Context context;
        private List<ImageItemList> imagecontrollers;
        private LayoutInflater inflater;

        /**
         * Keeps the caller's list and builds the inflater once from the given context, so getView
         * does not create one per row.
         */
        public UploadFileAdapter(Context context, List<ImageItemList> imagecontrollers) {
            this.context = context;
            this.imagecontrollers = imagecontrollers;

            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final UploadFileViewHolder UploadFileViewHolder;

            // Rows are recycled: a new row is inflated and its children looked up once, with the
            // holder stored as the view's tag; a reused convertView hands that holder back through
            // getTag.
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.single_upload, parent, false);
                UploadFileViewHolder = new UploadFileViewHolder();

                UploadFileViewHolder.upload_img = (ImageView) convertView.findViewById(R.id.upload_img);
                UploadFileViewHolder.upload_progressbar = (ProgressBar) convertView.findViewById(R.id.upload_progressbar);
                UploadFileViewHolder.upload_waiting = (TextView) convertView.findViewById(R.id.upload_waiting);
                UploadFileViewHolder.upload_line = (TextView) convertView.findViewById(R.id.upload_line);
                UploadFileViewHolder.upload_success = (TextView) convertView.findViewById(R.id.upload_success);
                UploadFileViewHolder.upload_list = (ViewGroup) convertView.findViewById(R.id.upload_list);

                //設定漸層的進度列為隱藏，等時間到再開始顯示
                UploadFileViewHolder.upload_progressbar.setVisibility(View.GONE);

                convertView.setTag(UploadFileViewHolder);

            } else {
                UploadFileViewHolder = (UploadFileViewHolder) convertView.getTag();
            }

            Uri uri = Uri.parse("file://" + imagecontrollers.get(position).getPath());

            // Black shows while the image loads, blue if loading fails and red if the model is
            // null.
            RequestOptions options = new RequestOptions()
                    .placeholder(new ColorDrawable(Color.BLACK))
                    .error(new ColorDrawable(Color.BLUE))
                    .fallback(new ColorDrawable(Color.RED));

            // Glide is given the application context, so the request follows the application's
            // lifecycle rather than this activity's.
            Glide.with(getApplicationContext()).
                    load(uri).
                    apply(options).
                    into(UploadFileViewHolder.upload_img);

            // Status 0 starts the animated bar and status 2 shows the finished state; any other
            // status changes no visibility here.
            if (imagecontrollers.get(position).getStatusType() == 0) {
                // new Handler() binds to the calling thread's looper, so the Runnable runs on that
                // thread one second after the row is bound.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        //讓進度漸層可以顯示出來
                        UploadFileViewHolder.upload_progressbar.setVisibility(View.VISIBLE);
                        // A one-element array lets the anonymous TimerTask below change a counter
                        // from this scope, since Java only lets inner classes capture effectively
                        // final variables.
                        final int[] scale_num = {0};

                        //第一張圖片每70毫秒更新一次，之後的圖片依位置拉長間隔
                        int ScaleTime = 70;
                        // For example position 0 ticks every 70 ms, position 1 every (1 + 2) * 70
                        // = 210 ms and position 3 every 350 ms, so later rows fill more slowly.
                        if (position > 0) {
                            ScaleTime = (position + 2) * 70;
                        }

                        // The Timer runs its task on its own background thread at a fixed rate
                        // starting at once; each tick passes the current count to setProgress and
                        // then adds one.
                        Timer ScaleSpeed = new Timer();
                        ScaleSpeed.scheduleAtFixedRate(new TimerTask() {
                                                           @Override
                                                           public void run() {
                                                               UploadFileViewHolder.upload_progressbar.setProgress(scale_num[0]);
                                                               scale_num[0]++;
                                                           }
                                                       }
                                , 0                  // 立即開始執行TimerTask
                                , ScaleTime     // 每隔多少毫秒執行一次
                        );
                        //正在等待狀態改為隱藏
                        UploadFileViewHolder.upload_waiting.setVisibility(View.GONE);

                    }
                }, 1000);

            } else if (imagecontrollers.get(position).getStatusType() == 2) {
                //直接上傳成功
                UploadFileViewHolder.upload_progressbar.setProgress(100);

                // Progress jumps to 100 at once, and the row swaps to the success label a second
                // later.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        //將進度顯示跑完後就消失，此時並將顯示成功的畫面之同時換成這行
                        UploadFileViewHolder.upload_progressbar.setVisibility(View.GONE);
                        //正在等待狀態改為隱藏
                        //Hide the Streaming marks
                        UploadFileViewHolder.upload_waiting.setVisibility(View.GONE);
                        UploadFileViewHolder.upload_success.setVisibility(View.VISIBLE);
                    }
                }, 1000);
            }


            return convertView;
        }

        @Override
        public int getCount() {
            // Counts come straight from the list held since construction, so items added to or
            // removed from it change what the adapter reports.
            return imagecontrollers.size();
        }

        @Override
        public Object getItem(int position) {
            return imagecontrollers.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, so an item's id changes if the list order changes.
            return position;
        }
    }
    //  *******************  UploadFileAdapter() End  *******************

    //  *******************  UploadFileViewHolder() Start  *******************
    //  照片區塊View
    //  *******************  UploadFileViewHolder() Start  *******************
    public class UploadFileViewHolder {
        ViewGroup upload_list;
        TextView upload_line;
        ImageView upload_img;
        TextView upload_waiting;
        TextView upload_success;

        ProgressBar upload_progressbar;
    }
    //  *******************  UploadFileViewHolder() End  *******************

    //將標題文字以空白鍵補滿顯示寬度，使其兩端對齊
    private void Align_left_right() {

        // The listener stays registered and runs before every draw of Title, so later passes see
        // padding added by earlier ones and strip it before measuring again.
        Title.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            public boolean onPreDraw() {

                // With fewer than two characters there is no gap to pad; returning true lets the
                // frame draw unchanged.
                if (Title.getText().length() < 2) {
                    return true;
                }

                //顯示的寬度
                int showWidth = Title.getWidth();

                //公雞空白鍵與幼雞空白鍵的差距，兩種空白鍵都是1單位，扣除後就為差多少
                Paint paint = Title.getPaint();
                // These are the measured widths of one no-break space and one thin space.
                // wholeDifference is their difference truncated to whole pixels, for example 10.4 -
                // 4.2 = 6.2 gives 6.
                float noBreakWidth = paint.measureText(NO_BREAK_SPACE);
                float thinWidth = paint.measureText(THIN_SPACE);
                float widthDifference = noBreakWidth - thinWidth;
                int wholeDifference = (int) widthDifference;

                //取出原本字串的長度整數，以利後面計算用
                int length = Title.getText().length();

                //將原本的字串分成公雞空白鍵、幼雞空白鍵與其他文字
                //用charAt去抓取字串裡面的內容
                StringBuilder bareText = new StringBuilder();
                StringBuilder noBreakSpaces = new StringBuilder();
                StringBuilder thinSpaces = new StringBuilder();
                // Splitting the title lets its width be summed from the two space counts times
                // their measured widths plus the bare text's measured width.
                for (int i = 0; i < length; i++) {
                    char c = Title.getText().charAt(i);

                    //收集原本的公雞空白鍵
                    if (c == NO_BREAK_SPACE.charAt(0)) {
                        noBreakSpaces.append(Title.getText().charAt(i));
                        continue;
                    }
                    //收集原本的幼雞空白鍵
                    if (c == THIN_SPACE.charAt(0)) {
                        thinSpaces.append(Title.getText().charAt(i));
                        continue;
                    }
                    bareText.append(Title.getText().charAt(i));
                }

                //按照該使用的字型、字體大小去測量該字串的真實長度
                //公雞空白鍵的總寬度+幼雞空白鍵的總寬度+其他文字的寬度
                float textWidth = (noBreakSpaces.length() * noBreakWidth) + (thinSpaces.length() * thinWidth) + (paint.measureText(bareText.toString(), 0, bareText.length()));

                //如果這長度比顯示的寬度還寬，則將字串及空白鍵重置後(也就是剔除空白鍵)重新排版
                if (textWidth > showWidth) {

                    //剔除所有空白鍵
                    Title.setText(bareText.toString());
                    //若正好等於顯示的寬度就不需再對齊
                } else if (textWidth == showWidth) {
                    // An exact fit ends the pass with no change to the text.
                    return true;
                } else {

                    //取文字間隔的數量
                    int bareGaps = bareText.length() - 1;
                    // spareWidth is shared across bareGaps gaps (characters minus
                    // 1).
                    float spareWidth = showWidth - textWidth;

                    //剩餘寬度要比每個間隔的兩種空白鍵差距總和還大
                    if (spareWidth > (wholeDifference * (bareGaps))) {

                        // Here the spare width exceeds wholeDifference per gap. Thin spaces
                        // already present mean the title was padded before, so it is cut back to
                        // bareText and padded afresh below.
                        if (thinSpaces.length() != 0) {
                            Title.setText(bareText.toString());
                        } else {

                            if (spareWidth > (thinWidth * bareGaps)) {//剩餘寬度足夠每個間隔放入幼雞空白鍵
                                Title.setText(bareText.toString());
                            } else {
                                // With only no-break padding and too little room for one thin
                                // space per gap, the current text is kept.
                                return true;
                            }
                        }
                    } else {//空白寬度不夠
                        return true;
                    }
                }

                // Every path reaching here has just set Title to bareText, so titleLength and the
                // measured width refer to the text without any padding.
                int titleLength = Title.getText().length();

                //用TextView去取字串長度，並用Paint.measureText()抓取字串的寬度
                int measuredWidth = (int) paint.measureText(Title.getText().toString(), 0, Title.getText().length());
                //若全版面的寬度剔除字串的寬度後還剩下
                int remainingWidth = showWidth - measuredWidth;
                //負數就不需再進行對齊
                if (remainingWidth < 0) {
                    return true;
                }

                //若titleLength = 4,e.l.t,l; gaps = 3
                int gaps = titleLength - 1;
                //計算每個間隔可分配的寬度，裡面有幾個幼雞型空白鍵
                int gapWidth = remainingWidth / gaps;
                // gapWidth is the pixels per gap. thinPerGap is how many thin spaces fit in it at
                // their measured width, fraction included, and leftover is the remainder. For
                // example, 300 px width, 200 px text and 5 characters give 4 gaps, gapWidth = 25.
                // A 4 px thin space then gives thinPerGap = 6 and leftover = 1.
                int thinPerGap = (int) (gapWidth / thinWidth);
                int leftover = (int) (gapWidth % thinWidth);

                //剩下的寬度可換成幾個公雞空白鍵
                int swaps;
                // No thin space is swapped when the two spaces differ by less than a whole
                // pixel.
                if (wholeDifference != 0) {
                    // leftover is whole pixels, so leftover 3 with widthDifference 1.5 gives swaps
                    // = 2, while leftover 1 with 6.2 truncates to 0.
                    swaps = (int) (leftover / widthDifference);
                } else {
                    swaps = 0;
                }

                //每個間隔要放的公雞空白個數(noBreakCount)與幼雞空白個數(thinCount)
                int noBreakCount, thinCount;
                // Swapping a thin space for a no-break space adds widthDifference pixels. Replacing
                // swaps of the thinPerGap thin spaces therefore soaks up at most the leftover. For
                // example, thinPerGap = 6 and swaps = 1 gives 1 no-break space and 5 thin spaces
                // per gap.
                if (thinPerGap > swaps) {
                    noBreakCount = swaps;
                    thinCount = thinPerGap - swaps;
                } else {
                    // When swaps reaches thinPerGap every thin space becomes a no-break space; for
                    // example thinPerGap 2 and swaps 3 give 2 no-break and 0 thin spaces per gap.
                    noBreakCount = thinPerGap;
                    thinCount = 0;
                }

                StringBuilder padded = new StringBuilder();
                // Padding follows each character except the last: 4 characters with 1 no-break and
                // 5 thin spaces per gap give 4 characters and 18 spaces.
                for (int i = 0; i < titleLength; i++) {
                    padded.append(Title.getText().charAt(i));
                    if (i == gaps) {
                        break;
                    }
                    for (int j = 0; j < noBreakCount; j++) {
                        //補上公雞空白鍵
                        padded.append(NO_BREAK_SPACE);
                    }
                    for (int j = 0; j < thinCount; j++) {
                        //補上幼雞空白鍵
                        padded.append(THIN_SPACE);
                    }
                }
                // setText makes Title lay out and draw again, which runs this listener once more
                // on the padded text.
                Title.setText(padded.toString());

                return true;
            }
        });
    }

    //監視元件可見時(Visible)
    @Override
    protected void onStart() {
        // Each lifecycle override only calls the superclass and logs its message at error level
        // under TAG; none of them touches upload state.
        super.onStart();
        //透過Log將資訊顯示在logcat中
        Log.e(TAG, "當Activity變得可見時調用該函數。");
    }

    //監視元件開始執行時(Visible)
    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG, "當Activity開始準備與用戶交互時調用該方法，即把保存的資料拿回來使用。");
    }

    //監視元件停止執行時(Invisible)
    @Override
    protected void onPause() {
        super.onPause();
        Log.e(TAG, "當系統即將啟動另外一個Activity之前調用該方法，即把需要保存的資料保存。");
    }

    //監視元件完全停止時(Gone)
    @Override
    protected void onStop() {
        super.onStop();
        Log.e(TAG, "當前Activity變得不可見時調用該方法。");
    }

    //監視元件被銷毀時
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "當前Activity被銷毀之前將會調用該方法，即通常都拿來把onCreate()時的資料做釋放的動作。");
    }

    //監視元件再次啟動時
    @Override
    protected void onRestart() {
        super.onRestart();
        Log.e(TAG, "當一個Activity再次啟動之前將會調用該方法。");
    }
}
