/*
 * Hosts three media lists (pictures, music and videos) as tabs over a ViewPager, and routes the
 * floating action button to the list whose tab is selected. The pager adapter asks createFragment
 * for each page, which returns a shared instance from the matching fragment class. Tabs and pages
 * follow each other through a pair of listeners. The FAB reaches the fragments through their
 * static instance fields rather than through the adapter.
 */
package com.jalmezo.multimobile.module.mmshare;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalmezo.multimobile.R;
import com.jalmezo.multimobile.logging.Logger;
import com.jalmezo.multimobile.module.mmshare.music.MusicListFragment;
import com.jalmezo.multimobile.module.mmshare.picture.PictureListFragment;
import com.jalmezo.multimobile.module.mmshare.video.VideoListFragment;

public class MediaShareActivity extends AppCompatActivity {
    /**
     * The page indices are constant final fields, which lets them serve as switch case labels.
     * They must stay 0 to 2 to match getCount and the tab positions.
     */
    private final int picturePage = 0;
    private final int musicPage = 1;
    private final int videoPage = 2;
    private TabPagerAdapter pagerAdapter;

    @BindView(R.id.fab)
    FloatingActionButton fab;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.container)
    ViewPager mViewPager;

    /**
     * Holds the last fragment handed to the pager. An unknown position leaves it as it was, so
     * createFragment then returns the previous fragment, or null if none was made yet.
     */
    private Fragment currentFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_share);
        // Binding must come before the toolbar, pager and fab are used below, since those fields
        // are null until ButterKnife fills them.
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(pagerAdapter);

        final TabLayout tabLayout = findViewById(R.id.tabs);

        // Pager swipes update the selected tab, and the listener below moves the pager when a tab
        // is tapped, which keeps the two in step.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager){
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The super call must run because it moves the pager; the override only adds
                // logging.
                super.onTabSelected(tab);
                Logger.log("MediaShareActivity","---onTabSelected: position = " + tab.getPosition());
            }
        });

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selection is read from the tab layout at click time, so the FAB acts on
                // whichever tab is selected when it is pressed.
                int sel = tabLayout.getSelectedTabPosition();
                Logger.log("MediaShareActivity","---tabLayout: sel position = " + sel);
                switch (sel) {
                    case picturePage:
                        PictureListFragment.instance.onFabClick();
                        break;
                    case musicPage:
                        MusicListFragment.instance.showShareDialog();
                        break;
                    case videoPage:
                        VideoListFragment.instance.refresh();
                        break;
                    default:
                }
            }
        });
    }

    /**
     * Called from the adapter's getItem, which FragmentPagerAdapter uses when a page has no
     * fragment yet.
     */
    private Fragment createFragment(int position) {
        Logger.log("MediaShareActivity","---getNextFragment:position = " + position);
        switch (position) {
            case picturePage:
                currentFragment = PictureListFragment.getInstance();
                break;
            case musicPage:
                currentFragment = MusicListFragment.getInstance();
                break;
            case videoPage:
                currentFragment = VideoListFragment.getInstance();
                break;
            default:
        }
        return currentFragment;
    }

    public class TabPagerAdapter extends FragmentPagerAdapter {

        TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return createFragment(position);
        }

        @Override
        public int getCount() {
            // Must equal the number of page positions handled in createFragment.
            return 3;
        }
    }
}
