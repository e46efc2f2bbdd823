/*
 * Prepares login state when the menu is shown. Because needAutoLogin is fixed to true, every call
 * clears the stored user, session and account names, sets a fixed password on both login screens,
 * and starts one of three login routes chosen by the copy mode and the compression mode. The other
 * branch, which builds a seven-item game option menu laid out in a column, needs needAutoLogin to
 * be false and menuState to equal 1 after it was set to 0.
 */
package unnamed;

public final class MainMenu {

    /** 菜单状态. */
    private static byte menuState;

    public static void showMenu(byte state) {
        menuState = 0;
        boolean needAutoLogin = true;
        if (needAutoLogin) {
            LoginScreen2.setUsername("");
            LoginScreen2.setPassword("123456");
            LoginScreen2.setSession("");
            LoginScreen.setUserName("");
            LoginScreen.setPassword("123456");
            LoginScreen.setAccountName("");
            // 自动登录
            if (CopyerList.getMode() != 0) {
                // A nonzero CopyerList mode logs in through LoginScreen.onMenuAction(3); mode 0
                // then splits on DataReader.getCompressionMode().
                LoginScreen.onMenuAction(3);
            } else {
                if (DataReader.getCompressionMode() == 0) {
                    // Compression mode 0 queues item 0 and selects item 38; any other mode uses
                    // the passport login.
                    LoginScreen2.setPendingItem(0);
                    LoginScreen2.selectItem(38);
                } else {
                    LoginScreen2.loginWithPassport();
                }
            }
        } else if (menuState == 1) {
            menuState = 1;
            LoginScreen2.mode = 38;
            String menuName = "gameoption";
            String[] itemNames = { "gameoption_set", "gameoption_manage", "gameoption_help", "gameoption_net",
                    "gameoption_about", "gameoption_quit", "gameoption_return" };
            // Any previous menu of this name is removed first so the group is rebuilt from
            // scratch.
            MenuManager.removeMenu(menuName, true);
            CommandQueue.addPositionedCommand(itemNames[0], 2,
                    3086, 3086, "游戏设置", (LoginScreen2.outputZ / 2));
            CommandQueue.addPositionedCommand(itemNames[1], 2,
                    3087, 3087, "游戏管理", (LoginScreen2.outputZ / 2));
            CommandQueue.addPositionedCommand(itemNames[2], 2,
                    3081, 3081, "游戏帮助", (LoginScreen2.outputZ / 2));
            CommandQueue.addPositionedCommand(itemNames[3], 2,
                    3083, 3083, "访问官网", (LoginScreen2.outputZ / 2));
            CommandQueue.addPositionedCommand(itemNames[4], 2,
                    3084, 3084, "关于游戏", (LoginScreen2.outputZ / 2));
            CommandQueue.addPositionedCommand(itemNames[5], 2,
                    3085, 3085, "退出游戏", (LoginScreen2.outputZ / 2));
            CommandQueue.addPositionedCommand(itemNames[6], 2,
                    3082, 3082, "退出游戏", (LoginScreen2.outputZ / 2));
            // Items are placed only when addGroup returns 0.
            if (MenuManager.addGroup(menuName) == 0) {
                int itemX = LoginScreen2.originX + LoginScreen2.outputZ / 4;
                int itemHeight = TipPanel.getFrameHeight(1);
                // Seven items share the column; gap splits what remains of outputW after seven
                // item heights and 60 into eight parts. For example outputW 500 and item height 40
                // give (500 - 280 - 60) / 8 = 20, and item i sits at fixedTargetY + i *
                // (itemHeight + gap).
                int gap = (LoginScreen2.outputW - itemHeight * 7 - 60) / 8;
                int fixedTargetY = LoginScreen2.loginCode + 30 + gap;
                MenuManager.addItemAt(menuName, itemNames[0], itemX, fixedTargetY);
                MenuManager.addItemAt(menuName, itemNames[1], itemX, fixedTargetY + itemHeight + gap);
                MenuManager.addItemAt(menuName, itemNames[2], itemX, fixedTargetY + 2 * (itemHeight + gap));
                MenuManager.addItemAt(menuName, itemNames[3], itemX, fixedTargetY + 3 * (itemHeight + gap));
                MenuManager.addItemAt(menuName, itemNames[4], itemX, fixedTargetY + 4 * (itemHeight + gap));
                MenuManager.addItemAt(menuName, itemNames[5], itemX, fixedTargetY + 5 * (itemHeight + gap));
                MenuManager.addItemAt(menuName, itemNames[6], itemX, fixedTargetY + 6 * (itemHeight + gap));
            }
        }
    }
}
