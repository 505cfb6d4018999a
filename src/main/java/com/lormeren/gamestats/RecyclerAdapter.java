/*
 * Feeds a RecyclerView with a flat list in which each group's name appears as a header, followed
 * by one row per value showing the value's name and string value. The adapter serves as the data
 * source for SectionedData, which decides whether a position is a header or a row and finds its
 * object. getItemCount goes through SectionedData.numberOfRows, so the section count is recomputed
 * from the group list each time RecyclerView asks for the size. The group list is held by
 * reference, so changes to it appear on the next count.
 */
package com.lormeren.gamestats;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lormeren.gamestats.model.GameStatsGroup;
import com.lormeren.gamestats.model.GameStatsValue;

import java.util.List;

class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> implements SectionedData.SectionnedDatasource {

    /**
     * Stored as passed in, not copied; section index i always maps to groups.get(i).
     */
    private List<GameStatsGroup> groups;
    private SectionedData sectionedData;

    public RecyclerAdapter(List<GameStatsGroup> groupsList) {
        groups = groupsList;
        sectionedData = new SectionedData(this);
        GameStatsActivity.log(this.getClass(), "contructor callend with groups...");
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder vh;
        // viewType comes from getItemViewType, so SECTION_TYPE gets the header layout and every
        // other value gets the row layout.
        if (viewType == SectionedData.SECTION_TYPE) {
            vh = new SectionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.section_view, parent, false));
        } else {
            vh = new RowViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_view, parent, false));
        }
        GameStatsActivity.log(this.getClass(), "oncreate view holder viewtype " + viewType);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (sectionedData.viewTypeForPosition(position) == SectionedData.SECTION_TYPE) {
            // The cast holds because RecyclerView created this holder for the view type of the
            // same position, which getItemViewType reports from the same SectionedData lookup.
            SectionViewHolder sectionHodler = (SectionViewHolder) holder;
            // Header positions resolve to a GameStatsGroup and row positions to a GameStatsValue,
            // matching objectForSection and objectForRowInSection below.
            GameStatsGroup group = (GameStatsGroup) sectionedData.objectForPosition(position);
            sectionHodler.textView.setText(group.name);
            GameStatsActivity.log(this.getClass(), "onbind view holder sectiontype for position " + position);
        } else {
            RowViewHolder rowHolder = (RowViewHolder) holder;
            GameStatsValue value = (GameStatsValue) sectionedData.objectForPosition(position);
            rowHolder.titleTextView.setText(value.getName());
            rowHolder.valueTextView.setText(value.getStringValue());
            GameStatsActivity.log(this.getClass(), "onbind view holder rowtype for position " + position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        GameStatsActivity.log(this.getClass(), "get view type for position " + position);
        return sectionedData.viewTypeForPosition(position);
    }

    @Override
    public int getItemCount() {
        GameStatsActivity.log(this.getClass(), "get item count " + sectionedData.numberOfRows());
        // numberOfRows also refreshes the section count that viewTypeForPosition and
        // objectForPosition walk over. Reading the count here therefore keeps later position
        // lookups in step with the current groups.
        return sectionedData.numberOfRows();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    class RowViewHolder extends ViewHolder {
        public TextView titleTextView;
        public TextView valueTextView;

        public RowViewHolder(View itemView) {
            super(itemView);

            titleTextView = (TextView) itemView.findViewById(R.id.key_text_view);
            valueTextView = (TextView) itemView.findViewById(R.id.value_text_view);
        }
    }

    class SectionViewHolder extends ViewHolder {
        public TextView textView;

        public SectionViewHolder(View itemView) {
            super(itemView);

            textView = (TextView) itemView.findViewById(R.id.title_text_view);
        }
    }

    // SectionnedDatasource methods
    @Override
    public int numberOfSections() {
        GameStatsActivity.log(this.getClass(), "number of sections " + groups.size());
        // One section per group, so an empty list yields zero items and nothing is drawn.
        return groups.size();
    }

    @Override
    public int numberOfRowInSection(int section) {
        GameStatsActivity.log(this.getClass(), "number of rows in section " + section);
        // The header is not counted here; SectionedData adds one position per section itself.
        return groups.get(section).values.size();
    }

    @Override
    public Object objectForSection(int section) {
        GameStatsActivity.log(this.getClass(), "object for section " + section);
        return groups.get(section);
    }

    @Override
    public Object objectForRowInSection(int section, int row) {
        GameStatsActivity.log(this.getClass(), "object for row " + row + " in section " + section);
        // row counts from 0 for the first value after the section's header.
        return groups.get(section).values.get(row);
    }
}
