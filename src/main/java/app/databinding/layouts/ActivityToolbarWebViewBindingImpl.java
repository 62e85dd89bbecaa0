/*
 * Concrete binding that maps a four-slot view array onto ActivityToolbarWebViewBinding.
 * mapBindings places the root CoordinatorLayout in slot 0 and the toolbar, title and WebView in
 * slots 1 to 3. The private constructor casts them in that same order. Construction ends by
 * marking one pending rebind, which executeBindings clears without touching any view.
 */
package app.databinding.layouts;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.mellavik.riroschool.R;

public class ActivityToolbarWebViewBindingImpl extends ActivityToolbarWebViewBinding {
  private static final android.util.SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new android.util.SparseIntArray();
    sViewsWithIds.put(R.id.toolbar, 1);
    sViewsWithIds.put(R.id.toolbar_title, 2);
    sViewsWithIds.put(R.id.webView, 3);
  }

  private final androidx.coordinatorlayout.widget.CoordinatorLayout coordinator;

  /**
   * All bits are set, so hasPendingBindings() is true until executeBindings() runs.
   */
  private long mDirtyFlags = -1L;

  public ActivityToolbarWebViewBindingImpl(DataBindingComponent bindingComponent,
      View root) {
    // 4 is the three mapped ids plus the root's slot 0.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
  }

  private ActivityToolbarWebViewBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
        , (androidx.appcompat.widget.Toolbar) bindings[1]
        , (android.widget.TextView) bindings[2]
        , (android.webkit.WebView) bindings[3]
        );
    this.coordinator = (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0];
    // The root's tag is cleared before setRootTag links the root to this binding, the same order
    // each binding here follows.
    this.coordinator.setTag(null);
    setRootTag(root);
    // rebind dirty flags
    invalidateAll();
  }

  public void invalidateAll() {
    synchronized(this) {
      // Any nonzero value makes hasPendingBindings() true. This layout, which has no activity field, uses 0x1.
      mDirtyFlags = 0x1L;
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
    // Returns false for every id, since the layout declares no variables.
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
}
