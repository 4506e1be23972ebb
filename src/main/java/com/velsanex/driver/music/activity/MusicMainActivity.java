/*
 * Hosts the music player screen. It swaps between a playlist fragment and an album/play fragment,
 * and sends play, pause, previous and next commands to MusicService as start intents. It listens
 * for the service's broadcasts to keep the play button and the selected song in sync. Whichever
 * fragment switchFragment last installed receives selected songs, positions and progress intents
 * through the two callback interfaces. The current song index comes from SharePreUtil, while the
 * play state is held in static flags.
 */
package com.velsanex.driver.music.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.telronex.dalink.main.DALinkApplication;
import com.velsanex.driver.R;
import com.telronex.dalink.common.activity.BaseFragmentActivity;
import com.telronex.dalink.main.util.SharePreUtil;
import com.telronex.dalink.music.bean.Music;
import com.telronex.dalink.music.fragment.MusicPlayFragment;
import com.telronex.dalink.music.fragment.MusicListFragment;
import com.telronex.dalink.music.util.MusicList;
import com.velsanex.driver.music.service.MusicService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 音乐播放总界面
 */
public class MusicMainActivity extends BaseFragmentActivity implements
		View.OnClickListener {
	private static final String TAG = "MusicMainActivity";
	/**
	 * Static, so it can be read outside this activity. It is set from service broadcasts,
	 * refreshed from MusicService.isPlaying in onResume, and decides whether the play/pause button
	 * sends "pause" or "playing".
	 */
	public static Boolean isPlaying = false;
	public static Boolean isPaused = true;
	/**
	 * 播放模式。 0 表示列表循环；1表示单曲循环；2表示随机。
	 */
	public static int playMode = 0;
	/**
	 * True while the playlist fragment is shown; it starts true because onCreate installs the
	 * playlist fragment first.
	 */
	private boolean showingPlaylist = true;
	private ImageButton listButton, playModeButton, prevButton, playPauseButton,
			nextButton, backButton;
	private MusicPlayFragment albumFragment;
	private MusicListFragment playlistFragment;
	/**
	 * Set by switchFragment only when the installed fragment implements the interface, and null
	 * until then, so every caller checks it before use.
	 */
	private PlaybackCallback playbackCallback;
	private PositionListener positionListener;
	/**
	 * Starts empty and is replaced in initViews only when MusicList returns a non-null list; every
	 * index calculation below is bounded by its size.
	 */
	private List<Music> songs = new ArrayList<Music>();
	private ProgressReceiver progressReceiver;

	/**
	 * 该Activity要处理相应Fragment的回调函数所需的接口类。
	 */
	public interface PlaybackCallback {
		/**
		 * 当选择一个音乐时，从Fragment 发送消息给Activity，让Activity处理。
		 * 
		 * @param song
		 *            选择的音乐 对象
		 */
		void onSongSelected(Music song);

		/**
		 *当一个广播消息被收到时。从Fragment 发送消息给Activity，让Activity处理。
		 * @param positionReceiveIntent
		 *            接收到的广播消息
		 */
		void onIntentReceived(Intent positionReceiveIntent);
	}

	/**
	 * 该Activity向相应Fragment发送消息的接口类。
	 */
	public interface PositionListener {
		/**
		 * 当Activity的selectSong(int position)被调用时，通过这里向Fragment发送消息,即当前选择的音乐索引
		 * 
		 * @param position
		 *            选择的音乐索引
		 */
		void onPositionSelected(int position);

	}

	/**
	 * 播放状态，服务类发送的通知的广播接收类。
	 */
	private final BroadcastReceiver playStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Saved index of the current song, used to reselect it in the shown fragment after the
			// play state changes.
			int previousPosition = SharePreUtil.getMusicIndex();
			if (intent.getAction().equals("com.velsanex.musicservice.playing")) {
				isPlaying = true;
				isPaused = false;
				playPauseButton.setImageResource(R.drawable.ic_music_pause);
				// Reselecting pushes the current song and its index to the shown fragment; an
				// out-of-range saved index falls back to 0 inside selectSong.
				selectSong(previousPosition);

			} else if (intent.getAction().equals("com.velsanex.musicservice.pause")) {
				isPlaying = false;
				isPaused = true;
				playPauseButton.setImageResource(R.drawable.ic_music_play);
				selectSong(previousPosition);
			}
		}
	};

	/**
	 * 当需要初始化activity时，调用该方法，包含该activity包含的控件初始化（绑定id），设置监听器等 。
	 */
	private void initViews() {
		// Must run after setContentView, because every findViewById here relies on the music_main
		// layout; updatePlayMode below also needs playModeButton already bound.
		listButton = (ImageButton) findViewById(R.id.btn_list_play);
		listButton.setImageResource(R.drawable.selector_bg_tab_playlist);
		listButton.setOnClickListener(this);
		playModeButton = (ImageButton) findViewById(R.id.btn_playmode);
		prevButton = (ImageButton) findViewById(R.id.btn_prev);
		playPauseButton = (ImageButton) findViewById(R.id.btn_play_pause);
		nextButton = (ImageButton) findViewById(R.id.btn_next);
		backButton = (ImageButton) findViewById(R.id.btn_back);
		playModeButton.setOnClickListener(this);
		prevButton.setOnClickListener(this);
		playPauseButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		// Restores the persisted mode so the icon and the static playMode match what the playmode
		// button last saved.
		updatePlayMode(SharePreUtil.getMusicMode());
		if (MusicList.getMusicData(this) != null) {
			songs = MusicList.getMusicData(this);
		}
		progressReceiver = new ProgressReceiver();

		IntentFilter progressIntentFilter = new IntentFilter(
				"com.velsanex.phonelinkserver.progress");
		// Both receivers stay registered from onCreate until onDestroy, which unregisters the same
		// pair.
		registerReceiver(progressReceiver, progressIntentFilter);

		IntentFilter playStateIntentFilter = new IntentFilter();
		playStateIntentFilter.addAction("com.velsanex.musicservice.playing");
		playStateIntentFilter.addAction("com.velsanex.musicservice.pause");

		registerReceiver(playStateReceiver, playStateIntentFilter);
	}

	/**
	 * 更新播放模式
	 * 
	 * @param mode
	 *            播放模式,顺序循环，表示列表循环；0；单曲循环，表示单曲循环；1；随机播放，表示随机，2.其他表示随机。
	 */
	private void updatePlayMode(int mode) {
		if (playMode != mode) {
			playMode = mode;
		}
		// Any value other than 0 or 1 shows the shuffle icon, so a stored 3 would look like random
		// mode.
		switch (mode) {
		case 0:// 列表循环
			playModeButton.setImageResource(R.drawable.ic_music_playmode_circle);
			break;
		case 1:// 单曲循环
			playModeButton.setImageResource(R.drawable.ic_music_playmode_single);
			break;
		case 2:// 随机播放
			playModeButton
					.setImageResource(R.drawable.ic_music_playmode_shuffle);
			break;
		default:
			playModeButton
					.setImageResource(R.drawable.ic_music_playmode_shuffle);
			break;
		}
	}

	/**
	 * 根据输入的fragment切换不同的fragment到fragment_container控件中去。
	 * 
	 * @param fragment
	 *            要切换的fragment
	 */
	private void switchFragment(Fragment fragment) {
		// A fragment that implements neither interface leaves the earlier callback references in
		// place.
		if (fragment instanceof PlaybackCallback) {
			playbackCallback = (PlaybackCallback) fragment;
		}
		if (fragment instanceof PositionListener) {
			positionListener = (PositionListener) fragment;
		}

		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.fragment_container, fragment);
		transaction.commit();
	}

	/**
	 * 当播放一首歌时，调用此方法；通过playbackCallback回调函数执行fragment的onSongSelected函数。
	 * 
	 * @param song
	 *            音乐的数据bean
	 */
	private void dispatchSong(Music song) {
		if (playbackCallback != null && song != null) {
			playbackCallback.onSongSelected(song);
		}
	}

	/**
	 * 发送播放服务命令用于传递播放音乐服务的命令；目前包括播放暂停，前进或回退。
	 * 
	 * @param command
	 *            命令内容
	 * @param id
	 *            要传递的数据，即播放音乐的位置。
	 */
	private void sendServiceCommand(String command, int id) {
		// Each command is a fresh startService intent carrying the action in the "play" extra and
		// the target index in the "id" extra; every command also records the "PlayMusic" analytics
		// event.
		Intent intent = new Intent(DALinkApplication.getmInstance(), MusicService.class);
		intent.putExtra("play", command);
		intent.putExtra("id", id);
		startService(intent);
		MobclickAgent.onEvent(getApplicationContext(), "PlayMusic");
	}

	/**
	 * 选择歌曲。
	 * 
	 * @param position
	 *            选择的音乐的索引数
	 * @return 返回选择歌曲的索引；当传入position大于等于歌曲数目或小于等于0，返回0；否则返回position.
	 */
	private int selectSong(int position) {
		// With 5 songs, position 7 and position -2 both become 0, while 3 stays 3. With an empty
		// list the position becomes 0 but the bounds check below fails, so nothing is dispatched
		// and 0 is returned.
		if (position >= songs.size()) {
			position = 0;
		} else if (position <= 0) {
			position = 0;
		}

		if (position >= 0 && position < songs.size()) {
			dispatchSong(songs.get(position));
			if (positionListener != null) {
				positionListener.onPositionSelected(position);
			}
		}

		return position;
	}

	/**
	 * 标准视图点击事件响应回调函数。
	 */
	@Override
	public void onClick(View v) {
		int previousPosition = SharePreUtil.getMusicIndex();
		int newPosition = 0;
		switch (v.getId()) {
		case R.id.btn_list_play:
			// 切换专辑和播放列表
			if (showingPlaylist) {
				showingPlaylist = false;
				listButton.setImageResource(R.drawable.selector_bg_tab_album);
				switchFragment(albumFragment);
			} else {
				showingPlaylist = true;
				listButton.setImageResource(R.drawable.selector_bg_tab_playlist);
				switchFragment(playlistFragment);
			}
			break;
		case R.id.btn_playmode:
			// 处理播放模式
			switch (playMode) {
			case 0:
				playMode = 1;
				Toast.makeText(getApplicationContext(),
						R.string.music_playmode_single, Toast.LENGTH_SHORT)
						.show();
				break;
			case 1:
				playMode = 2;
				Toast.makeText(getApplicationContext(),
						R.string.music_playmode_random, Toast.LENGTH_SHORT)
						.show();
				break;
			case 2:
				playMode = 0;
				Toast.makeText(getApplicationContext(),
						R.string.music_playmode_loop, Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				break;
			}
			updatePlayMode(playMode);
			SharePreUtil.putMusicMode(playMode);
			break;
		case R.id.btn_prev:
			// With no songs, prev, play/pause and next send nothing to the service.
			if (songs.size() == 0)
				break;
			if (playMode == 2) {
				// Math.random() is below 1, so in random mode the result always lies in 0 to
				// size-1.
				newPosition = (int) (Math.random() * songs.size());
			} else {
				newPosition = previousPosition - 1;
			}
			// Wraps backwards: with 5 songs, index 0 gives -1 and becomes 4.
			if (newPosition >= songs.size()) {
				newPosition = 0;
			} else if (newPosition < 0) {
				newPosition = songs.size() - 1;
			}
			sendServiceCommand("rewind", newPosition);

			break;
		case R.id.btn_play_pause:
			if (songs.size() == 0)
				break;
			// The static isPlaying flag picks the command, so it must be current; broadcasts and
			// onResume keep it updated.
			if (isPlaying) {
				sendServiceCommand("pause", previousPosition);
			} else {
				sendServiceCommand("playing", previousPosition);
				// Resets the "position" preference to 0 whenever playback is started from this
				// button.
				SharePreUtil.getInstance().putInt("position", 0);
			}
			break;
		case R.id.btn_next:
			if (songs.size() == 0)
				break;
			if (playMode == 2) {
				newPosition = (int) (Math.random() * songs.size());
			} else {
				newPosition = previousPosition + 1;
			}
			// Wraps forward: with 5 songs, index 4 gives 5 and becomes 0. Any result of 0 or below
			// also becomes 0.
			if (newPosition >= songs.size() || newPosition <= 0) {
				newPosition = 0;
			}
			sendServiceCommand("forward", newPosition);

			break;
		case R.id.btn_back:
			MusicMainActivity.this.finish();
			break;
		default:
			break;
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_main);
		initViews();
		// Both fragments are created once and reused on every toggle; the playlist is shown first,
		// matching showingPlaylist being true.
		albumFragment = new MusicPlayFragment();
		playlistFragment = new MusicListFragment();
		switchFragment(playlistFragment);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(progressReceiver);
		unregisterReceiver(playStateReceiver);
		Log.d(TAG, "执行MusicMainActivity的onDestroy");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resyncs the flag and the icon with the service each time the screen returns, so a change
		// made elsewhere is shown.
		isPlaying = MusicService.isPlaying;
		if (isPlaying) {
			playPauseButton.setImageResource(R.drawable.ic_music_pause);
		} else {
			playPauseButton.setImageResource(R.drawable.ic_music_play);
		}
		MobclickAgent.onEvent(getApplicationContext(), "Music");
	}

	/**
	 * Hands each progress broadcast registered in initViews to whichever fragment holds the
	 * playback callback; the broadcast is dropped when none is set.
	 */
	public class ProgressReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (playbackCallback != null && intent != null) {
				playbackCallback.onIntentReceived(intent);
			}
		}
	}
}
