/*
 * Shows a splash sequence driven by a background thread: the constructor loads a logo and a
 * loading image, then starts the thread. The thread repaints on a timer, first counting countdown
 * down and then growing progress, which paint draws as a bar filling behind the loading image.
 * paint reads the same two fields the thread changes. When the thread ends, normally or through an
 * exception, it sets the GameCore save state to 0.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoadingCanvas extends Canvas
{
    private Image loadingLogo;
    /**
     * Counts down from 2, once every 1200 ms; the logo shows only while it is above 1, which is
     * the first 1200 ms.
     */
    private int countdown;
    private Image logo;
    /**
     * Width in pixels of the bar; it grows by 10 every 200 ms until it reaches the loading image's
     * width, so a 100-pixel image takes 10 steps, or 2 seconds.
     */
    public int progress;

    public LoadingCanvas()
    {
        this.progress = 0;
        this.countdown = 2;
        this.setFullScreenMode(true);
        try
        {
            this.loadingLogo = Image.createImage("/loading_logo.png");
            this.logo = Image.createImage("/mnet.png");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        this.startAnimation();
    }

    public final void startAnimation()
    {

        new Thread()
        {
            // Set to the enclosing canvas by the instance initializer below.
            private final LoadingCanvas canvas;

            public final void run()
            {
                try
                {
                    try
                    {
                        canvas.repaint();
                        while (canvas.countdown > 0)
                        {
                            canvas.repaint();
                            Thread.sleep(1200L);
                            canvas.countdown--;
                        }
                        // If loadingLogo failed to load, getWidth throws here; the catch and the
                        // finally still let the game go on.
                        while (canvas.progress < canvas.loadingLogo.getWidth())
                        {
                            canvas.repaint();
                            Thread.sleep(200L);
                            canvas.progress += 10;
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                } finally
                {
                    // loading is over (or failed): hand control on to the game
                    GameCore.getInstance().save.setState((short) 0);
                }
            }

            {
                this.canvas = LoadingCanvas.this;
            }
        }.start();
    }

    public final void paint(Graphics g)
    {
        g.setColor(0xffffff);
        // The screen is drawn to a fixed height of 320 pixels (0x140), not to getHeight().
        g.fillRect(0, 0, this.getWidth(), 0x140);
        if (this.countdown > 1)
        {
            g.drawImage(this.logo, (this.getWidth() - this.logo.getWidth()) / 2, ((0x140 - this.logo.getHeight()) / 2),
                    16 + 4);
            return;
        }
        g.setColor(0xffffff);
        g.fillRect(0, 0, this.getWidth(), 0x140);
        g.setColor(0x9dc9ff);
        // progress can overshoot when the image width is not a multiple of 10, so it is clamped
        // before the bar is drawn.
        if (this.progress > this.loadingLogo.getWidth())
        {
            this.progress = this.loadingLogo.getWidth();
        }
        g.fillRect((this.getWidth() - this.loadingLogo.getWidth()) / 2, (0x140 - this.loadingLogo.getHeight()) / 2,
                this.progress, this.loadingLogo.getHeight());
        g.drawImage(this.loadingLogo, (this.getWidth() - this.loadingLogo.getWidth()) / 2,
                ((0x140 - this.loadingLogo.getHeight()) / 2), 16 + 4);
    }
}
