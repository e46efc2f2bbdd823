/*
 * Global settings shared across the game: whether digit keys also count as game actions, the
 * screen size that MainCanvas overwrites, and the default small proportional font.
 */
package unnamed;

import javax.microedition.lcdui.Font;

/**
 * 全局游戏变量
 */
public final class GameConstants
{
    public static boolean busy = false;
    
    /** 数字键是否也按方向键等游戏动作判断 */
    public static boolean digitsAsActions = true;
    
    /** 视窗大小(刷新后) */
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    
    /** 默认绘图字体 */
    public static final Font defaultFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
}
