/*
 * A plain serializable pair of int coordinates with public fields; the no-argument constructor
 * leaves both at 0.
 */
package com.briderio.addremovewatermark.model;

import java.io.Serializable;

public class SerializablePoint implements Serializable {
    public int x;
    public int y;

    public SerializablePoint() {
    }

    public SerializablePoint(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
