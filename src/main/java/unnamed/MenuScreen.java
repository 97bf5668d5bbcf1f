package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen extends HudCanvas implements Runnable {
	/** Intro text lines shown before a new game starts (loaded lazily on first use). */
	private String[] helpLines = null;

	/** Help text pages (loaded lazily on first use). */
	public String[][] textPages = null;

	/** Main menu item labels. */
	private String[] menuItems = { "\u5f00\u59cb\u6e38\u620f", "\u8bfb\u53d6\u8fdb\u5ea6", "\u97f3\u6548", "\u5e2e\u52a9",
			"\u9000\u51fa\u6e38\u620f" };

	/** Logo image shown on the title screen. */
	private Image logoImage = null;

	/** Title screen images: bottom bar, background tile, moving sprite, bottom overlay. */
	private Image[] images = null;

	/** Image drawn over the logo. */
	private Image titleImage;

	/** Current screen: 0=title, 1=intro text, 2/3=help pages. */
	private byte state = -1;

	/** Scroll offsets for the title animation and the text pages. */
	public int[] offsets;
	public Thread thread = null;
	public boolean running = false;

	/**
	 * Constructor.
	 * 
	 * @param initialState
	 *            the initial screen state
	 */
	public MenuScreen(byte initialState) {
		state = initialState;
		try {
			logoImage = Image.createImage("/logo.png");
			images = new Image[4];
			images[0] = Image.createImage("/bg0.png");
			images[1] = Image.createImage("/bg1.png");
			images[2] = Image.createImage("/p0.png");
			images[3] = Image.createImage("/cr.png");
			titleImage = Image.createImage("/ourgame.png");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// All three sprites start at y=320, the bottom of the area. offsets[0] also serves as the
		// text scroll position.
		offsets = new int[] { 320, 320, 320 };
		startLoop();
	}

	// ================================================================
	// Paint
	// ================================================================

	/** Draws the title screen. */
	private final void drawTitle(Graphics g) {
		// Background tiles
		g.setColor(0);
		g.drawRect(0, 0, getWidth(), 320);

		// Tiles stop above the bottom bar's height, so they are not drawn under the bar.
		for (int y = 0; y < 320 - images[0].getHeight(); y += images[1].getHeight()) {
			g.drawImage(images[1], (getWidth() - images[1].getWidth()) / 2, y, 20);
		}

		// Rising sprites, each at its own speed
		for (int i = 0; i < offsets.length; i++) {
			// Each sprite rises at its own speed, 4, 3 and 2 px per tick, so at 50 ms per tick
			// they reach the top after about 80, 107 and 160 ticks.
			offsets[i] -= 4 - i;
			g.drawImage(images[2], (getWidth() - 3) / 2 - 4 + i * 4, offsets[i], 20);
			// The reset comes after drawing, so a sprite is drawn once at a small negative y
			// before it jumps back to 320.
			if (offsets[i] < 0) {
				offsets[i] = 320;
			}
		}

		// Bottom decorative bar
		g.drawImage(images[0], (getWidth() - images[0].getWidth()) / 2, 320 - images[0].getHeight(), 20);
		g.drawImage(images[3], (getWidth() - images[3].getWidth()) / 2, 320 - images[3].getHeight() - 3, 20);

		// Logo
		g.setClip(0, 0, getWidth(), 320);
		g.drawImage(logoImage, (getWidth() - logoImage.getWidth()) / 2, (160 - logoImage.getHeight()) / 2, 20);

		// Menu selector
		drawButton(g, (getWidth() - 160) / 2, 188, 10, 3);

		// Overlay image, positioned relative to the logo
		g.drawImage(titleImage, (getWidth() - logoImage.getWidth()) / 2, (160 - logoImage.getHeight()) / 2 - 6, 20);
	}

	/** Draws the menu selector panel with the current item's label between two arrows. */
	public final void drawButton(Graphics g, int x, int y, int columns, int rows) {
		drawPanel(g, x, y, columns, rows);
		drawRegion(g, uiImage, x + 16 - 3, y + 16, indicatorFrames[0][0], indicatorFrames[0][1],
				indicatorFrames[0][2], indicatorFrames[0][3]);
		drawRegion(g, uiImage, x + (columns - 2) * 16 + 3, y + 16, indicatorFrames[1][0],
				indicatorFrames[1][1], indicatorFrames[1][2], indicatorFrames[1][3]);

		g.setColor(16777215);
		g.setClip(0, 0, getWidth(), 320);
		g.setFont(GameCore.font);

		// The sound item gets a suffix chosen by the sound Widget's enabled flag.
		if (frameCounter == 2) {
			// Sound toggle
			if (GameCore.getInstance().sound.enabled) {
				g.drawString(menuItems[frameCounter] + " \u5f00",
						x + (columns * 16 - g.getFont().stringWidth(menuItems[0])) / 2,
						y + 16, 20);
			} else {
				g.drawString(menuItems[frameCounter] + " \u5173",
						x + (columns * 16 - g.getFont().stringWidth(menuItems[0])) / 2,
						y + 16, 20);
			}
		} else if (frameCounter == 0) {
			g.drawString(menuItems[frameCounter],
					x + (columns * 16 - g.getFont().stringWidth(menuItems[frameCounter])) / 2,
					y + 16, 20);
		} else {
			g.drawString(menuItems[frameCounter],
					x + (columns * 16 - g.getFont().stringWidth(menuItems[frameCounter])) / 2,
					y + 16, 20);
		}
	}

	/** Draws a scrollable text page. */
	private final void drawTextPage(Graphics g, String[] lines) {
		g.setFont(GameCore.font);
		// Frame width in 16 px cells, minus the two border cells. A 240 px wide screen gives 13,
		// and the frame is drawn with 15.
		int columnCount = getWidth() / 16 - 2;

		g.setClip(0, 0, getWidth(), 320);
		g.setColor(0x134E);
		g.fillRect(0, 0, getWidth(), 320);
		g.setColor(16777215);

		// Draw scrolling text lines
		for (int i = 0; i < lines.length; i++) {
			g.drawString(lines[i], 16, offsets[0] + i * 20, 20);
		}

		// Wrap around
		if (offsets[0] < -lines.length * 20) {
			offsets[0] = 300;
		}

		// Top and bottom masks
		g.setColor(0x134E);
		// These bands hide text that scrolls under the header (0 to 20) and the footer (296 to
		// 320).
		g.fillRect(0, 0, getWidth(), 20);
		g.fillRect(0, 296, getWidth(), 24);

		drawFrame(g, 0, 0, columnCount + 2, 20);
	}

	// ================================================================
	// Canvas callbacks
	// ================================================================

	public final void paint(Graphics g) {
		try {
			g.setColor(0);
			g.fillRect(0, 0, getWidth(), 320);

			switch (state) {
			case 0:
				drawTitle(g);
				break;
			case 1:
				drawTextPage(g, helpLines);
				// The offset is decremented after drawing, so the text scrolls up 1 px per tick,
				// about 20 px per second.
				offsets[0]--;
				break;
			case 2:
			case 3:
				drawTextPage(g, textPages[frameCounter]);
				offsets[0]--;
				break;
			}
		} catch (Exception e) {
		}
	}

	public final void startLoop() {
		running = true;
		thread = new Thread(this);
		thread.start();
	}

	public final void stopLoop() {
		running = false;
		thread = null;
	}

	public final void run() {
		while (running) {
			try {
				// The 50 ms tick sets the animation speed, because paint itself advances the
				// offsets.
				Thread.sleep(50);
				// Canvas の repaint() を使用
				repaint();
			} catch (Exception e) {
			}
		}
	}

	public final void keyPressed(int keyCode) {
		int remapped = keyCode;
		if (keyCode != -6 && keyCode != -7) {
			getGameAction(keyCode);
		}

		switch (state) {
		case 0:
			selectItem(keyCode);
			break;

		case 1:
			// Any key leaves the intro.
			stopLoop();
			GameCore.getInstance().save.setState((short) 1);
			break;

		case 2:
		case 3:
			moveSelection(remapped);
			break;
		}
	}

	// ================================================================
	// Input
	// ================================================================

	private final void moveSelection(int action) {
		switch (action) {
		case -4:
		case -2:
		case 54: // Key 6
		case 56: // Key 8
			// Wraps from the last page back to the first and restarts the scroll at mid-screen.
			frameCounter = (frameCounter + 1) % textPages.length;
			offsets[0] = 160;
			return;
		case -3:
		case -1:
		case 50: // Key 2
		case 52: // Key 4
			frameCounter = (frameCounter - 1) < 0 ? textPages.length - 1 : frameCounter - 1;
			offsets[0] = 160;
			return;
		case -7: // Soft key
		case -5:
		case 53: // Center or 5
			state = 0;
			frameCounter = 0;
			break;
		}
	}

	private final void selectItem(int action) {
		switch (action) {
		case -2:
		case 56: // Down or 8
			// Wraps from the last item, index 4, back to 0. The Up case below wraps the other way.
			frameCounter = (frameCounter == menuItems.length - 1) ? 0 : frameCounter + 1;
			return;
		case -1:
		case 50: // Up or 2
			frameCounter = (frameCounter == 0) ? menuItems.length - 1 : frameCounter - 1;
			return;
		case -6: // Soft key
		case -5:
		case 53: // Center or 5
			switch (frameCounter) {
			case 0:
				if (helpLines == null) {
					helpLines = GameCore.getInstance().save.getHelpLines();
				}
				state = 1;
				// 304 is below the footer mask at 296, so the first line starts hidden and scrolls
				// into view.
				offsets[0] = 304;
				GameCore.getInstance().sound.play(3, 0);
				return;
			case 1:
				// The repaint loop is stopped before the screen changes.
				stopLoop();
				GameCore.getInstance().save.setState((short) 3);
				return;
			case 2:
				GameCore.getInstance().sound.setEnabled(!GameCore.getInstance().sound.enabled);
				GameCore.getInstance().sound.stop();
				GameCore.getInstance().sound.play(0, 0);
				return;
			case 3:
				offsets[0] = 160;
				frameCounter = 0;
				// The help pages are reloaded when absent or when exactly two pages are held.
				if (textPages == null || textPages.length == 2) {
					textPages = GameCore.getInstance().save.getPageLines();
				}
				state = 2;
				return;
			case 4:
				stopLoop();
				GameCore.getInstance().save.setState((short) -1);
				return;
			default:
				return;
			}
		}
	}

	public final void release() {
		try {
			// The loop is stopped before the images are cleared.
			stopLoop();
			logoImage = null;
			images[0] = null;
			images[1] = null;
			images[2] = null;
			images[3] = null;
			images = null;
		} catch (Exception e) {
		}
	}
}
