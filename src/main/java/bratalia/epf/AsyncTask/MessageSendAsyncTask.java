package bratalia.epf.AsyncTask;

import bratalia.epf.Common.Storage;
import bratalia.epf.MakeActivity;
import bratalia.epf.R;

import okhttp3.FormBody;

/**
 * Posts a message to a class and tells the user whether it was sent.
 */
public class MessageSendAsyncTask extends EpfServerAsyncTask {

    public MessageSendAsyncTask(MakeActivity context, String ClassID, String message) {
        super(context, siteUrl(context, "/message"),
                new FormBody.Builder().add("ClassId", ClassID).add("message", message).build());
    }

    @Override
    protected void onSuccess(String body) {
        Storage.showToast(context, R.string.send_success);
    }

    @Override
    protected void onError() {
        Storage.showToast(context, R.string.msg_error);
    }
}
