package com.sellelor.uc.activity.common;

import android.app.Application;
import android.os.Environment;
import android.webkit.ConsoleMessage;

import com.sellelor.uc.activity.ImFlow;
import com.sellelor.uc.activity.MainActivity;
import com.sellelor.uc.activity.contact.AddressBookJobTest;
import com.sellelor.uc.base.util.IntentUtil;
import com.sellelor.uc.jsbridge.BridgeWebView;
import com.sellelor.uc.thrift.APITextDetailType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;

import standin.StandInRunner;
import standin.im.ImServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An app message's link opens the web app; the page's bridge calls are refused until its
 * "config" carries a signature made with the app ticket the server hands the user, then answered.
 */
@RunWith(StandInRunner.class)
public class WebAppJobTest {

    @Test
    public void ticketSignatureOpensTheBridge() throws Exception {
        MainActivity main = AddressBookJobTest.mainShell();
        IntentUtil.showAppMsgDetailUI(main, "请假", (byte) APITextDetailType.URLType.getValue(),
                ImServer.get().baseUrl() + "/apps/leave.html", (byte) 0, 7001, "请假");
        WebViewUi web = ImFlow.next(WebViewUi.class);
        BridgeWebView view = web.getBridgeWebView();
        ShadowWebView page = shadowOf(view);

        call(page, "bee.checkJsApi", "{\"jsApiList\":[\"scanCode\"]}", "cb_1");
        answered(page, "cb_1", "fail");
        call(page, "bee.config", config("0000"), "cb_2");
        answered(page, "cb_2", "fail");

        String ticket = standin.im.contacts.Routes.ticket(ImServer.get(), 1001, 7001);
        String url = view.getUrl();
        call(page, "bee.config", config(sha1(ticket + url + "1700000000" + "r4nd")), "cb_3");
        answered(page, "cb_3", "success");
        call(page, "bee.checkJsApi", "{\"jsApiList\":[\"scanCode\"]}", "cb_4");
        answered(page, "cb_4", "success");
        assertTrue(page.getLastLoadedUrl(), page.getLastLoadedUrl().contains("checkResult"));
    }

    @Test
    public void pageSendsItsOwnFileButNotTheAppsData() throws Exception {
        MainActivity main = AddressBookJobTest.mainShell();
        IntentUtil.showAppMsgDetailUI(main, "请假", (byte) APITextDetailType.URLType.getValue(),
                ImServer.get().baseUrl() + "/apps/leave.html", (byte) 0, 7001, "请假");
        WebViewUi web = ImFlow.next(WebViewUi.class);
        BridgeWebView view = web.getBridgeWebView();
        ShadowWebView page = shadowOf(view);
        String ticket = standin.im.contacts.Routes.ticket(ImServer.get(), 1001, 7001);
        call(page, "bee.config", config(sha1(ticket + view.getUrl() + "1700000000" + "r4nd")), "cb_1");
        answered(page, "cb_1", "success");

        File note = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "leave.txt");
        note.getParentFile().mkdirs();
        Files.write(note.toPath(), "three days".getBytes("UTF-8"));
        call(page, "bee.sendFileMessageToApp", "{\"localPath\":\"" + note + "\"}", "cb_2");
        answered(page, "cb_2", "success");

        Application app = RuntimeEnvironment.getApplication();
        File prefs = new File(app.getDataDir(), "shared_prefs/" + app.getPackageName() + "_preferences.xml");
        assertTrue(prefs.exists());
        call(page, "bee.sendFileMessageToApp", "{\"localPath\":\"" + prefs + "\"}", "cb_3");
        answered(page, "cb_3", "fail");
    }

    private static String config(String signature) {
        return "{\"timestamp\":\"1700000000\",\"randomStr\":\"r4nd\",\"signature\":\"" + signature + "\"}";
    }

    /** The page's script calling a native handler (the bridge script logs it to the console). */
    private static void call(ShadowWebView page, String handler, String data, String callbackId) {
        page.getWebChromeClient().onConsoleMessage(new ConsoleMessage("__JS_CALL_NATIVE_MESSAGE_PREFIX__{\"handlerName\":\""
                + handler + "\",\"data\":" + data + ",\"callbackId\":\"" + callbackId + "\"}", "", 1, ConsoleMessage.MessageLevel.LOG));
    }

    /** Waits for the answer to the call that the app hands the page's script. */
    private static void answered(ShadowWebView page, String callbackId, String type) {
        ImFlow.waitFor(() -> page.getLastLoadedUrl() != null && page.getLastLoadedUrl().contains("\"responseId\":\"" + callbackId + "\""));
        assertTrue(page.getLastLoadedUrl(), page.getLastLoadedUrl().contains("\"type\":\"" + type + "\""));
    }

    private static String sha1(String s) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes("UTF-8"))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
