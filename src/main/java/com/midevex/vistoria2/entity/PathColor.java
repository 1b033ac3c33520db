/*
 * Pairs two android.graphics.Path objects with one int color in a mutable holder. The constructor
 * fills all three fields, and each field has its own getter and setter. The Path references are
 * stored as passed, so the caller and this object share the same Path instances.
 */
package com.midevex.vistoria2.entity;

import android.graphics.Path;

public class PathColor {

    private Path pathCanvas;
    private Path pathImage;
    private int color;

    public PathColor(Path pathCanvas, Path pathImage, int color) {
        this.pathCanvas = pathCanvas;
        this.pathImage = pathImage;
        this.color = color;
    }

    public Path getPathCanvas() {
        return pathCanvas;
    }

    public void setPathCanvas(Path pathCanvas) {
        this.pathCanvas = pathCanvas;
    }

    public Path getPathImage() {
        return pathImage;
    }

    public void setPathImage(Path pathImage) {
        this.pathImage = pathImage;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
