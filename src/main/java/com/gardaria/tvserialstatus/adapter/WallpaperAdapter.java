/*
 * Shows one wallpaper image per map in a RecyclerView. Each cell loads the "image" value with
 * Glide, and tapping it opens ImageDetailActivity with the cell's adapter position as the "pos"
 * extra.
 */
package com.gardaria.tvserialstatus.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.gardaria.tvserialstatus.R;
import com.gardaria.tvserialstatus.activity.ImageDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Grid of wallpapers, one row per map. The "image" value goes to the loader unchanged, with no
 * file scheme added as in DownloadAdapter.
 */
public final class WallpaperAdapter extends RecyclerView.Adapter {
    private final Context context;
    private ArrayList<HashMap<String, String>> items;

    public WallpaperAdapter(Context ctx, ArrayList<HashMap<String, String>> vData) {
        this.context = ctx;
        this.items = new ArrayList<>();
        // Replaces the empty list from the line above, so items is the caller's list itself rather
        // than a copy.
        this.items = vData;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((WallpaperViewHolder) holder, position);
    }

    public void bindItem(WallpaperViewHolder holder, int position) {
        // The value is passed to Glide as-is, so it must already be a form Glide can load.
        Glide.with(context).load(items.get(position).get("image")).into(holder.getImageView());
    }

    public WallpaperViewHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_wallpaper, parent, false);
        return new WallpaperViewHolder(itemView);
    }

    public final class WallpaperViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;

        public WallpaperViewHolder(View itemView) {
            super(itemView);
            // The only view the holder keeps; the tap handler needs nothing from the row's data.
            imageView = (ImageView) itemView.findViewById(R.id.image);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    Intent intent = new Intent(context, ImageDetailActivity.class);
                    // Sends only the position, not the image value, so the detail screen gets an
                    // index rather than the image.
                    intent.putExtra("pos", WallpaperViewHolder.this.getAdapterPosition());
                    context.startActivity(intent);
                }
            });
        }

        public final ImageView getImageView() {
            return imageView;
        }
    }
}
