/*
 * A Serializable RectF that declares its own left/top/right/bottom, which hide the inherited RectF
 * fields of the same names, plus a rotation angle. Code holding a SerializableRect reads the
 * hiding fields, while RectF and Matrix code works on the inherited ones, so copyCoordinates
 * copies values between the two sets.
 */
package com.briderio.addremovewatermark.model;

import android.graphics.Matrix;
import android.graphics.RectF;

import java.io.Serializable;

public class SerializableRect extends RectF implements Serializable {

    /**
     * These hide RectF's fields; equals, hashCode and field access through this type use these
     * values, not the inherited ones.
     */
    public float left, top, right, bottom;
    public int rotationAngel = 0;

    public SerializableRect() {
    }

    /**
     * Sets only the hiding fields, so the inherited values stay at zero until
     * copyCoordinates(true) runs.
     */
    public SerializableRect(float left, float top, float right, float bottom) {
        super();
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * Fills both sets of coordinates, so RectF methods see the same rectangle from the start.
     */
    public SerializableRect(RectF rectF) {
        super();
        this.left = rectF.left;
        this.top = rectF.top;
        this.right = rectF.right;
        this.bottom = rectF.bottom;

        super.left = left;
        super.top = top;
        super.right = right;
        super.bottom = bottom;
    }

    /**
     * Passing true pushes the hiding fields into RectF, and false pulls RectF's values back.
     */
    public void copyCoordinates(boolean toSuper) {
        if (toSuper) {
            super.left = left;
            super.top = top;
            super.right = right;
            super.bottom = bottom;
        } else {
            left = super.left;
            top = super.top;
            right = super.right;
            bottom = super.bottom;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        //noinspection SimplifiableIfStatement
        if (obj == null || SerializableRect.class != obj.getClass()) return false;

        SerializableRect rect = (SerializableRect) obj;

        return left == rect.left &&
                top == rect.top &&
                right == rect.right &&
                bottom == rect.bottom;
    }

    @Override
    public int hashCode() {
        // Because -0.0f != +0.0f is false in Java, both zeros hash to 0. This matches equals,
        // which treats them as equal through ==.
        int result = (left != +0.0f ? Float.floatToIntBits(left) : 0);
        result = 31 * result + (top != +0.0f ? Float.floatToIntBits(top) : 0);
        result = 31 * result + (right != +0.0f ? Float.floatToIntBits(right) : 0);
        result = 31 * result + (bottom != +0.0f ? Float.floatToIntBits(bottom) : 0);
        return result;
    }

    /**
     * The three steps must run in this order: copy into RectF, map in place through the Matrix,
     * then copy the mapped values back. Skipping the first step would map stale inherited values.
     */
    public void mapRect(Matrix transformMatrix) {
        copyCoordinates(true);
        transformMatrix.mapRect(this);
        copyCoordinates(false);
    }

    /**
     * Sets only the hiding fields; call copyCoordinates(true) before passing this object to
     * RectF-based code.
     */
    public void setRectF(RectF rect) {
        this.left = rect.left;
        this.top = rect.top;
        this.right = rect.right;
        this.bottom = rect.bottom;
    }
}
