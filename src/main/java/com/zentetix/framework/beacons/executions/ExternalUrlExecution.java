/*
 * Opens the executor's target URL in the ZenteTixWebViewActivity controller over the visible
 * screen. It does this only when a screen is visible, that screen was not itself opened as a
 * child, and it is none of the login, registration, Facebook registration or password-recovery
 * screens. If any of these checks fails, execute does nothing: it posts no notification and queues
 * nothing.
 */
package com.zentetix.framework.beacons.executions;

import android.content.Intent;

import com.zentetix.framework.beacons.Executor;
import com.zentetix.framework.core.FacebookRegistrationActivity;
import com.zentetix.framework.core.LoginViewActivity;
import com.zentetix.framework.core.LoginViewActivityNew;
import com.zentetix.framework.core.PasswordRecoverActivity;
import com.zentetix.framework.core.RegistrationViewActivity;
import com.zentetix.framework.core.RegistrationViewActivityNew;
import com.zentetix.framework.core.UIService;
import com.zentetix.framework.provider.Factory;
import com.zentetix.framework.provider.factories.Controller;
import com.zentetix.framework.utils.Utils;

/**
 * A class to execute an external Url as an action.
 *
 */
public class ExternalUrlExecution extends BaseExecution {

  public ExternalUrlExecution(Executor executor) {
    super(executor);
  }

  @Override
  public void execute() {
    // A screen launched by this code carries isChild (set below), so while such a web view is
    // showing, another firing of this action does nothing.
    if (UIService.getVisibleActivity() != null && !Utils.hasBundleValue(UIService.getVisibleActivity().getIntent(), "isChild") && !(UIService.getVisibleActivity() instanceof LoginViewActivity) && !(UIService.getVisibleActivity() instanceof LoginViewActivityNew) && !(UIService.getVisibleActivity() instanceof RegistrationViewActivity) && !(UIService.getVisibleActivity() instanceof RegistrationViewActivityNew) && !(UIService.getVisibleActivity() instanceof FacebookRegistrationActivity) && !(UIService.getVisibleActivity() instanceof PasswordRecoverActivity)) {
      Intent intent = new Intent(UIService.getVisibleActivity(), Factory.of(Controller.class).getControllerClass("ZenteTixWebViewActivity"));
      // Flags the new screen as a child so later executions see it and skip it.
      Utils.copyBundleValue("isChild",true,intent);
      Utils.copyBundleValue("url", Utils.urlBuilder(executor.getTarget_url()), intent);
      UIService.getVisibleActivity().startActivity(intent);
    }
  }

}
