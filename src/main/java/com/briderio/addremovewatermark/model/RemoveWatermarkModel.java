/*
 * Serializable logo area to remove, given either as a drawn path or as a rectangle, with an id.
 */
package com.briderio.addremovewatermark.model;

import java.io.Serializable;

public class RemoveWatermarkModel implements Serializable {
    public int Id;
    // A non-null path makes this a drawn area; otherwise the rectangle is used.
    public SerializablePath LOGOPath;
    public SerializableRect LOGORectangle;
}
