/*
 * Keeps an ordered list of watermark layers, draws them in that order, and turns touches into
 * selecting, dragging, pinch-scaling and two-finger rotation of the one selected layer. Every
 * touch goes first to a scale detector, then to a tap and scroll detector, then to the view's own
 * angle tracking; each of these changes the selected layer's Layer values and redraws. Selection
 * changes all run through selectEntity, which moves the outline and tells the callback. A drag is
 * reported once, when the finger lifts. List order is both draw order and hit-test priority, with
 * the last entry on top.
 */
package com.briderio.addremovewatermark.components.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.briderio.addremovewatermark.R;
import com.briderio.addremovewatermark.components.widget.entity.BaseLayer;
import com.briderio.addremovewatermark.components.widget.entity.BitmapLayer;
import com.briderio.addremovewatermark.components.widget.entity.GifLayer;
import com.briderio.addremovewatermark.components.widget.entity.TextEntity;
import com.briderio.addremovewatermark.model.Layer;
import com.briderio.addremovewatermark.model.Template;
import com.briderio.addremovewatermark.model.TextLayer;
import com.briderio.addremovewatermark.utilities.ImageUtils;
import com.briderio.addremovewatermark.utilities.ObjectCodec;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the watermark layers, draws them and lets the user select, move, scale and rotate them.
 */
public class MotionView extends View {

    public interface MotionViewCallback {
        // null when nothing is selected any more
        void onEntitySelected(BaseLayer entity);

        void onEntityDoubleTap(BaseLayer entity);

        void onEntityMoved(BaseLayer entity);
    }

    // Copy-on-write: AddWatermarkFragment's animation task walks this list on a worker thread.
    private final List<BaseLayer> entities = new CopyOnWriteArrayList<>();
    private final Paint drawingPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BaseLayer selectedEntity;
    private MotionViewCallback motionViewCallback;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleGestureDetector;
    /**
     * Set by a scroll on the selected layer and cleared when the gesture ends, so onEntityMoved
     * fires once per drag.
     */
    private boolean moved;
    /**
     * Angle in degrees of the line between the first two pointers, taken at the last event that
     * had two or more pointers.
     */
    private float lastAngle;

    public MotionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        outlinePaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
        gestureDetector = new GestureDetector(context, new TapsListener());
        // With long press turned off, holding a finger still before dragging still yields scroll
        // callbacks, so the drag is not lost.
        gestureDetector.setIsLongpressEnabled(false);
        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    public void setMotionViewCallback(MotionViewCallback callback) {
        this.motionViewCallback = callback;
    }

    public BaseLayer getSelectedEntity() {
        return selectedEntity;
    }

    /**
     * Returns the live list, not a copy; anything added through it skips prepare and selection
     * handling.
     */
    public List<BaseLayer> getEntities() {
        return entities;
    }

    /**
     * Adds the entity centred on the view and selects it.
     */
    public void addEntity(BaseLayer entity) {
        entity.centerOnCanvas();
        addAndSelect(entity);
    }

    /**
     * Places the entity at the template's top-left pixel position; text also takes its rotation and
     * scale from the template. The entity is not selected.
     */
    public void addEntityFromTemplate(BaseLayer entity, Template template) {
        Layer layer = entity.getLayer();
        // Template positions are in pixels, and dividing by the view size gives the fractions
        // Layer stores; for example, x 270 on a 1080 px wide view becomes 0.25. The view must
        // already be laid out, because this divides by its size.
        layer.setX(template.TopLeftPosition.x * 1f / getWidth());
        layer.setY(template.TopLeftPosition.y * 1f / getHeight());
        if (entity instanceof TextEntity) {
            layer.setRotationInDegrees(template.Rotation);
            layer.setScale(template.ScaleFactor);
        }
        prepare(entity);
        entities.add(entity);
        invalidate();
    }

    public void deleteEntity(BaseLayer entity) {
        // An entity not in the list is ignored. Deleting the selected entity first deselects it,
        // with a callback, and only then releases its resources.
        if (entities.remove(entity)) {
            if (entity == selectedEntity) {
                selectEntity(null, true);
            }
            entity.release();
            invalidate();
        }
    }

    /**
     * Adds a copy of the selected entity, slightly offset, and selects the copy.
     */
    public void duplicateSelectedEntity() {
        // Everything below needs a selection; any exception while copying is only logged, and
        // nothing is added.
        BaseLayer source = selectedEntity;
        try {
            // The layer (and a text layer's font) is deep-copied through serialization.
            Layer layer = (Layer) ObjectCodec.decodeObject(ObjectCodec.encodeObject(source.getLayer()));
            BaseLayer copy;
            if (source instanceof TextEntity) {
                copy = new TextEntity((TextLayer) layer, source.width, source.height);
            } else if (source instanceof GifLayer) {
                copy = new GifLayer(layer, source.width, source.height, source.getWidth(), source.getHeight(), source.getModel());
                ((GifLayer) copy).setAlpha(((GifLayer) source).getAlpha());
            } else {
                // The bitmap is private to the layer, so it is loaded again from the model at the same size.
                copy = new BitmapLayer(layer, ImageUtils.loadScaledBitmap(Uri.fromFile(new File(source.getModel().ContentPath)), getContext(),
                        source.getHeight(), source.getWidth(), source.getModel().Rotation), source.width, source.height, source.getModel());
                ((BitmapLayer) copy).setAlpha(((BitmapLayer) source).getAlpha());
            }
            copy.createdAt = source.createdAt;
            copy.modifiedAt = source.modifiedAt;
            copy.animationDirection = source.animationDirection;
            copy.animationDuration = source.animationDuration;
            // The copy goes above every existing layer: indices 1 and 3 give 4, and an empty list
            // gives 1.
            int index = 1;
            for (BaseLayer entity : entities) {
                index = Math.max(index, entity.layerIndex + 1);
            }
            copy.layerIndex = index;
            // The copy already holds this layer, so this moves the copy, not the source, by 5% of
            // the canvas each way.
            layer.postTranslate(0.05f, 0.05f);
            addAndSelect(copy);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void flipSelectedEntity() {
        // Only the flag changes here; the touch code reads it to reverse the rotation direction.
        selectedEntity.getLayer().setFlipped(!selectedEntity.getLayer().isFlipped());
        invalidate();
    }

    public void unselectEntity() {
        if (selectedEntity != null) {
            selectEntity(null, true);
        }
    }

    /**
     * Ends any gesture on the selected entity and drops the selection.
     */
    public void releaseSelectedEntity() {
        // Clearing moved first means the gesture in progress reports no move when it ends.
        moved = false;
        unselectEntity();
    }

    public void clearEntities() {
        // Unlike unselectEntity, this does not tell the callback.
        selectEntity(null, false);
        for (BaseLayer entity : entities) {
            entity.release();
        }
        entities.clear();
        invalidate();
    }

    private void prepare(BaseLayer entity) {
        entity.visible = true;
        // All entities share one outline paint, so changing outlinePaint changes every outline.
        entity.setOutlinePaint(outlinePaint);
    }

    private void addAndSelect(BaseLayer entity) {
        prepare(entity);
        entities.add(entity);
        selectEntity(entity, true);
    }

    /**
     * Every selection change goes through here. The old outline is hidden before the new one is
     * shown, so at most one outline shows at a time. notify decides whether the callback hears of
     * the change, with null meaning nothing is selected.
     */
    private void selectEntity(BaseLayer entity, boolean notify) {
        if (selectedEntity != null) {
            selectedEntity.setOutlineShown(false);
        }
        selectedEntity = entity;
        if (entity != null) {
            entity.setOutlineShown(true);
        }
        invalidate();
        if (notify && motionViewCallback != null) {
            motionViewCallback.onEntitySelected(entity);
        }
    }

    // Topmost (last drawn) visible entity under the point, or null
    private BaseLayer findEntityAt(float x, float y) {
        PointF point = new PointF(x, y);
        // Walks backwards because later entries are drawn on top.
        for (int i = entities.size() - 1; i >= 0; i--) {
            BaseLayer entity = entities.get(i);
            if (entity.visible && entity.containsPoint(point)) {
                return entity;
            }
        }
        return null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (BaseLayer entity : entities) {
            if (entity.visible) {
                // BitmapLayer writes its alpha into the paint; text carries its opacity itself.
                drawingPaint.setAlpha(255);
                entity.draw(canvas, drawingPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event before the rotation code, so one two-finger move can
        // scale, scroll and rotate at once.
        scaleGestureDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (event.getPointerCount() >= 2) {
            // atan2 gives the direction from pointer 0 to pointer 1 in the range -180..180
            // degrees.
            float angle = (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
            if (action == MotionEvent.ACTION_MOVE && event.getPointerCount() == 2 && selectedEntity != null) {
                // Wraps the change across the ±180 seam: going from 170 to -170 gives -340, which
                // becomes +20, so the layer turns slightly instead of almost a full turn.
                float delta = angle - lastAngle;
                if (delta > 180) delta -= 360;
                if (delta < -180) delta += 360;
                Layer layer = selectedEntity.getLayer();
                // A flipped layer is drawn with its rotation negated
                layer.setRotationInDegrees(layer.getRotationInDegrees() + (layer.isFlipped() ? -delta : delta));
                invalidate();
            }
            // Updated on every multi-pointer event, including when the second finger comes down,
            // so the first move measures from that moment and not from an old angle.
            lastAngle = angle;
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // A drag is reported only if a scroll actually moved the selected layer.
            if (moved && selectedEntity != null && motionViewCallback != null) {
                motionViewCallback.onEntityMoved(selectedEntity);
            }
            moved = false;
        }
        // Always consumes the event, so the detectors keep receiving the rest of the gesture.
        return true;
    }

    private class TapsListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Touching another entity selects it at once, so it can be dragged straight away.
            BaseLayer entity = findEntityAt(e.getX(), e.getY());
            if (entity != null && entity != selectedEntity) {
                // Touching the selected entity or empty space leaves the selection alone here; a
                // tap on empty space is handled on tap-up.
                selectEntity(entity, true);
            }
            // Returning true from onDown is what lets the detector go on to report scrolls and
            // taps for this gesture.
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Unselects only for a tap on empty space, so a tap on a layer keeps the selection
            // that onDown made.
            if (findEntityAt(e.getX(), e.getY()) == null) {
                unselectEntity();
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            BaseLayer entity = findEntityAt(e.getX(), e.getY());
            if (entity != null && motionViewCallback != null) {
                motionViewCallback.onEntityDoubleTap(entity);
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (selectedEntity != null) {
                // Layer positions are fractions of the canvas size
                selectedEntity.getLayer().postTranslate(-distanceX / selectedEntity.width, -distanceY / selectedEntity.height);
                moved = true;
                invalidate();
            }
            return true;
        }
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (selectedEntity != null) {
                Layer layer = selectedEntity.getLayer();
                // Each step multiplies the scale by the pinch ratio, with a floor of 0.05 so a
                // layer can't shrink to nothing; there is no upper bound.
                layer.setScale(Math.max(0.05f, layer.getScale() * detector.getScaleFactor()));
                invalidate();
            }
            return true;
        }
    }
}
