/*
 * Shows each map's "text_message" value as one row. Tapping a row opens TextDetailActivity with
 * only the row's adapter position as the "pos" extra; the text itself is not passed.
 */
package com.gardaria.tvserialstatus.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gardaria.tvserialstatus.R;
import com.gardaria.tvserialstatus.activity.TextDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;

public final class TextAdapter extends RecyclerView.Adapter {
    private final Context context;
    private ArrayList<HashMap<String, String>> items;

    public TextAdapter(Context ctx, ArrayList<HashMap<String, String>> vData) {
        super();
        this.context = ctx;
        this.items = new ArrayList<>();
        // Overwrites the empty list just created, so items refers to the caller's own list and the
        // two share any changes.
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
        bindItem((TextViewHolder) holder, position);
    }

    public void bindItem(TextViewHolder holder, int position) {
        // Reads only the "text_message" key; other keys in the map are ignored.
        holder.getTextView().setText(items.get(position).get("text_message"));
    }

    public TextViewHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_textstatus, parent, false);
        return new TextViewHolder(itemView);
    }

    public final class TextViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;

        public TextViewHolder(View itemView) {
            super(itemView);
            this.textView = (TextView) itemView.findViewById(R.id.textview);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    Intent intent = new Intent(context, TextDetailActivity.class);
                    // Passes the position as an int extra, so the receiver must index a list
                    // ordered like this one.
                    intent.putExtra("pos", TextViewHolder.this.getAdapterPosition());
                    context.startActivity(intent);
                }
            });
        }

        public final TextView getTextView() {
            return textView;
        }
    }
}
