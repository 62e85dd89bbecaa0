/*
 * Abstract binding that keeps four views of a layout as final fields: two LinearLayouts, a WebView
 * and a Toolbar. A subclass must pass them in constructor order: close, download, web view,
 * toolbar.
 */
package app.databinding.layouts;

import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

public abstract class ActivityImageWebViewBinding extends ViewDataBinding {
  public final LinearLayout closeButton;

  public final LinearLayout downloadButton;

  public final WebView imageWebView;

  public final Toolbar toolbar;

  protected ActivityImageWebViewBinding(Object _bindingComponent, View _root,
      int _localFieldCount, LinearLayout closeButton, LinearLayout downloadButton,
      WebView imageWebView, Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.closeButton = closeButton;
    this.downloadButton = downloadButton;
    this.imageWebView = imageWebView;
    this.toolbar = toolbar;
  }
}
