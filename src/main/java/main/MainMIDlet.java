/*
 * MIDlet that creates the one MainCanvas on its first startApp and shows it; later startApp calls
 * only show the existing canvas again. quitApp runs destroyApp and then notifyDestroyed.
 */
package main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class MainMIDlet extends MIDlet
{
    private MainCanvas mainCanvas;
    // 唯一实例
    private static MainMIDlet app;
    
    /**
     * 获取唯一实例
     */
    public static MainMIDlet instance()
    {
        return app;
    }
    
    /**
     *  获取主Canvas
     */
    public MainCanvas getMainCanvas()
    {
        return mainCanvas;
    }
    
    /**
     *  启动程序,在第一次加载和RESTART该模组的时候调用  
     */
    public void startApp()
    {
        // 第一次加载
        if (app == null)
        {
            // app serves as the first-load flag, so a restart does not build a second canvas or a
            // second loop thread.
            app = this;
            mainCanvas = new MainCanvas(this);
        }
        // 当前显示Canvas
        Display.getDisplay(this).setCurrent(mainCanvas);
    }
    
    public void start()
    {
        try
        {
            // Any exception from startApp is printed here rather than passed on.
            startApp();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /** 
     * 暂停运行,在停止模块时调用
     */
    protected void pauseApp()
    {
    }
    
    /** 
     * 退出游戏
     */
    public void quitApp()
    {
        try
        {
            // A MIDletStateChangeException from destroyApp is ignored, and notifyDestroyed runs
            // anyway.
            destroyApp(true);
        }
        catch (MIDletStateChangeException e)
        {
        }
        notifyDestroyed();
    }
    
    /** 
     * 结束程序
     */
    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException
    {
    }
}
