/*
 * Stand-in for the ShuMeng (cn.shuzilm) device-id SDK's answer listener (ShuMeng is not served by
 * any registry reached here): receives the id asked for.
 */
package cn.shuzilm.core;

public interface Listener {
  void handler(String value);
}
