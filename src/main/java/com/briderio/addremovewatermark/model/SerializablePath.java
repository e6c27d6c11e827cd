/*
 * Android path that can be serialized because it also keeps its drawing calls as a list of steps.
 * Each recorded call adds a step and then draws on the native path. transformMatrix moves both the
 * steps and the native path, and drawThisPath rebuilds the native path from the steps, which
 * readObject does after a copy is read. Only moveTo, lineTo, setLastPoint and close are recorded,
 * so a path meant to survive serialization must be built from these calls.
 */
package com.briderio.addremovewatermark.model;

import android.graphics.Matrix;
import android.graphics.Path;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * The native path is not serialized, so moveTo/lineTo/setLastPoint/close are also recorded as
 * steps {kind, x, y} that drawThisPath replays. reset() clears only the native path.
 */
public class SerializablePath extends Path implements Serializable {

    /**
     * Step kinds, stored as the first float of each step and compared as floats on replay.
     */
    private static final int MOVE = 0, LINE = 1, LAST = 2, CLOSE = 3;

    private ArrayList<float[]> steps = new ArrayList<>();
    // Set after Path.op has cut the native path, which the steps do not describe. Not serialized:
    // a read copy is rebuilt from its steps, uncut.
    public transient boolean doNotAllowDrawThisPathMethod;

    @Override
    public void moveTo(float x, float y) {
        steps.add(new float[]{MOVE, x, y});
        super.moveTo(x, y);
    }

    @Override
    public void lineTo(float x, float y) {
        steps.add(new float[]{LINE, x, y});
        super.lineTo(x, y);
    }

    @Override
    public void setLastPoint(float x, float y) {
        steps.add(new float[]{LAST, x, y});
        super.setLastPoint(x, y);
    }

    @Override
    public void close() {
        // A close has no point; the zeros only fill out the step's shape.
        steps.add(new float[]{CLOSE, 0, 0});
        super.close();
    }

    public void transformMatrix(Matrix matrix) {
        float[] point = new float[2];
        // Maps every recorded point so a later replay gives the transformed shape, then transforms
        // the native path the same way to keep the two in step. Close steps are mapped too, but
        // their point is never read.
        for (float[] step : steps) {
            point[0] = step[1];
            point[1] = step[2];
            matrix.mapPoints(point);
            step[1] = point[0];
            step[2] = point[1];
        }
        transform(matrix);
    }

    public void drawThisPath() {
        if (doNotAllowDrawThisPathMethod) {
            return;
        }
        // Starts from an empty native path, so replaying twice does not double the shape.
        super.reset();
        for (float[] step : steps) {
            if (step[0] == MOVE) {
                super.moveTo(step[1], step[2]);
            } else if (step[0] == LINE) {
                super.lineTo(step[1], step[2]);
            } else if (step[0] == LAST) {
                super.setLastPoint(step[1], step[2]);
            } else {
                super.close();
            }
        }
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // After reading, the native path is empty and the flag is false again, so this always
        // rebuilds the path from the steps.
        drawThisPath();
    }
}
