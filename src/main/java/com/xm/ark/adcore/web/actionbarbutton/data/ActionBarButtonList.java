package com.xm.ark.adcore.web.actionbarbutton.data;

import java.util.List;

import lombok.Data;

/**
 * The buttons a page puts on its container's title bar (setActionButtons):
 * {"buttons": [{"title": ..., "icon": ..., "callback": ...}]}.
 */
@Data
public class ActionBarButtonList {

    /**
     * Null means no buttons: the controller then only removes the buttons it added before.
     */
    private List<ActionBarButton> buttons;

    /**
     * One button: its text, or an icon url shown instead, and the page function called on a tap.
     */
    @Data
    public static class ActionBarButton {
        private String title;
        private String icon;
        private String callback;
    }
}
