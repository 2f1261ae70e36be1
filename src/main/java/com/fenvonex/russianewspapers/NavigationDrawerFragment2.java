/*
 * Builds a drawer panel that lists newspaper categories in a vertical RecyclerView. It reads the
 * category names and their icon types from two string-array resources and hands both to a
 * CategoryAdapter.
 */
package com.fenvonex.russianewspapers;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class NavigationDrawerFragment2 extends android.app.Fragment {

    /**
     * This field is distinct from the container parameter of onCreateView; the adapter
     * construction reads the field through this.container, not the parameter.
     */
    private LinearLayout container;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                         Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_navigation_drawer_main, container, false);

        RecyclerView recyclerCategories = (RecyclerView)rootView.findViewById(R.id.recycler_categories);
        recyclerCategories.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Names and icon types come from separate resource arrays and are handed to the adapter
        // side by side.
        String[] categoryNames = getResources().getStringArray(R.array.newspaper_types);
        String[] categoryTypes = getResources().getStringArray(R.array.newspaper_type_icons);
        CategoryAdapter adapter = new CategoryAdapter(getActivity(), null, this.container, null,categoryNames,categoryTypes);
        recyclerCategories.setAdapter(adapter);

        return rootView;
    }

}
