/*
 * Turns row gestures in a RecyclerView into calls on an ActionCompletionContract, so the owner can
 * reorder or remove its data. Vertical drags report the old and new adapter positions, and
 * horizontal swipes report the swiped position. Two flags decide which gestures getMovementFlags
 * offers, and they are read again on every gesture. During a swipe the row fades with distance.
 * Long press never starts a drag, so a drag begins only through an explicit startDrag call on the
 * ItemTouchHelper.
 */
package com.minono.ru.sharedcode;

import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class SwipeAndDragHelper extends ItemTouchHelper.Callback {

  private ActionCompletionContract contract;
  private boolean enableSwipe = true;
  private boolean enableDrag = true;

  public SwipeAndDragHelper(ActionCompletionContract contract) {
    this.contract = contract;
  }

  public void enableSwipe() {
    enableSwipe = true;
  }

  public void disableSwipe() {
    enableSwipe = false;
  }

  public void enableDrag() {
    enableDrag = true;
  }

  public void disableDrag() {
    enableDrag = false;
  }

  @Override
  public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
    // With a flag off its direction mask is 0, so ItemTouchHelper offers that gesture for no row;
    // toggling takes effect on the next gesture.
    final int dragFlags = enableDrag ? ItemTouchHelper.UP | ItemTouchHelper.DOWN : 0;
    final int swipeFlags = enableSwipe ? ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT : 0;
    return makeMovementFlags(dragFlags, swipeFlags);
  }

  @Override
  public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
    // Returns true without asking the contract, so ItemTouchHelper treats every move as carried
    // out.
    contract.onViewMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
    return true;
  }

  @Override
  public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    contract.onViewSwiped(viewHolder.getAdapterPosition());
  }

  @Override
  public void onChildDraw(Canvas c, RecyclerView recyclerView,
                          RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
    if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
      // Opacity falls linearly with swipe distance: dX of 270 on a 1080-pixel-wide list gives 1 -
      // 0.25 = 0.75, and a full-width swipe gives 0.
      float alpha = 1 - Math.abs(dX) / recyclerView.getWidth();
      viewHolder.itemView.setAlpha(alpha);
    }
    // The base call still translates the row by dX and dY; only the alpha is added here.
    super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
  }

  @Override
  public boolean isLongPressDragEnabled() {
    return false;
  }

  public interface ActionCompletionContract {
    void onViewMoved(int oldPosition, int newPosition);

    void onViewSwiped(int position);
  }
}
