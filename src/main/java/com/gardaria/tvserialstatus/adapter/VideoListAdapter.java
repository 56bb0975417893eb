/*
 * Turns the video maps that LatestFragment builds into list rows. Each holder looks up its four
 * views once and sets its tap listener, and each bind fills those views from the map at that
 * position. The keys are shared between the code that builds the maps, this adapter and the tap
 * handler, which sends three of them on under unchanged names. Renaming a key therefore means
 * changing every place that uses it.
 */
package com.gardaria.tvserialstatus.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gardaria.tvserialstatus.R;
import com.gardaria.tvserialstatus.activity.VideoDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Video rows with the thumbnail, the name and the view and download counts; a tap opens the video
 * in VideoDetailActivity.
 */
public final class VideoListAdapter extends RecyclerView.Adapter {
    private final Context context;
    private ArrayList<HashMap<String, String>> items;

    public VideoListAdapter(Context ctx, ArrayList<HashMap<String, String>> vData) {
        this.context = ctx;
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
        bindItem((VideoViewHolder) holder, position);
    }

    public void bindItem(VideoViewHolder holder, int position) {
        // The map is fetched once and reused for all four fields of the row.
        HashMap<String, String> video = items.get(position);
        holder.getTitleView().setText(video.get("VideoName"));
        // The count is shown exactly as the server sent it: "120" becomes "120 views", with no
        // number formatting.
        holder.getViewCountView().setText(video.get("view") + " views");
        holder.getDownloadCountView().setText(video.get("download") + " downloads");
        // "VideoImage" holds the thumbnail address. Glide loads it in the background and replaces
        // any earlier load still pending for this recycled view.
        Glide.with(context).load(video.get("VideoImage")).into(holder.getImageView());
    }

    public VideoViewHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_video, parent, false);
        return new VideoViewHolder(itemView);
    }

    public final class VideoViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView titleView;
        private TextView viewCountView;
        private TextView downloadCountView;

        public VideoViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.image);
            titleView = (TextView) itemView.findViewById(R.id.lblTitle);
            viewCountView = (TextView) itemView.findViewById(R.id.lblView);
            downloadCountView = (TextView) itemView.findViewById(R.id.lblDownload);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // The position is read at tap time, so the row opens the map that sits there
                    // now, not the one it held when last bound.
                    HashMap<String, String> video = items.get(VideoViewHolder.this.getAdapterPosition());
                    // Only the name, link and id are sent. The counts and the thumbnail stay in
                    // this list.
                    context.startActivity(new Intent(context, VideoDetailActivity.class)
                            .putExtra("VideoName", video.get("VideoName"))
                            .putExtra("VideoLink", video.get("VideoLink"))
                            .putExtra("videoId", video.get("videoId")));
                }
            });
        }

        public final ImageView getImageView() {
            return imageView;
        }

        public final TextView getTitleView() {
            return titleView;
        }

        public final TextView getViewCountView() {
            return viewCountView;
        }

        public final TextView getDownloadCountView() {
            return downloadCountView;
        }
    }
}
