package com.minono.ru.sharedcode;

/**
 * One row of the field checklist: a field name and whether it is selected.
 */
public class MultipleData {
    private int id;
    private String text;
    private boolean selected;

    public MultipleData(int id, String text, boolean selected) {
        this.id = id;
        this.text = text;
        this.selected = selected;
    }

    public MultipleData(MultipleData other) {
        this(other.id, other.text, other.selected);
    }

    public String getText() {
        return text;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
