/*
 * Holds an int position that starts at zero.
 */
package com.symeto.writer;

final class Cursor {

    private int position;

    Cursor() {
        position = 0;
    }

}
