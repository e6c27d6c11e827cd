/*
 * Shows a crop rectangle over the media preview of the host EditMediaRemoveWaterMarkActivity and
 * converts the drawn rectangles into media pixel coordinates. onCreateView inflates the layout
 * once and keeps it in rootView. onActivityCreated and refreshOverlay size the overlay to the
 * activity's preview rect. getScaledBoundingRects undoes a view matrix, scales by the
 * media-to-preview ratio, can rotate back into the media's own orientation, and pulls edges just
 * inside the media bounds. applyMatrixToCrop and applyCrop pass changes on to the overlay's
 * current rectangle.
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
import com.briderio.addremovewatermark.components.CropOverlayView;
import com.briderio.addremovewatermark.model.GalleryContentModel;

import java.util.ArrayList;

public class CropFilterFragment extends UiTaskFragment {

    /**
     * Cached inflated layout; stays null until onCreateView runs, and the public methods test it
     * before touching any view.
     */
    View rootView;

    /**
     * Create a New instance of the Fragment and Return the Instance to the
     * caller
     * 创建片段的新实例并将实例返回给调用者
     */
    public static CropFilterFragment newInstance(
            GalleryContentModel media) {
        CropFilterFragment frag = new CropFilterFragment();
        Bundle args = new Bundle();
        // The media travels in the arguments bundle under this exact key, so anything reading it
        // back must use the same string.
        args.putSerializable("IntentData Remove WaterMark", media);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Configure Crop Overlay View
     * 配置剪切叠加视图
     */
    private void configureOverlay(View rootView) {

        // The cast requires the host to be EditMediaRemoveWaterMarkActivity. The overlay is set to
        // a free aspect ratio, reset, and only then given the preview bounds, so the reset cannot
        // discard the new bounds.
        Rect previewRect = ((EditMediaRemoveWaterMarkActivity) getActivity())
                .getPreviewRect(false);

        ((CropOverlayView) rootView.findViewById(R.id.overlay_view)).setFixedAspectRatio(false);

        ((CropOverlayView) rootView.findViewById(R.id.overlay_view))
                .reset();

        ((CropOverlayView) rootView.findViewById(R.id.overlay_view)).setBitmapRect(previewRect);
    }


    /**
     * Extract Rectangle Co-ordinates
     * and Scale with respect to the GalleryContentModel's width and height
     * 使用相对于GalleryContentModel的坐标提取矩形并缩放显示宽度和高度
     */
    public ArrayList<RectF> getScaledBoundingRects(GalleryContentModel media, Matrix matrix,
                                                   boolean pad) {

        // Returns null when the view was never created.
        if (rootView != null) {
            Rect previewRect = ((EditMediaRemoveWaterMarkActivity) getActivity())
                    .getPreviewRect(true);
            RectF previewRectF = new RectF(previewRect.left, previewRect.top,
                    previewRect.right, previewRect.bottom);
            float displayToActualVideoHeightFactor = 0f;
            float displayToActualVideoWidthFactor = 0f;
            boolean invert = false;

            int rotation = media.Rotation;
            // Example: rotation 0, media 1920x1080, preview 960x540 gives both factors 2, so a
            // display point at x 100 maps to media x 200.
            if (rotation == 0) {

                displayToActualVideoWidthFactor = (float) media.Width
                        / previewRectF.width();
                displayToActualVideoHeightFactor = (float) media.Height
                        / previewRectF.height();

            } else if (rotation % 90 != 0) {
                // rotation is not a multiple of 90 degrees: scale factors stay zero
                displayToActualVideoWidthFactor = 0f;
                displayToActualVideoHeightFactor = 0f;
            } else {

                // for a multiple of 90 degrees check whether the media and the
                // preview have the same orientation
                if ((media.Width > media.Height)
                        && (previewRectF.width() > previewRectF.height()) || ((media.Height > media.Width)
                        && (previewRectF.height() > previewRectF.width()))) {

                    displayToActualVideoWidthFactor = (float) media.Width
                            / previewRectF.width();
                    displayToActualVideoHeightFactor = (float) media.Height
                            / previewRectF.height();

                } else {

                    // Reached when orientations differ, when the media is square, and also for
                    // rotation 180, since 180 % 90 is 0. Example: rotation 90, media 1920x1080,
                    // preview 540x960 gives width factor 1080/540 = 2 and height factor 1920/960 =
                    // 2.
                    invert = true;
                    displayToActualVideoWidthFactor = (float) media.Height
                            / previewRectF.width();
                    displayToActualVideoHeightFactor = (float) media.Width
                            / previewRectF.height();

                }
            }

            Matrix scaleTransform = new Matrix();
            Matrix invertMatrix = new Matrix();

            // Each RectF in the returned list is rewritten in place by mapRect, and this same list
            // is returned.
            ArrayList<RectF> rects = ((CropOverlayView) getView()
                    .findViewById(R.id.overlay_view)).getBoundingRects();
            // Only the scale and translation entries are read. For x' = 2x + 100 the result is (x'
            // - 100) / 2: first translate by -100, then scale by 0.5.
            if (!matrix.isIdentity()) {

                float[] inversionValues = new float[9];
                matrix.getValues(inversionValues);

                float scaleX = 1f / inversionValues[Matrix.MSCALE_X];
                float scaleY = 1f / inversionValues[Matrix.MSCALE_Y];

                float moveX = inversionValues[Matrix.MTRANS_X] * -1f;
                float moveY = inversionValues[Matrix.MTRANS_Y] * -1f;

                invertMatrix.preTranslate(moveX, moveY);
                invertMatrix.postScale(scaleX, scaleY);
            }

            for (RectF rect : rects) {

                // invertMatrix stays the identity when the input matrix is the identity, so this
                // step is skipped.
                if (!invertMatrix.isIdentity()) {
                    invertMatrix.mapRect(rect);
                }

                // Display pixels are scaled to media pixels with the factors chosen above; the
                // matrix is reset before and after so no rect inherits the previous one's
                // transform.
                scaleTransform.reset();
                scaleTransform.postScale(displayToActualVideoWidthFactor,
                        displayToActualVideoHeightFactor);

                scaleTransform.mapRect(rect);
                scaleTransform.reset();

                // Rotating about the origin moves the rect to negative coordinates. Translating by
                // the rotated media frame's top-left corner (in media pixels, as the rect now is)
                // brings it back next to the origin.
                if (invert && pad) {
                    RectF mediaFrame = new RectF(0, 0, media.Height, media.Width);
                    scaleTransform.setRotate(-media.Rotation);
                    scaleTransform.mapRect(mediaFrame);
                    scaleTransform.mapRect(rect);
                    scaleTransform.reset();
                    // Example: rotation 90, media 1920x1080. The frame 0,0,1080,1920 rotated by
                    // -90 becomes 0,-1080,1920,0, so translating by (0, 1080) puts the rect within
                    // 0..1920 by 0..1080.
                    scaleTransform.setTranslate(-mediaFrame.left,
                            -mediaFrame.top);
                    scaleTransform.mapRect(rect);
                }

                // Padded back into the media's own orientation, x spans media.Width again.
                float maxBottom = invert && !pad ? media.Width : media.Height;
                float maxRight = invert && !pad ? media.Height : media.Width;

                // left + width is the right edge. It is pulled in by 0.5 steps until it lies below
                // maxRight - 0.5. With maxRight 1920 and right 1920, it goes 1920 → 1919.5 →
                // 1919 and stops.
                if ((rect.left + rect.width()) >= (maxRight - 0.5)) {

                    do {
                        rect.right -= 0.5f;
                    } while ((rect.left + rect.width()) >= (maxRight - 0.5));
                }

                // Same clamp for the bottom edge against maxBottom - 0.5.
                if ((rect.top + rect.height()) >= (maxBottom - 0.5)) {

                    do {
                        rect.bottom -= 0.5f;
                    } while ((rect.top + rect.height()) >= (maxBottom - 0.5));

                }
            }

            // Each rect has now been moved out of display space, scaled, and clamped inside the
            // media frame.
            return rects;
        }
        return null;
    }

    /**
     * Apply matrix to Crop Overlay View
     * 将矩阵应用于重叠视图
     */
    public void applyMatrixToCrop(Matrix matrix) {
        // Does nothing before the view exists or when the matrix is null or the identity.
        if (rootView != null) {
            if (matrix != null && (!matrix.isIdentity())) {

                float[] inversionValues = new float[9];
                matrix.getValues(inversionValues);

                float scaleX = 1f / inversionValues[Matrix.MSCALE_X];
                float scaleY = 1f / inversionValues[Matrix.MSCALE_Y];

                float moveX = inversionValues[Matrix.MTRANS_X] * -1f;
                float moveY = inversionValues[Matrix.MTRANS_Y] * -1f;

                // The caller's matrix is overwritten with its inverse (translate by -trans, then
                // scale by 1/scale), so the caller sees it changed after this call.
                matrix.reset();
                matrix.preTranslate(moveX, moveY);
                matrix.postScale(scaleX, scaleY);

                CropOverlayView cropOverlayView = rootView
                        .findViewById(R.id.overlay_view);

                // The current crop rect is mapped, written back and redrawn; with no current rect
                // nothing changes.
                RectF cropRect = cropOverlayView.getCurrentRect();
                if (cropRect != null) {

                    matrix.mapRect(cropRect);
                    cropOverlayView.setCurrentRect(cropRect);
                    cropOverlayView.invalidate();

                }
            }
        }
    }

    /**
     * Apply the new crop area
     * 应用新的剪切区域
     */
    public void applyCrop() {

        // Returns quietly when the view or the overlay is absent.
        if (getView() != null) {
            if (getView().findViewById(R.id.overlay_view) != null) {

                ((CropOverlayView) getView().findViewById(R.id.overlay_view))
                        .applyCrop();


            }
        }
    }

    /**
     * Refresh Crop view
     * 刷新裁剪视图
     */
    public void refreshOverlay() {

        if (getView() != null) {

            configureOverlay(getView());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // Views exist by this point, so the overlay can be sized to the preview now.
        if (getView() != null) {
            configureOverlay(getView());
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates only on the first call and returns the same view later; false leaves attaching
        // to the container to the fragment manager.
        if (rootView == null)
            rootView = inflater.inflate(R.layout.crop_filter_fragment,
                    container, false);

        return rootView;
    }

}
