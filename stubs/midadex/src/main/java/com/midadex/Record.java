// Stand-in for the MidaDex client's record interface.
package com.midadex;

/**
 * One row, with a value per column of its type.
 */
public interface Record {

    Type getType();

    Object get(int index);

    Object get(String name);

    int size();
}
