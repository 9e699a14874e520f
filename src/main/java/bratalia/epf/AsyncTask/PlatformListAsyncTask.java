/*
 * Sends a GET to the full address taken from the string resource, parses the JSON array into
 * PlatformList entries, and then calls LoginActivity.GetServerSuccess. A failed request or a body
 * that cannot be parsed ends in GetServerError.
 */
package bratalia.epf.AsyncTask;

import android.util.Log;

import bratalia.epf.Common.Storage;
import bratalia.epf.LoginActivity;
import bratalia.epf.R;
import bratalia.epf.VO.PlatformList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the EPF platforms from the address in R.string.platform_list_url into
 * Storage.platformList, then tells LoginActivity.
 */
public class PlatformListAsyncTask extends EpfServerAsyncTask {

    private static final String TAG = "PlatformListAsyncTask";

    public PlatformListAsyncTask(LoginActivity context) {
        // The address is used whole, not built by siteUrl, so it does not depend on a stored Site.
        super(context, context.getString(R.string.platform_list_url), null);
    }

    @Override
    protected void onSuccess(String body) {
        Log.d(TAG, body);
        try {
            JSONArray platforms = new JSONArray(body);
            // Clearing first makes a repeated load replace the list rather than add to it. A parse
            // error partway through leaves the entries read before it.
            Storage.platformList.clear();
            for (int i = 0; i < platforms.length(); i++) {
                JSONObject platform = platforms.getJSONObject(i);
                Storage.platformList.add(new PlatformList(platform.getString("epf_name"),
                        platform.getString("site"), platform.getString("is_supported_epf")));
            }
        } catch (JSONException e) {
            // A body that is not an array, or an entry missing one of the three keys, is handled
            // like a failed request, and GetServerSuccess is skipped.
            onError();
            return;
        }
        ((LoginActivity) context).GetServerSuccess();
    }

    @Override
    protected void onError() {
        ((LoginActivity) context).GetServerError();
    }
}
