/*
 * OrmLite table row for a saved set of watermark templates, stored together with the canvas size
 * they were laid out on.
 */
package com.briderio.addremovewatermark.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "LOGOSTemplates")
public class LOGOSTemplates {
    /**
     * OrmLite fills in the id on insert.
     */
    @DatabaseField(generatedId = true)
    public int Id;
    @DatabaseField(columnName = "Name")
    public String Name;
    // ObjectCodec-encoded ArrayList<Template>.
    @DatabaseField(dataType = DataType.LONG_STRING)
    public String Templates;
    @DatabaseField
    public int CanvasWidth;
    @DatabaseField
    public int CanvasHeight;
}
