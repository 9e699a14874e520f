/*
 * Runs the sign-in screen: it measures the screen, fetches the platform list, fills a platform
 * auto-complete and a language spinner, and posts the account, password and Wi-Fi IP to the chosen
 * platform's auth endpoint. A successful reply saves the token data in the "preferences" file and
 * opens HomeActivity or ReadActivity. When "remember" is checked, the account, an encrypted
 * password, the platform and the language go in the separate "AppInfo" file. onStart reads those
 * values back. onStart relies on onCreate having already run init() and bound the views.
 */
package bratalia.epf;

import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.support.v7.app.AppCompatActivity;
import android.text.format.Formatter;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import bratalia.epf.AsyncTask.PlatformListAsyncTask;
import bratalia.epf.Common.Storage;
import bratalia.epf.fragment.Loading_fragment;

import java.io.IOException;
import java.security.Key;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.GCMParameterSpec;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    /**
     * Name of the preferences file that holds session data (site, token, identity), kept apart
     * from the "AppInfo" file behind TemPorary.
     */
    private static final String PREFERENCES_NAME = "preferences";

    /**
     * Built in findView from platformNames; it feeds the auto-complete suggestions in edPlatform.
     */
    private ArrayAdapter vocabularyPF;
    private AutoCompleteTextView edPlatform;
    private EditText etAcc, etPass;
    private CheckBox ckRememberSitting;
    private TextView RememberText;
    private Button btLogin;
    /**
     * The "AppInfo" preferences, holding the remembered login fields and the "ischecked" flag;
     * editor writes to it.
     */
    private SharedPreferences TemPorary;
    private SharedPreferences.Editor editor;
    private Spinner ChangeLang;

    /**
     * Language tag ("en", "zh_cn" or "zh_tw") set by switchLanguage; it is saved as
     * autoPick_LaugText and is also the test for whether saved settings exist.
     */
    private String LocaleText;
    /**
     * Spinner position of the current language; it is saved as autoPick_Laug and read back on the
     * next start.
     */
    private int LocaleNum;

    private final static String TAG = "LoginActivity";
    /**
     * One dialog instance, shown while a login request is running and dismissed on every outcome
     * path below.
     */
    private Loading_fragment loading_fragment = Loading_fragment.newInstance();
    /**
     * Only ever appended to in findView, so a second successful list fetch would add the names
     * again.
     */
    private List<String> platformNames = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getSupportActionBar().hide();


        etAcc = findViewById(R.id.etAcc);
        etPass = findViewById(R.id.etPass);
        edPlatform = findViewById(R.id.edPlatform);
        ckRememberSitting = findViewById(R.id.ckRememberSitting);
        RememberText = findViewById(R.id.remember_text);
        btLogin = findViewById(R.id.btLogin);

        // init must run before onStart, because onStart reads TemPorary without a null check.
        init();
        GetPlatformList();

        // Notification channels exist only from Android 8 (O) onward; older versions post without
        // one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            NotificationChannel channel = new NotificationChannel("default_notification_channel_id",
                    "default_notification_channel_name", NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
        }


    }

    /**
     * 計算螢幕寬度及高度
     */
    public void init() {
        // 讀取參數紀錄TemPorary物件
        TemPorary = getSharedPreferences("AppInfo", MODE_PRIVATE);
        // The editor is kept in a field so that SetLoginInfo and onDestroy can write through it
        // later.
        editor = TemPorary.edit();

        // 取得螢幕解析度
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Subtracts a 10dp margin from the raw pixel size; for example 1080 px wide at density 3
        // gives 1080 - 30 = 1050.
        Storage.phoneWidth = (int) (dm.widthPixels - (dm.density * 10));
        Storage.phoneHeight = (int) (dm.heightPixels - (dm.density * 10));
    }

    public void GetPlatformList() {
        // With no network only a toast is shown, so findView never runs and the platform list and
        // login button stay unset.
        if (Storage.networkConnected(LoginActivity.this)) {
            PlatformListAsyncTask getPlatformListAsyncTask = new PlatformListAsyncTask(LoginActivity.this);
            getPlatformListAsyncTask.execute();
        } else {
            Storage.showToast(LoginActivity.this, R.string.msg_error);
        }
    }


    /*  語系套用     *
     * 0 : EN         */
    /* 1 : 簡體       */
    /* 2 : 繁體       */

    /* selection : switchLanguage 裡的數子依據ChangeLang列表位置呈現 */

    protected void switchLanguage(int selection) {
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        // Any selection other than 0, 1 or 2 leaves the locale and LocaleText unchanged; the hint
        // and label texts below are still reloaded.
        switch (selection) {
            case 0:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    configuration.setLocale(Locale.ENGLISH);
                } else {
                    configuration.locale = Locale.ENGLISH;
                }
                LocaleText = "en";
                resources.updateConfiguration(configuration, dm);
                break;
            case 1:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    configuration.setLocale(Locale.CHINESE);
                } else {
                    configuration.locale = Locale.CHINESE;
                }
                LocaleText = "zh_cn";
                resources.updateConfiguration(configuration, dm);
                break;
            case 2:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    configuration.setLocale(Locale.TAIWAN);
                } else {
                    configuration.locale = Locale.TAIWAN;
                }
                LocaleText = "zh_tw";
                resources.updateConfiguration(configuration, dm);
                break;
        }
        // Views that are already drawn keep their old strings after a locale change, so each
        // visible text is set again from its resource id.
        edPlatform.setHint(R.string.plat);
        etAcc.setHint(R.string.acc);
        etPass.setHint(R.string.psw);
        RememberText.setText(R.string.checkbox);
        btLogin.setText(R.string.login);

    }

    /**
     * Shows the error toast and closes the activity, because login cannot work without the
     * platform list.
     */
    public void GetServerError() {
        Storage.showToast(LoginActivity.this, R.string.msg_error);
        finish();
    }

    /**
     * Reports that Storage.platformList is ready; the views that depend on it are built only at
     * this point.
     */
    public void GetServerSuccess() {
        findView();
    }
    //只列出系統列表中 is_supported_epf == 1 的平台

    private void findView() {

        // Only platforms whose is-supported flag is exactly the string "1" are offered as
        // suggestions.
        for(int i=0; i< Storage.platformList.size(); i++){
            if(Storage.platformList.get(i).getIsSupportedEPF().equals("1")) {
                platformNames.add(Storage.platformList.get(i).getEpfName());
            }
        }

        vocabularyPF = new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, platformNames);
        // A threshold of 1 opens the suggestion list after the first typed character.
        edPlatform.setThreshold(1);  //快速設定AutoCompleteTextView要開啟推薦字串要達成幾個字
        edPlatform.setAdapter(vocabularyPF);

        // Reloads the same "AppInfo" file that init already opened.
        TemPorary = getSharedPreferences("AppInfo", MODE_PRIVATE);

        editor = TemPorary.edit();
        ChangeLang = (Spinner) findViewById(R.id.change_lang);

        // Saved settings count only when "ischecked" is true and a language tag was stored;
        // otherwise position 1 (simplified Chinese) is the default.
        if (TemPorary.getBoolean("ischecked", false) && !TemPorary.getString("autoPick_LaugText", "").equals(""))
            LocaleNum = TemPorary.getInt("autoPick_Laug", 0);
        else
            LocaleNum = 1;

        ChangeLang.setSelection(LocaleNum);


        // The login fires on finger-down rather than on click, and the colour change gives pressed
        // feedback by hand.
        btLogin.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        btLogin.setBackgroundResource(R.color.deep_gray);
                        // The loading dialog is shown before the checks, so every branch of
                        // CheckLoginInfo must dismiss it.
                        if (Storage.networkConnected(LoginActivity.this)) {
                            loading_fragment.show(getSupportFragmentManager(), "progressDialog");
                            if (loading_fragment == null)
                                loading_fragment = (Loading_fragment) getSupportFragmentManager().findFragmentByTag("progressDialog");
                            CheckLoginInfo();
                        } else {
                            NetWorkError();
                        }
                        // Returning true for DOWN keeps the gesture, so UP and CANCEL are
                        // delivered here to restore the white background.
                        return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        btLogin.setBackgroundResource(R.color.white);
                        return false;
                    default:
                        break;
                }
                return false;
            }
        });

        ChangeLang.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The chosen position is kept so that SetLoginInfo can save it as autoPick_Laug.
                LocaleNum = position;
                switchLanguage(LocaleNum);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    public void CheckLoginInfo() {

        String Platform_site;
        // All three fields must be non-empty; otherwise the logininfo toast is shown and the
        // dialog is closed.
        if (etAcc.length() > 0 && etPass.length() > 0 && edPlatform.length() > 0) {

            for (int i = 0; i < Storage.platformList.size(); i++) {

                // The typed platform must match an EPF name exactly, with case and spacing as
                // typed; the site comes from the first match.
                if (edPlatform.getText().toString().equals(Storage.platformList.get(i).getEpfName())) {
                    Platform_site = Storage.platformList.get(i).getSite();

                    // The auth endpoint is always HTTPS on port 3000 of the matched platform's
                    // site.
                    final String url = "https://" + Platform_site + ":3000/auth";
                    final String acc = etAcc.getText().toString().trim();
                    final String pass = etPass.getText().toString();
                    final String platformSite = Platform_site;

                    WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    // Reads the Wi-Fi IPv4 address as a dotted string; on other network types it
                    // is whatever WifiInfo reports, and the server receives it as is.
                    final String ip = Formatter.formatIpAddress(wifiInfo.getIpAddress());

                    // Pushing i to the list size ends the loop after the first match, and it also
                    // stops the last-item check below from seeing size - 1.
                    i = Storage.platformList.size();

                    OkHttpClient okHttpClient = new OkHttpClient();
                    RequestBody requestBody = new FormBody.Builder()
                            .add("email", acc)
                            .add("password", pass)
                            .add("ip",ip)
                            .build();
                    Request request = new Request.Builder()
                            .url(url)
                            .post(requestBody)
                            .build();
                    Call call = okHttpClient.newCall(request);


                    // The request runs asynchronously, so both callbacks run off the UI thread
                    // after CheckLoginInfo has returned.
                    call.enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            LoginFailed(R.string.msg_error_network);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {

                            try {
                                // The body is read once as text; a reply that is not JSON, or that
                                // lacks "status", leads to the JSONException branch.
                                String body = response.body().string();
                                JSONObject jsonObject = new JSONObject(body);
                                String status = jsonObject.getString("status");

                                switch (status) {
                                    case "success":
                                        // The identity arrives as a string and is parsed to an
                                        // int; a value that is not numeric throws
                                        // NumberFormatException, which this catch does not handle.
                                        getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE)
                                                .edit()
                                                .putString("Site", platformSite)
                                                .putString("ACToken", jsonObject.getString("access_token"))
                                                .putString("TokenType", jsonObject.getString("token_type"))
                                                .putString("Expires", jsonObject.getString("expires_in"))
                                                .putInt("Identity", Integer.parseInt(jsonObject.getString("identity")))
                                                .apply();
                                        int permission = Integer.parseInt(jsonObject.getString("identity"));
                                        String accountID = jsonObject.getString("accountID");

                                        // The preferences above are written with apply(), so they
                                        // are queued before the next screen opens.
                                        SetLoginInfo(permission, accountID);
                                        break;
                                    case "error":
                                        LoginFailed(R.string.loginfailed);
                                        break;

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                LoginFailed(R.string.msg_error);
                            }
                        }
                    });
                }
                // This runs only when the loop reaches the last platform without a match, so one
                // toast reports an unknown platform name.
                if (i == Storage.platformList.size() - 1) {
                    Storage.showToast(LoginActivity.this, R.string.platformerror);
                    loading_fragment.dismiss();
                }
            }
            // An empty list skips the loop, so this separate check is what closes the dialog in
            // that case.
            if (Storage.platformList.isEmpty()) {
                Storage.showToast(LoginActivity.this, R.string.platformerror);
                loading_fragment.dismiss();
            }

        } else {
            Storage.showToast(LoginActivity.this, R.string.logininfo);
            loading_fragment.dismiss();
        }
    }

    /* Called from the HTTP thread: the toast and the dismiss run on the UI thread. */
    private void LoginFailed(final int message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Storage.showToast(LoginActivity.this, message);
                loading_fragment.dismissAllowingStateLoss();
            }
        });
    }

    public void SetLoginInfo(int permission, String AccountID) {

        // When the box is checked, all remembered fields and the flag are written in one commit;
        // when it is not, only the flag is cleared and the old values stay in the file.
        if (ckRememberSitting.isChecked() == true) {
            Log.e(TAG, ChangeLang.getSelectedItem().toString());
            editor.putString("etAcc", etAcc.getText().toString().trim());
            // Stores "" on Android versions below 6 or on any cipher failure, so the password
            // field comes back empty on restore.
            editor.putString("etPass", encryptPassword(etPass.getText().toString()));
            editor.putString("autoPick_Platform", edPlatform.getText().toString().trim());
            editor.putString("autoPick_LaugText", LocaleText);
            editor.putInt("autoPick_Laug", LocaleNum);
            editor.putBoolean("ischecked", true).commit();
        } else {
            editor.putBoolean("ischecked", false).commit();
        }

        // Identity 3 leads to HomeActivity and every other value to ReadActivity; each bundle is
        // empty, and the login screen is finished.
        if (permission == 3) {
            Intent intent = new Intent(getApplicationContext(), HomeActivity.class);

            Bundle bundle = new Bundle();

            intent.putExtras(bundle);
            loading_fragment.dismissAllowingStateLoss();
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(getApplicationContext(), ReadActivity.class);

            Bundle bundle = new Bundle();

            intent.putExtras(bundle);

            loading_fragment.dismissAllowingStateLoss();
            startActivity(intent);
            finish();
        }

    }

    /*  The remembered password is stored only encrypted, with an AES key that stays in the
     *  Android key store. Before Android 6 (no such key store) no password is remembered.  */
    private static final String PASSWORD_KEY_ALIAS = "remembered_password";

    /**
     * Builds an AES/GCM cipher with a key from the Android key store, creating the key under its
     * alias on first use; a null iv is for encryption and a stored iv is for decryption.
     */
    private Cipher passwordCipher(int mode, byte[] iv) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        // The Android key store needs load(null) before any lookup.
        keyStore.load(null);
        // Without this check, a new key would replace the old one and make earlier saved passwords
        // unreadable.
        if (!keyStore.containsAlias(PASSWORD_KEY_ALIAS)) {
            KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            generator.init(new KeyGenParameterSpec.Builder(PASSWORD_KEY_ALIAS,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .build());
            generator.generateKey();
        }
        Key key = keyStore.getKey(PASSWORD_KEY_ALIAS, null);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // In encrypt mode with no iv, the cipher picks its own random IV, which is later read back
        // through getIV.
        if (iv == null) {
            cipher.init(mode, key);
        } else {
            // 128 is the GCM tag length in bits; it must match the length used at encryption, or
            // doFinal fails.
            cipher.init(mode, key, new GCMParameterSpec(128, iv));
        }
        return cipher;
    }

    /* Stored as Base64(IV) + ":" + Base64(ciphertext). */
    private String encryptPassword(String password) {
        // The key store API used by passwordCipher needs API 23 (M).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return "";
        }
        try {
            Cipher cipher = passwordCipher(Cipher.ENCRYPT_MODE, null);
            byte[] secret = cipher.doFinal(password.getBytes("UTF-8"));
            // NO_WRAP keeps each part on one line, and Base64 output never contains ':', so
            // splitting on ':' gives exactly the two parts back.
            return Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP) + ":" + Base64.encodeToString(secret, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private String decryptPassword(String stored) {
        // An empty or unknown stored value splits into one part and gives "", as does a failed tag
        // check during doFinal.
        String[] parts = stored.split(":");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || parts.length != 2) {
            return "";
        }
        try {
            Cipher cipher = passwordCipher(Cipher.DECRYPT_MODE, Base64.decode(parts[0], Base64.NO_WRAP));
            return new String(cipher.doFinal(Base64.decode(parts[1], Base64.NO_WRAP)), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /*  Alert Diolag : 網路異常 or 網路不穩 視窗功能 */
    public void NetWorkError() {
        // Yes opens the exit confirmation through Logout; No only writes a log line and leaves the
        // screen as it is.
        new AlertDialog.Builder(LoginActivity.this).setIcon(R.drawable.error).setTitle(R.string.msg_error_network).setMessage(R.string.msg_error).
                setPositiveButton(R.string.text_btYes,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Logout();
                            }
                        }).setNegativeButton(R.string.text_btNo,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d(TAG, "取消登出");
                    }
                }).show();
    }

    @Override
    public void onBackPressed() {
        // Back does not leave at once; it asks for confirmation first.
        Logout();
    }

    /*  Alert Diolag : log out 視窗功能 */
    public void Logout() {

        new android.support.v7.app.AlertDialog.Builder(LoginActivity.this)
                .setIcon(R.drawable.error)
                .setTitle(R.string.login_1)
                .setMessage(R.string.login_2)
                .setPositiveButton(R.string.text_btYes,
                        new DialogInterface.OnClickListener() {
                            /*
                             * 若按下YES鈕，則把視窗關閉，並且把Activity關閉
                             */
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                                // Ends the whole process after finishing, not just this activity.
                                System.exit(0);
                            }
                        })
                .setNegativeButton(R.string.text_btNo,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();

    }


    /*  以下為生命週期     */

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "當Activity變得可見時調用該函數。");

        // Binds the views again, because this runs after onCreate and again on every return to the
        // foreground.
        etAcc = (EditText) findViewById(R.id.etAcc);
        etPass = (EditText) findViewById(R.id.etPass);
        edPlatform = findViewById(R.id.edPlatform);
        ckRememberSitting = findViewById(R.id.ckRememberSitting);
        ChangeLang = (Spinner) findViewById(R.id.change_lang);


        // The same test as in findView decides between restoring the saved fields and clearing
        // them.
        if (TemPorary.getBoolean("ischecked", false) && !TemPorary.getString("autoPick_LaugText", "").equals("")) {
            Log.e(TAG, "勾記住設定");
            etAcc.setText(TemPorary.getString("etAcc", ""));
            etPass.setText(decryptPassword(TemPorary.getString("etPass", "")));
            edPlatform.setText(TemPorary.getString("autoPick_Platform", ""));
            ChangeLang.setSelection(TemPorary.getInt("autoPick_Laug", 0));
            ckRememberSitting.setChecked(true);
            // The language is applied after setSelection so that the texts change now, whether or
            // not the spinner listener is already attached.
            switchLanguage(TemPorary.getInt("autoPick_Laug", 0));

        } else {
            Log.e(TAG, "沒勾記住設定");
            etAcc.setText("");
            etPass.setText("");
            edPlatform.setText("");
            ckRememberSitting.setChecked(false);
            // With no saved settings, simplified Chinese (position 1) is applied, as in findView.
            switchLanguage(1);
        }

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
        // Clears the flag only when the box is unchecked, so saved fields are not restored on the
        // next start; the stored values themselves are left in place.
        if (ckRememberSitting.isChecked() == false) {
            editor.putBoolean("ischecked", false).commit();
        }
    }

}
