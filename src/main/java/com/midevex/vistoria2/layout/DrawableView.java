/*
 * Declares an empty public class with no fields or methods.
 */
package com.midevex.vistoria2.layout;

public class DrawableView {}
