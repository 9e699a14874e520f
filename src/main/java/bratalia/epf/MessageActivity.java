/*
 * Shows the signed-in user's messages in two tabs, "common" and "system", and lets the user log
 * out or go back. onCreate reads the stored Identity and starts loading the common list.
 * GetMsgCommonList and GetMsgSystemList each show one shared loading dialog and start a background
 * task. GetMessageList_HaveNet turns a JSON reply into headed rows in the message layout and
 * dismisses that dialog. A reply that cannot be parsed goes to GetMessageListError, which closes
 * the screen. The tab buttons, the back arrow, the back key and the logout icon work only through
 * the fields set in findView.
 */
package bratalia.epf;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bratalia.epf.AsyncTask.MessageCommonListAsyncTask;
import bratalia.epf.AsyncTask.MessageSystemListAsyncTask;
import bratalia.epf.Common.Storage;
import bratalia.epf.fragment.Loading_fragment;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends AppCompatActivity {
    private ImageView Logout_img, Arrow_img;
    private Button Common_but, System_but;
    private LinearLayout Messagelinear;
    /**
     * Going by the click handlers, drawable_common is the selected-tab background and
     * drawable_system the unselected one.
     */
    private Drawable drawable_common, drawable_system;
    private static final String TAG = "MessageActivity";
    /**
     * Created once per activity instance; every load shows this same dialog under the tag
     * "progressDialog".
     */
    private Loading_fragment loading_fragment = Loading_fragment.newInstance();
    private SharedPreferences TemPorary;
    private static final String PREFERENCES_NAME = "preferences";
    /**
     * Tracks which tab is shown ("common" or "system"). It starts as "common" because onCreate
     * loads the common list.
     */
    private String MesgChecked = "common";
    /**
     * Read from SharedPreferences with a default of 0. Only the value 4 changes where back
     * navigation leads.
     */
    private int Identity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        // getSupportActionBar() returns null when the theme has no action bar, and this call would
        // then throw.
        getSupportActionBar().hide();
        Resources resources = this.getResources();
        drawable_system = resources.getDrawable(R.drawable.news_system_button);
        drawable_common = resources.getDrawable(R.drawable.news_common_button);

        TemPorary = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
        Identity = TemPorary.getInt("Identity", 0);
        // The list may load before findView runs: GetMessageList_HaveNet looks up the message
        // layout itself instead of relying on a field set here.
        GetMsgCommonList();
        findView();
    }

    private void findView() {
        Logout_img = findViewById(R.id.Message_logout_image);
        Arrow_img = findViewById(R.id.Message_arrow_image);
        Common_but = findViewById(R.id.common_button);
        System_but = findViewById(R.id.system_button);


        // Returning true on ACTION_DOWN keeps the UP or CANCEL events coming to this listener, so
        // the pressed tint is cleared again. The logout dialog opens on press, not on release.
        Logout_img.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        Logout_img.setColorFilter(0xE5000000);
                        Logout();
                        return true;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        Logout_img.setColorFilter(null);
                        break;
                    }
                }
                return false;
            }
        });

        // Navigates on press: the stored Identity picks the target screen, and finish() drops this
        // screen from the back stack.
        Arrow_img.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        Arrow_img.setColorFilter(0xE5000000);
                        // Uses the same routing as onBackPressed. With the default Identity of 0
                        // the user goes to HomeActivity.
                        if (Identity == 4) {
                            Intent local = new Intent(getApplicationContext(), ReadActivity.class);
                            startActivity(local);
                            finish();
                        } else {
                            Intent local = new Intent(getApplicationContext(), HomeActivity.class);
                            startActivity(local);
                            finish();
                        }
                        return true;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL: {
                        Arrow_img.setColorFilter(null);
                        break;
                    }
                }
                return false;
            }
        });

        Common_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The guard stops a reload of a tab that is already showing. Otherwise it swaps
                // the two backgrounds and text colors, records the tab and fetches that tab's
                // list.
                if (!MesgChecked.equals("common")) {
                    System_but.setBackgroundDrawable(drawable_system);
                    System_but.setTextColor(Color.parseColor("#66262626"));

                    Common_but.setBackgroundDrawable(drawable_common);
                    Common_but.setTextColor(Color.parseColor("#ffffff"));

                    MesgChecked = "common";

                    GetMsgCommonList();
                }

            }

        });

        System_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirrors the common-button handler: the system button gets the selected look and
                // the common button gets the unselected one.
                if (!MesgChecked.equals("system")) {
                    System_but.setBackgroundDrawable(drawable_common);
                    System_but.setTextColor(Color.parseColor("#ffffff"));

                    Common_but.setBackgroundDrawable(drawable_system);
                    Common_but.setTextColor(Color.parseColor("#66262626"));

                    MesgChecked = "system";

                    GetMsgSystemList();
                }
            }
        });
    }

    /**
     * With no network connection only a toast appears: nothing is fetched, and the rows already on
     * screen stay.
     */
    public void GetMsgCommonList() {
        if (Storage.networkConnected(this)) {
            loading_fragment.show(getSupportFragmentManager(), "progressDialog");
            if (loading_fragment == null) {
                FragmentManager fm = getSupportFragmentManager();
                loading_fragment = (Loading_fragment) fm.findFragmentByTag("progressDialog");
            }
            // The task gets this activity so it can report back to it. GetMessageList_HaveNet is
            // the method here that renders a reply and dismisses the dialog.
            MessageCommonListAsyncTask task = new MessageCommonListAsyncTask(this);
            task.execute();
        } else {
            Storage.showToast(this, R.string.msg_error);
        }
    }

    /**
     * Same flow as GetMsgCommonList, but it runs the system-list task.
     */
    public void GetMsgSystemList() {
        if (Storage.networkConnected(this)) {
            loading_fragment.show(getSupportFragmentManager(), "progressDialog");
            if (loading_fragment == null) {
                FragmentManager fm = getSupportFragmentManager();
                loading_fragment = (Loading_fragment) fm.findFragmentByTag("progressDialog");
            }
            MessageSystemListAsyncTask task = new MessageSystemListAsyncTask(this);
            task.execute();
        } else {
            Storage.showToast(this, R.string.msg_error);
        }
    }

    /**
     * A failed load closes the whole screen rather than leaving an empty list.
     */
    public void GetMessageListError() {
        Storage.showToast(this, R.string.msg_error);
        finish();
    }

    /**
     * Asks for confirmation first. Only the positive button acts: it finishes this screen and
     * opens LoginActivity. The negative button just closes the dialog.
     */
    public void Logout() {

        new AlertDialog.Builder(this)
                .setIcon(R.drawable.error)
                .setTitle(R.string.text_btExit)
                .setMessage(R.string.msg_Alert)
                .setPositiveButton(R.string.text_btYes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                        Intent local = new Intent(getApplicationContext(), LoginActivity.class);
                        startActivity(local);
                    }
                }).setNegativeButton(R.string.text_btNo, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }

    /**
     * Rebuilds the list from a response where result.datas is an object. Each key becomes a
     * heading, and each key maps to an array of entries that each have "message" and "date". Any
     * other reply is a failed load.
     */
    @SuppressLint("ResourceAsColor")
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void GetMessageList_HaveNet(String result) {
        JSONObject jsonObject;
        try {
            // A reply that is not JSON throws here, before removeAllViews, so the old rows stay
            // until GetMessageListError finishes the activity.
            jsonObject = new JSONObject(result);
            Messagelinear = findViewById(R.id.messagelinear);
            // Clears the old rows so that switching tabs replaces the list instead of adding to
            // it.
            Messagelinear.removeAllViews();
            String Datas = jsonObject.getString("result");
            String DataLst = new JSONObject(Datas).getString("datas");
            // The datas object is wrapped as a one-element array; element 0 is the same object
            // again and supplies the key iterator.
            String DataAry = "[" + DataLst + "]";
            JSONArray Messagejary = new JSONArray(DataAry);
            JSONObject keys = Messagejary.getJSONObject(0);
            Iterator<String> it = keys.keys();
            while (it.hasNext()) {
                String message, date;
                String time = it.next();
                // Re-parses the datas text for every key to get that key's array. For datas
                // {"K":[{"message":"a\nb","date":"d"}]}, this gives one heading "─────   K
                // ─────" followed by one row.
                String Date = new JSONObject(DataLst).getString(time);
                JSONArray Dateary = new JSONArray(Date);
                TextView timetx = new TextView(this);
                timetx.setText("─────   " + time + "   ─────");
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Margins on LayoutParams are in pixels, so the spacing does not scale with screen
                // density.
                params.setMargins(0, 10, 0, 10);
                timetx.setGravity(Gravity.CENTER);
                Messagelinear.addView(timetx, params);
                for (int i = 0; i < Dateary.length(); i++) {
                    JSONObject dary = Dateary.getJSONObject(i);
                    message = dary.getString("message");
                    date = dary.getString("date");
                    // Newlines become <br> so that Html.fromHtml keeps the line breaks. With
                    // message "a\nb" and date "d" the text is "<font
                    // color='#000000'>a<br>b</font><br><br>d": the message in black, a blank line,
                    // then the date.
                    String Lastmsg = "<font color='#000000'>" + message.replace("\n", "<br>") + "</font><br><br>" + date;
                    TextView msgtx = new TextView(this);
                    msgtx.setText(Html.fromHtml(Lastmsg));
                    // Copies the heading's full-width, wrap-content size, then sets wider side
                    // margins so each message sits as an inset white card.
                    LinearLayout.LayoutParams msgParams = new LinearLayout.LayoutParams(params);
                    msgParams.setMargins(20, 10, 20, 10);
                    msgtx.setBackgroundResource(R.color.white);
                    msgtx.setGravity(Gravity.LEFT);
                    msgtx.setPadding(10, 0, 0, 0);
                    Messagelinear.addView(msgtx, msgParams);
                }
            }
            // The loading dialog is dismissed only once every row has been added, also when the
            // reply arrives after the screen was left.
            loading_fragment.dismissAllowingStateLoss();
        } catch (JSONException e) {
            e.printStackTrace();
            GetMessageListError();
        }
    }

    /**
     * Does not call super: it opens the screen chosen by Identity and finishes this one, the same
     * as the arrow icon.
     */
    @Override
    public void onBackPressed() {
        if (Identity == 4) {
            Intent local = new Intent(getApplicationContext(), ReadActivity.class);
            startActivity(local);
            finish();
        } else {
            Intent local = new Intent(getApplicationContext(), HomeActivity.class);
            startActivity(local);
            finish();
        }
    }

    /**
     * The lifecycle overrides below only call super and write a log line under TAG.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Log.e(TAG, "當Activity變得可見時調用該函數。");
    }

    @Override
    protected void onResume() {
        super.onResume();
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
