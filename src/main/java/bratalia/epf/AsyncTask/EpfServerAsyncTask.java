package bratalia.epf.AsyncTask;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * One call to the EPF server: a GET, or a POST of the given form, with the stored token as
 * "Authorization: <TokenType> <ACToken>". The body of a successful answer goes to onSuccess, and
 * any failure to onError, both on the UI thread.
 */
public abstract class EpfServerAsyncTask extends AsyncTask<String, Integer, String> {

    private static final String PREFERENCES_NAME = "preferences";
    protected Context context;
    private OkHttpClient client;
    private SharedPreferences TemPorary;
    private String API;
    private RequestBody form;

    public EpfServerAsyncTask(Context context, String API, RequestBody form) {
        this.context = context;
        this.API = API;
        this.form = form;
    }

    /**
     * The address of path on the logged-in platform's site, port 3000.
     */
    protected static String siteUrl(Context context, String path) {
        return "https://" + context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
                .getString("Site", "") + ":3000" + path;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        TemPorary = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (client == null) {
            client = new OkHttpClient();
        }
    }

    @Override
    protected String doInBackground(String... strings) {
        Request.Builder request = new Request.Builder()
                .header("Authorization", TemPorary.getString("TokenType", "") + " " +
                        TemPorary.getString("ACToken", ""))
                .url(API);
        if (form != null) {
            request.post(form);
        }
        try (Response response = client.newCall(request.build()).execute()) {
            return response.isSuccessful() ? response.body().string() : null;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        if (s == null) {
            onError();
        } else {
            onSuccess(s);
        }
    }

    protected abstract void onSuccess(String body);

    protected abstract void onError();
}
