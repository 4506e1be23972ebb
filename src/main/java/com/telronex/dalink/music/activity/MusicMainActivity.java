/*
 * Runs the music screen: one container swaps between a play fragment and a list fragment, and the
 * bottom buttons turn clicks into start commands for MusicService carrying a "play" action string
 * and an "id" track index. State flows back through two receivers registered in initImageButton
 * and unregistered in onDestroy. The status receiver updates the static play flags, the play/pause
 * icon and the selected track. The progress receiver hands each intent to whichever fragment last
 * registered as OnUpdateMusicInterface. The current track index is re-read from SharePreUtil on
 * every click and every status broadcast, so the stored index is what links this screen to the
 * service.
 */
package com.telronex.dalink.music.activity;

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

import com.telronex.dalink.common.activity.BaseFragmentActivity;
import com.telronex.dalink.main.DALinkApplication;
import com.telronex.dalink.main.util.SharePreUtil;
import com.telronex.dalink.music.bean.Music;
import com.telronex.dalink.music.fragment.MusicListFragment;
import com.telronex.dalink.music.fragment.MusicPlayFragment;
import com.velsanex.driver.music.service.MusicService;
import com.telronex.dalink.music.util.MusicList;
import com.velsanex.driver.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MusicMainActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	private MusicListFragment listFragment;
	private MusicPlayFragment playFragment;

	private ImageButton listPlayBtn;
	private ImageButton playmodeBtn;
	private ImageButton prevBtn;
	private ImageButton playPauseBtn;
	private ImageButton nextBtn;
	private ImageButton backBtn;

	/**
	 * True while the play fragment is in the container; flipped only by the list/play toggle
	 * button.
	 */
	private boolean isPlayMode = true;
	/**
	 * Static so other code can read it. Set by the playstatus receiver and re-read from
	 * MusicService.isPlaying in onResume.
	 */
	public static Boolean isPlaying = false;
	public static Boolean isPause = true;

	private static final String LOG_TAG = "MusicMainActivity";
	/**
	 * Seeded from SharePreUtil by setPlayModeView during onCreate and written back after each
	 * cycle in onClick.
	 */
	public static int playMode = 0;// 音乐播放模式

	/**
	 * Set at the end of onCreate and cleared in onDestroy only if it still points here, so a newer
	 * instance is not wiped by an older one being destroyed.
	 */
	public static MusicMainActivity _instance = null;

	/**
	 * Both callbacks are set by initFragment only when the fragment implements the interface and
	 * are never cleared, so each keeps pointing at the last fragment that did.
	 */
	private OnUpdateMusicInterface onUpdateMusicImpl;
	private OnUpdatePlayingMusicInterface onUpdatePlayingMusicImpl;

	private MyProgressBroadCastReceiver receiver;
	/**
	 * Playlist snapshot loaded once in initImageButton; while it is empty, prev, play/pause and
	 * next do nothing.
	 */
	private List<Music> lists = new ArrayList<Music>();

	public interface OnUpdateMusicInterface {
		public abstract void updateMusicInfo(Music music);

		public abstract void updateMusicProcess(Intent intent);
	}

	public interface OnUpdatePlayingMusicInterface {
		public abstract void setPlayingMusic(int position);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_main);
		initImageButton();

		listFragment = new MusicListFragment();
		playFragment = new MusicPlayFragment();

		// Showing the play fragment first matches the initial isPlayMode of true.
		initFragment(playFragment);

		_instance = this;
	}

	/**
	 * Callbacks are registered before the replace is committed; the same two fragment instances
	 * are reused on every toggle.
	 */
	private void initFragment(Fragment fragment) {
		if (fragment instanceof OnUpdateMusicInterface)
			onUpdateMusicImpl = (OnUpdateMusicInterface) fragment;
		if (fragment instanceof OnUpdatePlayingMusicInterface)
			onUpdatePlayingMusicImpl = (OnUpdatePlayingMusicInterface) fragment;

		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.replace(R.id.fragment_container, fragment);
		transaction.commit();
	}

	private void initImageButton() {
		listPlayBtn = (ImageButton) findViewById(R.id.btn_list_play);
		listPlayBtn.setImageResource(R.drawable.selector_bg_tab_playlist);
		listPlayBtn.setOnClickListener(this);

		playmodeBtn = (ImageButton) findViewById(R.id.btn_playmode);
		prevBtn = (ImageButton) findViewById(R.id.btn_prev);
		playPauseBtn = (ImageButton) findViewById(R.id.btn_play_pause);
		nextBtn = (ImageButton) findViewById(R.id.btn_next);
		backBtn = (ImageButton) findViewById(R.id.btn_back);

		playmodeBtn.setOnClickListener(this);
		prevBtn.setOnClickListener(this);
		playPauseBtn.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
		backBtn.setOnClickListener(this);

		// Must follow the findViewById above, because setPlayModeView sets the icon on
		// playmodeBtn.
		setPlayModeView(SharePreUtil.getMusicMode());
		// If getMusicData returns null, the empty list from the field initializer is kept.
		if (MusicList.getMusicData(this) != null)
			lists = MusicList.getMusicData(this);

		receiver = new MyProgressBroadCastReceiver();
		IntentFilter filterProgress = new IntentFilter(
				"com.velsanex.phonelinkserver.progress");
		registerReceiver(receiver, filterProgress);

		// 注册服务端传过来的广播信息
		IntentFilter statuFilter = new IntentFilter();
		statuFilter.addAction("com.velsanex.musicservice.playing");
		statuFilter.addAction("com.velsanex.musicservice.pause");
		registerReceiver(playstatus, statuFilter);
	}

	/**
	 * Copies mode into the static playMode before choosing the icon; values other than 0 and 1
	 * show the shuffle icon.
	 */
	private void setPlayModeView(int mode) {
		if (playMode != mode)
			playMode = mode;
		switch (mode) {
		case 0:
			playmodeBtn.setImageResource(R.drawable.ic_music_playmode_circle);
			break;
		case 1:
			playmodeBtn.setImageResource(R.drawable.ic_music_playmode_single);
			break;
		case 2:
			playmodeBtn.setImageResource(R.drawable.ic_music_playmode_shuffle);
			break;
		default:
			playmodeBtn.setImageResource(R.drawable.ic_music_playmode_shuffle);
			break;
		}
	}

	@Override
	public void onClick(View v) {

		// Stored index read up front; prev and next derive their target from it unless shuffle
		// replaces it.
		int id = SharePreUtil.getMusicIndex();

		switch (v.getId()) {
		case R.id.btn_list_play:
			if (isPlayMode) {
				isPlayMode = false;
				listPlayBtn.setImageResource(R.drawable.selector_bg_tab_album);
				initFragment(listFragment);
			} else {
				isPlayMode = true;
				listPlayBtn
						.setImageResource(R.drawable.selector_bg_tab_playlist);
				initFragment(playFragment);
			}
			break;
		case R.id.btn_playmode:
			// 0为全部循环，1为单曲循环，2为随机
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
			setPlayModeView(playMode);
			SharePreUtil.putMusicMode(playMode);
			break;

		case R.id.btn_prev:
			// 上一首

			if (lists.size() != 0) {
				// 根据当前播放模式处理index，获取对应相应模式下的id
				if (playMode == 2) {
					// Shuffle picks uniformly from 0 to size-1, so the wrap checks below never
					// change it.
					id = (int) (Math.random() * lists.size());
				} else {
					id--;
				}

				// 处理index，防止超出playlist的范围
				if (id >= lists.size()) {
					id = 0;
				} else if (id < 0) {
					// Wraps backwards: with 5 tracks and stored index 0, id becomes -1 and then 4.
					id = lists.size() - 1;
				}

				startPlayMusicService("rewind", id);
			}
			break;
		case R.id.btn_play_pause:
			// 播放暂停

			if (lists.size() != 0) {
				// The cached flag decides the command; starting playback also resets the stored
				// "position" value to 0.
				if (isPlaying) {
					startPlayMusicService("pause", id);
				} else {
					startPlayMusicService("playing", id);
					SharePreUtil.getInstance().putInt("position", 0);
				}
			}
			break;
		case R.id.btn_next:
			// 下一首

			if (lists.size() != 0) {
				// 根据当前播放模式处理index，获取对应相应模式下的id
				if (playMode == 2) {
					id = (int) (Math.random() * lists.size());
				} else {
					id++;
				}

				// 处理index，防止超出playlist的范围
				if (id >= lists.size()) {
					// Wraps forwards: with 5 tracks and stored index 4, id becomes 5 and then 0; a
					// negative stored index also lands on 0.
					id = 0;
				} else if (id <= 0) {
					id = 0;
				}

				startPlayMusicService("forward", id);
			}
			break;
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Out-of-range and negative indexes fall back to 0, then the track's Music goes to the info
	 * callback and its row is marked as playing. With an empty list, 0 fails the bounds check and
	 * nothing is pushed; the clamped index is returned.
	 */
	private int updateSelectedMusic(int _id) {

		int id = _id;

		if (id >= lists.size()) {
			id = 0;
		} else if (id <= 0) {
			id = 0;
		}

		if (id >= 0 && id < lists.size()) {
			Music m = lists.get(id);
			updateMusic(m);

			/* 在播放时通知更新播放列表中播放项的图标状态 */
			if (onUpdatePlayingMusicImpl != null)
				onUpdatePlayingMusicImpl.setPlayingMusic(id);
		}
		return id;
	}

	private void updateMusic(Music music) {
		if (onUpdateMusicImpl != null) {
			if (music != null)
				onUpdateMusicImpl.updateMusicInfo(music);
		}
	}

	/**
	 * Each command also logs a "PlayMusic" analytics event.
	 */
	private void startPlayMusicService(String playStatus, int _id) {
		Intent intent = new Intent(DALinkApplication.getContext(),
				MusicService.class);
		intent.putExtra("play", playStatus);
		intent.putExtra("id", _id);
		startService(intent);
		MobclickAgent.onEvent(getApplicationContext(), "PlayMusic");
	}

	/**
	 * 播放状态的广播接收者
	 */
	private final BroadcastReceiver playstatus = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Index read at receive time, so the highlight follows whatever the service last
			// stored.
			int id = SharePreUtil.getMusicIndex();
			if (intent.getAction().equals(
					"com.velsanex.musicservice.playing")) {
				isPlaying = true;
				isPause = false;
				playPauseBtn.setImageResource(R.drawable.ic_music_pause);
				updateSelectedMusic(id);
			} else if (intent.getAction().equals(
					"com.velsanex.musicservice.pause")) {
				isPlaying = false;
				isPause = true;
				playPauseBtn.setImageResource(R.drawable.ic_music_play);
				updateSelectedMusic(id);
			}
		}
	};

	/**
	 * Forwards the whole intent, leaving its extras to the fragment.
	 */
	public class MyProgressBroadCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (onUpdateMusicImpl != null && intent != null)
				onUpdateMusicImpl.updateMusicProcess(intent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag and icon are taken from the service's static flag each time the screen resumes;
		// isPause is left as the last broadcast set it.
		isPlaying = MusicService.isPlaying;
		if (isPlaying) {
			playPauseBtn.setImageResource(R.drawable.ic_music_pause);
		} else {
			playPauseBtn.setImageResource(R.drawable.ic_music_play);
		}
		MobclickAgent.onEvent(getApplicationContext(), "Music");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Both receivers come from initImageButton, so every created activity unregisters exactly
		// these two.
		unregisterReceiver(receiver);
		unregisterReceiver(playstatus);
		if (_instance == this) {
			_instance = null;
		}
		Log.d(LOG_TAG, "执行MusicMainActivity的onDestroy");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
