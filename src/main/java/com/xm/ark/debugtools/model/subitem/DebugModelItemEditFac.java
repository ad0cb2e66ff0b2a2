package com.xm.ark.debugtools.model.subitem;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Makes items whose value is changed through an input dialog. The dialog starts empty with the
 * current value as hint; onChangeValue decides whether the input is taken.
 */
public class DebugModelItemEditFac {

    public DebugModelItem create(DebugModelItemEdit.ISettingEdit setting) {
        return new DebugModelItemEdit(setting);
    }

    public DebugModelItem createItem(DebugModelItemEdit.ISettingEdit setting) {
        return new DebugModelItemEdit(setting);
    }

    /**
     * This is static, unlike create and createItem, but all three build the same item.
     */
    public static DebugModelItem createJumpItem(DebugModelItemEdit.ISettingEdit setting) {
        return new DebugModelItemEdit(setting);
    }

    public static class DebugModelItemEdit extends DebugModelItem {

        public interface ISettingEdit {
            String showTitle();

            String defaultValue();

            String rightButtonShow();

            String editDialogTitleShow();

            boolean onChangeValue(Context context, String value);
        }

        /**
         * The button and the dialog are named after the title.
         */
        public abstract static class ISettingEditAdapter implements ISettingEdit {
            @Override
            public String rightButtonShow() {
                return "修改";
            }

            @Override
            public String editDialogTitleShow() {
                return showTitle();
            }
        }

        /**
         * A setting with fixed texts: (current value, dialog title, button text, title).
         */
        public abstract static class JumpTestISettingEdit implements ISettingEdit {
            private final String defaultValue;
            private final String editDialogTitle;
            private final String rightButton;
            private final String title;

            public JumpTestISettingEdit(String defaultValue, String editDialogTitle, String rightButton, String title) {
                this.defaultValue = defaultValue;
                this.editDialogTitle = editDialogTitle;
                this.rightButton = rightButton;
                this.title = title;
            }

            @Override
            public String showTitle() {
                return title;
            }

            @Override
            public String defaultValue() {
                return defaultValue;
            }

            @Override
            public String rightButtonShow() {
                return rightButton;
            }

            @Override
            public String editDialogTitleShow() {
                return editDialogTitle;
            }
        }

        private final ISettingEdit setting;
        private TextView valueView;

        DebugModelItemEdit(ISettingEdit setting) {
            this.setting = setting;
        }

        @Override
        public View createView(Context context) {
            LinearLayout row = DebugItemViews.row(context);
            row.addView(DebugItemViews.title(context, setting.showTitle()));
            LinearLayout line = DebugItemViews.line(context);
            valueView = DebugItemViews.value(context, setting.defaultValue());
            line.addView(valueView);
            Button edit = new Button(context);
            edit.setText(setting.rightButtonShow());
            edit.setOnClickListener(v -> showEditDialog(v.getContext()));
            DebugItemViews.addAction(line, edit);
            row.addView(line);
            return row;
        }

        /**
         * This is given the button's context, so the dialog opens from the screen that holds the
         * row.
         */
        private void showEditDialog(Context context) {
            final EditText input = new EditText(context);
            // The current value is only a hint and the field starts empty. Saving without typing
            // passes "" to onChangeValue.
            input.setHint(setting.defaultValue());
            new AlertDialog.Builder(context)
                    .setTitle(setting.editDialogTitleShow())
                    .setView(input)
                    .setNegativeButton("取消", null)
                    .setPositiveButton("保存", (dialog, which) -> {
                        String value = input.getText().toString();
                        // The row shows the typed text only when onChangeValue accepts it.
                        // Otherwise it keeps the old value.
                        if (setting.onChangeValue(context, value) && valueView != null) {
                            valueView.setText(value);
                        }
                    })
                    .show();
        }

        @Override
        protected void refresh() {
            if (valueView != null) {
                valueView.setText(setting.defaultValue());
            }
        }
    }
}
