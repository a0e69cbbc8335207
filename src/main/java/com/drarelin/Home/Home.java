/*
 * Runs the main screen's two tabs and swaps a new MessageFragment (tag "2") or FriendsFragment
 * (tag "4") into the content container. onCreate adds the tabs, registers itself as their listener
 * and opens Messages. goToFragment selects the matching tab with the listener detached and then
 * commits the swap. Tab taps and direct calls from other code therefore keep the tab and the
 * content in step.
 */
package com.drarelin.Home;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.drarelin.Fragments.FriendsFragment;
import com.drarelin.Fragments.MessageFragment;
import com.drarelin.R;

/**
 * The signed-in user's main screen: a tab bar over Messages (tag "2") and Friends (tag "4").
 */
public class Home extends AppCompatActivity implements TabLayout.OnTabSelectedListener {

    /**
     * Set in onCreate, so it holds the most recently created Home, or null before any exists.
     */
    private static Home home;
    TabLayout tabLayout;

    public static Home instance() {
        return home;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        home = this;

        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        tabLayout.addTab(tabLayout.newTab().setText("Messages"));
        tabLayout.addTab(tabLayout.newTab().setText("Friends"));
        tabLayout.addOnTabSelectedListener(this);
        goToFragment(new MessageFragment(), "2");
    }

    public void goToFragment(Fragment fragment, String tag) {
        // Highlight the tab of the content shown, without the listener switching the content again.
        tabLayout.removeOnTabSelectedListener(this);
        // Only tag "4" maps to the second tab; any other tag selects the first.
        tabLayout.getTabAt("4".equals(tag) ? 1 : 0).select();
        tabLayout.addOnTabSelectedListener(this);
        // The tag lets other code find the current content with findFragmentByTag("2") or ("4").
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment, tag).commit();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // A new fragment each time, so every tab switch reloads its list from the server.
        if (tab.getPosition() == 0) {
            goToFragment(new MessageFragment(), "2");
        } else {
            goToFragment(new FriendsFragment(), "4");
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }
}
