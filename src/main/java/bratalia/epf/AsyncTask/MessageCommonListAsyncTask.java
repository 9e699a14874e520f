/*
 * Sends a GET for a message list and hands the body to MessageActivity's GetMessageList_HaveNet,
 * or calls GetMessageListError on failure. The public constructor uses /message/common.
 */
package bratalia.epf.AsyncTask;

import bratalia.epf.MessageActivity;

/**
 * Loads the messages to the account's classes, grouped by date.
 */
public class MessageCommonListAsyncTask extends EpfServerAsyncTask {

    public MessageCommonListAsyncTask(MessageActivity context) {
        this(context, "/message/common");
    }

    /**
     * Lets a subclass keep these callbacks with another path, as the system-message task does with
     * /message/system.
     */
    protected MessageCommonListAsyncTask(MessageActivity context, String path) {
        super(context, siteUrl(context, path), null);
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
