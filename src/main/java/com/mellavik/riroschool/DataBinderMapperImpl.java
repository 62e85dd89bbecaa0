/*
 * Lets Android data binding turn an inflated layout into its binding object. Each of nine layout
 * resource ids maps to a small code from 1 to 9 in a SparseIntArray. getDataBinder looks up that
 * code, checks that the root view's tag reads "layout/<name>_0", and builds the matching binding
 * class. getLayoutId runs the other way, from such a tag back to a layout id. The base adapters
 * mapper is reported as a dependency, so the caller can also ask it about layouts this table does
 * not know.
 */
package com.mellavik.riroschool;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.databinding.layouts.ActivityBeaconAttendanceBindingImpl;
import app.databinding.layouts.ActivityImageWebViewBindingImpl;
import app.databinding.layouts.ActivityIntroBindingImpl;
import app.databinding.layouts.ActivityMainBindingImpl;
import app.databinding.layouts.ActivitySidePageBindingImpl;
import app.databinding.layouts.ActivitySmartBeaconBindingImpl;
import app.databinding.layouts.ActivityToolbarWebViewBindingImpl;
import app.databinding.layouts.DialogCenterMessageBinding;
import app.databinding.layouts.FragmentWebViewBindingImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps layout ids to the binding classes generated for them.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

  private static final int LAYOUT_ACTIVITYBEACONATTENDANCEMANAGER = 1;

  private static final int LAYOUT_ACTIVITYEXPLOSION = 2;

  private static final int LAYOUT_ACTIVITYIMAGE = 3;

  private static final int LAYOUT_ACTIVITYINTRO = 4;

  private static final int LAYOUT_ACTIVITYMAIN = 5;

  private static final int LAYOUT_ACTIVITYPERMISSIONDIALOG = 6;

  private static final int LAYOUT_ACTIVITYSIDEPAGE = 7;

  private static final int LAYOUT_ACTIVITYSMARTBEACON = 8;

  private static final int LAYOUT_DIALOGCENTERMESSAGE = 9;

  /**
   * The codes start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 always means
   * the layout id is not in this table.
   */
  private static final SparseIntArray layoutIdToCode = new SparseIntArray(9);

  static {
    layoutIdToCode.put(R.layout.activity_beacon_attendance_manager, LAYOUT_ACTIVITYBEACONATTENDANCEMANAGER);
    layoutIdToCode.put(R.layout.activity_explosion, LAYOUT_ACTIVITYEXPLOSION);
    layoutIdToCode.put(R.layout.activity_image, LAYOUT_ACTIVITYIMAGE);
    layoutIdToCode.put(R.layout.activity_intro, LAYOUT_ACTIVITYINTRO);
    layoutIdToCode.put(R.layout.activity_main, LAYOUT_ACTIVITYMAIN);
    layoutIdToCode.put(R.layout.activity_permission_dialog, LAYOUT_ACTIVITYPERMISSIONDIALOG);
    layoutIdToCode.put(R.layout.activity_side_page, LAYOUT_ACTIVITYSIDEPAGE);
    layoutIdToCode.put(R.layout.activity_smart_beacon, LAYOUT_ACTIVITYSMARTBEACON);
    layoutIdToCode.put(R.layout.dialog_center_message, LAYOUT_DIALOGCENTERMESSAGE);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The list holds exactly one mapper, the library's base adapters mapper.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For example, R.layout.activity_main looks up to 5, and any id not put in the static block
    // looks up to 0.
    int localizedLayoutId = layoutIdToCode.get(layoutId);
    // A result of 0 skips straight to the null return, which tells the caller this mapper has no
    // binding for the id.
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        // A layout from this table whose root has no tag at all fails here, before any case is
        // tried.
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts only the exact tag string and otherwise throws IllegalArgumentException
      // that includes the tag it received.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYBEACONATTENDANCEMANAGER: {
          if ("layout/activity_beacon_attendance_manager_0".equals(tag)) {
            return new ActivityBeaconAttendanceBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_beacon_attendance_manager is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYEXPLOSION: {
          if ("layout/activity_explosion_0".equals(tag)) {
            // The binding class built here is not named after this layout, so it is the class that
            // decides which view fields the binding has.
            return new ActivityToolbarWebViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_explosion is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYIMAGE: {
          if ("layout/activity_image_0".equals(tag)) {
            return new ActivityImageWebViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_image is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYINTRO: {
          if ("layout/activity_intro_0".equals(tag)) {
            return new ActivityIntroBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_intro is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMAIN: {
          if ("layout/activity_main_0".equals(tag)) {
            return new ActivityMainBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPERMISSIONDIALOG: {
          if ("layout/activity_permission_dialog_0".equals(tag)) {
            // The permission dialog layout is bound through the class named
            // FragmentWebViewBindingImpl.
            return new FragmentWebViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_permission_dialog is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSIDEPAGE: {
          if ("layout/activity_side_page_0".equals(tag)) {
            return new ActivitySidePageBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_side_page is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSMARTBEACON: {
          if ("layout/activity_smart_beacon_0".equals(tag)) {
            return new ActivitySmartBeaconBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_smart_beacon is invalid. Received: " + tag);
        }
        case  LAYOUT_DIALOGCENTERMESSAGE: {
          if ("layout/dialog_center_message_0".equals(tag)) {
            return new DialogCenterMessageBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for dialog_center_message is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before the table is consulted, so views[0] below always
    // exists.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIdToCode.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked, and only for layouts in the table.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    // Null is returned for every input that gets this far, so this overload never builds a
    // binding.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // The inverse of the tag check above: "layout/<layout name>_0" gives that layout's id.
    if (tag == null || !tag.startsWith("layout/") || !tag.endsWith("_0")) {
      return 0;
    }
    try {
      // The substring drops the 7 characters of "layout/" and the 2 of "_0", so
      // "layout/activity_main_0" becomes "activity_main", which is read by reflection as a static
      // int field of R.layout.
      int layoutId = R.layout.class.getField(tag.substring(7, tag.length() - 2)).getInt(null);
      // A field that exists but is not one of the nine mapped layouts still gives 0.
      return layoutIdToCode.get(layoutId) > 0 ? layoutId : 0;
    } catch (ReflectiveOperationException e) {
      // An unknown name, including the empty name left by the tag "layout/_0", makes getField
      // throw, and that also gives 0.
      return 0;
    }
  }

  @Override
  public String convertBrIdToString(int localId) {
    // No binding here takes a variable through setVariable, so the only BR id is _all (0).
    return localId == 0 ? "_all" : null;
  }
}
