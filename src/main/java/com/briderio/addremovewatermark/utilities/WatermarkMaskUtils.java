/*
 * Turns the user's watermark selections into a DelogoFilterModel. Rectangles go straight into
 * AreasToDelogo. For a free-form path, any part lying in a 5-pixel strip along a frame edge is cut
 * out and replaced by a bounding rectangle, and what remains of the path goes into
 * PathToRemoveLogo. saveMaskImage then paints such paths white on a transparent bitmap of the
 * video size and saves it as a PNG in the trash directory. buildMaskPaths supplies the four edge
 * strips in the order the caller reads them.
 */
package com.briderio.addremovewatermark.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.Build;

import com.briderio.addremovewatermark.model.DelogoFilterModel;
import com.briderio.addremovewatermark.model.EditMediaModel;
import com.briderio.addremovewatermark.model.GalleryContentModel;
import com.briderio.addremovewatermark.model.RemoveWatermarkModel;
import com.briderio.addremovewatermark.model.SerializablePath;
import com.briderio.addremovewatermark.model.SerializableRect;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class WatermarkMaskUtils {
    /**
     * A selection's path takes precedence over its rectangle. Paths are processed only on KitKat
     * or later, where Path.op is available; below that, path selections add nothing. Each path is
     * modified in place, so the caller's model holds the cut path afterwards.
     */
    public static DelogoFilterModel buildDelogoFilter(EditMediaModel editMediaModel){
        DelogoFilterModel delogoModel = new DelogoFilterModel();
        final ArrayList<RemoveWatermarkModel> removeWatermarkModels = editMediaModel.RemoveWatermarkModels;
        final GalleryContentModel editingMedia = editMediaModel.EditingMedia;
        final int videoWidth = editingMedia.Width;
        int videoHeight = editingMedia.Height;
        // Used both as the width of each edge strip and as the amount each edge rectangle is grown
        // inwards.
        final int bufferPXLimit = 5;
        ArrayList<SerializableRect> areasToDelogo = new ArrayList<>();
        ArrayList<SerializablePath> pathsToRemoveLogo = new ArrayList<>();
        for (int i= 0; i<removeWatermarkModels.size(); ++i){
            RemoveWatermarkModel removeWatermarkModel = removeWatermarkModels.get(i);
            SerializablePath logoPath = removeWatermarkModel.LOGOPath;
            SerializableRect logoRectangle = removeWatermarkModel.LOGORectangle;
            if(logoPath != null){
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // New strips are built for each selection, because the INTERSECT operations
                    // below overwrite them.
                    ArrayList<SerializablePath> maskPaths = buildMaskPaths(videoWidth, videoHeight, bufferPXLimit);
                    SerializablePath leftMaskPath = maskPaths.get(0);
                    SerializablePath topMaskPath = maskPaths.get(1);
                    SerializablePath rightMaskPath = maskPaths.get(2);
                    SerializablePath bottomMaskPath = maskPaths.get(3);
                    // After these four operations, each strip holds only the part of the selection
                    // that lies on it.
                    topMaskPath.op(logoPath, Path.Op.INTERSECT);
                    leftMaskPath.op(logoPath, Path.Op.INTERSECT);
                    bottomMaskPath.op(logoPath, Path.Op.INTERSECT);
                    rightMaskPath.op(logoPath, Path.Op.INTERSECT);

                    // Parts of the selection lying on a border strip are delogoed as rectangles,
                    // each grown inwards by the buffer
                    RectF intersectedLeftRectangle = new RectF();
                    leftMaskPath.computeBounds(intersectedLeftRectangle, true);
                    boolean adjustLeft = false;
                    // A zero width or height means the selection does not touch this strip.
                    // Example: a selection spanning x 2 to 40 and y 100 to 150 gives a left bound
                    // of (2, 100, 5, 150); right grows to 10, and the rectangle is added if 10 is
                    // less than the width.
                    if(intersectedLeftRectangle.width() > 0 && intersectedLeftRectangle.height() > 0){
                        if(intersectedLeftRectangle.right + bufferPXLimit < videoWidth)
                            intersectedLeftRectangle.right += bufferPXLimit;
                        areasToDelogo.add(new SerializableRect(intersectedLeftRectangle));
                        adjustLeft = true;
                    }

                    RectF intersectedTopRectangle = new RectF();
                    topMaskPath.computeBounds(intersectedTopRectangle, true);
                    boolean adjustTop = false;
                    if(intersectedTopRectangle.width() > 0 && intersectedTopRectangle.height() > 0){
                        if(intersectedTopRectangle.bottom + bufferPXLimit < videoHeight)
                            intersectedTopRectangle.bottom += bufferPXLimit;
                        areasToDelogo.add(new SerializableRect(intersectedTopRectangle));
                        adjustTop = true;
                    }

                    RectF intersectedRightRectangle = new RectF();
                    rightMaskPath.computeBounds(intersectedRightRectangle, true);
                    boolean adjustRight = false;
                    if(intersectedRightRectangle.width() > 0 && intersectedRightRectangle.height() > 0){
                        // The right strip grows leftwards: with a width of 1920 the strip starts
                        // at 1915, so left becomes 1910 as long as it stays above 0.
                        if(intersectedRightRectangle.left - bufferPXLimit > 0)
                            intersectedRightRectangle.left -= bufferPXLimit;
                        areasToDelogo.add(new SerializableRect(intersectedRightRectangle));
                        adjustRight = true;
                    }

                    RectF intersectedBottomRectangle = new RectF();
                    bottomMaskPath.computeBounds(intersectedBottomRectangle, true);
                    boolean adjustBottom = false;
                    if(intersectedBottomRectangle.width() > 0 && intersectedBottomRectangle.height() > 0){
                        if(intersectedBottomRectangle.top - bufferPXLimit > 0)
                            intersectedBottomRectangle.top -= bufferPXLimit;
                        areasToDelogo.add(new SerializableRect(intersectedBottomRectangle));
                        adjustBottom = true;
                    }


                    // Each cut subtracts only the strip part already turned into a rectangle, so
                    // no area is delogoed twice. The flag is set on any path that was cut.
                    if(adjustLeft){
                        logoPath.op(leftMaskPath, Path.Op.DIFFERENCE);
                        logoPath.doNotAllowDrawThisPathMethod = true;
                    }

                    if(adjustTop){
                        logoPath.op(topMaskPath, Path.Op.DIFFERENCE);
                        logoPath.doNotAllowDrawThisPathMethod = true;
                    }
                    if(adjustRight){
                        logoPath.op(rightMaskPath, Path.Op.DIFFERENCE);
                        logoPath.doNotAllowDrawThisPathMethod = true;
                    }
                    if(adjustBottom){
                        logoPath.op(bottomMaskPath, Path.Op.DIFFERENCE);
                        logoPath.doNotAllowDrawThisPathMethod = true;
                    }
                    // The path is added even when it touched no strip and was left uncut.
                    pathsToRemoveLogo.add(logoPath);
                }
            }
            else if(logoRectangle != null){
                areasToDelogo.add(logoRectangle);
            }
        }
        delogoModel.AreasToDelogo = areasToDelogo;
        delogoModel.PathToRemoveLogo = pathsToRemoveLogo;
        return delogoModel;
    }

    public static String saveMaskImage(Context context, int videoWidth, int videoHeight, String maskFileName, ArrayList<SerializablePath> pathsToRemoveLogo) {
        // The bitmap has the video's exact size, so mask pixels line up with frame pixels.
        Bitmap bitmap = Bitmap.createBitmap(videoWidth, videoHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        for(SerializablePath p: pathsToRemoveLogo){
            p.drawThisPath();
            canvas.drawPath(p, paint);
        }
        FileOutputStream out = null;
        File file = null;
        try {
            // An existing file with this name in the trash directory is overwritten.
            file = new File(AppUtilities.getTrashDirectory(context), maskFileName);
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure returns an empty string instead of a path; the finally block still
            // closes the stream.
            return "";
        } finally {
            try{
                if (out != null) {
                    out.close();
                }
            } catch(IOException e) {
                e.printStackTrace();
            }
        }
        return file.getAbsolutePath();
    }
    /**
     * Builds four closed rectangles bufferPXLimit thick along the frame edges. For 1920x1080 with
     * 5: top is y 0 to 5, bottom y 1075 to 1080, left x 0 to 5, right x 1915 to 1920, and the
     * strips overlap at the corners.
     */
    private static ArrayList<SerializablePath> buildMaskPaths(int videoWidth, int videoHeight, int bufferPXLimit){
        ArrayList<SerializablePath> croppedRegions = new ArrayList<>();

        SerializablePath topMaskPath  = new SerializablePath();
        topMaskPath.moveTo(0, bufferPXLimit);
        topMaskPath.lineTo(videoWidth, bufferPXLimit);
        topMaskPath.lineTo(videoWidth,0);
        topMaskPath.lineTo(0,0);
        topMaskPath.close();

        SerializablePath bottomMaskPath  = new SerializablePath();
        bottomMaskPath.moveTo(0, videoHeight);
        bottomMaskPath.lineTo(videoWidth, videoHeight);
        bottomMaskPath.lineTo(videoWidth,videoHeight - bufferPXLimit);
        bottomMaskPath.lineTo(0,videoHeight - bufferPXLimit);
        bottomMaskPath.close();

        SerializablePath leftMaskPath  = new SerializablePath();
        leftMaskPath.moveTo(0, videoHeight);
        leftMaskPath.lineTo(bufferPXLimit, videoHeight);
        leftMaskPath.lineTo(bufferPXLimit,0);
        leftMaskPath.lineTo(0,0);
        leftMaskPath.close();

        SerializablePath rightMaskPath  = new SerializablePath();
        rightMaskPath.moveTo(videoWidth - bufferPXLimit, videoHeight);
        rightMaskPath.lineTo(videoWidth, videoHeight);
        rightMaskPath.lineTo(videoWidth,0);
        rightMaskPath.lineTo(videoWidth - bufferPXLimit,0);
        rightMaskPath.close();


        // The order left, top, right, bottom must match the get(0) to get(3) reads in
        // buildDelogoFilter.
        croppedRegions.add(leftMaskPath);
        croppedRegions.add(topMaskPath);
        croppedRegions.add(rightMaskPath);
        croppedRegions.add(bottomMaskPath);
        return croppedRegions;
    }
}
