package app.adapter;

import b.m.a.o;

import com.nazhino.camicviewer.activity.MainActivity;

import app.ui.AppListFragment;
import app.ui.HomeFragment;
import app.ui.LockListFragment;

public class TabPagerAdapter extends o {
    public HomeFragment contentFragment =
            new HomeFragment();
    public AppListFragment settingsFragment =
            new AppListFragment();
    public LockListFragment reportFragment;

    /**
     * All three fragments are created once per adapter and receive the same MainActivity here,
     * before the pager shows them.
     */
    public TabPagerAdapter(b.m.a.i_2 fm, MainActivity act) {
        super(fm);
        reportFragment = new LockListFragment();
        contentFragment.activity = act;
        settingsFragment.activity = act;
        reportFragment.activity = act;
    }

}
