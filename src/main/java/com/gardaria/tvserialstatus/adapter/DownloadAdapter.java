/*
 * Backs a RecyclerView of downloaded videos, with ad rows mixed in. The constructor rebuilds the
 * list, inserting an empty map at each position where position % adInterval == 0 and position !=
 * 0. bindItem and the row click handler use the same test to tell ad rows from data rows. Data
 * rows show the "name" value and a Glide thumbnail of the "url" path. Ad rows show the holder's
 * AdMob medium rectangle, which is replaced by a Facebook rectangle if it fails to load. Tapping a
 * data row opens DownloadStatusActivity with that row's url and name.
 */
package com.gardaria.tvserialstatus.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.gardaria.tvserialstatus.R;
import com.gardaria.tvserialstatus.activity.DownloadStatusActivity;
import com.gardaria.tvserialstatus.utils.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;

public final class DownloadAdapter extends RecyclerView.Adapter {
    private final Context context;
    /**
     * Must be above 1, or the ad-count division in the constructor divides by zero.
     */
    private final int adInterval;
    private ArrayList<HashMap<String, String>> items;

    public DownloadAdapter(Context mContext, ArrayList<HashMap<String, String>> vData) {
        super();
        this.context = mContext;
        this.adInterval = 5;
        // The caller's list is only read; at the end items is pointed at a new expanded list.
        items = vData;

        // every adInterval-th position (except 0) gets an empty map that stands for an ad row.
        // Data fills the first adInterval rows, then adInterval - 1 rows between ads, so an ad
        // comes before every further adInterval - 1 items (integer division makes it 0 below 2).
        int ads = (items.size() - 2) / (adInterval - 1);
        // Example: 12 items give 10 / 4 = 2 ad rows and 14 positions, with ads at 5 and 10 and
        // data everywhere else; 24 items give 5 ad rows and 29 positions. An empty list gives no
        // rows at all.
        int viewCount = ads + items.size();
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        int dataIdx = 0;
        // Each non-ad position takes the next input item in order, so every item appears once.
        // With 9 items there is 1 ad, 10 positions, an ad only at 5, and dataIdx ends at 9.
        for (int i = 0; i < viewCount; i++) {
            if (i % adInterval == 0 && i != 0) {
                rows.add(new HashMap<String, String>());
            } else {
                rows.add(items.get(dataIdx));
                dataIdx++;
            }
        }
        items = rows;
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
        bindItem((DownloadViewHolder) holder, position);
    }

    public void bindItem(final DownloadViewHolder holder, int position) {
        // Same ad-position test as the constructor, so positions 5, 10, 15 and so on become ad
        // rows.
        if (position % adInterval == 0 && position != 0) {
            holder.getAdLayout().setVisibility(View.VISIBLE);
            holder.getDataLayout().setVisibility(View.GONE);
            // A recycled holder may still hold a Facebook fallback from an earlier bind; clearing
            // and re-adding the holder's own AdMob view resets it.
            holder.getAdLayout().removeAllViews();
            holder.getAdLayout().addView(holder.getAdView());
            com.google.android.gms.ads.AdView adView = holder.getAdView();
            if (adView != null) {
                // The listener is replaced on every bind, so a failure always falls back into the
                // layout of this holder.
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        // On AdMob failure, the Facebook rectangle replaces the AdMob view inside
                        // the same ad layout.
                        holder.getAdLayout().removeAllViews();
                        AdView fbRecAdView = new AdView(context, AppConfig.AdConfig.getFbRectangleId(), AdSize.RECTANGLE_HEIGHT_250);
                        holder.getAdLayout().addView(fbRecAdView);
                        fbRecAdView.loadAd();
                    }

                    @Override
                    public void onAdLeftApplication() {
                    }

                    @Override
                    public void onAdOpened() {
                    }

                    @Override
                    public void onAdLoaded() {
                    }
                });
            }
            // A fresh request is made each time an ad row is bound, including when a holder is
            // reused.
            AdRequest adRequest = new AdRequest.Builder().build();
            com.google.android.gms.ads.AdView requestView = holder.getAdView();
            if (requestView != null) {
                requestView.loadAd(adRequest);
            }
        } else {
            // A data row hides the ad layout, but the AdMob view stays attached inside it.
            holder.getAdLayout().setVisibility(View.GONE);
            holder.getDataLayout().setVisibility(View.VISIBLE);
            holder.getTitleView().setText(items.get(position).get("name"));
            Glide.with(context).load("file://" + items.get(position).get("url")).into(holder.getImageView());
        }
    }

    public DownloadViewHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_latest, parent, false);
        return new DownloadViewHolder(itemView);
    }

    public final class DownloadViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private ImageView imageView;
        private RelativeLayout dataLayout;
        private RelativeLayout adLayout;
        /**
         * Each holder creates one AdMob view and reuses it across binds.
         */
        private com.google.android.gms.ads.AdView adView;

        public DownloadViewHolder(View itemView) {
            super(itemView);
            this.titleView = (TextView) itemView.findViewById(R.id.lblTitle);
            this.imageView = (ImageView) itemView.findViewById(R.id.image);
            this.dataLayout = (RelativeLayout) itemView.findViewById(R.id.layoutData);
            this.adLayout = (RelativeLayout) itemView.findViewById(R.id.layoutAdv);
            // Uses the adapter's context, because this is an inner class of the adapter.
            this.adView = new com.google.android.gms.ads.AdView(context);
            if (this.adView != null) {
                this.adView.setAdSize(com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE);
            }
            if (this.adView != null) {
                this.adView.setAdUnitId(AppConfig.AdConfig.getAdmobBannerId());
            }
            // Attached here once, then removed and re-added each time the holder is bound as an ad
            // row.
            adLayout.addView(adView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // getAdapterPosition() is the holder's position; ad rows are not clickable
                    if (DownloadViewHolder.this.getAdapterPosition() % adInterval != 0 || DownloadViewHolder.this.getAdapterPosition() == 0) {
                        // items is already the expanded list, so the adapter position indexes it
                        // directly without shifting for ads.
                        context.startActivity(new Intent(context, DownloadStatusActivity.class)
                                .putExtra("url", items.get(DownloadViewHolder.this.getAdapterPosition()).get("url"))
                                .putExtra("name", items.get(DownloadViewHolder.this.getAdapterPosition()).get("name"))
                        );
                    }
                }
            });
        }

        public final TextView getTitleView() {
            return titleView;
        }

        public final ImageView getImageView() {
            return imageView;
        }

        public final RelativeLayout getDataLayout() {
            return dataLayout;
        }

        public final RelativeLayout getAdLayout() {
            return adLayout;
        }

        public final com.google.android.gms.ads.AdView getAdView() {
            return adView;
        }
    }
}
