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
        switch (position){
            case 0:

                Photos tab1 = new Photos(id);
                return tab1;
            case 1:
                About tab2 = new About(id);
                return tab2;
            case 2:
                Friends tab3 = new Friends(id);
                return tab3;
            case 3:
                Activity tab4 = new Activity(id,photo);
                return tab4;

            default:
                return null;
        }

    }

    @Override
    public int getCount() {
        return tabCount;
    }
}
