package cn.dranevex.mobileoa.ui.acttivity;

/**
 * The app's web page screen (ActSkip.toWebView): WebViewActivity under the name the callers use.
 */
public class BrowserActivity extends WebViewActivity {
}
