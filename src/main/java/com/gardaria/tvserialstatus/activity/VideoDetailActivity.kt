/*
 * Shows one video named by the launching intent's extras, starts playback once the player is
 * prepared, and fills a horizontal list with related videos fetched by a POST request. onCreate
 * reads the extras, reports a "view" action, wires the views, registers a receiver for completed
 * downloads, requests the related videos and loads a banner ad. A tap on the download icon sets
 * downloadState to 1 and checks permissions. It then enqueues the file with DownloadManager at
 * once, or does so later from onRequestPermissionsResult once permission is granted. When a
 * download completes, the receiver shares the saved file through an ACTION_SEND intent, and
 * onDestroy unregisters that receiver.
 */
package com.gardaria.tvserialstatus.activity

import android.Manifest
import android.app.DownloadManager
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.Volley
import com.devbrackets.android.exomedia.listener.OnPreparedListener
import com.devbrackets.android.exomedia.ui.widget.VideoView
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.google.android.gms.ads.AdRequest
import com.gardaria.tvserialstatus.R
import com.gardaria.tvserialstatus.adapter.VideoListAdapter
import com.gardaria.tvserialstatus.utils.ApiRequest
import com.gardaria.tvserialstatus.utils.AppConfig
import org.json.JSONException
import org.json.JSONObject
import java.io.File

/**
 * Implements View.OnClickListener so the download icon can pass its taps to onClick.
 */
class VideoDetailActivity : AppCompatActivity(), View.OnClickListener {

    private var relatedRecyclerView: RecyclerView? = null
    private var videoView: VideoView? = null
    private var downloadImage: ImageView? = null
    var adLayout: LinearLayout? = null
    private var relatedVideos: ArrayList<HashMap<String, String>>? = null
    private var downloadManager: DownloadManager? = null
    /**
     * Starts at 0, and onClick sets it to 1. In state 1 the download receiver shares the file; in
     * any other state it only shows a toast.
     */
    var downloadState: Int = 0
    /**
     * Holds only the bare file name; the receiver rebuilds the full path from it, so the most
     * recent download decides which file gets shared.
     */
    var downloadedFileName: String? = null
    /**
     * onRequestPermissionsResult compares against this value so it reacts only to the request made
     * by this screen.
     */
    private val permissionRequestCode: Int = 111
    /**
     * Filled in onCreate; hasPermissions dereferences it with !!, so it must not run before
     * onCreate.
     */
    private var permissions: Array<String>? = null
    private var videoName: String? = null
    private var videoLink: String? = null
    private var videoId: String? = null
    var context: Context? = null
    private var downloadReceiver: BroadcastReceiver? = null

    /**
     * Saves the video into the configured folder on external storage, under a name built from the
     * current time in milliseconds. For example, 1234567 gives 1234567.mp4. That name is kept in
     * downloadedFileName so the receiver can find the file later.
     */
    private fun downloadVideo(url: String) {

        val file = File(Environment.getExternalStorageDirectory().path +
                "/${AppConfig.AdConfig.getFolderName()}")
        // The folder is created before enqueueing so the destination directory already exists.
        if (!file.exists()) {
            file.mkdirs()
        }

        val fileName: String = (System.currentTimeMillis().toString() + ".mp4")
        downloadedFileName = fileName.replace(" ".toRegex(), "")

        val downloadUrl = Uri.parse(url)
        val request = DownloadManager.Request(downloadUrl)
        // Allows Wi-Fi or mobile data, but the following call blocks the transfer while roaming.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE)
                .setAllowedOverRoaming(false)
                .setTitle(videoName)
                .setDescription(videoName)
                // A file URI in the app's folder: Android 10 and later refuse a public directory
                // that is not one of the standard ones.
                .setDestinationUri(Uri.fromFile(File(file, downloadedFileName)))
        // Marks the finished file as scannable, so media apps can list it.
        request.allowScanningByMediaScanner()
        // The system notification stays visible while downloading and after completion.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        // The safe call skips enqueueing without any message when downloadManager has not been set
        // yet.
        downloadManager?.enqueue(request)

    }

    /**
     * Posts an action such as "view" or "download" for the current videoId, and only when the
     * network is available. Both listeners are empty, so the response and any error are ignored.
     * Each call creates a new request queue.
     */
    private fun sendVideoAction(action: String) {

        if (AppConfig.AdConfig.isNetworkAvailable(context!!)) {

            val url = "${AppConfig.AdConfig.getBaseUrl()}" + "${AppConfig.AdConfig.getVideoActionPath()}"

            val params = HashMap<String, String>()
            params["action_status"] = action
            // Throws NullPointerException when the launching intent carried no videoId extra.
            params["video_id"] = videoId!!
            params["secure_token_key"] = AppConfig.AdConfig.getSecureToken()

            // The same url and params are passed twice: once to be kept in ActionRequest's own
            // fields, and once as the endpoint and body forwarded to ApiRequest.
            val jsonObjectRequest = ActionRequest(url, params, Request.Method.POST, url, params,
                    Response.Listener<JSONObject> { }, Response.ErrorListener { })

            // Turns off Volley's response cache for this request.
            jsonObjectRequest.setShouldCache(false)
            val requestQueue = Volley.newRequestQueue(context)
            requestQueue.add(jsonObjectRequest)

        }
    }

    /**
     * Posts the configured category name and gets back a "data" array. Each element becomes a map
     * of six string fields, and the list adapter is attached once the last element has been added.
     */
    private fun loadRelatedVideos() {

        val params = HashMap<String, String>()
        val url = AppConfig.AdConfig.getBaseUrl() + AppConfig.AdConfig.getRelatedVideosPath()
        params["category_name"] = AppConfig.AdConfig.getCategoryName()
        params["secure_token_key"] = AppConfig.AdConfig.getSecureToken()

        val jsonObjectRequest = object : ApiRequest(Request.Method.POST, url, params,
                Response.Listener<JSONObject> { response ->

                    try {
                        // A missing key or a non-array "data" throws JSONException, which is
                        // swallowed. Entries added before the error stay in relatedVideos, but the
                        // adapter is not attached.
                        val jArray = response.getJSONArray("data")
                        // A fresh list is made for every response, so a repeated call replaces the
                        // earlier results rather than adding to them.
                        relatedVideos = ArrayList<HashMap<String, String>>()

                        // With an empty array this is the range 0..-1, which runs no iterations.
                        for (i in 0..(jArray.length() - 1)) {
                            val jObject = jArray.getJSONObject(i)
                            val video = HashMap<String, String>()
                            video["videoId"] = jObject.getString("video_id")
                            video["VideoName"] = jObject.getString("video_disp_name")
                            video["VideoImage"] = jObject.getString("video_thumbnail")
                            video["VideoLink"] = jObject.getString("video_name")
                            video["view"] = jObject.getString("user_view")
                            video["download"] = jObject.getString("user_download")
                            relatedVideos?.add(video)

                            // With three elements the adapter is created when i is 2, after all
                            // three are in the list. An empty array never reaches this point, so
                            // the list stays without an adapter.
                            if (i == (jArray.length() - 1)) {
                                run {
                                    relatedRecyclerView?.let {
                                        val adapter = VideoListAdapter(context!!, relatedVideos!!)
                                        it.adapter = adapter
                                    }
                                }
                            }
                        }
                    } catch (e: JSONException) {
                    }
                }, Response.ErrorListener { })
        {
        }
        jsonObjectRequest.setShouldCache(false)
        // A new Volley queue is created here rather than shared with sendVideoAction.
        val requestQueue = Volley.newRequestQueue(context)
        requestQueue.add(jsonObjectRequest)

    }

    /**
     * The receiver reacts to every completed download in the system, not only the ones this screen
     * enqueued, until onDestroy unregisters it. It decides what to do from downloadState, which
     * onClick sets to 1.
     */
    private fun registerDownloadReceiver() {
        downloadReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                when (downloadState) {
                    1 -> {
                        // Rebuilds the path that downloadVideo wrote to. If that file does not
                        // exist yet, the broadcast is ignored without a toast.
                        val file = File(Environment.getExternalStorageDirectory().path +
                                "/${AppConfig.AdConfig.getFolderName()}" + "/$downloadedFileName")
                        if (!file.exists()) {
                            return;
                        }
                        // On API 24 and above this uses a content URI from FileProvider with the
                        // authority string from resources. Older versions get a plain file URI.
                        val path = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                            FileProvider.getUriForFile(this@VideoDetailActivity.context!!, getString(R.string.file_provider_authority), file)
                        } else {
                            Uri.parse(file.toURI().toString())
                        }
                        // WhatsApp Share
                        val share = Intent()
                        share.action = Intent.ACTION_SEND
                        // Limits the share to a single app package. If that app is not installed,
                        // startActivity throws ActivityNotFoundException, which is caught below
                        // and shown as a toast.
                        share.`package` = "com.whatsapp"
                        share.putExtra(Intent.EXTRA_STREAM, path)
                        share.type = "video/mp4"
                        // Lets the receiving app read the content URI without holding storage
                        // permission itself.
                        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        try {
                            startActivity(share)
                        } catch (ex: ActivityNotFoundException) {
                            Toast.makeText(applicationContext, "Whatsapp have not been installed.", Toast.LENGTH_SHORT).show()
                        }
                    }
                    else -> Toast.makeText(applicationContext, "Download Completed.", Toast.LENGTH_LONG).show()
                }
            }
        }
        // A system-wide broadcast, so downloads from other apps also reach this receiver.
        val intentFilter = IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        registerReceiver(downloadReceiver, intentFilter)
    }

    /**
     * Returns false at the first permission that is not granted, and true only when every entry in
     * permissions is granted.
     */
    private fun hasPermissions(): Boolean {
        for (permission in permissions!!) {
            if (ContextCompat.checkSelfPermission(context!!, permission) != PackageManager.PERMISSION_GRANTED)
                return false
        }
        return true
    }

    override fun onClick(v: View?) {
        // Only the download icon is handled; taps from any other view do nothing.
        when (v?.id) {
            R.id.imgDownload -> {
                // Set before the permission check so the receiver shares the file even when the
                // download starts later from onRequestPermissionsResult.
                downloadState = 1
                try {
                    if (hasPermissions()) {
                        Toast.makeText(applicationContext, resources.getString(R.string.download_start), Toast.LENGTH_LONG).show()
                        downloadVideo(videoLink!!)
                    } else {
                        // The answer arrives asynchronously in onRequestPermissionsResult with
                        // this request code.
                        ActivityCompat.requestPermissions(this, permissions!!, permissionRequestCode)
                    }
                } catch (e: Exception) {
                    Toast.makeText(applicationContext, "Download failed.", Toast.LENGTH_LONG).show()
                    return
                }
                // This runs after the try block, so the download action is reported even when
                // permission is still pending, but not when the download threw.
                sendVideoAction("download")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_detail)

        // context must be set before AppConfig.onPageShown and sendVideoAction below, both of which
        // dereference it with !!.
        context = this

        // Bundle Data
        videoName = intent.getStringExtra("VideoName")
        // Can be null when the extra is missing. onClick and onRequestPermissionsResult later
        // dereference it with !!.
        videoLink = intent.getStringExtra("VideoLink")
        videoId = intent.getStringExtra("videoId")

        // ActionBar
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setTitle(videoName)

        AppConfig.AdConfig.onPageShown(context!!)

        // Init Array
        permissions = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NETWORK_STATE)

        // Send Action
        sendVideoAction("view")

        // Init View
        relatedRecyclerView = findViewById(R.id.relatedRecyclerView)
        videoView = findViewById(R.id.VideoView)
        adLayout = findViewById(R.id.layoutAdv)
        downloadImage = findViewById(R.id.imgDownload)
        // Must be set before any download is enqueued, since downloadVideo reaches the manager
        // only through a safe call.
        downloadManager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

        // A failure while parsing or setting the URI is swallowed and leaves the player without a
        // source.
        try {
            val uri = Uri.parse(videoLink)
            videoView?.setVideoURI(uri)
        } catch (e: Exception) {
        }

        // Playback starts on its own once the player reports that it is prepared.
        videoView?.setOnPreparedListener(object : OnPreparedListener {
            override fun onPrepared() {
                videoView?.start()
            }
        })

        downloadImage?.setOnClickListener(this)

        // Lays the related videos out horizontally in a single row.
        val linearManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        relatedRecyclerView?.let {
            it.layoutManager = linearManager
            it.itemAnimator = DefaultItemAnimator()
        }
        // The receiver is registered here and unregistered in onDestroy, so the two calls stay
        // paired over the activity's lifetime.
        registerDownloadReceiver()
        loadRelatedVideos()

        // Facebook Add
        if (AppConfig.AdConfig.isNetworkAvailable(this)) {
            // Clears the container so only one banner is shown at a time.
            adLayout?.let { it.removeAllViews() }

            val adView = AdView(this, AppConfig.AdConfig.getFacebookBannerId(), AdSize.BANNER_HEIGHT_50)
            adLayout?.let { it.addView(adView) }
            adView.setAdListener(object : AdListener {
                // On any Facebook ad error the container is cleared and an AdMob smart banner
                // takes its place.
                override fun onError(ad: Ad, adError: AdError) {
                    // Ad error callback: fall back to an AdMob banner
                    adLayout?.let { it.removeAllViews() }
                    val adView2 = com.google.android.gms.ads.AdView(this@VideoDetailActivity)
                    adView2.setAdSize(com.google.android.gms.ads.AdSize.SMART_BANNER)
                    adView2.setAdUnitId(AppConfig.AdConfig.getAdmobBannerId())
                    adLayout?.let { it.addView(adView2) }
                    // An AdRequest built with the builder's default settings.
                    val request = AdRequest.Builder().build()
                    adView2.loadAd(request)
                }

                override fun onAdLoaded(ad: Ad) {
                    // Ad loaded callback
                }

                override fun onAdClicked(ad: Ad) {
                    // Ad clicked callback
                }

                override fun onLoggingImpression(ad: Ad) {
                    // Ad impression logged callback
                }
            })

            // Request an ad
            adView.loadAd()
        }

    }

    override fun onDestroy() {
        // Unregisters before super.onDestroy, matching the registration made in onCreate.
        unregisterReceiver(downloadReceiver)
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Each handled menu item returns true; any other item goes to the superclass.
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            R.id.rateus -> {
                val intent = Intent(Intent.ACTION_VIEW).apply {
                    // Opens the store page for this app's own package through a market URI.
                    data = Uri.parse("market://details?id=$packageName")
                }
                startActivity(intent)
                return true
            }
            R.id.privacy -> {
                val intent = Intent(applicationContext, PrivacyPolicyActivity::class.java)
                startActivity(intent)
                return true
            }
            R.id.reporvideo -> {
                // Passes the current videoId along so the report screen knows which video it is
                // about.
                val intent = Intent(context, ReportVideoActivity::class.java).apply {
                    putExtra("videoId", videoId)
                }
                startActivity(intent)
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == permissionRequestCode) {
            // This checks every permission again rather than reading grantResults. If any is still
            // missing, nothing is downloaded; the next tap on Download asks again.
            if (hasPermissions()) {
                Toast.makeText(applicationContext, "Download Started.", Toast.LENGTH_LONG).show()
                // Follows the same download path as onClick. The "download" action was already
                // reported by onClick after it requested permission, so it is not sent again here.
                downloadVideo(videoLink!!)
            } else {
                Toast.makeText(applicationContext, "Permission denied.", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Forwards method, endpoint, body and both listeners to ApiRequest. It also keeps the url and
     * params in private fields of its own.
     */
    private class ActionRequest(url: String, params: HashMap<String, String>, method: Int, endpoint: String,
                                body: Map<String, String>, listener: Response.Listener<JSONObject>,
                                errorListener: Response.ErrorListener) : ApiRequest(method, endpoint, body, listener, errorListener) {
        private val requestUrl = url
        private val requestParams = params
    }

}
