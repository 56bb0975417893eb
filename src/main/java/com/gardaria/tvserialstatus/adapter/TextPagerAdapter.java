/*
 * Supplies a ViewPager with one page per map. Each page is a TextView inflated from page_text,
 * filled with the map's "text_message", added to the container and returned as its own key.
 * destroyItem removes it again when the pager lets it go.
 */
package com.gardaria.tvserialstatus.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gardaria.tvserialstatus.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One page per map, showing its "text_message".
 */
public final class TextPagerAdapter extends PagerAdapter {
    private final Context context;
    private ArrayList<HashMap<String, String>> items;

    public TextPagerAdapter(Context ctx, ArrayList<HashMap<String, String>> vData) {
        this.context = ctx;
        this.items = vData;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TextView page = (TextView) LayoutInflater.from(context).inflate(R.layout.page_text, container, false);
        // A map with no "text_message" gives null, which TextView shows as empty text.
        page.setText(items.get(position).get("text_message"));
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
