/*
 * Shows a full-screen splash and then a loading bar, both timed by a background thread, and then
 * hands control on. The constructor loads the images and starts the thread. The thread repaints
 * and sleeps 1.2 s per loadingStage until the stage reaches 0, and paint shows the centred
 * mnetLogo only while the stage is above 1. It then widens loadingProgress by 10 pixels every 200
 * ms until it reaches the loadingLogo width, and paint fills a bar of that width behind the logo.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LoadingScreen extends Canvas {
  private Image loadingLogo;
  private Image mnetLogo;
  private int loadingStage = 2;
  public int loadingProgress = 0;

  public LoadingScreen() {
    ((Canvas)this).setFullScreenMode(true);
    
    try {
      this.loadingLogo = Image.createImage("/loading_logo.png");
      Image.createImage("/bbox50.png");
      this.mnetLogo = Image.createImage("/mnet.png");
    } catch (Exception e) {
	    e.printStackTrace();
    }
    
    this.startLoading();
  }

  public final void startLoading() {
    (new Thread(){
    	   private final LoadingScreen screen;
    	   {
    	      this.screen = LoadingScreen.this;
    	   }
    	   public final void run() {
    	      try {
    	         try {
    	            ((Canvas)this.screen).repaint();

    	            while(LoadingScreen.getStage(this.screen) > 0) {
    	               ((Canvas)this.screen).repaint();
    	               Thread.sleep(1200L);
    	               LoadingScreen.decrementStage(this.screen);
    	            }

    	            while(this.screen.loadingProgress < LoadingScreen.getLoadingImage(this.screen).getWidth()) {
    	               ((Canvas)this.screen).repaint();
    	               Thread.sleep(200L);
    	               this.screen.loadingProgress += 10;
    	            }
    	         } catch (Exception e) {
    	        	 e.printStackTrace();
    	         }
    	         return;
    	      } finally {
    	         // Runs whether the steps finish or throw, so the save state is set to 0 in both
    	         // cases.
    	         GameCore.getInstance().save.setState((short)0);
    	      }
    }}).start();
  }

  public final void paint(Graphics g) {
    if (this.loadingStage > 1) {
      g.setColor(0xffffff);
      g.fillRect(0, 0, this.getWidth(), this.getHeight());
      g.drawImage(this.mnetLogo, (this.getWidth() - this.mnetLogo.getWidth()) / 2,
           (this.getHeight() - this.mnetLogo.getHeight()) / 2, 20);
    } else {
      g.setColor(0xffffff);
      g.fillRect(0, 0, this.getWidth(), this.getHeight());
      g.setColor(10340863);
      // The thread stops at or past the logo width because it adds 10 at a time: for a 125-pixel
      // logo it ends at 130, which is clamped here to 125.
      if (this.loadingProgress > this.loadingLogo.getWidth()) {
         this.loadingProgress = this.loadingLogo.getWidth();
      }

      g.fillRect((this.getWidth() - this.loadingLogo.getWidth()) / 2, (this.getHeight() - this.loadingLogo.getHeight()) / 2, this.loadingProgress, this.loadingLogo.getHeight());
      g.drawImage(this.loadingLogo, (this.getWidth() - this.loadingLogo.getWidth()) / 2, (this.getHeight() - this.loadingLogo.getHeight()) / 2, 20);
   }
  }

  public static final int getStage(LoadingScreen p) {
     return p.loadingStage;
  }

  public static final int decrementStage(LoadingScreen p) {
     // Returns the stage as it was before the decrement.
     return p.loadingStage--;
  }

  public static final Image getLoadingImage(LoadingScreen p) {
     return p.loadingLogo;
  }
}
