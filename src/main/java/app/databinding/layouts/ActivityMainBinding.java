/*
 * Abstract binding for the main layout, holding final references to 37 views. Among them are a
 * drawer layout, a coordinator, an app bar with toolbar and title, a WebView inside a frame, five
 * tab LinearLayouts and assorted images, buttons and text views. Every reference arrives through
 * the single protected constructor, and the subclass must pass its casts in exactly that parameter
 * order. Several neighbouring parameters share a type, so a swapped argument would compile yet
 * bind the wrong view. The activity field is protected and mutable and is set through setActivity.
 */
package app.databinding.layouts;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.mellavik.riroschool.views.activity.MainActivity;

public abstract class ActivityMainBinding extends ViewDataBinding {
  public final TextView badgeNotification;

  public final LinearLayout bottomBar;

  public final LinearLayout homeTab;

  public final LinearLayout myPageTab;

  public final LinearLayout nextTab;

  public final LinearLayout prevTab;

  public final LinearLayout refreshTab;

  public final Button copyButton;

  public final Button deleteButton;

  public final RelativeLayout messageLayout;

  public final RelativeLayout messageCloseLayout;

  /**
   * Here the coordinator is a public child view; the drawer layout, not the coordinator, is the
   * root in ActivityMainBindingImpl.
   */
  public final CoordinatorLayout coordinator;

  public final TextView developText;

  /**
   * Filled from slot 0 of the mapped array in ActivityMainBindingImpl, so it is the layout's root
   * and the view whose tag the subclass clears.
   */
  public final DrawerLayout drawerLayout;

  public final Button homeButton;

  public final ImageView dreamCardImage;

  public final ImageView homeImage;

  public final ImageView myClassImage;

  public final ImageView portalImage;

  public final ImageView portalHomeImage;

  public final ImageView profileImage;

  public final ImageView refreshImage;

  public final ImageView schoolImage;

  public final RelativeLayout topLogoLayout;

  public final TextView logText;

  public final LinearLayout portalLayout;

  public final FrameLayout realTimeLogLayout;

  public final Button replaceButton;

  public final LinearLayout replaceLayout;

  public final ImageButton searchBeaconButton;

  public final ImageView sideMenuImage;

  public final Toolbar toolbar;

  public final TextView toolbarTitle;

  public final AppBarLayout topBarLayout;

  public final WebView webView;

  public final FrameLayout webViewFrame;

  public final Space webViewTopDivider;

  protected MainActivity mActivity;

  /**
   * Parameters follow the field declaration order, which is the order the subclass uses when
   * casting mapped slots. There are runs of same-typed parameters, such as the six LinearLayouts
   * after badgeNotification and the eight ImageViews after homeButton, and the compiler cannot
   * catch a swap within them.
   */
  protected ActivityMainBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView badgeNotification, LinearLayout bottomBar, LinearLayout homeTab,
      LinearLayout myPageTab, LinearLayout nextTab, LinearLayout prevTab, LinearLayout refreshTab,
      Button copyButton, Button deleteButton, RelativeLayout messageLayout,
      RelativeLayout messageCloseLayout, CoordinatorLayout coordinator, TextView developText,
      DrawerLayout drawerLayout, Button homeButton, ImageView dreamCardImage, ImageView homeImage,
      ImageView myClassImage, ImageView portalImage, ImageView portalHomeImage,
      ImageView profileImage, ImageView refreshImage, ImageView schoolImage,
      RelativeLayout topLogoLayout, TextView logText, LinearLayout portalLayout,
      FrameLayout realTimeLogLayout, Button replaceButton, LinearLayout replaceLayout,
      ImageButton searchBeaconButton, ImageView sideMenuImage, Toolbar toolbar,
      TextView toolbarTitle, AppBarLayout topBarLayout, WebView webView,
      FrameLayout webViewFrame, Space webViewTopDivider) {
    // Java requires the base constructor first, so every view field is still unset while
    // ViewDataBinding's constructor runs.
    super(_bindingComponent, _root, _localFieldCount);
    this.badgeNotification = badgeNotification;
    this.bottomBar = bottomBar;
    this.homeTab = homeTab;
    this.myPageTab = myPageTab;
    this.nextTab = nextTab;
    this.prevTab = prevTab;
    this.refreshTab = refreshTab;
    this.copyButton = copyButton;
    this.deleteButton = deleteButton;
    this.messageLayout = messageLayout;
    this.messageCloseLayout = messageCloseLayout;
    this.coordinator = coordinator;
    this.developText = developText;
    this.drawerLayout = drawerLayout;
    this.homeButton = homeButton;
    this.dreamCardImage = dreamCardImage;
    this.homeImage = homeImage;
    this.myClassImage = myClassImage;
    this.portalImage = portalImage;
    this.portalHomeImage = portalHomeImage;
    this.profileImage = profileImage;
    this.refreshImage = refreshImage;
    this.schoolImage = schoolImage;
    this.topLogoLayout = topLogoLayout;
    this.logText = logText;
    this.portalLayout = portalLayout;
    this.realTimeLogLayout = realTimeLogLayout;
    this.replaceButton = replaceButton;
    this.replaceLayout = replaceLayout;
    this.searchBeaconButton = searchBeaconButton;
    this.sideMenuImage = sideMenuImage;
    this.toolbar = toolbar;
    this.toolbarTitle = toolbarTitle;
    this.topBarLayout = topBarLayout;
    this.webView = webView;
    this.webViewFrame = webViewFrame;
    this.webViewTopDivider = webViewTopDivider;
  }

  /**
   * Implemented in ActivityMainBindingImpl as a plain field store that raises no dirty flag.
   */
  public abstract void setActivity(MainActivity activity);
}
