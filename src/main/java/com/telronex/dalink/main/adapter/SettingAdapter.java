/*
 * Fills the settings menu rows from SettingBeans, reusing row views through a HolderView. The row
 * at selectedPosition gets the pressed background and black text, and every other row gets the
 * selector background and white text. The inner click listener toggles one of three boolean
 * preferences chosen by row position, each with a default of true, and swaps a checkbox image to
 * show the new value. getView hides the row button on every row.
 */
package com.telronex.dalink.main.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.telronex.dalink.main.bean.SettingBean;
import com.velsanex.driver.R;

import java.util.List;

/**
 * 设置界面菜单列表
 *
 */
public class SettingAdapter extends BaseAdapter {
	/**
	 * -1 matches no row, so nothing is highlighted until setSelectedItem is called.
	 */
	private int selectedPosition = -1;
	private List<SettingBean> listData;
	private Context context;
	private SharedPreferences sharedPref;
	
	public SettingAdapter(Context ctx, List<SettingBean> data, SharedPreferences preference) {
		this.context = ctx;
		this.sharedPref = preference;
		this.listData = data;
	}
	
	/**
	 * Swaps the list without notifying the adapter.
	 */
	public void setListItem(List<SettingBean> data){
		this.listData = data;
	}

	@Override
	public int getCount() {
		// Unlike getItem, this has no null check, so listData must be set.
		return listData.size();
	}

	@Override
	public SettingBean getItem(int position) {
		if(position >= 0 && listData != null && position < listData.size()){
			return listData.get(position);
		}else{
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	static class HolderView{
		public TextView itemTitle;
		public ImageButton itemBtn;
		public TextView itemDesicrible;
	}
	
	class OnItemBtnClickListener implements View.OnClickListener{
		private ImageButton itemBtn;
		/**
		 * Row index that selects the preference key: 0 landscape, 1 auto_start, 2 power_save_mode.
		 */
		private int position = 0;
		
		public OnItemBtnClickListener(ImageButton btn, int position) {
			itemBtn = btn;
			this.position = position;
		}
		
		@SuppressLint("CommitPrefEdits")
		@Override
		public void onClick(View v) {
			boolean itemStatus = false;
			switch (position) {
			case 0:
				if(sharedPref != null){
					// An absent key counts as true, so the first tap stores false and shows the
					// unchecked image.
					boolean isLandscapeValue = sharedPref.getBoolean("landscape", true);
			    	SharedPreferences.Editor editor = sharedPref.edit();
			    	editor.putBoolean("landscape", !isLandscapeValue);
			    	// commit writes synchronously on the calling thread.
			    	editor.commit();
			    	// The new stored value, which drives the checkbox image.
			    	itemStatus = (isLandscapeValue)?false:true;
					updateItemBtnView(itemBtn, itemStatus);
				}
				break;
				
			case 1:
				if(sharedPref != null){
					boolean auto_start = sharedPref.getBoolean("auto_start", true);
			    	SharedPreferences.Editor editor = sharedPref.edit();
			    	editor.putBoolean("auto_start", !auto_start);
			    	editor.commit();
			    	itemStatus = (auto_start)?false:true;
					updateItemBtnView(itemBtn, itemStatus);
				}
				break;
				
			case 2:
				if(sharedPref != null){
					boolean iusePowerSaveMode = sharedPref.getBoolean("power_save_mode", true);
			    	SharedPreferences.Editor editor = sharedPref.edit();
			    	editor.putBoolean("power_save_mode", !iusePowerSaveMode);
			    	editor.commit();
			    	itemStatus = (iusePowerSaveMode)?false:true;
					updateItemBtnView(itemBtn, itemStatus);
				}
				break;

			// Any other row changes nothing.
			default:
				break;
			}
		}
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HolderView MyHolderView;
		SettingBean settingBean;
		if (convertView == null) {
			MyHolderView = new HolderView();
			 convertView = LayoutInflater.from(context).inflate(R.layout.setting_list_item, null);
			 MyHolderView.itemBtn = (ImageButton)convertView.findViewById(R.id.list_item_button);
			 MyHolderView.itemTitle = (TextView)convertView.findViewById(R.id.list_item_title);
			 MyHolderView.itemDesicrible = (TextView)convertView.findViewById(R.id.list_item_sumarry);
			 convertView.setTag(MyHolderView);
		}else{
			MyHolderView = (HolderView)convertView.getTag();
		}
		// No bounds check here, so the position must be within the list.
		settingBean = listData.get(position);
		if(selectedPosition == position) {
			convertView.setBackgroundResource(R.drawable.bg_list_item_pressed);
			MyHolderView.itemTitle.setTextColor(Color.BLACK);
			MyHolderView.itemDesicrible.setTextColor(Color.BLACK);
		} else {
			convertView.setBackgroundResource(R.drawable.selector_list_item);
			MyHolderView.itemTitle.setTextColor(Color.WHITE);
			MyHolderView.itemDesicrible.setTextColor(Color.WHITE);
		}
		MyHolderView.itemBtn.setVisibility(View.GONE);
		MyHolderView.itemTitle.setText(settingBean.getTitle());
		MyHolderView.itemDesicrible.setText(settingBean.getDescribe());
		return convertView;
	}
	
	/**
	 * True shows the checked image and false shows the unchecked one.
	 */
	private void updateItemBtnView(ImageButton itemBtn, boolean status){
		if(status){
			itemBtn.setImageResource(R.drawable.ic_checkbox_checked);
		}else{
			itemBtn.setImageResource(R.drawable.ic_checkbox_unchecked);
		}
	}
	
	public void setSelectedItem(int position) {
		this.selectedPosition = position;
		// Redraws so the highlight moves; passing -1 clears it.
		notifyDataSetChanged();
	}

}
