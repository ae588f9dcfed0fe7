package game;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.HG;

/**
 * The MIDP {@link Canvas} subclass that hosts the game.
 *
 * <p>All rendering is delegated to {@link HG#render(Graphics)}, and all
 * input events are forwarded to the corresponding {@link HG} static handlers
 * ({@link HG#keyEvent}, {@link HG#pointerEvent}).  The canvas itself
 * contains no game logic.
 *
 * <p>Pointer event handlers sleep for 8&nbsp;ms after forwarding each event.
 *
 * <p>Full-screen mode is always requested in the constructor.
 *
 * <p>Lifecycle notifications:
 * <ul>
 *   <li>{@link #hideNotify()} - forwards to the MIDlet's
 *     {@code pauseApp()}.</li>
 *   <li>{@link #showNotify()} - passes the current canvas size to
 *     {@link HG#resize(int, int)}.</li>
 * </ul>
 */
public class GameCanvas extends Canvas {


    /**
     * Constructs the canvas and requests full-screen mode.
     */
    public GameCanvas() {
        // Full-screen is requested before the canvas is shown, so the sizes later passed to
        // HG.resize describe the whole display rather than the area left around a title or
        // commands.
        setFullScreenMode(true);
    }

    /**
     * Draws the current frame by delegating to {@link HG#render(Graphics)}.
     *
     * @param g
     *            the graphics context to draw into
     */
    public void paint(Graphics g) {
        HG.render(g);
    }

    /**
     * Forwards key-down events to {@link HG#keyEvent}.
     *
     * @param keyCode
     *            the platform key code
     */
    protected void keyPressed(int keyCode) {
        HG.keyEvent(keyCode, true);
    }

    /**
     * Forwards key-up events to {@link HG#keyEvent}.
     *
     * @param keyCode
     *            the platform key code
     */
    protected void keyReleased(int keyCode) {
        HG.keyEvent(keyCode, false);
    }

    /** Forwards a touch-down to {@link HG#pointerEvent} (type&nbsp;2). */
    protected void pointerPressed(int x, int y) {
        HG.pointerEvent(x, y, 2);
        try {
            // Each pointer handler blocks the event thread for 8 ms after forwarding, which spaces
            // out successive pointer events. Any exception from the sleep, interruption included,
            // is swallowed so the handler always returns normally.
            Thread.sleep(8);
        } catch (Exception e) {
        }
    }

    /** Forwards a touch-up to {@link HG#pointerEvent} (type&nbsp;1). */
    protected void pointerReleased(int x, int y) {
        HG.pointerEvent(x, y, 1);
        try {
            Thread.sleep(8);
        } catch (Exception e) {
        }
    }

    /** Forwards a touch-drag to {@link HG#pointerEvent} (type&nbsp;3). */
    protected void pointerDragged(int x, int y) {
        HG.pointerEvent(x, y, 3);
        try {
            Thread.sleep(8);
        } catch (Exception e) {
        }
    }

    /**
     * Called when the canvas is hidden.
     * Forwards to the MIDlet's {@code pauseApp()}.
     */
    protected void hideNotify() {
        // Every hide pauses the game, whatever made the canvas lose the display.
        HG.midlet.pauseApp();
    }

    /**
     * Called when the canvas becomes visible again.
     * Passes the current canvas size to {@link HG#resize(int, int)}.
     */
    protected void showNotify() {
        // The size is sent again on every show, so HG works from the current dimensions even if
        // they changed while the canvas was hidden.
        HG.resize(getWidth(), getHeight());
    }

    /**
     * Called when the canvas is resized by the platform.
     * Forwards to {@link HG#resize(int, int)}.
     *
     * @param w
     *            new canvas width in pixels
     * @param h
     *            new canvas height in pixels
     */
    protected void sizeChanged(int w, int h) {
        HG.resize(w, h);
    }

}
