package com.xm.ark.debug.check;

/**
 * One line of the integration check page. score Integer.MIN_VALUE marks an item without a rating.
 */
public class CheckItem {
    public String title;
    public String content;
    /**
     * The two-argument constructor keeps this sentinel, and DebugChecker never warns on such
     * unrated items.
     */
    public int score = Integer.MIN_VALUE;

    public CheckItem(String title, String content) {
        this.title = title;
        this.content = content;
    }

    public CheckItem(String title, String content, int score) {
        this.title = title;
        this.content = content;
        this.score = score;
    }
}
