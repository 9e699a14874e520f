/*
 * Sends a GET to /classes on the stored site. The body goes to MakeActivity's
 * GetMakeClassList_HaveNet, and a failed call goes to GetMakeClassListError.
 */
package bratalia.epf.AsyncTask;

import bratalia.epf.MakeActivity;

/**
 * Loads the logged-in teacher's classes with their students for MakeActivity.
 */
public class MakeClassListAsyncTask extends EpfServerAsyncTask {

    public MakeClassListAsyncTask(MakeActivity context) {
        super(context, siteUrl(context, "/classes"), null);
    }

    /**
     * The cast holds because the constructor only accepts a MakeActivity.
     */
    @Override
    protected void onSuccess(String body) {
        ((MakeActivity) context).GetMakeClassList_HaveNet(body);
    }

    @Override
    protected void onError() {
        ((MakeActivity) context).GetMakeClassListError();
    }
}
