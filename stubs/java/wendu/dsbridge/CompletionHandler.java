/*
 * Stand-in for DSBridge's answer handler (com.github.wendux DSBridge-Android is not served by any
 * registry reached here): a native method called from JavaScript answers through it, with
 * progress values first if it likes, then the final value (or none).
 */
package wendu.dsbridge;

public interface CompletionHandler<T> {
  void complete(T value);

  void complete();

  void setProgressData(T value);
}
