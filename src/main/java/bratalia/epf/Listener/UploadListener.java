package bratalia.epf.Listener;

import bratalia.epf.Adapter.UploadAdapter;

/**
 * Callbacks for upload progress and upload result
 *
 */
public interface UploadListener {

    void onProgress(long uploadedBytes, long totalBytes, UploadAdapter.UploadViewHolder holder);

    /**
     * Boxed Integer position may be null; check before unboxing it.
     */
    void onSuccessEvent(boolean UploadStatus, UploadAdapter.UploadViewHolder holder,Integer position);


}
