/*
 * Stand-in for DSBridge's WebView (com.github.wendux DSBridge-Android is not served by any
 * registry reached here): keeps the Java objects whose methods JavaScript may call, by namespace,
 * and tells whether a method exists. n(name) is the check under the obfuscated name the SDK's
 * caller uses: "ns.method" (or "method" for the default namespace "") names a public method of
 * the object registered under ns that carries @JavascriptInterface.
 */
package wendu.dsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class DWebView extends WebView {

  private final Map<String, Object> javascriptObjects = new HashMap<>();

  public DWebView(Context context) {
    // Unlike DSBridge's constructor, adds no JavaScript interface, so pages cannot call registered
    // objects.
    super(context);
  }

  public DWebView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void addJavascriptObject(Object object, String namespace) {
    String ns = namespace == null ? "" : namespace;
    if (object == null) {
      javascriptObjects.remove(ns);
    } else {
      javascriptObjects.put(ns, object);
    }
  }

  public boolean n(String name) {
    if (name == null || name.isEmpty()) {
      return false;
    }
    int dot = name.lastIndexOf('.');
    String ns = dot < 0 ? "" : name.substring(0, dot);
    String method = dot < 0 ? name : name.substring(dot + 1);
    Object target = javascriptObjects.get(ns);
    if (target == null) {
      return false;
    }
    for (Method m : target.getClass().getMethods()) {
      if (m.getName().equals(method) && m.isAnnotationPresent(JavascriptInterface.class)) {
        return true;
      }
    }
    return false;
  }
}
