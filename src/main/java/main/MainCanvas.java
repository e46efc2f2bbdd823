/*
 * Runs the game's main loop on its own thread and turns MIDP key and pointer events into bit flags
 * that game code polls. The constructor publishes this canvas as the single instance, writes
 * screen size and font settings into shared helper classes, and then starts the thread. run
 * registers a GameLoop scene; each frame it updates the current GameScene, repaints, and sleeps
 * out the rest of a 40 ms budget. A key press sets a bit in both pressedKeys and heldKeys: the
 * pressedKeys bit stays until consumePressed or a reset clears it, while keyReleased drops the
 * heldKeys bit. Pointer events store the last position and a small state mask that isPointerInRect
 * reads.
 */
package main;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.EffectPlayer;
import unnamed.GameConstants;
import unnamed.GameLoop;
import unnamed.GameScene;
import unnamed.GameScreen2;
import unnamed.GameState2;
import unnamed.TextInputField;
import unnamed.TextWrapper;
import unnamed.ThreadUtil;
import unnamed.UiDraw;

/** 
 * 主Canvas,含主线程循环
 */
public final class MainCanvas extends FullCanvas implements Runnable
{
    /** 唯一实例 */
    private static MainCanvas instance = null;
    
    /** <code>instance</code>的静态访问方法 */
    public static MainCanvas getInstance()
    {
        // Returns null, after writing a debug log entry, if the constructor has not run yet.
        if (instance == null)
        {
            GameState2.debugLog("MainCanvas对象未创建，引用实例失败！");
        }
        return instance;
    }
    
    // 主线程循环标志
    private boolean running = true;
    
    /**
     * run calls quitApp on this owner once the loop ends.
     */
    private MainMIDlet midlet;
    
    /** 当前状态 */
    private static GameScene currentState = null;
    /** 指针状态 */
    private static byte pointerState;
    
    /** 指针x坐标 */
    public static int pointerX = 0;
    /** 指针y坐标 */
    public static int pointerY = 0;
    
    /** 键盘模式
     *  0普通,1全键盘字母映射为数字键 */
    public static int keypadMode;
        
    /** Graphics已获得 */
    private boolean painted;
    
    // 最近一次按键记录及时间
    private static int keyLogStateL = -1;
    /**
     * Both fields are written at the end of every keyPressed: the pressedKeys mask and
     * System.currentTimeMillis at that moment.
     */
    private static long keyLogTimeL = -1;
    // 自定义软键码
    private static int softLeftKey = -6;
    private static int softRightKey = -7;
    
    // 按下瞬间被触发的按键
    private static int pressedKeys;
    // 当前按住的按键
    private static int heldKeys;
    
    // keyLogic值参考
    // 1,2,4,8 : 上,下,左,右
    // 16,32,64 : 1,2,3
    // 128,256,512 : 4,5,6
    // 1024,2048,4096 : 7,8,9
    // 8192 : 0
    // 16384 : *
    // 32768 : #
    // 65536 : fire
    // 131072 : softLeft
    // 262144 : softRight
    private static final int keyLogUp = 1;
    /**
     * Each flag is its own bit, so several keys fit in one int; passing an OR of flags to
     * consumePressed or isHeld tests whether any of them is set.
     */
    private static final int keyLogDown = 2;
    private static final int keyLogLeftMove = 4;
    private static final int keyLogRightMove = 8;
    private static final int keyLog1 = 0x10;
    private static final int keyLog2 = 0x20;
    private static final int keyLog3 = 0x40;
    private static final int keyLog4 = 0x80;
    private static final int keyLog5 = 0x100;
    private static final int keyLog6 = 0x200;
    private static final int keyLog7 = 0x400;
    private static final int keyLog8 = 0x800;
    private static final int keyLog9 = 0x1000;
    private static final int keyLog0 = 0x2000;
    private static final int keyLogStar = 0x4000;
    private static final int keyLogPound = 0x8000;
    /**
     * keyLogFire and the four move flags are set only from getGameAction, not from a raw key code.
     */
    private static final int keyLogFire = 0x10000;
    private static final int keyLogLeft = 0x20000;
    private static final int keyLogRight = 0x40000;
    
    // 主Canvas,录入系统变量,初始化程序
    public MainCanvas(MainMIDlet midlet)
    {
        // 创建唯一实例
        instance = this;
        // instance is set before anything else, so getInstance works during the rest of setup; the
        // loop thread starts last, after all the shared settings below are in place.
        this.midlet = midlet;
        
        /* 设置全局常量 */
        
        // 数字不作为实体按键判断
        GameConstants.digitsAsActions = false;
        ThreadUtil.canvas = this;
        // 记录视窗大小
        GameConstants.screenWidth = getWidth();
        GameConstants.screenHeight = getHeight();
        // 设置文本输入所需的MIDlet和Canvas
        TextInputField.setContext(midlet, this);
        // 设置图片资源管理器参数
        EffectPlayer.start2();
        // 10 * 1024 * 1024 = 10485760 bytes is the limit passed to EffectPlayer.
        EffectPlayer.setMaxCacheBytes(1024 * 1024 * 10);
        // 设置自定义文本绘制类的字体
        UiDraw.setFont2(GameConstants.defaultFont);
        // 设置自动换行类的字体
        TextWrapper.setFont(GameConstants.defaultFont);
        // 供工具类访问本Canvas
        ThreadUtil.canvas = this;
        // 开启主线程
        (new Thread(this)).start();
    }
    
    /** 
     * 退出游戏
     */
    public final void stop()
    {
        // run checks this flag once per frame, so the current frame finishes before the loop exits
        // and calls midlet.quitApp.
        running = false;
    }
    
    /** 
     * 判断当前帧是否触发键
     * 该方法调用后自动释放触发标志
     */
    public static boolean consumePressed(int key)
    {
        // Returns true if any bit of key is set, then clears those bits, so a second call in the
        // same frame returns false. Example: with pressedKeys 0x20010 and key 0x10 it returns true
        // and leaves 0x20000.
        boolean isKeyPressedKeys = ((pressedKeys & key) > 0);
        pressedKeys &= ~key;
        return isKeyPressedKeys;
    }
    
    /** 
     * 判断当前当前按住键
     */
    public static boolean isHeld(int key)
    {
        // A heldKeys bit lasts from keyPressed to keyReleased of the same key, whereas a
        // pressedKeys bit outlives the release until it is consumed.
        if ((heldKeys & key) <= 0)
            return false;
        return true;
    }
    
    /**
     * 离开控制
     */
    public static void resetInput()
    {
        // Clears both key masks and the pointer, using -1 for the coordinates as pointerReleased
        // does.
        clearKeys();
        pointerX = -1;
        pointerY = -1;
        pointerState = 0;
    }
    
    /** 
     * 离开控制
     */
    public static void clearKeys()
    {
        // Leaves the pointer state alone; resetInput clears that too.
        pressedKeys = 0;
        heldKeys = 0;
    }
    
    /** 
     * 判断指针在方框内
     */
    public static boolean isPointerInRect(byte type, int minx, int miny, int maxx, int maxy)
    {
        // type is a mask of pointer bits: pointerPressed sets 1 and pointerDragged sets 8.
        // Example: after a press and then a drag pointerState is 9, so type 8 matches; after a
        // press alone only type 1 matches. The bounds test is ThreadUtil.isInside on the last
        // stored position.
        if ((pointerState & type) != 0)
            return pointerState != 0
                    && ThreadUtil.isInside(pointerX, pointerY, minx, miny, maxx, maxy);
        return false;
    }

    /** 
     * 主线程循环
     */
    public final void run()
    {
        // Registration happens once, on the loop thread, before the first frame.
        GameScene.register(new GameLoop());
        long sleepTime;
        // 执行线程
        while (running)
        {
            try
            {
                // Frame start time, measured against a 40 ms budget per frame.
                long startTime = System.currentTimeMillis();
                // 当前状态逻辑
                if ((currentState = GameScene.current()) != null)
                    currentState.onUpdate();
                // 刷新画面
                repaint();
                // serviceRepaints waits until the pending paint has run, so onPaint draws the
                // state that this frame's onUpdate left, and the elapsed time below includes the
                // drawing.
                serviceRepaints();
                // sleepTime is 40 minus the ms spent on update and paint. Example: 15 ms of work
                // leaves 25 ms of sleep; 50 ms gives -10, so the next frame starts at once with no
                // catch-up.
                if (// 更新画面后剩下的空闲时间
                (sleepTime = (40) - (System.currentTimeMillis() - startTime)) > 40)
                {
                    System.out.print("ffff");
                }
                // 根据空闲时间调整
                if (sleepTime > 0
                        && sleepTime <= 40)
                {
                    // 该帧等待
                    Thread.sleep(sleepTime);
                }
            }
            // 捕捉线程异常
            catch (Exception e)
            {
                // An exception is printed and the loop moves on to the next frame, so within this
                // class only stop ends the loop.
                e.printStackTrace();
            }
        }
        // Runs on the loop thread once running is false.
        midlet.quitApp();
    }

    /**
     * 绘制画面,首次调用时初始化Graphics变量
     */
    protected final void paint(Graphics g)
    {
        // 成员变量初始化,仅第一次启动该Canvas时生效
        if (!painted)
        {
            // GameScreen2 and UiDraw receive the Graphics from this first paint only; later calls
            // do not pass them the new g.
            painted = true;
            g.setFont(GameConstants.defaultFont);
            // 设置绘图工具提供给GameScreen类
            GameScreen2.setGraphics(g);
            UiDraw.setGraphics(g);
        }
        // 当前流程绘图
        if (currentState != null)
        {
            // The font is set again every frame, so each onPaint starts from the default font;
            // nothing is drawn while no scene is current.
            g.setFont(GameConstants.defaultFont);
            currentState.onPaint();
        }
    }

    /**
     * 最小化MIDP程序
     */
    protected final void hideNotify()
    {
    }

    /**
     * 最大化MIDP程序
     */
    protected final void showNotify()
    {
    }

    /**
     * 事件触发,键盘按下
     */
    protected final void keyPressed(int keyCode)
    {
        long currentTime;
        // Both soft key codes are reset on every event, so -6 and -7 are always the codes
        // compared.
        softLeftKey = -6;
        softRightKey = -7;

        // 全键盘模式
        if (keypadMode == 1)
        {
            // 重映射键盘码
            switch (keyCode)
            {
            // In full-keyboard mode the listed character codes are rewritten to digit, star or
            // pound codes, so they set the same bits as the keypad keys; unlisted codes pass
            // through unchanged.
            case 98:
                keyCode = Canvas.KEY_NUM8;
                break;
            case 102:
                keyCode = Canvas.KEY_NUM4;
                break;
            case 103:
                keyCode = Canvas.KEY_NUM5;
                break;
            case 104:
                keyCode = Canvas.KEY_NUM6;
                break;
            case 106:
                keyCode = KEY_POUND;
                break;
            case 109:
                keyCode = Canvas.KEY_NUM0;
                break;
            case 110:
                keyCode = Canvas.KEY_NUM9;
                break;
            case 114:
                keyCode = Canvas.KEY_NUM1;
                break;
            case 116:
                keyCode = Canvas.KEY_NUM2;
                break;
            case 117:
                keyCode = Canvas.KEY_STAR;
                break;
            case 118:
                keyCode = Canvas.KEY_NUM7;
                break;
            case 121:
                keyCode = Canvas.KEY_NUM3;
                break;
            default:
                break;
            }
            // The else-if chain sets at most one key bit per event, and always the same bit in
            // both masks.
            if (keyCode == softLeftKey)
            {
                pressedKeys |= keyLogLeft;
                heldKeys |= keyLogLeft;
            }
            else if (keyCode == softRightKey)
            {
                pressedKeys |= keyLogRight;
                heldKeys |= keyLogRight;
            }
            else if (keyCode == Canvas.KEY_NUM0)
            {
                pressedKeys |= keyLog0;
                heldKeys |= keyLog0;
            }
            else if (keyCode == Canvas.KEY_NUM1)
            {
                pressedKeys |= keyLog1;
                heldKeys |= keyLog1;
            }
            else if (keyCode == Canvas.KEY_NUM2)
            {
                pressedKeys |= keyLog2;
                heldKeys |= keyLog2;
            }
            else if (keyCode == Canvas.KEY_NUM3)
            {
                pressedKeys |= keyLog3;
                heldKeys |= keyLog3;
            }
            else if (keyCode == Canvas.KEY_NUM4)
            {
                pressedKeys |= keyLog4;
                heldKeys |= keyLog4;
            }
            else if (keyCode == Canvas.KEY_NUM5)
            {
                pressedKeys |= keyLog5;
                heldKeys |= keyLog5;
            }
            else if (keyCode == Canvas.KEY_NUM6)
            {
                pressedKeys |= keyLog6;
                heldKeys |= keyLog6;
            }
            else if (keyCode == Canvas.KEY_NUM7)
            {
                pressedKeys |= keyLog7;
                heldKeys |= keyLog7;
            }
            else if (keyCode == Canvas.KEY_NUM8)
            {
                pressedKeys |= keyLog8;
                heldKeys |= keyLog8;
            }
            else if (keyCode == Canvas.KEY_NUM9)
            {
                pressedKeys |= keyLog9;
                heldKeys |= keyLog9;
            }
            else if (keyCode == Canvas.KEY_STAR)
            {
                pressedKeys |= keyLogStar;
                heldKeys |= keyLogStar;
            }
            else if (keyCode == KEY_POUND)
            {
                pressedKeys |= keyLogPound;
                heldKeys |= keyLogPound;
            }
        }
        else
        {
            // Same chain as the full-keyboard branch, applied to the raw key code.
            if (keyCode == softLeftKey)
            {
                pressedKeys |= keyLogLeft;
                heldKeys |= keyLogLeft;
            }
            else if (keyCode == softRightKey)
            {
                pressedKeys |= keyLogRight;
                heldKeys |= keyLogRight;
            }
            else if (keyCode == Canvas.KEY_NUM1)
            {
                pressedKeys |= keyLog1;
                heldKeys |= keyLog1;
            }
            else if (keyCode == Canvas.KEY_NUM2)
            {
                pressedKeys |= keyLog2;
                heldKeys |= keyLog2;
            }
            else if (keyCode == Canvas.KEY_NUM3)
            {
                pressedKeys |= keyLog3;
                heldKeys |= keyLog3;
            }
            else if (keyCode == Canvas.KEY_NUM4)
            {
                pressedKeys |= keyLog4;
                heldKeys |= keyLog4;
            }
            else if (keyCode == Canvas.KEY_NUM5)
            {
                pressedKeys |= keyLog5;
                heldKeys |= keyLog5;
            }
            else if (keyCode == Canvas.KEY_NUM6)
            {
                pressedKeys |= keyLog6;
                heldKeys |= keyLog6;
            }
            else if (keyCode == Canvas.KEY_NUM7)
            {
                pressedKeys |= keyLog7;
                heldKeys |= keyLog7;
            }
            else if (keyCode == Canvas.KEY_NUM8)
            {
                pressedKeys |= keyLog8;
                heldKeys |= keyLog8;
            }
            else if (keyCode == Canvas.KEY_NUM9)
            {
                pressedKeys |= keyLog9;
                heldKeys |= keyLog9;
            }
            else if (keyCode == Canvas.KEY_NUM0)
            {
                pressedKeys |= keyLog0;
                heldKeys |= keyLog0;
            }
            else if (keyCode == Canvas.KEY_STAR)
            {
                pressedKeys |= keyLogStar;
                heldKeys |= keyLogStar;
            }
            else if (keyCode == KEY_POUND)
            {
                pressedKeys |= keyLogPound;
                heldKeys |= keyLogPound;
            }
        }
        // 高级按键
        // 数字键是否表示实体交互
        if (!GameConstants.digitsAsActions
                && keyCode >= Canvas.KEY_NUM1
                && keyCode <= Canvas.KEY_NUM9)
        {
        }
        else
        {
            // Reached for every key except KEY_NUM1 to KEY_NUM9 while digitsAsActions is false,
            // and the constructor sets it false. KEY_NUM0 lies outside that range, so it can also
            // set a move or fire bit. Example: with digitsAsActions false, KEY_NUM2 sets only
            // keyLog2.
            int action;
            // getGameAction receives the rewritten keyCode, so in full-keyboard mode a listed
            // character is mapped as the digit it became.
            if ((action = getGameAction(keyCode)) == FIRE)
            {
                pressedKeys |= keyLogFire;
                heldKeys |= keyLogFire;
            }
            else if (action == UP)
            {
                pressedKeys |= keyLogUp;
                heldKeys |= keyLogUp;
            }
            else if (action == DOWN)
            {
                pressedKeys |= keyLogDown;
                heldKeys |= keyLogDown;
            }
            else if (action == LEFT)
            {
                pressedKeys |= keyLogLeftMove;
                heldKeys |= keyLogLeftMove;
            }
            else if (action == RIGHT)
            {
                pressedKeys |= keyLogRightMove;
                heldKeys |= keyLogRightMove;
            }
        }
        // 记录按键和时间
        currentTime = System.currentTimeMillis();
        // The snapshot is taken after every bit for this event has been set.
        keyLogStateL = pressedKeys;
        keyLogTimeL = currentTime;
    }

    /**
     * 事件触发,键盘放开
     */
    protected final void keyReleased(int keyCode)
    {
        softLeftKey = -6;
        softRightKey = -7;
        // A release clears only heldKeys; a press not yet consumed stays in pressedKeys, so
        // consumePressed still sees a tap shorter than one frame.
        if (keypadMode == 1)
        {
            // 重映射键盘码
            switch (keyCode)
            {
            case 98:
                keyCode = Canvas.KEY_NUM8;
                break;
            case 102:
                keyCode = Canvas.KEY_NUM4;
                break;
            case 103:
                keyCode = Canvas.KEY_NUM5;
                break;
            case 104:
                keyCode = Canvas.KEY_NUM6;
                break;
            case 106:
                keyCode = KEY_POUND;
                break;
            case 109:
                keyCode = Canvas.KEY_NUM0;
                break;
            case 110:
                keyCode = Canvas.KEY_NUM9;
                break;
            case 114:
                keyCode = Canvas.KEY_NUM1;
                break;
            case 116:
                keyCode = Canvas.KEY_NUM2;
                break;
            case 117:
                keyCode = Canvas.KEY_STAR;
                break;
            case 118:
                keyCode = Canvas.KEY_NUM7;
                break;
            case 121:
                keyCode = Canvas.KEY_NUM3;
                break;
            default:
                break;
            }
            // The same rewrite as in keyPressed runs first, so a release clears the bit its press
            // set.
            if (keyCode == softLeftKey)
                heldKeys &= ~keyLogLeft;
            else if (keyCode == softRightKey)
                heldKeys &= ~keyLogRight;
            else if (keyCode == Canvas.KEY_NUM0)
                heldKeys &= ~keyLog0;
            else if (keyCode == Canvas.KEY_NUM1)
                heldKeys &= ~keyLog1;
            else if (keyCode == Canvas.KEY_NUM2)
                heldKeys &= ~keyLog2;
            else if (keyCode == Canvas.KEY_NUM3)
                heldKeys &= ~keyLog3;
            else if (keyCode == Canvas.KEY_NUM4)
                heldKeys &= ~keyLog4;
            else if (keyCode == Canvas.KEY_NUM5)
                heldKeys &= ~keyLog5;
            else if (keyCode == Canvas.KEY_NUM6)
                heldKeys &= ~keyLog6;
            else if (keyCode == Canvas.KEY_NUM7)
                heldKeys &= ~keyLog7;
            else if (keyCode == Canvas.KEY_NUM8)
                heldKeys &= ~keyLog8;
            else if (keyCode == Canvas.KEY_NUM9)
                heldKeys &= ~keyLog9;
            else if (keyCode == Canvas.KEY_STAR)
                heldKeys &= ~keyLogStar;
            else if (keyCode == KEY_POUND)
                heldKeys &= ~keyLogPound;
        }
        else
        {
            if (keyCode == softLeftKey)
                heldKeys &= ~keyLogLeft;
            else if (keyCode == softRightKey)
                heldKeys &= ~keyLogRight;
            else if (keyCode == Canvas.KEY_NUM1)
                heldKeys &= ~keyLog1;
            else if (keyCode == Canvas.KEY_NUM2)
                heldKeys &= ~keyLog2;
            else if (keyCode == Canvas.KEY_NUM3)
                heldKeys &= ~keyLog3;
            else if (keyCode == Canvas.KEY_NUM4)
                heldKeys &= ~keyLog4;
            else if (keyCode == Canvas.KEY_NUM5)
                heldKeys &= ~keyLog5;
            else if (keyCode == Canvas.KEY_NUM6)
                heldKeys &= ~keyLog6;
            else if (keyCode == Canvas.KEY_NUM7)
                heldKeys &= ~keyLog7;
            else if (keyCode == Canvas.KEY_NUM8)
                heldKeys &= ~keyLog8;
            else if (keyCode == Canvas.KEY_NUM9)
                heldKeys &= ~keyLog9;
            else if (keyCode == Canvas.KEY_NUM0)
                heldKeys &= ~keyLog0;
            else if (keyCode == Canvas.KEY_STAR)
                heldKeys &= ~keyLogStar;
            else if (keyCode == KEY_POUND)
                heldKeys &= ~keyLogPound;
        }
        // 高级按键
        // 数字键是否表示实体交互
        if (!GameConstants.digitsAsActions
                && keyCode >= Canvas.KEY_NUM1
                && keyCode <= Canvas.KEY_NUM9)
            return;
        // The early return for KEY_NUM1 to KEY_NUM9 mirrors keyPressed, so no move bit is cleared
        // that the press never set.
        int action;
        if ((action = getGameAction(keyCode)) == FIRE)
            heldKeys &= ~keyLogFire;
        else if (action == UP)
            heldKeys &= ~keyLogUp;
        else if (action == DOWN)
            heldKeys &= ~keyLogDown;
        else if (action == LEFT)
            heldKeys &= ~keyLogLeftMove;
        else if (action == RIGHT)
            heldKeys &= ~keyLogRightMove;
    }

    /** 
     * 事件触发,指针按下
     */
    protected final void pointerPressed(int x, int y)
    {
        pointerX = x;
        pointerY = y;
        // Bits are OR-ed in, so a press followed by drags keeps bit 1 and adds 8.
        pointerState |= 1;
    }

    /** 
     * 事件触发,指针松开
     */
    protected final void pointerReleased(int x, int y)
    {
        // A release clears every pointer bit and sets the position to -1, -1.
        pointerX = -1;
        pointerY = -1;
        pointerState = 0;
    }

    /** 
     * 事件触发,指针拖动
     */
    protected final void pointerDragged(int x, int y)
    {
        // Each drag updates the position; bit 8 stays set until release.
        pointerX = x;
        pointerY = y;
        pointerState |= 8;
    }
}
