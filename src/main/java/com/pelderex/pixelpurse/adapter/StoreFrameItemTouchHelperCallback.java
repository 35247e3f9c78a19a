/*
 * Reuses the inherited forwarding to ItemTouchHelperAdapter but allows swipes only.
 */
package com.pelderex.pixelpurse.adapter;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Touch handling of the storage lists: a horizontal swipe deletes, nothing is dragged.
 */
public class StoreFrameItemTouchHelperCallback extends SimpleItemTouchHelperCallback {

    public StoreFrameItemTouchHelperCallback(ItemTouchHelperAdapter adapter) {
        super(adapter);
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // With drag flags of 0, onMove never fires; left or right swipes reach the inherited
        // onSwiped.
        return makeMovementFlags(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
    }
}
