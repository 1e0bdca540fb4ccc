/*
 * Application object that sets up shared state at start: an image cache, the screen density, and,
 * on a ThreadpoolManager worker, a key load, content observers that trigger cloud sync and the
 * sync temp directories. Each change under the notes or tag URIs starts CloudSyncService with a
 * data type ("note" or "notetag") and a delay that is 0 in the foreground and 20000 otherwise. The
 * upload and download directories sit under the app's data directory; on each start they are
 * created if absent and then emptied.
 */
package com.example.android.notepad;

import android.app.Application;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;

import com.example.android.notepad.account.HwIdUtils;
import com.example.android.notepad.cloud.CloudSyncService;
import com.example.android.notepad.data.DBConstants;
import com.example.android.notepad.reminder.EncryptUtil;
import com.example.android.notepad.richedit.RTUtils;
import com.example.android.notepad.util.ImageCache;
import com.example.android.notepad.util.Log;
import com.example.android.notepad.util.NotesUtils;
import com.example.android.notepad.util.ThreadpoolManager;

import java.io.File;

public class HwNotePadApplication extends Application
{
  public static final String TAG = "HwNotePadApplication";
  private float density = 1.0F;
  private ImageCache imageCache = null;

  private void initCloudSync()
  {
    // No Handler is passed, so onChange is not posted to a looper; notifyForDescendants is true,
    // so changes to child URIs also trigger a sync.
    getContentResolver().registerContentObserver(DBConstants.NotesTable.CONTENT_URI, true, new ContentObserver(null)
    {
      @Override
      public void onChange(boolean selfChange, Uri uri, int userId)
      {
        Log.i("HwNotePadApplication", "CONTENT_URI on change " + selfChange + ", uri = " + uri + ", userId = " + userId);
        HwNotePadApplication.this.startSync("note");
      }
    });
    getContentResolver().registerContentObserver(DBConstants.NotesTable.TAG_URI, true, new ContentObserver(null)
    {
      @Override
      public void onChange(boolean selfChange, Uri uri, int userId)
      {
        Log.i("HwNotePadApplication", "TAG_URI on change " + selfChange + ", uri = " + uri + ", userId = " + userId);
        HwNotePadApplication.this.startSync("notetag");
      }
    });
  }

  private void startSync(String type)
  {
    Intent serviceIntent = new Intent(getApplicationContext(), CloudSyncService.class);
    serviceIntent.putExtra("EXTRA_DATA_TYPE", type);
    boolean fgRunning = NotesUtils.isRunningForeground(getApplicationContext());
    // sync right away while in the foreground, otherwise delay it
    int delayTime = 20000;
    if (fgRunning)
      delayTime = 0;
    serviceIntent.putExtra("delaytime", delayTime);
    startService(serviceIntent);
  }

  public void clearSyncDownloadDir()
  {
    File dir = getSyncDownloadDir();
    NotesUtils.clearDir(dir);
  }

  public void clearSyncTempDir()
  {
    // Upload is cleared before download; both just hand their fixed path to NotesUtils.clearDir.
    clearSyncUploadDir();
    clearSyncDownloadDir();
  }

  public void clearSyncUploadDir()
  {
    File dir = getSyncUploadDir();
    NotesUtils.clearDir(dir);
  }

  public float getDensity()
  {
    return this.density;
  }

  public File getSyncDownloadDir()
  {
    // Path is rebuilt on every call from dataDir, so no File is cached.
    return new File(getApplicationInfo().dataDir, "sync_download");
  }

  public File getSyncUploadDir()
  {
    return new File(getApplicationInfo().dataDir, "sync_upload");
  }

  public void initSyncTempDir()
  {
    File uploadDir = getSyncUploadDir();
    // mkdir is tried only when the directory is missing and creates a single level, relying on
    // dataDir existing; a failure is only logged, not thrown.
    if (!uploadDir.exists() && !uploadDir.mkdir())
      Log.w("HwNotePadApplication", "init sync temp dir failed");
    File downloadDir = getSyncDownloadDir();
    if (!downloadDir.exists() && !downloadDir.mkdir())
      Log.w("HwNotePadApplication", "init sync temp dir failed");
  }

  public ImageCache getImageCache()
  {
    return this.imageCache;
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    // Set on the main thread before the worker task is queued, so getImageCache returns a cache
    // once onCreate has run.
    this.imageCache = new ImageCache();
    Log.i("HwNotePadApplication", "init HwNotePadApplication");
    // Until onCreate runs, getDensity reports the 1.0 default.
    this.density = getResources().getDisplayMetrics().density;
    ThreadpoolManager.getInstance().execute(new Runnable()
    {
      @Override
      public void run()
      {
        // Runs in order: key first, then observers, then the temp dirs are made and emptied; since
        // this is off the main thread it may still be running after onCreate returns.
        EncryptUtil.getSecretKeyFromFile(HwNotePadApplication.this.getApplicationContext());
        HwNotePadApplication.this.initCloudSync();
        HwNotePadApplication.this.initSyncTempDir();
        HwNotePadApplication.this.clearSyncTempDir();
      }
    });
    RTUtils.init(getApplicationContext());
    HwIdUtils.loadAllowUseNetwork(this);
  }

  @Override
  public void onLowMemory()
  {
    super.onLowMemory();
  }

  @Override
  public void onTerminate()
  {
    super.onTerminate();
  }
}
