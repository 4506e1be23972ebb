/*
 * Shows the installed apps in a grid and hands the one the user taps back to the calling activity.
 * onCreate sets the layout, then starts a background task that loads the apps through PackageUtil
 * and shows a cancelable progress dialog. The task's onPostExecute fills the grid and dismisses
 * the dialog. A tap stores the item's package and activity names through PackageUtil and finishes
 * with RESULT_OK, carrying them in the "package_name" and "activity_name" extras.
 */
package com.telronex.dalink.main.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.Toast;

import com.telronex.dalink.common.activity.BaseActivity;
import com.telronex.dalink.common.bean.PackageItem;
import com.telronex.dalink.common.util.PackageUtil;
import com.telronex.dalink.main.adapter.SecondaryMenuAdapter;
import com.velsanex.driver.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用管理 {包名：com.telronex.dalink.main.activity}
 */
public class PackageActivity extends BaseActivity {
	private GridView gridView;
	private SecondaryMenuAdapter gridAdapter;
	private List<PackageItem> dataList;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_secondary_fragment);
		initView();
	}

	@Override
	protected void onDestroy() {
		// The dialog may still be showing if the activity is destroyed before the task finishes.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}

    /**
     * 初始化应用View组件
     */
	private void initView() {
	    gridView = (GridView) findViewById(R.id.grid_view);
	    initAdapter();
	    setOnListener();
	}

	// 初始化Adapter
	private void initAdapter() {
		// The task starts before the dialog exists, but onPostExecute runs on the main thread
		// after this method returns, so progressDialog is already assigned when the task checks
		// it.
		new GetAPPListTask().execute();

		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage(getString(R.string.loading));
		progressDialog.setCancelable(true);
		progressDialog.show();
	}

	// 监听启动应用，并且将应用包名和activity名返回到上一Activity
	private void setOnListener() {
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				PackageItem packageItem = (PackageItem) parent.getAdapter().getItem(position);
				PackageUtil.putActivityNames(packageItem.getPackageName(),packageItem.getActivityName());

				Intent data = new Intent();
				data.putExtra("package_name", packageItem.getPackageName());
				data.putExtra("activity_name", packageItem.getActivityName());
				PackageActivity.this.setResult(RESULT_OK, data);
				PackageActivity.this.finish();
			}
		});
	}
	
	// 异步任务
	public class GetAPPListTask extends AsyncTask<Void, Void, List<PackageItem>> {
		@Override
		protected List<PackageItem> doInBackground(Void... voids) {
			return PackageUtil.getAllAppInfo();
		}

		@Override
		protected void onPostExecute(List<PackageItem> result) {
			// A null result leaves the grid empty, but the dialog is still dismissed below.
			if (result != null) {
				dataList = new ArrayList<PackageItem>();
				dataList.addAll(result);
				gridAdapter = new SecondaryMenuAdapter(getActivity(),dataList);
				gridAdapter.setOnlyShow(true);
				gridView.setAdapter(gridAdapter);

				// With no apps, a toast is shown and the activity finishes without setResult, so
				// the caller receives RESULT_CANCELED.
				if (dataList.size() < 1) {
					Toast.makeText(getApplicationContext(), R.string.no_application, Toast.LENGTH_SHORT).show();
					PackageActivity.this.finish();
				}
			}
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				// Clearing the field keeps onDestroy from dismissing the dialog a second time.
				progressDialog = null;
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}
}
