/*
 * Callback for asking an implementor to show or hide its controls.
 */
package com.midevex.vistoria2.util;

public interface ImageControl {
    void hideShowControls(boolean show);
}
