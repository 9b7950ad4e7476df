/*
 * Callback interface with one method, isEmpty, that takes no arguments.
 */
package me.renlavan.silentone.interfaces;

public interface EmptyViewInterface {
    void isEmpty();
}
