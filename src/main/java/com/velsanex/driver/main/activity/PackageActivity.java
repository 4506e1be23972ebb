/*
 * Lets the user pick an installed app from a grid and returns that choice to the caller. onCreate
 * starts a background load of all app entries and shows a cancelable progress dialog at the same
 * time. When the load finishes, the list is shown in the grid, or the screen closes with a toast
 * if there are no apps. A tap on an item saves its package and activity names, puts them in the
 * result intent with RESULT_OK, and finishes.
 */
package com.velsanex.driver.main.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.Toast;

import com.velsanex.driver.R;
import com.telronex.dalink.common.activity.BaseActivity;
import com.telronex.dalink.common.bean.PackageItem;
import com.telronex.dalink.common.util.PackageUtil;
import com.telronex.dalink.main.adapter.SecondaryMenuAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用选择界面
 * 
 */
public class PackageActivity extends BaseActivity
{
    private SecondaryMenuAdapter adapter;

    private List<PackageItem> packages;

    private GridView gridView;

    private ProgressDialog loadingDialog;
    
    private void initViews()
    {
        gridView = (GridView) findViewById(R.id.grid_view);
        startLoading();
        setupListeners();
    }

    /**
     * The task is started before the dialog is created, but its result is delivered on the main
     * thread, which can only happen after this method returns. By then loadingDialog is already
     * set and shown.
     */
    private void startLoading()
    {
        new LoadPackagesTask().execute();
        loadingDialog = new ProgressDialog(getContext());
        loadingDialog.setMessage(this.getString(R.string.loading));
        // A cancelable dialog can be dismissed by the user while loading continues; showPackages
        // then finds it no longer showing and skips the dismiss.
        loadingDialog.setCancelable(true);
        loadingDialog.show();
    }

    public class LoadPackagesTask extends AsyncTask<Void, Void, List<PackageItem>>
    {
        @Override
        protected void onCancelled()
        {
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(List<PackageItem> result)
        {
            showPackages(result);
        }

        /**
         * Runs on the worker thread through doInBackground and only wraps
         * PackageUtil.getAllAppInfo.
         */
        protected List<PackageItem> loadPackages(Void... params)
        {
            return PackageUtil.getAllAppInfo();
        }

        /**
         * A null result leaves the grid empty but still closes the dialog. An empty list is set on
         * the grid first, then the activity finishes with a "no application" toast.
         */
        protected void showPackages(List<PackageItem> pkgs)
        {
            if (pkgs != null)
            {
                packages = new ArrayList<PackageItem>();
                packages.addAll(pkgs);
                adapter = new SecondaryMenuAdapter(getActivity(), packages);
                // Only-show mode is set on the adapter before it is attached to the grid.
                adapter.setOnlyShow(true);
                gridView.setAdapter(adapter);
                if (packages.size() < 1)
                {
                    Toast.makeText(getApplicationContext(), R.string.no_application, Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
            // 隐藏加载状态框
            if (loadingDialog != null && loadingDialog.isShowing())
            {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }

        @Override
        protected List<PackageItem> doInBackground(Void... params)
        {
            return loadPackages(params);
        }
    }

    private void setupListeners()
    {
        gridView.setOnItemClickListener(new OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id)
            {
                // The choice is both saved through PackageUtil and returned to the caller as extras
                // with RESULT_OK.
                PackageItem app = (PackageItem) parent.getAdapter().getItem(position);
                // Saves the picked package and activity names through PackageUtil.
                PackageUtil.putActivityNames(app.getPackageName(), app.getActivityName());
                Intent intent = new Intent();
                intent.putExtra("package_name", app.getPackageName());
                intent.putExtra("activity_name", app.getActivityName());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.main_secondary_fragment);
        initViews();
    }

    @Override
    protected void onDestroy()
    {
        if (loadingDialog != null && loadingDialog.isShowing())
        {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }
}
