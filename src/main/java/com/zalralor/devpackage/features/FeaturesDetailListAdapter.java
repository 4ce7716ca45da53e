/*
 * Binds the category rows of the features detail list, each a full-width image above an optional
 * title, all of one view type. Each image box is sized from the row's own height value scaled to
 * the device width, so rows keep their proportions across screens, and Glide loads the image at
 * that size. Row taps go, with the bound position, to the ItemClickListener given at construction.
 * The list is held by reference and replaced whole by setItems.
 */
package com.zalralor.devpackage.features;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zalralor.devpackage.R;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

class FeaturesDetailListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<DataRow> items = new ArrayList<>();

    private ItemClickListener itemClickListener;

    public FeaturesDetailListAdapter(List<DataRow> items, ItemClickListener itemClickListener) {
        // Keeps the caller's list itself, not a copy, so the caller's changes appear on the next
        // redraw.
        this.items = items;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.features_item, parent, false);
        ViewBuilder.listViewRow(view, -1);
        return new VHItem(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {

        final DataRow item = getItem(position);

        VHItem holder = (VHItem) viewHolder;

        ViewGroup.LayoutParams params = holder.avatar.getLayoutParams();
        int imgHeight = item.getInt(R.string.K_IMG_HEIGHT);
        int imgWidth = Utils.getDeviceWidth();
        // Heights are given for a 320-wide layout and scaled to the device width. For example,
        // K_IMG_HEIGHT 180 on a 1080-pixel screen gives 180 * 1080 / 320 = 607 after integer
        // truncation. Multiplying first keeps the fraction from being lost before scaling.
        params.height = imgHeight * imgWidth / 320;
        params.width = imgWidth;
        holder.avatar.setLayoutParams(params);
        holder.avatar.requestLayout();

        // Holders are recycled, so the previous row's pending load is cleared first to stop it
        // landing in this view.
        Glide.clear(holder.avatar);
        // override decodes at exactly the computed box, and DiskCacheStrategy.ALL keeps both the
        // source and that resized copy on disk.
        Glide.with(holder.avatar.getContext())
                .load(item.getValue(R.string.K_IMGURL))
                .error(R.drawable.default_image)
                .crossFade()
                .centerCrop()
                .override(params.width, params.height)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.avatar);

        String titleText = item.getValue(R.string.K_TITLE);

        if (TextUtils.isEmpty(titleText)) {
            holder.title.setVisibility(View.GONE);
        } else {
            // A recycled holder may have had its title hidden, so visibility is set back
            // explicitly.
            holder.title.setVisibility(View.VISIBLE);
            ViewBuilder.titleText(holder.title, titleText);
        }

        holder.listView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the position captured when this row was bound.
                itemClickListener.onItemClick(position);
            }
        });
    }

    private DataRow getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return items == null ? 0 : items.size();
    }

    private static class VHItem extends RecyclerView.ViewHolder {

        public View listView;
        public ImageView avatar;
        public TextView title;

        public VHItem(View view) {
            super(view);
            listView = view;
            avatar = (ImageView) view.findViewById(R.id.avatar);
            title = (TextView) view.findViewById(R.id.title);
        }
    }

    public void setItems(List<DataRow> items) {
        // notifyDataSetChanged redraws every row, since no finer change information is tracked.
        this.items = items;
        notifyDataSetChanged();
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }

}
