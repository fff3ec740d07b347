package app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.nazhino.camicviewer.activity.MainActivity;

import app.ui.AppListFragment;
import app.ui.HomeFragment;
import app.ui.LockListFragment;

public class TabPagerAdapter extends FragmentPagerAdapter {
    public HomeFragment contentFragment =
            new HomeFragment();
    public AppListFragment settingsFragment =
            new AppListFragment();
    public LockListFragment reportFragment;

    /**
     * All three fragments are created once per adapter and receive the same MainActivity here,
     * before the pager shows them.
     */
    public TabPagerAdapter(FragmentManager fm, MainActivity act) {
        super(fm);
        reportFragment = new LockListFragment();
        contentFragment.activity = act;
        settingsFragment.activity = act;
        reportFragment.activity = act;
    }

    @Override
    public Fragment getItem(int position) {
        return position == 0 ? contentFragment : position == 1 ? settingsFragment : reportFragment;
    }

    @Override
    public int getCount() {
        return 3;
    }

}
