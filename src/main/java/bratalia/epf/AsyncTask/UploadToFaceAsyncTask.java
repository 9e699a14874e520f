/*
 * Uploads one image, compressed as JPEG, with a class id to a face-recognition endpoint as a
 * multipart form, then passes the matched person info back to FaceRecognitionActivity.
 * onPreExecute builds the HTTP client on the UI thread. doInBackground posts the form and returns
 * the raw body, or null on an IOException. onPostExecute parses that body. The context must be a
 * FaceRecognitionActivity, because each handled outcome is reported through GetFaceInfoData with
 * the position given at construction.
 */
package bratalia.epf.AsyncTask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;

import bratalia.epf.Common.ImageCompression;
import bratalia.epf.FaceRecognitionActivity;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadToFaceAsyncTask extends AsyncTask<String, Integer, String>{

    private static final String TAG = "UploadToFaceAsyncTask";
    private Context context;
    private OkHttpClient client;

    private String API;
    private String ClassID;
    private String file;
    /**
     * Index that the activity uses to match the result to its image; it is passed back unchanged.
     */
    private int position;

    public UploadToFaceAsyncTask(Context context, String API, String ClassID, String file, int position){
        this.context = context;
        this.API = API;
        this.ClassID = ClassID;
        this.file = file;
        this.position = position;
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // A task instance runs once, so the client is built here on every run; connect, read and
        // write each allow up to 1000 minutes.
        if(client == null){
            client = new OkHttpClient.Builder()
                    .connectTimeout(1000, TimeUnit.MINUTES)
                    .readTimeout(1000, TimeUnit.MINUTES)
                    .writeTimeout(1000, TimeUnit.MINUTES)
                    .build();
        }
    }

    @Override
    protected String doInBackground(String... strings) {
        final File FaceFile = new File(file);

        try {
            // The FaceFile part carries the bitmap bytes produced by ImageCompression rather than
            // the file as stored; only the part's file name comes from the path.
            RequestBody multipartBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("classid", ClassID)
                    .addFormDataPart("FaceFile",
                            FaceFile.getName(),
                            RequestBody.create(MediaType.parse("image/jpeg"),
                                    ImageCompression.compressImage(ImageCompression.loadBitmap(file))))
                    .build();
            Request request = new Request.Builder()
                    .url(API).post(multipartBody).build();

            Response response = client.newCall(request).execute();
            // The body is returned whatever the HTTP status code is; only an IOException leads to
            // null.
            return response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    protected void onPostExecute(String s) {
        try {
            // A null or empty body, a non-OK result or malformed JSON reports an empty string for
            // the position, so the count of pending images still reaches zero.
            if(s == null || s.equals("")){
                ((FaceRecognitionActivity)context).GetFaceInfoData("", position);
            }else {
                    Log.e(TAG, s);
                    // The body is parsed a second time to read PersonInfo; a missing Result or
                    // PersonInfo key throws JSONException and falls into the catch.
                    if (new JSONObject(s).getString("Result").equals("OK")) {
                        String PersonInfo = new JSONObject(s).getString("PersonInfo");
                        ((FaceRecognitionActivity)context).GetFaceInfoData(PersonInfo, position);
                    } else {
                        ((FaceRecognitionActivity)context).GetFaceInfoData("", position);
                    }
            }
        } catch (JSONException e) {
            ((FaceRecognitionActivity)context).GetFaceInfoData("", position);
        }

    }
}
