/*
 * Sends images for face identification, tags each image entry with the students found, then opens
 * the image content list. onCreate reads ChangeListID from the shared "preferences" store.
 * SendImageData then starts one UploadToFaceAsyncTask per image to process and counts them in
 * TotalRecogn. GetFaceInfoData takes a JSON result and a list position, keeps only the returned
 * IDs found in the shared studentList, and writes their IDs and names onto that entry of the
 * shared imageItemList. It then decrements the counter, and at zero it opens
 * ImageContentListActivity and finishes.
 */
package bratalia.epf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

import bratalia.epf.AsyncTask.UploadToFaceAsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static bratalia.epf.Common.Storage.imageItemList;
import static bratalia.epf.Common.Storage.studentList;

public class FaceRecognitionActivity extends AppCompatActivity {
    private static final String TAG = "FaceRecognitionActivity";
    private static final String PREFERENCES_NAME = "preferences";
    private SharedPreferences TemPorary;
    /**
     * Number of requests started and not yet handled by GetFaceInfoData; navigation happens only
     * when it drops back to zero.
     */
    private int TotalRecogn = 0;
    private String FaceID_List = "";
    private String FaceName_List = "";
    private int ChangeListID;
    private Button PassBtn;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_recognition);
        getSupportActionBar().hide();
        TemPorary = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
        // Reads -1 when the key is absent, as UploadPictureActivity's Next leaves it, and then
        // every image flagged for recognition is sent.
        ChangeListID = TemPorary.getInt("ChangeListID", -1);
        SendImageData();
        findView();
    }

    private void findView() {
        PassBtn = (Button) findViewById(R.id.face_pass);
        // A Handler created on the UI thread posts to the main looper, so the delayed run updates
        // the view on that thread; the Pass button stays hidden for the first 3000 ms.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                PassBtn.setVisibility(View.VISIBLE);
            }
        }, 3000);
        PassBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentMain = new Intent(FaceRecognitionActivity.this.getApplicationContext(),ImageContentListActivity.class);
                Bundle bundleMain = new Bundle();
                intentMain.putExtras(bundleMain);
                startActivity(intentMain);
                FaceRecognitionActivity.this.finish();
            }
        });
    }

    public void SendImageData() {
        final String uploadUrl = "https://" + TemPorary.getString("Site", "") + "/api/epf_app_face_identify.php";
        // A non-negative ChangeListID means a single image is redone, so only that entry is sent,
        // whatever its recognition flag.
        if (ChangeListID < 0) {
            for (int i = 0; i < imageItemList.size(); i++) {
                if (imageItemList.get(i).getDoRecognition() == 1) {
                    new UploadToFaceAsyncTask(this, uploadUrl, TemPorary.getString("MakeSendClassID", ""), imageItemList.get(i).getPath(), i).execute();
                    TotalRecogn++;
                }
            }
        }else {
            new UploadToFaceAsyncTask(this, uploadUrl, TemPorary.getString("MakeSendClassID", ""), imageItemList.get(ChangeListID).getPath(), ChangeListID).execute();
            TotalRecogn++;
        }
    }

    public void GetFaceInfoData(String result, int position) {
        FaceID_List = "";
        FaceName_List = "";
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONArray jsonArray = new JSONArray(jsonObject.getString("student"));
            for (int i = 0; i < jsonArray.length(); i++) {
                for (int j = 0; j < studentList.size(); j++) {
                    // IDs missing from studentList are dropped; e.g. a student array ["A1","B2"]
                    // with both known builds ",A1,B2", and substring(1) below yields "A1,B2".
                    if (studentList.get(j).getStudent_ID().equals(jsonArray.getString(i))) {
                        FaceID_List += "," + (studentList.get(j).getStudent_ID());
                        FaceName_List += "," + (studentList.get(j).getStudent_Name());
                    }
                }
            }
            // If nothing matched, the entry keeps its existing person ID and name.
            if(!FaceID_List.equals("")) {
                imageItemList.get(position).setPersonId(FaceID_List.substring(1));
            }
            if (!FaceName_List.equals("")) {
                imageItemList.get(position).setPersonName(FaceName_List.substring(1));
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
        // The decrement also runs after a JSONException, so a bad reply still counts toward
        // finishing; if no image was flagged the counter starts at 0 and only the Pass button
        // leaves.
        TotalRecogn--;
        if (TotalRecogn == 0) {
            Intent intentReadItem = new Intent(getApplicationContext(), ImageContentListActivity.class);
            startActivity(intentReadItem);
            FaceRecognitionActivity.this.finish();
        }
    }
}
