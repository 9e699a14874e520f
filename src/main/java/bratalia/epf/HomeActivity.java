/*
 * Home menu that leads to the message, read or make screens, or back to login after confirmation.
 * findView wires touch listeners. The bell and logout icons act on touch down and darken with a
 * color filter, while the Read and Make buttons gray their text on down and navigate on release.
 * Each navigation starts the target activity and finishes this one. Back shows the same logout
 * dialog. onPause clears the draft keys held in the shared "preferences" store, and the other
 * lifecycle overrides only log.
 */
package bratalia.epf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import bratalia.epf.fragment.Loading_fragment;

public class HomeActivity extends AppCompatActivity {

    private static final String TAG = "HomeActivity";
    private ImageView Logout_img,Bell_img;
    private SharedPreferences TemPorary;
    private static final String PREFERENCES_NAME = "preferences";
    private Loading_fragment loading_fragment = Loading_fragment.newInstance();
    private Button ReadButton,MakeButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        getSupportActionBar().hide();
        TemPorary = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);

        findView();
    }

    private void findView() {
        Logout_img = (ImageView) findViewById(R.id.logout_image);
        Bell_img = (ImageView) findViewById(R.id.bell_image);
        ReadButton = (Button) findViewById(R.id.readbutton);
        MakeButton = (Button) findViewById(R.id.makebutton);
        //開啟訊息頁面
        Bell_img.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()){
                    // The message screen opens on touch down rather than release; returning true
                    // keeps the gesture, so a later up or cancel, if delivered, clears the tint.
                    case MotionEvent.ACTION_DOWN:
                        // 0xe5000000 is an ARGB color, mostly opaque black, drawn over the icon
                        // with the default SRC_ATOP mode to darken it.
                        Bell_img.setColorFilter(0xe5000000);
                        Intent intentMain = new Intent(HomeActivity.this.getApplicationContext(), MessageActivity.class);
                        startActivity(intentMain);
                        HomeActivity.this.finish();
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        Bell_img.setColorFilter(null);
                        break;
                    default:
                        break;
                }
                // Returning false for up, cancel and other actions leaves those events to the
                // view's default handling.
                return  false;
            }
        });
        //登出
        Logout_img.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch(event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        Logout_img.setColorFilter(0xe5000000);
                        // Logout only shows a dialog, so this activity stays open and the
                        // following up or cancel clears the tint.
                        Logout();
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        Logout_img.setColorFilter(null);
                        break;
                    default:
                        break;
                }
                return  false;
            }
        });
        //開啟Read/Make activity
        ReadButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Touch down grays the text and keeps the gesture. Only the release reaches the
                // navigation below; cancel and any other action return false without navigating.
                switch(motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ReadButton.setTextColor(Color.GRAY);
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                        return false;
                    case MotionEvent.ACTION_UP:
                        break;
                    default:
                        return false;
                }
                // Reached only on ACTION_UP; finishing here removes this screen from the back
                // stack, so Back from ReadActivity does not return to it.
                Intent intentMain = new Intent(HomeActivity.this.getApplicationContext(), ReadActivity.class);
                startActivity(intentMain);
                HomeActivity.this.finish();

                return false;
            }
        });
        MakeButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch(motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        MakeButton.setTextColor(Color.GRAY);
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                        return false;
                    case MotionEvent.ACTION_UP:
                        break;
                    default:
                        return false;
                }
                // Same flow as ReadButton: release opens MakeActivity and removes this screen from
                // the back stack.
                Intent intentMain = new Intent(HomeActivity.this.getApplicationContext(), MakeActivity.class);
                startActivity(intentMain);
                HomeActivity.this.finish();
                return false;
            }
        });
    }

    //重寫返回鍵
    @Override
    public void onBackPressed() {
        // Back does not finish the activity directly; it asks for confirmation through the logout
        // dialog.
        Logout();
    }

    //返回執行的動作
    public void Logout (){
        // Dialog buttons dismiss the dialog after their listener runs, so No just closes it and
        // leaves the user on this screen.
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.error)
                .setTitle(R.string.text_btExit)
                .setMessage(R.string.msg_Alert)
                .setPositiveButton(R.string.text_btYes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // finish() only schedules this activity's end, so starting LoginActivity
                        // afterwards still works and leaves the login screen with home gone from
                        // the back stack.
                        HomeActivity.this.finish();
                        Intent intentMain = new Intent(HomeActivity.this.getApplicationContext(), LoginActivity.class);
                        startActivity(intentMain);
                    }
                })
                .setNegativeButton(R.string.text_btNo, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    //重寫Activity的生命週期及其行為狀態
    @Override
    protected void onStart(){
        super.onStart();
        // Each lifecycle callback logs a fixed message through Log.e at error level and adds no
        // behavior beyond calling super.
        Log.e(TAG, "當Activity變得可見時調用該函數。");
    }
    @Override
    protected void onResume(){
        super.onResume();
        Log.e(TAG, "當Activity開始準備與用戶交互時調用該方法，即把保存的資料拿回來使用。");
    }

    @Override
    protected void onPause(){
        // Pausing for any reason, including opening another screen from here, removes these draft
        // keys. ChangeListID is among them, so FaceRecognitionActivity then reads its default of
        // -1. apply() updates the in-memory values at once and writes to disk in the background.
        super.onPause();
        //清除暫存的製作資料
        TemPorary.edit()
                .remove("TypeKind")
                .remove("ClassKind")
                .remove("StudentKind")
                .remove("MakeSendType")
                .remove("MakeSendClassID")
                .remove("MakeSendStudentID")
                .remove("MakeSendStudentName")
                .remove("MakeSendNarrative")
                .remove("ChangeListID")
                .apply();

        Log.e(TAG, "當系統即將啟動另外一個Activity之前調用該方法，即把需要保存的資料保存。");
    }

    @Override
    protected void onStop(){
        super.onStop();
        Log.e(TAG, "當前Activity變得不可見時調用該方法。");
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        Log.e(TAG, "當前Activity被銷毀之前將會調用該方法，即通常都拿來把onCreate()時的資料做釋放的動作。");
    }

    @Override
    protected void onRestart(){
        super.onRestart();
        Log.e(TAG, "當一個Activity再次啟動之前將會調用該方法。");
    }
}
