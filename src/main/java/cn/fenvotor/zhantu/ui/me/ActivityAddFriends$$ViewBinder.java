/*
 * Wires ActivityAddFriends to its layout. bind looks up each required view by id in the source,
 * casts it into the matching target field, and attaches debounced click listeners that call onBack
 * and onExport. unbind later nulls the five view fields so the target no longer holds the views,
 * but it leaves the click listeners set in bind in place.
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

public class ActivityAddFriends$$ViewBinder<T extends ActivityAddFriends> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup passes a description that ButterKnife puts in the error it raises when the id is
    // absent from the layout. castView then fits the found view to the type of the field it is
    // assigned to.
    view = finder.findRequiredView(source, R.id.swipe_container, "field 'mRefreshLayout'");
    target.mRefreshLayout = finder.castView(view, R.id.swipe_container, "field 'mRefreshLayout'");
    view = finder.findRequiredView(source, R.id.dialog, "field 'dialog'");
    target.dialog = finder.castView(view, R.id.dialog, "field 'dialog'");
    view = finder.findRequiredView(source, R.id.country_lvcountry, "field 'sortListView'");
    target.sortListView = finder.castView(view, R.id.country_lvcountry, "field 'sortListView'");
    view = finder.findRequiredView(source, R.id.sidrbar, "field 'sideBar'");
    target.sideBar = finder.castView(view, R.id.sidrbar, "field 'sideBar'");
    view = finder.findRequiredView(source, R.id.filter_edit, "field 'mClearEditText'");
    target.mClearEditText = finder.castView(view, R.id.filter_edit, "field 'mClearEditText'");
    view = finder.findRequiredView(source, R.id.goback, "method 'onBack'");
    // DebouncingOnClickListener ignores further clicks until the current one has been handled, so
    // a fast double tap calls onBack only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onBack();
      }
    });
    view = finder.findRequiredView(source, R.id.export_tv, "method 'onExport'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onExport();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mRefreshLayout = null;
    target.dialog = null;
    target.sortListView = null;
    target.sideBar = null;
    target.mClearEditText = null;
  }
}
