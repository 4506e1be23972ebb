/*
 * Dialog that lets the user pick which installed map or navigation app to use. The constructor
 * fills a fixed list of candidate packages. onCreate inflates the grid layout, sizes the window,
 * attaches the click listener and builds the adapter from the candidates that are installed. For a
 * non-Chinese locale an extra "system default" tile comes first, and choosing it sets the system
 * flag in SharePreUtil; any other tile stores its package and clears that flag. The back key
 * closes the dialog.
 */
package com.telronex.dalink.main.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.telronex.dalink.common.bean.PackageItem;
import com.telronex.dalink.common.util.PackageUtil;
import com.velsanex.driver.main.activity.MainActivity;
import com.telronex.dalink.main.adapter.SecondaryMenuAdapter;
import com.telronex.dalink.main.bean.MapBean;
import com.telronex.dalink.main.util.SharePreUtil;
import com.velsanex.driver.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MapDialog extends Dialog {
    public static final String TAG = "MapDialog";
    /**
     * Must be an Activity, because initAdapter casts it when building the adapter.
     */
    private Context context;
    private GridView gridView;
    private SecondaryMenuAdapter gridAdapter;//gridview适配器
    private List<PackageItem> dataList;//数据源
    /**
     * Candidates in display order, filled once by the constructor.
     */
    private List<MapBean> mapList = new ArrayList<>();


    public MapDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        initMapList();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * The order of these adds is the order of the installed apps in the grid; each bean pairs a
     * label with a package name.
     */
    private void initMapList() {
        mapList.add(new MapBean("百度地图", "com.baidu.BaiduMap"));
        mapList.add(new MapBean("百度导航", "com.baidu.navi"));
        mapList.add(new MapBean("高德导航", "com.autonavi.xmgd.navigator"));
        mapList.add(new MapBean("高德地图", "com.autonavi.minimap"));
        mapList.add(new MapBean("Google地图", "com.google.android.apps.maps"));
        mapList.add(new MapBean("搜狗地图", "com.sogou.map.android.maps"));
        mapList.add(new MapBean("腾讯地图", "com.tencent.map"));
        mapList.add(new MapBean("老虎地图", "com.tigerknows"));
        mapList.add(new MapBean("凯立德导航", "cld.navi.mainframe"));
        mapList.add(new MapBean("图吧导航", "com.mapbar.android.mapbarmap"));
        mapList.add(new MapBean("图吧地图", "com.mapbar.android.mapbarmap1"));
        mapList.add(new MapBean("导航犬", "cn.com.tiros.android.navidog"));
        mapList.add(new MapBean("和地图", "com.autonavi.cmccmap"));
        mapList.add(new MapBean("天翼导航", "com.pdager"));
        mapList.add(new MapBean("图吧导航离线版", "com.mapbar.android.trybuynavi"));
        mapList.add(new MapBean("飞路快导航", "com.raxtone.flynavi"));
        mapList.add(new MapBean("高德导航公众版", "com.autonavi.xmgd.navigator4x"));
        mapList.add(new MapBean("凯立德手机导航", "cld.navi.cm"));
        mapList.add(new MapBean("百度导航HD", "com.baidu.navi.hd"));
        mapList.add(new MapBean("Sygic导航", "com.sygic.aura"));
        mapList.add(new MapBean("Waze", "com.waze"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 自定义Dialog布局
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.grid_view_layout, null);
        setContentView(layout);

        // 设置Dialog位置和尺寸
        WindowManager.LayoutParams p = getWindow()
                .getAttributes();
        p.x = 0; // 左上角X坐标
        p.y = 0; // 左上角Y坐标
        p.width = MainActivity.getScreenHeight(); // 宽度
        // The height is the screen height reported by MainActivity less 80 pixels.
        p.height = MainActivity.getScreenHeight() - 80; // 高度
        getWindow().setAttributes(p);
        // initView must run first, because initAdapter sets the adapter on the gridView it finds.
        initView();
        initAdapter();
    }

    private void initView() {
        gridView = (GridView) findViewById(R.id.grid_view);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This locale test must match the one in initAdapter: outside Chinese the grid has
                // an extra default tile at 0, so the first installed app is at position 1, not 0.
                if (!Locale.getDefault().getLanguage().equals("zh")) {
                    if (position == 0) {
                        //选择系统默认地图
                        SharePreUtil.putSystemSelectOpenMap(true);
                        dismiss();
                    } else {
                        SecondaryMenuAdapter adapter = (SecondaryMenuAdapter) parent.getAdapter();
                        PackageItem item = adapter.getItem(position);
                        String pkg = item.getPackageName();
                        // An item with an empty package name leaves both settings unchanged, but
                        // the dialog still closes.
                        if (!TextUtils.isEmpty(pkg)) {
                            SharePreUtil.putStartMapPkg(pkg);
                            SharePreUtil.putSystemSelectOpenMap(false);
                        }
                        dismiss();
                    }
                } else {
                    SecondaryMenuAdapter adapter = (SecondaryMenuAdapter) parent.getAdapter();
                    PackageItem item = adapter.getItem(position);
                    String pkg = item.getPackageName();
                    if (!TextUtils.isEmpty(pkg)) {
                        SharePreUtil.putStartMapPkg(pkg);
                        SharePreUtil.putSystemSelectOpenMap(false);
                    }
                    dismiss();
                }
            }
        });
    }

    private void initAdapter() {
        dataList = new ArrayList<>();
        // For Chinese the grid shows installed apps only, with no default tile.
        if (Locale.getDefault().getLanguage().equals("zh")) {//中文地图
            dataList.addAll(getInstallMapApp());
            gridAdapter = new SecondaryMenuAdapter((Activity) context, dataList);
            gridAdapter.setOnlyShow(true);
            gridView.setAdapter(gridAdapter);
        } else {
            // The default tile has an icon and a label but no package name; its tap is handled by
            // the position-0 branch instead.
            PackageItem item = new PackageItem();

            item.setIcon(context.getResources().getDrawable(R.drawable.ic_navigation));
            item.setName(context.getString(R.string.system_default));
            dataList.add(item);

            dataList.addAll(getInstallMapApp());
            gridAdapter = new SecondaryMenuAdapter((Activity) context, dataList);
            gridAdapter.setOnlyShow(true);
            gridView.setAdapter(gridAdapter);
        }


    }

    /**
     * Keeps only the candidates that are installed, in mapList order; the result can be empty.
     */
    private List<PackageItem> getInstallMapApp() {
        List<PackageItem> installMapApp = new ArrayList<>();
        for (MapBean bean : mapList) {
            if (PackageUtil.isAppInstalled(bean.getPakegeName())) {
                PackageItem packageInfo = PackageUtil.getPackageInfoByPackageName(bean.getPakegeName());
                installMapApp.add(packageInfo);
            }
        }
        return installMapApp;
    }

    private void startOpenMapApp(String packageName) {
        try {
            // Any exception from building or starting the launch intent, such as for an app that
            // is not installed, shows the not-installed toast instead.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, R.string.mainmenu_fragment_noinstall, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the dialog; true is returned for every key, so no key press reaches the
        // default Dialog handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            dismiss();
        }
        return true;
    }
}
