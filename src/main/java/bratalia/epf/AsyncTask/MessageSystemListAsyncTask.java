package bratalia.epf.AsyncTask;

import bratalia.epf.MessageActivity;

/**
 * Loads the platform's system messages, grouped by date, into MessageActivity as the common ones.
 */
public class MessageSystemListAsyncTask extends MessageCommonListAsyncTask {

    public MessageSystemListAsyncTask(MessageActivity context) {
        super(context, "/message/system");
    }
}
