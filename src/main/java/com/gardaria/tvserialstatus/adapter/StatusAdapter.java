/*
 * Binds each map in the list to a grid cell. createHolder inflates row_status, and each holder
 * looks up its icon and title views once and sets its tap listener. Each bind then fills those
 * views from the map at that position. The listener reads the same list when tapped, so the list
 * the adapter was given is shared by binding and tapping, and changes to it must be reported to
 * the adapter.
 */
package com.gardaria.tvserialstatus.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gardaria.tvserialstatus.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Grid of the store list, one cell per map with its "icon" and "name"; a tap opens its
 * "store_link".
 */
public final class StatusAdapter extends RecyclerView.Adapter {
    private final Context context;
    private ArrayList<HashMap<String, String>> items;

    public StatusAdapter(Context ctx, ArrayList<HashMap<String, String>> vData) {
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
        // Every holder this adapter receives was built by createHolder, so the cast cannot fail.
        bindItem((StatusViewHolder) holder, position);
    }

    public void bindItem(StatusViewHolder holder, int position) {
        holder.getTitleView().setText(items.get(position).get("name"));
        // Glide loads "icon" in the background. Pointing it at the same ImageView on a rebind
        // replaces any earlier load still pending for that view.
        Glide.with(context).load(items.get(position).get("icon")).into(holder.getImageView());
    }

    public StatusViewHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_status, parent, false);
        return new StatusViewHolder(itemView);
    }

    public final class StatusViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView titleView;

        public StatusViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.image);
            titleView = (TextView) itemView.findViewById(R.id.lblTitle);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // The position is read at tap time, not bind time, so a recycled cell opens
                    // the map that is at its position now.
                    String storeLink = items.get(StatusViewHolder.this.getAdapterPosition()).get("store_link");
                    // The link is parsed as given, and ACTION_VIEW hands it to whichever app can
                    // view that URI.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeLink)));
                }
            });
        }

        public final ImageView getImageView() {
            return imageView;
        }

        public final TextView getTitleView() {
            return titleView;
        }
    }
}
