/*
 * Manages two drawing layers over the media preview, a rectangle overlay and a pencil overlay for
 * freehand paths, that mark areas to remove. It also turns their shapes into RemoveWatermarkModel
 * lists in media pixel coordinates. mode picks the layer that is active and in front. setMode
 * switches layers and tells the host activity which add and delete buttons to show. saveModels
 * moves the shapes off both views into removeWatermarkModels and restoreModels puts them back, so
 * restoring only has effect after a save. getScaledModels merges the live shapes with the saved
 * ones, working on copies, while applyMatrixToModels edits the on-screen shapes directly.
 */
package com.briderio.addremovewatermark.controls;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briderio.addremovewatermark.R;
import com.briderio.addremovewatermark.activity.EditMediaRemoveWaterMarkActivity;
import com.briderio.addremovewatermark.components.PencilOverlayView;
import com.briderio.addremovewatermark.components.RectangleOverlayView;
import com.briderio.addremovewatermark.model.Constants;
import com.briderio.addremovewatermark.model.GalleryContentModel;
import com.briderio.addremovewatermark.model.RemoveWatermarkModel;
import com.briderio.addremovewatermark.model.SerializablePath;
import com.briderio.addremovewatermark.model.SerializableRect;
import com.briderio.addremovewatermark.utilities.AppUtilities;
import com.briderio.addremovewatermark.utilities.ObjectCodec;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;

public class DeLogoFilterFragment extends UiTaskFragment {

    View rootView;

    /**
     * Starts in rectangle mode; setMode stores a new value even before the view exists, so
     * configureOverlays picks it up later.
     */
    protected int mode = Constants.RemoveLOGOFilterDeLOGOUsingRectangle;

    /**
     * Null until saveModels runs; restoreModels empties it after moving its contents back to the
     * views.
     */
    private ArrayList<RemoveWatermarkModel> removeWatermarkModels;

    /**
     * Next id for createModel; starts at 1, only ever increases, and is not reset anywhere in this
     * class.
     */
    private int nextId = 1;

    /**
     * Create a New instance of the Fragment and Return the Instance to the
     * caller
     * 创建片段的新实例并将实例返回给调用者
     */
    public static DeLogoFilterFragment newInstance(
            GalleryContentModel media) {
        DeLogoFilterFragment frag = new DeLogoFilterFragment();
        Bundle args = new Bundle();
        args.putSerializable("IntentData Remove WaterMark", media);
        frag.setArguments(args);
        return frag;
    }

    private void configureOverlays(View rootView) {

        // The cast requires the host to be EditMediaRemoveWaterMarkActivity; both overlays receive
        // it as their IRemoveLOGOFilter.
        EditMediaRemoveWaterMarkActivity activity = (EditMediaRemoveWaterMarkActivity) getActivity();

        int previewRectWidth = 0;
        Rect previewRect = activity.getPreviewRect(false);

        if (previewRect != null) {
            previewRectWidth = previewRect.width();
        }

        // A missing preview rect or one of zero width skips all setup, so neither overlay gets its
        // filter, bounds or listener until refreshOverlays runs again.
        if (previewRectWidth > 0) {
            final RectangleOverlayView rectangleOverlayView = rootView
                    .findViewById(R.id.rectangle_overlay_view);

            final PencilOverlayView paintOverlayView = rootView
                    .findViewById(R.id.pencil_overlay_view);
            paintOverlayView.setIRemoveLOGOFilter(activity);
            rectangleOverlayView.setIRemoveLOGOFilter(activity);

            // Only the rectangle overlay is given the preview bounds.
            rectangleOverlayView.setBitmapRect(previewRect);

            if (mode == Constants.RemoveLOGOFilterDeLOGOUsingRectangle) {
                AppUtilities.bringToFrontAndRefresh(rectangleOverlayView);
                rectangleOverlayView.setActive(true);

                // One flag drives both buttons: true shows delete and add, false hides both.
                rectangleOverlayView
                        .setOnRectangleAreaUpdateListener(new RectangleOverlayView.OnRectangleAreaUpdateListener() {

                            @Override
                            public void onRectangleAreaUpdated(boolean makeTransparent) {
                                // The callback may fire after the fragment has left its activity,
                                // hence the null check.
                                if (getActivity() != null) {
                                    ((EditMediaRemoveWaterMarkActivity) getActivity())
                                            .updateControls(makeTransparent ?
                                                    Constants.ActionMessageShowDeleteButton :
                                                    Constants.ActionMessageHideDeleteButton);

                                    ((EditMediaRemoveWaterMarkActivity) getActivity())
                                            .updateControls(makeTransparent ?
                                                    Constants.ActionMessageShowAddButton :
                                                    Constants.ActionMessageHideAddButton);
                                }
                            }
                        });

            } else {
                // Path mode puts the pencil layer on top and stops the rectangle layer from taking
                // touches.
                AppUtilities.bringToFrontAndRefresh(paintOverlayView);
                rectangleOverlayView.setActive(false);
            }
        }
    }

    public RemoveWatermarkModel createModel(SerializablePath path,
                                            SerializableRect rect) {

        // With neither shape given, null is returned and no id is used.
        if ((path == null) && (rect == null)) {
            return null;
        }

        // When both are given, only the path is stored. Example: the first model gets Id 1 and the
        // next gets Id 2.
        RemoveWatermarkModel model = new RemoveWatermarkModel();
        model.Id = nextId;

        if (path != null) {
            model.LOGOPath = path;
        } else {
            model.LOGORectangle = rect;
        }

        nextId++;
        return model;
    }


    /**
     * Extract BoundingBox and rescale to match with GalleryContentModel
     * 使用相对于GalleryContentModel的坐标提取矩形并缩放显示宽度和高度
     */
    public ArrayList<RemoveWatermarkModel> getScaledModels(GalleryContentModel media,
                                                           Matrix matrix, boolean pad) {

        // Returns null when the view is missing or the host is not
        // EditMediaRemoveWaterMarkActivity.
        if (rootView != null && getActivity() instanceof EditMediaRemoveWaterMarkActivity) {

            Rect previewRect = ((EditMediaRemoveWaterMarkActivity) getActivity()).getPreviewRect(true);
            RectF previewRectF = new RectF(previewRect.left, previewRect.top,
                    previewRect.right, previewRect.bottom);
            float displayToActualVideoHeightFactor = 0f;
            float displayToActualVideoWidthFactor = 0f;

            // Only 0, 90, 180 and 270 set the factors. Any other value leaves both at 0.
            switch (media.Rotation) {
                // Unlike the crop fragment, 180 is treated like 0 here, so it never takes the
                // swapped branch.
                case 0:
                case 180:
                    displayToActualVideoWidthFactor = (float) media.Width
                            / previewRectF.width();
                    displayToActualVideoHeightFactor = (float) media.Height
                            / previewRectF.height();
                    break;
                case 90:
                case 270:
                    // Same orientation keeps the factors direct, otherwise width and height are
                    // swapped. Example: rotation 90, media 1080x1920, preview 960x540 gives width
                    // 1920/960 = 2 and height 1080/540 = 2.
                    if (((media.Width > media.Height)
                            && (previewRectF.width() > previewRectF.height()))
                            || ((media.Height > media.Width)
                            && (previewRectF.height() > previewRectF.width()))) {
                        displayToActualVideoWidthFactor = (float) media.Width
                                / previewRectF.width();
                        displayToActualVideoHeightFactor = (float) media.Height
                                / previewRectF.height();
                    } else {
                        displayToActualVideoWidthFactor = (float) media.Height
                                / previewRectF.width();
                        displayToActualVideoHeightFactor = (float) media.Width
                                / previewRectF.height();
                    }
                    break;
            }

            Matrix scaleTransform = new Matrix();
            Matrix invertMatrix = new Matrix();

            // Saved models are split by kind; each is a deep copy, so scaling never changes the
            // stored list.
            ArrayList<RemoveWatermarkModel> rectangleModels = new ArrayList<>();
            ArrayList<RemoveWatermarkModel> pencilOverlayModels = new ArrayList<>();

            if (removeWatermarkModels != null && removeWatermarkModels.size() > 0) {

                for (int i = 0; i < removeWatermarkModels.size(); i++) {

                    RemoveWatermarkModel model = copyOf(removeWatermarkModels.get(i));

                    if (model.LOGOPath != null) {
                        pencilOverlayModels.add(model);
                    } else if (model.LOGORectangle != null) {
                        rectangleModels.add(model);
                    }
                }
            }

            RectangleOverlayView rectangleOverlayView = rootView
                    .findViewById(R.id.rectangle_overlay_view);

            ArrayList<RemoveWatermarkModel> rectangles = rectangleOverlayView.getBoundingRects();

            if (rectangles == null) {
                rectangles = new ArrayList<>();
            } else {
                // Deep copies: the additions below stay out of the overlay's list, and the shapes
                // on screen keep their coordinates while the copies are mapped.
                rectangles = copyOf(rectangles);
            }

            // The rectangle being edited is appended as a copy after the finished ones.
            if (rectangleOverlayView.getCurrentRect() != null) {
                rectangles.add(copyOf(rectangleOverlayView.getCurrentRect()));
            }

            // Only scale and translation are inverted. Example: scale 2 and translation 100 turn
            // display x 300 into (300 - 100) / 2 = 100.
            if (matrix != null && (!matrix.isIdentity())) {
                float[] inversionValues = new float[9];
                matrix.getValues(inversionValues);

                float scaleX = 1f / inversionValues[Matrix.MSCALE_X];
                float scaleY = 1f / inversionValues[Matrix.MSCALE_Y];

                float moveX = inversionValues[Matrix.MTRANS_X] * -1f;
                float moveY = inversionValues[Matrix.MTRANS_Y] * -1f;

                invertMatrix.preTranslate(moveX, moveY);
                invertMatrix.postScale(scaleX, scaleY);
            }

            // Live rectangles go through the inverse view matrix and then the media scale.
            for (RemoveWatermarkModel rectangle : rectangles) {
                if (!invertMatrix.isIdentity()) {
                    rectangle.LOGORectangle.mapRect(invertMatrix);
                }

                scaleTransform.reset();
                scaleTransform.preScale(displayToActualVideoWidthFactor,
                        displayToActualVideoHeightFactor);
                rectangle.LOGORectangle.mapRect(scaleTransform);
                scaleTransform.reset();
            }

            // Saved rectangles get only the media scale, not the inverse view matrix.
            for (RemoveWatermarkModel model : rectangleModels) {

                scaleTransform.reset();
                scaleTransform.postScale(displayToActualVideoWidthFactor,
                        displayToActualVideoHeightFactor);
                model.LOGORectangle.mapRect(scaleTransform);
                scaleTransform.reset();
            }

            // Saved rectangles are placed after the live ones.
            rectangles.addAll(rectangleModels);

            PencilOverlayView paintOverlayView = rootView
                    .findViewById(R.id.pencil_overlay_view);

            ArrayList<RemoveWatermarkModel> paths = paintOverlayView.getCompletedPaths();
            if (paths == null) {
                paths = new ArrayList<>();
            } else {
                paths = copyOf(paths);
            }

            // Paths are treated like rectangles: live ones are inverted and scaled, and saved ones
            // are scaled only.
            for (RemoveWatermarkModel path : paths) {
                if (!invertMatrix.isIdentity()) {
                    path.LOGOPath.transformMatrix(invertMatrix);
                }
                scaleTransform.reset();
                scaleTransform.postScale(displayToActualVideoWidthFactor,
                        displayToActualVideoHeightFactor);
                path.LOGOPath.transformMatrix(scaleTransform);
            }

            for (RemoveWatermarkModel model : pencilOverlayModels) {

                scaleTransform.reset();
                scaleTransform.postScale(displayToActualVideoWidthFactor,
                        displayToActualVideoHeightFactor);
                model.LOGOPath.transformMatrix(scaleTransform);
            }

            paths.addAll(pencilOverlayModels);
            // Final order: live rectangles, with the current one last among them, then saved
            // rectangles, live paths and saved paths.
            rectangles.addAll(paths);

            return rectangles;
        }
        return null;
    }

    /**
     * A deep copy through serialization, so scaling it leaves the overlays' shapes as drawn.
     */
    private static <T extends Serializable> T copyOf(T shapes) {
        try {
            // Round-trips the object through ObjectCodec encoding and decoding; an encode or
            // decode failure becomes an unchecked IllegalStateException.
            return (T) ObjectCodec.decodeObject(ObjectCodec.encodeObject(shapes));
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Set the De-Logo Filter Mode
     */
    public void setMode(int mode) {

        // Stored first, so the mode holds even when there is no view yet.
        this.mode = mode;

        if (rootView != null) {
            RectangleOverlayView rectangleOverlayView = rootView
                    .findViewById(R.id.rectangle_overlay_view);
            final PencilOverlayView paintOverlayView = rootView
                    .findViewById(R.id.pencil_overlay_view);

            // When switching to paths, a rectangle overlay that holds a rectangle stays visible
            // but inactive; an empty one is hidden.
            if (this.mode == Constants.RemoveLOGOFilterDeLOGOUsingPath) {

                // Hide the rectangle view when it holds no rectangle, otherwise
                // just deactivate it; drawing continues with paths
                if (!rectangleOverlayView.hasRectangle()) {
                    rectangleOverlayView.setVisibility(View.INVISIBLE);
                } else {
                    rectangleOverlayView.setActive(false);
                }

                paintOverlayView.setEnabled(true);
                paintOverlayView.setVisibility(View.VISIBLE);
                AppUtilities.bringToFrontAndRefresh(paintOverlayView);
                // The add button is always hidden in path mode.
                if (getActivity() != null) {
                    ((EditMediaRemoveWaterMarkActivity) getActivity()).updateControls(Constants.ActionMessageHideAddButton);
                }

                // The delete button is shown only when at least one completed path exists.
                if (paintOverlayView.getCompletedPaths() != null && paintOverlayView.getCompletedPaths().size() > 0) {
                    ((EditMediaRemoveWaterMarkActivity) getActivity()).updateControls(Constants.ActionMessageShowDeleteButton);
                } else {
                    ((EditMediaRemoveWaterMarkActivity) getActivity()).updateControls(Constants.ActionMessageHideDeleteButton);
                }

                // From now on, each selection change in the pencil layer shows or hides the delete
                // button.
                paintOverlayView.setOnPaintOverlayViewActivatedListener(new PencilOverlayView.SelectionListener() {
                    @Override
                    public void onSelectionChanged(boolean selectionMade) {
                        if (selectionMade) {
                            ((EditMediaRemoveWaterMarkActivity) getActivity()).updateControls(Constants.ActionMessageShowDeleteButton);
                        } else {
                            ((EditMediaRemoveWaterMarkActivity) getActivity()).updateControls(Constants.ActionMessageHideDeleteButton);
                        }
                    }
                });

            } else {
                // Drawing continues with rectangles
                rectangleOverlayView.setVisibility(View.VISIBLE);
                // Rectangle mode always shows the rectangle layer and puts it in front.
                AppUtilities.bringToFrontAndRefresh(rectangleOverlayView);
                rectangleOverlayView.setActive(true);

                // Buttons change only when a rectangle exists; both add and delete are then shown.
                if (rectangleOverlayView.hasRectangle()) {
                    if (getActivity() != null) {
                        ((EditMediaRemoveWaterMarkActivity) getActivity()).updateControls(Constants.ActionMessageShowAddButton);
                        ((EditMediaRemoveWaterMarkActivity) getActivity()).updateControls(Constants.ActionMessageShowDeleteButton);
                    }
                }
            }
        }
    }

    /**
     * Apply matrix to all the De-Logo Shapes Views
     */
    public void applyMatrixToModels(Matrix matrix) {

        // Does nothing before the view exists or for a null or identity matrix.
        if (rootView != null) {
            if (matrix != null && (!matrix.isIdentity())) {

                float[] inversionValues = new float[9];
                matrix.getValues(inversionValues);

                float scaleX = 1f / inversionValues[Matrix.MSCALE_X];
                float scaleY = 1f / inversionValues[Matrix.MSCALE_Y];

                float moveX = inversionValues[Matrix.MTRANS_X] * -1f;
                float moveY = inversionValues[Matrix.MTRANS_Y] * -1f;

                // The caller's matrix is replaced by its inverse in place.
                matrix.reset();
                matrix.preTranslate(moveX, moveY);
                matrix.postScale(scaleX, scaleY);

                PencilOverlayView paintOverlayView = rootView
                        .findViewById(R.id.pencil_overlay_view);

                ArrayList<RemoveWatermarkModel> paths = paintOverlayView.getCompletedPaths();
                RectangleOverlayView rectangleOverlayView = rootView
                        .findViewById(R.id.rectangle_overlay_view);
                ArrayList<RemoveWatermarkModel> rectangles = rectangleOverlayView.getBoundingRects();

                if (rectangles == null) {
                    rectangles = new ArrayList<>();
                }

                if (rectangleOverlayView.getCurrentRect() != null) {
                    rectangles.add(rectangleOverlayView.getCurrentRect());
                }

                if (rectangles.size() > 0) {

                    for (RemoveWatermarkModel rectangle : rectangles) {

                        // Each rectangle is copied into a RectF, mapped, and written back into its
                        // model.
                        RectF rect = new RectF(rectangle.LOGORectangle.left,
                                rectangle.LOGORectangle.top,
                                rectangle.LOGORectangle.right,
                                rectangle.LOGORectangle.bottom);
                        matrix.mapRect(rect);

                        rectangle.LOGORectangle.setRectF(rect);
                        rectangle.LOGORectangle.copyCoordinates(true);
                    }

                    // The last rectangle, which is the current one whenever one existed, becomes
                    // the current rect again.
                    rectangleOverlayView.setCurrentRect(rectangles.get(rectangles.size() - 1).LOGORectangle);
                    rectangleOverlayView.invalidate();

                }

                if (paths == null) {
                    paths = new ArrayList<>();
                }

                if (paths.size() > 0) {
                    for (RemoveWatermarkModel path : paths) {
                        // Each path's points are transformed and then rebuilt for drawing.
                        path.LOGOPath.transformMatrix(matrix);
                        path.LOGOPath.reset();
                        path.LOGOPath.drawThisPath();
                    }
                    rootView.findViewById(R.id.pencil_overlay_view).invalidate();
                }
            }
        }
    }

    /**
     * Disable De-Logo Over Lay View touches
     */
    public void disableOverlays() {

        // Only stops touch handling; the drawn shapes stay as they are.
        if (rootView != null) {

            if (rootView.findViewById(R.id.rectangle_overlay_view) != null) {
                ((RectangleOverlayView) rootView.findViewById(R.id.rectangle_overlay_view))
                        .setActive(false);
            }

            if (rootView.findViewById(R.id.pencil_overlay_view) != null) {
                ((PencilOverlayView) rootView
                        .findViewById(R.id.pencil_overlay_view))
                        .setEnabled(false);
            }
        }

    }

    /**
     * Extract all the pencil paths
     */
    public ArrayList<RemoveWatermarkModel> getPaths() {
        // Needs onCreateView to have run, as rootView is used without a check.
        return ((PencilOverlayView) rootView
                .findViewById(R.id.pencil_overlay_view)).getCompletedPaths();

    }

    /**
     * Extract All the Rect Areas
     * 提取所有的矩形区域
     */
    public ArrayList<RemoveWatermarkModel> getRectangles() {

        return ((RectangleOverlayView) rootView
                .findViewById(R.id.rectangle_overlay_view)).getBoundingRects();
    }

    public boolean hasPaths() {

        // Needs the view created and a non-null completed-path list.
        return ((PencilOverlayView) rootView
                .findViewById(R.id.pencil_overlay_view)).getCompletedPaths().size() > 0;

    }

    /**
     * Clear the rectangles when in rectangle mode
     */
    public void clearRectangles() {

        // Has no effect in path mode.
        if (rootView != null && mode == Constants.RemoveLOGOFilterDeLOGOUsingRectangle) {
            ((RectangleOverlayView) rootView
                    .findViewById(R.id.rectangle_overlay_view)).clear();
        }
    }


    /**
     * Undo the last added Path or Rectangle Area
     * 撤销上次添加的路径或矩形区域
     */
    public void undoLast() {
        // Rectangle mode undoes the last rectangle; path mode removes the selected path instead of
        // the last one.
        if (mode == Constants.RemoveLOGOFilterDeLOGOUsingRectangle) {
            ((RectangleOverlayView) rootView
                    .findViewById(R.id.rectangle_overlay_view)).undo();
        } else {
            ((PencilOverlayView) rootView
                    .findViewById(R.id.pencil_overlay_view)).removeSelected();
        }
    }

    public void resetRectangles() {

        // Resets the rectangle layer and leaves it inactive.
        if (rootView != null
                && rootView.findViewById(R.id.rectangle_overlay_view) != null) {

            ((RectangleOverlayView) rootView.findViewById(R.id.rectangle_overlay_view)).reset();
            ((RectangleOverlayView) rootView.findViewById(R.id.rectangle_overlay_view)).setActive(false);

        }

    }

    /**
     * Clear Paths
     * 清除路径
     */
    public void clearPencilPaths() {
        if (rootView != null
                && rootView.findViewById(R.id.pencil_overlay_view) != null) {
            ((PencilOverlayView) rootView
                    .findViewById(R.id.pencil_overlay_view)).clearAll();
        }
    }

    /**
     * Refresh Overlays
     * 刷新覆盖
     */
    public void refreshOverlays() {

        // Re-runs the overlay setup, which is useful once the preview rect has a width.
        if (rootView != null) {

            configureOverlays(rootView);
        }
    }

    public void restoreModels() {

        // Does nothing when saveModels has not run or nothing was saved.
        if (removeWatermarkModels != null && removeWatermarkModels.size() > 0) {

            PencilOverlayView pencilOverlayView = rootView.findViewById(R.id.pencil_overlay_view);
            RectangleOverlayView rectangleOverlayView = rootView.findViewById(R.id.rectangle_overlay_view);

            for (int i = 0; i < removeWatermarkModels.size(); i++) {
                RemoveWatermarkModel model = removeWatermarkModels.get(i);
                if (model.LOGOPath != null) {
                    // Paths return as completed areas of the pencil layer.
                    pencilOverlayView.addCompletedArea(model);
                } else if (model.LOGORectangle != null) {
                    // Each rectangle is marked as applied. Every rectangle goes back as a finished
                    // one, except the last entry of the list, which becomes the current rect;
                    // saveModels adds the current rect last, so it is current again.
                    rectangleOverlayView.setApplied(true);
                    if (i == (removeWatermarkModels.size() - 1)) {
                        rectangleOverlayView.setCurrentRect(new RectF(model.LOGORectangle.left,
                                model.LOGORectangle.top,
                                model.LOGORectangle.right,
                                model.LOGORectangle.bottom));
                    } else {
                        rectangleOverlayView.addRectangle(model);
                    }
                }
            }

            pencilOverlayView.invalidate();
            rectangleOverlayView.invalidate();
            // Cleared, so a second call restores nothing.
            removeWatermarkModels.clear();

        }
    }

    public void saveModels() {

        // Replaces any earlier saved list instead of adding to it.
        removeWatermarkModels = new ArrayList<>();

        ArrayList<RemoveWatermarkModel> paths = getPaths();
        PencilOverlayView pencilOverlayView = rootView.findViewById(R.id.pencil_overlay_view);

        if (paths != null && paths.size() > 0) {
            removeWatermarkModels.addAll(paths);
        }

        // Copied before clearing, so the saved list keeps the paths even if clearAll empties the
        // list getPaths returned.
        pencilOverlayView.clearAll();

        RectangleOverlayView rectangleOverlayView = rootView.findViewById(R.id.rectangle_overlay_view);

        // Order is paths, then finished rectangles, then the current rect, which is the order
        // restoreModels relies on.
        ArrayList<RemoveWatermarkModel> rectangles = getRectangles();

        if (rectangles != null && rectangles.size() > 0) {
            removeWatermarkModels.addAll(rectangles);
        }

        if (rectangleOverlayView.getCurrentRect() != null) {
            removeWatermarkModels.add(rectangleOverlayView.getCurrentRect());
        }

        // Leaves the rectangle layer empty; the shapes now exist only in removeWatermarkModels.
        rectangleOverlayView.clearAll();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // rootView is already set by onCreateView here, so the overlays can be wired up.
        if (rootView != null) {

            configureOverlays(rootView);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates once and reuses the view on later calls.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.delogo_filter_fragment, container, false);
        return rootView;
    }

}
