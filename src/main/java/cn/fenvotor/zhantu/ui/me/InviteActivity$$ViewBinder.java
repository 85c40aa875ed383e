/*
 * Wires InviteActivity's layout views into its fields and its back button. bind looks up each view
 * by id in source through the Finder, casts it to the field's type and assigns it. The string
 * argument names the field or method for the error raised when a required view is absent. unbind
 * clears only the five view fields.
 */
package cn.fenvotor.zhantu.ui.me;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.fenvotor.widget.ClearEditText;
import cn.fenvotor.widget.sortlistview.SideBar;
import cn.fenvotor.zhantu.R;

public class InviteActivity$$ViewBinder<T extends InviteActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.contacts_sidrbar, "field 'mSideBar'");
    target.mSideBar = finder.castView(view, R.id.contacts_sidrbar, "field 'mSideBar'");
    view = finder.findRequiredView(source, R.id.swipe_container, "field 'mSwipeLayout'");
    target.mSwipeLayout = finder.castView(view, R.id.swipe_container, "field 'mSwipeLayout'");
    view = finder.findRequiredView(source, R.id.siderbar_dialog, "field 'dialog'");
    target.dialog = finder.castView(view, R.id.siderbar_dialog, "field 'dialog'");
    view = finder.findRequiredView(source, R.id.contacts_listview, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.contacts_listview, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.contact_search_input, "field 'mSearchEdit'");
    target.mSearchEdit = finder.castView(view, R.id.contact_search_input, "field 'mSearchEdit'");
    view = finder.findRequiredView(source, R.id.actionbar_back, "method 'onBack'");
    // The debouncing listener ignores a click that follows a handled one too closely, so a burst
    // of taps runs onBack once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onBack();
      }
    });
  }

  /**
   * The click listener set in bind is not removed here; it stays on the back button view.
   */
  @Override public void unbind(T target) {
    target.mSideBar = null;
    target.mSwipeLayout = null;
    target.dialog = null;
    target.mListView = null;
    target.mSearchEdit = null;
  }
}
