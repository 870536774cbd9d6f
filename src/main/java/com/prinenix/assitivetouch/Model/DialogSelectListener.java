/*
 * Receives the list position that a selection dialog reports as picked.
 */
package com.prinenix.assitivetouch.Model;

public interface DialogSelectListener {
    void onSelected(int position);
}
