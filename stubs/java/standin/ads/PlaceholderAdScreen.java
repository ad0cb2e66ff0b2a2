/*
 * Not outside code: a helper shared by the ad SDK stand-ins in stubs/java (GDT, KuaiShou, CSJ).
 * Shows a stand-in full-screen ad as a plain placeholder screen (a full-screen dialog over the
 * caller's activity) and tells the stand-in what the user does on it: the screen shown
 * (exposure), a tap on the ad body (click), the "video" played to its end, and the close button.
 */
package standin.ads;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class PlaceholderAdScreen {

  /** What the user's actions on the screen cause; all calls come on the main thread. */
  public interface Callback {
    void onShown();

    void onClicked();

    /** The placeholder video ran for its whole length while the screen was open. */
    void onVideoEnd();

    /** The close button was used; videoEnded tells whether the video had run to its end. */
    void onClosed(boolean videoEnded);
  }

  private final Dialog dialog;
  private final Handler handler = new Handler(Looper.getMainLooper());
  private final Callback callback;
  private final long videoMillis;
  private final Button closeButton;
  private boolean videoEnded;
  private boolean closed;

  private final Runnable videoEndTask = new Runnable() {
    @Override
    public void run() {
      if (closed) {
        return;
      }
      videoEnded = true;
      closeButton.setText("关闭");
      callback.onVideoEnd();
    }
  };

  private PlaceholderAdScreen(Activity activity, String title, String body, long videoMillis,
      Callback callback) {
    this.callback = callback;
    this.videoMillis = videoMillis;
    dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    dialog.setCancelable(false);

    LinearLayout root = new LinearLayout(activity);
    root.setOrientation(LinearLayout.VERTICAL);
    root.setGravity(Gravity.CENTER);
    root.setBackgroundColor(Color.WHITE);
    root.setPadding(48, 48, 48, 48);

    TextView label = new TextView(activity);
    label.setText("广告");
    label.setTextColor(Color.DKGRAY);
    root.addView(label);

    TextView titleView = new TextView(activity);
    titleView.setText(title);
    titleView.setTextColor(Color.BLACK);
    titleView.setTextSize(20);
    titleView.setGravity(Gravity.CENTER);
    root.addView(titleView, new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

    TextView bodyView = new TextView(activity);
    bodyView.setText(body);
    bodyView.setTextColor(Color.BLACK);
    bodyView.setGravity(Gravity.CENTER);
    bodyView.setBackgroundColor(Color.rgb(0xE3, 0xF2, 0xFD));
    bodyView.setPadding(24, 96, 24, 96);
    bodyView.setOnClickListener(v -> {
      if (!closed) {
        PlaceholderAdScreen.this.callback.onClicked();
      }
    });
    root.addView(bodyView, new LinearLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

    closeButton = new Button(activity);
    closeButton.setText(videoMillis > 0 ? "跳过" : "关闭");
    closeButton.setOnClickListener(v -> close());
    root.addView(closeButton);

    dialog.setContentView(root);
    dialog.setOnShowListener(d -> {
      PlaceholderAdScreen.this.callback.onShown();
      if (PlaceholderAdScreen.this.videoMillis > 0) {
        handler.postDelayed(videoEndTask, PlaceholderAdScreen.this.videoMillis);
      }
    });
  }

  /**
   * Opens the screen over the activity. videoMillis > 0 makes it a video ad of that length (the
   * close button reads "跳过" until it ends); 0 makes it a still ad.
   */
  public static PlaceholderAdScreen show(Activity activity, String title, String body,
      long videoMillis, Callback callback) {
    PlaceholderAdScreen screen = new PlaceholderAdScreen(activity, title, body, videoMillis,
        callback);
    screen.dialog.show();
    return screen;
  }

  /** Same as the user's tap on the close button. */
  public void close() {
    if (closed) {
      return;
    }
    closed = true;
    handler.removeCallbacks(videoEndTask);
    dialog.dismiss();
    callback.onClosed(videoEnded);
  }

  /** Takes the screen away without a close report (the ad object was destroyed). */
  public void discard() {
    closed = true;
    handler.removeCallbacks(videoEndTask);
    if (dialog.isShowing()) {
      dialog.dismiss();
    }
  }
}
