/*
 * Concrete binding for the main layout that resolves its views once and exposes them through
 * ActivityMainBinding. The public constructor has mapBindings fill a 37-slot array, with slot 0
 * holding the root and slots 1 to 36 holding the views whose ids sViewsWithIds lists. The private
 * constructor casts each slot into the matching superclass parameter. Construction ends with
 * invalidateAll, which marks the binding dirty and requests a rebind; executeBindings only clears
 * that flag and sets no view property. Because the root is exposed as drawerLayout, no separate
 * root field is kept.
 */
package app.databinding.layouts;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.mellavik.riroschool.R;
import com.mellavik.riroschool.views.activity.MainActivity;

public class ActivityMainBindingImpl extends ActivityMainBinding {
  private static final android.util.SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = new android.util.SparseIntArray();
    // Each value is the slot that view gets. For example, R.id.sideMenu maps to 6, and bindings[6]
    // is cast to ImageView and becomes sideMenuImage.
    sViewsWithIds.put(R.id.coordinator, 1);
    sViewsWithIds.put(R.id.topBarLayout, 2);
    sViewsWithIds.put(R.id.toolbar, 3);
    sViewsWithIds.put(R.id.layout_top_logo, 4);
    sViewsWithIds.put(R.id.developText, 5);
    sViewsWithIds.put(R.id.sideMenu, 6);
    sViewsWithIds.put(R.id.toolbar_title, 7);
    sViewsWithIds.put(R.id.searchBeacon, 8);
    sViewsWithIds.put(R.id.btnMessage, 9);
    sViewsWithIds.put(R.id.badge_notification_1, 10);
    sViewsWithIds.put(R.id.btnMsgClose, 11);
    sViewsWithIds.put(R.id.webViewTopDivider, 12);
    sViewsWithIds.put(R.id.webViewFrame, 13);
    sViewsWithIds.put(R.id.webView, 14);
    sViewsWithIds.put(R.id.replaceLayout, 15);
    sViewsWithIds.put(R.id.replaceButton, 16);
    sViewsWithIds.put(R.id.homeButton, 17);
    // This id is read from a different R class than every other entry. Slot 18 becomes bottomBar,
    // so that slot is filled only if the layout's view carries this id.
    sViewsWithIds.put(com.google.firebase.R.id.bottom, 18);
    sViewsWithIds.put(R.id.realTimelogRecording, 19);
    sViewsWithIds.put(R.id.logText, 20);
    sViewsWithIds.put(R.id.btnCopy, 21);
    sViewsWithIds.put(R.id.btnDelete, 22);
    sViewsWithIds.put(R.id.btHome, 23);
    sViewsWithIds.put(R.id.imgHome, 24);
    sViewsWithIds.put(R.id.imgPortalhome, 25);
    sViewsWithIds.put(R.id.btPrev, 26);
    sViewsWithIds.put(R.id.btNext, 27);
    sViewsWithIds.put(R.id.btRefresh, 28);
    sViewsWithIds.put(R.id.imgRefresh, 29);
    sViewsWithIds.put(R.id.btMypage, 30);
    sViewsWithIds.put(R.id.imgProfile, 31);
    sViewsWithIds.put(R.id.imgDreamCard, 32);
    sViewsWithIds.put(R.id.imgMyClass, 33);
    sViewsWithIds.put(R.id.portal, 34);
    sViewsWithIds.put(R.id.imgPortal, 35);
    sViewsWithIds.put(R.id.imgSchool, 36);
  }

  /**
   * All bits are set, so hasPendingBindings() is true until executeBindings() runs.
   */
  private long mDirtyFlags = -1L;

  public ActivityMainBindingImpl(DataBindingComponent bindingComponent, View root) {
    // 37 is slot 0 for the root plus the 36 mapped ids; the largest slot is 36, imgSchool.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 37, null, sViewsWithIds));
  }

  private ActivityMainBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Casts follow superclass parameter order, not slot order. The first argument,
    // badgeNotification, is slot 10 (badge_notification_1), and drawerLayout further down is slot
    // 0, the root.
    super(bindingComponent, root, 0
        , (android.widget.TextView) bindings[10]
        , (android.widget.LinearLayout) bindings[18]
        , (android.widget.LinearLayout) bindings[23]
        , (android.widget.LinearLayout) bindings[30]
        , (android.widget.LinearLayout) bindings[27]
        , (android.widget.LinearLayout) bindings[26]
        , (android.widget.LinearLayout) bindings[28]
        , (android.widget.Button) bindings[21]
        , (android.widget.Button) bindings[22]
        , (android.widget.RelativeLayout) bindings[9]
        , (android.widget.RelativeLayout) bindings[11]
        , (androidx.coordinatorlayout.widget.CoordinatorLayout) bindings[1]
        , (android.widget.TextView) bindings[5]
        , (androidx.drawerlayout.widget.DrawerLayout) bindings[0]
        , (android.widget.Button) bindings[17]
        , (android.widget.ImageView) bindings[32]
        , (android.widget.ImageView) bindings[24]
        , (android.widget.ImageView) bindings[33]
        , (android.widget.ImageView) bindings[35]
        , (android.widget.ImageView) bindings[25]
        , (android.widget.ImageView) bindings[31]
        , (android.widget.ImageView) bindings[29]
        , (android.widget.ImageView) bindings[36]
        , (android.widget.RelativeLayout) bindings[4]
        , (android.widget.TextView) bindings[20]
        , (android.widget.LinearLayout) bindings[34]
        , (android.widget.FrameLayout) bindings[19]
        , (android.widget.Button) bindings[16]
        , (android.widget.LinearLayout) bindings[15]
        , (android.widget.ImageButton) bindings[8]
        , (android.widget.ImageView) bindings[6]
        , (androidx.appcompat.widget.Toolbar) bindings[3]
        , (android.widget.TextView) bindings[7]
        , (com.google.android.material.appbar.AppBarLayout) bindings[2]
        , (android.webkit.WebView) bindings[14]
        , (android.widget.FrameLayout) bindings[13]
        , (android.widget.Space) bindings[12]
        );
    // drawerLayout was set from slot 0 by the superclass constructor, so it is the root. Its tag
    // is cleared before setRootTag associates the root with this binding.
    this.drawerLayout.setTag(null);
    setRootTag(root);
    // rebind dirty flags
    invalidateAll();
  }

  @Override
  public void setActivity(MainActivity activity) {
    // executeBindings never reads mActivity and no dirty bit is raised, so storing a new activity
    // changes no view.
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
    // No variable id is accepted, so the activity can only be supplied through setActivity, not
    // through the generic variable setter.
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // The superclass was given a local field count of 0 and nothing is observed, so a change
    // notification never triggers a rebind.
    return false;
  }
}
