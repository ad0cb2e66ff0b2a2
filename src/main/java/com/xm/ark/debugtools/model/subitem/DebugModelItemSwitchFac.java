package com.xm.ark.debugtools.model.subitem;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

/**
 * Makes on/off items; each toggle goes to onChangeValue.
 */
public class DebugModelItemSwitchFac {

    public DebugModelItem create(DebugModelItemSwitch.ISettingSwitch setting) {
        return new DebugModelItemSwitch(setting);
    }

    public static class DebugModelItemSwitch extends DebugModelItem {

        public interface ISettingSwitch {
            boolean defaultValue();

            void onChangeValue(Context context, boolean isOn);

            String showTitle();

            boolean canClick();
        }

        private final ISettingSwitch setting;
        private Switch switchView;

        DebugModelItemSwitch(ISettingSwitch setting) {
            this.setting = setting;
        }

        @Override
        public View createView(Context context) {
            LinearLayout row = DebugItemViews.row(context);
            LinearLayout line = DebugItemViews.line(context);
            TextView title = DebugItemViews.value(context, setting.showTitle());
            line.addView(title);
            switchView = new Switch(context);
            // The initial value is set before the listener exists, so building the row does not
            // call onChangeValue.
            switchView.setChecked(setting.defaultValue());
            // A disabled switch still shows the value and still follows refresh.
            switchView.setEnabled(setting.canClick());
            // This also fires when refresh's setChecked changes the state, so a re-read value that
            // differs is passed back to onChangeValue.
            switchView.setOnCheckedChangeListener((buttonView, isChecked) -> setting.onChangeValue(buttonView.getContext(), isChecked));
            DebugItemViews.addAction(line, switchView);
            row.addView(line);
            return row;
        }

        @Override
        protected void refresh() {
            if (switchView != null) {
                switchView.setChecked(setting.defaultValue());
            }
        }
    }
}
