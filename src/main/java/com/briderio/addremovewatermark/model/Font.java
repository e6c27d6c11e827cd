/*
 * Serializable text style: color, size, typeface key, opacity and an optional shadow color.
 */
package com.briderio.addremovewatermark.model;

import java.io.Serializable;

public class Font implements Serializable {
    private int color;
    // Fraction of the canvas width.
    private float size = 0.075f;
    // FontProvider key.
    private String typeface;
    /**
     * 255 is fully opaque.
     */
    private int opacity = 255;
    public boolean ApplyShadow;
    public int ShadowColor;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public float getSize() {
        return size;
    }

    public void setSize(float size) {
        this.size = size;
    }

    public String getTypeface() {
        return typeface;
    }

    public void setTypeface(String typeface) {
        this.typeface = typeface;
    }

    public int getOpacity() {
        return opacity;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    public void increaseSize(float diff) {
        size += diff;
    }

    public void decreaseSize(float diff) {
        // Keeps the size positive: 0.075 minus 0.01 gives 0.065, but a step equal to or larger
        // than the size is ignored. increaseSize has no upper limit.
        if (size - diff > 0) {
            size -= diff;
        }
    }
}
