package com.gardaria.tvserialstatus.fragment;

import com.gardaria.tvserialstatus.utils.AppConfig;

/**
 * The most viewed videos: LatestFragment's list from the popular path.
 */
public final class PopularFragment extends LatestFragment {
    @Override
    protected String getVideosPath() {
        return AppConfig.AdConfig.getPopularVideosPath();
    }
}
