/*
 * Binds a layout whose only tracked view is its LinearLayout root. There are no variables,
 * observed fields or expressions, so setVariable rejects every id and executeBindings only clears
 * the pending flag. invalidateAll marks the binding dirty and asks for a rebind, and the
 * constructor does this once.
 */
package app.databinding.layouts;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of dialog_center_message, which has only its root (slot 0).
 */
public class DialogCenterMessageBinding extends ViewDataBinding {
  private final android.widget.LinearLayout root;

  private long mDirtyFlags = -1L;

  public DialogCenterMessageBinding(DataBindingComponent bindingComponent, View root) {
    // One slot and no id table: mapBindings fills only slot 0, with the root.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 1, null, null));
  }

  private DialogCenterMessageBinding(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0);
    this.root = (android.widget.LinearLayout) bindings[0];
    this.root.setTag(null);
    setRootTag(root);
    // rebind dirty flags
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      mDirtyFlags = 0x1L;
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
      // This is true from construction until executeBindings first runs, because both the initial
      // -1 and invalidateAll's 0x1 are nonzero.
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }
}
