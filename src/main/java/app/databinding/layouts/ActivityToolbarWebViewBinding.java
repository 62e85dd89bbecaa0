/*
 * Abstract binding holding a Toolbar, its title TextView and a WebView as final fields, assigned
 * in that order by the constructor; it has no activity variable.
 */
package app.databinding.layouts;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

public abstract class ActivityToolbarWebViewBinding extends ViewDataBinding {
  public final Toolbar toolbar;

  public final TextView toolbarTitle;

  public final WebView webView;

  protected ActivityToolbarWebViewBinding(Object _bindingComponent, View _root,
      int _localFieldCount, Toolbar toolbar, TextView toolbarTitle, WebView webView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
    this.webView = webView;
  }
}
