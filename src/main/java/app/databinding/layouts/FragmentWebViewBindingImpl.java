package app.databinding.layouts;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.mellavik.riroschool.R;

public class FragmentWebViewBindingImpl extends FragmentWebViewBinding {
  private static final android.util.SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new android.util.SparseIntArray();
    // The id is spelled webview, but the field it fills is webView.
    sViewsWithIds.put(R.id.webview, 1);
  }

  private final androidx.constraintlayout.widget.ConstraintLayout root;

  /**
   * All bits are set, so o() is true until h() runs.
   */
  private long mDirtyFlags = -1L;

  public FragmentWebViewBindingImpl(DataBindingComponent bindingComponent, View root) {
    // 2 is the root plus one id.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, null, sViewsWithIds));
  }

  private FragmentWebViewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.webkit.WebView) bindings[1]
        );
    // Inside this constructor, root names the View parameter, so the field must be written as
    // this.root.
    this.root = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.root.setTag(null);
    A(root);
    // rebind dirty flags
    requestRebind();
  }

  public void requestRebind() {
    synchronized(this) {
      mDirtyFlags = 0x1L;
    }
    x();
  }

  @Override
  protected void h() {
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
