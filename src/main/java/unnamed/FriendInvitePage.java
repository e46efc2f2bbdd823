/*
 * Writes one fixed message to standard output each time show() is called and displays nothing
 * itself.
 */
package unnamed;

// ------------------------------------------------------------------ 好友邀请 ---
// 仅输出弹出邀请密友页面的日志
public final class FriendInvitePage {
    public static void show() {
        System.out.println("弹出邀请密友页面");
    }
}
