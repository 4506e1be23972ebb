/*
 * Shows the user's chosen apps in a grid that always ends with an "Add" tile, and lets the user
 * open, add or remove them. onInitView starts GetAPPListTask to read the saved selection off the
 * main thread and shows a loading dialog. When the task finishes it appends the Add placeholder,
 * creates the adapter and dismisses the dialog. A tap launches an app or opens PackageActivity,
 * and the result of that activity reloads the list. A long press enters edit mode, where taps
 * delete entries, and a back press leaves edit mode instead of passing on.
 */
package com.telronex.dalink.main.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.telronex.dalink.common.bean.PackageItem;
import com.telronex.dalink.common.fragment.BaseFragment;
import com.telronex.dalink.common.util.PackageUtil;
import com.velsanex.driver.main.activity.MainActivity;
import com.telronex.dalink.main.activity.PackageActivity;
import com.telronex.dalink.main.adapter.SecondaryMenuAdapter;
import com.velsanex.driver.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SecondaryMenuFragment extends BaseFragment implements MainActivity.BackHandler {
    /**
     * Holds the selected items followed by exactly one Add placeholder as the last element; it
     * stays null until GetAPPListTask delivers a non-null result.
     */
    private List<PackageItem> dataList;//数据源
    /**
     * Created only in onPostExecute, so it is null while loading, which is why canHandleBack
     * checks it.
     */
    private SecondaryMenuAdapter gridAdapter;//gridview适配器
    /**
     * Shown by initAdapter and dismissed and nulled by onPostExecute.
     */
    private ProgressDialog progressDialog;

    private GridView gridView;

    /**
     * Returns a new fragment with no arguments set.
     */
    public static Fragment newInstance(String fragName) {
        return new SecondaryMenuFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public int getContentView() {
        return R.layout.main_secondary_fragment;
    }

    @Override
    public void onInitView() {
        gridView = (GridView) getView().findViewById(R.id.grid_view);

        initAdapter();
        setOnListener();
    }

    /**
     * 初始化数据
     */
    private void initAdapter() {
        // The task is started before the dialog exists, but onPostExecute is delivered on the main
        // thread, so when this runs on the main thread the dismiss cannot happen before show.
        new GetAPPListTask().execute();
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.loading));
        // Cancelable, so the user can close the dialog with back while loading continues;
        // onPostExecute then finds it no longer showing.
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    /**
     * 点击事件
     */
    private void setOnListener() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The analytics event is sent for every tap, in either mode and on any tile.
                MobclickAgent.onEvent(getActivity(),"AddAPP");
                SecondaryMenuAdapter adapter = (SecondaryMenuAdapter) parent.getAdapter();
                // The item is read before any removal, so deleteActivityName below uses the name
                // of the tile that was actually tapped.
                PackageItem item = adapter.getItem(position);
                if (adapter.isEdit()) {//编辑状态
                    // The last position is always the Add placeholder; tapping it in edit mode
                    // removes nothing.
                    if (position != (adapter.getCount() - 1)) {//非Add
                        adapter.removeItem(position);
                        PackageUtil.deleteActivityName(item.getActivityName());
                    }
                    // Example: with [A, Add], tapping A removes it, the count drops to 1 and edit
                    // mode ends on its own because only Add is left.
                    if (adapter.getCount() == 1) {//Add单独一个
                        gridAdapter.setEdit(false);
                    }
                } else {//非编辑状态
                    // Opens the picker; request code 10 is the value onActivityResult checks
                    // before reloading.
                    if (position == (adapter.getCount() - 1)) {//Add
                        Intent intent = new Intent(getActivity(), PackageActivity.class);
                        startActivityForResult(intent, 10);
                    } else {
                        // A null intent and a launch that finds no activity both end in the same
                        // "cannot open" toast.
                        Intent intent = item.getIntent();
                        if (intent != null) {
                            try {
                                getActivity().startActivity(intent);
                            } catch (ActivityNotFoundException ae) {
                                ae.printStackTrace();
                                Toast.makeText(getActivity(), R.string.secondary_cannot_open, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getActivity(), R.string.secondary_cannot_open, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press on the Add tile does not enter edit mode; returning true marks the
                // press as handled, so the tap listener does not also run.
                if (position != (parent.getAdapter().getCount() - 1)) {//非Add
                    gridAdapter.setEdit(true);
                }
                return true;
            }
        });

    }

    @Override
    public boolean canHandleBack() {
        // Returns false when the press was used to leave edit mode, and true when not editing; the
        // value goes to MainActivity's back handling.
        boolean isPressedkey = false;
        if (gridAdapter != null && gridAdapter.isEdit()) {//编辑状态,屏蔽
            gridAdapter.setEdit(false);
        } else {
            isPressedkey = true;
        }
        return isPressedkey;
    }

    /**
     * 更新选定数据源
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 10 with non-null data refreshes; the returned data itself
        // is not read, since the list is reloaded from PackageUtil.
        if (Activity.RESULT_OK == resultCode && 10 == requestCode && data != null) {
            // Refills the same list object the adapter was built with, rather than replacing it.
            dataList.clear();
            dataList.addAll(PackageUtil.getSelectedActivityItemList());
            //初始化数据源
            PackageItem addItem = new PackageItem();
            // The Add placeholder is appended again so it stays last, which the position checks in
            // the click listeners rely on.
            addItem.setName("Add");
            dataList.add(addItem);
            //设置数据源
            gridAdapter.setListData(dataList);
            gridAdapter.notifyDataSetChanged();
        }
    }

    public class GetAPPListTask extends AsyncTask<Void, Void, List<PackageItem>> {
        @Override
        protected List<PackageItem> doInBackground(Void... params) {
            // Runs on a worker thread; only the result crosses back to the main thread.
            return PackageUtil.getSelectedActivityItemList();
        }

        @Override
        protected void onPostExecute(List<PackageItem> result) {
            // A null result leaves the grid without an adapter, but the dialog below is still
            // dismissed.
            if (result != null) {
                dataList = new ArrayList<>();
                dataList.addAll(result);

                //初始化数据源
                PackageItem addItem = new PackageItem();
                addItem.setName("Add");
                dataList.add(addItem);

                gridAdapter = new SecondaryMenuAdapter(getActivity(), dataList);
                gridView.setAdapter(gridAdapter);
            }
            // 取消对话框提示
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }
}
