/*
 * Shows the current track's title, singer, album and duration on the playback screen, with a seek
 * bar and the elapsed time. initView restores the last track from the saved index, and the last
 * position and total from SharePreUtil. After that, the host activity pushes changes through
 * updateMusicInfo and updateMusicProcess. Dragging the bar broadcasts the chosen value. The static
 * MusicService.seeking flag, set here, halts progress updates until it is cleared, and the local
 * onSeeking flag keeps updates from moving the bar under the user's finger.
 */
package com.telronex.dalink.music.fragment;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telronex.dalink.common.fragment.BaseFragment;
import com.velsanex.driver.main.activity.MainActivity;
import com.telronex.dalink.main.util.SharePreUtil;
import com.telronex.dalink.music.activity.MusicMainActivity;
import com.telronex.dalink.music.bean.Music;
import com.velsanex.driver.music.service.MusicService;
import com.telronex.dalink.music.util.MusicList;
import com.velsanex.driver.R;

import java.util.List;

public class MusicPlayFragment extends BaseFragment implements MusicMainActivity.OnUpdateMusicInterface {

    private final String LOG_TAG = "MusicPlayFragment";

    private TextView musicName, musicAuthor, musicArt,
            musicDuration, musicPosition;
    private ImageView playImage;
    private SeekBar musicProcess;

    /**
     * True between the start and the end of a touch on the seek bar.
     */
    private boolean onSeeking = false;

    @Override
    public int getContentView() {
        return R.layout.music_playback_detail;
    }

    @Override
    public void onInitView() {
        initView();
    }

    private void initView() {
        musicName = (TextView) getView().findViewById(R.id.music_name);
        musicAuthor = (TextView) getView().findViewById(R.id.music_author);
        musicArt = (TextView) getView().findViewById(R.id.music_art);
        musicPosition = (TextView) getView().findViewById(R.id.music_position);
        musicDuration = (TextView) getView()
                .findViewById(R.id.music_duration);
        playImage = (ImageView) getView().findViewById(R.id.playback_image);
        musicProcess = (SeekBar) getView().findViewById(R.id.music_progress);

        musicProcess.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                onSeeking = false;
                // When MainActivity.stopMusicOnExit is false, no seek is sent and the bar snaps
                // back to zero.
                if (MainActivity.stopMusicOnExit) {
                    // A seek is only sent when none is pending and there is no call hold. Setting
                    // seeking here makes updateMusicProcess skip all updates until the flag is
                    // cleared.
                    if (!MusicService.seeking && !MusicService.inCall) {
                        MusicService.seeking = true;
                        musicProcess.setProgress(seekBar.getProgress());

                        Intent intent = new Intent(
                                "com.velsanex.phonelinkserver" + ".seekBar");
                        intent.putExtra("seekBarPosition", seekBar.getProgress());
                        getActivity().sendBroadcast(intent);
                    }
                } else {
                    musicProcess.setProgress(0);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                onSeeking = true;
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
            }
        });

        List<Music> lists = MusicList.getMusicData(getActivity());
        if (lists != null && lists.size() > SharePreUtil.getMusicIndex() && SharePreUtil.getMusicIndex() >= 0) {
            Music m = lists.get(SharePreUtil.getMusicIndex());
            updateMusicInfo(m);
        }

        int position = SharePreUtil.getInstance().getInt("position");
        int total = SharePreUtil.getInstance().getInt("total");
        // A saved total of zero becomes 1 so the percentage division in updateMusicProcess cannot
        // divide by zero.
        if (total == 0) total = 1;
        Intent intent = new Intent();
        intent.putExtra("position", position);
        intent.putExtra("total", total);
        updateMusicProcess(intent);
    }

    /**
     * Takes milliseconds and adds an hour field only when it is needed, e.g. 3725000 gives 3725
     * seconds, hour 1, minute 2, second 5, "1:02:05", while 185000 gives "03:05".
     */
    public String toTime(int time) {
        time /= 1000;
        int minute = time / 60;
        int hour = minute / 60;
        int second = time % 60;
        minute %= 60;
        if (hour > 0) {
            return String.format("%d:%02d:%02d", hour, minute, second);
        }
        return String.format("%02d:%02d", minute, second);
    }

    @Override
    public void updateMusicInfo(Music music) {
        // Does nothing until initView has bound the views.
        if (musicName != null) {
            musicName.setText(music.getTitle());
            musicAuthor.setText(music.getSinger());
            musicArt.setText(music.getAlbum());

            musicDuration.setText(toTime((int) music.getTime()));
        }
    }

    @Override
    public void updateMusicProcess(Intent intent) {
        if (!MusicService.seeking) {
            int position = intent.getIntExtra("position", 0);
            int total = intent.getIntExtra("total", 1);
            // The bar shows a percentage of the track length, e.g. position 30000 of total 120000
            // gives 25.
            int progress = position * 100 / total;

            // The elapsed time still updates during a drag; only the bar position is held.
            musicPosition.setText(toTime(position));

            if (!onSeeking) {
                musicProcess.setProgress(progress);
                musicProcess.invalidate();
            }
        }
    }

}
