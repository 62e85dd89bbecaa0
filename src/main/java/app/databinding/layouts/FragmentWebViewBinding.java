/*
 * Abstract binding whose only view reference is a WebView, stored once the ViewDataBinding base is
 * set up.
 */
package app.databinding.layouts;

import android.view.View;
import android.webkit.WebView;

import androidx.databinding.ViewDataBinding;

public abstract class FragmentWebViewBinding extends ViewDataBinding {
  public final WebView webView;

  protected FragmentWebViewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      WebView webView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.webView = webView;
  }
}
