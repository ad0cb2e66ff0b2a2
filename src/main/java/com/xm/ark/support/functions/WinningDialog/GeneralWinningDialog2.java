package com.xm.ark.support.functions.WinningDialog;

import com.xm.ark.support.R;

/**
 * Second style of the general winning dialog (type 2): the same content in its own layout.
 */
public class GeneralWinningDialog2 extends GeneralWinningDialog {

    @Override
    protected int getLayoutId() {
        return R.layout.sceneadsdk_general_winning_dialog2;
    }
}
