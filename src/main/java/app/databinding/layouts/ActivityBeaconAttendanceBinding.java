/*
 * Abstract binding for a beacon attendance layout. It holds final references to eight views: an
 * image, a refresh button, two text views, a toolbar, an app bar, a WebView and a spacer. It also
 * holds a mutable activity reference that ActivityBeaconAttendanceBindingImpl fills through
 * setActivity. The constructor hands the component, root and observed-field count to
 * ViewDataBinding before assigning the views. A subclass must therefore have resolved every view
 * before it calls super.
 */
package app.databinding.layouts;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.appbar.AppBarLayout;
import com.mellavik.riroschool.sample.viewController.activity.BeaconAttendanceManagerActivity;

public abstract class ActivityBeaconAttendanceBinding extends ViewDataBinding {
  public final ImageView activeImage;

  public final ImageButton refreshButton;

  public final TextView sampleCodeText;

  public final Toolbar toolbar;

  public final TextView toolbarTitle;

  public final AppBarLayout topBarLayout;

  public final WebView webView;

  public final Space webViewTopDivider;

  protected BeaconAttendanceManagerActivity mActivity;

  protected ActivityBeaconAttendanceBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView activeImage, ImageButton refreshButton, TextView sampleCodeText, Toolbar toolbar,
      TextView toolbarTitle, AppBarLayout topBarLayout, WebView webView, Space webViewTopDivider) {
    super(_bindingComponent, _root, _localFieldCount);
    this.activeImage = activeImage;
    this.refreshButton = refreshButton;
    this.sampleCodeText = sampleCodeText;
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
    this.topBarLayout = topBarLayout;
    this.webView = webView;
    this.webViewTopDivider = webViewTopDivider;
  }

  public abstract void setActivity(BeaconAttendanceManagerActivity activity);
}
