/*
 * Callback interface with a single save method that takes no arguments.
 */
package me.renlavan.silentone.interfaces;

public interface SaveInterface {
    void save();
}
