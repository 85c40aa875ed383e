/*
 * Binds SettingActivity's views at runtime: it looks up three layout items by id and stores them
 * in the activity's fields, then attaches click listeners to three other views that call logout,
 * selectCompany and goBack. Each description string names the member to report if that required
 * view is missing from the layout. unbind clears only the three fields.
 */
package cn.fenvotor.zhantu.ui.me;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.fenvotor.widget.EditItemLayout;
import cn.fenvotor.zhantu.R;

public class SettingActivity$$ViewBinder<T extends cn.fenvotor.zhantu.ui.me.SettingActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.setting_phone, "field 'mPhoneItem'");
    target.mPhoneItem = finder.castView(view, R.id.setting_phone, "field 'mPhoneItem'");
    view = finder.findRequiredView(source, R.id.setting_version, "field 'mVersionItem'");
    target.mVersionItem = finder.castView(view, R.id.setting_version, "field 'mVersionItem'");
    view = finder.findRequiredView(source, R.id.setting_qq, "field 'mQQItem'");
    target.mQQItem = finder.castView(view, R.id.setting_qq, "field 'mQQItem'");
    view = finder.findRequiredView(source, R.id.exit_ly, "method 'logout'");
    // ButterKnife's debouncing listener drops a second tap that arrives before the first one's
    // frame is done, so logout is not started twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.logout();
      }
    });
    view = finder.findRequiredView(source, R.id.setting_select_company, "method 'selectCompany'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.selectCompany();
      }
    });
    view = finder.findRequiredView(source, R.id.goback_iv, "method 'goBack'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.goBack();
      }
    });
  }

  /**
   * The click listeners stay on their views; only the stored field references are released.
   */
  @Override public void unbind(T target) {
    target.mPhoneItem = null;
    target.mVersionItem = null;
    target.mQQItem = null;
  }
}
