/*
 * Concrete binding that finds its layout's views and hands them to ActivityImageWebViewBinding.
 * The public constructor lets mapBindings walk the view tree once. It puts the root at slot 0 and
 * each id listed in sViewsWithIds at its mapped slot. The private constructor casts those slots
 * and passes them up. With no variables or observables, the dirty-flag methods only record and
 * clear a pending rebind.
 */
package app.databinding.layouts;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.mellavik.riroschool.R;

public class ActivityImageWebViewBindingImpl extends ActivityImageWebViewBinding {
  private static final android.util.SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new android.util.SparseIntArray();
    // The numbers are array slots, not view ids: toolbar2 lands in bindings[1], which the private
    // constructor passes as the toolbar argument.
    sViewsWithIds.put(R.id.toolbar2, 1);
    sViewsWithIds.put(R.id.btnClose, 2);
    sViewsWithIds.put(R.id.btnDownload, 3);
    sViewsWithIds.put(R.id.imageWebView, 4);
  }

  private final android.widget.LinearLayout rootLayout;

  /**
   * All bits are set, so hasPendingBindings() is true until executeBindings() runs.
   */
  private long mDirtyFlags = -1L;

  public ActivityImageWebViewBindingImpl(DataBindingComponent bindingComponent,
      View root) {
    // The size 5 is the four mapped ids plus slot 0 for the root, so it covers the highest slot,
    // 4.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
  }

  private ActivityImageWebViewBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.LinearLayout) bindings[2]
        , (android.widget.LinearLayout) bindings[3]
        , (android.webkit.WebView) bindings[4]
        , (androidx.appcompat.widget.Toolbar) bindings[1]
        );
    this.rootLayout = (android.widget.LinearLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(root);
    // rebind dirty flags
    invalidateAll();
  }

  public void invalidateAll() {
    synchronized(this) {
      // Set inside the lock, and requestRebind() is called after it is released.
      mDirtyFlags = 0x2L;
    }
    requestRebind();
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

  @Override
  public boolean setVariable(int variableId, Object variable) {
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
}
