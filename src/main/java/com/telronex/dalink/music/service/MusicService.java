/*
 * Plays the device's music list as a foreground service that is driven by start intents and
 * broadcasts rather than by binding. Most commands, whether from a start intent, the
 * play/pause/prev/next broadcasts or audio-focus changes, go through playConfig. playConfig either
 * acts on the current MediaPlayer or calls playMusic to load a track asynchronously. A main-thread
 * Handler runs the volume fades, the call pause and resume, and deferred error skips, while a
 * background thread broadcasts progress every 250 ms. Static flags such as playing, onPlayMusic
 * and inCallHold are shared by all these paths and gate one another, and sendToA2DP republishes
 * the state after each change.
 */
package com.telronex.dalink.music.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.media.RemoteControlClient;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.telronex.dalink.main.DALinkApplication;
import com.velsanex.driver.main.activity.MainActivity;
import com.telronex.dalink.main.util.SharePreUtil;
import com.telronex.dalink.music.activity.MusicMainActivity;
import com.telronex.dalink.music.activity.MyBluetoothBroadCastReceiver;
import com.telronex.dalink.music.bean.Music;
import com.telronex.dalink.music.util.MusicList;
import com.velsanex.driver.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements Runnable for the progress thread started in onCreate, and is set as the error and
 * completion listener on each MediaPlayer that playMusic creates.
 */
public class MusicService extends Service implements Runnable,
		OnErrorListener, OnCompletionListener {
	private static final String LOG_TAG = "MusicService";
	private MediaPlayer player;
	/**
	 * Index into lists of the current track. It is static so the receivers, listeners and handler
	 * all see the same value, and it is the index that playMusic saves to preferences.
	 */
	private static int _id = 0;
	/**
	 * Keeps the progress loop in run alive; onDestroy clears it, so the thread exits after at most
	 * one more 250 ms sleep.
	 */
	private static Boolean isRun = true;
	/** 是否正在播放 */
	public static Boolean playing = false;
	/**
	 * Replaced once in onCreate. Every index check compares against its size, and an empty list
	 * makes playConfig ignore all commands.
	 */
	private List<Music> lists = new ArrayList<Music>();
	/**
	 * Track length in ms, sent as the progress total. It is set to 1 in onCreate so the total is
	 * non-zero before the first track is prepared, and it is refreshed from the player on each
	 * start.
	 */
	private int mDuration;
	private static int checkRun = 0;
	/** 播放状态*/
	private String playAction;
	/** 音乐播放广播 */
	private static final String PLAY_PAUSE = "com.android.music.playstatechanged";
	/** 改变音乐播放状态 */
	private static final String META_CHANGE = "com.android.music.metachanged";
	private ComponentName myReceiverName;
	private PackageManager myPm;
	private SeekBarBroadcastReceiver receiver;
	private MyBluetoothBroadCastReceiver btReceiver = null;
	TelephonyManager telManager;
	/** 解决播放状态错误的var */
	private static Boolean playState = false;
	/** 解决播放状态错误的var*/
	private static Boolean messageState = false;
	/**
	 * When true, playMusic releases any old player and builds a new one with listeners and a wake
	 * lock. onError and errorPlayNext set it after discarding a failed player.
	 */
	private static Boolean needToNew = true;
	/**
	 * Gate for the progress thread. It is cleared whenever a track is loading, paused or has
	 * failed, and set only once the player has actually started.
	 */
	private static boolean isRefreshProgress = false;
	/** 解决播放状态错误的var*/
	private static boolean onPlayMusic = false;
	/**
	 * True from the moment a ringing or off-hook call is seen during playback until CALLBACK
	 * regains focus. While it is set, playConfig and deferred error skips do nothing.
	 */
	public static boolean inCallHold = false;
	/**
	 * Set only around the playMusic call inside onCompletion, so a concurrent INCALLING message
	 * waits instead of pausing a half-loaded track.
	 */
	private static boolean onCompletionMusic = false;
	//当Error的时候，自动播放下一首
	private int errorCount;
	/**
	 * Cleared here on each new track, on each error and on each finished seek. While it is true,
	 * the progress thread stays silent and INCALLING keeps retrying.
	 */
	public static boolean onSeekTo = false;
	private ComponentName mbCN;
	private static final int CALLBACK = 8;// 挂断线路挂起，刷新AudioFocus
	private static final int INCALLING = 9;// 线路挂起，即刚进入通话状态
	/** 消息 - 更新播放滚动条 */
	private static final int updatePosition = 10;
	/** 消息 - 出错时播放下一首 */
	private static final int ERRORPLAYNEXT = 11;

	private AudioManager mAudioManager;
	/**淡出、淡入*/
	private static final int FADEDOWN = 5;
	private static final int FADEUP = 6;
	/**
	 * Fast fade to 0.1, used before loading a track and when ducking; FADEDOWN is the slower fade
	 * used on pause.
	 */
	private static final int QUICKDOWN = 7;
	/** 播放模式常量 */
	public static final int LOOP = 0; 
	/**
	 * Play modes matched against MusicMainActivity.playMode. LOOP advances and wraps to 0 after
	 * the last track, SINGLE replays the same index, and RANDOM picks any index, possibly the
	 * current one again.
	 */
	public static final int SINGLE = 1; 
	public static final int RANDOM = 2; 
	/**
	 * Receives the playback state and metadata from sendToA2DP, so system media controls can show
	 * the current track.
	 */
	private RemoteControlClient mRemoteControlClient;
	private Notification notification;

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; clients control the service through start intents and
		// broadcasts.
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(LOG_TAG, "进入MusicService音乐服务onCreate！！！！！！！！！！！！！！！！！");
		// Loads the track list; all indexes used by this service refer to this list.
		lists = MusicList.getMusicData(getApplicationContext());
		receiver = new SeekBarBroadcastReceiver();
		// Each command action gets its own receiver, and onDestroy unregisters the same set.
		IntentFilter filter = new IntentFilter(
				"com.velsanex.phonelinkserver.seekBar");
		registerReceiver(receiver, filter);
		/** 广播 - 通知播放 */
		IntentFilter playFilter = new IntentFilter(
				"com.velsanex.phonelinkserver.SERPLAY");
		registerReceiver(playReceiver, playFilter);
		IntentFilter pausefilter = new IntentFilter(
				"com.velsanex.phonelinkserver.SERPAUSE");
		registerReceiver(pauseReceiver, pausefilter);
		IntentFilter prevFilter = new IntentFilter(
				"com.velsanex.phonelinkserver.SERPREV");
		registerReceiver(prevReceiver, prevFilter);
		IntentFilter nextFilter = new IntentFilter(
				"com.velsanex.phonelinkserver.SERNEXT");
		registerReceiver(nextReceiver, nextFilter);
		IntentFilter disconnectFilter = new IntentFilter("com.velsanex.phonelinkserver.action.msg_disconnect");
		registerReceiver(disconnectPause, disconnectFilter);
		
		
		// The call-state listener drives inCallHold and the INCALLING and CALLBACK messages;
		// playConfig also reads getCallState directly.
		telManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		telManager.listen(new MobliePhoneStateListener(),
				PhoneStateListener.LISTEN_CALL_STATE);

		bluetoothControll();
		Intent mainIntent = new Intent(this, MainActivity.class);
		mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, mainIntent, 0);
		notification = new Notification.Builder(this)
		.setTicker(getString(R.string.music_notification_ticker))
		.setSmallIcon(R.drawable.ic_launcher)
		.setContentTitle(getString(R.string.music_notification_title))
		.setContentText(getString(R.string.music_notification_text))
		.setContentIntent(pendingIntent)
		.getNotification();
		// FLAG_NO_CLEAR stops the user from swiping the notification away while the service runs
		// in the foreground with id 1.
		notification.flags |= Notification.FLAG_NO_CLEAR;
		startForeground(1, notification);
		mDuration = 1;
		// The progress thread starts after mDuration is set, and it runs until onDestroy clears
		// isRun.
		new Thread(this).start();
		MainActivity.stopMusicOnExit = true;
	}

	/**
	 * Sets up media-button and Bluetooth handling. It registers a receiver for Bluetooth
	 * connection changes and the becoming-noisy event, registers the media-button receiver, and
	 * creates a RemoteControlClient whose pending intent routes button presses to that same
	 * receiver component.
	 */
	private void bluetoothControll() {
		btReceiver = new MyBluetoothBroadCastReceiver();
		IntentFilter btFilter = new IntentFilter(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
		btFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
		registerReceiver(btReceiver, btFilter);
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		mbCN = new ComponentName(getPackageName(), MyBluetoothBroadCastReceiver.class.getName());
		mAudioManager.registerMediaButtonEventReceiver(mbCN);
		Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
		mediaButtonIntent.setComponent(mbCN);

		PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(this, 0, mediaButtonIntent, 0);
        // create and register the remote control client
        mRemoteControlClient = new RemoteControlClient(mediaPendingIntent);
        mAudioManager.registerRemoteControlClient(mRemoteControlClient);
        // Advertises six transport keys; sendToA2DP later sets the matching playing or paused
        // state.
        int flags = RemoteControlClient.FLAG_KEY_MEDIA_PLAY
                | RemoteControlClient.FLAG_KEY_MEDIA_PAUSE
                | RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE
                | RemoteControlClient.FLAG_KEY_MEDIA_STOP
                | RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS
                | RemoteControlClient.FLAG_KEY_MEDIA_NEXT;

		mRemoteControlClient.setTransportControlFlags(flags);
		myReceiverName = new ComponentName(this, MyBluetoothBroadCastReceiver.class);
		myPm = this.getPackageManager();
		// Enables the receiver component while the service runs; onDestroy disables it again.
		myPm.setComponentEnabledSetting(myReceiverName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				PackageManager.DONT_KILL_APP);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Static flags outlive the instance, so the playback flags are reset here to their initial
		// values.
		isRun = false;
		MainActivity.stopMusicOnExit = false;
		playing = false;
		isRefreshProgress = false;
		needToNew = true;
		inCallHold = false;
		playState = false;
		messageState = false;
		onCompletionMusic = false;
		onPlayMusic = false;
		onSeekTo = false;

		// Unregisters exactly the receivers registered in onCreate and bluetoothControll;
		// unregistering a receiver that was never registered throws IllegalArgumentException.
		unregisterReceiver(receiver);
		unregisterReceiver(playReceiver);
		unregisterReceiver(pauseReceiver);
		unregisterReceiver(prevReceiver);
		unregisterReceiver(nextReceiver);
		unregisterReceiver(disconnectPause);
		mAudioManager.unregisterMediaButtonEventReceiver(mbCN);
		unregisterReceiver(btReceiver);
		mAudioManager.abandonAudioFocus(mAudioFocusListener);
		mAudioManager.unregisterRemoteControlClient(mRemoteControlClient);
		// Drops pending fade, call and error messages, so none of them touches the player after it
		// is released below.
		mMediaplayerHandler.removeCallbacksAndMessages(null);
		myPm = this.getPackageManager();
		myPm.setComponentEnabledSetting(myReceiverName,
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
				PackageManager.DONT_KILL_APP);
		if (player != null) {
			player.release();
			player = null;
		}
		this.stopForeground(true);
		Log.d(LOG_TAG, "退出MusicService音乐服务！！！！！！！！！！！！！！！！！");
		System.exit(0);
	}
	/**
	 * 获取音频焦点，用于播放、停止
	 * 
	 * @return boolean
	 */
	private boolean requestFocus() {
		// Asks for permanent music-stream focus with mAudioFocusListener. It re-registers the
		// media-button receiver on each call, so button presses keep coming here after another app
		// has taken them, and it returns true only when focus is granted.
		int result = mAudioManager.requestAudioFocus(mAudioFocusListener,
				AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		ComponentName ma = new ComponentName(getPackageName(), MyBluetoothBroadCastReceiver.class.getName());
		mAudioManager.registerMediaButtonEventReceiver(ma);
		return (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
	}
	@Override
	public void onStart(Intent intent, int startId) {
		// A null intent is ignored, and a missing id extra defaults to 1.
		if (intent != null) {
			playConfig(intent, intent.getIntExtra("id", 1));
		}
	}
	/**
	 * The play extra chooses between listPlay, pause, playing, rewind and forward, and playId is
	 * used only in the log line. Commands are dropped while a call is active, while inCallHold or
	 * onPlayMusic is set, or when the list is empty. onPlayMusic stays true while a track is
	 * preparing and during a call pause, so those commands are discarded rather than queued.
	 */
	private void playConfig(Intent intent, int playId) {
		String play = intent.getStringExtra("play");
		/** 播放状态 */
		playAction = play;
		// Each new command restarts the error budget, which allows up to lists.size() consecutive
		// skips in onError and errorPlayNext.
		errorCount = 0;
		if (telManager.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
			Log.w(LOG_TAG, playId + " + phoneState unEqual IDLE");
			return;
		}
		if (inCallHold || onPlayMusic || lists.size() == 0) {
			return;
		}
		isRefreshProgress = false;
		// Pause keeps the current index; every other command adopts the id extra, which the prev
		// and next receivers have already wrapped into range.
		if (!"pause".equals(play)) {
			_id = intent.getIntExtra("id", 1);
		}
		// 列表播放
		if (play.equals("listPlay")) {
			if (player != null) {
				try {
					player.reset();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			playMusic(_id);
		} else if (play.equals("pause")) {
			// 暂停
			if (player != null) {
				playing = false;
				isRefreshProgress = false;
				mMediaplayerHandler.removeMessages(FADEUP);
				mMediaplayerHandler.sendEmptyMessage(FADEDOWN);
				final int position = player.getCurrentPosition();
				final int total = player.getDuration();
				SharePreUtil.getInstance().putInt("position", position);
				SharePreUtil.getInstance().putInt("total", total);
				player.pause();
				// Both broadcasts read the static playing flag, so it has to be updated before
				// these calls.
				sendToA2DP(PLAY_PAUSE);
				sendToA2DP(META_CHANGE);
				Log.i(LOG_TAG, "MediaPlayer-Pause，音乐暂停pause()");
			}
		} else if (play.equals("playing")) {
			// 播放
			if (player != null && requestFocus()) {
				// Resume path: the existing player keeps its position. If there is no player or
				// focus is refused, playMusic loads the track from the start and asks for focus
				// again.
				mDuration = player.getDuration();
				player.start();
				playing = true;
				isRefreshProgress = true;
				mMediaplayerHandler.removeMessages(FADEDOWN);
				mMediaplayerHandler.sendEmptyMessage(FADEUP);
				sendToA2DP(PLAY_PAUSE);
				sendToA2DP(META_CHANGE);
				Log.i(LOG_TAG, "MediaPlayer-start，音乐播放playing");
			} else {
				playMusic(_id);
			}
		} else if (play.equals("rewind")) {
			// 上一首
			int id = intent.getIntExtra("id", 0);
			// Rewind and forward ignore the current player state and always load the requested
			// index fresh.
			playMusic(id);
			return;
		} else if (play.equals("forward")) {
			// 下一首
			int id = intent.getIntExtra("id", 0);
			playMusic(id);
			return;
		}
	}
	/**
	 * Loads lists[_id] asynchronously and starts it in onPrepared. onPlayMusic is raised first and
	 * cleared on every early return and in onPrepared, so playConfig rejects commands while a
	 * track loads. A failure to set the source posts ERRORPLAYNEXT after 8 ms, so the skip runs
	 * from the handler instead of recursing inside this call.
	 */
	private void playMusic(int id) {
		onPlayMusic = true;
		isRefreshProgress = false;
		onSeekTo = false;
		// Without focus nothing is loaded, and the current track is left as it is.
		if (!requestFocus()) {
			onPlayMusic = false;
			return;
		}
		if (lists == null || lists.size() <= id) {
			onPlayMusic = false;
			return;
		}
		// Only the two ends are clamped. For an id in between, _id is left untouched, so every
		// caller sets _id to the wanted index before calling. The size check above has already rejected id >=
		// size, so this branch only fires for the last index, and negative ids end up at 0.
		if (id >= lists.size() - 1) {
			_id = lists.size() - 1;
		} else if (id <= 0) {
			_id = 0;
		}
		if (_id >= lists.size() || _id < 0) {
			onPlayMusic = false;
			return;
		}

		// sendToA2DP and the receivers read back this saved index, so it has to be written before
		// the track starts.
		SharePreUtil.putMusicIndex(_id);
		final Music m = lists.get(_id);
		if (needToNew || player == null) {
			needToNew = false;
			if (player != null) {
				try {
					player.release();
					player = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			player = new MediaPlayer();
			player.setOnErrorListener(this);
			player.setOnCompletionListener(this);
			player.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
		}
		// reset returns the player to the idle state, the only state in which setDataSource is
		// allowed.
		player.reset();
		mMediaplayerHandler.removeMessages(FADEDOWN);
		mMediaplayerHandler.removeMessages(FADEUP);
		// Cancels any slow fade and starts the quick fade to 0.1, so the new track begins quietly
		// and onPrepared fades it up.
		mMediaplayerHandler.sendEmptyMessage(QUICKDOWN);
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		try {
			player.setDataSource(getApplicationContext(), m.getNewUri());

			player.prepareAsync();
		} catch (IllegalArgumentException e1) {
			e1.printStackTrace();
			mMediaplayerHandler.sendEmptyMessageDelayed(ERRORPLAYNEXT, 8);
		} catch (SecurityException e1) {
			e1.printStackTrace();
			mMediaplayerHandler.sendEmptyMessageDelayed(ERRORPLAYNEXT, 8);
		} catch (IllegalStateException e1) {
			e1.printStackTrace();
			mMediaplayerHandler.sendEmptyMessageDelayed(ERRORPLAYNEXT, 8);
		} catch (IOException e1) {
			e1.printStackTrace();
			// 数据源无法打开时，稍后尝试播放下一首
			mMediaplayerHandler.sendEmptyMessageDelayed(ERRORPLAYNEXT, 8);
		}
		// The listener is replaced on each call. It starts playback, re-enables progress refresh
		// and clears onPlayMusic, which lifts the command lock.
		player.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				mDuration = player.getDuration();
				player.start();
				playing = true;
				isRefreshProgress = true;
				onPlayMusic = false;
				mMediaplayerHandler.removeMessages(FADEDOWN);
				mMediaplayerHandler.sendEmptyMessage(FADEUP);
				sendToA2DP(PLAY_PAUSE);
				sendToA2DP(META_CHANGE);
				Log.d(LOG_TAG, "playMusic，音乐播放play-start()");
			}
		});
	}
	@Override
	public void onCompletion(MediaPlayer mp) {
		Log.d(LOG_TAG, "--onCompletion()");
		// A track that finishes normally resets the error budget, so error skips are counted only
		// across consecutive failures.
		errorCount = 0;
		switch (MusicMainActivity.playMode) {
		case LOOP:
			onCompletionMusic = true;
			isRefreshProgress = false;
			// Example with 3 tracks: _id 2 becomes 3, which wraps to 0.
			_id++;
			if (_id >= lists.size()) {
				_id = 0;
			}
			playMusic(_id);
			onCompletionMusic = false;
			break;
		case SINGLE:
			onCompletionMusic = true;
			isRefreshProgress = false;
			playMusic(_id);
			onCompletionMusic = false;
			break;
		case RANDOM:
			onCompletionMusic = true;
			isRefreshProgress = false;
			// This gives a whole number from 0 to size - 1. With 5 songs the result is 0 to 4;
			// with 1 song it is always 0.
			_id = (int) (Math.random() * lists.size());
			playMusic(_id);
			onCompletionMusic = false;
			break;
		default:
			break;
		}
	}
	/** mediaplayer播放错误监听 */
	@SuppressWarnings("deprecation")
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Discards the failed player and sets needToNew, then steps to the neighbouring track in
		// the direction of the last command: backwards for rewind, forwards otherwise, wrapping at
		// both ends. After lists.size() consecutive failures it stops and publishes the paused
		// state. Returning true tells MediaPlayer the error was handled, so onCompletion is not
		// also called.
		Log.d(LOG_TAG, "--onError()");
		Toast.makeText(getApplication(), R.string.music_error_toast, Toast.LENGTH_SHORT)
				.show();
		if (player != null) {
			isRefreshProgress = false;
			player.reset();
			player.release();
			player = null;
			needToNew = true;
		}

		if (onSeekTo) {
			onSeekTo = false;
		}
		if (_id >= lists.size() || _id < 0) {
			return true;
		}
		if (errorCount < lists.size()) {
			errorCount++;
			// Example with 4 tracks: rewind from _id 0 goes to 3, and any other action from _id 3
			// goes to 0.
			if (playAction.equals("rewind")) {
				if (_id == 0) {
					_id = lists.size() - 1;
				} else {
					_id--;
				}
			} else {
				if (_id == lists.size() - 1) {
					_id = 0;
				} else {
					_id++;
				}
			}
			playMusic(_id);
		} else {
			Log.i(LOG_TAG, "onError() errorCount==list.size()");
			if (onPlayMusic) {
				onPlayMusic = false;
			}
			if (playing) {
				playing = false;
			}
			sendToA2DP(PLAY_PAUSE);
			sendToA2DP(META_CHANGE);
		}
		return true;
	}
	/**
	 * Runs from the ERRORPLAYNEXT message after setting the data source failed. It uses the same
	 * stepping and budget as onError but shows no toast, and it is not reached during a call
	 * because the handler checks inCallHold first.
	 */
	@SuppressWarnings("deprecation")
	private void errorPlayNext() {
		Log.d(LOG_TAG, "--errorPlayNext()");
		
		if (player != null) {
			isRefreshProgress = false;
			player.reset();
			player.release();
			player = null;
			needToNew = true;
			Log.d(LOG_TAG, "release player，重新建立");
		}

		if (onSeekTo) {
			onSeekTo = false;
		}
		if (_id >= lists.size() || _id < 0) {
			return;
		}
		if (errorCount < lists.size()) {
			errorCount++;
			if (playAction.equals("rewind")) {
				if (_id == 0) {
					_id = lists.size() - 1;
				} else {
					_id--;
				}
			} else {
				if (_id == lists.size() - 1) {
					_id = 0;
				} else {
					_id++;
				}
			}
			playMusic(_id);
		} else {
			if (onPlayMusic) {
				onPlayMusic = false;
			}
			if (playing) {
				playing = false;
			}
			sendToA2DP(PLAY_PAUSE);
			sendToA2DP(META_CHANGE);
		}
	}

	/**
	 * 发送播放状态信息
	 * 
	 * @param what
	 *            播放状态META_CHANGE修改播放的音乐、PLAY_PAUSE修改播放状态
	 */
	private void sendToA2DP(String what) {
			// The track comes from the saved preference index, not from _id, so playMusic has to
			// have saved it first. The sticky broadcast uses the standard music-app actions with
			// id, artist, album, track and playing extras.
			Music mm = lists.get(SharePreUtil.getMusicIndex());
			Intent i = new Intent(what);
			i.putExtra("id", Long.valueOf(mm.getId()));
			i.putExtra("artist", mm.getSinger());
			i.putExtra("album", mm.getAlbum());
			i.putExtra("track", mm.getTitle());
			i.putExtra("playing", playing);
			sendStickyBroadcast(i);

			/* Logic added for Media button controls [Starts] */
			if (what.equals(PLAY_PAUSE)) {
				try {
					if (playing) {
						mRemoteControlClient
								.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
						sendBroadcast(new Intent("com.velsanex.musicservice.playing"));
					} else {
						mRemoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
						sendBroadcast(new Intent("com.velsanex.musicservice.pause"));
					}
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			} else if (what.equals(META_CHANGE)) {
				RemoteControlClient.MetadataEditor ed = mRemoteControlClient.editMetadata(true);
				ed.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, mm.getTitle());
				ed.putString(MediaMetadataRetriever.METADATA_KEY_ALBUM, mm.getAlbum());
				ed.putString(MediaMetadataRetriever.METADATA_KEY_ARTIST, mm.getSinger());
				ed.putString(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, mm.getSinger());
				ed.putLong(MediaMetadataRetriever.METADATA_KEY_DURATION, mm.getTime());
				ed.apply();
			}
			/* Logic added for Media button controls [Ends] */
	}

	/**
	 * A transient loss during playback pauses and sets playState, so the next gain resumes. A
	 * permanent loss pauses and clears playState, so nothing resumes. A duck loss only fades to
	 * 0.1 and sets messageState, so the next gain fades back up. Pauses and resumes go through
	 * playConfig, so they are dropped during a call or while a track is loading.
	 */
	private final OnAudioFocusChangeListener mAudioFocusListener = new OnAudioFocusChangeListener() {
		@Override
		public void onAudioFocusChange(int focusChange) {
			switch (focusChange) {
			case AudioManager.AUDIOFOCUS_GAIN:
				if (playState && !playing) {
					MusicMainActivity.isPlaying = true;
					playState = false;
					Intent intentGain = new Intent();
					intentGain.putExtra("play", "playing");
					intentGain.putExtra("id", SharePreUtil.getMusicIndex());
					playConfig(intentGain, SharePreUtil.getMusicIndex());
					Log.i(LOG_TAG, "AUDIOFOCUS_GAIN，音乐Playing");
				} else {
					if (messageState) {
						messageState = false;
						if (player != null) {
							mMediaplayerHandler.removeMessages(FADEDOWN);
						}
						mMediaplayerHandler.sendEmptyMessage(FADEUP);
					}
				}
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				// inCallHold is excluded because the call path pauses and resumes on its own.
				if (playing && !inCallHold) {
					playState = true;
					Intent intentTemLoss = new Intent();
					intentTemLoss.putExtra("play", "pause");
					intentTemLoss.putExtra("id", SharePreUtil.getMusicIndex());
					playConfig(intentTemLoss, _id);
					Log.i(LOG_TAG, "进入Focus-AUDIOFOCUS_LOSS_TRANSIENT，音乐暂停");
				} else {
					playState = false;
				}
				break;
			case AudioManager.AUDIOFOCUS_LOSS:
				Intent intentLoss = new Intent();
				intentLoss.putExtra("play", "pause");
				intentLoss.putExtra("id", SharePreUtil.getMusicIndex());
				MusicMainActivity.isPlaying = false;
				playState = false;
				playConfig(intentLoss, SharePreUtil.getMusicIndex());
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				if (playing && player != null) {
					messageState = true;
					mMediaplayerHandler.removeMessages(FADEUP);
					mMediaplayerHandler.sendEmptyMessage(QUICKDOWN);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Each command receiver reads the saved index and passes it through startPlayMusicService
	 * straight into playConfig.
	 */
	private final BroadcastReceiver playReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int id = SharePreUtil.getMusicIndex();
			startPlayMusicService("playing", id);
			isRun = true;
		}
	};
	private final BroadcastReceiver pauseReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int id = SharePreUtil.getMusicIndex();
			startPlayMusicService("pause", id);
		}
	};
	private final BroadcastReceiver prevReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int id = SharePreUtil.getMusicIndex();
			// Example with 5 tracks: saved index 0 becomes -1 and wraps to 4, while RANDOM picks
			// any index from 0 to 4.
			if (MusicMainActivity.playMode == RANDOM) {
				id = (int) (Math.random() * lists.size());
			} else {
				id--;
			}
			if (id < 0) {
				id = lists.size() - 1;
			}
			startPlayMusicService("rewind", id);
		}
	};
	private final BroadcastReceiver nextReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int id = SharePreUtil.getMusicIndex();
			if (MusicMainActivity.playMode == RANDOM) {
				id = (int) (Math.random() * lists.size());
			} else {
				id++;
			}
			// Example with 5 tracks: saved index 4 becomes 5 and wraps to 0.
			if (id >= lists.size()) {
				id = 0;
			}
			startPlayMusicService("forward", id);
		}
	};
	
	/**
	 * Pauses only if music is playing when the link reports a disconnect; otherwise it only logs.
	 */
	private final BroadcastReceiver disconnectPause = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int id = SharePreUtil.getMusicIndex();
			if (playing) {
				startPlayMusicService("pause", id);
			}
			Log.d(LOG_TAG, "收到PhoneLink断开连接");
		}
	};

	/**
	 * Turns a seek-bar percentage into milliseconds: with a 200000 ms track and position 25 it
	 * seeks to 50000 ms. Seeks are ignored while a track is loading. When a seek completes, the
	 * new position is broadcast at once, with mDuration as the total.
	 */
	private class SeekBarBroadcastReceiver extends BroadcastReceiver {
		@SuppressWarnings("deprecation")
		@Override
		public void onReceive(Context context, Intent intent) {
			int seekBarPosition = intent.getIntExtra("seekBarPosition", 0);
			if (player != null) {
				if (onPlayMusic) {
					onSeekTo = false;
				} else {
					player.seekTo((player.getDuration() * seekBarPosition) / 100);
					player.setOnSeekCompleteListener(new OnSeekCompleteListener() {
						@Override
						public void onSeekComplete(MediaPlayer mp) {
							int position = player.getCurrentPosition();
							int total = mDuration;
							Intent intent = new Intent("com.velsanex.phonelinkserver.progress");
							intent.putExtra("position", position);
							intent.putExtra("total", total);
							sendBroadcast(intent);
							onSeekTo = false;
						}
					});
				}
			}
		}
	}
	/**
	 * A call starting (ringing or off-hook) during playback sets inCallHold and posts INCALLING.
	 * The return to idle posts CALLBACK after 400 ms, but only if inCallHold is set and music is
	 * not playing.
	 */
	private class MobliePhoneStateListener extends PhoneStateListener {
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				if (inCallHold && !playing) {
					Log.i(LOG_TAG, "电话结束，CALL_STATE_IDLE");
					mMediaplayerHandler.removeMessages(CALLBACK);
					mMediaplayerHandler.sendEmptyMessageDelayed(CALLBACK, 400);
				}
				break;
			case TelephonyManager.CALL_STATE_RINGING:
			case TelephonyManager.CALL_STATE_OFFHOOK:
				if (!inCallHold && playing) {
					inCallHold = true;
					mMediaplayerHandler.removeMessages(CALLBACK);
					mMediaplayerHandler.sendEmptyMessage(INCALLING);
				}
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Fades and call handling run on this main-thread handler. mCurrentVolume is the one volume
	 * level shared by the three fade messages, which reschedule themselves until they reach their
	 * limit, so a new fade continues from wherever the last one stopped.
	 */
	private Handler mMediaplayerHandler = new Handler() {
		float mCurrentVolume = 1.0f;
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Error skips are held back during a call; such a message is dropped, not retried.
			case ERRORPLAYNEXT:
				if (!inCallHold) {
					errorPlayNext();
				}
				break;
			case updatePosition:
				
				break;
			// Retries every 5 ms while a track is loading, completing or seeking, then pauses. It
			// sets onPlayMusic, so playConfig rejects commands until CALLBACK clears it.
			case INCALLING:
				if (!onPlayMusic && !onCompletionMusic && !onSeekTo) {
					if (playing) {
						onPlayMusic = true;
						if (player != null) {
							playing = false;
							isRefreshProgress = false;
							player.pause();
							MusicMainActivity.isPlaying = false;
							sendToA2DP(PLAY_PAUSE);
							mMediaplayerHandler.removeMessages(FADEDOWN);
							mMediaplayerHandler.removeMessages(FADEUP);
							Log.i(LOG_TAG, "电话来了，音乐Pause");
						}
					}
				} else {
					mMediaplayerHandler.sendEmptyMessageDelayed(INCALLING, 5);
					Log.i(LOG_TAG, "onPlayMusic= " + onPlayMusic
							+ ",onCompletionMusic= " + onCompletionMusic
							+ ",onSeekTo= " + onSeekTo);
				}
				break;
			// Retries every 200 ms until focus is granted, then restarts playback at volume 0.1
			// and fades up.
			case CALLBACK:
				if (requestFocus()) {
					Log.i("mHandler", "callBack requestFocus Success !");
					inCallHold = false;
					if (player != null) {
						mCurrentVolume = 0.1f;
						player.setVolume(mCurrentVolume, mCurrentVolume);
						MusicMainActivity.isPlaying = true;
						mDuration = player.getDuration();
						player.start();
						playing = true;
						isRefreshProgress = true;
						mMediaplayerHandler.removeMessages(FADEDOWN);
						mMediaplayerHandler.sendEmptyMessage(FADEUP);
						sendToA2DP(PLAY_PAUSE);
						sendToA2DP(META_CHANGE);
						onPlayMusic = false;
						Log.i(LOG_TAG, "电话结束MediaPlayer-start，音乐Playing");
					}
				} else {
					mMediaplayerHandler.sendEmptyMessageDelayed(CALLBACK, 200);
					Log.i("mHandler", "callBack requestFocus Failed");
				}
				break;
			// Example from 1.0: the volume goes to 0.8, 0.6, 0.4 and 0.2, then to about 0, which
			// is raised to the 0.1 floor, taking about 400 ms in all.
			case FADEDOWN:
				mCurrentVolume -= .2f;
				if (mCurrentVolume > .1f) {
					mMediaplayerHandler.sendEmptyMessageDelayed(FADEDOWN, 100);
				} else {
					mCurrentVolume = .1f;
				}
				// An error may have released the player while this fade was queued.
				if (player != null)
					player.setVolume(mCurrentVolume, mCurrentVolume);
				break;
			case FADEUP:
				//淡入
				mCurrentVolume += .1f;
				// Rises by 0.1 every 100 ms until it reaches 1.0, so a fade-in from the 0.1 floor
				// takes close to a second.
				if (mCurrentVolume < 1.0f) {
					mMediaplayerHandler.sendEmptyMessageDelayed(FADEUP, 100);
				} else {
					mCurrentVolume = 1.0f;
				}
				if (player != null)
					player.setVolume(mCurrentVolume, mCurrentVolume);
				break;
			case QUICKDOWN:
				//快速渐出
				mCurrentVolume -= .3f;
				// Example from 1.0: the volume goes to 0.7 and 0.4, then to about 0.1, ending at
				// the floor within a few 10 ms steps.
				if (mCurrentVolume > .1f) {
					mMediaplayerHandler.sendEmptyMessageDelayed(QUICKDOWN, 10);
				} else {
					mCurrentVolume = .1f;
				}
				if (player != null)
					player.setVolume(mCurrentVolume, mCurrentVolume);
				break;
			default:
				break;
			}
		}
	};
	@Override
	public void run() {
		while (isRun) {
			try {
				Thread.sleep(250);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// The loop polls every 250 ms and sends no progress while there is no player, while
			// refresh is off, or while a seek is pending. This keeps the bar from jumping back
			// during a seek.
			// Read once: the main thread may release the player and set the field to null.
			MediaPlayer mp = player;
			if (mp == null || !isRefreshProgress || onSeekTo) {
				continue;
			}
			try {
				// Progress goes out only during playback. getCurrentPosition can throw
				// IllegalStateException if the player changes state after the null check, and that
				// exception is caught here.
				if (playing) {
					try {
						int position = mp.getCurrentPosition();
						int total = mDuration;
						// Clamps the position to the known length: a position of 200123 against a
						// total of 200000 is sent as 200000.
						if (position > total) {
							position = total;
						}
						Intent intent = new Intent("com.velsanex.phonelinkserver.progress");
						intent.putExtra("position", position);
						intent.putExtra("total", total);
						sendBroadcast(intent);
					} catch (IllegalStateException e) {
						e.printStackTrace();
					}
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Builds the intent the way a start intent would look but passes it directly to playConfig on
	 * the calling thread. The parameter shadows the static _id, and the saved index is passed only
	 * for logging.
	 */
	private void startPlayMusicService(String playStatus, int _id) {
		Intent intent = new Intent(DALinkApplication.getContext(),
				MusicService.class);
		intent.putExtra("play", playStatus);
		intent.putExtra("id", _id);
		playConfig(intent, SharePreUtil.getMusicIndex());
	}
}
