/*
 * Lists the .mp4 files in the app's folder on external storage and hands them to DownloadAdapter,
 * which adds the ad rows. The scan runs on the main thread each time the view is created, so a
 * file saved later appears only once the view is built again.
 */
package com.gardaria.tvserialstatus.fragment;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gardaria.tvserialstatus.R;
import com.gardaria.tvserialstatus.adapter.DownloadAdapter;
import com.gardaria.tvserialstatus.utils.AppConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The .mp4 files saved in the app's folder, the one VideoDetailActivity downloads into.
 */
public final class DownloadFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.listVideo);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        File folder = new File(Environment.getExternalStorageDirectory().getPath() + "/" + AppConfig.AdConfig.getFolderName());
        // listFiles returns null when the folder is missing or cannot be read. The list then stays
        // empty and the adapter shows no rows.
        File[] files = folder.listFiles();
        ArrayList<HashMap<String, String>> videos = new ArrayList<>();
        if (files != null) {
            // File sorts by path name, so rows appear in the name order of the files within the
            // folder.
            Arrays.sort(files);
            for (File file : files) {
                // The suffix check is case-sensitive, so a name ending in ".MP4" is not listed.
                if (file.getName().endsWith(".mp4")) {
                    HashMap<String, String> video = new HashMap<>();
                    video.put("name", file.getName());
                    video.put("url", file.getPath());
                    videos.add(video);
                }
            }
        }
        recyclerView.setAdapter(new DownloadAdapter(getContext(), videos));
        return view;
    }
}
