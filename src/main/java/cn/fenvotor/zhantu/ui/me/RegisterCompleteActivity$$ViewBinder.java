/*
 * Connects the skip and invite buttons of RegisterCompleteActivity's layout to its onSkip and
 * onInvite methods when ButterKnife.bind runs. findRequiredView fails if a view is absent, and the
 * debouncing listeners ignore a second click in quick succession. unbind has nothing to clear
 * because no view fields are kept.
 */
package cn.fenvotor.zhantu.ui.me;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.fenvotor.zhantu.R;

public class RegisterCompleteActivity$$ViewBinder<T extends RegisterCompleteActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.user_register_skip, "method 'onSkip'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSkip();
      }
    });
    view = finder.findRequiredView(source, R.id.user_register_invite, "method 'onInvite'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onInvite();
      }
    });
  }

  @Override public void unbind(T target) {
  }
}
