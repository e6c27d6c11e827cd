/*
 * Lets the user trace freehand outlines with up to five fingers over content handled by an
 * IRemoveLOGOFilter. Each pointer id has its own pending path. When the finger lifts, a path whose
 * bounding box is larger than 15 pixels both ways is turned into a RemoveWatermarkModel by the
 * filter, added to the completed areas and selected; a smaller trace counts as a tap that selects
 * an existing area. While a finger is down, a corner box shows a scaled bitmap the filter returns
 * for the touch point, and the box jumps to another corner to stay away from the finger. Completed
 * areas are drawn shaded with an outline, and the SelectionListener is told whenever the selection
 * changes.
 */
package com.briderio.addremovewatermark.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.briderio.addremovewatermark.model.RemoveWatermarkModel;
import com.briderio.addremovewatermark.model.SerializablePath;
import com.briderio.addremovewatermark.model.interfaces.IRemoveLOGOFilter;

import java.util.ArrayList;

public class PencilOverlayView extends View {

    /**
     * Used only for the touch preview: the bitmap's paint and the ring and dot drawn at its
     * centre.
     */
    private Paint outlinePaint, handlePaint, handleDotPaint;
    private ArrayList<RemoveWatermarkModel> completedAreas;//多个选的区域的集合
    /**
     * Indexed by pointer id. Ids of 5 or more are ignored, and a slot is null when no finger with
     * that id is tracing.
     */
    private SerializablePath pendingPaths[] = new SerializablePath[5];//当前选的区域

    /**
     * Scratch rectangle reused for every bounds computation, for both repaint regions and hit
     * tests.
     */
    private RectF dirtyBounds = new RectF();


    private IRemoveLOGOFilter logoFilter = null;//正在工作的filter，绘制removeLOGO区域预览需要update它
    /**
     * Size of the region around the touch point requested from the filter. It is also the divisor
     * of the preview scale.
     */
    private int sourceWidth = 100;
    private int sourceHeight = 100;
    private int previewWidth = 0;//预览框的大小
    private int previewHeight = 0;
    private Matrix previewMatrix = null;//预览矩阵
    private float previewScaleX;//预览缩放比例
    private float previewScaleY;


    public boolean previewEnabled = true;//是否启用预览框

    private Point touchPoint = null;//触控的原始位置
    private Point previewPosition = null;//预览框的起始位置(触控反方向)


    public PencilOverlayView(Context context) {
        super(context);
        initPaints();
    }

    public PencilOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public PencilOverlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    /**
     * Called with true when an area becomes selected, and with false when the selected area is
     * removed or a tap misses every area.
     */
    public interface SelectionListener {
        void onSelectionChanged(boolean active);
    }
    private SelectionListener activationListener = null;

    public void setOnPaintOverlayViewActivatedListener(SelectionListener listener) {
        activationListener = listener;
    }

    /**
     * 拖动预览框
     */
    private void movePreview(float x, float y) {
        // Example: on a 1080 by 1920 view with a 200 by 200 box at (0,0), a touch at (100,900)
        // falls in the box's column, and since 100 < 880 and 900 > 200 the box moves to (880,0). A
        // touch at (100,100) instead goes to (880,1720), because 100 < 1920 - 100.
        if (previewEnabled) {
            touchPoint = new Point((int) x, (int) y);
            if (previewPosition == null) {
                previewPosition = new Point(0, 0);
            }
            // This is true when the touch is within either the box's horizontal span or its
            // vertical span, not only inside the box.
            boolean invalidate = (x >= previewPosition.x && x <= previewPosition.x + previewWidth) ||
                    (y >= previewPosition.y && y <= previewPosition.y + previewHeight);
            if (invalidate) {
                Point oldPreviewPosition = new Point(previewPosition.x, previewPosition.y);
                if (x < getWidth() - previewWidth) {
                    if (y > previewHeight) {
                        previewPosition = new Point(getWidth() - previewWidth, 0);
                    } else if (y < getHeight() - sourceHeight) {
                        previewPosition = new Point(getWidth() - previewWidth, getHeight() - previewHeight);
                    }
                } else if (x > previewWidth) {
                    if (y > previewHeight) {
                        previewPosition = new Point(0, 0);
                    } else if (y < getHeight() - sourceHeight) {
                        previewPosition = new Point(0, getHeight() - previewHeight);
                    }
                }
                // Repaints the old corner so that the box is erased there.
                postInvalidate(
                        oldPreviewPosition.x,
                        oldPreviewPosition.y,
                        oldPreviewPosition.x + previewWidth,
                        oldPreviewPosition.y + previewHeight
                );
            }

            postInvalidate(
                    previewPosition.x,
                    previewPosition.y,
                    previewPosition.x + previewWidth,
                    previewPosition.y + previewHeight
            );

        }
    }

    private void initPaints() {

        // The outline paint is used when drawing the preview bitmap
        outlinePaint = new Paint();//预览图绘制的画笔
        outlinePaint.setColor(Color.parseColor("#FFFFFF"));//白色
        outlinePaint.setStrokeWidth(3f);//宽度
        outlinePaint.setStyle(Paint.Style.STROKE);//线体

        // The handle paint is used to draw the outer border of the handle
        handlePaint = new Paint();//处理程序绘图，空心圆线
        handlePaint.setColor(Color.parseColor("#AAFFFFFF"));//颜色
        handlePaint.setStrokeWidth(3f);//宽度
        handlePaint.setStyle(Paint.Style.STROKE);//线体

        // The handle paint is used to draw the inner dot of the handle
        handleDotPaint = new Paint();//处理程序绘图，实心圆点
        handleDotPaint.setColor(Color.parseColor("#000000"));//黑色圆点
        handleDotPaint.setStrokeWidth(3f);//宽度
        handleDotPaint.setStyle(Paint.Style.FILL);//填充

        previewMatrix = new Matrix();//变换矩阵
    }

    public void removeSelected() {

        // Nothing is done when no area is selected or the index no longer fits the list.
        if ((selectedIndex == -1) || (selectedIndex >= completedAreas.size()))
            return;

        RectF bounds = new RectF();
        // The bounds are read before the area is removed, so the region it covered can still be
        // repainted.
        completedAreas.get(selectedIndex).LOGOPath.computeBounds(bounds, true);

        completedAreas.remove(selectedIndex);
        selectedIndex = -1;
        postInvalidate((int)bounds.left, (int)bounds.top, (int)bounds.right, (int)bounds.bottom);

        if (activationListener != null) {
            activationListener.onSelectionChanged(false);
        }
    }

    public void addCompletedArea(RemoveWatermarkModel area){

        // Created here as well as on attach, so areas can be added before the view is attached.
        // The view is not redrawn until its next draw.
        if (completedAreas == null)
            completedAreas = new ArrayList<>();
        completedAreas.add(area);
    }

    /**
     * Discards completed and pending paths and the selection, then redraws the whole view. The
     * listener is not told.
     */
    public void clearAll() {
        completedAreas.clear();
        pendingPaths = new SerializablePath[5];
        selectedIndex = -1;

        if (previewMatrix != null)
            previewMatrix.reset();
        invalidate();
    }

    public ArrayList<RemoveWatermarkModel> getCompletedPaths() {
        // This is the list the view draws from, so a caller's changes to it show at the next draw.
        return completedAreas;
    }

    public RemoveWatermarkModel getSelectedArea() {

        // Returns null when nothing is selected or the index is stale.
        if ((selectedIndex == -1) || (selectedIndex >= completedAreas.size()))
            return null;
        else
            return completedAreas.get(selectedIndex);
    }

    private Paint blackStrokePaint;
    private Paint whiteStrokePaint;
    private Paint dimPaint;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Keeps areas added before attach, or drawn before a detach.
        if (completedAreas == null)
            completedAreas = new ArrayList<>();

        // The selected area and pending paths use the 8 pixel white stroke, and the other areas
        // use the 6 pixel black one.
        blackStrokePaint = new Paint();
        blackStrokePaint.setAntiAlias(true);
        blackStrokePaint.setColor(Color.BLACK);
        blackStrokePaint.setStyle(Paint.Style.STROKE);
        blackStrokePaint.setStrokeWidth(6f);
        blackStrokePaint.setStrokeCap(Paint.Cap.BUTT);

        whiteStrokePaint = new Paint();
        whiteStrokePaint.setAntiAlias(true);
        whiteStrokePaint.setColor(Color.WHITE);
        whiteStrokePaint.setStyle(Paint.Style.STROKE);
        whiteStrokePaint.setStrokeWidth(8f);
        whiteStrokePaint.setStrokeCap(Paint.Cap.BUTT);

        // Fills the inside of each completed area over its outline, shading the region.
        dimPaint = new Paint();
        dimPaint.setStyle(Paint.Style.FILL);
        dimPaint.setColor(Color.parseColor("#B0000000"));
    }

    private int selectedIndex = -1;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Sizes are worked out at the first draw with a nonzero width, because getWidth is 0
        // before layout. On a 1080 by 1920 view the box is min(200,324) by min(200,576) = 200 by
        // 200, and with a 100 by 100 source both scales are 2.0.
        if (previewWidth == 0) {//初始化预览宽高值
            previewWidth = Math.min(200, getWidth() * 30 / 100);
            previewHeight = Math.min(200, getHeight() * 30 / 100);
            previewScaleX = (float)(1.0 * previewWidth / sourceWidth);
            previewScaleY = (float)(1.0 * previewHeight / sourceHeight);
        }

        for (int i = 0; i < completedAreas.size(); i++) {

            SerializablePath path = completedAreas.get(i).LOGOPath;
            boolean isSelected = (i == selectedIndex);
            // The white stroke marks the selected area only while the view is enabled.
            canvas.drawPath(path, (isSelected && isEnabled()) ? whiteStrokePaint : blackStrokePaint);
            canvas.drawPath(path, dimPaint);
        }

        // Pending paths are drawn over the completed areas, and the preview is drawn over
        // everything.
        for (SerializablePath path : pendingPaths) {
            if (path != null)
                canvas.drawPath(path, whiteStrokePaint);
        }

        if (logoFilter != null && touchPoint != null && previewEnabled) {
            // The filter is asked for the sourceWidth by sourceHeight region at the raw touch
            // point. A null result means no preview is drawn.
            Bitmap preview = logoFilter.getBitmapArea(touchPoint, sourceWidth, sourceHeight);
            if (preview != null) {
                previewMatrix.reset();
                previewMatrix.postScale(previewScaleX, previewScaleY);
                previewMatrix.postTranslate(previewPosition.x, previewPosition.y);
                canvas.drawBitmap(preview, previewMatrix, outlinePaint);
                // px and py mark the centre of the scaled bitmap. For a 100 pixel bitmap at scale
                // 2 that is 100 pixels in from the box corner, and the ring is centred 20 pixels
                // up and left of it.
                float px = previewPosition.x + preview.getWidth() * previewScaleX / 2;
                float py = previewPosition.y + preview.getHeight() * previewScaleY / 2;
                float radius = 20;
                canvas.drawCircle(px - radius, py - radius, radius, handlePaint);
                canvas.drawCircle(px - radius, py - radius, radius / 4, handleDotPaint);
            }
        }

    }
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Redraws because the selected area's outline depends on isEnabled.
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false when disabled lets the touch pass to views below.
        if (!isEnabled()) return false;

        int count = event.getPointerCount();
        int MAX_TOUCH_POINTS = 5;
        // Limits the loop at the end that extends paths to the first five pointers in the event.
        if (count > MAX_TOUCH_POINTS) {
            count = MAX_TOUCH_POINTS;
        }

        int actionIndex = event.getActionIndex();
        int action = event.getActionMasked();
        // The pointer id stays the same for the whole gesture, so it names the path slot.
        int pointerId = event.getPointerId(actionIndex);

        if ((action == MotionEvent.ACTION_DOWN ||
                action == MotionEvent.ACTION_POINTER_DOWN) &&
                pointerId < MAX_TOUCH_POINTS) {

            float x = event.getX(actionIndex);
            float y = event.getY(actionIndex);
            // A new down on the same id replaces any path left in that slot.
            pendingPaths[pointerId] = new SerializablePath();
            pendingPaths[pointerId].moveTo(x, y);

            // Any action anywhere on the view will clear the selection

            selectedIndex = -1;
            movePreview(x,y);

        } else if ((action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_POINTER_UP) &&
                pointerId < MAX_TOUCH_POINTS) {

            float x = event.getX(actionIndex);
            float y = event.getY(actionIndex);

            // The lifted finger's last position closes its path, and the path's bounds go into
            // dirtyBounds for the size check below.
            if (pendingPaths[pointerId] != null) {
                pendingPaths[pointerId].setLastPoint(x, y);
                pendingPaths[pointerId].computeBounds(dirtyBounds, true);
            }

            // If the path bounds are large enough, add a new area
            final int threshold = 15;
            // Example: a 20 by 20 box becomes an area, while a 10 by 40 box is handled as a tap.
            // No area is created without a filter.
            if (dirtyBounds != null && dirtyBounds.width() > threshold && dirtyBounds.height() > threshold && logoFilter != null) {

                // The new area is selected at once, and the listener hears true.
                completedAreas.add(logoFilter.createRemoveLOGOModel(pendingPaths[pointerId], null));
                selectedIndex = completedAreas.size() - 1;
                postInvalidate((int) dirtyBounds.left, (int) dirtyBounds.top,
                        (int) dirtyBounds.right, (int) dirtyBounds.bottom);

                if (activationListener != null) {
                    activationListener.onSelectionChanged(true);
                }

            } else {//执行选择柄的逻辑
                // See if the selection handle was hit
                int hitIndex = -1;
                int minDistance = Integer.MAX_VALUE;

                // Among areas whose bounding box contains the point, the one whose top-left corner
                // is nearest wins. A tap at (50,50) picks an area whose corner is at (40,40), at
                // distance 14, over one at (0,0), at distance 70.
                for (int i = 0; i < completedAreas.size(); i++) {
                    completedAreas.get(i).LOGOPath.computeBounds(dirtyBounds, true);

                    // Simple hit test, see if inside the bounding rectangle
                    if ((dirtyBounds.left < x && dirtyBounds.right > x) &&
                            (dirtyBounds.top < y && dirtyBounds.bottom > y)) {

                        // Get the distance between the handle and press point
                        int distance = (int) Math.sqrt((x - dirtyBounds.left) * (x - dirtyBounds.left) +
                                (y - dirtyBounds.top) * (y - dirtyBounds.top));
                        if (minDistance > distance) {
                            hitIndex = i;
                            minDistance = distance;
                        }
                    }
                }

                // The old and new selections are both repainted, so that their outlines swap
                // colors.
                if (hitIndex != -1) {
                    // A handle is selected, invalidate the existing and newly selected

                    if ((selectedIndex != -1) && (selectedIndex < completedAreas.size())) {
                        //先取消当前的选择
                        completedAreas.get(selectedIndex).LOGOPath.computeBounds(dirtyBounds, true);
                        postInvalidate((int) dirtyBounds.left, (int) dirtyBounds.top,
                                (int) dirtyBounds.right, (int) dirtyBounds.bottom);
                    }

                    //选择新的
                    completedAreas.get(hitIndex).LOGOPath.computeBounds(dirtyBounds, true);
                    postInvalidate((int) dirtyBounds.left, (int) dirtyBounds.top,
                            (int) dirtyBounds.right, (int) dirtyBounds.bottom);
                    selectedIndex = hitIndex;

                    if (activationListener != null) {
                        activationListener.onSelectionChanged(true);
                    }
                } else {
                    // The selection was already cleared on the down, so only the listener needs
                    // telling.
                    if (activationListener != null) {
                        activationListener.onSelectionChanged(false);
                    }
                }
            }

            //释放预览图
            touchPoint = null;
            // The preview box is repainted away and its position is dropped, so the next touch
            // starts it again at (0,0).
            if (previewPosition != null){
                postInvalidate(
                        previewPosition.x,
                        previewPosition.y,
                        previewPosition.x + previewWidth,
                        previewPosition.y + previewHeight
                );
                previewPosition = null;
            }

            //清除pending的选择区域
            pendingPaths[pointerId] = null;

            // Called on every lift, whether an area was added, selected or neither.
            if (logoFilter != null) {
                //通知filter绘制区域预览
                logoFilter.onDrawLOGOAreaPreview();
            }
        }
        else if (action == MotionEvent.ACTION_MOVE && pointerId < MAX_TOUCH_POINTS) {

            // The preview follows only the pointer at the action index.
            float x = event.getX(actionIndex);
            float y = event.getY(actionIndex);
            movePreview(x, y);
        }

        // Extends each live path, found by its pointer id, to that pointer's current position.
        // A lifted pointer's slot is already null here, so its path is not extended.
        for (int ix = 0; ix < count; ix++) {

            int id = event.getPointerId(ix);
            if (id < MAX_TOUCH_POINTS && pendingPaths[id] != null) {
                pendingPaths[id].lineTo(event.getX(ix), event.getY(ix));

                // The whole path's bounds are repainted, because only the new segment's area would
                // miss nothing else but the path keeps growing.
                pendingPaths[id].computeBounds(dirtyBounds, true);
                postInvalidate((int) dirtyBounds.left, (int) dirtyBounds.top,
                        (int) dirtyBounds.right, (int) dirtyBounds.bottom);
            }
        }

        // Touches are consumed while enabled, so later events of the gesture keep arriving here.
        return true;
    }

    public void setIRemoveLOGOFilter(IRemoveLOGOFilter filter) {
        logoFilter = filter;
    }


}
