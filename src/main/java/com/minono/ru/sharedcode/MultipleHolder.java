/*
 * Holds the check box and image view of one list row, looked up once so binding never has to
 * search the layout again.
 */
package com.minono.ru.sharedcode;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

public class MultipleHolder extends RecyclerView.ViewHolder {

    CheckBox checkbox;
    ImageView imageview;

    public MultipleHolder(View itemView) {
        super(itemView);
        checkbox = itemView.findViewById(R.id.list_item_check_button);
        imageview = itemView.findViewById(R.id.list_item_image_view);
    }
}
