/*
 * Fragment that builds four map fragments in a fixed order, gives them the "lat" and "lon"
 * arguments and pages through them in a ViewPager. The pager adapter works on the child fragment
 * manager, so the pages are nested in this fragment and follow its lifecycle.
 */
package com.david.ioweather.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.david.ioweather.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through the map screens for the "lat"/"lon" arguments: OWM radar, the NWS radar map, the
 * globe and the CORDC map.
 */
public class MapHolderFragment extends Fragment {

    View view;
    ViewPager mapPager;
    List<Fragment> fragments = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.map_holder_fragment, container, false);
        mapPager = (ViewPager) view.findViewById(R.id.map_pager);

        Bundle bundle = new Bundle();
        bundle.putString("lat", getArguments().getString("lat"));
        bundle.putString("lon", getArguments().getString("lon"));

        // Cleared first because onCreateView runs again each time the view is recreated; without
        // this, a second set of four pages would be appended.
        fragments.clear();
        fragments.add(new RadarFragment());
        fragments.add(new PressureNetFragment());
        // The list order is the page order: radar at 0, PressureNetFragment at 1, globe at 2 and
        // CORDC at 3.
        fragments.add(new GlobeMapFragment());
        fragments.add(new CordcMapFragment());
        // All four fragments receive the same Bundle instance as their arguments.
        for (Fragment fragment : fragments) {
            fragment.setArguments(bundle);
        }

        mapPager.setAdapter(new MapPageAdapter(getChildFragmentManager(), fragments));
        return view;
    }

    class MapPageAdapter extends FragmentStatePagerAdapter {

        private List<Fragment> fragments;

        public MapPageAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt fragment for the position; the position must be below getCount,
            // which is the list size (4).
            return this.fragments.get(position);
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }
    }
}
