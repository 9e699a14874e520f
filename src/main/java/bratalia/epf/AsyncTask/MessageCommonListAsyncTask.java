package bratalia.epf.AsyncTask;

import bratalia.epf.MessageActivity;

/**
 * Loads the messages to the account's classes, grouped by date.
 */
public class MessageCommonListAsyncTask extends EpfServerAsyncTask {

    public MessageCommonListAsyncTask(MessageActivity context) {
        super(context, siteUrl(context, "/message/common"), null);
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
