/*
 * Starts the game: the constructor builds the canvas, and startApp shows it and starts a thread.
 * The thread repaints every 64 ms while the canvas asks for redraws, until the canvas requests
 * quit, then ends the MIDlet.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class PharaohTreasure extends MIDlet implements Runnable {
    Display display = Display.getDisplay(this);
    static TreasureCanvas gameView;

    private static Thread gameThread;
    public PharaohTreasure() {
        gameView = new TreasureCanvas(this);

    }
    public void run() {
        try {
            do {
                if(gameView.redrawNeeded){
                    Thread.sleep(64);
                    gameView.repaint();
                    System.gc();
                }
            } while(!gameView.quitRequested);

            // Once quit is requested, destroyApp is called before notifyDestroyed tells the
            // platform the MIDlet has ended.
            destroyApp(false);
            notifyDestroyed();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    public void destroyApp(boolean unconditional) {}
    public void pauseApp() {}
    public void startApp() {
        display.setCurrent(gameView);
        gameThread = new Thread(this);
        gameThread.start();
    }
}
