/*
 * Declares the callback that receives the index of a picked item.
 */
package com.taltalia.bell.common;

public class SelectDialog {
    public interface ItemSelectListener {
        void onItemSelected(int index);
    }
}
