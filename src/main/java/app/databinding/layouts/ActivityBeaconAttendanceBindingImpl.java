package app.databinding.layouts;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.mellavik.riroschool.R;
import com.mellavik.riroschool.sample.viewController.activity.BeaconAttendanceManagerActivity;

public class ActivityBeaconAttendanceBindingImpl extends ActivityBeaconAttendanceBinding {
  /**
   * Maps layout ids to slots in the bindings array. Slot 0 is the root view and has no entry, so
   * the ids fill slots 1 to 8.
   */
  private static final android.util.SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new android.util.SparseIntArray();
    sViewsWithIds.put(R.id.topBarLayout, 1);
    sViewsWithIds.put(R.id.toolbar, 2);
    sViewsWithIds.put(R.id.sampleCodeText, 3);
    sViewsWithIds.put(R.id.toolbar_title, 4);
    sViewsWithIds.put(R.id.refreshButton, 5);
    sViewsWithIds.put(R.id.activeImage, 6);
    sViewsWithIds.put(R.id.webViewTopDivider, 7);
    sViewsWithIds.put(R.id.webView, 8);
  }

  private final androidx.coordinatorlayout.widget.CoordinatorLayout coordinator;

  /**
   * All bits are set, so o() reports pending work from construction until h() clears it.
   */
  private long mDirtyFlags = -1L;

  public ActivityBeaconAttendanceBindingImpl(DataBindingComponent bindingComponent,
      View root) {
    // 9 is the root plus the eight ids above. A new id needs a larger count and a matching cast
    // below.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 9, null, sViewsWithIds));
  }

  private ActivityBeaconAttendanceBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.ImageView) bindings[6]
        , (android.widget.ImageButton) bindings[5]
        , (android.widget.TextView) bindings[3]
        , (androidx.appcompat.widget.Toolbar) bindings[2]
        , (android.widget.TextView) bindings[4]
        , (com.google.android.material.appbar.AppBarLayout) bindings[1]
        , (android.webkit.WebView) bindings[8]
        , (android.widget.Space) bindings[7]
        );
    // Slot 0 is the root CoordinatorLayout. It is kept private rather than exposed as a field.
    this.coordinator = (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0];
    this.coordinator.setTag(null);
    A(root);
    // rebind dirty flags
    requestRebind();
  }

  @Override
  public void setActivity(BeaconAttendanceManagerActivity activity) {
    // Only the field changes and mDirtyFlags is untouched, so a new activity alone never makes o()
    // true.
    this.mActivity = activity;
  }

  public void requestRebind() {
    synchronized(this) {
      // The flag is written inside the lock, and x() runs only after the lock is released.
      mDirtyFlags = 0x2L;
    }
    x();
  }

  @Override
  protected void h() {
    // Uses the same lock as requestRebind and o(), so a concurrent request lands wholly before or
    // after the clear.
    synchronized(this) {
      mDirtyFlags = 0L;
    }
  }

  @Override
  public boolean o() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }
}
