package com.sellelor.uc.activity.settings;

import android.widget.Switch;
import android.widget.TextView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.ImFlow;
import com.sellelor.uc.activity.MainActivity;
import com.sellelor.uc.activity.contact.AddressBookJobTest;
import com.sellelor.uc.activity.contact.ContacterCardJobTest;
import com.sellelor.uc.base.common.Configuration;
import com.sellelor.uc.base.common.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import standin.StandInRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings' own screens: clearing the local cache (after a confirmation) empties the
 * download folder; the chat options switch the earpiece and take the font size chosen.
 */
@RunWith(StandInRunner.class)
public class SettingsScreensTest {

    /** The IM's own login, as a user gets there: 张三's start, signed out in Me's settings. */
    public static com.sellelor.uc.activity.login.LoginActivity signOut() {
        SettingsActivity settings = openSettings();
        // the start's own tasks end first, as they do while a user finds the button: one that ends
        // after the sign-out meets the ended session, and the app signs out again (closing every screen)
        ImFlow.waitForCommonTasks();
        settings.findViewById(R.id.common_quit_btn).performClick();
        ImFlow.waitFor(() -> shadowOf(settings.getApplication()).getLatestPopupWindow() != null);
        shadowOf(settings.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.common_menu_btn2).performClick();
        return ImFlow.next(com.sellelor.uc.activity.login.LoginActivity.class);
    }

    static SettingsActivity openSettings() {
        MainActivity main = AddressBookJobTest.mainShell();
        main.findViewById(R.id.userIconEntry).performClick();
        MeActivity me = ImFlow.next(MeActivity.class);
        me.findViewById(R.id.setting_layout).performClick();
        return ImFlow.next(SettingsActivity.class);
    }

    @Test
    public void clearCacheAndChatOptions() throws Exception {
        SettingsActivity settings = openSettings();
        // in a folder of the download folder, as the company's welcome picture (welcome/) lies beside it
        File old = new File(Configuration.getDownloadDirectoryPath(), "attachments/old.bin");
        old.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(old)) {
            out.write(new byte[4096]);
        }
        settings.findViewById(R.id.clearcache).performClick();
        ClearLocalCacheActivity clear = ImFlow.next(ClearLocalCacheActivity.class);
        ImFlow.waitFor(() -> clear.findViewById(R.id.clear_cache_btn).isEnabled());
        clear.findViewById(R.id.clear_cache_btn).performClick();
        ContacterCardJobTest.click(ShadowDialog.getLatestDialog(), clear.getString(R.string.common_confirm_btn_title));
        ImFlow.waitFor(() -> !old.getParentFile().exists() && !clear.findViewById(R.id.clear_cache_btn).isEnabled());
        assertEquals(com.sellelor.uc.base.util.StringUtil.getFileLength(0),
                ((TextView) clear.findViewById(R.id.cache_size_tv)).getText().toString());

        settings.findViewById(R.id.chatoptions).performClick();
        ChatOptionsActivity chat = ImFlow.next(ChatOptionsActivity.class);
        Switch earpiece = (Switch) chat.findViewById(R.id.chat_earphone_switch);
        boolean was = earpiece.isChecked();
        earpiece.performClick();
        assertEquals(!was, Constants.CHATVOICE_EARPHONE_SWITCH);

        chat.findViewById(R.id.chat_fontsize_layout).performClick();
        ChatFontSizeOptionsActivity font = ImFlow.next(ChatFontSizeOptionsActivity.class);
        font.findViewById(R.id.big).performClick();
        font.findViewById(R.id.common_complete_btn).performClick();
        shadowOf(chat).receiveResult(font.getIntent(), shadowOf(font).getResultCode(), shadowOf(font).getResultIntent());
        assertEquals(chat.getString(R.string.setting_chatsetting_fontsize_big),
                ((TextView) chat.findViewById(R.id.chat_fontsize_tv)).getText().toString());
        assertFalse(was == earpiece.isChecked());
        assertTrue(font.isFinishing());
    }

    /** Another font size tapped, then back instead of 完成: the chat text keeps the size it had. */
    @Test
    public void fontSizeLeftByBack() {
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.chatoptions).performClick();
        ChatOptionsActivity chat = ImFlow.next(ChatOptionsActivity.class);
        TextView label = (TextView) chat.findViewById(R.id.chat_fontsize_tv);
        String shown = label.getText().toString();
        int size = Constants.CHAT_TEXTSIZE_RESID;

        chat.findViewById(R.id.chat_fontsize_layout).performClick();
        ChatFontSizeOptionsActivity font = ImFlow.next(ChatFontSizeOptionsActivity.class);
        font.findViewById(size == R.dimen.ChatSmallTextSize ? R.id.big : R.id.small).performClick();
        font.findViewById(R.id.common_back_btn).performClick();
        assertTrue(font.isFinishing());
        shadowOf(chat).receiveResult(font.getIntent(), shadowOf(font).getResultCode(), shadowOf(font).getResultIntent());
        assertEquals(size, Constants.CHAT_TEXTSIZE_RESID);
        assertEquals(shown, label.getText().toString());
    }
}
