package me.renlavan.silentone.interfaces;

/**
 * select carries an int time value; unselect carries nothing.
 */
public interface SelectionInterface {
    void select(int time);

    void unselect();
}
