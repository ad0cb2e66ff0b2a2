/*
 * Stand-in for the GDT ad SDK's app dialog listener (the GDT SDK is not served by any registry
 * reached here): told which button of the install/open dialog the user pressed.
 */
package com.qq.e.ads.dfa;

public interface GDTAppDialogClickListener {
  void onButtonClick(int button);
}
