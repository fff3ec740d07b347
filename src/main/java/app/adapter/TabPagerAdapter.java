/*
 * Supplies the three fragments of a tab pager, created once along with the adapter and given the
 * MainActivity through their activity fields. getItem returns the same instance on each call: 0
 * maps to home, 1 to the app list, and any other position to the lock list.
 */
package app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.nazhino.camicviewer.activity.MainActivity;

import app.ui.AppListFragment;
import app.ui.HomeFragment;
import app.ui.LockListFragment;

public class TabPagerAdapter extends FragmentPagerAdapter {
    public HomeFragment homeFragment =
            new HomeFragment();
    public AppListFragment appListFragment =
            new AppListFragment();
    public LockListFragment lockListFragment;

    public TabPagerAdapter(FragmentManager fm, MainActivity act) {
        super(fm);
        lockListFragment = new LockListFragment();
        homeFragment.activity = act;
        appListFragment.activity = act;
        lockListFragment.activity = act;
    }

    @Override
    public Fragment getItem(int position) {
        return position == 0 ? homeFragment : position == 1 ? appListFragment : lockListFragment;
    }

    @Override
    public int getCount() {
        return 3;
    }

}
