/*
 * Abstract class with an empty body and no declared members.
 */
package com.mellavik.riroschool.sample.viewController.activity;

public abstract class ActivityMarkerC {
}
