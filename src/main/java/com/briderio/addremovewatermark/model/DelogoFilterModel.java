/*
 * Holds the rectangles and paths of logo areas to remove; unlike the neighbouring models, it is
 * not Serializable.
 */
package com.briderio.addremovewatermark.model;

import java.util.ArrayList;

public class DelogoFilterModel {
    public ArrayList<SerializableRect> AreasToDelogo;
    public ArrayList<SerializablePath> PathToRemoveLogo;
}
