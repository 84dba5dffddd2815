/*
 * Lets list rows be reordered by vertical drag and passes each move to an OnItemMoveListener;
 * swiping is off. ItemTouchHelper asks getMovementFlags which directions a row allows. It then
 * calls onMove for each step of a drag, which forwards the adapter positions of both rows.
 */
package com.belvatix.webdict.view;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class ItemTouchHelperCallback extends ItemTouchHelper.Callback{
    /**
     * A null listener would throw on the first move.
     */
    private final OnItemMoveListener mItemMoveListener;

    public ItemTouchHelperCallback(OnItemMoveListener listener) {
        mItemMoveListener = listener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView,
                                RecyclerView.ViewHolder viewHolder) {
        // 드래그 가능한 방향 설정
        final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        // 스와이프 가능한 방향 설정
        final int swipeFlags = 0;
        // With swipeFlags 0 no swipe starts, so onSwiped is never reached.
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView,
                          RecyclerView.ViewHolder viewHolder,
                          RecyclerView.ViewHolder target) {
        // 아이템이 이동했을 때
        mItemMoveListener.onItemMove(viewHolder.getAdapterPosition(),
                target.getAdapterPosition());
        // True tells the helper the move is accepted, whatever the listener returns.
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // 스와이프 했을 때
    }

    /**
     * The listener must reorder its own data; this callback keeps no state of its own.
     */
    public interface OnItemMoveListener {
        // 드래그 할 때
        boolean onItemMove(int fromPosition, int toPosition);
    }
}
