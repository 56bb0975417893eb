/*
 * Tests the image list screen and the single-image detail screen against the local API server. The
 * list screen fetches images into AppConfig's shared image list and shows them in a grid; with no
 * connection it shows a retry panel, and a wrong token or an empty category leaves nothing loaded
 * with the progress dialog closed. The detail screen reads the same shared list at the position in
 * the pos extra, which is why openDetail fills the list first. Download writes the current image
 * into the app folder, and sharing saves it there and sends a content URI to the chosen app.
 */
package com.gardaria.tvserialstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.gardaria.tvserialstatus.activity.ImageDetailActivity;
import com.gardaria.tvserialstatus.activity.ImageStatusActivity;
import com.gardaria.tvserialstatus.utils.AppConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;

public class ImageStatusTest extends RobolectricBase {
    @Test
    public void imagesLoadInTwoColumnsAndATapOpensTheDetailAtThatPosition() throws Exception {
        ImageStatusActivity activity = Robolectric.buildActivity(ImageStatusActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.listImage);
        settle(() -> list.getChildCount() == 3);
        assertEquals(3, AppConfig.INSTANCE.getImageList().size());
        // Entries are maps keyed by image, kept in the order the server returns them.
        assertEquals("http://localhost:8089/media/image2.png", AppConfig.INSTANCE.getImageList().get(1).get("image"));
        // The device is online by default, so the connection panel stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.layoutConnection).getVisibility());

        list.getChildAt(2).performClick();
        Intent detail = nextStarted();
        assertEquals(ImageDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The tapped row's index travels as pos, which the detail screen uses to pick from the
        // shared list.
        assertEquals(2, detail.getIntExtra("pos", -1));
    }

    @Test
    public void offlineShowsTheConnectionPanelWhoseRetryLoadsAgain() throws Exception {
        // Dropping the active network before setup makes the first load show the panel instead of
        // fetching.
        setOnline(false);
        ImageStatusActivity activity = Robolectric.buildActivity(ImageStatusActivity.class).setup().get();
        View panel = activity.findViewById(R.id.layoutConnection);
        assertEquals(View.VISIBLE, panel.getVisibility());

        setOnline(true);
        activity.findViewById(R.id.txtRetry).performClick();
        // Retry hides the panel right away, before the fetch finishes.
        assertEquals(View.GONE, panel.getVisibility());
        settle(() -> AppConfig.INSTANCE.getImageList().size() == 3);
        assertEquals(3, AppConfig.INSTANCE.getImageList().size());
    }

    @Test
    public void aWrongTokenGetsNoImages() throws Exception {
        // A token the server rejects ends the load with no adapter set and the list still empty.
        AppConfig.INSTANCE.setSecureToken("not-the-token");
        ImageStatusActivity activity = Robolectric.buildActivity(ImageStatusActivity.class).setup().get();
        settle(() -> !activity.getProgressDialog().isShowing());
        assertNull(((RecyclerView) activity.findViewById(R.id.listImage)).getAdapter());
        assertEquals(0, AppConfig.INSTANCE.getImageList().size());
    }

    @Test
    public void aCategoryWithNoImagesClosesTheDialog() throws Exception {
        // categoryName is changed through reflection to a category for which the server returns no
        // images.
        Field category = AppConfig.class.getDeclaredField("categoryName");
        category.setAccessible(true);
        category.set(AppConfig.INSTANCE, "cartoons");
        ImageStatusActivity activity = Robolectric.buildActivity(ImageStatusActivity.class).setup().get();
        settle(() -> !activity.getProgressDialog().isShowing());
        // The dialog closes even though no images arrive.
        assertFalse(activity.getProgressDialog().isShowing());
    }

    private ImageDetailActivity openDetail(int position) {
        // Three image entries go into the shared list so that any position from 0 to 2 has an
        // image to show.
        for (int i = 1; i <= 3; i++) {
            HashMap<String, String> image = new HashMap<>();
            image.put("image", "http://localhost:8089/media/image" + i + ".png");
            AppConfig.INSTANCE.getImageList().add(image);
        }
        Intent intent = new Intent(app, ImageDetailActivity.class).putExtra("pos", position);
        return Robolectric.buildActivity(ImageDetailActivity.class, intent).setup().get();
    }

    @Test
    public void downloadSavesTheCurrentImageAsJpegInTheAppFolder() throws Exception {
        ImageDetailActivity activity = openDetail(1);
        // pos 1 opens the pager on its second page.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        clickText(activity, "Download");
        // settle waits until the folder holds exactly one file, the saved image.
        settle(() -> appFolder().list() != null && appFolder().list().length == 1);
        File saved = appFolder().listFiles()[0];
        // The name is a fixed prefix followed by digits, with a .jpg extension.
        assertTrue(saved.getName().matches("TvSerialStatus\\d+\\.jpg"));
        Bitmap bitmap = BitmapFactory.decodeFile(saved.getPath());
        // A bitmap that decodes with width 60 shows real image data was written, not an empty
        // file.
        assertEquals(60, bitmap.getWidth());
        assertEquals("Image saved successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharingSendsTheImageToTheAppOrSaysItIsMissing() throws Exception {
        ImageDetailActivity activity = openDetail(0);
        clickText(activity, "WhatsApp");
        settle(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent share = nextStarted();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The send is aimed at the app's package and typed as JPEG.
        assertEquals("com.whatsapp", share.getPackage());
        assertEquals("image/jpeg", share.getType());
        // The stream is a FileProvider content URI under the app_folder root naming the one saved
        // file, not a plain file path.
        assertEquals("content://com.gardaria.tvserialstatus.fileprovider/app_folder/" + appFolder().list()[0],
                ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).toString());

        // With resolution checks on, the next targets are not installed, so each share ends in a
        // toast.
        shadowOf(app).checkActivities(true);
        clickText(activity, "Instagram");
        settle(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Instagram have not been installed.", ShadowToast.getTextOfLatestToast());
        clickText(activity, "Facebook");
        // Waiting for a second toast keeps the first message from being checked in place of the
        // second.
        settle(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("Facebook have not been installed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedLoadOrSaveClosesTheDialogAndSaysNothingWasSaved() throws Exception {
        ImageDetailActivity activity = openDetail(1);
        // Pointing the current entry at a path the server lacks makes the image load fail.
        AppConfig.INSTANCE.getImageList().get(1).put("image", "http://localhost:8089/media/missing.png");
        clickText(activity, "Download");
        settle(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The folder's name is taken by a file, so the image can't be written.
        AppConfig.INSTANCE.getImageList().get(1).put("image", "http://localhost:8089/media/image2.png");
        // createNewFile must succeed here, or the write would not meet the blocked folder.
        assertTrue(appFolder().createNewFile());
        clickText(activity, "Download");
        settle(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Image not saved.", ShadowToast.getTextOfLatestToast());
        // The progress dialog is closed on the write failure too.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
