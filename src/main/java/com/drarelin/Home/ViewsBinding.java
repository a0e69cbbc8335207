package com.drarelin.Home;

import android.graphics.Point;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.ProgressBar;

/**
 * The views and values that the list fragments share.
 */
public class ViewsBinding extends Fragment {
    protected RecyclerView recyclerView;
    protected ProgressBar progressBar;
    protected String userId;
    protected LinearLayoutManager llm;
    protected GridView gridView;

    /** A list row's height: 13% of the screen's, as PendingFriendsFregment sizes its rows. */
    protected double itemHeight() {
        Point size = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(size);
        return size.y * 0.13;
    }
}
