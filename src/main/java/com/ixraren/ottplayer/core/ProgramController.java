/*
 * Keeps a queue of programs and drives a PlayerManager to preload them and play the queue head one
 * after another. Public calls (offer, insert, remove, popAll) edit pendingQueue and post messages
 * to ControllerHandler on the pc_control thread, where preloads, plays and removals run. Player
 * callbacks enter internalListener, which updates preloadedInfo and currentInfo and may post the
 * next play; each event and status is then relayed to the client's statusListener, when set, on
 * the pc_callback thread. Programs whose url type is not 0 are shown as images on the video view
 * and fed through the same status path with synthetic statuses. start() or popAll must set the
 * started state before offer accepts items, and stop() returns to ended and clears the queue.
 */
package com.ixraren.ottplayer.core;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.ixraren.ottplayer.utils.RightsUtil;
import com.ixraren.ottplayer.videoview.BaseVideoView;
import com.ixraren.protocols.iplayer.BaseStatusListener;
import com.ixraren.protocols.iplayer.EventEnu;
import com.ixraren.protocols.iplayer.IPlayer;
import com.ixraren.protocols.iplayer.MediaPlayInfo;
import com.ixraren.protocols.iplayer.StatesEnu;
import com.ixraren.protocols.logger.LoggerBaseExport;
import com.ixraren.protocols.utils.CollectionUtils;
import com.ixraren.protocols.utils.LogUtils;
import com.ixraren.protocols.utils.SystemUtil;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 节目队列控制：在控制线程上预加载并依次播放队列中的节目。
 */
class ProgramController extends LoggerBaseExport implements IProgramController {
	/**
	 * Message codes for ControllerHandler; handleMessage dispatches 0, 1, 3 and 4, so a message
	 * with code 2 is ignored.
	 */
	private final static int MSG_PRELOAD = 0;
	private final static int MSG_PLAY = 1;
	private final static int MSG_RESERVED_2 = 2;//预留位置
	private final static int MSG_REMOVE = 3;
	private final static int MSG_RESUME = 4;//resume()资源恢复

	/**
	 * Action tags that logConsole writes at the start of each console line.
	 */
	private final static String ACTION_ADD = "A";
	private final static String ACTION_REMOVE = "R";
	private final static String ACTION_PRELOAD = "P";

	/**
	 * controlStatus starts as STATUS_ENDED, so offer rejects items until start() or popAll sets
	 * STATUS_STARTED.
	 */
	private final static int STATUS_STARTED = 0;
	private final static int STATUS_ENDED = 1;

	@interface ControlStatus {
	}

	PlayerManager player;
	BaseVideoView videoView;
	/**
	 * Read on the control thread and written from caller and listener threads. insert() replaces
	 * this reference with the queue CollectionUtils returns, so code must re-read the field rather
	 * than keep the old object.
	 */
	private ConcurrentLinkedQueue<MediaPlayInfo> pendingQueue = new ConcurrentLinkedQueue<>();

	/**播放器事件、状态回调，必须手动设置**/
	BaseStatusListener statusListener;
	/**
	 * isPlaying is true only while this and currentInfo are the same object; status 5 sets both
	 * together.
	 */
	private volatile MediaPlayInfo preloadedInfo;//当前预加载的一个节目
	private volatile MediaPlayInfo currentInfo;//当前准备中或播放中的节目
	/**
	 * Scratch string that only logConsole uses.
	 */
	private String consoleLog;
	@ControlStatus
	private int controlStatus = STATUS_ENDED;

	/**
	 * Field initializers such as controlThread and internalListener run before this body, wherever
	 * they appear in the class, so both exist here. HandlerThread.getLooper waits until the
	 * started thread has its looper, and the listener is attached to PlayerManager only after both
	 * handlers exist.
	 */
	public ProgramController() {
		controlThread.start();
		controlHandler = new ControllerHandler(controlThread.getLooper(), this);

		callbackThread = new HandlerThread("pc_callback");
		callbackThread.start();
		callbackHandler = new Handler(callbackThread.getLooper());
		player = new PlayerManager();
		player.setStatusListener(internalListener);
	}

	/**
	 * Called by PlayerManager and also directly by doPlay2, doPreload2, remove and stop to inject
	 * synthetic statuses for image programs.
	 */
	private BaseStatusListener internalListener = new BaseStatusListener() {
		@Override
		public void onEvent(final int event, final MediaPlayInfo info) {
			logDebug("onEvent", "event:" + EventEnu.getName(event) + ",info:" + info.toString());
			if (statusListener != null) {
				callbackHandler.post(new Runnable() {
					@Override
					public void run() {
						statusListener.onEvent(event, info);
					}
				});

			}
		}

		@Override
		public void onStatus(final int status, final MediaPlayInfo info) {
			logDebug("onStatus()", "on program(" + info.hashCode() + ")status:" + StatesEnu.getName(status) + ",program:"
					+ info.program.url + (status == 6 ? ",stopType:" + info.stopType : ""));
			switch (status) {
				// A stopped program leaves the queue. If it was the current one, the new head is
				// played unless the stop was CHANGE_ENGINE or CHANGE_FT; popAll uses those two
				// types and starts its own detach-then-preload chain, so posting a play here would
				// duplicate it.
				case 6:
					removeFromQueue(info);
					if (currentInfo != info) {
						logDebug("onStatus", "on a preloaded program stopped,type:" + info.stopType);
					} else {
						logDebug("onStatus", "on current program stopped,type:" + info.stopType);
						currentInfo = null;
						if (!pendingQueue.isEmpty()) {
							IPlayer.StopType stopType = info.stopType;
							//if stopType need CHANGE everything,we give up the next.
							if (stopType != IPlayer.StopType.CHANGE_ENGINE && stopType != IPlayer.StopType.CHANGE_FT) {
								logInfo("onStatus", "on program finished.start a new one,url:" + pendingQueue.peek().program.url + ",hash:" + pendingQueue.peek().hashCode());
								controlHandler.obtainMessage(MSG_PLAY, pendingQueue.peek()).sendToTarget();
							}
						}
					}
					break;
				// Setting both fields makes isPlaying true for this program, and doPlay2 then
				// refuses to start it again.
				case 5:
					logDebug("onStatus()", "on program preloaded it firstIdr:" + info.firstIDRLoadtimeMs + "---mediaFileLoadTime:" + info.mediaFileLoadTimeMs);
					preloadedInfo = info;
					currentInfo = preloadedInfo;
					logConsole(info, ACTION_PRELOAD);
					break;
				case 2:
					// Only the queue head is marked current; because preloadedInfo differs,
					// isPlaying stays false.
					if (pendingQueue.peek() == info) {
						currentInfo = info;
						logDebug("onStatus", "the head program  is error.");
					}
					break;
				case 4:
					// Any program that reports this status gets a play request. doPlay2 acts only
					// if it is still the queue head, so finished preloads for later items are
					// dropped there and replayed when they reach the head.
					controlHandler.obtainMessage(MSG_PLAY, info).sendToTarget();
					break;
				default:
					break;
			}
			// Runs after the internal state update, so the client sees a status only once
			// currentInfo and the queue already reflect it. Posting keeps client code off the
			// player's and control threads.
			if (statusListener != null) {
				callbackHandler.post(new Runnable() {
					@Override
					public void run() {
						statusListener.onStatus(status, info);
					}
				});
			}
		}
	};
	private HandlerThread controlThread = new HandlerThread("pc_control");
	private HandlerThread callbackThread;
	ControllerHandler controlHandler;
	Handler callbackHandler;

	private void removeFromQueue(MediaPlayInfo info) {
		// ConcurrentLinkedQueue.remove removes one element equal to info. Only a real removal is
		// written to the console log.
		boolean result = pendingQueue.remove(info);
		if (result) {
			logInfo("removeProgram:", "program(" + info.hashCode() + ")removed,success");
			logConsole(info, ACTION_REMOVE);
		} else {
			logInfo("removeProgram:", "program(" + info.hashCode() + ")removed,failed!");
		}

	}

	@Override
	public IProgramController start() {
		//maybe there are some offers invoked, the list is not cleared. then run() invoked.
		return startController();
	}

	public ProgramController startController() {
		// Idempotent: calling it while already started changes nothing.
		if (controlStatus != STATUS_STARTED) {
			setStatus(STATUS_STARTED);
		}
		return this;
	}


	/**
	 * 核心方法：播放队列头部的节目
	 */
	private synchronized void doPlay2(MediaPlayInfo info) {
		// Plays only when all of these hold: the controller is started, the queue is not empty,
		// nothing is playing, info is not already currentInfo, and info is the very object at the
		// queue head.
		logInfo("doPlay", "doPlay() with controlStatus:" + controlStatus + ",pendingTaskSize:" + pendingQueue.size()
				+ ",playing:" + isPlaying() + ",hash:" + (info == null ? " object is null" : info.hashCode()) + ",target:" + (info != null ? info.program.url : " info is null"));
		//1.check it
		if (controlStatus != STATUS_ENDED && !pendingQueue.isEmpty() && !isPlaying()) {
			if (info != currentInfo) {
				MediaPlayInfo head = pendingQueue.peek();
				if (head == info) {
					MediaPlayInfo target = head;
					/**4.视频源url头切换**/
					if (target.program.getUrlType() == 0) {
						logInfo("doPlay"," url:"+target.program.url);
						// currentInfo is set only when play returns true, so after a failed play
						// the same head can be tried again by a later MSG_PLAY.
						boolean switchPlay = player.play(target, videoView.getPlayerView());
						//切换url成功，更新目标节目
						if (switchPlay){
							currentInfo = target;
							logInfo("doPlay", "currentStartingProgram,set:" + currentInfo);
						}
						logInfo("doPlay", " url:" + target.program.url+",result:" + switchPlay+",hash:" + target.hashCode());
					} else {
						/** 5.海报图播放后通知客户端状态**/
						currentInfo = target;
						logInfo("doPlay", "start image");
						videoView.showImage(target.url, true, target.program.getSourceType() == 1, new ImageLoadCallback(this, info));
						info.status = 5;
						info.isps = true;
						if (internalListener != null) {
							internalListener.onStatus(5, info);
						}
					}
					logInfo("doPlay", "start play:" + target.url + ",playing:" + isPlaying() + ",hash:" + target.hashCode());
				} else {
					logInfo("doPlay", "this task is not on the top!!!quit");
				}
			} else {
				logInfo("doPlay", "current program is on handling,plz wait,currentStartingProgram " + currentInfo);
			}
		} else {
			logInfo("doPlay", "quit");
		}

	}

	/**
	 * Url type 0 goes to player.preload. Other types skip loading and report status 4 straight to
	 * internalListener, which posts MSG_PLAY, so images go directly on to doPlay2.
	 */
	private void doPreload2(MediaPlayInfo info) {
		//3.开始准备
		if (info != null) {
			if (info.program.getUrlType() == 0) {
				logInfo("doPreload()", "preparing media,pendingSize:" + pendingQueue.size() + ",replace head:" + "" + ",preload url:" + info.program.url);
				player.preload(info, videoView.getPlayerView());
				logInfo("doPreload()", "finished,url:" + info.program.url);
			} else {
				logInfo("doPreload()", "preparing media,pendingSize:" + pendingQueue.size() + ",replace head:" + "" + ",preload url:" + info.program.url);
				if (internalListener != null) {
					info.status = 4;
					internalListener.onStatus(4, info);
					logInfo("doPreload()", "finished,url:" + info.program.url);
				}
			}
		} else {
			logInfo("doPreload()", "preload media quit with strategy full size or this program  is alreay preloaded");
		}

	}

	//在原始列表中只能找到一个源的节目,一般情况下大部分是唯一的
	private MediaPlayInfo findSameSource(MediaPlayInfo input) {
		// Returns the first queued item whose program.sourceHashcode equals input's, else input
		// itself. Example: queue [A(hash 7), B(hash 9)] and input C(hash 9) gives B, so callers
		// may pass a different object for the same source.
		MediaPlayInfo target = input;
		if (pendingQueue != null) {
			Iterator<MediaPlayInfo> infoIterator = pendingQueue.iterator();
			while (infoIterator.hasNext()) {
				MediaPlayInfo temp = infoIterator.next();
				if (temp.program.sourceHashcode == input.program.sourceHashcode) {
					target = temp;
					break;
				}
			}
		}
		return target;
	}

	@Override
	public void popAll(MediaPlayInfo program) {
		// Replaces the whole queue with this program. setStatus runs before the url check, so even
		// a call with an empty url leaves the controller started while the queue and player stay
		// untouched.
		logDebug("popAll", "[popAll  p&& offer a new program(" + program.hashCode() + ")to the list:"
				+ program.url + ",pos:" + program.currentPos + "]");
		setStatus(STATUS_STARTED);
		if (!TextUtils.isEmpty(program.url)) {
			/*---1.清空所有待处理的任务队列---**/
			pendingQueue.clear();
			pendingQueue.add(program);
			logConsole(program, ACTION_ADD);
			logDebug("popAll", "[popAll a program to the list:" + program.url + "],pendingSize:" + pendingQueue.size());
			// An image may be on screen, so it is hidden before the player is stopped.
			if (isPlaying()) {
				if (videoView != null) {
					videoView.showImage(null,false,false,null);
				}
			}
			IPlayer.StopType stopType;
			if (player.needChangeEngine()) {
				stopType = IPlayer.StopType.CHANGE_ENGINE;
			} else {
				stopType = IPlayer.StopType.CHANGE_FT;
			}
			logDebug("popAll", stopType.name());

			// With either of these stop types, the status-6 branch does not post a play; the
			// preload below restarts the new program instead.
			player.stop(stopType);
			// Both branches end on the video view's thread by clearing the player and posting a
			// preload. One branch first resets the surface (SurfaceResetTask, then PostClearTask
			// on the control thread, then ClearPlayerAfterReset); the other goes DetachPlayerTask,
			// then ClearPlayerAfterDetach.
			if (SystemUtil.isHardWareVendorMediaTek()) {
				logDebug("popAll", "MTK changeEng reset surface");
				videoView.post(new SurfaceResetTask(this, program));
			} else {
				controlHandler.post(new DetachPlayerTask(this, program));
			}

		}
	}

	final void postPreload(MediaPlayInfo program) {
		// Null is ignored; the preload itself always runs on the control thread.
		if (program != null) {
			controlHandler.obtainMessage(MSG_PRELOAD, program).sendToTarget();
		}
	}

	@Override
	public void offer(MediaPlayInfo info) {
		//1.添加入池排队--直接选取
		logInfo("offer", "[offer a program to the list:" + (info == null ? " program is null" : ("url:" + info.url)) + "][controllerStatus:" + controlStatus + "]");
		// Items offered while the controller is ended, null items and items with an empty url are
		// dropped with only a log line. Each accepted item is appended and its preload posted at
		// once, so later items can preload while the head plays.
		if (controlStatus != STATUS_ENDED) {
			if (info != null && !TextUtils.isEmpty(info.url)) {
				pendingQueue.add(info);
				logConsole(info, ACTION_ADD);
				//3.触发预加载
				postPreload(info);
			}
		} else {
			logInfo("offer", "can not offer a program ," + "the controller is ended status," + "should invoke start() first");
		}
	}

	@Override
	public void offerList(List<MediaPlayInfo> infos) {
		// Each item goes through offer, so the started check and url check apply one by one.
		for (MediaPlayInfo info : infos) {
			offer(info);
		}
	}

	private boolean isPlaying() {
		// Compares identity, not equals; clearing currentInfo on stop makes this false.
		return currentInfo != null && (currentInfo == preloadedInfo);
	}


	@Override
	public void remove(MediaPlayInfo info) {

		logDebug("remove", "remove  the program:" + info.program.url + ",program.sourceCode:" + info.program.sourceHashcode);
		//to remove current program

		MediaPlayInfo target = findSameSource(info);
		boolean found = pendingQueue.contains(target);
		if (found) {
			/**
			 * 当用户移除当前海报图时，同步系统控制播放状态
			 */
			if (target.program.getUrlType() == 0) {
				// The item leaves the queue now, and the player stop runs later on the control
				// thread. When the stop later reports status 6, removeFromQueue runs again and
				// only logs a failed removal.
				removeFromQueue(target);
				controlHandler.obtainMessage(MSG_REMOVE, target).sendToTarget();
			} else {
				// An image has no player to stop: hiding it and injecting status 6 makes the
				// listener remove it from the queue and, if it was current, start the next head.
				videoView.showImage(target.url, false, target.program.getSourceType() == 1, null);
				target.status = 6;
				if (internalListener != null) {
					internalListener.onStatus(6, target);
				}
			}

		} else {
			logInfo("remove", " warning: the  program is invalid!!!");
		}

	}

	@Override
	public void insert(MediaPlayInfo anchor, MediaPlayInfo info) {
		// An empty queue or a missing anchor puts info at the front. Unlike offer, there is no
		// started check, and the preload is always posted.
		if (pendingQueue.isEmpty()) {
			pendingQueue = CollectionUtils.offerFirst(info, pendingQueue);
		} else if (pendingQueue.contains(anchor)) {
			pendingQueue = CollectionUtils.insert(anchor, info, pendingQueue);
		} else {
			pendingQueue = CollectionUtils.offerFirst(info, pendingQueue);
		}
		logConsole(info, ACTION_ADD);
		postPreload(info);
	}

	private void logInfo(String methodName, String msg) {
		// The hash token, queue size and thread id let log lines from different controllers and
		// threads be told apart.
		String logInfo = "[ProgramController]" + "[" + methodName + "]"
				+ "[TOKEN:" + this.hashCode() + "]" + "[pend size:" + pendingQueue.size() + "]" + "[ThreadId:"
				+ Thread.currentThread().getId() + "]"
				+ "[msg:" + msg + "]";
		LogUtils.i("PLAYER--", logInfo);
	}

	private void logDebug(String methodName, String msg) {
		String logInfo = "[ProgramController]" + "[" + methodName + "]"
				+ "[TOKEN:" + this.hashCode() + "]" + "[pend size:" + pendingQueue.size() + "]" + "[ThreadId:"
				+ Thread.currentThread().getId() + "]"
				+ "[msg:" + msg + "]";
		LogUtils.d("PLAYER--", logInfo);
	}

	/**
	 * Reached only through MSG_RESUME, so player.resume runs on the control thread.
	 */
	protected void doResume() {
		if (player != null) {
			player.resume();
		} else {
			loggerWarn("ProgramController", "resume", "resume fail Have you done the offer");
		}
	}

	@Override
	public int getDuration() {
		if (player != null) {
			return player.getDuration();
		} else {
			loggerWarn("ProgramController", "getDuration", "getDuration fail Have you done the offer");
			return 0;
		}
	}

	@Override
	public IProgramController setVideoView(BaseVideoView view) {
		// Must be set before any offer, popAll, remove or stop that reaches the view: doPlay2,
		// doPreload2, popAll and logConsole dereference videoView without a null check.
		videoView = view;
		if (player != null) {
			player.setPlayerView(videoView.getPlayerView());
		}
		return this;
	}

	@Override
	public void pause() {
		if (player != null) {
			player.pause();
		} else {
			loggerWarn("ProgramController", "pause", "pause fail Have you done the offer");
		}
	}

	@Override
	public int getSpeed() {
		if (player != null) {
			return player.getSpeed();
		} else {
			loggerWarn("ProgramController", "getSpeed", "getSpeed fail Have you done the offer");
			return 0;
		}
	}

	@Override
	public void setPlaybackSpeed(float speed) {
		logDebug("setPlaybackSpeed", "setPlaybackSpeed:" + speed);
		if (player != null) {
			player.setPlaybackSpeed(speed);
		} else {
			loggerWarn("ProgramController", "setPlaybackSpeed", "setPlaybackSpeed fail Have you done the offer");
		}
	}

	@Override
	public void seek(int pos) {
		logDebug("seek", "seek to pos:" + pos);
		if (player != null) {
			player.seekTo(pos);
		} else {
			loggerWarn("ProgramController", "seek", "seek fail Have you done the offer");
		}
	}

	@Override
	public int getPosition() {
		if (player != null) {
			return player.getPosition();
		} else {
			loggerWarn("ProgramController", "getPosition", "getPosition fail Have you done the offer");
			return 0;
		}
	}

	@Override
	public void setVolume(float volume) {
		if (player != null) {
			player.setVolume(volume);
		} else {
			loggerWarn("ProgramController", "setVolume", "setVolume fail Have you done the offer");
		}
	}

	@Override
	public void release() {
		// Quitting the loopers means messages and callbacks posted after this are not handled.
		if (callbackThread != null) {
			callbackThread.quit();
		}
		if (controlThread != null) {
			controlThread.quit();
		}
		if (videoView != null) {
			videoView.releaseVideoView();
		}
	}

	@Override
	public IProgramController setStatusListener(BaseStatusListener listener) {
		statusListener = listener;
		return this;
	}

	@Override
	public void stop() {
		logDebug("stop", "stop method invoked!!");
		if (controlStatus != STATUS_ENDED) {
			// The state is set to ended first. When the injected status 6 posts a play for the
			// next head, doPlay2 then quits because the controller is ended.
			setStatus(STATUS_ENDED);
			if (videoView != null && currentInfo != null && currentInfo.program.getUrlType() == 1) {
				videoView.showImage(null, false, false, null);
				currentInfo.status = 6;
				if (internalListener != null) {
					internalListener.onStatus(6, currentInfo);
				}
			}
			// Clearing happens after the synthetic stop, so that status still sees the current
			// image in the queue.
			pendingQueue.clear();
			logDebug("stop", "clear  task list and stop all preload program");
			if (player != null) {
				player.stop(IPlayer.StopType.DESTROY);
			} else {
				loggerWarn("ProgramController", "stop", "stop fail Have you done the offer");
			}
			loggerError("ProgramController", "stop", "=======the controller is in ENDED status =======");
		}
	}

	@Override
	public void handleEngineChange(final int changed) {
		// For 0, stop runs on a new thread while switchEngine(0) is called on the current thread.
		// For 1, stop runs on a new thread, then offer(currentInfo) runs on yet another thread and
		// reads currentInfo at that time. Other values do nothing.
		if (changed == 0) {
			new Thread(new Runnable() {
				public void run() {
					stop();
				}
			}).start();
			player.switchEngine(0);
		}
		if (changed == 1) {
			new Thread(new Runnable() {
				public void run() {
					stop();
					new Thread(new Runnable() {
						public void run() {
							offer(currentInfo);
						}
					}).start();
				}
			}).start();
		}
	}

	@Override
	public void resume() {
		// The resume is posted so it runs on the control thread in order with pending preloads and
		// plays.
		controlHandler.sendEmptyMessage(MSG_RESUME);
	}

	private void setStatus(@ControlStatus int newStatus) {
		// Logs every transition through loggerError.
		loggerError("ProgramController", "setStatus", newStatus == STATUS_STARTED ? "STARTED" : "ENDED");
		controlStatus = newStatus;
	}

	/**
	 * Holds the controller weakly, so queued messages do not keep it alive; once it has been
	 * collected, messages are dropped.
	 */
	static class ControllerHandler extends Handler {
		private WeakReference<ProgramController> controllerRef;

		public ControllerHandler(Looper looper, ProgramController controller) {
			super(looper);
			controllerRef = new WeakReference<>(controller);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (controllerRef != null && controllerRef.get() != null) {
				switch (msg.what) {
					case MSG_PRELOAD:
						controllerRef.get().doPreload2((MediaPlayInfo) msg.obj);
						break;
					case MSG_PLAY:
						controllerRef.get().doPlay2((MediaPlayInfo) msg.obj);
						break;
					case MSG_REMOVE:
						// Stops only this program with NEW_PROGRAM; the status-6 branch then moves
						// on to the next head if it was current.
						controllerRef.get().player.stopProgram((MediaPlayInfo) msg.obj, IPlayer.StopType.NEW_PROGRAM);
						break;
					case MSG_RESUME:
						controllerRef.get().doResume();
						break;
				}
			}
		}
	}

	/**
	 * 判断目标进入控制台log
	 */
	private void logConsole(MediaPlayInfo target, String action) {
		// Admin-only console line made of the action, status, the last 8 characters of the url and
		// the default engine. Example: url "0123456789ab", action P, status 5 and engine 1 give
		// "[P,5,456789ab,E1]".
		if (RightsUtil.isAdmin()) {
			consoleLog = target.program.url.length() > 8 ? target.program.url.substring(target.program.url.length() - 8) : target.program.url;
			consoleLog = action + "," + target.status + "," + consoleLog + ",E" + PlayerManager.getDefaultEngine();
			videoView.addConsoleLog("[" + consoleLog + "]");
		}
	}
}
