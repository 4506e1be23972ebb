/*
 * Lists PackageItems as menu tiles, reusing row views through a ViewHolder. In only-show mode
 * every entry is drawn as an app tile. Otherwise the last entry is drawn as the add tile, and the
 * other entries show a delete icon while edit mode is on. A delete removes the entry, calls
 * PackageUtil.deleteActivityName with its activity name, and leaves edit mode once only the add
 * entry remains.
 */
package com.telronex.dalink.main.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telronex.dalink.common.bean.PackageItem;
import com.telronex.dalink.common.util.PackageUtil;
import com.velsanex.driver.R;

import java.util.List;

/**
 * 第二页菜单列表
 *
 */
public class SecondaryMenuAdapter extends BaseAdapter {
	private List<PackageItem> mLists;
	private Activity mContext;
	/**
	 * Changing this does not redraw the list; a later notifyDataSetChanged is needed.
	 */
	private boolean isOnlyShow = false;
	private boolean isEdit = false;

	public SecondaryMenuAdapter(Activity context, List<PackageItem> list) {
		this.mContext = context;
		this.mLists = list;
	}

	@Override
	public int getCount() {
		// The list must not be null here.
		return mLists.size();
	}

	@Override
	public PackageItem getItem(int position) {
		return mLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		final PackageItem bean = mLists.get(position);
		// Inflates and caches child views only for new rows; recycled rows reuse the holder stored
		// in their tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.package_manager_item, null);
			viewHolder.managerPackage = (RelativeLayout) convertView.findViewById(R.id.manager_package);
			viewHolder.packageName = (TextView) convertView.findViewById(R.id.manager_package_name);
			viewHolder.packageIcon = (ImageView) convertView.findViewById(R.id.manager_image);
			viewHolder.managerDelete = (ImageView) convertView.findViewById(R.id.manager_delete);
			viewHolder.managerAdd = (ImageView) convertView.findViewById(R.id.manager_add);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		if(isOnlyShow()) {
			viewHolder.managerPackage.setVisibility(View.VISIBLE);
			viewHolder.managerAdd.setVisibility(View.GONE);
			viewHolder.packageName.setText(bean.getName());
			viewHolder.packageIcon.setImageDrawable(bean.getIcon());
		} else {
			// The last entry is the "add" button
			if(position == getCount() - 1) {
				viewHolder.managerPackage.setVisibility(View.GONE);
				viewHolder.managerDelete.setVisibility(View.GONE);
				viewHolder.managerAdd.setVisibility(View.VISIBLE);
			} else {
				viewHolder.managerPackage.setVisibility(View.VISIBLE);
				viewHolder.managerAdd.setVisibility(View.GONE);
				viewHolder.packageName.setText(bean.getName());
				viewHolder.packageIcon.setImageDrawable(bean.getIcon());
				if(isEdit()) {
					viewHolder.managerDelete.setVisibility(View.VISIBLE);
					viewHolder.managerDelete.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// removeItem notifies the adapter, so rows are rebound and each delete
							// listener captures the new positions.
							SecondaryMenuAdapter.this.removeItem(position);
							PackageUtil.deleteActivityName(bean.getActivityName());
							// A count of 1 means only the add entry is left, so edit mode is
							// switched off.
							if(getCount() == 1) {
								SecondaryMenuAdapter.this.setEdit(false);
							}
						}
					});
					
				} else {
					viewHolder.managerDelete.setVisibility(View.GONE);
					// Replaces any delete listener left on a recycled row, so a tap on the hidden
					// icon does nothing.
					viewHolder.managerDelete.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							
						}
					});
				}
			}
		}

		return convertView;
	}

	public void addItem(PackageItem item) {
		// Does not notify, unlike addAllList and removeItem.
		this.mLists.add(item);
	}

	public void removeItem(int position) {
		this.mLists.remove(position);
		notifyDataSetChanged();
	}

	public void setListData(List<PackageItem> list) {
		// Swaps the list reference without redrawing.
		this.mLists = list;
	}

	public List<PackageItem> getListData() {
		return this.mLists;
	}

	public void addAllList(List<PackageItem> list) {
		this.mLists.addAll(list);
		notifyDataSetChanged();
	}

	public void removeAll() {
		// Empties the list in place without redrawing.
		this.mLists.clear();
	}

	static class ViewHolder {
		public ImageView managerAdd;
		public ImageView managerDelete;
		public RelativeLayout managerPackage;
		public ImageView packageIcon;
		public TextView packageName;
	}

	public boolean isEdit() {
		return isEdit;
	}

	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
		// Redraws so that the delete icons appear or disappear.
		notifyDataSetChanged();
	}

	public boolean isOnlyShow() {
		return isOnlyShow;
	}

	public void setOnlyShow(boolean isOnlyShow) {
		this.isOnlyShow = isOnlyShow;
	}

}
