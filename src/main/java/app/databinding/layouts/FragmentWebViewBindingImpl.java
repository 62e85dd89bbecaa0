/*
 * Concrete binding that resolves the single WebView of its layout and passes it to
 * FragmentWebViewBinding. mapBindings builds a two-slot array, with the root ConstraintLayout in
 * slot 0 and the WebView in slot 1. The constructor keeps the root, clears its tag and marks one
 * pending rebind.
 */
package app.databinding.layouts;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.mellavik.riroschool.R;

public class FragmentWebViewBindingImpl extends FragmentWebViewBinding {
  private static final android.util.SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new android.util.SparseIntArray();
    // The id here is lowercase webview, and its slot 1 becomes the webView field.
    sViewsWithIds.put(R.id.webview, 1);
  }

  private final androidx.constraintlayout.widget.ConstraintLayout root;

  /**
   * All bits are set, so hasPendingBindings() is true until executeBindings() runs.
   */
  private long mDirtyFlags = -1L;

  public FragmentWebViewBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, null, sViewsWithIds));
  }

  private FragmentWebViewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.webkit.WebView) bindings[1]
        );
    this.root = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.root.setTag(null);
    setRootTag(root);
    // rebind dirty flags
    invalidateAll();
  }

  public void invalidateAll() {
    synchronized(this) {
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
    // No variable id is accepted, so every call returns false and nothing is stored.
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
}
