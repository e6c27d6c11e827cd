/*
 * Abstract base for content drawn as a movable layer on a canvas of width by height pixels. The
 * Layer holds the position as fractions of the canvas, plus scale, rotation and flip. updateMatrix
 * turns these into transform, which maps the subclass's sourcePoints into mappedPoints in canvas
 * pixels. Drawing, hit testing, corner queries and animation math all share that one matrix and
 * buffer. Each of them therefore maps after setting the transform it needs. Subclasses must set
 * fitScale and sourcePoints in their constructors before any of this runs.
 */
package com.briderio.addremovewatermark.components.widget.entity;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;

import com.briderio.addremovewatermark.model.Constants;
import com.briderio.addremovewatermark.model.GalleryContentModel;
import com.briderio.addremovewatermark.model.Layer;
import com.briderio.addremovewatermark.utilities.GeometryUtils;

import java.io.Serializable;
import java.util.ArrayList;

public abstract class BaseLayer implements Serializable {
    /**
     * Rebuilt from scratch by updateMatrix on each applyTransform; it is derived from the layer's
     * state and is not stored.
     */
    protected final transient Matrix transform = new Matrix();
    /**
     * Scratch buffer holding the five source points after mapping through transform. Drawing, hit
     * testing, corner and animation methods all overwrite it, so it reflects only the most recent
     * mapping.
     */
    private final float[] mappedPoints = new float[10];
    /**
     * Reused corner holders for containsPoint, kept as fields so hit testing allocates no points.
     */
    private final transient PointF topLeft = new PointF();
    private final transient PointF topRight = new PointF();
    private final transient PointF bottomRight = new PointF();
    private final transient PointF bottomLeft = new PointF();
    /**
     * Five x,y pairs in the content's own pixel units: the four corners clockwise from top-left,
     * then a fifth point that the shown subclasses leave at (0,0), so it maps onto the top-left
     * corner again.
     */
    protected final float[] sourcePoints = new float[10];
    protected final Layer layer;
    /**
     * Canvas size in pixels; layer x and y are fractions of these, so a stored x of 0.25 on a
     * 1000-pixel-wide canvas puts the left edge at 250.
     */
    public int width;
    public int height;
    /**
     * Uniform scale that subclasses compute to fit their content inside the canvas; it is applied
     * before the layer's own scale.
     */
    protected float fitScale;
    public boolean visible;
    private transient Paint outlinePaint = new Paint();
    private boolean showOutline;
    public int layerIndex;
    public long createdAt;
    public long modifiedAt;
    public int animationDirection;
    public long animationDuration;
    /**
     * Cached progress per unit of duration; zero means not yet computed, so getAnimationProgress
     * recalculates it.
     */
    private float animationProgress = 0;
    private GalleryContentModel model;
    /**
     * One-shot request: the next draw renders A to D labels at the last mapped corners and clears
     * the flag.
     */
    public boolean showCornerLabels = false;


    public BaseLayer(Layer layer, int width, int height, GalleryContentModel model) {
        this.layer = layer;
        this.width = width;
        this.height = height;
        this.model = model;
    }

    /**
     * Draws the layer with alpha
     */
    protected abstract void onDraw(Canvas canvas, Paint paint);

    /**
     * Rebuilds the transform from the layer's position, scale, rotation and flip.
     *
     * @param withRotation whether to apply the layer's rotation and flip
     * @param postX        horizontal position relative to the canvas width
     * @param postY        vertical position relative to the canvas height
     */
    private void updateMatrix(boolean withRotation, float postX, float postY) {
        // Matrix pre-calls compose so points are transformed last-to-first: fitScale, then the
        // shift to the layer's position, then rotation and the layer's scale about the content's
        // center.
        transform.reset();
        float xShift = postX * width;
        float yShift = postY * height;
        // The pivot is the center of the fitted content. For example, width 1000 with postX 0.1
        // gives xShift 100, and 500-pixel content at fitScale 0.5 puts xCenter at 100 + 125 = 225.
        float xCenter = xShift + ((getWidth() * fitScale) * .5f);
        float yCenter = yShift + ((getHeight() * fitScale) * .5f);
        float rotation = layer.getRotationInDegrees();

        float sx = layer.getScale();
        float sy = layer.getScale();

        // Flip WITH rotation
        if (withRotation && layer.isFlipped()) {
            // Mirroring after a rotation by -θ equals rotating by θ after mirroring, so negating
            // both flips the content horizontally while the on-screen angle stays the layer's
            // rotation.
            rotation *= -1;
            sx *= -1;
        }
        transform.preScale(sx, sy, xCenter, yCenter);
        if (withRotation) {
            transform.preRotate(rotation, xCenter, yCenter);
        }
        transform.preTranslate(xShift, yShift);
        transform.preScale(fitScale, fitScale);
    }

    public void setOutlineShown(boolean outlineShown) {
        showOutline = outlineShown;
    }

    private boolean isOutlineShown() {
        return showOutline;
    }

    /**
     * @return The unscaled Center point of the entity base on its width, height and location
     */
    public PointF getCenter() {
        // Rotation and the layer's scale both pivot about this point, so it stays the drawn center
        // whatever their values; it depends only on the stored position and fitScale.
        float xShift = layer.getX() * width;
        float yShift = layer.getY() * height;
        float xCenter = xShift + ((getWidth() * fitScale) * .5f);
        float yCenter = yShift + ((getHeight() * fitScale) * .5f);
        return new PointF(xCenter, yCenter);
    }

    private void drawOutline(Canvas canvas) {
        // mapPoints fills mappedPoints from the current transform, so the caller must already have
        // applied it.
        transform.mapPoints(mappedPoints, sourcePoints);
        // drawLines takes points in pairs. From offset 0 it draws top-left to top-right and
        // bottom-right to bottom-left; from offset 2 it draws top-right to bottom-right and
        // bottom-left to the fifth point, which closes the outline at top-left.
        canvas.drawLines(mappedPoints, 0, 8, outlinePaint);
        canvas.drawLines(mappedPoints, 2, 8, outlinePaint);
    }

    public final void draw(Canvas canvas, Paint drawingPaint) {
        // The labels use mappedPoints from the previous mapping, before this call refreshes them.
        if (showCornerLabels) {
            showCornerLabels = false;
            outlinePaint.setTextSize(60);
            canvas.drawText("A", mappedPoints[0], mappedPoints[1], outlinePaint);
            canvas.drawText("B", mappedPoints[2], mappedPoints[3], outlinePaint);
            canvas.drawText("C", mappedPoints[4], mappedPoints[5], outlinePaint);
            canvas.drawText("D", mappedPoints[6], mappedPoints[7], outlinePaint);
            // In this branch the layer is drawn without the canvas save and restore and without
            // the outline.
            applyTransform(true);
            transform.mapPoints(mappedPoints, sourcePoints);
            onDraw(canvas, drawingPaint);
        } else {
            // The transform is rebuilt on every draw, so changes to position, scale, rotation or
            // flip show on the next frame without extra calls.
            applyTransform(true);
            canvas.save();
            onDraw(canvas, drawingPaint);
            if (isOutlineShown()) {
                // The outline fades with the layer by borrowing the drawing paint's alpha. Its own
                // alpha is then put back, so the outline paint is left unchanged.
                final int prevAlpha = outlinePaint.getAlpha();
                if (drawingPaint != null) {
                    outlinePaint.setAlpha(drawingPaint.getAlpha());
                }
                drawOutline(canvas);
                outlinePaint.setAlpha(prevAlpha);
            }
            canvas.restore();

        }
    }

    public void setOutlinePaint(Paint outlinePaint) {
        this.outlinePaint = outlinePaint;
    }

    public abstract int getWidth();

    public abstract int getHeight();

    /**
     * @return {LEFT, TOP, RIGHT, BOTTOM} padding which represents the amount of transparent area of this entity
     */
    public abstract float[] getPadding();

    /**
     * Tests the point against the two triangles that make up the transformed layer.
     */
    public boolean containsPoint(PointF point) {
        // The rotated transform is used so hit testing matches what is drawn.
        applyTransform(true);
        transform.mapPoints(mappedPoints, sourcePoints);
        topLeft.x = mappedPoints[0];
        topLeft.y = mappedPoints[1];

        topRight.x = mappedPoints[2];
        topRight.y = mappedPoints[3];

        bottomRight.x = mappedPoints[4];
        bottomRight.y = mappedPoints[5];

        bottomLeft.x = mappedPoints[6];
        bottomLeft.y = mappedPoints[7];

        // The quad is split along the top-left to bottom-right diagonal; a point inside either
        // triangle counts as inside the layer.
        return GeometryUtils.isInsideTriangle(point, topLeft, topRight, bottomRight) ||
                GeometryUtils.isInsideTriangle(point, topLeft, bottomLeft, bottomRight);

    }

    /**
     * Empty hook that subclasses override to free their content; finalize also calls it.
     */
    public void release() {

    }

    public void centerOnCanvas() {
        moveCenterTo(new PointF(width * .5f, height * .5f));
    }

    public void moveCenterTo(PointF location) {
        PointF center = getCenter();
        // The pixel offset is converted to canvas fractions, e.g. moving a center at x 225 to x
        // 500 on a 1000-pixel canvas adds 0.275 to x.
        layer.postTranslate((location.x - center.x) * 1f / width, (location.y - center.y) * 1f / height);
    }

    public void drawBorder(Canvas canvas, Paint paint) {
        // Same edges as the outline, but drawn with the given paint and without refreshing the
        // transform, so it uses whatever transform the last call left.
        transform.mapPoints(mappedPoints, sourcePoints);
        canvas.drawLines(mappedPoints, 0, 8, paint);
        canvas.drawLines(mappedPoints, 2, 8, paint);
    }

    public void setModel(GalleryContentModel model) {
        this.model = model;
    }

    /**
     * withRotation <b>true</b>  to apply the layer's rotation and flip,
     * <b>false</b> to use 0 degree rotation without flip
     */
    protected void applyTransform(boolean withRotation) {
        // Uses the layer's current position, whereas recomputeAnimationStart uses the saved start.
        updateMatrix(withRotation, layer.getX(), layer.getY());
    }

    public void resetAnimation(boolean smooth) {
        // Clearing the cache forces getAnimationProgress to recompute from the restored start
        // position.
        animationProgress = 0;
        layer.setX(layer.AnimationStartPointX);
        layer.setY(layer.AnimationStartPointY);
    }

    public float getAnimationProgress() {
        // Computes once and caches, though a result of exactly zero is recomputed on each call. It
        // maps with whatever transform is current, so the layer should already be transformed at
        // its start position.
        if (animationProgress == 0) {
            if (animationDirection == Constants.AnimationDirections.LeftToRight) {
                transform.mapPoints(mappedPoints, sourcePoints);
                float translationX = mappedPoints[0];
                float paddingOfThisFrame = getPadding()[2];
                // Remaining distance to the right edge, as a fraction of canvas width, per unit of
                // duration. Example: width 1000, left edge at 200, content 300 wide with no
                // padding, scale 1 and duration 4 give (1000 - 200 - 300) / 1000 / 4 = 0.125.
                animationProgress = (width - translationX - ((getWidth() - paddingOfThisFrame) * getLayer().getScale())) / width / animationDuration;
            } else if (animationDirection == Constants.AnimationDirections.RightToLeft) {
                transform.mapPoints(mappedPoints, sourcePoints);
                float paddingOfThisFrame = getPadding()[0];
                // Distance from the visible left edge back to x zero, with the left padding scaled
                // by the layer scale.
                animationProgress = (mappedPoints[0] + paddingOfThisFrame * getLayer().getScale()) / width / animationDuration;
            } else if (animationDirection == Constants.AnimationDirections.BottomToTop) {
                transform.mapPoints(mappedPoints, sourcePoints);
                float paddingOfThisFrame = getPadding()[1];
                animationProgress = (mappedPoints[1] + paddingOfThisFrame * getLayer().getScale()) / height / animationDuration;
            } else {
                transform.mapPoints(mappedPoints, sourcePoints);
                float paddingOfThisFrame = getPadding()[3];
                animationProgress = (height - mappedPoints[1] - ((getHeight() - paddingOfThisFrame) * getLayer().getScale())) / height / animationDuration;
            }
        }
        return animationProgress;
    }

    public PointF recomputeAnimationStart() {
        // The unrotated transform is used, so the start is the unrotated top-left corner in mapped
        // canvas coordinates. The layer keeps its start as canvas fractions.
        updateMatrix(false, layer.AnimationStartPointX, layer.AnimationStartPointY);
        transform.mapPoints(mappedPoints, sourcePoints);
        // The transform is left at the unrotated start position until the next applyTransform.
        return new PointF(mappedPoints[0], mappedPoints[1]);
    }

    public void saveAnimationStart() {
        // Records the current fractions so resetAnimation and recomputeAnimationStart can return
        // to them.
        layer.AnimationStartPointX = layer.getX();
        layer.AnimationStartPointY = layer.getY();
    }

    public float getCenterX() {
        // Same value as getCenter().x without allocating a point.
        return layer.getX() * width + ((getWidth() * fitScale) * .5f);
    }

    public float getCenterY() {
        return layer.getY() * height + ((getHeight() * fitScale) * .5f);
    }

    /**
     * @return [top-left, top-right, bottom-right, bottom-left] corners without rotation,
     * followed by the minimum x and y of the corners with rotation
     */
    public ArrayList<PointF> getCorners() {
        applyTransform(false);
        transform.mapPoints(mappedPoints, sourcePoints);
        ArrayList<PointF> corners = new ArrayList<>();
        corners.add(new PointF(mappedPoints[0], mappedPoints[1]));
        corners.add(new PointF(mappedPoints[2], mappedPoints[3]));
        corners.add(new PointF(mappedPoints[4], mappedPoints[5]));
        corners.add(new PointF(mappedPoints[6], mappedPoints[7]));
        // Re-applying the rotated transform also leaves the matrix in its drawing state after the
        // unrotated pass.
        applyTransform(true);
        transform.mapPoints(mappedPoints, sourcePoints);
        // The smallest x and y of the rotated corners give the top-left of their axis-aligned
        // bounding box.
        float minX = mappedPoints[0];
        float minY = mappedPoints[1];
        if (mappedPoints[2] < minX)
            minX = mappedPoints[2];
        if (mappedPoints[4] < minX)
            minX = mappedPoints[4];
        if (mappedPoints[6] < minX)
            minX = mappedPoints[6];

        if (mappedPoints[3] < minY)
            minY = mappedPoints[3];
        if (mappedPoints[5] < minY)
            minY = mappedPoints[5];
        if (mappedPoints[7] < minY)
            minY = mappedPoints[7];
        corners.add(new PointF(minX, minY));
        return corners;
    }

    public GalleryContentModel getModel() {
        return model;
    }

    public Layer getLayer() {
        return layer;
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            // Runs release when the object is collected; the shown subclasses guard against a
            // second release.
            release();
        } finally {
            super.finalize();
        }
    }
}
