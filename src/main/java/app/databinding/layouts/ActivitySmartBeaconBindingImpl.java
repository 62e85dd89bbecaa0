/*
 * Binds the smart beacon activity layout without any expressions. The public constructor maps the
 * inflated tree into six slots, and the private one hands slots 1 to 5 to the parent's typed view
 * fields and keeps slot 0 as the root. No variables or observable fields are bound, so the dirty
 * flags only record whether a rebind is still pending.
 */
package app.databinding.layouts;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.mellavik.riroschool.R;
import com.mellavik.riroschool.views.activity.SmartBeaconActivity;

public class ActivitySmartBeaconBindingImpl extends ActivitySmartBeaconBinding {
  /**
   * The five ids fill slots 1 to 5, and slot 0 is the root CoordinatorLayout.
   */
  private static final android.util.SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new android.util.SparseIntArray();
    sViewsWithIds.put(R.id.topBarLayout, 1);
    sViewsWithIds.put(R.id.toolbar, 2);
    sViewsWithIds.put(R.id.toolbar_title, 3);
    sViewsWithIds.put(R.id.spacer, 4);
    sViewsWithIds.put(R.id.webView, 5);
  }

  private final androidx.coordinatorlayout.widget.CoordinatorLayout coordinator;

  private long mDirtyFlags = -1L;

  public ActivitySmartBeaconBindingImpl(DataBindingComponent bindingComponent, View root) {
    // Six is the slot count: the root plus the five ids in sViewsWithIds; a smaller count would
    // leave the array too short for the casts below.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
  }

  private ActivitySmartBeaconBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.webkit.WebView) bindings[5]
        , (androidx.appcompat.widget.Toolbar) bindings[2]
        , (android.widget.TextView) bindings[3]
        , (com.google.android.material.appbar.AppBarLayout) bindings[1]
        , (android.widget.Space) bindings[4]
        );
    this.coordinator = (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0];
    // The root's tag is cleared first, and then setRootTag records this binding on the root view
    // so data binding can find it again from that view.
    this.coordinator.setTag(null);
    setRootTag(root);
    // rebind dirty flags
    invalidateAll();
  }

  @Override
  public void setActivity(SmartBeaconActivity activity) {
    // Only stores the activity; no dirty bit is set and no rebind is requested, because
    // executeBindings reads nothing.
    this.mActivity = activity;
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Any nonzero value marks a rebind as pending; executeBindings sets it back to zero, after
      // which hasPendingBindings returns false.
      mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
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
}
