/*
 * Binds PermissionListClass entries into the app_row layout for a RecyclerView. Each row shows
 * Permission_App_Name as its label, colours it red when the entry is dangerous, and sets the
 * switch from whether it is granted. launchApplicationSpecificSettingsActivity opens the system
 * app-details settings screen for a package through the context given to the first constructor.
 */
package com.ixdetix.permission.manager.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixdetix.permission.manager.R;
import com.ixdetix.permission.manager.classes.PermissionListClass;

import java.util.ArrayList;

public class AppListRecyclerAdapter  extends RecyclerView.Adapter<AppListRecyclerAdapter.MyViewHolder> {

    Context mContext;
    Activity context;
    ArrayList<PermissionListClass> array_all_apps = new ArrayList<>();
    PackageManager packageManager;

    public AppListRecyclerAdapter(Context conx, ArrayList<PermissionListClass> array_app){
        mContext= conx ;
        array_all_apps=array_app;

    }

    /**
     * Sets no fields, so array_all_apps stays the empty list from its declaration and getItemCount
     * returns 0.
     */
    public AppListRecyclerAdapter(Activity activity, ArrayList<PermissionListClass> array_all_apps_) {

    }


    @Override
    public int getItemCount() {
        return array_all_apps.size();
    }

    public void launchApplicationSpecificSettingsActivity(String packageName) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI built from the name selects which app's details screen the settings
        // action opens.
        final Uri uri = Uri.fromParts("package", packageName, null);
        intent.setData(uri);

        // NEW_TASK lets startActivity work when mContext is not an Activity, such as an
        // application context.
        intent
                .addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK );

        mContext.startActivity(intent);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder myViewHolder, final int i) {
        final PermissionListClass permission_data = array_all_apps.get(i);

        String app_name = permission_data.Permission_App_Name;
        // Both branches set the state because RecyclerView reuses holders, and a switch left
        // checked by an earlier row would otherwise carry over.
        if(permission_data.Permission_isGRANTED){
            myViewHolder.permission_toggle.setChecked(true);
        }else {
            myViewHolder.permission_toggle.setChecked(false);
        }

        // Colour is likewise set in both cases so a reused holder never keeps the red of a
        // dangerous row.
        if(permission_data.Permission_isDangerous){
            myViewHolder.per_name_txt.setTextColor(mContext.getResources().getColor(R.color.material_red));
        }else {
            myViewHolder.per_name_txt.setTextColor( mContext.getResources().getColor(R.color.action_color));

        }

        myViewHolder.per_name_txt.setText(app_name);

        myViewHolder.permission_toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, final int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. The parent is still
        // passed so the row's layout params are resolved against it.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.app_row, viewGroup, false);
        return new MyViewHolder(itemView);
    }



    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView per_name_txt;
        ImageView icon_iv;
        Switch permission_toggle ;

        public MyViewHolder(View view) {
            super(view);
            // Views are looked up once per holder and reused on every bind.
            icon_iv = view.findViewById(R.id.icon_iv);
            per_name_txt = view.findViewById(R.id.per_name_txt);
            permission_toggle = view.findViewById(R.id.permission_toggle);


        }
    }
}
