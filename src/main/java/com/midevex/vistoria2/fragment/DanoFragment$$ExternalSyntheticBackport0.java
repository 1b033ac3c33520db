/*
 * Declares an empty final class in the fragment package, with no fields or methods.
 */
package com.midevex.vistoria2.fragment;

public final class DanoFragment$$ExternalSyntheticBackport0 {
}
