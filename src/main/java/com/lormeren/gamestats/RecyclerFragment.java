/*
 * Inflates a layout holding a RecyclerView, gives it a vertical LinearLayoutManager and an adapter
 * over the groups field. groups is a public field that the caller sets before the view is created,
 * and it is read only in onCreateView.
 */
package com.lormeren.gamestats;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lormeren.gamestats.model.GameStatsGroup;

import java.util.ArrayList;

/**
 * One tab's page: its groups as a list of section headers and value rows.
 */
public class RecyclerFragment extends Fragment {

    /**
     * Must be set before onCreateView runs, because the adapter is built from it there.
     */
    public ArrayList<GameStatsGroup> groups;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_recycler, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // A new adapter is created each time the view is created.
        recyclerView.setAdapter(new RecyclerAdapter(groups));
        return view;
    }
}
