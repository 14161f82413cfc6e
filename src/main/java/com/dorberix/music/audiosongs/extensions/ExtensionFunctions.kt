/*
 * Holds helpers that screens use to show toasts, look up drawable and color resources by name,
 * parse Retrofit JSON bodies, handle storage permissions, download songs and rebuild the shared
 * song list. downloadSong checks the permission and rejects names that escape the download
 * folders. It then hands the request to DownloadManager. On completion it copies the file to the
 * shared download folder on newer Android, rescans with loadSongsFromStorage and notifies
 * OnSongDownloaded two seconds later. loadSongsFromStorage clears Constants.songsList and refills
 * it on a background thread under a mutex, then signals OnSongsLoaded.
 */
package com.dorberix.music.audiosongs.extensions

import android.Manifest
import android.app.Activity
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.FileUtils
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.dorberix.music.audiosongs.R
import com.dorberix.music.audiosongs.constants.Constants
import com.dorberix.music.audiosongs.enum_.DownloadType
import com.dorberix.music.audiosongs.model.download.DownloadModel

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import retrofit2.Response

fun showToast(context: Context, title: String) {
    Toast.makeText(context, title, Toast.LENGTH_SHORT).show()
}

/**
 * The drawable is found by its lowercased name in this package, so "Rock" resolves to a drawable
 * named rock.
 */
fun Context.setImage(drawableName: String, imageView: ImageView) {
    imageView.setImageDrawable(
        resources.getDrawable(
            resources.getIdentifier(
                drawableName.lowercase(Locale.ENGLISH), "drawable", packageName
            ), theme
        )
    )
}

/**
 * This uses the same lowercased-name lookup as setImage, but against color resources.
 */
fun Context.setBackgroundColor(backgroundColorName: String, view: View) {
    view.setBackgroundColor(
        ContextCompat.getColor(
            this,
            resources.getIdentifier(
                backgroundColorName.lowercase(Locale.ENGLISH), "color", packageName
            )
        )
    )
}

/**
 * The body is turned back into JSON text through string interpolation, and Gson maps that text
 * onto the reified class T.
 */
inline fun <reified T> Gson.getData(data: Response<JsonObject>): T {
    return fromJson("${data.body()}", T::class.java)
}

/**
 * Only write access is checked, and downloadSong uses the result as its gate.
 */
fun checkIfAlreadyHavePermission(activity: Activity): Boolean {
    return (ContextCompat.checkSelfPermission(
        activity, Manifest.permission.WRITE_EXTERNAL_STORAGE
    ) == PackageManager.PERMISSION_GRANTED)
}

/**
 * Read and write storage are requested together with request code 101, and the answer arrives
 * through the activity's permission result callback.
 */
fun requestForSpecificPermission(activity: Activity) {
    ActivityCompat.requestPermissions(
        activity, arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ), 101
    )
}


/**
 * The body runs in the activity's scope, so calls such as runOnUiThread and getExternalFilesDir
 * resolve against it. position and type play no part in the download and are handed back unchanged
 * to onSongDownloaded.
 */
fun downloadSong(
    activity: Activity,
    url: String,
    name: String,
    position: Int,
    onSongDownloaded: OnSongDownloaded?,
    type: DownloadType
): Unit = activity.run {

    // Without permission this call only asks for it and returns, so the caller must call
    // downloadSong again once access is granted.
    if (!checkIfAlreadyHavePermission(this)) {
        requestForSpecificPermission(this)
    }
    else {

        val fileName = "${name}.mp3"
        val appDownloadDir = getExternalFilesDir("download")
        // After canonicalising, the name must stay inside the shared download folder and, when it
        // exists, the app-specific one. For example, "../x" resolves to /storage/emulated/0/x.mp3,
        // which is outside download, so it is rejected.
        if (!isInsideFolder(File("/storage/emulated/0/download"), fileName) ||
            (appDownloadDir != null && !isInsideFolder(appDownloadDir, fileName))
        ) {
            runOnUiThread { showToast(this, "Invalid file name") }
            return@run
        }

        val path = "/storage/emulated/0/download/${name}.mp3"
        val songFile = File(path)

        // Any file already at the shared path counts as downloaded, whatever its size.
        if (songFile.exists()) {
            runOnUiThread { showToast(this, "Already Downloaded") }
        } else {
            val downloadManager = this.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            val uri = Uri.parse(url)
            val downloadRequest = DownloadManager.Request(uri).addRequestHeader(
                "x-rapidapi-host", "devru-raaga-v1.p.rapidapi.com"
            )
                .addRequestHeader("x-rapidapi-key", "YOUR_RAPIDAPI_KEY")
            downloadRequest.setTitle(name)
            downloadRequest.setDescription("Downloading")
            downloadRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            Constants.isDownloading = true
            Log.e("path_", "${getExternalFilesDir("download")?.path} thi")

            Log.e(
                "path_", "${getExternalFilesDir("download")?.path} this_"
            )
            // Above API 28 the target is the app-specific folder, and the receiver later copies
            // the file out. On API 28 and below, DownloadManager writes straight to the public
            // download folder.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                // Clear the app-specific download folder before downloading into it
                val fileToDelete =
                    getExternalFilesDir("download")!!.path
                val file = File(fileToDelete)

                if (file.isDirectory)
                    // Only direct children are removed, and a non-empty subfolder stays because
                    // File.delete does not remove it.
                    file.listFiles()!!.forEach {
                        it.delete()
                    }

                downloadRequest.setDestinationInExternalFilesDir(
                    applicationContext, "download", "${name}.mp3"
                )
            } else {
                downloadRequest.setDestinationInExternalPublicDir(
                    "download", "${name}.mp3"
                )
            }

            // This receiver has no download-ID filter; it unregisters itself on the first completed
            // download, so each download's receiver runs once.
            registerReceiver(object : BroadcastReceiver() {
                override fun onReceive(ctxt: Context, intent: Intent) {
                    unregisterReceiver(this)
                    // On API 29 and up the download lands in the app-specific folder and this copy
                    // puts it in the shared download folder, where loadSongsFromStorage scans.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                        // Copy the finished file from the app-specific folder to the public download folder
                        if (File(
                                getExternalFilesDir("download"), "${name}.mp3"
                            ).exists()
                        ) {

                            // The copy runs only if the app-specific file exists. FileOutputStream
                            // overwrites any public file of the same name.
                            val `in` = FileInputStream(
                                File(getExternalFilesDir("download"), "${name}.mp3")
                            )

                            val out = FileOutputStream(
                                File("/storage/emulated/0/download", name + ".mp3")
                            )

                            // android.os.FileUtils.copy exists from API 29, which matches the
                            // version check that guards this block.
                            FileUtils.copy(`in`, out)
                            `in`.close()
                            out.close()
                        }
                    }

                    // The shared folder is rescanned without a listener, so the new song appears
                    // in Constants.songsList once the background scan finishes.
                    loadSongsFromStorage(null)
                    // The callback waits 2000 ms on the receiver's looper to give the asynchronous
                    // rescan time to finish. It does not wait on the scan itself.
                    Handler(Looper.myLooper()!!).postDelayed({
                        onSongDownloaded?.songDownloaded(name, position, type)
                    }, 2000)


                }
            }, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
            // Because the receiver is registered before enqueueing, a listener is already in place
            // when the completion broadcast arrives.
            downloadManager.enqueue(downloadRequest)
            // Downloads that finished or failed are counted only for the log, and the cursor is
            // closed straight away.
            val query = DownloadManager.Query()
            query.setFilterByStatus(
                DownloadManager.STATUS_FAILED or
                        DownloadManager.STATUS_SUCCESSFUL
            )
            val cur = downloadManager.query(query)
            Log.e("this_", "count ${cur.count}")
            cur.close()


        }
    }
}


/**
 * Both paths are canonicalised, which resolves .. and symlinks. The trailing separator stops a
 * sibling such as download2 from passing as inside download.
 */
private fun isInsideFolder(base: File, child: String): Boolean {
    val basePath = base.canonicalPath + File.separator
    return File(base, child).canonicalPath.startsWith(basePath)
}

/**
 * Every call to loadSongsFromStorage shares this mutex, so scans never interleave their clear and
 * add steps on Constants.songsList.
 */
private val scanning = Mutex()

/**
 * The function returns at once because the scan runs in a new coroutine on the default dispatcher.
 * As a result, the listener is called from a background thread.
 */
fun loadSongsFromStorage(onSongsLoaded: OnSongsLoaded?) {

    CoroutineScope(Dispatchers.Default).launch {
        // Scans run one at a time. The list is cleared before the scan, so readers may briefly see
        // it empty or partly filled while the scan runs on a background thread.
        scanning.withLock {
            Constants.songsList.clear()
            val file = File("/storage/emulated/0/download/")
            loadSongs(file, onSongsLoaded)
        }
    }
}

// Recursively collects non-empty .mp3 files into Constants.songsList
private suspend fun loadSongs(dir: File, onSongsLoaded: OnSongsLoaded?): Boolean {

    // A folder that cannot be listed returns here without calling the listener.
    val files = dir.listFiles() ?: return true
    for (file in files) {

        if (file.isDirectory) {
            // Subfolders whose names contain Android are skipped unless they also contain
            // PhotoConverter. Nested calls pass null so that only the top-level call reports.
            if (file.name.contains("PhotoConverter") || !file.name.contains("Android")) {
                loadSongs(file, null)
            }
        } else {
            // Zero-length files are left out, and the extension match is case-sensitive, so a .MP3
            // file is skipped.
            if (file.name.endsWith(".mp3") && file.length() > 0) {
                val model = DownloadModel(
                    path = file.path,
                    name = file.name,
                    albumName = "Unknown Album"
                )
                Constants.songsList.add(model)
            }
        }
    }

    Log.e("this_", "size " + Constants.songsList.size)
    // This runs once per call that has a listener, after its own folder and every nested folder
    // are done.
    onSongsLoaded?.allSongsLoaded()

    // The result is always true.
    return true
}

/**
 * The intent opens the store listing for this app's own package name.
 */
fun rateUsPlayStore(context: Context) = with(context) {
    startActivity(
        Intent(
            Intent.ACTION_VIEW,
            Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
        )
    )
}

fun shareApplication(context: Context) = with(context) {
    // Any exception while building or starting the share chooser is printed and swallowed, so the
    // caller sees no error.
    try {
        val shareText = resources.getString(R.string.shareApp) +
                " https://play.google.com/store/apps/details?id=" + packageName
        val myIntent = Intent()
        myIntent.action = Intent.ACTION_SEND
        myIntent.putExtra(Intent.EXTRA_TEXT, shareText)
        myIntent.type = "text/plain"
        startActivity(Intent.createChooser(myIntent, "Share text to.."))
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
