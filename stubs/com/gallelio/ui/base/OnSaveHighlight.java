/* Stand-in for the outside GalleLio reader library (not served). */
package com.gallelio.ui.base;

public interface OnSaveHighlight {
    void onFinished();
}
