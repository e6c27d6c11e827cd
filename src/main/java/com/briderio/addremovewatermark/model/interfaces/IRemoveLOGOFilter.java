/*
 * Contract for the host of the logo-removal areas: it builds a RemoveWatermarkModel from a path
 * and a rect, returns a bitmap for a Point with a width and height, and is told when an area is
 * added, deleted or previewed, when timing for the selected area is to be shown, or when the
 * removal mode changes.
 */
package com.briderio.addremovewatermark.model.interfaces;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.briderio.addremovewatermark.model.RemoveWatermarkModel;
import com.briderio.addremovewatermark.model.SerializablePath;
import com.briderio.addremovewatermark.model.SerializableRect;

public interface IRemoveLOGOFilter {
    RemoveWatermarkModel createRemoveLOGOModel(SerializablePath path, SerializableRect rect);

    Bitmap getBitmapArea(Point center, int width, int height);

    void onAddNewRemoveLOGOArea();

    void onDeleteSelectedRemoveLOGOArea();

    void onDrawLOGOAreaPreview();

    void onShowTimeAdjustmentsForSelectedBlurArea();

    void onRemoveLOGOModeChanged(int mode);
}
