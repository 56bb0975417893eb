/*
 * Robolectric tests of the main screen, whose bottom navigation bar swaps LatestFragment,
 * PopularFragment and DownloadFragment in MainFrame and sets the action bar title. showTab builds
 * the activity on its first call and selects a tab on later calls, so the activity field is shared
 * within a test. For that reason each test's first showTab must name position 0 with
 * LatestFragment. The tests cover list order, the offline panel and its retry, the downloads list
 * built from files in appFolder with ad rows mixed in, and DownloadAdapter's item count.
 */
package com.gardaria.tvserialstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.gardaria.tvserialstatus.activity.DownloadStatusActivity;
import com.gardaria.tvserialstatus.activity.VideoDetailActivity;
import com.gardaria.tvserialstatus.activity.VideoStatusActivity;
import com.gardaria.tvserialstatus.adapter.DownloadAdapter;
import com.gardaria.tvserialstatus.fragment.DownloadFragment;
import com.gardaria.tvserialstatus.fragment.LatestFragment;
import com.gardaria.tvserialstatus.fragment.PopularFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class VideoStatusTest extends RobolectricBase {
    /**
     * Null until showTab's first call; JUnit 4 makes a new instance for each test method, so every
     * test starts without an activity.
     */
    private VideoStatusActivity activity;

    private RecyclerView showTab(int position, Class<? extends Fragment> fragment) throws Exception {
        if (activity == null) {
            // The position is ignored here, because building the activity shows its first tab.
            activity = Robolectric.buildActivity(VideoStatusActivity.class).setup().get();
        } else {
            ((BottomNavigationBar) activity.findViewById(R.id.bottom_navigation_bar)).selectTab(position);
        }
        settle(() -> fragment.equals(activity.getSupportFragmentManager().findFragmentById(R.id.MainFrame).getClass()));
        assertEquals(fragment, activity.getSupportFragmentManager().findFragmentById(R.id.MainFrame).getClass());
        // listVideo is looked up on the activity, so the wait on the fragment class must come
        // first for the list to belong to the requested tab.
        return activity.findViewById(R.id.listVideo);
    }

    private static void settleItems(RecyclerView list, int count) throws Exception {
        // Besides the exact item count, more than one child must be laid out, because title()
        // reads children 0 and 1 directly.
        settle(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count && list.getChildCount() > 1);
    }

    private static String title(RecyclerView list, int child) {
        // child is an index among laid-out views, not an adapter position; after scrolling the two
        // differ, which is why the download test uses findViewHolderForAdapterPosition.
        return ((TextView) list.getChildAt(child).findViewById(R.id.lblTitle)).getText().toString();
    }

    @Test
    public void eachTabShowsItsFragmentAndTitle() throws Exception {
        showTab(0, LatestFragment.class);
        showTab(1, PopularFragment.class);
        assertEquals("Popular Video Status", activity.getSupportActionBar().getTitle());
        showTab(2, DownloadFragment.class);
        assertEquals("My Downloads", activity.getSupportActionBar().getTitle());
        showTab(0, LatestFragment.class);
        assertEquals("Latest Video Status", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void latestVideosComeNewestFirstAndATapOpensTheVideo() throws Exception {
        RecyclerView list = showTab(0, LatestFragment.class);
        settleItems(list, 3);
        // Newest first: Climax, video 3, precedes Wedding Scene, the order ApiServer's
        // /api/videos/latest gives by sorting the uploaded text descending.
        assertEquals("Climax", title(list, 0));
        assertEquals("Wedding Scene", title(list, 1));
        list.getChildAt(0).performClick();
        Intent video = nextStarted();
        assertEquals(VideoDetailActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("Climax", video.getStringExtra("VideoName"));
        assertEquals("3", video.getStringExtra("videoId"));
        assertEquals("http://localhost:8089/media/video1.mp4", video.getStringExtra("VideoLink"));
    }

    @Test
    public void popularVideosComeMostViewedFirst() throws Exception {
        // Latest is shown first so that the next showTab really selects tab 1 through the bar
        // instead of building an activity on its first tab.
        showTab(0, LatestFragment.class);
        RecyclerView list = showTab(1, PopularFragment.class);
        settleItems(list, 3);
        // Title Song leads, the order ApiServer's /api/videos/popular gives by user_view, highest
        // first; the label is the number followed by " views".
        assertEquals("Title Song", title(list, 0));
        assertEquals("540 views", ((TextView) list.getChildAt(0).findViewById(R.id.lblView)).getText().toString());
        assertEquals("Wedding Scene", title(list, 1));
    }

    @Test
    public void offlineVideoListShowsTheConnectionPanelWhoseRetryLoadsAgain() throws Exception {
        // Going offline before showTab means the first load already sees no connection.
        setOnline(false);
        RecyclerView list = showTab(0, LatestFragment.class);
        View panel = activity.findViewById(R.id.layoutConnection);
        assertEquals(View.VISIBLE, panel.getVisibility());
        setOnline(true);
        activity.findViewById(R.id.txtRetry).performClick();
        settleItems(list, 3);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void downloadsListTheSavedVideosWithAnAdInEveryFifthRow() throws Exception {
        // Twelve videos, 1700000000010.mp4 through 1700000000021.mp4, plus a .jpg that must not be
        // listed. The 14 rows are 12 videos and 2 ads at positions 5 and 10: rows 0–4, 6–9 and
        // 11–13 hold 5, 4 and 3 videos.
        appFolder().mkdirs();
        for (int i = 10; i < 22; i++) {
            assertTrue(new File(appFolder(), "17000000000" + i + ".mp4").createNewFile());
        }
        assertTrue(new File(appFolder(), "TvSerialStatus1.jpg").createNewFile());
        showTab(0, LatestFragment.class);
        RecyclerView list = showTab(2, DownloadFragment.class);
        settleItems(list, 14);
        // Waiting for holder 6 after the scroll makes sure rows 5 and 6 are bound before they are
        // read.
        list.scrollToPosition(6);
        settle(() -> list.findViewHolderForAdapterPosition(6) != null);
        DownloadAdapter.DownloadViewHolder adRow = (DownloadAdapter.DownloadViewHolder) list.findViewHolderForAdapterPosition(5);
        assertEquals(View.VISIBLE, adRow.getAdLayout().getVisibility());
        assertEquals(View.GONE, adRow.getDataLayout().getVisibility());
        adRow.itemView.performClick();
        assertNull(nextStarted());

        DownloadAdapter.DownloadViewHolder sixth = (DownloadAdapter.DownloadViewHolder) list.findViewHolderForAdapterPosition(6);
        // With the names in ascending order, position 6 is the sixth video, index 5, whose name
        // ends in 15.
        assertEquals("1700000000015.mp4", sixth.getTitleView().getText().toString());
        list.scrollToPosition(13);
        settle(() -> list.findViewHolderForAdapterPosition(10) != null);
        assertEquals(View.VISIBLE, ((DownloadAdapter.DownloadViewHolder) list.findViewHolderForAdapterPosition(10)).getAdLayout().getVisibility());

        sixth.itemView.performClick();
        Intent saved = nextStarted();
        assertEquals(DownloadStatusActivity.class.getName(), saved.getComponent().getClassName());
        // The url extra is the file's full path under appFolder, while name is only the file name.
        assertEquals(new File(appFolder(), "1700000000015.mp4").getPath(), saved.getStringExtra("url"));
        assertEquals("1700000000015.mp4", saved.getStringExtra("name"));
    }

    @Test
    public void everyVideoKeepsItsRowBetweenTheAds() {
        // Empty maps suffice because only the count is checked: 24 videos plus ads at positions 5,
        // 10, 15, 20 and 25 give 29 rows.
        ArrayList<HashMap<String, String>> videos = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            videos.add(new HashMap<String, String>());
        }
        assertEquals(29, new DownloadAdapter(app, videos).getItemCount());
    }
}
