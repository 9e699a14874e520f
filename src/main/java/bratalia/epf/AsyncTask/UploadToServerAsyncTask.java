/*
 * Uploads one file, with a class id, tag, comment and a JSON list of recipients, to an endpoint
 * that needs a token. Byte progress goes to an UploadListener, and finished uploads are counted in
 * shared preferences. onPreExecute opens the preferences and builds the client. doInBackground
 * builds the recipient JSON, streams the file through a counting request body and returns the raw
 * response. onPostExecute records the result and tells UploadFileActivity to update the row. The
 * "Now_Upload" and "Success" counters live in the shared preferences, so every task that writes
 * them adds to the same totals.
 */
package bratalia.epf.AsyncTask;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.RequiresApi;

import bratalia.epf.Adapter.UploadAdapter;
import bratalia.epf.Listener.UploadListener;
import bratalia.epf.UploadFileActivity;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadToServerAsyncTask extends AsyncTask<String, Integer, String> {

    private static final String TAG = "UploadToServerAsyncTask";
    private Context context;
    private OkHttpClient client;
    private UploadListener uploadListener;
    private SharedPreferences TemPorary;
    private static final String PREFERENCES_NAME = "preferences";
    private UploadAdapter.UploadViewHolder uploadViewHolder;

    private JSONObject StudentJsonSend;
    private String API;
    private String ClassID;
    private String file;
    private String Tag;
    private String Comment;
    private String StudentId;
    /**
     * Identifies this upload to onSuccessEvent and to ChangeStatus.
     */
    private int UploadNum;

    public UploadToServerAsyncTask(Context context, UploadListener uploadListener,
                                   UploadAdapter.UploadViewHolder uploadViewHolder,
                                   String API, String ClassID, String Tag,
                                   String file, String Comment, String StudentId, int UploadNum){
        this.context = context;
        this.API = API;
        this.ClassID = ClassID;
        this.Tag = Tag;
        this.file = file;
        this.Comment = Comment;
        this.StudentId = StudentId;
        this.UploadNum = UploadNum;
        this.uploadListener = uploadListener;
        this.uploadViewHolder = uploadViewHolder;
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The preferences must be open before doInBackground reads the token from them.
        TemPorary = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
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
        final File uploadFile = new File(file);

        // When StudentId equals ClassID the whole class is addressed, as
        // {"classIDArray":["<ClassID>"]}. Otherwise the comma-separated ids become a list, so
        // "A1,B2" gives {"student":["A1","B2"]}.
        if(StudentId.equals(ClassID)){
            JSONArray array = new JSONArray(Arrays.asList(ClassID));
            Map upload = new HashMap();
            upload.put("classIDArray", array);
            StudentJsonSend = new JSONObject(upload);
        }else {
            String[] StudentIdArray = StudentId.split(",");
            JSONArray array = new JSONArray(Arrays.asList(StudentIdArray));

            Map upload = new HashMap();
            upload.put("student", array);
            StudentJsonSend = new JSONObject(upload);
        }

        try {
            // The StudentId part carries the JSON text built above, not the raw id string. The
            // file part's declared type is MultipartBody.FORM.
            RequestBody multipartBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("ClassId", ClassID)
                    .addFormDataPart("Tag", Tag)
                    .addFormDataPart("Comment", Comment)
                    .addFormDataPart("StudentId", String.valueOf(StudentJsonSend))
                    .addFormDataPart("file",
                            uploadFile.getName(), createCustomRequestBody(MultipartBody.FORM, uploadFile,
                                    uploadViewHolder,
                                    new UploadListener() {
                                        // Progress from the body is forwarded with the task's own
                                        // view holder. This listener's onSuccessEvent does
                                        // nothing; success is reported only from onPostExecute.
                                        @Override
                                        public void onProgress(long progress, long max, UploadAdapter.UploadViewHolder uploadViewHolder) {
                                            uploadListener.onProgress(progress, max, UploadToServerAsyncTask.this.uploadViewHolder);
                                        }

                                        @Override
                                        public void onSuccessEvent(boolean isSuccess, UploadAdapter.UploadViewHolder uploadViewHolder, Integer num) {

                                        }
                                    }))
                    .build();

            // The header value is the stored TokenType and ACToken joined by a space.
            Request request = new Request.Builder()
                    .header("Authorization", TemPorary.getString("TokenType", "") + " " +
                            TemPorary.getString("ACToken", ""))
                    .url(API).post(multipartBody).build();
            Response response = client.newCall(request).execute();
            // The body is returned whatever the status code is; an IOException leads to null.
            return response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    protected void onPostExecute(String s) {
        try {
            // A null or empty response skips the success count but still reaches the
            // finished-upload count below.
            if(s == null || s.equals("")){

            }else {
                JSONObject json = new JSONObject(s);
                String status = json.getString("status");
                    // A body that parses as JSON starts with a brace or whitespace, so index 0
                    // cannot hold the word, and any occurrence of "successful" counts. A body
                    // without a "status" key throws first, and then neither counter nor
                    // ChangeStatus runs.
                    if(s.indexOf("successful") > 0){
                        uploadListener.onSuccessEvent(true, uploadViewHolder, UploadNum);
                        int Success = TemPorary.getInt("Success", 0);
                        Success += 1;
                        TemPorary.edit().putInt("Success", Success).apply();
                    }
            }
            // Each upload that gets this far adds one, whether or not it succeeded. onPostExecute
            // runs on the UI thread, so these read-then-write updates from several tasks happen
            // one after another.
            int NowUpload = TemPorary.getInt("Now_Upload", 0);
            NowUpload += 1;

            TemPorary.edit().putInt("Now_Upload", NowUpload).apply();
            ((UploadFileActivity)context).ChangeStatus(context, UploadNum);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Streams the file into the request in chunks of up to 2048 bytes. After each chunk it reports
     * the total length first and the bytes still left second. For a 5000-byte file that gives
     * (5000, 2952), (5000, 904), (5000, 0).
     */
    public static RequestBody createCustomRequestBody(final MediaType contentType, final File file,
                final UploadAdapter.UploadViewHolder uploadViewHolder, final UploadListener listener) {
        return new RequestBody() {
            @Override public MediaType contentType() {
                return contentType;
            }

            @Override public long contentLength() {
                // The length is read from the file on every call, so it follows the file's current
                // size.
                return file.length();
            }

            @Override public void writeTo(BufferedSink sink) throws IOException {
                // Try-with-resources closes the file source on both success and failure.
                try (Source source = Okio.source(file)) {
                    Buffer buf = new Buffer();
                    long remaining = contentLength();
                    for (long readCount; (readCount = source.read(buf, 2048)) != -1; ) {
                        sink.write(buf, readCount);
                        listener.onProgress(contentLength(), remaining -= readCount, uploadViewHolder);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // The upload fails instead of going out with a cut-off file.
                    throw e;
                }
            }
        };
    }
}
