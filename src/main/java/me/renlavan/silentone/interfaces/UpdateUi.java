/*
 * Callback with one method, now; ModeUtils calls it through MainActivity.updateUi after saving a
 * record.
 */
package me.renlavan.silentone.interfaces;

public interface UpdateUi {
    void now();
}
