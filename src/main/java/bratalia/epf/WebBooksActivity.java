/*
 * Displays a web page in a WebView, with a title and address taken from the intent extras BookName
 * and LinkUrl and shown above it. init reads the extras, sets the WebView up for scripts, DOM
 * storage and fitting the page width, then loads the address. The exit icon closes the page when a
 * press on it is released, while the system Back key opens ReadActivity and closes this one.
 */
package bratalia.epf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

public class WebBooksActivity extends AppCompatActivity {
    private static final String TAG = "WebBookActivity";

    //顯示書籍名稱的TextView
    private TextView BookNameView;

    private WebView BookRead;
    private ImageView WebExit;
    private TextView LinkUrlView;
    private String LinkUrl;

    private String BookName;

    /**
     * 當Activity被初次建立時，系統便呼叫此方法。
     * 載入畫面並初始化元件。
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //super()呼叫父類別
        super.onCreate(savedInstanceState);

        //呼叫Layout畫面
        setContentView(R.layout.activity_web_books);

        //隱藏ActionBar
        getSupportActionBar().hide();
        init();
    }

    private void init() {
        //Bundle //封裝物件資料的類別(如:同類別、Object類別、基本(primitive)類別等資料類型)，可使用putExtra()放入資料，再終由intent傳遞給其他Activity...等。
        Bundle bundle = getIntent().getExtras();
        //取得傳過來的書名與網址
        BookName = bundle.getString("BookName");
        LinkUrl = bundle.getString("LinkUrl");


        BookNameView = findViewById(R.id.bookname_view);
        LinkUrlView = findViewById(R.id.bookurl_view);
        WebExit = findViewById(R.id.webexit);
        BookRead = findViewById(R.id.bookread);

        WebSettings webSettings = BookRead.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // Wide viewport with overview mode lays the page out at its own width and zooms out to fit
        // the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);

        BookNameView.setText(BookName);
        BookNameView.setTextSize(18);

        LinkUrlView.setText(LinkUrl);
        LinkUrlView.setTextSize(10);

        BookRead.loadUrl(LinkUrl);

        WebExit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true on ACTION_DOWN claims the gesture, so the UP or CANCEL that
                // follows reaches this listener. ACTION_UP leaves the switch and reaches finish;
                // ACTION_CANCEL clears the tint and falls through to the default, returning false
                // without closing.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Tints the icon dark while it is pressed; the page closes on release.
                        WebExit.setColorFilter(0xE5000000);

                        return true;
                    case MotionEvent.ACTION_UP:
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        WebExit.setColorFilter(null);
                    default:
                        return false;
                }
                finish();
                return true;
            }
        });
    }

    //系統Back鍵改為回到ReadActivity
    @Override
    public void onBackPressed() {
        //設定intent來源為此.this連至該ReadActivity
        Intent intent = new Intent();//建立Intent物件
        // Back does not return to the previous screen: it starts ReadActivity with no extras and
        // finishes this one.
        intent.setClass(getApplicationContext(), ReadActivity.class);//下一個物件

        startActivity(intent);
        finish();
    }

    //監視元件可見時(Visible)
    @Override
    protected void onStart() {
        // The lifecycle overrides call the superclass and log at error level under TAG, whose text
        // is WebBookActivity without the final s.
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
