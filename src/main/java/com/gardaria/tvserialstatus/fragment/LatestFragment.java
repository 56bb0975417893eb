/*
 * Fetches a video list from the server and shows it through VideoListAdapter. onCreateView builds
 * the views and starts the first load, and the Retry text in the connection panel starts another.
 * loadVideos checks the network and posts the category and token through ApiRequest. On success it
 * turns each element of the reply's "data" array into a map with the keys the adapter reads. A
 * Volley network or parse error shows the connection panel instead. Subclasses change only the
 * path, through getVideosPath.
 */
package com.gardaria.tvserialstatus.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.gardaria.tvserialstatus.R;
import com.gardaria.tvserialstatus.adapter.VideoListAdapter;
import com.gardaria.tvserialstatus.utils.ApiRequest;
import com.gardaria.tvserialstatus.utils.AppConfig;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The latest videos from the server. PopularFragment is the same list from another path.
 */
public class LatestFragment extends Fragment {
    private RecyclerView recyclerView;
    /**
     * Shown when there is no network or a request fails. Hidden at the start of each online
     * attempt.
     */
    private RelativeLayout connectionLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.listVideo);
        connectionLayout = (RelativeLayout) view.findViewById(R.id.layoutConnection);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        view.findViewById(R.id.txtRetry).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                loadVideos();
            }
        });
        loadVideos();
        return view;
    }

    /**
     * PopularFragment overrides this. Everything else about the load stays the same for both
     * lists.
     */
    protected String getVideosPath() {
        return AppConfig.AdConfig.getLatestVideosPath();
    }

    /**
     * Offline, this only shows the connection panel, whose Retry calls it again.
     */
    private void loadVideos() {
        // Held in a final local so the anonymous listeners can use it when the reply arrives.
        final Context context = getContext();
        if (!AppConfig.AdConfig.isNetworkAvailable(context)) {
            connectionLayout.setVisibility(View.VISIBLE);
            return;
        }
        connectionLayout.setVisibility(View.GONE);

        // The base URL ends with "/" and the paths have no leading slash, so plain concatenation
        // puts one slash between them.
        String url = AppConfig.AdConfig.getBaseUrl() + getVideosPath();
        HashMap<String, String> params = new HashMap<>();
        params.put("category_name", AppConfig.AdConfig.getCategoryName());
        params.put("secure_token_key", AppConfig.AdConfig.getSecureToken());
        ApiRequest request = new ApiRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A reply with no "data" array, or an element missing any of the six fields,
                    // throws JSONException before setAdapter runs. The list already shown then
                    // stays unchanged.
                    JSONArray data = response.getJSONArray("data");
                    ArrayList<HashMap<String, String>> videos = new ArrayList<>();
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject jObject = data.getJSONObject(i);
                        HashMap<String, String> video = new HashMap<>();
                        // Server field names are renamed here to the adapter's keys. Note that
                        // "VideoLink" takes "video_name", while the shown name comes from
                        // "video_disp_name".
                        video.put("videoId", jObject.getString("video_id"));
                        video.put("VideoName", jObject.getString("video_disp_name"));
                        video.put("VideoImage", jObject.getString("video_thumbnail"));
                        video.put("VideoLink", jObject.getString("video_name"));
                        video.put("view", jObject.getString("user_view"));
                        video.put("download", jObject.getString("user_download"));
                        videos.add(video);
                    }
                    // Each successful load, including one started by Retry, replaces the adapter
                    // with a new one holding the fresh list.
                    recyclerView.setAdapter(new VideoListAdapter(context, videos));
                } catch (JSONException e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                connectionLayout.setVisibility(View.VISIBLE);
            }
        });
        // With caching off, every load goes to the server instead of reusing an earlier reply.
        request.setShouldCache(false);
        // A new request queue is created for each load.
        Volley.newRequestQueue(context).add(request);
    }
}
