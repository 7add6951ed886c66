/*
 * Keeps two lists of AppInfo: the caller's full list, which add, remove and clear edit in place,
 * and a separate ArrayList of the rows shown. filter rebuilds the shown list from the full list by
 * a case-insensitive substring match on the name with version, then calls sort. sort reorders it
 * with adjacent swaps decided by compare and the current sort type. One lock shared by every
 * instance guards the shown list in filter, sort, remove and copyBindedAppList. Rows stay in
 * filter order until sort(int) sets a sort type.
 */
package com.ixdetix.permission.manager.adapters;

import android.content.Context;
import android.widget.BaseAdapter;

import com.ixdetix.permission.manager.classes.AppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter that shows a filtered, sorted view of a caller-owned app list. mFullAppList is the full
 * source and mAppList is the displayed subset that the list widget reads.
 */
public abstract class AppListBaseAdapter extends BaseAdapter {

    /**
     * Sort type codes read by compare, each ascending code followed by its descending partner.
     */
    public static final int SORT_BY_NAME_ASC = 0;
    public static final int SORT_BY_NAME_DESC = 1;
    public static final int SORT_BY_SIZE_ASC = 2;
    public static final int SORT_BY_SIZE_DESC = 3;
    public static final int SORT_BY_DATE_ASC = 4;
    public static final int SORT_BY_DATE_DESC = 5;


    /**
     * Static, so one lock is shared by every instance of every subclass, not just this adapter.
     */
    private static Object mLocker = new Object();
    Context mContext;
    List<AppInfo> mAppList = null;
    List<AppInfo> mFullAppList = null;
    /**
     * Starts empty, and contains("") is true for every name, so add shows all rows until filter is
     * called with text.
     */
    private String mCurrentFilterStr = "";
    /**
     * -1 makes sort() return at once, so no reordering happens until sort(int) picks a type.
     */
    private int mCurrentSortType = -1;

    public AppListBaseAdapter(Context context, List<AppInfo> appList) {
        this.mContext = context;
        this.mFullAppList = appList;

        mAppList = new ArrayList<AppInfo>();
        // A new ArrayList, so filtering can drop rows from mAppList without touching the caller's
        // list, which stays the full source.
        mAppList.addAll(appList);
    }

    public void add(AppInfo appInfo) {
        if (mAppList != null) {
            mFullAppList.add(appInfo);
            // Re-running the current filter rebuilds the shown rows from the full list, so the new
            // app appears only if it matches and lands where the current sort puts it.
            filter(mCurrentFilterStr);
        }
    }

    public void clear() {
        mAppList.clear();
        mFullAppList.clear();
        this.notifyDataSetChanged();
    }

    /**
     * Returns a copy taken under the lock, so the caller can iterate it while the adapter goes on
     * changing mAppList.
     */
    public List<AppInfo> copyBindedAppList() {
        if (mAppList == null) {
            return null;
        }

        synchronized (mLocker) {
            List<AppInfo> mList = new ArrayList<AppInfo>();
            mList.addAll(mAppList);
            return mList;
        }
    }

    public void filter(String string) {
        if (mAppList == null) {
            return;
        }

        synchronized (mLocker) {
            mAppList.clear();
            mAppList.addAll(mFullAppList);

            // Walks backward so removing index i never shifts an entry not yet checked. Both sides
            // are lowercased, so filter "cam" keeps "Camera 1.2".
            for (int i = mAppList.size() - 1; i >= 0; i--) {
                if (!mAppList.get(i).getAppNameWithVersion()
                        .toLowerCase().contains(string.toLowerCase())) {
                    mAppList.remove(i);
                }
            }
        }

        sort();

        this.notifyDataSetChanged();

        // Remembered so add can reapply it.
        mCurrentFilterStr = string;
    }

    @Override
    public int getCount() {
        return mAppList == null ? 0 : mAppList.size();
    }

    public int getCurrentSortType() {
        return mCurrentSortType;
    }

    @Override
    public Object getItem(int position) {
        return mAppList == null ? null : mAppList.get(position);

    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so an item's id changes whenever filter or sort moves it.
        return position;
    }

    public void remove(String pkgName) {
        if (mAppList == null) {
            return;
        }
        synchronized (mLocker) {
            // Only the first row with this package name is removed from each list; a duplicate
            // entry stays.
            for (int i = 0; i < mAppList.size(); i++) {
                if (pkgName.equals(mAppList.get(i).getPackageName())) {
                    mAppList.remove(i);
                    break;
                }
            }
        }

        for (int i = 0; i < mFullAppList.size(); i++) {
            if (pkgName.equals(mFullAppList.get(i).getPackageName())) {
                mFullAppList.remove(i);
                break;
            }
        }
        this.notifyDataSetChanged();
    }

    public void setArrayList(List<AppInfo> appList) {
        // Replaces both lists without reapplying the filter or sort and without notifying. The
        // shown list is a copy; the full list is the caller's own.
        mAppList = new ArrayList<AppInfo>(appList);
        mFullAppList = appList;
    }

    public void sort() {
        if (mAppList == null) {
            return;
        }
        if (mCurrentSortType <= -1) {
            return;
        }

        synchronized (mLocker) {
            // Each inner pass runs from the end down to i and swaps neighbours that compare marks
            // as out of order, so slot i ends with its final row. For name ascending, [b, c, a]
            // becomes [b, a, c] at j=1, then [a, b, c] at j=0.
            for (int i = 0; i < mAppList.size() - 1; i++) {
                for (int j = mAppList.size() - 2; j >= i; j--) {
                    if (compare(mAppList.get(j), mAppList.get(j + 1))) {
                        swap(mAppList, j, j + 1);
                    }
                }
            }
        }
    }

    public void sort(int sortType) {
        // Asking for the type already in use returns early, with no re-sort and no notify.
        if (mCurrentSortType == sortType) {
            return;
        }
        mCurrentSortType = sortType;

        sort();

        this.notifyDataSetChanged();
    }

    /**
     * Returns true when first must come after second. The descending types invert the ascending
     * test.
     */
    private boolean compare(AppInfo first, AppInfo second) {
        boolean res = false;
        switch (mCurrentSortType) {
            case SORT_BY_NAME_ASC:
            case SORT_BY_NAME_DESC:
                res = first.getAppName().compareToIgnoreCase(second.getAppName()) > 0;
                if (mCurrentSortType == SORT_BY_NAME_DESC) {
                    res = !res;
                }
                break;
            case SORT_BY_SIZE_ASC:
            case SORT_BY_SIZE_DESC:
                // With sizes 10 and 20, ascending gives 10 > 20, false, so no swap. Descending
                // inverts this to true, so 20 moves ahead of 10.
                res = first.getAppSize() > second.getAppSize();
                if (mCurrentSortType == SORT_BY_SIZE_DESC) {
                    res = !res;
                }
                break;
            case SORT_BY_DATE_ASC:
            case SORT_BY_DATE_DESC:
                res = first.getFirstInstalledTime() > second.getFirstInstalledTime();
                if (mCurrentSortType == SORT_BY_DATE_DESC) {
                    res = !res;
                }
                break;
        }
        return res;
    }

    private void swap(List list, int i, int j) {
        Object tmp = list.get(i);
        list.set(i, list.get(j));
        list.set(j, tmp);
    }
}
