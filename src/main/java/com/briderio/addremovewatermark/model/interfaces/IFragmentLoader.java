/*
 * A callback that receives the tag of a fragment once it has loaded.
 */
package com.briderio.addremovewatermark.model.interfaces;

public interface IFragmentLoader {
    void onFragmentLoaded(String fragmentTag);
}
