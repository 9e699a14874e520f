/*
 * Sends a GET to /bookcase on the stored site; a null form keeps it a GET. The answer body goes to
 * ReadActivity's GetBookCaseList_HaveNet, and any failure goes to GetBookCaseListError.
 */
package bratalia.epf.AsyncTask;

import bratalia.epf.ReadActivity;

/**
 * Loads the books of the account's students for the bookshelf.
 */
public class BookCaseListAsyncTask extends EpfServerAsyncTask {

    public BookCaseListAsyncTask(ReadActivity context) {
        super(context, siteUrl(context, "/bookcase"), null);
    }

    /**
     * The cast holds because the only constructor takes a ReadActivity.
     */
    @Override
    protected void onSuccess(String body) {
        ((ReadActivity) context).GetBookCaseList_HaveNet(body);
    }

    @Override
    protected void onError() {
        ((ReadActivity) context).GetBookCaseListError();
    }
}
