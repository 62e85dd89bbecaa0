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
   * All bits are set, so hasPendingBindings() reports pending work from construction until executeBindings() clears it.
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
    setRootTag(root);
    // rebind dirty flags
    invalidateAll();
  }

  @Override
  public void setActivity(BeaconAttendanceManagerActivity activity) {
    // Only the field changes and mDirtyFlags is untouched, so a new activity alone never makes hasPendingBindings()
    // true.
    this.mActivity = activity;
  }

  public void invalidateAll() {
    synchronized(this) {
      // The flag is written inside the lock, and requestRebind() runs only after the lock is released.
      mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  protected void executeBindings() {
    // Uses the same lock as invalidateAll and hasPendingBindings(), so a concurrent request lands wholly before or
    // after the clear.
    synchronized(this) {
      mDirtyFlags = 0L;
    }
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
}
