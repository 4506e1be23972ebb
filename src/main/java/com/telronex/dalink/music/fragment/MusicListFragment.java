/*
 * Lists the device's music tracks and keeps the row of the current track highlighted. onInitView
 * loads the tracks through MusicList, and a row click highlights that row and starts MusicService
 * with the row position. The host activity later calls setPlayingMusic, and onResume restores the
 * highlight from the index saved in SharePreUtil.
 */
package com.telronex.dalink.music.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telronex.dalink.common.fragment.BaseFragment;
import com.velsanex.driver.main.activity.MainActivity;
import com.telronex.dalink.main.util.SharePreUtil;
import com.telronex.dalink.music.activity.MusicMainActivity;
import com.telronex.dalink.music.adapter.MusicAdapter;
import com.telronex.dalink.music.bean.Music;
import com.velsanex.driver.music.service.MusicService;
import com.telronex.dalink.music.util.MusicList;
import com.velsanex.driver.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MusicListFragment extends BaseFragment implements MusicMainActivity.OnUpdatePlayingMusicInterface {

    private ListView listView;
    private MusicAdapter mAdapter;

    /**
     * 设置音乐播放item
     */
    @Override
    public void setPlayingMusic(int position) {
        if (mAdapter != null) {
            // getItem returns null for an index beyond the loaded list, so an index for a track
            // not shown here is ignored.
            if (position >= 0 && mAdapter.getItem(position) != null) {
                mAdapter.setSelectedItem(position);
                listView.smoothScrollToPosition(position);
            }
        }
    }

    @Override
    public int getContentView() {
        return R.layout.fragment_list;
    }

    @Override
    public void onInitView() {
        listView = (ListView) getView().findViewById(R.id.listview);

        // 适配器
        List<Music> list = new ArrayList<Music>();
        // The adapter starts on an empty list so that getCount works before the tracks are read.
        mAdapter = new MusicAdapter(getActivity(), list);

        listView.setAdapter(mAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                MusicAdapter adapter = (MusicAdapter) parent.getAdapter();
                // Highlights the row at once rather than waiting for the playing track to be
                // reported back.
                adapter.setSelectedItem(position);

                Intent intent = new Intent(getActivity(), MusicService.class);
                intent.putExtra("play", "listPlay");
                // The extra named "id" carries the row position in this list.
                intent.putExtra("id", position);
                getActivity().startService(intent);
                MobclickAgent.onEvent(getActivity(), "ListPlayMusic");
            }
        });

        List<Music> lists = MusicList.getMusicData(getActivity());
        // On a null or empty result the adapter keeps its empty list.
        if (lists != null && lists.size() > 0) {
            mAdapter.setListItem(lists);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdapter != null && SharePreUtil.getMusicIndex() >= 0 && mAdapter.getItem(SharePreUtil.getMusicIndex()) != null) {
            mAdapter.setSelectedItem(SharePreUtil.getMusicIndex());
            // Places the restored row one third of the shorter screen side below the top, e.g. a
            // 720 by 1280 screen gives an offset of 240 pixels.
            if (MainActivity.getScreenHeight() < MainActivity.getScreenWidth()) {
                listView.setSelectionFromTop(SharePreUtil.getMusicIndex(), MainActivity.getScreenHeight() / 3);
            } else {
                listView.setSelectionFromTop(SharePreUtil.getMusicIndex(), MainActivity.getScreenWidth() / 3);
            }
        }
    }
}
