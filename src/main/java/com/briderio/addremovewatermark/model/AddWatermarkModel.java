/*
 * Serializable record of one placed watermark: canvas and total sizes, transparency, rotation,
 * scale, flip, timing and animation settings, corner coordinates, the source gallery item, and the
 * path of the processed media.
 */
package com.briderio.addremovewatermark.model;

import java.io.Serializable;
import java.util.ArrayList;

public class AddWatermarkModel implements Serializable {
    public int CanvasWidth;
    public int CanvasHeight;
    public int TotalWidth;
    public int TotalHeight;
    public int Transparency; // 0-255
    public int AnimationDirection;
    public float Rotation; // degrees
    public float ScaleFactor;
    public boolean Flipped;
    // Milliseconds.
    public long StartTime;
    public long EndTime;
    public long AnimationDuration;
    // TL, TR, BR, BL without rotation, then the minimum x/y of the rotated corners.
    public ArrayList<SerializablePoint> COOrdinates;
    public SerializablePoint AnimationStartLocation;
    public SerializablePoint TextAnimationPadding;
    public GalleryContentModel GalleryContentModel;
    public String ProcessedMediaPath;
}
