/*
 * Supplies the four profile tab pages, building each one fresh from the stored id and photo
 * whenever the state pager asks for a position. The page count is the tab count passed by the
 * caller.
 */
package com.drarelin.Profile;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class Pager extends FragmentStatePagerAdapter{

    int tabCount;
    String id;String photo;
    public Pager(FragmentManager fm, int tabCount,String id,String photo) {
        super(fm);
        this.tabCount = tabCount;
        this.id=id;this.photo=photo;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions 0 to 3 follow the tab order Photos, About, Friends, Feed; any other position
        // yields null.
        switch (position){
            case 0:

                return new Photos(id);
            case 1:
                return new About(id);
            case 2:
                return new Friends(id);
            case 3:
                return new Activity(id,photo);

            default:
                return null;
        }

    }

    @Override
    public int getCount() {
        return tabCount;
    }
}
