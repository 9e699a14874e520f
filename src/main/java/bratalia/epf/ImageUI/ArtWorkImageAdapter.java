/*
 * Shows image files as a grid of square thumbnails, each a third of the screen width, and lets the
 * user pick images in order by tapping a round marker. Each tap flips the item's check flag, adds
 * the item to or removes it from materialPick, sends the running count to the hosting
 * ImageListActivity, and redraws, so every picked cell shows its 1-based place in the pick order.
 * sendImage then appends the picks, in order, to the shared Storage.imageItemList. The context
 * must be an ImageListActivity.
 */
package bratalia.epf.ImageUI;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import bratalia.epf.Common.Storage;
import bratalia.epf.ImageListActivity;
import bratalia.epf.R;
import bratalia.epf.VO.ImageItemList;

import java.util.ArrayList;
import java.util.List;

public class ArtWorkImageAdapter extends BaseAdapter {

    private static final String TAG = "ArtWorkImageAdapter";
    private Context context;
    private List<ImageItemList> medias;
    /**
     * Number of items picked in this adapter. It starts at zero even if some items are already
     * flagged as checked.
     */
    private int count;
    /**
     * Pick order; the position in this list plus one is the number shown on the cell.
     */
    private List<ImageItemList>materialPick = new ArrayList<>();

    public ArtWorkImageAdapter(Context context, List<ImageItemList> medias) {
        this.count = 0;
        this.context = context;
        this.medias = medias;
    }

    @Override
    public int getCount() {
        return medias.size();
    }

    @Override
    public Object getItem(int i) {
        return medias.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Appends without clearing anything first, so calling this twice adds the same picks to
     * Storage.imageItemList again.
     */
    public void sendImage(){
        for(int x = 0; x < materialPick.size(); x++){
            Log.e("Make", String.valueOf(materialPick.get(x)));
            Storage.imageItemList.add(materialPick.get(x));
        }
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewHolder holder;
        View v;
        // New cells are sized once, here; recycled cells reuse the holder stored in their tag.
        if(view == null) {
            holder = new ViewHolder();
            v = inflater.inflate(R.layout.single_image, null);
            holder.ivImage = (ImageView) v.findViewById(R.id.ivImage);
            holder.ivPickround = (ImageView) v.findViewById(R.id.ivPickround);
            holder.tvPickNumber = (TextView) v.findViewById(R.id.tvPickNumber);
            holder.cover = v.findViewById(R.id.cover);
            holder.rl_item_photo = (ViewGroup) v.findViewById(R.id.rl_item_photo);
            holder.rl_item_photo.setLayoutParams(new AbsListView.LayoutParams(
                    Storage.phoneWidth / 3, Storage.phoneWidth / 3));
            v.setTag(holder);
        } else {
            holder = (ViewHolder)view.getTag();
            v = view;
        }
        Uri uri=Uri.parse("file://"+medias.get(i).getPath());

        // The thumbnail is black while loading, blue on a load error and red as the fallback.
        RequestOptions options = new RequestOptions()
                .placeholder(new ColorDrawable(Color.BLACK))
                .error(new ColorDrawable(Color.BLUE))
                .fallback(new ColorDrawable(Color.RED));

        Glide.with(context).load(uri).apply(options).into(holder.ivImage);
        holder.ivImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

        if(medias.get(i).ischeck() == false){
            holder.cover.setVisibility(View.GONE);
            holder.tvPickNumber.setVisibility(View.GONE);
        }else {
            holder.cover.setVisibility(View.VISIBLE);
            holder.tvPickNumber.setVisibility(View.VISIBLE);
            // The number comes from a search by equals. For example, the third pick shows "3", and
            // after the first pick is removed, the redraw renumbers the others as 1 and 2.
            for (int x = 0; x < materialPick.size(); x++) {
                if(medias.get(i).equals(materialPick.get(x))){
                    holder.tvPickNumber.setText(String.valueOf(x + 1));
                }
            }
        }

        // A final copy is needed so the anonymous click listener can use the holder.
        final ViewHolder finalHolder = holder;
        // A new listener is set on every call, so a recycled cell always acts on its current
        // position i.
        holder.ivPickround.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(medias.get(i).ischeck() == true){
                    Log.d(TAG, "點了");
                    Log.d(TAG, i + "");
                    count--;
                    finalHolder.cover.setVisibility(View.GONE);
                    finalHolder.tvPickNumber.setVisibility(View.GONE);
                    medias.get(i).setIscheck(false);
                    ((ImageListActivity) context).setCount(count);

                    // remove matches by equals and drops only the first matching entry.
                    materialPick.remove(medias.get(i));
                    notifyDataSetChanged();

                }else {
                    Log.d(TAG, "還沒點");
                    Log.d(TAG, i + "");
                    count++;

                    medias.get(i).setIscheck(true);
                    finalHolder.cover.setVisibility(View.VISIBLE);
                    finalHolder.tvPickNumber.setVisibility(View.VISIBLE);
                    materialPick.add(medias.get(i));
                    ((ImageListActivity) context).setCount(count);

                    notifyDataSetChanged();
                }
            }
        });
        return v;
    }

    /**
     * Caches the views found in a cell, so recycled cells skip the findViewById lookups.
     */
    public class ViewHolder {
        ImageView ivImage;
        ImageView ivPickround;
        ViewGroup rl_item_photo;
        TextView tvPickNumber;
        View cover;

    }

}
