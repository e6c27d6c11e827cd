/*
 * Collects one layer's saved settings as public fields of a serializable object; writing it out
 * fails unless any non-null Font and GalleryContentModel it holds are serializable too.
 */
package com.briderio.addremovewatermark.model;

import java.io.Serializable;

public class Template implements Serializable {
    public float Rotation;
    public float ScaleFactor;
    public boolean Flipped;
    public int AnimationDirection;
    public long AnimationDuration;
    public Font Font;
    public String Text;
    public int Transparency;
    public GalleryContentModel GalleryContentModel;
    // Pixels on the canvas the template was saved from.
    public SerializablePoint TopLeftPosition;
}
