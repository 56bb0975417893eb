/*
 * Pages through the image list held in AppConfig.AdConfig, starting at the index passed as the
 * "pos" extra, and lets the user save or share the page in view. currentPosition follows the pager
 * and picks which list entry the download, whatsapp, insta and fb handlers fetch with Glide. Each
 * load callback stores the Bitmap through setBitmap and then calls saveImage or shareImage, which
 * both read that field. One non-cancelable progress dialog is shown when a fetch starts and
 * dismissed when the fetch fails or when saveImage or shareImage finishes. While online, a
 * Facebook banner fills adLayout and is swapped for an AdMob banner if it errors.
 */
package com.gardaria.tvserialstatus.activity;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.gardaria.tvserialstatus.R;
import com.gardaria.tvserialstatus.adapter.ImagePagerAdapter;
import com.gardaria.tvserialstatus.utils.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public final class ImageDetailActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private ImagePagerAdapter adapter;
    /**
     * Set to the activity itself in onCreate; every read checks it for null and throws
     * NullPointerException, so the handlers depend on onCreate having run.
     */
    private Context context;
    /**
     * Index from the "pos" extra, or 0 when the extra is absent.
     */
    private int startPosition;
    /**
     * Last image fetched by Glide. It is written by setBitmap in the load callbacks and compressed
     * by saveImage and shareImage, so it must be set before either of them runs.
     */
    private Bitmap bitmap;
    /**
     * Created in onCreate and shared by every fetch. It is not cancelable, so the user waits until
     * a failure callback, saveImage or shareImage dismisses it.
     */
    private ProgressDialog progressDialog;
    private LinearLayout adLayout;
    /**
     * Index of the list entry the download and share handlers fetch; it starts at startPosition
     * and is updated in onPageSelected.
     */
    private int currentPosition;

    /**
     * Read by the banner error callback, an anonymous listener that reaches the layout through the
     * outer instance.
     */
    public final LinearLayout getAdLayout() {
        return adLayout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_detail);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar == null) {
            throw new NullPointerException();
        }
        // Shows the up arrow, whose press arrives in onOptionsItemSelected as android.R.id.home.
        actionBar.setDisplayHomeAsUpEnabled(true);
        ActionBar actionBar1 = getSupportActionBar();
        if (actionBar1 == null) {
            throw new NullPointerException();
        }
        actionBar1.setTitle("Image Status");
        context = this;
        AppConfig adConfig = AppConfig.AdConfig;
        Context context = this.context;
        if (context == null) {
            throw new NullPointerException();
        }
        adConfig.onPageShown(context);

        // currentPosition is set here directly because the listener is attached only after the
        // first setCurrentItem, so onPageSelected is not called for the opening page. Without
        // this, a download before any swipe would fetch index 0 instead of the opened image.
        startPosition = getIntent().getIntExtra("pos", 0);
        currentPosition = startPosition;
        viewPager = (ViewPager) findViewById(R.id.pager);
        adLayout = (LinearLayout) findViewById(R.id.layoutAdv);
        progressDialog = new ProgressDialog(this.context);
        if (progressDialog != null) {
            progressDialog.setMessage("Please Wait..");
        }
        if (progressDialog != null) {
            progressDialog.setCancelable(false);
        }
        Context context1 = this.context;
        if (context1 == null) {
            throw new NullPointerException();
        }
        ArrayList<HashMap<String, String>> imageList = AppConfig.AdConfig.getImageList();
        // The adapter and the fetch handlers index the same shared list, so pager position n is
        // list entry n, whose "image" value the handlers load.
        adapter = new ImagePagerAdapter(context1, imageList);

        ViewPager viewPager = this.viewPager;
        if (viewPager != null) {
            viewPager.setAdapter(adapter);
        }
        ViewPager viewPager1 = this.viewPager;
        if (viewPager1 != null) {
            // Runs before addOnPageChangeListener below, so this jump to the start page does not
            // reach onPageSelected.
            viewPager1.setCurrentItem(startPosition);
        }
        ViewPager viewPager2 = this.viewPager;
        if (viewPager2 != null) {
            viewPager2.addOnPageChangeListener(this);
        }
        // Ads are requested only when a network is available; offline, no banner is added.
        if (AppConfig.AdConfig.isNetworkAvailable(this.context)) {
            LinearLayout linearLayout = adLayout;
            if (linearLayout != null) {
                // Clears adLayout so the new banner becomes its only child.
                linearLayout.removeAllViews();
            }

            AdView adView = new AdView(this.context, AppConfig.AdConfig.getFacebookBannerId(), AdSize.BANNER_HEIGHT_50);
            LinearLayout linearLayout2 = adLayout;
            if (linearLayout2 != null) {
                linearLayout2.addView(adView);
            }
            // Only onError acts; click, load and impression events are ignored.
            adView.setAdListener(new AdListener() {
                public void onAdClicked(Ad ad) {
                }

                public void onError(Ad ad, AdError adError) {
                    // Fall back to an AdMob banner when the Facebook banner fails
                    LinearLayout linearLayout = ImageDetailActivity.this.getAdLayout();
                    if (linearLayout != null) {
                        linearLayout.removeAllViews();
                    }
                    // The AdMob view is added only after adLayout was cleared, so it replaces the
                    // Facebook banner instead of stacking under it.
                    com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView(ImageDetailActivity.this);
                    // SMART_BANNER sizes the ad to the screen width.
                    adView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
                    adView.setAdUnitId(AppConfig.AdConfig.getAdmobBannerId());
                    LinearLayout linearLayout2 = ImageDetailActivity.this.getAdLayout();
                    if (linearLayout2 != null) {
                        linearLayout2.addView(adView);
                    }
                    AdRequest adRequest = new AdRequest.Builder().build();
                    adView.loadAd(adRequest);
                }

                public void onAdLoaded(Ad ad) {
                }

                public void onLoggingImpression(Ad ad) {
                }
            });
            // The listener is set before loading, so a failure of this request reaches onError.
            adView.loadAd();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels) {
    }

    // Keeps track of the page currently shown
    @Override
    public void onPageSelected(int pos) {
        currentPosition = pos;
        AppConfig adConfig = AppConfig.AdConfig;
        Context ctx = context;
        if (ctx == null) {
            throw new NullPointerException();
        }
        // onPageShown is called for each selected page as well as once in onCreate.
        adConfig.onPageShown(ctx);
    }

    public final void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public final void saveImage() {
        // Quality 100 is the highest JPEG quality, and the bytes are held in memory before any
        // file is opened. With no bitmap set, nothing is compressed and a zero-byte file is
        // written.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (bitmap != null) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        }

        // With a folder name of "Status", for example, the directory is the external storage root
        // followed by "/Status/".
        File wallpaperDirectory = new File(Environment.getExternalStorageDirectory()
                .toString() + "/" + AppConfig.AdConfig.getFolderName() + "/");

        if (!wallpaperDirectory.isDirectory()) {
            // Only the last path segment is created, and the result is not checked. A failure
            // shows up as an exception in the try block below, which says the image was not saved.
            wallpaperDirectory.mkdir();
        }
        String wallDir = wallpaperDirectory.getAbsolutePath().toString();
        long millis = System.currentTimeMillis();
        // The name is the folder name plus the current time in milliseconds: "Status" and 123456
        // give "Status123456.jpg", so saves made in different milliseconds get distinct files.
        String filename = AppConfig.AdConfig.getFolderName() +
                millis + ".jpg";
        File f = new File(wallDir, filename);
        try {
            // The boolean result is ignored; if the file already exists, the FileOutputStream
            // below truncates and overwrites it.
            f.createNewFile();
            FileOutputStream fo = new FileOutputStream(f);
            fo.write(bytes.toByteArray());
            fo.close();
            Toast.makeText(getApplicationContext(), "Image saved successfully", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Image not saved.", Toast.LENGTH_LONG).show();
        }
        // isShowing is null only when progressDialog is null, which throws NullPointerException.
        // onCreate assigns the dialog, so in normal use only the isShowing test decides whether to
        // dismiss.
        Boolean isShowing = progressDialog != null ? progressDialog.isShowing() : null;
        if (isShowing == null) {
            throw new NullPointerException();
        }
        if (isShowing)
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
    }


    /**
     * Opens the dialog and fetches the image at currentPosition as a Bitmap. The dialog is closed
     * by saveImage, which the load callback calls, or by the failure callback.
     */
    public final void download(View v) {
        if (progressDialog != null) {
            progressDialog.show();
        }
        Context ctx = context;
        if (ctx == null) {
            throw new NullPointerException();
        }
        // The "image" value is the URL string ImageStatusActivity stored for that list entry. get
        // throws IndexOutOfBoundsException if currentPosition is past the end of the list.
        Glide.with(ctx)
                .asBitmap()
                .load(AppConfig.AdConfig.getImageList().get(currentPosition).get("image"))
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(final Bitmap resource, final Transition<? super Bitmap> transition) {
                        // Stored first because saveImage takes the image from the field, not from
                        // a parameter.
                        setBitmap(resource);
                        saveImage();
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        // A failed load only closes the dialog; no toast is shown, and bitmap
                        // keeps its previous value.
                        progressDialog.dismiss();
                    }
                });
    }

    /**
     * Same fetch as download, but the callback sends the image to WhatsApp instead of only saving
     * it.
     */
    public final void whatsapp(View v) {
        if (progressDialog != null) {
            progressDialog.show();
        }
        Context ctx = context;
        if (ctx == null) {
            throw new NullPointerException();
        }
        Glide.with(ctx)
                .asBitmap()
                .load(AppConfig.AdConfig.getImageList().get(currentPosition).get("image"))
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(final Bitmap resource, final Transition<? super Bitmap> transition) {
                        setBitmap(resource);
                        // The string selects the target package in shareImage.
                        shareImage("whatsapp");
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        progressDialog.dismiss();
                    }
                });
    }

    /**
     * Same fetch as download, with the result shared to Instagram.
     */
    public final void insta(View v) {
        if (progressDialog != null) {
            progressDialog.show();
        }
        Context ctx = context;
        if (ctx == null) {
            throw new NullPointerException();
        }
        Glide.with(ctx)
                .asBitmap()
                .load(AppConfig.AdConfig.getImageList().get(currentPosition).get("image"))
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(final Bitmap resource, final Transition<? super Bitmap> transition) {
                        setBitmap(resource);
                        shareImage("insta");
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        progressDialog.dismiss();
                    }
                });
    }

    /**
     * Same fetch as download. "fb" matches neither name tested in shareImage, so it takes the
     * final branch to Facebook.
     */
    public final void fb(View v) {
        if (progressDialog != null) {
            progressDialog.show();
        }
        Context ctx = context;
        if (ctx == null) {
            throw new NullPointerException();
        }
        Glide.with(ctx)
                .asBitmap()
                .load(AppConfig.AdConfig.getImageList().get(currentPosition).get("image"))
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(final Bitmap resource, final Transition<? super Bitmap> transition) {
                        setBitmap(resource);
                        shareImage("fb");
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        progressDialog.dismiss();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Dismissing before super.onDestroy keeps the dialog window from outliving its activity,
        // which Android reports as a leaked window.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        // Up behaves like back and returns to the previous screen in the back stack.
        onBackPressed();
        return true;
    }

    /**
     * Writes the file exactly as saveImage does, then sends its FileProvider URI with ACTION_SEND
     * restricted to one app package chosen by name. If that package is not installed,
     * startActivity throws ActivityNotFoundException, and a toast is shown instead.
     */
    public final void shareImage(String name) {
        // Unlike saveImage, a successful write shows no toast; only the chosen share follows.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (bitmap != null) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        }
        File wallpaperDirectory = new File(Environment.getExternalStorageDirectory()
                .toString() + "/" + AppConfig.AdConfig.getFolderName() + "/");

        if (!wallpaperDirectory.isDirectory()) {
            wallpaperDirectory.mkdir();
        }
        String wallDir = wallpaperDirectory.getAbsolutePath().toString();
        long millis = System.currentTimeMillis();
        String filename = AppConfig.AdConfig.getFolderName() +
                millis + ".jpg";
        File f = new File(wallDir, filename);
        try {
            f.createNewFile();
            FileOutputStream fo = new FileOutputStream(f);
            fo.write(bytes.toByteArray());
            fo.close();

        } catch (Exception e) {
            e.printStackTrace();
            // Nothing was written, so nothing is shared.
            progressDialog.dismiss();
            Toast.makeText(getApplicationContext(), "Image not saved.", Toast.LENGTH_LONG).show();
            return;
        }
        // name must not be null, since equals is called on it; the callers pass the literals
        // "whatsapp", "insta" and "fb".
        if (name.equals("whatsapp")) {
            // getUriForFile turns the file path into a content URI under the authority named in
            // the string resource, so the other app reads the file through this app's provider.
            Uri uri = FileProvider.getUriForFile(this, getString(R.string.file_provider_authority), f);
            Intent whatsappIntent = new Intent(Intent.ACTION_SEND);
            whatsappIntent.setPackage("com.whatsapp");
            whatsappIntent.putExtra(Intent.EXTRA_STREAM, uri);
            whatsappIntent.setType("image/jpeg");
            // Grants the receiving app read access to that content URI for the activity being
            // launched.
            whatsappIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                startActivity(whatsappIntent);
            } catch (ActivityNotFoundException e) {
                Context ctx = getApplicationContext();
                CharSequence text = "Whatsapp have not been installed.";
                int duration = Toast.LENGTH_SHORT;
                Toast toast = Toast.makeText(ctx, text, duration);
                toast.show();
            }
        } else if (name.equals("insta")) {
            Uri uri = FileProvider.getUriForFile(this, getString(R.string.file_provider_authority), f);
            Intent instaIntent = new Intent(Intent.ACTION_SEND);
            instaIntent.setPackage("com.instagram.android");

            instaIntent.putExtra(Intent.EXTRA_STREAM, uri);
            instaIntent.setType("image/jpeg");
            instaIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                startActivity(instaIntent);
            } catch (ActivityNotFoundException e) {
                Context ctx = getApplicationContext();
                CharSequence text = "Instagram have not been installed.";
                int duration = Toast.LENGTH_SHORT;
                Toast toast = Toast.makeText(ctx, text, duration);
                toast.show();
            }
        } else {
            // Every name other than "whatsapp" and "insta" ends here and targets the Facebook app.
            Uri uri = FileProvider.getUriForFile(this, getString(R.string.file_provider_authority), f);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setPackage("com.facebook.katana");
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setType("image/jpeg");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Context ctx = getApplicationContext();
                CharSequence text = "Facebook have not been installed.";
                int duration = Toast.LENGTH_SHORT;
                Toast toast = Toast.makeText(ctx, text, duration);
                toast.show();
            }
        }
        // startActivity returns without waiting for the other app, so the dialog closes as soon as
        // the share is launched or the not-installed toast is shown.
        Boolean isShowing = progressDialog != null ? progressDialog.isShowing() : null;
        if (isShowing == null) {
            throw new NullPointerException();
        }
        if (isShowing)
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
    }

}
