package bratalia.epf.AsyncTask;

import bratalia.epf.MessageActivity;

/**
 * Loads the platform's system messages, grouped by date.
 */
public class MessageSystemListAsyncTask extends EpfServerAsyncTask {

    public MessageSystemListAsyncTask(MessageActivity context) {
        super(context, siteUrl(context, "/message/system"), null);
    }

    @Override
    protected void onSuccess(String body) {
        ((MessageActivity) context).GetMessageList_HaveNet(body);
    }

    @Override
    protected void onError() {
        ((MessageActivity) context).GetMessageListError();
    }
}
