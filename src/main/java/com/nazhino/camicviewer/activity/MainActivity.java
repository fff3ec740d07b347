/*
 * Builds the main screen: a pager with the app's pages and a side drawer whose rows map by
 * position onto those pages. After layout, it sends the app's version code to a remote API and
 * shows any non-empty text answer in a dialog when the asynchronous response arrives.
 */
package com.nazhino.camicviewer.activity;

import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import app.util.ErrorLogger;

import com.nazhino.camicviewer.R;

import app.adapter.DrawerAdapter;
import app.adapter.DrawerItem;
import app.adapter.TabPagerAdapter;
import app.base.BaseActivity;
import app.network.ApiClientFactory;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the home, usage list and lock history pages in a pager, with a drawer that picks a page.
 */
public class MainActivity extends BaseActivity {
    public DrawerLayout drawerLayout;
    public ViewPager viewPager;
    public ListView drawerList;
    public TabPagerAdapter pagerAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        drawerLayout = findViewById(R.id.drawer_layout);
        viewPager = findViewById(R.id.view_pager);
        drawerList = findViewById(R.id.drawer_list);

        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), this);
        viewPager.setAdapter(pagerAdapter);

        // One row per page, in the pager's order
        ArrayList<DrawerItem> items = new ArrayList<>();
        items.add(new DrawerItem(getString(R.string.page_home), R.drawable.ic_home));
        items.add(new DrawerItem(getString(R.string.page_usage), R.drawable.camera));
        items.add(new DrawerItem(getString(R.string.page_locks), R.drawable.ic_lock));
        drawerList.setAdapter(new DrawerAdapter(this, R.layout.drawer_list_item, items));
        // The row position is used directly as the page index, so drawer rows must stay in the
        // pager's order and count.
        drawerList.setOnItemClickListener((parent, view, position, id) -> {
            viewPager.setCurrentItem(position);
            drawerLayout.closeDrawer(GravityCompat.START);
        });

        checkAppInfo();
    }

    /**
     * Asks the server about this version; a non-empty answer is shown in a dialog.
     */
    public void checkAppInfo() {
        try {
            // getPackageInfo can throw NameNotFoundException; the outer catch handles it along
            // with any failure while building the request.
            int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            // enqueue returns at once, and the callback runs later, after onCreate has finished.
            new ApiClientFactory(this).createApi().fetchAppInfo(String.valueOf(versionCode)).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    String message = response.body();
                    // A null body, which Retrofit gives for an error status, or an empty string
                    // shows nothing.
                    if (message != null && !message.isEmpty())
                        runOnUiThread(() -> {
                            // The activity may have closed while the request was out, so no dialog
                            // is built on a finishing activity.
                            if (!isFinishing())
                                new AlertDialog.Builder(MainActivity.this).setMessage(message)
                                        .setPositiveButton(android.R.string.ok, null).show();
                        });
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    // A network failure is only logged, and the user sees nothing.
                    ErrorLogger.log(t, "MainActivity1");
                }
            });
        } catch (Exception e) {
            ErrorLogger.log(e, "MainActivity2");
        }
    }
}
