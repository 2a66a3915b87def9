/*
 * Mutable pair of a push setting's name and its on/off state; only the state can change after
 * construction.
 */
package com.selbenix.moudle.w10;

/**
 * One push switch: its name and whether it is on.
 */
public class PushEntity {
    private String name;
    private boolean checked;

    public PushEntity(String name, boolean checked) {
        this.name = name;
        this.checked = checked;
    }

    public String getName() {
        return name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
