/*
 * Connects the password-setup screen to its activity. bind looks up the password field and the two
 * buttons in the given source and stores the field on the target. It attaches click handlers that
 * call onReset and onSkipe, and the debouncing listener drops rapid repeat taps. unbind clears
 * only the stored field; the click listeners stay on the views.
 */
package cn.fenvotor.zhantu.ui.me;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.fenvotor.zhantu.R;

public class LoginInitPWDActivity$$ViewBinder<T extends LoginInitPWDActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming the description string if the id is absent, so a
    // layout without these views breaks at bind time, not later.
    view = finder.findRequiredView(source, R.id.user_login_initpwd_password, "field 'mPasswordText'");
    target.mPasswordText = finder.castView(view, R.id.user_login_initpwd_password, "field 'mPasswordText'");
    view = finder.findRequiredView(source, R.id.user_login_initpwd_reset, "method 'onReset'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onReset();
        }
      });
    view = finder.findRequiredView(source, R.id.user_login_initpwd_skip, "method 'onSkipe'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onSkipe();
        }
      });
  }

  @Override public void unbind(T target) {
    target.mPasswordText = null;
  }
}
