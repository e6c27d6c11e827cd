/*
 * Callback that reports the BaseLayer whose duration settings were defined.
 */
package com.briderio.addremovewatermark.model.interfaces;

import com.briderio.addremovewatermark.components.widget.entity.BaseLayer;

public interface IOnDurationSettingsDefined {
    void onDurationSettingsDefined(BaseLayer entity);
}
