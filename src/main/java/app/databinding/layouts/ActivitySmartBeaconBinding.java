/*
 * Abstract binding holding five views: a WebView, a toolbar, a title text, an app bar and a
 * spacer. It also holds a mutable activity reference set through setActivity. The constructor
 * takes the WebView first and the spacer last, an order unlike the field declarations, so a
 * subclass must pass arguments in the constructor's order.
 */
package app.databinding.layouts;

import android.view.View;
import android.webkit.WebView;
import android.widget.Space;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.mellavik.riroschool.views.activity.SmartBeaconActivity;

public abstract class ActivitySmartBeaconBinding extends ViewDataBinding {
  public final Space spacer;

  public final Toolbar toolbar;

  public final TextView toolbarTitle;

  public final AppBarLayout topBarLayout;

  public final WebView webView;

  protected SmartBeaconActivity mActivity;

  protected ActivitySmartBeaconBinding(Object _bindingComponent, View _root, int _localFieldCount,
      WebView webView, Toolbar toolbar, TextView toolbarTitle, AppBarLayout topBarLayout,
      Space spacer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.webView = webView;
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
    this.topBarLayout = topBarLayout;
    this.spacer = spacer;
  }

  public abstract void setActivity(SmartBeaconActivity activity);
}
