/*
 * Builds the drawer's content: a list of newspapers, a collapsible list of categories and a home
 * button that closes the hosting activity. The newspaper list gets a layout manager and divider
 * and is passed to RecyclerViewLoader.load. The category adapter receives the header text, the
 * categories layout and that same newspaper list, so picking a category relabels the header, hides
 * the categories and refreshes the list. Tapping the header switches between categories and
 * newspapers. Tapping the expand icon only shows or hides the categories.
 */
package com.fenvonex.russianewspapers;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvonex.russianewspapers.b.RecyclerViewLoader;
import com.fenvonex.russianewspapers.c.DividerItemDecoration;

public class NavigationDrawerFragment extends Fragment {
    private RecyclerView displayList;
    private LinearLayout categoriesLayout;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

        displayList = (RecyclerView) view.findViewById(R.id.displayList);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        displayList.setLayoutManager(llm);
        // Outside MainActivity, CategoryAdapter later casts this list's adapter to
        // NewspaperAdapter, so it must hold one by the time a category is tapped.
        RecyclerViewLoader.load(getActivity(), displayList, null);
        displayList.addItemDecoration(new DividerItemDecoration(getActivity()));

        final TextView selectCategories = (TextView) view.findViewById(R.id.select_categories);
        categoriesLayout = (LinearLayout) view.findViewById(R.id.categories_layout);
        RecyclerView recyclerCategories = (RecyclerView) view.findViewById(R.id.recycler_categories);
        LinearLayoutManager llm2 = new LinearLayoutManager(getActivity());
        recyclerCategories.setLayoutManager(llm2);
        // Both arrays are read in the same order and paired by index; the entries in
        // newspaper_type_icons double as query types and as the keys CategoryAdapter uses to pick
        // icons.
        String[] names = getResources().getStringArray(R.array.newspaper_types);
        String[] types = getResources().getStringArray(R.array.newspaper_type_icons);

        recyclerCategories.setAdapter(new CategoryAdapter(getActivity(), selectCategories, categoriesLayout, displayList, names, types));

        selectCategories.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header swaps the two lists, so exactly one of them is visible after each
                // tap.
                if (categoriesLayout.getVisibility() == View.VISIBLE) {
                    categoriesLayout.setVisibility(View.GONE);
                    displayList.setVisibility(View.VISIBLE);
                } else {
                    categoriesLayout.setVisibility(View.VISIBLE);
                    displayList.setVisibility(View.GONE);
                }
            }
        });

        ImageView imgSelectCategory = (ImageView) view.findViewById(R.id.expand_categories);
        imgSelectCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the header, the expand icon leaves the newspaper list alone, so both
                // lists can be visible at once.
                if (categoriesLayout.getVisibility() == View.VISIBLE) {
                    categoriesLayout.setVisibility(View.GONE);
                } else {
                    categoriesLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        ImageView img = (ImageView) view.findViewById(R.id.home_circle);
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes whichever activity hosts the drawer.
                getActivity().finish();
            }
        });

        return view;
    }
}
