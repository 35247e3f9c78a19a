package com.pelderex.pixelpurse.adapter;

import android.support.v7.widget.RecyclerView;

/**
 * 处理Item的交换移动 实现Adapter的移动 数据的交换
 */
public interface ItemTouchHelperAdapter {

    /**
     * Called when an item has been dragged far enough to trigger a move. This is called every time when an item is shifted, and
     * <strong>not</strong>
     * at the end of a "drop" event.<br/>
     * <br/>
     * Implementations should call {@link RecyclerView.Adapter#notifyItemMoved(int, int)} after
     * adjusting the underlying data to reflect this move.
     *
     * @param source The ViewHolder which is being dragged by the user.
     * @param target The ViewHolder over which the currently active item is being dragged.
     */
    void onItemMove(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target);

    /**
     * Called when an item has been dismissed by a swipe.<br/>
     * <br/>
     * Implementations should call {@link RecyclerView.Adapter#notifyItemRemoved(int)} after
     * adjusting the underlying data to reflect this removal.
     *
     * @param source The ViewHolder whit which the user's slide actions are triggered.
     */
    void onItemDissmiss(RecyclerView.ViewHolder source);

    /**
     * item被点击选中
     *
     * @param viewHolder
     */
    void onItemSelect(RecyclerView.ViewHolder viewHolder);

    /**
     * 拖拽结束
     *
     * @param viewHolder
     */
    void onItemClear(RecyclerView.ViewHolder viewHolder);
}
