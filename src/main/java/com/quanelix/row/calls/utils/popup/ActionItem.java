/*
 * A menu entry for ActionPopup that holds only its displayed title.
 */
package com.quanelix.row.calls.utils.popup;

public class ActionItem {
    public String title;

    public ActionItem(String title) {
        this.title = title;
    }
}
