/*
 * Concrete binding that resolves the side-page layout's views and gives them to
 * ActivitySidePageBinding. mapBindings fills a 10-slot array, with the root CoordinatorLayout in
 * slot 0 and the nine ids of sViewsWithIds in slots 1 to 9. The private constructor casts the
 * slots, keeps the root as coordinator, and ends by marking the binding dirty through
 * invalidateAll.
 */
package app.databinding.layouts;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.mellavik.riroschool.R;
import com.mellavik.riroschool.views.activity.SidePageActivity;

public class ActivitySidePageBindingImpl extends ActivitySidePageBinding {
  private static final android.util.SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new android.util.SparseIntArray();
    sViewsWithIds.put(R.id.topBarLayout, 1);
    sViewsWithIds.put(R.id.toolbar, 2);
    sViewsWithIds.put(R.id.toolbar_title, 3);
    // rotation maps to slot 4, which the private constructor casts to ImageView and passes as
    // rotationButton; download, slot 5, becomes downloadButton.
    sViewsWithIds.put(R.id.rotation, 4);
    sViewsWithIds.put(R.id.download, 5);
    sViewsWithIds.put(R.id.webViewTopDivider, 6);
    sViewsWithIds.put(R.id.sidePageWebView, 7);
    sViewsWithIds.put(R.id.imgView, 8);
    sViewsWithIds.put(R.id.frameLayout, 9);
  }

  private final androidx.coordinatorlayout.widget.CoordinatorLayout coordinator;

  /**
   * All bits are set, so hasPendingBindings() is true until executeBindings() runs.
   */
  private long mDirtyFlags = -1L;

  public ActivitySidePageBindingImpl(DataBindingComponent bindingComponent,
      View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 10, null, sViewsWithIds));
  }

  private ActivitySidePageBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Arguments follow superclass parameter order, so slot 5 is passed first and slot 6 last.
    super(bindingComponent, root, 0
        , (android.widget.ImageView) bindings[5]
        , (android.widget.FrameLayout) bindings[9]
        , (com.github.chrisbanes.photoview.PhotoView) bindings[8]
        , (android.widget.ImageView) bindings[4]
        , (android.webkit.WebView) bindings[7]
        , (androidx.appcompat.widget.Toolbar) bindings[2]
        , (android.widget.TextView) bindings[3]
        , (com.google.android.material.appbar.AppBarLayout) bindings[1]
        , (android.widget.Space) bindings[6]
        );
    this.coordinator = (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[0];
    // The tag mapBindings relied on is cleared before setRootTag associates the root with this
    // binding.
    this.coordinator.setTag(null);
    setRootTag(root);
    // rebind dirty flags
    invalidateAll();
  }

  @Override
  public void setActivity(SidePageActivity activity) {
    // Only stores the reference; no dirty bit is raised and executeBindings ignores the field.
    this.mActivity = activity;
  }

  public void invalidateAll() {
    synchronized(this) {
      // The flag is written inside the lock, and requestRebind() runs after it is released.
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
