package me.renlavan.silentone.interfaces;

/**
 * select carries the number of selected entries; unselect carries nothing.
 */
public interface SelectionInterface {
    void select(int count);

    void unselect();
}
