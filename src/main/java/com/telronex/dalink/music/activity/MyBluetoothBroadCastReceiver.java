/*
 * Listens for the noisy-audio, media-button and Bluetooth connection-state actions and maps the
 * first two onto play, pause, previous and next server broadcasts. Toggle-style inputs consult
 * MusicService.playing to choose between the play and pause broadcasts. Each handled button also
 * logs a MobclickAgent event, while connection-state changes and the stop key are only logged.
 */
package com.telronex.dalink.music.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;
import android.view.KeyEvent;

import com.telronex.dalink.music.service.MusicService;
import com.umeng.analytics.MobclickAgent;

/**
 * Turns noisy-audio and media-button events into "com.velsanex.phonelinkserver" broadcasts
 * instead of calling MusicService directly.
 */
public class MyBluetoothBroadCastReceiver extends BroadcastReceiver {
	private static final String LOG_TAG = "My_Bluetooth_BroadCastReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		// All four intents are built on every call, though at most one is sent.
		Intent serverPlay = new Intent("com.velsanex.phonelinkserver.SERPLAY");
		Intent serverPause = new Intent("com.velsanex.phonelinkserver.SERPAUSE");
		Intent serverPrev = new Intent("com.velsanex.phonelinkserver.SERPREV");
		Intent serverNext = new Intent("com.velsanex.phonelinkserver.SERNEXT");
		// Output switching only pauses, and only while playing; nothing resumes playback here.
		if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {//喇叭状态切换
			if (MusicService.playing) {
				context.sendBroadcast(serverPause);
			}
		}else if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {//按钮切换的KeyEvent
			Log.i(LOG_TAG , "ACTION_MEDIA_BUTTON!");
			// The key event is read from the extras without a null check.
			KeyEvent keyEvent = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
			
		    // A button press normally delivers a down event and an up event; handling only the
		    // down event sends one command per press.
		    if (keyEvent.getAction() != KeyEvent.ACTION_DOWN) 
		    {
		        Log.d(LOG_TAG, "返回，不进入switch！！keyEvent.getAction() != KeyEvent.ACTION_DOWN");
		    } else {
		    	switch (keyEvent.getKeyCode()) {
				// The headset hook and play/pause keys toggle: pause while playing, play
				// otherwise.
				case KeyEvent.KEYCODE_HEADSETHOOK:
				case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
					if (MusicService.playing) {
						context.sendBroadcast(serverPause);
					}else{
						context.sendBroadcast(serverPlay);
					}
					MobclickAgent.onEvent(context, "BlueToothPlayorPause");
					Log.i(LOG_TAG , "播放/暂停？KEYCODE_MEDIA_PLAY_PAUSE!");
					break;

				case KeyEvent.KEYCODE_MEDIA_STOP:
					Log.i(LOG_TAG , "停止！KEYCODE_MEDIA_STOP!");
					break;
				case KeyEvent.KEYCODE_MEDIA_NEXT:
					context.sendBroadcast(serverNext);
					MobclickAgent.onEvent(context, "BlueToothNext");
					Log.i(LOG_TAG , "下一首！KEYCODE_MEDIA_NEXT!");
					break;
				case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
					context.sendBroadcast(serverPrev);
					MobclickAgent.onEvent(context, "BlueToothPrev");
					Log.i(LOG_TAG , "前一首！KEYCODE_MEDIA_PREVIOUS!");
					break;
				case KeyEvent.KEYCODE_MEDIA_PLAY:
					context.sendBroadcast(serverPlay);
					MobclickAgent.onEvent(context, "BlueToothPlay");
					Log.i(LOG_TAG , "播放！KEYCODE_MEDIA_PLAY!");
					break;
				case KeyEvent.KEYCODE_MEDIA_PAUSE:
					context.sendBroadcast(serverPause);
					MobclickAgent.onEvent(context, "BlueToothPause");
					Log.i(LOG_TAG , "暂停！KEYCODE_MEDIA_PAUSE!");
					break;
				default:
					break;
				}
		    } 
                    
		}else if(intent.getAction().equals(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)){//蓝牙状态切换
			Log.i(LOG_TAG, "BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED");
			// A missing extra counts as disconnected; only connected and disconnected states are
			// logged, and intermediate states are ignored.
			int state = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE,BluetoothAdapter.STATE_DISCONNECTED);
            if (state == BluetoothAdapter.STATE_CONNECTED
                    || state == BluetoothAdapter.STATE_DISCONNECTED) {
            	Log.d(LOG_TAG, "蓝牙连接状态0--断开，2--连上== " + state);
                }
		}else{
			Log.i(LOG_TAG, "other intent");
		}
	}

}
