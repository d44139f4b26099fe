/*
 * Plays a queue of MediaPlayInfo programs through ExoPlayer classes, as an IPlayer implementation.
 * Programs arrive through preload, start and popAll. Each one is added to preloadList and given a
 * matching entry in mediaSource, and the code treats an index in one as naming the same program in
 * the other. Most control calls post their work to xPlayerHandler, while player and source
 * callbacks turn state changes into numbered status and event reports on currentInfo for the
 * BaseStatusListener. The player is built lazily by play, which first needs a display surface from
 * bindSurfaceView or the surface callback.
 */
package com.ixraren.ottplayer.player.instance;

import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ab;
import com.google.android.exoplayer2.ac;
import com.google.android.exoplayer2.ad;
import com.google.android.exoplayer2.extractor.e_2;
import com.google.android.exoplayer2.g;
import com.google.android.exoplayer2.s;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.h;
import com.google.android.exoplayer2.source.hls.j;
import com.google.android.exoplayer2.source.p;
import com.google.android.exoplayer2.source.r;
import com.google.android.exoplayer2.source.v;
import com.google.android.exoplayer2.t;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.m;
import com.google.android.exoplayer2.util.ae;
import com.google.android.exoplayer2.video.e;
import com.google.android.exoplayer2.video.f;
import com.ixraren.protocols.iplayer.BaseStatusListener;
import com.ixraren.protocols.iplayer.EventEnu;
import com.ixraren.protocols.iplayer.IPlayer;
import com.ixraren.protocols.iplayer.IResizeModeView;
import com.ixraren.protocols.iplayer.MediaPlayInfo;
import com.ixraren.protocols.iplayer.MediaType;
import com.ixraren.protocols.iplayer.RatioSurfaceView;
import com.ixraren.protocols.iplayer.RatioTextureView;
import com.ixraren.protocols.iplayer.StatesEnu;
import com.ixraren.protocols.iplayer.SurfaceEventCallback;
import com.ixraren.protocols.utils.LogUtils;
import com.ixraren.protocols.utils.ReflectUtil;
import com.ixraren.protocols.utils.cloudytrace.CloudyTraceUtil;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;

public class XPlayerImp extends IPlayer {

  /**
   * OkHttp client from CloudyTraceUtil, handed to the factory that buildMediaSource uses for
   * type-2 sources.
   */
  private OkHttpClient client = CloudyTraceUtil.getOkHttpClient2();
  /**
   * Receives every status and event report; it may be null, and then the notify methods log the
   * gap and drop the report.
   */
  private volatile BaseStatusListener listener;
  /**
   * Monitor for the surface hand-off: initXplayer waits on it for up to 3 seconds, and the surface
   * callback's onCreate stores the surface and notifies under it.
   */
  private Object lock = new Object();
  /**
   * Held by destroy for its whole teardown and by preload while it posts, so these two steps do
   * not interleave with each other.
   */
  private Object playerLock = new Object();
  /**
   * Created by the popAll branch of addMediaSource and registered on mediaSource; destroy passes
   * it back to mediaSource.a during teardown.
   */
  private v mediaSourceEventListener;
  private t.a_2 playEventListener;
  /**
   * Zero until the current program first reaches state 3 with playWhenReady true; buffering, seek
   * and seek-processed events are only sent while it is above zero.
   */
  private AtomicInteger readyCount = new AtomicInteger();
  private AtomicInteger prepareCount = new AtomicInteger();
  /**
   * Starts at 1, so a ready state does not report status 5 until start, resume or the error path
   * of remove sets it to 0; that report then raises it back to 1.
   */
  private AtomicInteger startCount = new AtomicInteger(1);
  /**
   * Surface or SurfaceHolder from the bound view or the surface callback; null until one is
   * created and again after onDestroy clears it.
   */
  private volatile Object surface;
  private IResizeModeView<SurfaceHolder> displayView;
  /**
   * Indexes here are read as matching preloadList indexes, for example in
   * onMediaSourceListLoadStart, so every add and removal is done on both at the same position.
   */
  private volatile h mediaSource = new h();
  /**
   * Set from the player's load-complete callback and cleared to -1 by setFirstIDR once it has been
   * used; -1 means no measurement is pending.
   */
  private volatile long mediaListLoadedTime = -1L;
  /**
   * Set by the load-start callback and reset to -1 after a completion is measured, so a second
   * completion without a new start is ignored.
   */
  private volatile long mediaListLoadStartTime = -1L;
  private volatile ac player;
  /**
   * Milliseconds from media list load start to completion for the current program; -1 when
   * unknown.
   */
  public volatile long mediaFileLoadTimeMs = -1L;
  /**
   * Value of player.g() minus mediaListLoadedTime, in the same units; -1 when unknown.
   */
  public volatile long firstIDRLoadtimeMs = -1L;
  /**
   * Last position computed by getPosition, in seconds; it is returned unchanged while the program
   * is not counted as playing.
   */
  private volatile int pos;
  /**
   * Programs currently queued, in the order their entries were given to mediaSource; currentInfo
   * is normally one of them.
   */
  private volatile LinkedList<MediaPlayInfo> preloadList = new LinkedList<>();
  private int bufferPercent;
  private volatile boolean destroyed;
  /**
   * Registered on the bound view by bindSurfaceView; it reaches this player only through a weak
   * reference.
   */
  private SurfaceEventCallback surfaceEventCallback = new SurfaceEventCallback() {
    private WeakReference<XPlayerImp> weakImp = new WeakReference<>(XPlayerImp.this);

    @Override
    public void onDestroy(Object surfaceTarget) {
      // Nothing to clear when the player has gone or no surface is stored.
      if (weakImp == null || weakImp.get() == null || weakImp.get().surface == null) {
        logger_d("SurfaceEventCallback", "surface-- on onDestroy  with surface is null");
        logger_d("onDestroy", "surface-- with thread" + Thread.currentThread().getId());
        return;
      }
      synchronized (weakImp.get().surface) {
        logger_d("SurfaceEventCallback", "surface-- on onDestroy syn surface start-");
        if (weakImp.get() != null) {
          weakImp.get().surface = null;
        }
        logger_d("SurfaceEventCallback", "surface-- on onDestroy syn surface finish-");
      }
      logger_d("onDestroy", "surface-- with thread" + Thread.currentThread().getId());
    }

    @Override
    public void onChange(Object surfaceTarget, int width, int height) {
      logger_d("SurfaceEventCallback",
          "x_surfaceChanged in thread " + Thread.currentThread().getId() + ",width w:" + width
              + ",h:" + height + ",format:");
      if (weakImp.get() == null || weakImp.get().player == null || weakImp.get().currentInfo == null) {
        return;
      }
      // Records the new surface size on the current program and reports it as event 8 before any
      // re-attach.
      weakImp.get().currentInfo.w = width;
      weakImp.get().currentInfo.h = height;
      onEventCallback(8, currentInfo);
      // The surface is passed to the player again only while status is 5 or 7, the values set on
      // the ready path and by pause.
      if (weakImp.get().currentInfo.status == 5
          || weakImp.get().currentInfo.status == 7) {
        if (surfaceTarget instanceof Surface) {
          weakImp.get().player.a((Surface) surfaceTarget);
          logger_d("SurfaceEventCallback",
              "on surface change,do setdisplay");
        } else if (surfaceTarget instanceof SurfaceHolder) {
          weakImp.get().player.a((SurfaceHolder) surfaceTarget);
          logger_d("SurfaceEventCallback",
              "on surface change,do setdisplay");
        }
      }
    }

    @Override
    public void onCreate(Object surfaceTarget) {
      // Storing the surface and calling notify under lock wakes initXplayer if it is blocked in
      // lock.wait.
      synchronized (lock) {
        logger_d("SurfaceEventCallback",
            "surface-- on create syn surface start-- in Thread " + Thread.currentThread().getName());
        if (weakImp.get() != null) {
          weakImp.get().surface = surfaceTarget;
          lock.notify();
        }
        logger_d("SurfaceEventCallback", "surface-- on create syn surface finish-");
      }
    }
  };
  /**
   * Bound to the looper of the thread that constructs this object; the tasks posted below run
   * there one after another in posting order.
   */
  private Handler xPlayerHandler = new Handler(Looper.myLooper());

  public XPlayerImp() {
    Collections.synchronizedCollection(preloadList);
  }

  @Override public void setListener(BaseStatusListener listener) {
    this.listener = listener;
  }

  /**
   * Resets counters through doCleanUp, builds a new player when none exists or destroy ran since,
   * then hands playWhenReady to doPlay; preload passes false here.
   */
  private void play(final boolean playWhenReady) {
    logger_d("play()", "x play() invoked " + "info = " + currentInfo.toString());
    doCleanUp();
    // The destroyed flag forces a fresh player after destroy even though the old reference is
    // still set.
    if (player == null || destroyed) {
      destroyed = false;
      player = initXplayer();
    }
    // initXplayer returns null when no surface arrived in time or a texture view is refused, and
    // doPlay is then skipped.
    if (player == null) {
      logger_e("play()", "the player instance is still null,create failed!(the surface maybe null)");
    } else {
      doPlay(playWhenReady);
    }
  }

  private ac initXplayer() {
    synchronized (lock) {
      logger_d("initXplayer()", "surface start");
      // The bound view's current target is taken first, so no wait is needed when it already has
      // one.
      if (surface == null && displayView != null) {
        surface = displayView.getSurfaceTarget();
      }
      if (surface == null) {
        try {
          logger_d("initXplayer()",
              "surface-- is not created yet,surface is not ready,waiting...");
          // Waits up to 3000 ms for onCreate to notify; a wake-up and a timeout both fall through
          // to the null check below.
          lock.wait(3000L);
        } catch (InterruptedException e) {
          logger_e("initXplayer()",
              "x_surface is not created yet,surface is not ready,waiting..finished.");
          com.google.a.a.a.a.a.a_2.a(e);
        }
      }
      // Timeout path: reports status 2 with what 138 to the listener and returns null without
      // building a player.
      if (surface == null) {
        logger_e("ENGINE--", "surface create timeout with displayView:" + displayView);
        if (listener != null && currentInfo != null) {
          currentInfo.what = 138;
          currentInfo.status = 2;
          notifyStatusChange(listener, currentInfo);
        }
        return null;
      } else {
        logger_d("initXplayer()", "surface is ready");
      }
    }
    // Player construction runs outside lock and uses the bound view's context, so displayView must
    // already be set by bindSurfaceView.
    com.google.android.exoplayer2.trackselection.a_2.a_3 trackSelectionFactory =
        new com.google.android.exoplayer2.trackselection.a_2.a_3();
    DefaultTrackSelector selector = new DefaultTrackSelector(trackSelectionFactory);
    player = g.a(displayView.getView().getContext(), selector);
    player.a(1F);//make sure the player's volume is normal
    logger_d("initXPlayer()", "create new xplayer");
    // The display target is chosen by view kind: a RatioTextureView or RatioSurfaceView is passed
    // as itself, otherwise the stored surface if it is a SurfaceHolder, else null.
    if (displayView instanceof RatioTextureView) {
      // Below API 14 a texture view is refused and null is returned.
      if (Build.VERSION.SDK_INT >= 14) {
        player.a((TextureView) displayView);
      } else {
        logger_e("initXplayer",
            "the android platform is not support texture view, use surface view instead");
        return null;
      }
    } else if (displayView instanceof RatioSurfaceView) {
      player.a((SurfaceView) displayView);
    } else {
      player.a((surface instanceof SurfaceHolder) ? (SurfaceHolder) surface : null);
    }
    player.a(new com.google.android.exoplayer2.util.h(selector));
    player.a(ab.b);
    return player;
  }

  /**
   * Hands mediaSource to the player and passes playWhenReady on; an empty URL is reported instead
   * as what 145 with event 10 and the player is left untouched.
   */
  private void doPlay(boolean playWhenReady) {
    // DRM programs play from drmPlayUrl, all others from url.
    String url = currentInfo.isDrm ? currentInfo.drmPlayUrl : currentInfo.url;
    if (TextUtils.isEmpty(url)) {
      currentInfo.what = 145;
      onEventCallback(10, currentInfo);
    } else {
      // The status listener object is built once and then registered on each call, after a fresh
      // player is created as well.
      setPlayerStatusListener();
      resetFirstIDR();
      // Resetting readyCount means the next ready state sends event 0 again, and buffering events
      // are held back until it has.
      readyCount.set(0);
      player.a(mediaSource);
      // A speed above 1 is applied again only for VOD programs whose source type is not 1.
      if (currentInfo.program.playbackSpeed > 1 && currentInfo.mediaType == MediaType.VOD && currentInfo.program.getSourceType() != 1) {
        setPlaybackSpeed(currentInfo.program.playbackSpeed);
      }
      logger_v("doPlay","playbackSpeed is " + currentInfo.program.playbackSpeed);
      logger_d("doPlay", ",setPlayWhenReady:" + playWhenReady);
      player.b(playWhenReady);
    }
  }

  /**
   * Marks both load-time measures as unknown before the next program is measured.
   */
  private void resetFirstIDR() {
    firstIDRLoadtimeMs = -1L;
    mediaFileLoadTimeMs = -1L;
  }

  /**
   * Adds info to preloadList and builds a matching source entry. An empty source is rebuilt around
   * info alone; with popAll every program queued after currentInfo is dropped and the swap to info
   * waits for a completed load; otherwise info is appended and reported as status 3.
   */
  private void addMediaSource(final MediaPlayInfo info, final boolean popAll) {
    logger_i("addMediaSource",
        "add program(" + info.hashCode() + ")" + "url:" + info.program.url + ",popAll:" + popAll);
    final String url = info.isDrm ? info.drmPlayUrl : info.url;
    // Empty or absent source: a new one holds only this program. loop is read from currentInfo's
    // program here, and startPos counts only for VOD, 0 otherwise.
    if (mediaSource == null || mediaSource.e() == 0) {
      preloadList.offer(info);
      mediaSource =
          new h(false, new com.google.android.exoplayer2.source.t[]{
              buildMediaSource(Uri.parse(url), getExtensionStr(url),
                  currentInfo.program.loop,
                  info.mediaType == MediaType.VOD ? info.startPos.getValue() : 0)});
      logger_v("addMediaSource", "one add source:" + url + ",len:" + mediaSource.e());
      info.status = 3;
      notifyStatusChange(listener, info);
    } else {
      if (popAll) {
        int currentInfoIndex = preloadList.indexOf(currentInfo);
        logger_v("addMediaSource",
            "change ft," + (player == null ? "remove all the pending programs " + ":source_size:"
                + mediaSource.e() + ",preload_size:" + preloadList.size() + ",playerWindowIndex:0"
                : "remove all the pending programs " + ":source_size:" + mediaSource.e()
                    + ",preload_size:" + preloadList.size() + ",playerWindowIndex:" + "period:"
                    + player.n() + ",window:" + player.o() + ",currentInfoIndex:" + currentInfoIndex
                    + ",currentInfo:" + currentInfo.hashCode() + ",tartgetInfo:" + info.hashCode()));
        if (currentInfoIndex == -1) {
          LogUtils.e("MP--", "The info is not match,change ft abort..."
              + currentInfo.hashCode()
              + ",targetHash:"
              + info.hashCode());
        }
        // Walks from the tail down to the entry just after currentInfo, giving the same index to
        // preloadList and mediaSource. With [A, B, C] and currentInfo A at 0 it takes 2 then 1,
        // leaving [A]; if currentInfo is absent the loop does not run.
        for (int i = preloadList.size() - 1; i != currentInfoIndex && currentInfoIndex >= 0; i--) {
          MediaPlayInfo removedInfo = preloadList.remove(i);
          LogUtils.d("MP--", "REMOVE  INFO for:" + removedInfo.hashCode());
          // Each dropped program is reported as status 6 with stopType CHANGE_FT.
          removedInfo.status = 6;
          removedInfo.stopType = IPlayer.StopType.CHANGE_FT;
          mediaSource.a(i);
          logger_i("addMediaSource",
              "change ft,remove all the pending programs :source_size:"
                  + mediaSource.e()
                  + ",preload_size:"
                  + preloadList.size()
                  + ",remove program("
                  + removedInfo.hashCode()
                  + "),url:"
                  + removedInfo.program.url);
          notifyStatusChange(listener, removedInfo);
        }
        // info now follows currentInfo, for example [A, T].
        preloadList.offer(info);
        Handler handler = new Handler();
        final com.google.android.exoplayer2.source.t target =
            (j) buildMediaSource(Uri.parse(url), getExtensionStr(url), info.program.loop,
                info.mediaType == MediaType.VOD ? info.startPos.getValue() : 0);
        // This listener performs the switch to info when a load completes; its other callbacks
        // only log.
        mediaSourceEventListener = new v() {
          @Override
          public void onMediaPeriodCreated(int windowIndex,
              com.google.android.exoplayer2.source.t.b_2 mediaPeriodId) {
            logger_d("MediaSourceEvent", "onMediaPeriodCreated,windowIndex" + windowIndex);
          }

          @Override
          public void onMediaPeriodReleased(int windowIndex,
              com.google.android.exoplayer2.source.t.b_2 mediaPeriodId) {
            logger_d("MediaSourceEvent",
                "onMediaPeriodReleased,windowIndex" + windowIndex + ",preload:" + preloadList
                    .size());
          }

          @Override
          public void onLoadStarted(int windowIndex,
              @Nullable com.google.android.exoplayer2.source.t.b_2 mediaPeriodId,
              v.b_2 loadEventInfo, v.c_2 mediaLoadData) {
            logger_v("MediaSourceEvent",
                "onLoadStarted,windowIndex" + windowIndex + ",url:" + loadEventInfo.a.a);
          }

          @Override
          public void onLoadCompleted(int windowIndex,
              @Nullable com.google.android.exoplayer2.source.t.b_2 mediaPeriodId,
              v.b_2 loadEventInfo, v.c_2 mediaLoadData) {
            logger_v("MediaSourceEvent",
                "onLoadCompleted :" + "window index:" + windowIndex + ",type:" + mediaLoadData.a
                    + ",trackFormat:" + mediaLoadData.c + "data_url:" + loadEventInfo.a.a
                    + ",mediaSourceSize:" + mediaSource.e() + ",preloadSize:" + preloadList.size());
            // Passes itself to mediaSource.a, reports currentInfo as status 6 with CHANGE_FT,
            // removes it from preloadList and seeks into the loaded window at info's start
            // position times 1000. It then passes the index before target to mediaSource.a; with
            // [A, T] target is at 1, so index 0, the same entry just removed from preloadList.
            if (popAll) {
              mediaSource.a(this);
              currentInfo.status = 6;
              currentInfo.stopType = IPlayer.StopType.CHANGE_FT;
              preloadList.remove(currentInfo);
              logger_i("MP--", "REMOVE  INFO completed:" + currentInfo.hashCode());
              logger_i("hash_code--,drain all",
                  "c_h:" + currentInfo.hashCode() + ",info_hash:" + info.hashCode());
              notifyStatusChange(listener, currentInfo);
              player.a(windowIndex, info.startPos.getValue() * 1000);
              int targetIndex = mediaSource.b(target);
              mediaSource.a(targetIndex - 1);
              // currentInfo is not reassigned here; info is reported as status 4 and event 2 with
              // splts in seconds.
              info.status = 4;
              info.splts = System.currentTimeMillis() / 1000;
              info.event = 2;
              try {
                Thread.sleep(3000);
              } catch (InterruptedException e) {
                com.google.a.a.a.a.a.a_2.a(e);
              }
              notifyEventChange(listener, info);
              logger_i("hash_code--",
                  "i_h:" + info.hashCode() + ",medisSoueceSize:" + mediaSource.e() + ",preloadSize:"
                      + preloadList.size());
            }
          }

          @Override
          public void onLoadCanceled(int windowIndex,
              @Nullable com.google.android.exoplayer2.source.t.b_2 mediaPeriodId,
              v.b_2 loadEventInfo, v.c_2 mediaLoadData) {
            logger_d("MediaSourceEvent", "onLoadCanceled,on media source prepared:"
                + windowIndex
                + ",url:"
                + loadEventInfo.a.a
                + ",preloadListSize:"
                + preloadList.size());
          }

          @Override
          public void onLoadError(int windowIndex,
              @Nullable com.google.android.exoplayer2.source.t.b_2 mediaPeriodId,
              v.b_2 loadEventInfo, v.c_2 mediaLoadData, IOException error, boolean wasCanceled) {
            logger_e("MediaSourceEvent",
                "onLoadError,windowIndex:" + windowIndex + ",url:" + loadEventInfo.a.a
                    + ",wasCanceled:" + wasCanceled);
          }

          @Override
          public void onReadingStarted(int windowIndex,
              com.google.android.exoplayer2.source.t.b_2 mediaPeriodId) {
            logger_d("MediaSourceEvent", "onReadingStarted,windowIndex:" + windowIndex);
          }

          public void onUpstreamDiscarded(int windowIndex,
              com.google.android.exoplayer2.source.t.b_2 mediaPeriodId,
              v.c_2 mediaLoadData) {
          }

          @Override
          public void onDownstreamFormatChanged(int windowIndex,
              @Nullable com.google.android.exoplayer2.source.t.b_2 mediaPeriodId,
              v.c_2 mediaLoadData) {
          }
        };
        mediaSource.a(handler, mediaSourceEventListener);
        mediaSource.a(target);
        logger_v("addMediaSource",
            " add source,pop all,true" + url + ",len:" + mediaSource.e() + ",preload_size:"
                + preloadList.size());
      } else {
        // Plain append: info goes after the existing queue and is reported as status 3.
        preloadList.offer(info);
        mediaSource
            .a(buildMediaSource(Uri.parse(url), getExtensionStr(url), info.program.loop,
                info.mediaType == MediaType.VOD ? info.startPos.getValue() : 0));
        logger_v("addMediaSource",
            " add source,pop all ,false" + url + ",len:" + mediaSource.e() + ",preload_size:"
                + preloadList.size());
        info.status = 3;
        notifyStatusChange(listener, info);
      }
    }
  }

  /**
   * Clears counters and load measures before a new play; lastPauseMts is set to the current time
   * in whole seconds.
   */
  private void doCleanUp() {
    String func = "doCleanUp()";
    logger_d(func, "");
    readyCount.set(0);
    prepareCount.set(0);
    lastPauseMts = (int) (System.currentTimeMillis() / 1000);
    resetFirstIDR();
  }

  public String getExtensionStr(String url) {
    return url.contains("?") ? url.substring(0, url.lastIndexOf("?")) : url;
  }

  /**
   * Does nothing without a player. Builds parameters from the speed and 1f, keeps the speed on the
   * program so doPlay can apply it again, then passes true to player.b.
   */
  @Override public void setPlaybackSpeed(float playbackSpeed) {
    if (player != null ) {
      logger_d("setPlaybackSpeed", "xPlayer set playback speed = " + playbackSpeed);
      s parameters = new s(playbackSpeed, 1f);
      currentInfo.program.playbackSpeed = playbackSpeed;
      player.a(parameters);
      player.b(true);
    }
  }

  /**
   * Runs on xPlayerHandler. Ignored while status is 6 or 2; otherwise passes false to player.b,
   * reports status 7 and records lastPauseMts in seconds.
   */
  @Override public void pause() {
    xPlayerHandler.post(new Runnable() {
      @Override public void run() {
        String methodName = "pause()";
        logger_d(methodName, "pause invoke");
        if (player == null) {
          logger_d(methodName, "XPlayer pause with player  null");
        } else if (currentInfo.status != 6
            && currentInfo.status != 2) {
          logger_d(methodName, "pause() setPlayWhenReady:false");
          player.b(false);
          currentInfo.status = 7;
          notifyStatusChange(listener, currentInfo);
          lastPauseMts = (int) (System.currentTimeMillis() / 1000);
        } else {
          logger_d(methodName, "current program is stopped,invalid action");
        }
      }
    });
  }

  /**
   * Setting startCount to 0 lets the next ready state with playWhenReady report status 5 again,
   * since pause left the status at 7.
   */
  @Override public void resume() {
    xPlayerHandler.post(new Runnable() {
      @Override public void run() {
        String methodName = "resume()";
        logger_d(methodName, "resume invoke");
        if (player != null) {
          startCount.set(0);
          logger_d("pause()", "pause() setPlayWhenReady:true");
          player.b(true);
        } else {
          logger_d(methodName, "XPlayer resume fail with player null");
        }
      }
    });
  }

  /**
   * Skipped without a player or program, or when status is already 1 or 6; otherwise reports
   * status 6 with removeType, which may be null.
   */
  @Override public void stop(final StopType removeType) {
    xPlayerHandler.post(new Runnable() {
      @Override public void run() {
        if (player == null
            || currentInfo == null
            || currentInfo.status == 1
            || currentInfo.status == 6) {
          logger_d("stop()", "player is "
              + player
              + " OR status is invalid,aborting stop action,with status:"
              + currentInfo.status);
        } else if (currentInfo != null) {
          // Duration and position are captured first so the status-6 report carries their final
          // values.
          currentInfo.duration = getDuration();
          currentInfo.currentPos = getPosition();
          logger_d("stop()", "stop: " + (removeType == null ? "" : removeType.name()));
          currentInfo.stopType = removeType;
          player.b();
          currentInfo.status = 6;
          notifyStatusChange(listener, currentInfo);
        }
      }
    });
  }

  @Override public void remove(final MediaPlayInfo playInfo, final StopType type) {
    xPlayerHandler.post(new Runnable() {
      @Override public void run() {
        String func = "remove";
        logger_d(func, "invoke with stopType:" + playInfo.toString());
        if (player != null) {
          readyCount.set(0);
          // Status 2 path: drops entries from the head of both queues, hands mediaSource to the
          // player again with false, and reports playInfo as status 6 with the given type.
          if (playInfo.status == 2) {
            logger_d(func, "current program is on error,do reset");
            int indexOfForRemove = preloadList.indexOf(playInfo);
            for (int i = 0; i <= indexOfForRemove; i++) {
              preloadList.remove(i);
              mediaSource.a(i);
            }
            // startCount 0 lets the next ready state report status 5 for whatever plays next.
            startCount.set(0);
            resetFirstIDR();
            player.a(mediaSource);
            logger_d(func, "playInfo error setPlayWhenReady:false");
            player.b(false);
            playInfo.stopType = type;
            playInfo.status = 6;
            notifyStatusChange(listener, playInfo);
          } else {
            if (player.a()) {//judge whether has next
              logger_d(func, "has next setPlayWhenReady:false");
              player.b(false);
              // Moves to the program after playInfo at its start position times 1000 for VOD, 0
              // otherwise, then passes player.d() to mediaSource.a and removes playInfo from
              // preloadList. If playInfo is missing or last, it logs and returns without any
              // status report.
              int current = preloadList.indexOf(playInfo);
              if (current != -1 && preloadList.size() > current + 1) {
                int nextIndex = preloadList.indexOf(playInfo) + 1;
                MediaPlayInfo next = preloadList.get(nextIndex);
                player.a(player.c(),
                    next.mediaType == MediaType.VOD ? next.startPos.getValue() * 1000 : 0);
                mediaSource.a(player.d());
                preloadList.remove(playInfo);
                LogUtils.e("MP--", "REMOVE  INFO remove:" + playInfo.hashCode());
                logger_d("remove()",
                    "prepare next," + "currentSourceSize:" + mediaSource.e()
                        + ",currentWindowIndex:" + player.o());
              } else {
                LogUtils.e("MP--",
                    "preload list not match exception,with current:"
                        + current
                        + ",preloadlist:"
                        + preloadList.size());
                return;
              }
            } else {
              // Otherwise: calls player.b(), empties preloadList and calls mediaSource.d() before
              // reporting playInfo as status 6.
              player.b();
              preloadList.clear();
              mediaSource.d();
              logger_d("remove()", "prepare next ," + "reach the end");
            }
            playInfo.status = 6;
            notifyStatusChange(listener, playInfo);
          }
        }
      }
    });
  }

  /**
   * Builds the player and video listeners that translate playback callbacks into status and event
   * reports for currentInfo.
   */
  private void setPlayerStatusListener() {
    if (playEventListener == null) {
      playEventListener = new t.a_2() {

        @Override
        public void onTimelineChanged(ad timeline, @Nullable Object manifest, int reason) {
          logger_d("onTimelineChanged()",
              "XPlayer playStatus " + "onTimelineChanged,windowIndex:" + player.o() + ",reason:"
                  + reason);
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups,
            com.google.android.exoplayer2.trackselection.g trackSelections) {
          logger_d("onTracksChanged()",
              "XPlayer playStatus " + "onTracksChanged,windowIndex:" + player.o());
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
        }

        @Override
        public void onMediaSourceListLoadStart(com.google.android.exoplayer2.source.t source,
            long loadStartTime) {
          logger_d("XPlayer playStatus " + "onMediaSourceListLoadStart()",
              " start " + loadStartTime + ",source:" + source);
          mediaListLoadStartTime = loadStartTime;
          // The index of the source inside mediaSource picks the preloadList program to report as
          // status 4; an index outside preloadList is only logged.
          int index = mediaSource.b(source);
          if (index >= 0 && index <= preloadList.size() - 1) {
            preloadList.get(index).status = 4;
            notifyStatusChange(listener, preloadList.get(index));
          } else {
            LogUtils.e("MP--", "exception happened,with invalid index:" + index);
          }
        }

        @Override
        public void onMediaSourceListLoadComplete(long loadCompleteTime) {
          logger_d("XPlayer playStatus " + "onMediaSourceListLoadComplete()",
              " complete " + loadCompleteTime);
          // A completion without a recorded start, or with a value of -1, is ignored.
          if (currentInfo == null
              || mediaListLoadStartTime == -1L
              || loadCompleteTime == -1L) {
            return;
          }
          mediaListLoadedTime = loadCompleteTime;
          // For example, start 1000 and completion 1350 give 350; the start is then reset so a
          // repeat completion is skipped.
          mediaFileLoadTimeMs = mediaListLoadedTime - mediaListLoadStartTime;
          mediaListLoadStartTime = -1L;
          logger_d("onMediaSourceListLoadComplete()",
              "limpid mediaFileLoadTime:" + currentInfo.mediaFileLoadTimeMs);
        }

        @Override
        public void onMediaSourcePreparedToDecode(com.google.android.exoplayer2.source.s source) {
          LogUtils.d("MP--", "ON source prepared:");
        }

        @Override public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
          logger_d("onPlayerStateChanged", "playWhenReady = " + playWhenReady + "  playbackState ="
                  + " " + playbackState + ",mReady:" + readyCount.get() + ",buffering:"
                  + currentInfo.buffering);
          // State 2 marks buffering, state 3 ends it and handles the first start, and state 4 ends
          // a non-looping program.
          switch (playbackState) {
            case 2:
              if (currentInfo != null) currentInfo.buffering = true;
              // Event 4 is sent only after the program has been ready once, so buffering before
              // the first ready is not reported.
              if (readyCount.get() > 0) {
                onEventCallback(4, currentInfo);
              }
              break;
            case 3:
              // Event 5 is sent only when a buffering spell is in progress and the program has
              // been ready before.
              if (currentInfo.buffering) {
                currentInfo.buffering = false;
                if (readyCount.get() > 0) {
                  onEventCallback(5, currentInfo);
                }
              }
              if (playWhenReady) {
                // Status 5 is reported once per start or resume: startCount must be 0 and status
                // not already 5, and the increment blocks repeats.
                if (startCount.get() == 0
                    && currentInfo.status != 5) {
                  getDuration();
                  currentInfo.status = 5;
                  currentInfo.isps = true;
                  startCount.incrementAndGet();
                  notifyStatusChange(listener,currentInfo);
                }
                // First ready with playWhenReady: records splts in seconds and sends event 0; the
                // raised readyCount then unlocks buffering and seek events.
                if (readyCount.get() == 0) {
                  currentInfo.splts = System.currentTimeMillis() / 1000;
                  readyCount.incrementAndGet();
                  onEventCallback(0, currentInfo);
                }
              }
              break;
            case 4:
              // A looping program is never completed here; a non-looping one is reported once as
              // COMPLETED with status 6, then preloadList is emptied and mediaSource.d() is
              // called.
              if (currentInfo.status != 6 && !currentInfo.program.loop) {
                currentInfo.status = 6;
                currentInfo.stopType = IPlayer.StopType.COMPLETED;
                notifyStatusChange(listener,currentInfo);
                preloadList.clear();
                mediaSource.d();
              }
              break;
          }
        }

        public void onRepeatModeChanged(int repeatMode) {
          logger_d("XPlayer playStatus " + "onRepeatModeChanged()", "XPlayer onRepeatModeChanged");
        }

        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
          logger_d("XPlayer playStatus " + "onShuffleModeEnabledChanged()",
              "XPlayer onShuffleModeEnabledChanged");
        }

        @Override public void onPlayerError(ExoPlaybackException error) {
          logger_e("XPlayer playStatus " + "onPlayerError()",
              "XPlayer status error with " + error.getMessage() + ",witch code:" + error.errorCode);
          // The error code goes into what and the status becomes 2; without a listener nothing is
          // recorded on currentInfo.
          if (listener != null) {
            currentInfo.what = error.errorCode;
            currentInfo.status = 2;
            notifyStatusChange(listener,currentInfo);
          }
        }

        @Override public void onPositionDiscontinuity(int reason) {
          logger_d("XPlayer playStatus " + "onPositionDiscontinuity()",
              "XPlayer " + "onPositionDiscontinuity:" + reason + ",mediaSourceSize:"
                  + mediaSource.e()
                  + ",currentWindowIndex:"
                  + player.o()
                  + ",nextIndex:"
                  + player.c()
                  + ",preloadSize:"
                  + preloadList.size());
          // Only reason 0 is handled; any other reason is logged and ignored.
          if (reason != 0) {
            logger_e("onPositionDiscontinuity()",
                "onPositionDiscontinuity fail with reason:" + reason);
            return;
          }
          try {
            // For a non-looping program the jump ends currentInfo: false goes to player.b,
            // player.d() to mediaSource.a, the program leaves preloadList and is reported as
            // COMPLETED with status 6. currentInfo itself is not advanced here.
            if (currentInfo.program.loop) {
              logger_d("onPositionDiscontinuity", "on a new  program started with loopmode true");
            } else {
              logger_d("onPositionDiscontinuity", "on a new  program started setPlayWhenReady:false");
              player.b(false);
              mediaSource.a(player.d());
              preloadList.remove(currentInfo);
              LogUtils.e("MP--", "REMOVE  INFO posdisc:" + currentInfo.hashCode());
              logger_d("onPositionDiscontinuity",
                  "mediaSource_size:" + mediaSource.e() + ",preload_size:" + preloadList.size());
              currentInfo.stopType = IPlayer.StopType.COMPLETED;
              currentInfo.status = 6;
              notifyStatusChange(listener,currentInfo);
            }
          } catch (IllegalArgumentException e) {
            com.google.a.a.a.a.a.a_2.a(e);
            logger_e("onPositionDiscontinuity",
                "removeMediaSource fail because IllegalArgumentException");
          }
        }

        @Override
        public void onPlaybackParametersChanged(s playbackParameters) {
          logger_d(
              "XPlayer playStatus " + "onPlaybackParametersChanged()",
              "XPlayer onPlaybackParametersChanged"
          );
        }

        @Override public void onSeekProcessed() {
          logger_d("XPlayer playStatus " + "onSeekProcessed()", "XPlayer onseekProcessed");
          // Seek completion before the first ready sends no event.
          if (readyCount.get() == 0) {
            return;
          }
          onEventCallback(7, currentInfo);
        }
      };
    }
    player.a(playEventListener);
    player.a(new e() {
      @Override
      public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
          float pixelWidthHeightRatio) {
        logger_d("onVideoSizeChanged()",
            "XPlayer onVideoSizeChanged with " + "width=" + width + " height=" + height);
        if (displayView != null) {
          // Aspect ratio is width over height, falling back to 1 when either is 0; for example
          // 1920×1080 gives about 1.778.
          final float videoAspectRatio =
              height == 0 || width == 0 ? 1 : (width * 1F) / height;
          logger_d("onVideoSizeChanged()",
              "xplayer_invalid video width("
                  + width
                  + ") or "
                  + "height("
                  + height
                  + ") with "
                  + "ratio:"
                  + videoAspectRatio
                  + ",xratio:"
                  + pixelWidthHeightRatio);
          // Posted to the display view so setAspectRatio runs on that view's thread rather than
          // the callback's.
          displayView.getView().post(new Runnable() {
            @Override public void run() {
              displayView.setAspectRatio(videoAspectRatio);
            }
          });
        }
      }

      @Override
      public void onRenderedFirstFrame() {
        logger_d("onRenderedFirstFrame()", "onRender first frame");
      }

      @Override
      public void onSurfaceSizeChanged(int width, int height) {
        f.a(this, width, height);
      }
    });
  }

  /**
   * Copies both load-time measures onto currentInfo; skipped when there is no program or player.
   */
  private void setFirstIDR() {
    if (currentInfo == null || player == null) return;
    long firstIDRTimeMs = player.g();
    // Computed only when both times are known; mediaListLoadedTime is then reset so each load is
    // measured once. For example 5200 and 5000 give 200.
    if (firstIDRTimeMs != -1 && mediaListLoadedTime != -1) {
      firstIDRLoadtimeMs = firstIDRTimeMs - mediaListLoadedTime;
      mediaListLoadedTime = -1L;
    }
    // Negative values are stored on the program as -1.
    currentInfo.firstIDRLoadtimeMs = firstIDRLoadtimeMs < 0 ? -1L : firstIDRLoadtimeMs;
    currentInfo.mediaFileLoadTimeMs = mediaFileLoadTimeMs < 0 ? -1L : mediaFileLoadTimeMs;
    logger_d("setFirstIDR",
        "limpid firstIDRLoadtimeMs:" + currentInfo.firstIDRLoadtimeMs + ",mediaFileLoadTimeMs:"
            + mediaFileLoadTimeMs);
  }

  /**
   * Stores the code on info before notifying, so the listener can read it from the info as well as
   * from the argument.
   */
  private void onEventCallback(int event, MediaPlayInfo info) {
    logger_d("onEventCallback()", "on event:" + event);
    info.event = event;
    notifyEventChange(listener,info);
  }

  @Override public int getPosition() {
    // Position is refreshed only for status 5, 7 or 4, or for status 8 on a looping program;
    // otherwise the last stored value comes back unchanged.
    if (player != null
        && currentInfo != null
        && (isPlaying() || currentInfo.status == 8
        && currentInfo.program.loop)) {
      // Adding 999 before dividing by 1000 rounds any remainder up: 1001 gives 2 and 1000 gives 1.
      pos = (int) (player.q() + 999) / 1000;
    } else {
      logger_v("getPosition",
          "xPlayer "
              + "getPosition is not playing value:"
              + pos
              + "---status:"
              + (currentInfo != null ? currentInfo.status : " current info is null"));
      return pos;
    }
    if (currentInfo.bufferedPos != player.r() / 1000) {
      currentInfo.bufferedPos = (int) (player.r() / 1000);
    }
    // Clamped to the stored duration; currentPos is updated only for values strictly between 0 and
    // that duration.
    if (pos > currentInfo.duration) {
      pos = currentInfo.duration;
    }
    if (currentInfo != null && pos < currentInfo.duration && pos > 0) {
      currentInfo.currentPos = pos;
    }
    logger_v("getPosition",
        "xPlayer "
            + "getPosition value:"
            + pos
            + "---status:"
            + (currentInfo != null ? currentInfo.status : " current info is null")
            + ",bufferPercent:"
            + (player != null ? player.e() : "null")
            + ",getBufferedPosition:"
            + (player != null ? player.r() : "null")
            + ",getContentBufferedPosition:"
            + (player != null ? player.t() : "null")
            + ",getTotalBufferedDuration:"
            + (player != null ? player.s() : "null"));
    return pos;
  }

  /**
   * Statuses 5, 7 and 4 count as playing; currentInfo must not be null.
   */
  private boolean isPlaying() {
    return currentInfo.status == 5
        || currentInfo.status == 7
        || currentInfo.status == 4;
  }

  /**
   * Refreshes the stored duration from player.p() divided by 1000 and truncated; without a player
   * the last stored value is returned. currentInfo must not be null.
   */
  @Override public int getDuration() {
    if (player != null) {
      currentInfo.duration = ((int) (player.p() / 1000));
    }
    return currentInfo.duration;
  }

  /**
   * Takes seconds. The posted task sends event 6 once the program has been ready, then seeks to
   * seek times 1000, clamped to the duration: duration 120 and seek 150 give 120000.
   */
  @Override public void seekTo(final int seek) {
    logger_d("seekTo", "seekTo:" + seek + ",withDur:" + getDuration());
    xPlayerHandler.post(new Runnable() {
      @Override public void run() {
        if (player != null) {
          if (readyCount.get() > 0) {
            onEventCallback(6, currentInfo);
          }
          if (seek >= getDuration()) {
            player.a(getDuration() * 1000);
          } else {
            player.a(seek * 1000);
          }
        } else {
          logger_d("seekTo", "player is null,aborting seekTo action");
        }
      }
    });
  }

  /**
   * Status 1 is set before player.m(), so a repeated release finds status 1 and is skipped; a null
   * player is skipped too.
   */
  @Override public void release() {
    xPlayerHandler.post(new Runnable() {
      @Override public void run() {
        String func = "release()";
        if (player == null || currentInfo.status == 1) {
          logger_d(func,
              "player is null OR status is invalid,aborting release action,with action:"
                  + currentInfo.status);
        } else {
          logger_d(func, "XPlayer is going to  release");
          currentInfo.status = 1;
          player.m();
          notifyStatusChange(listener,currentInfo);
          logger_d(func, "XPlayer is  released");
        }
      }
    });
  }

  @Override public void reset() {
    String func = "reset()";
    logger_d(func, "XPlayer reset do Nothing");
  }

  /**
   * DRM programs and a null reflective result both yield 0; otherwise the Integer from the static
   * getP2PSpeed, looked up by class name at run time, is returned for the current URL.
   */
  @Override public int getSpeed() {
    int p2pSpeed = 0;
    if (currentInfo != null) {
      if(currentInfo.isDrm) return p2pSpeed;
      Object result =  ReflectUtil.invokeStaticMethod("com.ixraren.ottplayer.utils.P2PEngineAgent",
          "getP2PSpeed", new Class[]{String.class}, new Object[]{currentInfo.url});
      if (result != null)  return (Integer) result;
    }
    return 0;
  }

  @Override public void destroy(StopType stopType) {
    logger_d("destroy()", "destroy method invoke");
    // Set first so the next play builds a new player.
    destroyed = true;
    synchronized (playerLock) {
      logger_d("destroy()", "destroy task start");
      if (mediaSource != null) {
        mediaSource.a(mediaSourceEventListener);
        mediaSource.d();
      }
      // The player's display targets are set to null and the status listener is passed to
      // player.b.
      if (player != null) {
        player.b();
        player.a((SurfaceView) null);
        player.a((Surface) null);
        player.a((SurfaceHolder) null);
        player.b(playEventListener);
      }
      if (preloadList != null && !preloadList.isEmpty()) {
        // Each queued program not already at status 6 is reported stopped with the given stopType
        // before the queue is cleared.
        for (MediaPlayInfo info : preloadList) {
          if (info.status != 6) {
            info.status = 6;
            info.stopType = stopType;
            notifyStatusChange(listener, info);
          }
        }
        preloadList.clear();
      }
      // release only posts its work, so the release itself runs later on xPlayerHandler.
      release();
      logger_d("destroy()", "destroy task finished");
    }
  }

  @Override public void sendCommand(int command) {
  }

  /**
   * Stores the view, takes its current surface target and registers the surface callback; a null
   * view is ignored.
   */
  @Override public void bindSurfaceView(IResizeModeView displayView) {
    if (displayView != null) {
      this.displayView = displayView;
      surface = displayView.getSurfaceTarget();
      displayView.addCallback(surfaceEventCallback);
      logger_d("bindSurfaceView()", "x_bindSurfaceView:"
          + displayView.getView().hashCode()
          + ",groupView:"
          + (displayView.getView().getParent() == null ? "null"
          : displayView.getView().getParent().hashCode()));
    }
  }

  /**
   * Queue work is posted. The first program into an empty source becomes currentInfo and
   * play(false) builds the player; later ones are only queued.
   */
  @Override public void preload(final MediaPlayInfo info) {
    synchronized (playerLock) {
      logger_d("preload()", "preload task start");
      xPlayerHandler.post(new Runnable() {
        @Override public void run() {
          if (mediaSource != null && mediaSource.e() >= 1) {
            addMediaSource(info, false);
          } else {
            currentInfo = info;
            logger_i("preload", "c_h:" + currentInfo.hashCode());
            addMediaSource(info, false);
            play(false);
          }
        }
      });
      logger_d("preload()", "preload task finished");
    }
  }

  @Override public void setVolume(float volume) {
    if (player != null) player.a(volume);
  }

  /**
   * Work is posted only when a player exists, yet the method returns true in both cases.
   */
  @Override public boolean start(final MediaPlayInfo info) {
    logger_d("start", "start program(" + info.hashCode() + "):" + info.program.url);
    if (player != null) {
      xPlayerHandler.post(new Runnable() {
        @Override public void run() {
          currentInfo = info;
          logger_i("hash_code--,start,set_c",
              "c_h:" + currentInfo.hashCode() + ",setPlayWhenReady:true,startPos:"
                  + info.startPos.getValue());
          // Counters are reset so the next ready state with true reports status 5 and event 0.
          prepareCount.set(0);
          startCount.set(0);
          readyCount.set(0);
          player.b(true);
          if (currentInfo.mediaType == MediaType.VOD) {
            // seekTo posts its own task, so the seek runs after this one, including setFirstIDR,
            // has finished.
            seekTo(currentInfo.startPos.getValue());
          }
          setFirstIDR();
          logger_d("MediaSourceEvent", "on start:" + info.program.url);
        }
      });
    }
    return true;
  }

  @Override public void popAll(final MediaPlayInfo info, IPlayer.StopType type) {
    logger_v("popAll",
        "replace all with new program(" + info.hashCode() + "),url:" + info.program.url);
    if (mediaSource != null) {
      // Event 1 is reported at once on the calling thread; the switch itself runs in the posted
      // task.
      info.event = 1;
      notifyEventChange(listener,info);
      xPlayerHandler.post(new Runnable() {
        @Override public void run() {
          logger_v("popAll", ",setPlayWhenReady:true");
          player.b(true);
          // Live: the current program is reported as status 6, preloadList is emptied and info is
          // queued through addMediaSource before it becomes currentInfo, then event 2. Other types
          // go through the popAll branch of addMediaSource, which keeps currentInfo until a load
          // completes.
          if (info.mediaType == MediaType.LIVE) {
            currentInfo.status = 6;
            notifyStatusChange(listener,currentInfo);
            mediaSource.d();
            preloadList.clear();
            addMediaSource(info, false);
            currentInfo = info;
            player.a(mediaSource);
            info.event = 2;
            notifyEventChange(listener,info);
          } else {
            addMediaSource(info, true);
          }
        }
      });
    } else {
      logger_e("popAll", "replace all with new program("
          + info.hashCode()
          + "),url:"
          + info.program.url
          + ",exception:media source null or a replace action is in progress");
    }
  }

  // Internal methods.
  private com.google.android.exoplayer2.source.t buildMediaSource(Uri uri, String extension,
      boolean loop, int startPos) {
    // With an empty extension the type comes from the URI, otherwise from "." plus the string.
    // Type 2 uses the hls source class with the OkHttp client, type 3 a data source factory built
    // from the application context plus an extractors factory, and any other type throws
    // IllegalStateException. When loop is true the result is wrapped in r.
    int type = TextUtils.isEmpty(extension) ? ae.b(uri) : ae.j("." + extension);
    logger_d("buildMediaSource", "loop:" + loop);
    switch (type) {
      case 2:
        com.google.android.exoplayer2.c.a.b_2 hlsFactory =
            new com.google.android.exoplayer2.c.a.b_2(client, "pptv-x-player");
        j hlsMediaSource = new j.a_2(hlsFactory).a(uri);
        return loop ? new r(hlsMediaSource) : hlsMediaSource;
      case 3:
        m dataSourceFactory = new m(displayView.getView()
            .getContext()
            .getApplicationContext(), "pptv-x-player");
        e_2 extractorsFactory = new e_2();
        p progressiveMediaSource = new p.a_2(dataSourceFactory)
            .a(extractorsFactory)
            .a(uri);
        return loop ? new r(progressiveMediaSource) : progressiveMediaSource;

      default: {
        throw new IllegalStateException("Unsupported type: " + type);
      }
    }
  }

  /**
   * Forwards info.status to onStatus only when both listener and info are present; otherwise logs
   * which of the two is missing.
   */
  @Override protected void notifyStatusChange(BaseStatusListener listener, MediaPlayInfo info) {
    if (listener != null && info != null) {
      logger_d("notifyStatusChange",
          "on program ("
              + info.hashCode()
              + ")"
              + StatesEnu.getName(info.status)
              + "，"
              + "url:"
              + info.program.url
              + ",preloadSize:"
              + (preloadList == null ? "null" : preloadList.size())
              + ",sourceSize:"
              + (mediaSource == null ? "null" : mediaSource.e() + ""));
      listener.onStatus(info.status, info);
    } else {
      logger_e("notifyStatusChange",
          "exception:"
              + (listener == null ? "listener is null" : (info == null ? "info is null" : ""))
      );
    }
  }

  /**
   * Forwards info.event to onEvent under the same two presence checks, logging the queue sizes and
   * buffered position first.
   */
  @Override protected void notifyEventChange(BaseStatusListener listener, MediaPlayInfo info) {
    if (listener != null && info != null) {
      logger_d("notifyEventChange",
          "on program ("
              + info.hashCode()
              + ")"
              + EventEnu.getName(info.event)
              + "，"
              + "url:"
              + info.program.url
              + ",preloadSize:"
              + preloadList.size()
              + ",sourceSize:"
              + mediaSource.e()
              + ",bufferPos:"
              + info.bufferedPos);
      listener.onEvent(info.event, info);
    } else {
      logger_e("notifyEventChange",
          "exception:"
              + (listener == null ? "listener is null" : (info == null ? "info is null" : ""))
      );
    }
  }
}
