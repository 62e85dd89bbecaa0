/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.mellavik.riroschool.views.activity;

public abstract class ActivityMarkerJ {
}
