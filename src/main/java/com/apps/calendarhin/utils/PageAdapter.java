/*
 * Supplies the fragment for each pager tab. Position 0 is the holiday list (PageFragment), 1 is
 * Favorite, 2 is news and 3 is cinema. Any other position, or any exception while building one of
 * these, falls back to a PageFragment. The tab count is fixed by the constructor.
 */
package com.apps.calendarhin.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.apps.calendarhin.fragment.Favorite;

public class PageAdapter extends FragmentPagerAdapter {
    /**
     * getCount returns this value, so the pager asks for positions 0 through mNumOfTabs - 1.
     */
    int mNumOfTabs;

    public PageAdapter(FragmentManager fm, int numOfTabs) {
        super(fm);
        this.mNumOfTabs = numOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;

        try {
            switch (position) {
                case 0:

                    return PageFragment.newInstance(position);

                case 1:
                    Favorite favorite = new Favorite();
                    try {

                        // initializeFav runs only when a Favorite view already exists in the
                        // static field. A first-time Favorite fills itself later.
                        if (Favorite.favoriteView != null) {
                            favorite.initializeFav();
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return favorite;


                case 2:
                    NewsFragment newsFragment = NewsFragment.newInstance(position);
                    // The new fragment has no view yet, so this call returns at its pageView
                    // check. The real load happens in onCreateView.
                    newsFragment.refreshNews();
                    return newsFragment;


                case 3:
                    CinemaFragment cinemaFragment = CinemaFragment.newInstance(position);
                    cinemaFragment.refreshCinema();
                    return cinemaFragment;

                default:
                    fragment = PageFragment.newInstance(position);
                    break;

            }
        } catch (Exception e) {
            // Any exception turns this tab into a holiday list page instead of failing the pager.
            fragment = PageFragment.newInstance(position);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }


}
