/*
 * Abstract binding for a layout that combines an app bar with toolbar and title, a WebView, a
 * PhotoView and two ImageViews inside a frame, each kept as a final field assigned once in the
 * constructor. The mutable activity field is set through setActivity, which
 * ActivitySidePageBindingImpl implements. Its subclass casts mapped slots in constructor order,
 * downloadButton first and webViewTopDivider last. The two ImageViews, downloadButton and
 * rotationButton, share a type, so swapping their slots would still compile.
 */
package app.databinding.layouts;

import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.material.appbar.AppBarLayout;
import com.mellavik.riroschool.views.activity.SidePageActivity;

public abstract class ActivitySidePageBinding extends ViewDataBinding {
  public final ImageView downloadButton;

  public final FrameLayout frameLayout;

  public final PhotoView imageView;

  public final ImageView rotationButton;

  public final WebView sidePageWebView;

  public final Toolbar toolbar;

  public final TextView toolbarTitle;

  public final AppBarLayout topBarLayout;

  public final Space webViewTopDivider;

  protected SidePageActivity mActivity;

  protected ActivitySidePageBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView downloadButton, FrameLayout frameLayout, PhotoView imageView,
      ImageView rotationButton, WebView sidePageWebView, Toolbar toolbar, TextView toolbarTitle,
      AppBarLayout topBarLayout, Space webViewTopDivider) {
    super(_bindingComponent, _root, _localFieldCount);
    this.downloadButton = downloadButton;
    this.frameLayout = frameLayout;
    this.imageView = imageView;
    this.rotationButton = rotationButton;
    this.sidePageWebView = sidePageWebView;
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
    this.topBarLayout = topBarLayout;
    this.webViewTopDivider = webViewTopDivider;
  }

  public abstract void setActivity(SidePageActivity activity);
}
