/*
 * Stand-in for the slide engine's image type (com.sec.android.sviengine), which no registry serves.
 * The views only pass null of this type to clear a slide's image.
 */
package com.sec.android.sviengine.basetype;

public class SAImage {
}
