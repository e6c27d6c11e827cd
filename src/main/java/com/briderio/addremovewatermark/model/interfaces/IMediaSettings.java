/*
 * Callbacks for a choice made in media settings: either a LOGOSTemplates value or a prefab logo
 * given as a GalleryContentModel.
 */
package com.briderio.addremovewatermark.model.interfaces;

import com.briderio.addremovewatermark.model.GalleryContentModel;
import com.briderio.addremovewatermark.model.LOGOSTemplates;

public interface IMediaSettings {
    void onLogoTemplateSelected(LOGOSTemplates template);

    void onPrefabLogoSelected(GalleryContentModel prefabLogo);
}
