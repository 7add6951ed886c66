/*
 * Binds a list of PermissionItem entries to rows that show a permission name, an apps text and an
 * icon. onCreateViewHolder inflates row_permission for every row. onBindViewHolder copies mName,
 * apps and icon from the item at the position into the holder's three views, and the icon value is
 * used as a drawable resource id.
 */
package com.ixdetix.permission.manager.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixdetix.permission.manager.R;
import com.ixdetix.permission.manager.appmonitor.data.PermissionItem;

import java.util.ArrayList;

public class PermissionAdapter extends RecyclerView.Adapter<PermissionAdapter.MenuItemViewHolder> {
	
	
	private static final int MENU_ITEM_VIEW_TYPE = 0;
	private static final int NATIVE_APP_INSTALL_AD_VIEW_TYPE = 1;
	Context mContext;
	/**
	 * Kept by reference from the constructor, so the row count and bound data follow the caller's
	 * list.
	 */
	private final ArrayList<PermissionItem> permissionItemList;
	

	public PermissionAdapter(Context context, ArrayList<PermissionItem> permissionItemList) {
		super();
		mContext = context;
		this.permissionItemList = permissionItemList;
		
	}

	@Override
	public int getItemCount() {
		return permissionItemList.size();
	}

	@Override
	public MenuItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_permission, parent,false);
		return new MenuItemViewHolder(view);
	}



	@Override
	public void onBindViewHolder(MenuItemViewHolder holder, int position) {
		
			// Each field is read straight from the item at this position with no null handling, so
			// every entry must be present and filled.
			holder.tv_permission.setText(permissionItemList.get(position).mName);
			holder.tvapps.setText(permissionItemList.get(position).apps);
			holder.icon_iv.setImageResource(permissionItemList.get(position).icon);

	}

	public class MenuItemViewHolder extends RecyclerView.ViewHolder {

		ImageView icon_iv;
		TextView tv_permission;
		TextView tvapps;

		MenuItemViewHolder(View v) {
			super(v);
			icon_iv = itemView.findViewById(R.id.icon_iv);
			tv_permission = itemView.findViewById(R.id.tv_permission);
			tvapps = itemView.findViewById(R.id.tvapps);
			
		}
	}

	/**
	 * Only MENU_ITEM_VIEW_TYPE is ever returned, so every row uses the same holder and layout.
	 */
	@Override
	public int getItemViewType(int position) {
		return MENU_ITEM_VIEW_TYPE;
	}
}
