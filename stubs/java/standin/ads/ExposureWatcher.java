/*
 * Not outside code: a helper shared by the ad SDK stand-ins in stubs/java (GDT express, Baidu
 * native, Haorui recycler). Reports a view's exposure once: when the view is attached to a window
 * and shown (itself and all its parents visible).
 */
package standin.ads;

import android.view.View;
import android.view.ViewTreeObserver;

public final class ExposureWatcher {

  private final View view;
  private final Runnable onExposed;
  private boolean exposed;

  private final ViewTreeObserver.OnPreDrawListener preDrawListener =
      new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
          check();
          return true;
        }
      };

  private ExposureWatcher(View view, Runnable onExposed) {
    this.view = view;
    this.onExposed = onExposed;
  }

  /** Starts watching; onExposed runs at most once, on the main thread. */
  public static ExposureWatcher watch(View view, Runnable onExposed) {
    ExposureWatcher watcher = new ExposureWatcher(view, onExposed);
    view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
      @Override
      public void onViewAttachedToWindow(View v) {
        v.getViewTreeObserver().addOnPreDrawListener(watcher.preDrawListener);
        v.post(watcher::check);
      }

      @Override
      public void onViewDetachedFromWindow(View v) {
        v.getViewTreeObserver().removeOnPreDrawListener(watcher.preDrawListener);
      }
    });
    if (view.isAttachedToWindow()) {
      view.getViewTreeObserver().addOnPreDrawListener(watcher.preDrawListener);
      view.post(watcher::check);
    }
    return watcher;
  }

  public boolean isExposed() {
    return exposed;
  }

  private void check() {
    if (exposed || !view.isAttachedToWindow() || !view.isShown()) {
      return;
    }
    exposed = true;
    view.post(() -> view.getViewTreeObserver().removeOnPreDrawListener(preDrawListener));
    onExposed.run();
  }
}
