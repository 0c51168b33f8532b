package com.sellelor.uc.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;

import com.sellelor.uc.R;
import com.sellelor.uc.activity.chat.ChatRoomActivity;
import com.sellelor.uc.activity.contact.AddressBookJobTest;
import com.sellelor.uc.activity.contact.MemberListActivity;
import com.sellelor.uc.activity.msgmgr.DisGrpChatOptionsActivity;
import com.sellelor.uc.activity.select.SelectContacterActivity;
import com.sellelor.uc.biz.contact.Contacter;
import com.sellelor.uc.biz.contact.MemberInfo;
import com.sellelor.uc.biz.msgmgr.Message;
import com.sellelor.uc.thrift.GroupMemberDelContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInRunner;
import standin.im.ImServer;
import standin.im.screens.Peer;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A group's members added and removed, the group quit or ended, its reminder set, from its options. */
@RunWith(StandInRunner.class)
public class GroupManageJobTest {

    /** 张三 signed in: owner of the project group 5001, member of 李四's multi-chat group 5002; returns the shell. */
    static MainActivity signIn() {
        MainActivity main = AddressBookJobTest.mainShell();
        // the groups synced to the device (the options check membership there before acting)
        ImFlow.waitFor(() -> com.sellelor.uc.biz.contact.DiscussionMgr.getInstance().isDiscussionJoined(5001)
                && com.sellelor.uc.biz.contact.DiscussionMgr.getInstance().isDiscussionJoined(5002));
        return main;
    }

    /** The options of a group opened from its chat (found by the first two characters of its name). */
    static Activity options(MainActivity main, String name, Class<? extends Activity> type) {
        ChatRoomActivity chat = AddressBookJobTest.groupChat(main, name.substring(0, 2), name);
        chat.findViewById(R.id.show_setting_btn).performClick();
        return ImFlow.next(type);
    }

    /** The member list of the project group 5001, opened from its options. */
    static MemberListActivity memberList(MainActivity main) {
        Activity options = options(main, "项目讨论组", DisGrpChatOptionsActivity.class);
        ImFlow.waitFor(() -> options.findViewById(R.id.group_member_count_tv) != null && ((android.widget.TextView) options.findViewById(R.id.group_member_count_tv)).length() > 0);
        ImFlow.tap(options.getWindow().getDecorView(), "项目组成员");
        return ImFlow.next(MemberListActivity.class);
    }

    /** Picks the contacts (or recent sessions) by name in the contact picker and confirms. */
    public static void pick(SelectContacterActivity select, String... names) {
        // the picker drops a confirm within 3 s (real time) of the last one: a user's next comes later
        com.sellelor.uc.activity.conf.ConfTestSupport.settle(3000);
        ListView list = (ListView) select.findViewById(R.id.addressbook_contacter_select_list_view);
        ImFlow.waitFor(() -> row(list, names[names.length - 1]) >= 0);
        for (String name : names) {
            int i = row(list, name);
            list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
        }
        ImFlow.waitFor(() -> select.findViewById(R.id.confirm_btn).isEnabled());
        select.findViewById(R.id.confirm_btn).performClick();
    }

    private static int row(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            Object o = list.getItemAtPosition(i);
            if (o instanceof Contacter && name.equals(((Contacter) o).realName)
                    || o instanceof com.sellelor.uc.biz.msgmgr.SessionInfo
                    && name.equals(((com.sellelor.uc.biz.msgmgr.SessionInfo) o).getLastMsgTitle())) {
                return i;
            }
        }
        return -1;
    }

    /** The owner of the project group removes 王五 from its member list, then adds him again. */
    @Test
    public void addAndRemoveMembers() {
        MainActivity main = signIn();
        MemberListActivity members = memberList(main);
        ListView list = (ListView) members.findViewById(R.id.member_gv);
        ImFlow.waitFor(() -> member(list, 1003) >= 0);

        // swiped open, the row's delete menu item taken: 王五 leaves the group
        com.sellelor.external.swipe.listview.SwipeMenuListView.OnMenuItemClickListener1 menu =
                ReflectionHelpers.getField(list, "menuItemClickListener");
        menu.onMenuItemClick(member(list, 1003), null, 0);
        ImFlow.waitFor(() -> !ImServer.get().state().group(5001).members.contains(1003));
        ImFlow.waitFor(() -> member(list, 1003) < 0);
        ImFlow.waitFor(() -> Arrays.asList("DisMemberKick 1003").equals(Peer.groupNotices(1003, 5001)));

        // and is invited again from the picker
        members.findViewById(R.id.common_option_btn).performClick();
        pick(ImFlow.next(SelectContacterActivity.class), "王五");
        ImFlow.waitFor(() -> ImServer.get().state().group(5001).members.contains(1003));
        assertTrue(ImServer.get().state().group(5001).members.contains(1002));
        // the members' phones are told of both
        ImFlow.waitFor(() -> Arrays.asList("DisMemberKick 1003", "DisMemberAdd 1003").equals(Peer.groupNotices(1002, 5001)));
        // the picker's add ends in the group's chat
        ImFlow.nextIntent(ChatRoomActivity.class);
    }

    /**
     * The owner adds members by tag: the people of a department join the project group as its tag
     * members, listed under the tag in its member list.
     */
    @Test
    public void addMembersByTag() {
        MainActivity main = signIn();
        MemberListActivity members = memberList(main);
        members.findViewById(R.id.common_option_btn).performClick();
        SelectContacterActivity select = ImFlow.next(SelectContacterActivity.class);
        select.findViewById(R.id.high_level_rl).performClick();
        com.sellelor.uc.activity.select.HighLevelActivity tags = (com.sellelor.uc.activity.select.HighLevelActivity)
                ImFlow.next(com.sellelor.uc.activity.select.HighLevelActivity.class);
        // the department tag's 市场部 checked: 赵六 (王五 is a member already)
        ImFlow.waitFor(() -> ImFlow.find(tags.findViewById(R.id.container), "市场部") != null);
        ((View) ImFlow.find(tags.findViewById(R.id.container), "市场部").getParent()).findViewById(R.id.checkbox).performClick();
        ImFlow.waitFor(() -> tags.findViewById(R.id.confirm_btn).isEnabled());
        tags.findViewById(R.id.confirm_btn).performClick();
        ImFlow.next(ChatRoomActivity.class);
        assertTrue(ImServer.get().state().group(5001).tagMembers.contains(1004));
        ImFlow.waitFor(() -> Arrays.asList("DisMemberAdd 1004").equals(Peer.groupNotices(1004, 5001)));

        MemberListActivity list = memberList(main);
        // the tag members listed; their tag shown when asked for
        ImFlow.click(list.getWindow().getDecorView(), list.getString(R.string.uc_member_see_tag));
        ImFlow.waitFor(() -> ImFlow.text(list.getWindow().getDecorView()).contains("部门:"));
        String shown = ImFlow.text(list.getWindow().getDecorView());
        assertTrue(shown, shown.contains("部门:\n市场部\n") && shown.indexOf("赵六") < shown.indexOf("李四"));
    }

    /** A member quits the multi-chat group of another owner; the owner ends the project group. */
    @Test
    public void quitAndEndGroups() {
        MainActivity main = signIn();
        Activity multi = options(main, "研发部群", com.sellelor.uc.activity.msgmgr.MultiChatOptionsActivity.class);
        ImFlow.waitFor(() -> "研发部群".contentEquals(((android.widget.TextView) multi.findViewById(R.id.multichat_name_tv)).getText()));
        ImFlow.tap(multi.getWindow().getDecorView(), "退出讨论组");
        menuItem(R.id.common_menu_btn1);
        ImFlow.waitFor(() -> !ImServer.get().state().group(5002).members.contains(1001));
        ImFlow.waitFor(multi::isFinishing);
        ImFlow.waitFor(() -> Arrays.asList("DisMemberDel 1001").equals(Peer.groupNotices(1002, 5002)));

        Activity project = options(main, "项目讨论组", DisGrpChatOptionsActivity.class);
        ImFlow.waitFor(() -> "项目讨论组".contentEquals(((android.widget.TextView) project.findViewById(R.id.group_name_tv)).getText()));
        ImFlow.tap(project.getWindow().getDecorView(), "结束项目组");
        menuItem(R.id.common_menu_btn1);
        ImFlow.waitFor(() -> ImServer.get().state().group(5001).ended);
        ImFlow.waitFor(project::isFinishing);
        ImFlow.waitFor(() -> Arrays.asList("DiscussionClose").equals(Peer.groupNotices(1003, 5001)));
        assertTrue(com.sellelor.uc.base.common.AppFactory.getDiscussionDAO().isDiscussionStateEnded(5001));
    }

    /** The owner turns the project group's reminder on: kept on the device and the server, the alarm set. */
    @Test
    public void groupReminder() {
        Activity options = options(signIn(), "项目讨论组", DisGrpChatOptionsActivity.class);
        android.widget.Switch remind = (android.widget.Switch) options.findViewById(R.id.set_remind_switch);
        ImFlow.waitFor(remind::isEnabled);
        ImFlow.tap(options.getWindow().getDecorView(), "项目提醒");
        ImFlow.waitFor(() -> ImFlow.onScreen(options.getWindow().getDecorView(), "提醒时间") != null);
        ImFlow.waitFor(() -> ImServer.get().state().users.get(1001).settings.containsKey("remind.5001"));
        android.app.AlarmManager alarms = (android.app.AlarmManager) options.getSystemService(android.content.Context.ALARM_SERVICE);
        assertTrue(org.robolectric.Shadows.shadowOf(alarms).getNextScheduledAlarm() != null);
    }

    /**
     * The session list's "+" menu: a project team named and given a member (none: nothing made),
     * made on the server and its chat opened.
     */
    @Test
    public void createProjectTeam() {
        com.sellelor.uc.activity.msgmgr.SessionListActivity sessions = ImFlow.tab(AddressBookJobTest.mainShell(),
                R.id.home_message_radiobtn, com.sellelor.uc.activity.msgmgr.SessionListActivity.class);
        sessions.findViewById(R.id.common_complete_btn).performClick(); // the "+" menu
        ImFlow.tap(org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView(), "新建项目组");
        com.sellelor.uc.activity.contact.CreateProjectTeamActivity create = (com.sellelor.uc.activity.contact.CreateProjectTeamActivity)
                ImFlow.next(com.sellelor.uc.activity.contact.CreateProjectTeamActivity.class);
        ((android.widget.EditText) create.findViewById(R.id.project_name_et)).setText("新项目");
        ImFlow.click(create.getWindow().getDecorView(), create.getString(R.string.common_complete_btn_title)); // no member yet: nothing made
        int groups = ImServer.get().state().groupsOf(1001).size();

        com.sellelor.uc.activity.conf.ConfTestSupport.tap(create.findViewById(R.id.add_project_person_img));
        android.content.Intent asked = ImFlow.nextIntent();
        SelectContacterActivity select = ImFlow.start(SelectContacterActivity.class, asked);
        pick(select, "李四");
        ImFlow.waitFor(select::isFinishing);
        org.robolectric.Shadows.shadowOf(create).receiveResult(asked, org.robolectric.Shadows.shadowOf(select).getResultCode(),
                org.robolectric.Shadows.shadowOf(select).getResultIntent());
        assertTrue(groups == ImServer.get().state().groupsOf(1001).size());
        ImFlow.click(create.getWindow().getDecorView(), create.getString(R.string.common_complete_btn_title));
        ImFlow.next(ChatRoomActivity.class);
        standin.im.ImState.Group made = null;
        for (standin.im.ImState.Group g : ImServer.get().state().groupsOf(1001)) {
            if ("新项目".equals(g.name)) {
                made = g;
            }
        }
        assertTrue("the project team on the server", made != null);
        assertEquals(1, made.type);
        assertTrue(made.members.contains(1002) && made.members.contains(1001) && made.members.size() == 2);
        int id = made.id;
        ImFlow.waitFor(() -> Arrays.asList("DiscussionCreate 1001,1002").equals(Peer.groupNotices(1002, id)));
    }

    /** 李四's options of his multi-chat 5002, loaded (its switches take taps). */
    private static Activity multiOptions(MainActivity main) {
        Activity options = options(main, "研发部群", com.sellelor.uc.activity.msgmgr.MultiChatOptionsActivity.class);
        ImFlow.waitFor(() -> options.findViewById(R.id.water_bg_switch).isEnabled());
        return options;
    }

    /** The phone passes to another user: the one signed in signs out, the other signs in (the multi-chat synced). */
    public static MainActivity handTo(String account) {
        com.sellelor.uc.sdk.UCSDK.logout();
        ImFlow.forgetUser();
        MainActivity main = AddressBookJobTest.shell(account);
        ImFlow.waitFor(() -> com.sellelor.uc.biz.contact.DiscussionMgr.getInstance().isDiscussionJoined(5002));
        return main;
    }

    /** The owner turns 允许成员邀请 and 截屏水印 on: so on reopening; a member's chat then shows the watermark. */
    @Test
    public void ownerSwitches() {
        MainActivity main = AddressBookJobTest.mainShell("lisi@example.com");
        Activity options = multiOptions(main);
        ImFlow.tap(options.getWindow().getDecorView(), "允许成员邀请");
        ImFlow.tap(options.getWindow().getDecorView(), "截屏水印");
        standin.im.ImState.Group group = ImServer.get().state().group(5002);
        ImFlow.waitFor(() -> group.onlyAdminInvite == 1 && group.watermark == 1);
        options.onBackPressed();
        Activity again = multiOptions(main);
        assertTrue(((android.widget.Switch) again.findViewById(R.id.multichat_invite_switch)).isChecked());
        assertTrue(((android.widget.Switch) again.findViewById(R.id.water_bg_switch)).isChecked());
        ImFlow.tap(again.getWindow().getDecorView(), "允许成员邀请");
        ImFlow.waitFor(() -> group.onlyAdminInvite == 0);

        ChatRoomActivity chat = AddressBookJobTest.groupChat(handTo("zhangsan@example.com"), "研发", "研发部群");
        ImFlow.waitFor(() -> chat.findViewById(R.id.rl_parent).getBackground() instanceof android.graphics.drawable.BitmapDrawable);
    }

    /** The owner picks the member the group goes to (after 转让群主 or 转让群主后退出) and confirms. */
    private static void transferTo(Activity options, String name) {
        android.content.Intent asked = ImFlow.nextIntent(SelectContacterActivity.class);
        SelectContacterActivity select = ImFlow.start(SelectContacterActivity.class, asked);
        ListView list = (ListView) select.findViewById(R.id.addressbook_contacter_select_list_view);
        ImFlow.waitFor(() -> row(list, name) >= 0);
        list.performItemClick(list.getAdapter().getView(row(list, name), null, list), row(list, name), 0);
        ImFlow.click(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        ImFlow.waitFor(select::isFinishing);
        org.robolectric.Shadows.shadowOf(options).receiveResult(asked, org.robolectric.Shadows.shadowOf(select).getResultCode(),
                org.robolectric.Shadows.shadowOf(select).getResultIntent());
    }

    /** 李四 hands his multi-chat to 张三: his options lose the owner's rows, 张三's show them. */
    @Test
    public void transferOwner() {
        Activity options = multiOptions(AddressBookJobTest.mainShell("lisi@example.com"));
        ImFlow.tap(options.getWindow().getDecorView(), "转让群主");
        transferTo(options, "张三");
        assertEquals(1001, ImServer.get().state().group(5002).owner);
        ImFlow.waitFor(() -> options.findViewById(R.id.transfer_group_rl).getVisibility() == View.GONE);
        assertEquals(View.GONE, options.findViewById(R.id.water_bg_rl).getVisibility());
        assertEquals(Arrays.asList("OwnerTransfer 1001"), Peer.groupNotices(1001, 5002));

        Activity his = multiOptions(handTo("zhangsan@example.com"));
        for (String row : new String[] {"转让群主", "截屏水印", "允许成员邀请"}) {
            ImFlow.waitFor(() -> ImFlow.onScreen(his.getWindow().getDecorView(), row) != null);
        }
    }

    /** 转让群主后退出: the group goes to 张三 and 李四 is out of it. */
    @Test
    public void transferAndQuit() {
        Activity options = multiOptions(AddressBookJobTest.mainShell("lisi@example.com"));
        // His own device is told of his leaving too; the test ends once that is handled.
        boolean[] toldOut = {false};
        IntentFilter update = new IntentFilter("com.sellelor.uc.action.groupUpdate");
        update.addDataScheme("gnet");
        BroadcastReceiver told = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Object content = ((Message) intent.getSerializableExtra("extra_message")).content;
                toldOut[0] |= content instanceof GroupMemberDelContent;
            }
        };
        LocalBroadcastManager.getInstance(options).registerReceiver(told, update);
        ImFlow.tap(options.getWindow().getDecorView(), "结束讨论组");
        menuItem(R.id.common_menu_btn2);
        transferTo(options, "张三");
        standin.im.ImState.Group group = ImServer.get().state().group(5002);
        assertTrue(group.owner == 1001 && !group.members.contains(1002));
        ImFlow.waitFor(options::isFinishing);
        assertEquals(Arrays.asList("OwnerTransfer 1001", "DisMemberDel 1002"), Peer.groupNotices(1001, 5002));
        ImFlow.waitFor(() -> toldOut[0]);
        LocalBroadcastManager.getInstance(options).unregisterReceiver(told);
    }

    /**
     * A picture from the album becomes the avatar of the project group (its owner) and of the
     * multi-chat (a member): shown on the options, the other members' phones are told, and another
     * member's options show it.
     */
    @Test
    public void groupAvatarFromAlbum() throws Exception {
        MainActivity main = signIn();
        // a picture of the device's album (the media store lists DCIM/Camera), which its gallery hands back by its item URI
        java.io.File photo = new java.io.File(android.os.Environment.getExternalStoragePublicDirectory(
                android.os.Environment.DIRECTORY_DCIM), "Camera/album.png");
        photo.getParentFile().mkdirs();
        android.graphics.Bitmap wide = android.graphics.Bitmap.createBitmap(300, 200, android.graphics.Bitmap.Config.ARGB_8888);
        wide.eraseColor(android.graphics.Color.rgb(40, 120, 200));
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            wide.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        Object[][] groups = {{"项目讨论组", DisGrpChatOptionsActivity.class, 5001, 1003},
                {"研发部群", com.sellelor.uc.activity.msgmgr.MultiChatOptionsActivity.class, 5002, 1002}};
        for (Object[] g : groups) {
            @SuppressWarnings("unchecked")
            Activity options = options(main, (String) g[0], (Class<? extends Activity>) g[1]);
            ImFlow.waitFor(() -> ImFlow.text(options.getWindow().getDecorView()).contains(g[0] + "（"));
            options.findViewById(R.id.group_avatar_operate_area).performClick();
            ImFlow.click(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择");
            android.content.Intent pick = ImFlow.nextIntent();
            assertEquals(android.content.Intent.ACTION_PICK, pick.getAction());
            long id;
            try (android.database.Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {"_id"}, "_data = ?", new String[] {photo.getPath()}, null)) {
                c.moveToFirst();
                id = c.getLong(0);
            }
            org.robolectric.Shadows.shadowOf(options).receiveResult(pick, Activity.RESULT_OK,
                    new android.content.Intent().setData(android.content.ContentUris.withAppendedId(
                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)));
            com.sellelor.uc.activity.appcenter.BBSShootImagePreviewActivity preview =
                    ImFlow.next(com.sellelor.uc.activity.appcenter.BBSShootImagePreviewActivity.class);
            preview.findViewById(R.id.common_send_btn).performClick();
            ImFlow.returnResult(options, preview);

            standin.im.ImState.Group group = ImServer.get().state().group((Integer) g[2]);
            ImFlow.waitFor(() -> !group.avatar.isEmpty());
            showsPicture(options);
            ImFlow.waitFor(() -> Arrays.asList("DisAvatarUpdate " + group.avatar).equals(Peer.groupNotices((Integer) g[3], (Integer) g[2])));
        }
        // 李四, a member of both, sees the new avatars on his phone, which holds no copy of them
        for (Object[] g : groups) {
            com.sellelor.uc.base.util.ImageUtil.delImgFile(ImServer.get().state().group((Integer) g[2]).avatar);
        }
        MainActivity his = handTo("lisi@example.com");
        for (Object[] g : groups) {
            @SuppressWarnings("unchecked")
            Activity options = options(his, (String) g[0], (Class<? extends Activity>) g[1]);
            showsPicture(options);
        }
    }

    /** Waits for the options' group avatar to show the album picture. */
    private static void showsPicture(Activity options) {
        ImFlow.waitFor(() -> shows(options.findViewById(R.id.group_avatar_iv), GroupManageJobTest::blue));
    }

    /** Whether the image view is shown with a picture whose corner has the colour. */
    public static boolean shows(View image, java.util.function.IntPredicate colour) {
        android.graphics.drawable.Drawable d = ((android.widget.ImageView) image).getDrawable();
        return image.isShown() && d instanceof android.graphics.drawable.BitmapDrawable
                && colour.test(((android.graphics.drawable.BitmapDrawable) d).getBitmap().getPixel(5, 5));
    }

    /** Whether the colour is the album picture's (40, 120, 200), give or take its JPEG copy's error. */
    public static boolean blue(int c) {
        return Math.abs(android.graphics.Color.red(c) - 40) + Math.abs(android.graphics.Color.green(c) - 120)
                + Math.abs(android.graphics.Color.blue(c) - 200) < 30;
    }

    /** Clicks the item of the options menu shown at the bottom (a popup window). */
    private static void menuItem(int id) {
        android.widget.PopupWindow[] menu = new android.widget.PopupWindow[1];
        ImFlow.waitFor(() -> (menu[0] = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()) != null
                && menu[0].isShowing());
        menu[0].getContentView().findViewById(id).performClick();
    }

    private static int member(ListView list, int user) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (o instanceof MemberInfo && ((MemberInfo) o).userID == user) {
                return i;
            }
        }
        return -1;
    }
}
