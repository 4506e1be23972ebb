/*
 * Turns system audio and headset events into the app's own SERPLAY, SERPAUSE, SERPREV and SERNEXT
 * broadcasts. Audio becoming noisy sends a pause only while MusicService.isPlaying is true. Media
 * buttons are mapped by key code, with an analytics event for each handled key except stop.
 * Bluetooth connection changes are only logged.
 */
package com.velsanex.driver.music.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.telronex.dalink.common.util.LogUtil;
import com.velsanex.driver.music.service.MusicService;
import com.umeng.analytics.MobclickAgent;

/**
 * @description 蓝牙车载音乐广播接收
 */
public class MyBluetoothReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtil.i("MyBluetoothReceiver", "onReceive: " + intent.getAction());

		// All four intents are built on every call, whichever branch then sends one.
		Intent intentPlay = new Intent("com.velsanex.phonelinkserver.SERPLAY");
		Intent intentPause = new Intent("com.velsanex.phonelinkserver.SERPAUSE");
		Intent intentRev = new Intent("com.velsanex.phonelinkserver.SERPREV");
		Intent intentNext = new Intent("com.velsanex.phonelinkserver.SERNEXT");
		// The platform sends this when audio output is about to leave a headset or Bluetooth
		// device, so playback would otherwise continue on the speaker.
		if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
			// 如果还是播放状态就暂停
			if (MusicService.isPlaying) {
				context.sendBroadcast(intentPause);
			}

		} else if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
			LogUtil.d("MyBluetoothReceiver", "ACTION_MEDIA_BUTTON!");
			KeyEvent keyEvent = (KeyEvent) intent.getExtras().get(
					Intent.EXTRA_KEY_EVENT);
			// Only key-down events act, so a press that also delivers a key-up is handled once.
			if (keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
				LogUtil.i("MyBluetoothReceiver", "返回 ！keyEvent.getAction() != KeyEvent.ACTION_DOWN");
				return;
			}

			switch (keyEvent.getKeyCode()) {
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
			case KeyEvent.KEYCODE_HEADSETHOOK:
				// Play/pause and the headset hook share one toggle that reads the service's static
				// isPlaying flag to choose the broadcast.
				if (MusicService.isPlaying) {
					context.sendBroadcast(intentPause);
				} else {
					context.sendBroadcast(intentPlay);
				}
				MobclickAgent.onEvent(context, "BlueToothPlayorPause");
				LogUtil.d("MyBluetoothReceiver",
						"播放/暂停？KEYCODE_MEDIA_PLAY_PAUSE!");
				break;
			// Stop is logged only; no broadcast is sent.
			case KeyEvent.KEYCODE_MEDIA_STOP:
				LogUtil.d("MyBluetoothReceiver", "停止！KEYCODE_MEDIA_STOP!");
				break;
			case KeyEvent.KEYCODE_MEDIA_NEXT:
				context.sendBroadcast(intentNext);
				MobclickAgent.onEvent(context, "BlueToothNext");
				LogUtil.d("MyBluetoothReceiver", "下一首！KEYCODE_MEDIA_NEXT!");
				break;
			case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
				context.sendBroadcast(intentRev);
				MobclickAgent.onEvent(context, "BlueToothPrev");
				LogUtil.d("MyBluetoothReceiver", "前一首！KEYCODE_MEDIA_PREVIOUS!");
				break;
			case KeyEvent.KEYCODE_MEDIA_PLAY:
				context.sendBroadcast(intentPlay);
				MobclickAgent.onEvent(context, "BlueToothPlay");
				LogUtil.d("MyBluetoothReceiver", "播放！KEYCODE_MEDIA_PLAY!");
				break;
			case KeyEvent.KEYCODE_MEDIA_PAUSE:
				context.sendBroadcast(intentPause);
				MobclickAgent.onEvent(context, "BlueToothPause");
				LogUtil.d("MyBluetoothReceiver", "暂停！KEYCODE_MEDIA_PAUSE!");
				break;
			default:
				break;
			}
		} else if (intent.getAction().equals(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)) {
			LogUtil.d("MyBluetoothReceiver", "BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED");
			// A missing extra defaults to disconnected; intermediate states such as connecting
			// fall through without a log.
			int state = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothProfile.STATE_DISCONNECTED);
			if (state == BluetoothProfile.STATE_CONNECTED || state ==  BluetoothProfile.STATE_DISCONNECTED) {
				LogUtil.i("MyBluetoothReceiver", "蓝牙状态 state = " + state + (state == BluetoothProfile.STATE_DISCONNECTED ? "  断开" : "  已连接"));
			}
		} else {
			LogUtil.d("MyBluetoothReceiver", "other intent");
		}
	}

}
