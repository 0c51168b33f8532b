package cn.dranevex.mobileoa.ui.acttivity;

/**
 * The web page screen when the storage and phone permissions were refused: the page in the
 * system web view, as WebViewActivity shows it.
 */
public class SysBrowserActivity extends WebViewActivity {
}
