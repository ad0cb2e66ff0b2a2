package com.xm.ark.debugtools.model.subitem;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Makes read-only items whose value can be copied to the clipboard.
 */
public class DebugModelItemCopyFac {

    public DebugModelItem create(DebugModelItemCopy.ISettingCopy setting) {
        return new DebugModelItemCopy(setting);
    }

    public static class DebugModelItemCopy extends DebugModelItem {

        public interface ISettingCopy {
            String defaultValue();

            String showTitle();
        }

        private final ISettingCopy setting;
        private TextView valueView;

        DebugModelItemCopy(ISettingCopy setting) {
            this.setting = setting;
        }

        @Override
        public View createView(Context context) {
            LinearLayout row = DebugItemViews.row(context);
            row.addView(DebugItemViews.title(context, setting.showTitle()));
            LinearLayout line = DebugItemViews.line(context);
            // Each createView call replaces valueView, so only the row built last is refreshed and
            // copied from.
            valueView = DebugItemViews.value(context, setting.defaultValue());
            line.addView(valueView);
            Button copy = new Button(context);
            copy.setText("复制");
            copy.setOnClickListener(v -> {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // getSystemService may return null. In that case the click does nothing and no
                // toast is shown.
                if (clipboard != null) {
                    // This copies the text on screen, which is the value from the last refresh.
                    // The clip is labelled with the title.
                    clipboard.setPrimaryClip(ClipData.newPlainText(setting.showTitle(), valueView.getText()));
                    Toast.makeText(context, "已复制", Toast.LENGTH_SHORT).show();
                }
            });
            DebugItemViews.addAction(line, copy);
            row.addView(line);
            return row;
        }

        @Override
        protected void refresh() {
            if (valueView != null) {
                valueView.setText(setting.defaultValue());
            }
        }
    }
}
