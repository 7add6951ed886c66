/*
 * Displays a list of AllAppsClass entries through the shared app_row_ads layout, with one view
 * type for all rows: icon, name, package, version, install time and last update time. A tap on a
 * row writes that entry's packageInfo into the static AppHelper.selected_package_info and then
 * opens AppApkInfoActivity through an Intent with no extras.
 */
package com.ixdetix.permission.manager.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixdetix.permission.manager.AppApkInfoActivity;
import com.ixdetix.permission.manager.AppHelper;
import com.ixdetix.permission.manager.R;
import com.ixdetix.permission.manager.classes.AllAppsClass;

import java.util.List;

public class LowRiskAppsAdsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int MENU_ITEM_VIEW_TYPE = 0;

    Context mContext;
    /**
     * Declared as List<Object>, but binding casts every item to AllAppsClass, so an item of
     * another type fails with ClassCastException.
     */
    private final List<Object> mRecyclerViewItems;

    public LowRiskAppsAdsAdapter(Context context, List<Object> recyclerViewItems) {
        this.mContext = context;
        this.mRecyclerViewItems = recyclerViewItems;
    }


    public class MenuItemViewHolder extends RecyclerView.ViewHolder {

        TextView txt_appName,txt_appPackage,txt_installTime,txt_lastUpdateTime,txt_appVersion;
        ImageView img_icon;
        RelativeLayout rel_main_layout;


        MenuItemViewHolder(View view) {

            super(view);

            // Lookups go through itemView, which super(view) has already set to the row passed in,
            // so super must run before them.
            rel_main_layout = itemView.findViewById(R.id.app_row_main_layout);

            img_icon= itemView.findViewById(R.id.icon_iv);

            txt_appName = itemView.findViewById(R.id.appname);

            txt_appPackage = itemView.findViewById(R.id.package_tv);
            txt_appVersion = itemView.findViewById(R.id.version_tv);
            txt_installTime = itemView.findViewById(R.id.install_tv);
            txt_lastUpdateTime = itemView.findViewById(R.id.lastmodify);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A single type for all positions, so the viewType passed to onCreateViewHolder carries no
        // information.
        return MENU_ITEM_VIEW_TYPE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.app_row_ads, parent, false);
        return new MenuItemViewHolder(view);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        MenuItemViewHolder menuHolder = (MenuItemViewHolder) holder;

        final AllAppsClass menu_item_data = (AllAppsClass) mRecyclerViewItems.get(position);


        // Name, package, install time and last update time are trimmed, so a null in any of them
        // throws NullPointerException. The version text is not trimmed.
        String appName = menu_item_data.app_name.trim();
        String appPackage = menu_item_data.app_package.trim();
        String app_version = menu_item_data.app_version;
        String installTime =menu_item_data.install_time.trim();
        String lastUpdateTime = menu_item_data.last_update_time.trim();

        Drawable icon_drawable = menu_item_data.icon_drawable;

        menuHolder.img_icon.setImageDrawable(icon_drawable);
        menuHolder.txt_appName.setText(appName);
        menuHolder.txt_appPackage.setText(appPackage);
        menuHolder.txt_installTime.setText(installTime);
        menuHolder.txt_lastUpdateTime.setText(lastUpdateTime);
        menuHolder.txt_appVersion.setText(app_version);

        // Since menu_item_data is final, the listener holds this bind's entry. When the holder is
        // reused, the next bind installs a new listener in its place.
        menuHolder.rel_main_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Set ahead of ApkInfoScreen so the stored package info is ready before the
                // activity starts.
                AppHelper.selected_package_info = menu_item_data.packageInfo;
                ApkInfoScreen();
            }
        });

    }

    private void ApkInfoScreen(){



        Intent launchNewIntent = new Intent(mContext, AppApkInfoActivity.class);
        mContext.startActivity(launchNewIntent);

    }

    @Override
    public int getItemCount() {
        // Size of the caller's own list, held by reference rather than copied.
        return mRecyclerViewItems.size();
    }



}
