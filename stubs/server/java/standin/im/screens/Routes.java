/*
 * The IM stand-in's routes for the IM screens (installed by ImServer.start): account settings that
 * only these screens call (password change). State in the ImState users.
 */
package standin.im.screens;

import standin.im.ImServer;
import standin.im.ImState;

public class Routes {
    private static final String UCC = "/uccserver/uccapi";

    public static void install(ImServer s) {
        // Password change (initial password, expired password, settings): the old password must
        // match and the new one must differ; a first sign-in counts as done afterwards.
        s.route(UCC + "/user/resetPassword", r -> {
            ImState.User u = r.user();
            String oldPwd = r.param("old_password", "");
            String newPwd = r.param("new_password", "");
            if (!u.password.equals(oldPwd)) {
                return ImServer.fail(10109);
            }
            if (newPwd.isEmpty() || !newPwd.equals(r.param("confirm_password", ""))) {
                return ImServer.fail(3002);
            }
            if (newPwd.equals(oldPwd)) {
                return ImServer.fail(10126);
            }
            synchronized (s.state()) {
                u.password = newPwd;
                u.settings.remove("first_login");
            }
            return ImServer.ok();
        });
    }
}
