package unnamed;

public final class LoginScreen2
{
  public static int mode;
  private static final int screenWidth = ThreadUtil.getScreenWidth();
  private static final int screenHeight = ThreadUtil.getScreenHeight();
  
  private static final int iconButtonHeight = TipPanel.getFrameHeight(1);
  private static final int labelButtonHeight = TipPanel.getFrameHeight(2);
  private static final int textHeight = UiDraw.getFontHeight();

  private static int displayHeight = ThreadUtil.getScreenHeight();

  private static int scaleUnit = LoginScreen2.inputDelay * 5 / 240;
  private static int headerHeight2 = scaleUnit * 2 + 40;

  private static int detailPanelHeight;

  private static int colorIndexB = UiDraw.getFontHeight();
  
  public static int originX;
  
  public static int loginCode;

  public static int outputZ;
  
  public static int outputW;
  
  private static short[] idTableA = { 1755, 1762, 1760 };
  
  private static short[] idTableB = {
          1687, 1688, 1689,
          3080, 1690, 1717 };
  
  private static String[] menuLabels = { "注册账号", "游戏设置", "账号管理", "一键注册", "游戏帮助", "访问官网" };
  
  private static int itemWidth;
  
  private static int rowHeight;
  
  private static int iconWidth;
  
  private static int iconHeight;
  
  private static int arrowY;
  
  private static int itemGap;

  public static String userName;

  private static String password;

  private static String passwordConfirm;

  private static boolean autoLogin;

  private static String currentScreen;

  private static int mainMenuChoice;

  private static String[] itemNames;

  private static boolean credentialCheckEnabled;

  private static final short[] loginCodesShort = { 1751, 1743, 1744, 1746 };

  private static int regionX;

  private static int regionY;

  private static int buttonOffset;

  private static int agreeWidth;

  private static int offsetX;

  private static int labelWidth;

  private static int labelWidthAlt;

  private static int cursorY;

  private static String registLayout;

  private static String registCmdKey;

  private static String[] registFields;

  private static boolean agreeChecked;

  private static String accountLabel;

  private static String passwordLabel;

  private static String phoneLabel;

  private static String annotationLabel;

  private static String headerText;

  private static byte registSucChoice;

  private static String emptyText;

  private static String accMenuKey;

  private static boolean bindingEnabled;

  private static String bindingText;
  private static String recoverNote;
  private static String bindingKey;
  private static int bindChoice;
  private static String[] bindItemNames;
  private static short[] helpCodes;
  private static short helpIndex;
  private static short helpButtonWidth;
  private static String[] helpTexts;
  private static String helpLayout;
  private static byte countryMode;
  private static String[][] countryNames;
  private static short panelWidth;
  private static short detailHeight;
  private static int activityIndex;
  private static String activityDetailKey;
  private static int detailChoice;
  private static String detailOverride;
  private static boolean optionTipShowing;
  private static boolean tipRefreshPending;
  static String[] statusMessages;
  private static int pendingAction;
  private static byte activationStep;
  private static short[] activationBounds;
  private static short[][] activationFields;
  private static byte activationSelected;
  private static String activationAccount;
  static int[][] listValues;
  static String[][][] listTexts;
  static int[][] listBounds;
  static String[] listLabels;
  private static String[] activityNames;

  public static void paint()
  {
    if ((mode != 0) && (mode != 28) && (mode != 32) && (mode != 30) && (mode != 38))
    {
      GameScreen.releaseBackup();
      if (GameScreen.getLockMode() != 1) {
        UiDraw.fillTiled(0, 30, 0, 0, ThreadUtil.getScreenWidth(), ThreadUtil.getScreenHeight());
      }
    }
    if (mode == 0)
    {
      drawBackground();
      
      MenuManager.renderMenu(currentScreen, true, true);
      
      for (int c = 0; c < 4; c++) {
        int x = MenuManager.getItemX(currentScreen, itemNames[c]);
        int y = MenuManager.getItemY(currentScreen, itemNames[c]);
        int w = CommandQueue.getCooldown(itemNames[c]);
        int h = CommandQueue.getDuration(itemNames[c]);
        if ((c == 0) || (c == 1))
        {
          int imageId = c == 0 ? 1751 : 1743;
          
          GameScreen2.drawImage(imageId, x, y + (h - GameScreen2.getTileY(imageId, 0)) / 2, 0);
          
          String name = password;
          if (c == 1) {
            name = password.length() == 0 ? "" : "******";
          }
          
          TipPanel.drawInputField(
            x + GameScreen2.getTileX(imageId, 0) + 4, y, w, h, c == 0 ? userName : name, mainMenuChoice == c);
        }
        else
        {
          if (c == 2)
          {
            TipPanel.drawLabelPair(x, y + (h - GameScreen2.getTileY(1656, 0)), autoLogin);
            
            GameScreen2.drawImage(1740, x + w - iconWidth, y, 0);
            
            if (mainMenuChoice == c)
              TipPanel.drawWindow(3, x - 6, y - 6, w + 12, h + 12);
          }
        }
      }
    }
    else if (mode == 4)
    {
      drawBackground();
      for (int c = 0; c < 6; c++) {
        String name = registCmdKey + c;
        int x = MenuManager.getItemX(registLayout, name);
        int y = MenuManager.getItemY(registLayout, name);
        int h = CommandQueue.getDuration(name);

        if ((c == 4) || (c == 5)) {
          if (c == 4) {
            String text = LocaleStrings.localize(1374, "di_用户协议", null);
            
            TipPanel.drawOutlinedText(
              text, x, y + (offsetX - textHeight) / 2, 8321219, 0, 0);
            
            if (regionX == c)
              TipPanel.drawWindow(3, x - 6, y - 3, UiDraw.stringWidth(text) + 12, h + 6);
          }
          else {
            int imageWidth = GameScreen2.getTileX(1656, 0);
            
            GameScreen2.drawImage(1656, x + 5, y + (offsetX - GameScreen2.getTileY(1656, 0)) / 2, 0);
            
            TipPanel.drawOutlinedText(
              LocaleStrings.localize(1376, "di_同意", null), 
              x + imageWidth + 10, y + (offsetX - textHeight) / 2, 8321219, 0, 0);
            
            if (agreeChecked) {
              GameScreen2.drawImage(1657, x + 5, y, 0);
            }
            if (regionX == c)
              TipPanel.drawWindow(3, x - 6, y - 3, imageWidth + agreeWidth + 5 + 12, h + 6);
          }
        } else {
          int nx = c < 2 ? labelWidth : labelWidthAlt;
          
          GameScreen2.drawImage(loginCodesShort[c], x - nx - 2, y + (rowHeight - offsetX) / 2, 0);
          
          String value = registFields[c];
          if (((c == 1) || (c == 2)) && (!registFields[c].equals("")))
          {
            value = "******";
          }
          
          TipPanel.drawInputField(x, y, regionY, rowHeight, value, regionX == c);
          
          if (c < 3) {
            GameScreen2.drawImage(1742, x + regionY + 2, y + (rowHeight - cursorY) / 2, 0);
          }
        }
      }

      // Hint box for the selected registration row
      int tipW = outputZ - 30;

      int tipH = textHeight + 2 << 1;
      
      String tipKey = "";

      int noteMask = 0;
      if (regionX == 0) {
        tipKey = accountLabel;
        noteMask = 3;
      } else if ((regionX == 1) || (regionX == 2)) {
        tipKey = passwordLabel;
        noteMask = 3;
      } else if (regionX == 3) {
        tipKey = phoneLabel;
        tipH = (textHeight + 2) * 3;
        noteMask = 2;
      } else if (regionX == 4) {
        tipKey = headerText;
        tipH = (textHeight + 2) * 3;
        noteMask = 2;
      } else if (regionX == 5) {
        tipKey = headerText;
        tipH = (textHeight + 2) * 3;
        noteMask = 2;
      }
      
      if (noteMask != 0) {
        int tipX = originX + 15;
        int tipY = MenuManager.getItemY(registLayout, registCmdKey + 6) - buttonOffset - (textHeight + 2) * 3;
        
        TipPanel.drawShadowedText(
          tipKey, tipX, tipY, tipX, tipY, tipW, tipH, 8708054, 19736);

        TipPanel.drawOutlinedText(LocaleStrings.localize(1377, "di_注", null), tipX, tipY, 16737288, 4851720, 0);

        if ((noteMask & 1) == 1) {
          int noteY = tipY + (textHeight + 2 << 1);
          
          TipPanel.drawOutlinedText(
            annotationLabel, tipX, noteY, 8708054, 19736, 0);
        }
      }
      
      MenuManager.renderMenu(registLayout, true, true);
    }
    else if (mode == 30)
    {
      drawMapPanel();
    }
    else if (mode == 32)
    {
      if (countryMode == 0) {
        drawCountryList();
      }
      else if (countryMode == 2) {
        drawCountryDetail();
      }
      else if (countryMode == 4) {
        CountryScreen.drawIllu(null, (short)3139);
      }
    }
    else if (mode == 8)
    {
      drawBackground();
      
      MenuManager.renderMenu(accMenuKey, true, true);
    }
    else if (mode == 20)
    {
      CountryScreen.drawIllu(null, (short)3081);
    }
    else if (mode == 21)
    {
      drawBackground();

      int imageY = loginCode + 10;
      TipPanel.drawIconPanel(
        (screenWidth - helpButtonWidth) / 2, 
        imageY, 0, helpButtonWidth, 
        helpCodes[helpIndex], false);
      
      MenuManager.renderMenu(helpLayout, true, false);
      
      int desY = imageY + (TipPanel.getFrameHeight(0) + 5);
      
      TipPanel.drawShadowedText(
        helpTexts[helpIndex], originX + 10, desY, originX + 10, desY, outputZ - 20, MenuManager.getItemY(helpLayout, "helpOpCmd0") - desY - 20, GameScreen.palette[0], 0);
    }
    else if (mode == 9)
    {
      initBindPanel();
    }
    else if (mode == 10)
    {
      drawAlterPanel();
    }
    else if (mode == 28)
    {
      drawLoginPanel();
    }
    else if (mode == 34)
    {
      drawBackground();

      MenuManager.renderMenu(bindingKey, true, false);

      int x = MenuManager.getItemX(bindingKey, bindItemNames[0]);
      int y = MenuManager.getItemY(bindingKey, bindItemNames[0]);
      int w = CommandQueue.getCooldown(bindItemNames[0]);
      int h = CommandQueue.getDuration(bindItemNames[0]);
      
      GameScreen2.drawImage(1751, x, y + (h - GameScreen2.getTileY(1751, 0)) / 2, 0);
      
      TipPanel.drawInputField(
        x + GameScreen2.getTileX(1751, 0) + 4, y, w, h, bindingText, bindChoice == 0);
      
      x = MenuManager.getItemX(bindingKey, bindItemNames[0]);
      int screenH = ThreadUtil.getScreenHeight();
      y = screenH / 2 + 20;
      
      TipPanel.drawShadowedText(
        "\n" + recoverNote, x, y, x, y, outputZ - 30, screenH / 2, 8708054, 19736);

      TipPanel.drawOutlinedText(LocaleStrings.localize(1403, "di_找回密码说明", null), x, y, 16737288, 4851720, 0);

      if (bindingEnabled)
      {
        UiDraw.fillTiled(1714690, 80, 0, 0, ThreadUtil.getScreenWidth(), ThreadUtil.getScreenHeight());
        TipPanel.drawTip();
      }
    }
    else if (mode == 36)
    {
      drawGameSettings();
    }
    else if (mode == 40)
    {
      if (tipRefreshPending) {
        tipRefreshPending = false;
      }
      TipPanel.drawTip();
    }
    else if (mode == 38)
    {
      GameScreen.restoreScreenBackup();

      drawBackground();

      MenuManager.renderMenu("gameoption", true, true);
      if (optionTipShowing)
        TipPanel.drawTip();
      GameScreen.cancelBackup();
    }
    else if (mode == 42)
    {
      drawTreatyScreen((short)3306);
    }
    else if (mode == 44)
    {
      CountryScreen.drawIllu("游戏关于", (short)-1);
    }
    else if (mode == 46)
    {
      TipPanel.drawIconPanel(TipPanel.panelX, TipPanel.panelY, 9, TipPanel.panelWidth, 3505, false);
      TipPanel.drawWindow(4, TipPanel.panelX, 
        TipPanel.panelY + 
        TipPanel.getFrameHeight(9), 
        TipPanel.panelWidth, 
        TipPanel.panelHeight - 
        TipPanel.getFrameHeight(9));

      TipPanel.drawWindow(5, TipPanel.panelX + 5, TipPanel.contentY + 5, panelWidth, detailHeight);
      
      String name = "registsuc";
      MenuManager.renderMenu(name, registSucChoice == 1, true);
      
      int x = TipPanel.panelX + 10;
      int y = TipPanel.contentY + 10;
      ImageCache.drawEntry(name, x + panelWidth - 15, y, detailHeight - 10);
      
      short[] table = ImageCache.getEntry(name);
      UiDraw.setColor(8321219);
      
      UiDraw.getWrappedTextBottom(
        emptyText, x, y - table[5], x, y, panelWidth - 15, detailHeight - 10);
    }
    else if (mode == 48)
    {
      TipPanel.drawTip();
    }
    else if (mode == 50)
    {
      drawActivities();
    }
    else if (mode == 52)
    {
      GameScreen.showMessageId((short)3259);
      
      int x = TipPanel.panelX + 5;
      int y = TipPanel.contentY + 5;
      TipPanel.drawWindow(5, x, y, panelWidth, colorIndexB + 6);

      UiDraw.drawText(LocaleStrings.localize(1661, "di_标题", null) + "：" + activityNames[activityIndex], x + 5, y + 3, 0, GameScreen.palette[0]);
      
      y += (colorIndexB + 11);
      
      TipPanel.drawWindow(5, x, y, panelWidth, detailPanelHeight - (colorIndexB + 11));

      ImageCache.drawEntry(activityDetailKey, x + panelWidth - 7, y + 5, detailPanelHeight - (colorIndexB + 11) - 10);
      
      String text = LocaleStrings.localize(1406, "di_内容取失败", null);
      
      short[] table = ImageCache.getEntry(activityDetailKey);
      if (detailOverride != null)
        text = detailOverride;
      UiDraw.getWrappedTextBottom(
        text, x + 5, y + 5 - table[5], x + 5, y + 5, panelWidth - 10, detailPanelHeight - (colorIndexB + 11) - 10);

      MenuManager.renderMenu("sysDetail", detailChoice == 1, true);
    }
    else if (mode == 53)
    {
      TipPanel.drawTip();
    }
    else if (mode == 54)
    {
      drawLevelList();
    }
    else if (mode == 55)
    {
      TipPanel.drawTip();
    }
    else if (mode != 56)
    {
      if (mode == 58)
      {
        if (activationStep == 0)
        {
          drawChallengePanel();
        }
        else if (activationStep == 1)
        {
          drawLevelList();
        }
        else if (activationStep == 2)
        {
          CountryScreen.drawIllu(null, (short)3540);
        }
        else if ((activationStep == 3) || (activationStep == 4))
        {
          TipPanel.drawTip();
        }
      }
      else if (mode == 59)
      {
        GameScreen.drawMessage();
      }
      else if (mode == 60)
      {
        GameScreen.drawMessage();
      }
      else if (mode == 61)
      {
        drawLoginPanel();
        
        UiDraw.fillTiled(GameScreen.palette[2], 50, 0, 0, ThreadUtil.getScreenWidth(), ThreadUtil.getScreenHeight());
        
        TipPanel.drawIconPanel(activationBounds[0], activationBounds[1], 9, activationBounds[2], 3817, false);
        
        int y = activationBounds[1] + TipPanel.getFrameHeight(9);
        TipPanel.drawWindow(4, activationBounds[0], y, activationBounds[2], activationBounds[3] - TipPanel.getFrameHeight(9));
        
        y += 5;
        
        TipPanel.drawShadowedText(LocaleStrings.localize(1444, "di_您的激活码", null), activationBounds[0] + 5, y, activationBounds[0] + 5, y, activationBounds[2], activationBounds[3], GameScreen.palette[0], 0);

        TipPanel.drawIconPanel(activationFields[1][0], activationFields[1][1], 8, activationFields[1][2], 3818, activationSelected == 1);
        
        TipPanel.drawIconPanel(activationFields[2][0], activationFields[2][1], 8, activationFields[2][2], 2547, activationSelected == 2);
        
        TipPanel.drawWindow(5, activationFields[0][0], activationFields[0][1], activationFields[0][2], activationFields[0][3]);
        
        ScrollTextManager.showScrollText("activityAcc", activationAccount, activationFields[0][0] + 5, activationFields[0][1] + (activationFields[0][3] - GameScreen.fontHeight) / 2, activationFields[0][2], UiDraw.stringWidth(activationAccount) >= activationFields[0][2] - 10, GameScreen.palette[0]);
        
        TipPanel.drawWindow(3, activationFields[activationSelected][0] - 2, activationFields[activationSelected][1] - 2, activationFields[activationSelected][2] + 4, activationFields[activationSelected][3] + 4);
      }
    }
    if (pendingAction >= 0) {
      if (pendingAction != 23) {
        UiDraw.fillTiled(GameScreen.palette[2], 
          50, 0, 0, ThreadUtil.getScreenWidth(), ThreadUtil.getScreenHeight());
      }
      String text = statusMessages[pendingAction];

      if (pendingAction == 2)
        text = text + LocaleStrings.localize(1409, "di_您的账号", null) + registFields[0] + "，密码为：" + registFields[1] + "。";
      TipPanel.drawMessageBox(
        text, GameScreen.palette[0], 14, 0);
    }
    else if (TipPanel.isTipShowing()) {
      UiDraw.fillTiled(0, 
        30, 0, 0, ThreadUtil.getScreenWidth(), ThreadUtil.getScreenHeight());
      TipPanel.drawTip();
    }
  }

  public static void release()
  {
    GameScreen2.flushLayers();
    
    UiDraw.removeImage("loginBakImage");
    UiDraw.removeImage(MainMenu2.backgroundImage);
  }
  
  private static void computeLayout() {
    outputZ = (screenWidth + 240) * 220 / 480;
    outputW = screenHeight;
    originX = (screenWidth - outputZ) / 2;
    loginCode = (screenHeight - outputW) / 2;
  }

  private static void drawBackground()
  {
    GameScreen.restoreScreenBackup();
    
    GameScreen2.drawImage(
      1622, (screenWidth - GameScreen2.getTileX(1622, 0)) / 2, 
      (screenHeight - GameScreen2.getTileY(1622, 0)) / 2, 0);
    
    TipPanel.drawWindow(1, originX, loginCode, outputZ, outputW);

    GameScreen.cancelBackup();
  }

  private static void restoreAccount() {
    mode = 0;
    AccountStore.loadAccount();
    
    userName = AccountStore.getUserName();
    password = AccountStore.getPassword();
    autoLogin = AccountStore.isAutoLogin();
    
    layoutMenuItems();
    
    GameScreen.saveScreenBackup(true);
  }
  
  public static void setUsername(String v) {
    userName = v;
  }

  public static void setPassword(String v) {
    password = v;
  }

  public static void setSession(String v) {
    passwordConfirm = v;
  }

  private static void layoutMenuItems()
  {
    mode = 0;
    mainMenuChoice = 0;
    
    rowHeight = UiDraw.getFontHeight() + 6;
    
    iconWidth = GameScreen2.getTileX(1740, 0);
    iconHeight = GameScreen2.getTileY(1740, 0);

    GameScreen2.getTileX(1745, 0);
    
    arrowY = GameScreen2.getTileY(1745, 0);
    
    int total = (rowHeight << 1) + iconHeight + (iconButtonHeight << 1) + (labelButtonHeight << 1);

    itemGap = (outputW - total - 30) / 9;
    itemWidth = outputZ - 30 - (GameScreen2.getTileX(1751, 0) + 4);
    
    int x = originX + 15;
    MenuManager.removeMenu(currentScreen, true);
    MenuManager.addGroup(currentScreen);
    
    int idx = 0;
    int y = loginCode + itemGap + 15;
    CommandQueue.addSimpleCommand(itemNames[idx], itemWidth, rowHeight);
    MenuManager.addItemAt(currentScreen, itemNames[idx], x, y);
    
    y += rowHeight + itemGap;
    idx++;
    CommandQueue.addSimpleCommand(itemNames[idx], itemWidth, rowHeight);
    MenuManager.addItemAt(currentScreen, itemNames[idx], x, y);
    
    y += rowHeight + itemGap;
    idx++;

    CommandQueue.addSimpleCommand(itemNames[idx], iconWidth + 30, arrowY);
    MenuManager.addItemAt(currentScreen, itemNames[idx], 
      x + (outputZ - 30 - (iconWidth << 1)) / 2, y);
    
    y += iconHeight + itemGap;
    idx++;

    int cheW = GameScreen2.getTileX(1760, 0) + 10;

    for (int i = 0; i < 2; i++) {
      CommandQueue.addPositionedCommand(
        itemNames[idx], 1, idTableA[i], idTableA[i], null, cheW);
      MenuManager.addItemAt(currentScreen, itemNames[idx], 
        x + (outputZ - 30 - cheW) / 2, y);
      
      y += iconButtonHeight + itemGap;
      idx++;
    }

    y += (itemGap + 7);
    int w = (outputZ - 18) / 3;
    
    for (int row = 0; row < 2; row++) {
      for (int col = 0; col < 3; col++) {
        CommandQueue.addPositionedCommand(itemNames[idx], 2, 
          idTableB[(row * 3 + col)], idTableB[(row * 3 + col)], 
          menuLabels[(row * 3 + col)], w);
        
        MenuManager.addItemAt(currentScreen, itemNames[idx], 
          x - 6 + w * col, y);
        idx++;
      }
      y += labelButtonHeight + itemGap;
    }
  }
  
  static void submitLogin()
  {
    if ((userName.equals("")) || (password.equals(""))) {
      selectItem(3);
      
      return;
    }
    
    selectItem(1);
    
    PacketBatch.addPayload((short)4097, 
      DataLoader.loadData(
        userName, PassportSession.getAccountName()));

    PassportSession.clearPassport();
  }

  public static void loginWithPassport() {
    boolean loginNote = !credentialCheckEnabled;
    if (!loginNote) {
      if ((userName.equals("")) || (password.equals(""))) {
        TipPanel.showSureDialog(LocaleStrings.localize(1470, "di_提示账密不空", null));
      } else if ((ThreadUtil.isValidText(userName)) && (ThreadUtil.isValidText(password))) {
        loginNote = true;
      } else {
        TipPanel.showSureDialog(LocaleStrings.localize(1471, "di_提示账密不符", null));
      }
    }
    
    if (loginNote) {
      TipPanel.showInfoDialog(LocaleStrings.localize(1505, "di_提示通行证登", null));
      TipPanel.setTimeout(
        (ServerConfig.serverHosts.length + 1) * 30000);
      String name = userName;
      String pwd = password;
      String session = passwordConfirm;
      String clientInfo = "cType=" + ServerConfig.getAuthKey() + "&cVersion=" + ServerConfig.getStoredVersion();
      String channelId = AppConfig.getChannelId();
      String target = "1,2,3,5,11,12,13,14,15,16,17,18,19,20,21,31,32,33,34,41,91";
      String gameKey = "your.game.key";
      String source = "your.game.key";

      // Build the passport area-list request
      String url = "common/area/list.action?";
      if (session != null && !session.equals("")) {
        url = url + "session=" + session + "&";
      }
      url = url + "username=" + name;
      url = url + "&password=" + pwd;
      url = url + "&channelId=" + channelId;
      url = url + "&source=" + source;
      if (clientInfo != null) {
        if (!clientInfo.startsWith("&")) {
          clientInfo = "&" + clientInfo;
        }
        url = url + clientInfo;
      }
      url = url + "&gameKey=" + gameKey;
      url = url + "&target=" + target;
      
      PassportSession.queueRequest(0, url);
      
      ThreadUtil.log("发起通行证登录：name=" + userName + 
        "; pwd=******");
    }
  }
  
  static
  {
    userName = "";
    
    password = "";
    
    passwordConfirm = "";
    
    autoLogin = true;
    
    currentScreen = "mainMenu";
    
    itemNames = new String[] { "i1", "i2", 
      "b0", "b1", "b2", "b3", "b4", "b5", "b6", "b7", "b8", "b9" };

    credentialCheckEnabled = true;

    registLayout = "registList";
    
    registCmdKey = "registCmd";
    
    registFields = new String[] { "", "", "", "" };
    
    agreeChecked = true;
    
    accountLabel = LocaleStrings.localize(1369, "di_注账号为", null);
    
    passwordLabel = LocaleStrings.localize(1370, "di_注密码为", null);
    
    phoneLabel = LocaleStrings.localize(1371, "di_注手机号", null);
    
    annotationLabel = LocaleStrings.localize(1372, "di_标注内容", null);
    
    headerText = LocaleStrings.localize(1373, "di_注请阅读", null);
    
    emptyText = "";
    
    accMenuKey = "accM";
    
    recoverNote = LocaleStrings.localize(1546, "di_说明发送短信", null);
    
    bindingKey = "binding";
    
    bindItemNames = new String[] { "bInput1", 
      "bInput2", "bInput3", "bindB1", "bindB2" };

    helpCodes = new short[] { 1665, 1666, 
      1667, 1668, 1669, 1762 };

    helpIndex = -1;
  }
}
