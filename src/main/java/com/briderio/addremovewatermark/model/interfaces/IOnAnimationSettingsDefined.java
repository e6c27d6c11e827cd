/*
 * Callback that reports an int change type together with the BaseLayer whose animation settings
 * were defined.
 */
package com.briderio.addremovewatermark.model.interfaces;

import com.briderio.addremovewatermark.components.widget.entity.BaseLayer;

public interface IOnAnimationSettingsDefined {
    void onAnimationSettingsDefined(int changeType, BaseLayer entity);
}
