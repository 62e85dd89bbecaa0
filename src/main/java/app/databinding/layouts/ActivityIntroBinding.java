/*
 * Abstract binding whose only view reference is one ImageView, stored once the ViewDataBinding
 * base is initialized.
 */
package app.databinding.layouts;

import android.view.View;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

public abstract class ActivityIntroBinding extends ViewDataBinding {
  public final ImageView intro;

  protected ActivityIntroBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView intro) {
    super(_bindingComponent, _root, _localFieldCount);
    this.intro = intro;
  }
}
