/*
 * Shows a list of MultipleData items as check-box rows, each with an image used as a drag handle,
 * and applies drag moves and swipes to the same list. Before the rows can be used, setItemList
 * must supply the list and setTouchHelper must supply the ItemTouchHelper, because touching a
 * handle calls startDrag on it. The list is kept by reference, so selection changes, moves and
 * removals made here show up in the caller's list and in getItemList. onViewMoved and onViewSwiped
 * are called through the SwipeAndDragHelper.ActionCompletionContract interface.
 */
package com.minono.ru.sharedcode;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import java.util.List;

public class MultipleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SwipeAndDragHelper.ActionCompletionContract {
    private static final int MAIN_TYPE = 1;
    /**
     * Stays null until setTouchHelper is called, and is used only to start a drag from a row's
     * handle.
     */
    private ItemTouchHelper touchHelper;

    private List<MultipleData> dataList;

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same type, so onBindViewHolder always takes its MultipleHolder
        // branch.
        return MAIN_TYPE;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType != MAIN_TYPE) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem, parent, false);
            return new MultipleHolder(itemView);
        }
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem, parent, false);
        return new MultipleHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (getItemViewType(position) == MAIN_TYPE) {
            final MultipleHolder multipleHolder = (MultipleHolder) holder;
            // Text and check state come from the item at the bound position each time a recycled
            // holder is rebound.
            multipleHolder.checkbox.setText(dataList.get(position).getText());
            multipleHolder.checkbox.setChecked(dataList.get(position).isSelected());
            multipleHolder.checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CheckBox cb = (CheckBox) view;
                    // By the time onClick runs, the check box has already toggled, so isChecked is
                    // the new state that gets stored in the item.
                    boolean isChecked = cb.isChecked();
                    cb.setChecked(isChecked);
                    // The bound position becomes stale after items are moved or swiped away
                    int adapterPosition = multipleHolder.getAdapterPosition();
                    if (adapterPosition != RecyclerView.NO_POSITION) {
                        dataList.get(adapterPosition).setSelected(isChecked);
                    }
                }
            });
            multipleHolder.imageview.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The drag starts as soon as the handle is pressed down, without waiting for a
                    // long press.
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        touchHelper.startDrag(holder);
                    }
                    // Returning false leaves the event unconsumed, so the view's normal touch
                    // handling still runs.
                    return false;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 until setItemList has been called, so no row is bound before a list exists.
        return dataList == null ? 0 : dataList.size();
    }

    public void setItemList(List<MultipleData> itemList) {
        // The entire list is rebound, because nothing here tracks which items changed.
        this.dataList = itemList;
        notifyDataSetChanged();
    }

    public List<MultipleData> getItemList() {
        return this.dataList;
    }

    @Override
    public void onViewMoved(int oldPosition, int newPosition) {
        // Removes the item at the old index and then inserts a MultipleData built from it at the
        // new index. For example, [A, B, C] moved from 0 to 2 becomes [B, C] and then [B, C, A].
        // notifyItemMoved then animates only that row.
        final MultipleData moved = dataList.get(oldPosition);
        final MultipleData movedCopy = new MultipleData(moved);
        dataList.remove(oldPosition);
        dataList.add(newPosition, movedCopy);
        notifyItemMoved(oldPosition, newPosition);
    }

    @Override
    public void onViewSwiped(int position) {
        // Every item after the removed one shifts down by one index. notifyItemRemoved lets only
        // that row animate out.
        dataList.remove(position);
        notifyItemRemoved(position);
    }

    public void setTouchHelper(ItemTouchHelper touchHelper) {
        this.touchHelper = touchHelper;
    }

}
