/*
 * Scans a QR code and assigns the matching student to one entry of the shared image item list.
 * onCreate reads the entry index from the launching intent and starts the ZXing scanner right
 * away. onActivityResult looks up the scanned text among the students of the class stored under
 * "MakeSendClassID", using the "StudentInfo" JSON in SharedPreferences. On a match it writes that
 * student's id and first name into Storage.imageItemList at the index and returns to
 * ImageContentListActivity. On no match it offers a new scan.
 */
package bratalia.epf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import bratalia.epf.Capture.AnyOrientationCaptureActivity;
import bratalia.epf.Common.Storage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QRCodeScannerActivity extends AppCompatActivity {

    private static final String TAG = "QRCodeScannerActivity";
    private SharedPreferences TemPorary;
    private static final String PREFERENCES_NAME = "preferences";
    /**
     * Read from SharedPreferences on each scan result, not passed in with the intent.
     */
    private String ClassID;
    /**
     * Index into Storage.imageItemList of the entry the scanned student is written to.
     */
    private int ChangeListID;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TemPorary = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
        // The activity must be started with extras: getExtras() returns null otherwise and this
        // line throws. A missing ChangeListID key reads as 0.
        ChangeListID = getIntent().getExtras().getInt("ChangeListID");

        // The activity sets no layout of its own and only hosts the scanner. The settings allow QR
        // codes only, any screen orientation, camera 0, no beep and no saved barcode image.
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES);
        integrator.setCaptureActivity(AnyOrientationCaptureActivity.class);
        integrator.setOrientationLocked(false);
        integrator.setPrompt("請掃描");
        integrator.setCameraId(0);             // Use a specific camera of the device
        integrator.setBeepEnabled(false);
        integrator.setBarcodeImageEnabled(false);
        integrator.initiateScan();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // parseActivityResult returns null for request codes that are not the scanner's, and those
        // results are passed on to super.
        IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanningResult != null) {
            // Null contents mean the scan was cancelled: only a toast is shown, and no new scan is
            // started.
            if (scanningResult.getContents() == null) {
                Toast.makeText(this, "You cancelled the scanning", Toast.LENGTH_SHORT).show();
            } else {            //display information retrieved from bar code
                try {
                    // A missing "StudentInfo" value reads as "", which does not parse and ends in
                    // the catch block.
                    JSONObject json = new JSONObject(TemPorary.getString("StudentInfo", ""));
                    String Data = json.getString("result");
                    String PersonId = "", PersonName = "";
                    JSONArray rootArray = new JSONArray(Data);
                    int Amount = 0;
                    ClassID = TemPorary.getString("MakeSendClassID", "");
                    // Walks every class entry of every element in result. A match needs both
                    // Class.id equal to the stored class id and Student.id equal to the scanned
                    // text, both compared as strings. With class id "7" and scanned "42", only an
                    // entry with Class.id "7" and Student.id "42" counts.
                    for (int i = 0; i < rootArray.length(); i++) {
                        JSONObject jsonObject = rootArray.getJSONObject(i);
                        Data = jsonObject.getString("class");
                        JSONArray classary = new JSONArray(Data);
                        for (int j = 0; j < classary.length(); j++) {
                            JSONObject jsons = classary.getJSONObject(j);
                            Data = jsons.getJSONObject("Class").getString("id");
                            String StudentId = jsons.getJSONObject("Student").getString("id");
                            if (ClassID.equals(Data) && StudentId.equals(scanningResult.getContents())) {
                                // Counts the matches. If there are several, the last one's id and
                                // name are used.
                                Amount++;
                                PersonName = jsons.getJSONObject("Student").getString("first_name");
                                PersonId = StudentId;
                            }
                        }
                    }
                    // With no match the dialog has only a positive button, and it starts a new
                    // scan with the same settings as onCreate.
                    if (Amount < 1) {
                        new AlertDialog.Builder(this)
                                .setIcon(R.drawable.error)
                                .setTitle(R.string.note)
                                .setMessage(R.string.not_find_studentid)
                                .setPositiveButton(R.string.text_btYes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        IntentIntegrator integrator = new IntentIntegrator(QRCodeScannerActivity.this);
                                        integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE_TYPES);
                                        integrator.setCaptureActivity(AnyOrientationCaptureActivity.class);
                                        integrator.setOrientationLocked(false);
                                        integrator.setPrompt("請掃描");
                                        integrator.setCameraId(0);             // Use a specific camera of the device
                                        integrator.setBeepEnabled(false);
                                        integrator.setBarcodeImageEnabled(false);
                                        integrator.initiateScan();
                                    }
                                }).show();

                    } else {
                        // Requires ChangeListID to be a valid index into the shared list: the
                        // matched id and name are stored on that entry before the image list
                        // screen opens again.
                        Storage.imageItemList.get(ChangeListID).setPersonId(PersonId);
                        Storage.imageItemList.get(ChangeListID).setPersonName(PersonName);
                        startActivity(new Intent(getApplicationContext(), ImageContentListActivity.class));
                        finish();
                    }
                } catch (JSONException e) {
                    // Without the class's student list the scan cannot be matched: the entry is
                    // left unchanged and the image list comes back.
                    e.printStackTrace();
                    Storage.showToast(this, R.string.msg_error);
                    startActivity(new Intent(getApplicationContext(), ImageContentListActivity.class));
                    finish();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Leaving the scanner screen always reopens the image list instead of returning to the
     * previous screen.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(getApplicationContext(), ImageContentListActivity.class));
        finish();
    }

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
