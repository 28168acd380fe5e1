/*
 * The state of one row in a select dialog: the constructor fixes the name, and the checked flag
 * starts false and changes only through setSel.
 */
package com.app.redshirt.model.common;

/**
 * One entry of a select dialog: its name and whether it is checked.
 */
public class SelectModel {

    private String name;//名称
    private boolean sel;//是否选中

    public SelectModel(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isSel() {
        return sel;
    }

    public void setSel(boolean sel) {
        this.sel = sel;
    }
}
