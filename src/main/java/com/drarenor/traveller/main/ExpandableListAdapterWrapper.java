/*
 * Forwards every data, id and view call to a wrapped adapter and adds two things. getGroupView
 * undoes a visibility change flagged in a reused view's tag, and a sparse array keeps each group
 * position's expanded state, updated on draw, expand and collapse. Observers are registered on the
 * delegate, so data changes must be announced through the delegate.
 */
package com.drarenor.traveller.main;

import android.database.DataSetObserver;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;

/**
 * Adapter that wraps an ExpandableListAdapter, delegating every call to it while recording
 * the expanded state of each group. Group views previously hidden by the list are made
 * visible again when reused.
 */
public class ExpandableListAdapterWrapper extends BaseExpandableListAdapter {

    /**
     * All data, ids and views come from this adapter; the wrapper holds none of its own.
     */
    private final ExpandableListAdapter delegate;

    /**
     * Maps group position to expanded flag. It is written by getGroupView, onGroupCollapsed and
     * onGroupExpanded, and positions never seen have no entry.
     */
    private final SparseBooleanArray expandedGroups = new SparseBooleanArray();

    public ExpandableListAdapterWrapper(ExpandableListAdapter delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return delegate.areAllItemsEnabled();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return delegate.getChild(groupPosition, childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return delegate.getChildId(groupPosition, childPosition);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return delegate.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return delegate.getChildrenCount(groupPosition);
    }

    @Override
    public long getCombinedChildId(long groupId, long childId) {
        // Id packing is left to the delegate, so combined ids match what it reports when used
        // without the wrapper.
        return delegate.getCombinedChildId(groupId, childId);
    }

    @Override
    public long getCombinedGroupId(long groupId) {
        return delegate.getCombinedGroupId(groupId);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return delegate.getGroup(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return delegate.getGroupCount();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return delegate.getGroupId(groupPosition);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView != null) {
            // The tag is a Boolean meaning the view's visibility was changed. Only an explicit
            // true restores VISIBLE; any other value, or no tag, leaves visibility as it is.
            Object tag = convertView.getTag(R.id.fgelv_tag_changed_visibility);
            if (tag instanceof Boolean) {
                Boolean changedVisibility = (Boolean) tag;
                if (changedVisibility) {
                    convertView.setVisibility(View.VISIBLE);
                }
            }
            // The tag is cleared every time, so the same reused view is not restored again on a
            // later bind.
            convertView.setTag(R.id.fgelv_tag_changed_visibility, null);
        }

        // Stores the state the list passes in before delegating, so the array follows what is
        // drawn even without expand or collapse callbacks.
        expandedGroups.put(groupPosition, isExpanded);
        return delegate.getGroupView(groupPosition, isExpanded, convertView, parent);
    }

    @Override
    public boolean hasStableIds() {
        return delegate.hasStableIds();
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return delegate.isChildSelectable(groupPosition, childPosition);
    }

    @Override
    public boolean isEmpty() {
        return delegate.isEmpty();
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        // Local state is updated before forwarding, so it is recorded even if the delegate's
        // handler throws.
        expandedGroups.put(groupPosition, false);
        delegate.onGroupCollapsed(groupPosition);
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        expandedGroups.put(groupPosition, true);
        delegate.onGroupExpanded(groupPosition);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Because observers go to the delegate, its notifications reach the list directly. Calling
        // notifyDataSetChanged on this wrapper notifies no one, since the wrapper's own observable
        // never receives observers.
        delegate.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        delegate.unregisterDataSetObserver(observer);
    }
}
