/*
 * Connects a WelcomeActivity to its layout. bind looks up the indicator and pager views by id and
 * stores them in the activity's fields. It also attaches debounced click listeners that call
 * register and login. unbind clears only the two view fields; the click listeners stay on their
 * views.
 */
package cn.fenvotor.zhantu.ui;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.fenvotor.widget.CirclePageIndicator;
import cn.fenvotor.zhantu.R;

public class WelcomeActivity$$ViewBinder<T extends WelcomeActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string goes into the error that ButterKnife raises when the id is not in the
    // layout, so a missing view fails at bind time rather than later.
    view = finder.findRequiredView(source, R.id.welcome_indicator, "field 'mIndicator'");
    target.mIndicator = finder.castView(view, R.id.welcome_indicator, "field 'mIndicator'");
    view = finder.findRequiredView(source, R.id.welcome_pager, "field 'mPager'");
    target.mPager = finder.castView(view, R.id.welcome_pager, "field 'mPager'");
    view = finder.findRequiredView(source, R.id.welcome_btn_register, "method 'register'");
    // The debouncing listener drops repeat clicks in quick succession, so a double tap does not
    // start two activities.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.register();
      }
    });
    view = finder.findRequiredView(source, R.id.welcome_btn_login, "method 'login'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.login();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mIndicator = null;
    target.mPager = null;
  }
}
