/*
 * Reads and writes plain text on the system clipboard. The reader returns the first item's text or
 * null, and the writer replaces the primary clip.
 */
package unnamed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * 剪切板助手
 */
public class ClipboardUtils {


    /**
     * 获取系统剪切板信息
     *
     * @param context 上下文
     * @return 剪切板文本
     */
    public static String getClipboardText(Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm==null){
            return null;
        }
        ClipData data = cm.getPrimaryClip();
        // Returns null in every case without text: no clipboard service, no clip, an empty clip,
        // or a first item that holds no text, such as a URI or an intent.
        if (data != null && data.getItemCount() > 0) {
            ClipData.Item item = data.getItemAt(0);
            if (null != item && item.getText() != null) {
                return item.getText().toString();
            }
        }
        return null;
    }

    public static void setClipboardText(Context context, String copyText) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData mClipData = ClipData.newPlainText("Label", copyText);
        // If the clipboard service is unavailable, the text is silently dropped.
        if (cm!=null){
            cm.setPrimaryClip(mClipData);
        }
    }
}
