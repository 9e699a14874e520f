/*
 * Builds one upload row per ImageItemList in the list the caller passes in, and shows each row's
 * local image as a thumbnail. The items are shared with the caller and changed in place: binding
 * moves an item's status from 0 to 1 before its upload starts. The row's status decides the rest:
 * status 2 shows the finished state again, and status 1 starts nothing. Each
 * UploadToServerAsyncTask gets the adapter as its listener and the row's holder, so its progress
 * and result callbacks update that holder's views.
 */
package bratalia.epf.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import bratalia.epf.AsyncTask.UploadToServerAsyncTask;
import bratalia.epf.Listener.UploadListener;
import bratalia.epf.R;
import bratalia.epf.VO.ImageItemList;

import java.util.List;

/**
 * One single_upload row per image. Binding a waiting row (status 0) starts its upload; the
 * adapter is the UploadListener that moves the row's progress bar and shows its success.
 */
public class UploadAdapter extends RecyclerView.Adapter<UploadAdapter.UploadViewHolder> implements UploadListener {

    private Context context;
    /**
     * The caller's list, not a copy: status changes made in onBindViewHolder are written into
     * these items, so the caller sees them too.
     */
    private List<ImageItemList> imagecontrollers;
    /**
     * The url, classID and tag fields are handed unchanged to every upload task this adapter
     * starts.
     */
    private String url;
    private String classID;
    private String tag;

    public UploadAdapter(Context context, List<ImageItemList> imagecontrollers, String url, String classID, String tag) {
        this.context = context;
        this.imagecontrollers = imagecontrollers;
        this.url = url;
        this.classID = classID;
        this.tag = tag;
    }

    @NonNull
    @Override
    public UploadViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to its parent itself.
        return new UploadViewHolder(LayoutInflater.from(context).inflate(R.layout.single_upload, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull UploadViewHolder holder, int position) {
        ImageItemList item = imagecontrollers.get(position);
        RequestOptions options = new RequestOptions()
                .placeholder(new ColorDrawable(Color.BLACK))
                .error(new ColorDrawable(Color.BLUE))
                .fallback(new ColorDrawable(Color.RED));
        Glide.with(context.getApplicationContext()).load(Uri.parse("file://" + item.getPath()))
                .apply(options).into(holder.upload_img);

        // A row that is bound again after its upload finished gets its success state back without
        // sending the file again.
        if (item.getStatusType() == 2) {
            showSuccess(holder);
        } else if (item.getStatusType() == 0) {
            // Status 1 marks a running upload, so binding the row again does not send it twice.
            item.setStatusType(1);
            // The waiting label goes away as soon as the upload starts; the progress bar stays
            // until showSuccess.
            holder.upload_waiting.setVisibility(View.GONE);
            // The holder and the position travel with the task and come back in the listener
            // callbacks.
            new UploadToServerAsyncTask(context, this, holder, url, classID, tag,
                    item.getPath(), item.getContent(), item.getPersonId(), position).execute();
        }
    }

    @Override
    public int getItemCount() {
        return imagecontrollers.size();
    }

    /**
     * UploadToServerAsyncTask passes the file's length first and the bytes still unsent second. It
     * calls from its background thread, where only the progress bar may be touched.
     */
    @Override
    public void onProgress(long length, long unsent, UploadViewHolder holder) {
        // The percentage is worked out in long before the cast. For example, length 200 with 50
        // unsent gives (150 * 100) / 200 = 75. A length of 0 reports 100 rather than dividing by
        // zero.
        holder.upload_progressbar.setProgress(length == 0 ? 100 : (int) ((length - unsent) * 100 / length));
    }

    @Override
    public void onSuccessEvent(boolean UploadStatus, UploadViewHolder holder, Integer position) {
        // A false result leaves the row as it was: the progress bar stays visible and no success
        // label is shown.
        if (UploadStatus) {
            showSuccess(holder);
        }
    }

    /**
     * Used both when a row is bound with status 2 and after an upload reports success. The bar is
     * set to 100 before it is hidden.
     */
    private void showSuccess(UploadViewHolder holder) {
        holder.upload_progressbar.setProgress(100);
        holder.upload_progressbar.setVisibility(View.GONE);
        holder.upload_waiting.setVisibility(View.GONE);
        holder.upload_success.setVisibility(View.VISIBLE);
    }

    /**
     * Each row's views are looked up once, when the row is inflated, and are then reused on every
     * bind.
     */
    public class UploadViewHolder extends RecyclerView.ViewHolder {
        ImageView upload_img;
        ProgressBar upload_progressbar;
        TextView upload_waiting;
        TextView upload_success;

        public UploadViewHolder(View itemView) {
            super(itemView);
            upload_img = itemView.findViewById(R.id.upload_img);
            upload_progressbar = itemView.findViewById(R.id.upload_progressbar);
            upload_waiting = itemView.findViewById(R.id.upload_waiting);
            upload_success = itemView.findViewById(R.id.upload_success);
        }
    }
}
