/*
 * Shows a three-row settings list (navigation, theme download, version) with home and back
 * buttons. onCreate loads the "settings" preferences before building the list, because the adapter
 * receives that preferences object. Every tap marks its row as selected. The first row opens a map
 * dialog; the second row either reports that the theme app is already installed or offers to open
 * a download link; the third row only gets highlighted. The home button launches MainActivity, and
 * the back button closes this screen.
 */
package com.velsanex.driver.main.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;

import com.velsanex.driver.R;
import com.telronex.dalink.common.activity.BaseActivity;
import com.telronex.dalink.common.util.PackageUtil;
import com.telronex.dalink.main.adapter.SettingAdapter;
import com.telronex.dalink.main.view.MapDialog;
import com.telronex.dalink.main.bean.SettingBean;

import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends BaseActivity implements OnClickListener
{
    public SharedPreferences preferences;

    private ListView listView;

    private SettingAdapter settingAdapter;

    private List<SettingBean> items = new ArrayList<SettingBean>();

    private ImageButton backButton; // 返回

    private ImageButton homeButton; // 主界面

    /**
     * Wraps one title and description pair in a SettingBean for the adapter.
     */
    private SettingBean createItem(String title, String description)
    {
        SettingBean item = new SettingBean();
        item.setTitle(title);
        item.setDescribe(description);
        return item;
    }

    // 加载列表项
    private void loadItems()
    {
        // Rows are appended in a fixed order, and the click handler relies on that order: index 0
        // is navigation, 1 is theme download and 2 is version. Calling this a second time would
        // append duplicate rows.
        if (items != null)
        {
            items.add(createItem(this.getString(R.string.setting_navigation_title),
                    this.getString(R.string.setting_navigation_detail)));
            items.add(createItem(this.getString(R.string.setting_download_theme),
                    this.getString(R.string.setting_theme_info)));
            items.add(createItem(this.getString(R.string.setting_version),
                    getVersionName(this)));           
        }
    }

    private void initListView()
    {
        loadItems();
        listView = (ListView) this.findViewById(R.id.listview);
        settingAdapter = new SettingAdapter(this, items, preferences);
        listView.setAdapter(settingAdapter);

        listView.setOnItemClickListener(new OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id)
            {
                ((SettingAdapter) parent.getAdapter()).setSelectedItem(position);
                if (0 == position)
                {
                    // The dialog is centered horizontally and uses the popup window animation. A
                    // tap outside closes it.
                    MapDialog dialog = new MapDialog(getActivity(),
                            R.style.dialog);
                    Window dialogWindow = dialog.getWindow();
                    dialogWindow.setGravity(Gravity.CENTER_HORIZONTAL);
                    dialogWindow.setWindowAnimations(R.style.popup_window_style);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                }
                else if (1 == position)
                {
                    // The theme is checked by package name. When it is present, only a toast is
                    // shown and no dialog opens.
                    if (PackageUtil.isAppInstalled("com.sonyericsson.home"))
                    {
                            showShortToast(R.string.setting_theme_installed);
                    }
                    else
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                SettingActivity.this);
                        builder.setTitle(R.string.setting_dial_theme);
                        builder.setMessage(R.string.setting_dial_download);
                        // The positive slot holds the cancel text and only dismisses the dialog.
                        // The negative slot below holds the confirm text and starts the download.
                        builder.setPositiveButton(R.string.setting_dial_cancel,
                                new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        if (dialog != null)
                                        {
                                            dialog.dismiss();
                                        }
                                    }
                                });
                        builder.setNegativeButton(R.string.setting_dial_confirm,
                                new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        Intent downloadIntent = new Intent();
                                        // ACTION_VIEW with an http URI is handled by whatever app
                                        // the system picks for web links, such as a browser.
                                        downloadIntent.setAction(Intent.ACTION_VIEW);
                                        downloadIntent.setData(Uri.parse("http://www.apk.anzhi.com/apk/201210/21/com.sonyericsson.home_13338900_0.apk"));
                                        startActivity(downloadIntent);
                                    }
                                });
                        builder.create();
                        builder.show();
                    }
                }
            }
        });
    }

    private void initButtons()
    {
        homeButton = (ImageButton) findViewById(R.id.home);
        homeButton.setOnClickListener(this);
        backButton = (ImageButton) findViewById(R.id.back);
        backButton.setOnClickListener(this);
    }

    /**
     * Prefixes the installed versionName with "V". If the package lookup throws, the method logs
     * the trace and returns "V1.0".
     */
    public String getVersionName(Context context)
    {
        String versionName = "V1.0";
        try
        {
            versionName = "V"+context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return versionName;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity);
        preferences = getSharedPreferences("settings", MODE_PRIVATE);

        initButtons();
        initListView();

    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
        case R.id.home: // 主界面
            // Opens MainActivity on top of this screen without finishing it.
            Intent intent = new Intent(SettingActivity.this, MainActivity.class);
            startActivity(intent);
            break;
        case R.id.back: // 返回
            this.finish();
            break;
      
        default:
            break;
        }

    }

}
