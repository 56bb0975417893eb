/*
 * Plays one saved video and lets the user share or delete it, with a banner ad below. onCreate
 * reads the "name" and "url" extras into videoTitle and videoUrl, and every share method and the
 * delete dialog read videoUrl afterwards, so they depend on onCreate having run. Each share method
 * builds an ACTION_SEND intent around videoUrl, and most target one app's package, showing a toast
 * if it is missing. When the network is up, a Facebook banner is tried first; if it reports an
 * error, the ad layout is cleared and an AdMob smart banner takes its place.
 */
package com.gardaria.tvserialstatus.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.gardaria.tvserialstatus.R;
import com.gardaria.tvserialstatus.utils.AppConfig;

import java.io.File;

public final class DownloadStatusActivity extends AppCompatActivity {
    private Context context;
    private VideoView videoView;
    private String videoTitle;
    private String videoUrl;
    private LinearLayout adLayout;

    /**
     * Sends the video without a target package, so the system chooses the receiving app; if no app
     * can receive it, the exception is swallowed and nothing is shown.
     */
    public final void download(View v) {
        Uri bmpUri;
        // videoUrl holds a local file path, the same value the delete handler opens as a File.
        bmpUri = Uri.parse(videoUrl);

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
            try {
                startActivity(shareIntent);
            } catch (ActivityNotFoundException ignored) {
            }

    }

    /**
     * Aims the share at the Facebook app by package name, so a missing app raises
     * ActivityNotFoundException and shows the toast instead.
     */
    public final void fb(View v) {
        Uri bmpUri;

            bmpUri = Uri.parse(videoUrl);

        try {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setPackage("com.facebook.katana");
            shareIntent.putExtra(Intent.EXTRA_TEXT, "");
            shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
            shareIntent.setType("video/mp4");
            // The read grant lets the receiving app open the stream Uri.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(shareIntent);
        } catch (ActivityNotFoundException ignored) {
            Toast.makeText(getApplicationContext(), "Facebook Not Installed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same flow as fb, but aimed at the Instagram package.
     */
    public final void insta(View v) {
        Uri bmpUri;
        bmpUri = Uri.parse(videoUrl);

        try {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setPackage("com.instagram.android");
            shareIntent.putExtra(Intent.EXTRA_TEXT, "");
            shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
            shareIntent.setType("video/mp4");
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(shareIntent);
        } catch (ActivityNotFoundException ignored) {
            Toast.makeText(getApplicationContext(), "Instagram Not Installed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Lets the anonymous ad listener reach the layout when it swaps in the fallback banner.
     */
    public final LinearLayout getAdLayout() {
        return adLayout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_status);
        // Kept for the network check and the Facebook banner constructor below.
        context = this;

        videoTitle = getIntent().getStringExtra("name");
        // Both extras come from the click in DownloadAdapter; a missing one leaves its field null.
        videoUrl = getIntent().getStringExtra("url");

        // Routes the Up arrow to the android.R.id.home case in onOptionsItemSelected, which goes
        // back.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ActionBar supportActionBar = getSupportActionBar();

        supportActionBar.setTitle(videoTitle);
        this.adLayout = (LinearLayout) findViewById(R.id.layoutAdv);

        videoView = (VideoView) findViewById(R.id.VideoView);

        // If the Uri cannot be set, the error is dropped and the view simply does not play.
        try {
            Uri uri = android.net.Uri.parse(videoUrl);
            videoView.setVideoURI(uri);
        } catch (Exception ignored) {
        }

        // This local copy shadows the field; the listener re-reads the field when preparation
        // finishes.
        VideoView videoView = this.videoView;
        if (videoView != null) {
            // Playback starts automatically once the player reports it is prepared.
            videoView.setOnPreparedListener((OnPreparedListener) (new OnPreparedListener() {
                @Override
                public void onPrepared() {
                    VideoView videoView = DownloadStatusActivity.this.videoView;
                    if (videoView != null) {
                        videoView.start();
                    }
                }
            }));
        }


        // Without a network, no ad is requested and the ad layout keeps whatever the layout file
        // put there.
        if (AppConfig.AdConfig.isNetworkAvailable(context)) {
            LinearLayout layout = this.adLayout;
            if (layout != null) {
                // Clears the layout first so only the new banner is shown.
                layout.removeAllViews();
            }

            AdView banner = new AdView(context, AppConfig.AdConfig.getFacebookBannerId(), AdSize.BANNER_HEIGHT_50);
            layout = this.adLayout;
            if (layout != null) {
                layout.addView((View) banner);
            }

            // Only onError does anything: it triggers the AdMob fallback.
            banner.setAdListener((AdListener) (new AdListener() {
                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onAdLoaded(Ad ad) {
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    // Removes the failed Facebook banner before adding the AdMob view, so the two
                    // never appear together.
                    LinearLayout layout = DownloadStatusActivity.this.getAdLayout();
                    if (layout != null) {
                        layout.removeAllViews();
                    }

                    com.google.android.gms.ads.AdView adView = new com.google.android.gms.ads.AdView((Context) DownloadStatusActivity.this);
                    adView.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER);
                    adView.setAdUnitId(AppConfig.AdConfig.getAdmobBannerId());
                    layout = DownloadStatusActivity.this.getAdLayout();
                    if (layout != null) {
                        layout.addView((View) adView);
                    }

                    AdRequest adRequest = (new AdRequest.Builder()).build();
                    adView.loadAd(adRequest);
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }
            }));

            // Loading starts only after the listener is attached, so an early error still reaches
            // the fallback.
            banner.loadAd();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu1, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            case android.R.id.home:
                this.onBackPressed();
                return true;
            // Deletion waits for confirmation in a dialog; Cancel only closes it.
            case R.id.delet:
                AlertDialog.Builder builder = new AlertDialog.Builder((Context) this);
                builder.setMessage("Are you sure you want to delete this video ?");
                builder.setTitle(DownloadStatusActivity.this.getResources().getString(R.string.app_name));
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int whichButton) {
                        // Treats the url extra as a local path. The result of delete() is ignored,
                        // so the activity finishes whether or not the file was removed.
                        File file = new File(videoUrl);
                        file.delete();
                        finish();
                    }
                });

                builder.setNegativeButton("Cancel", CancelClickListener.INSTANCE);

                builder.show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Same pattern as fb, but aimed at the WhatsApp package with an image/jpeg type.
     */
    public final void whatsapp(View v) {
        Uri bmpUri = Uri.parse(videoUrl);
        try {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setPackage("com.whatsapp");
            shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
            shareIntent.setType("image/jpeg");
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(shareIntent);
        } catch (ActivityNotFoundException ignored) {
            Toast.makeText(getApplicationContext(), "Whatsapp have not been installed.", Toast.LENGTH_SHORT).show();
        }
    }

}
