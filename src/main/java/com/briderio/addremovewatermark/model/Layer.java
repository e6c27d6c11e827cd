/*
 * Serializable position, scale, rotation and flip of one watermark layer, kept in canvas-relative
 * terms so it applies to any canvas size.
 */
package com.briderio.addremovewatermark.model;

import java.io.Serializable;

public class Layer implements Serializable {
    // Top-left corner as fractions of the canvas width and height.
    private float x;
    private float y;
    /**
     * A scale of 1 draws the layer at its own size.
     */
    private float scale = 1f;
    /**
     * Not wrapped to 0..360; it grows or shrinks by whatever is added to it.
     */
    private float rotationInDegrees;
    private boolean flipped;
    // Animation start, -1 = unset.
    public float AnimationStartPointX = -1;
    public float AnimationStartPointY = -1;

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getRotationInDegrees() {
        return rotationInDegrees;
    }

    public void setRotationInDegrees(float rotationInDegrees) {
        this.rotationInDegrees = rotationInDegrees;
    }

    public boolean isFlipped() {
        return flipped;
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    /**
     * Offsets use the same fractions; for example, dx 0.05 moves the layer by 5% of the canvas
     * width.
     */
    public void postTranslate(float dx, float dy) {
        x += dx;
        y += dy;
    }
}
