/*
 * WebView subclass with no added behaviour; its three constructors pass the usual code and
 * XML-inflation arguments unchanged to WebView.
 */
package cn.com.sollelor.obbetia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class CrashingWebView extends WebView {

    public CrashingWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public CrashingWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public CrashingWebView(Context context) {
        super(context);
    }
}
