/*
 * Runs the battle screen of a turn-based tactics game from a worker thread that start() launches.
 * Each loop pass acts on the state byte: it advances the enemy turn, moves the camera, plays stage
 * dialogue or ends the stage. It then waits on this object's monitor until paint() calls
 * notifyAll, and sleeps so a pass lasts about 60 ms. Key events are routed by state, either to the
 * battlefield or to the local menu handlers. setState resets the shared selection before
 * switching, and runEnemyTurn calls checkStageEnd after each enemy unit acts, which checks the
 * per-stage win and loss rules. The class also writes save records and shows a paid-stage prompt
 * whose confirmation sends an SMS on its own thread.
 */
package unnamed;

import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class GameScreen extends HudCanvas implements Runnable {
   /**
    * Round menu: index 0 ends the player turn, 1 saves units and 2 leaves to the main menu, as
    * handled in handleMenuKey.
    */
   private static final String[] roundMenuItems = {"回合结束", "储存", "返回主菜单"};
   /**
    * End-of-stage menu: index 0 loads the next stage, 1 saves the stage code and 2 leaves, as
    * handled in handleStageKey.
    */
   private static final String[] endMenuItems = {"下一关", "储存", "返回主菜单"};
   /**
    * Indexed by battlefield.menuItemNum in the action menu; entry 1 is also shown while selecting
    * a target in state 9.
    */
   private static final String[] actionLabels = {"[移动]", "[攻击]", "[魔法]"};
   public BattleAi gameLogic;
   public BattleField battlefield;
   public int stage;
   /**
    * One cursor shared by every menu and by the dialogue, where it counts shown lines; setState
    * and loadLevel reset it to 0.
    */
   private int selected;
   /**
    * Screen state: -1 enemy turn, 1 player turn, 10 and 15 stage dialogue, 12 end menu, 11 and 13
    * end the loop, 16 purchase prompt, 17 sending.
    */
   public byte state = 0;
   /**
    * Set while the turn banner plays in state 1, so the camera centres on the first ally of typeId
    * 1 once, after the banner ends.
    */
   private boolean selectPending = false;
   /**
    * Holds a start time, then is overwritten with the elapsed milliseconds to size the next sleep.
    */
   private long frameStart = 0L;
   private Thread thread = null;
   private boolean running = false;
   /**
    * Columns of 16-pixel tiles that cover the width, rounded up, as computed at the start of
    * run().
    */
   public int tileColumns = 0;
   public String[][] dialogLines = null;
   public Font font;
   public StringBuffer textBuffer;
   private boolean syncPending;
   /**
    * Ally index stepped by the 0 key in state 1; it wraps modulo the ally count.
    */
   public int cycleIndex;
   /**
    * Set after a save from a menu so drawMenu marks item 1 as done; setState clears it.
    */
   public boolean resultShown;
   public Random random;
   public AttackAnimation animation;
   /**
    * Objective tile drawn in state 1; isStageWon sets it for stages with a target cell, and -1
    * means none.
    */
   private byte highlightCol;
   private byte highlightRow;

   public GameScreen() {
      this.font = GameCore.font;
      this.textBuffer = new StringBuffer();
      this.syncPending = false;
      this.cycleIndex = 0;
      this.resultShown = false;
      this.random = new Random();
      this.highlightCol = -1;
      this.highlightRow = -1;
   }

   public final void start() {
      if (this.thread == null) {
         this.running = true;
         this.thread = new Thread(this);
         this.thread.start();
      }

   }

   public final void stop() {
      this.running = false;
      this.thread = null;
   }

   public final void run() {
      // Ceiling division: a width of 240 gives 15 columns, 241 gives 16.
      this.tileColumns = this.getWidth() % 16 > 0 ? this.getWidth() / 16 + 1 : this.getWidth() / 16;
      boolean finished = false;

      while(this.running) {
         long loopStart = System.currentTimeMillis();
         // The whole frame holds this monitor so that wait() below releases it for paint(), whose
         // trailing notifyAll wakes this thread once a frame has been drawn.
         synchronized(this) {
            this.frameStart = System.currentTimeMillis();

            try {
               if (this.syncPending) {
                  this.waitForTurn();
               }

               this.battlefield.toggleShowButton();
               switch(this.state) {
               case -1:
                  // The banner must finish first; the enemy turn then runs to completion on this
                  // thread before the state changes.
                  if (this.bannerIndex >= 0) {
                     this.repaint();
                  } else {
                     this.runEnemyTurn();
                     // runEnemyTurn leaves state 11 or 15 when a stage ends mid-turn; only
                     // otherwise does control return to the player.
                     if (this.state != 11 && this.state != 15) {
                        this.bannerIndex = 1;
                        this.setState((byte)1);
                        GameCore.getInstance().sound.play(1, 0);
                     }

                     this.battlefield.refreshUnits();
                     this.repaint();
                  }
                  break;
               case 0:
               // These states repaint only from key handlers, so the wait below blocks until a key
               // arrives.
               case 5:
               case 8:
                  break;
               case 1:
                  if (this.bannerIndex >= 0) {
                     this.repaint();
                     this.selectPending = true;
                  } else {
                     int index;
                     if (this.selectPending) {
                        // Scans for the first ally whose typeId is 1; if there is none, index
                        // equals the array length and the camera is left alone.
                        for(index = 0; index < this.battlefield.allies.length && this.battlefield.allies[index].typeId != 1; ++index) {
                        }

                        if (index < this.battlefield.allies.length) {
                           this.battlefield.centerOn(this.battlefield.allies[index]);
                        }

                        this.selectPending = false;
                     }

                     this.battlefield.move();
                     this.repaint();
                  }
                  break;
               case 2:
               case 14:
                  this.repaint();
                  break;
               case 3:
                  this.repaint();
                  break;
               case 4:
                  this.repaint();
                  break;
               case 6:
                  this.repaint();
                  break;
               case 7:
                  this.repaint();
                  break;
               case 9:
                  this.repaint();
                  break;
               case 10:
                  if (this.bannerIndex >= 0) {
                     this.repaint();
                  } else {
                     // Blocks in loadLevel until the intro dialogue has been read, then moves to
                     // state 1.
                     this.loadLevel(true);
                     this.repaint();
                  }
                  break;
               case 11:
                  if (this.bannerIndex >= 0) {
                     this.repaint();
                  } else {
                     // Leaving the loop makes run() call finishGame.
                     finished = true;
                  }
                  break;
               case 12:
                  if (this.bannerIndex >= 0) {
                     this.repaint();
                  }
                  break;
               case 13:
                  if (this.bannerIndex >= 0) {
                     this.repaint();
                  } else {
                     finished = true;
                  }
                  break;
               case 15:
                  if (this.bannerIndex >= 0) {
                     this.repaint();
                  } else {
                     // Outro dialogue; loadLevel then picks the end menu or, after stage 9, state
                     // 13.
                     this.loadLevel(false);
                     this.repaint();
                  }
                  break;
               default:
                  this.repaint();
               }

               if (finished) {
                  break;
               }

               // Resumes only after paint() notifies, which ties each loop pass to one drawn
               // frame.
               this.wait();
               this.frameStart = System.currentTimeMillis() - this.frameStart;
               // Pads the pass to about 60 ms, counting the state work as well: a pass that took
               // 15 ms sleeps 45 ms, and never less than 2 ms.
               Thread.sleep(Math.max(2L, 60L - this.frameStart));
               // The attack animation gets an extra 20 ms per frame.
               if (this.state == 7) {
                  Thread.sleep(20L);
               }
            } catch (Exception e) {
               e.printStackTrace();
            }
         }

         // A stalled frame releases any held scroll keys
         if (System.currentTimeMillis() - loopStart > 2000L) {
            this.battlefield.scrollUp = false;
            this.battlefield.scrollDown = false;
            this.battlefield.scrollLeft = false;
            this.battlefield.scrollRight = false;
         }
      }

      // Only the two terminal states clean up; a stop() that ends the loop in any other state
      // leaves the stage untouched.
      if (this.state == 11 || this.state == 13) {
         this.finishGame();
      }

   }

   /**
    * Runs on the game thread while it holds the monitor. Each key press in state 10 or 15
    * increments selected and repaints, paint() notifies, and the loop exits once every dialogue
    * row has been passed. The finally block picks the next state even when the text is null or
    * loading throws.
    */
   public final void loadLevel(boolean intro) {
      try {
         try {
            this.selected = 0;
            // Row 0 holds the title; later rows are either {side flag, portrait id, text} or a
            // single text string.
            this.dialogLines = GameCore.getInstance().save.getTexts(this.stage, intro);
            if (this.dialogLines != null) {
               this.repaint();

               while(this.selected < this.dialogLines.length) {
                  this.wait();
               }
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      } finally {
         if (intro) {
            this.setState((byte)1);
            this.bannerIndex = 1;
            GameCore.getInstance().sound.play(1, 0);
         } else if (this.stage == 9) {
            this.bannerIndex = 5;
            this.setState((byte)13);
            GameCore.getInstance().sound.play(5, 0);
         } else {
            this.setState((byte)12);
         }

         // Clearing the text stops drawDialog from drawing it on later frames.
         this.dialogLines = null;
      }

   }

   public final void drawDialog(Graphics graphics) {
      if (this.dialogLines != null) {
         if (this.selected < this.dialogLines.length) {
            graphics.setFont(this.font);
            // Characters per line, assuming glyphs roughly as wide as the font is tall: a width of
            // 240 and height of 16 gives 13.
            int charsPerLine = this.getWidth() / defaultFont.getHeight() - 2;
            String text = "";
            drawPanel(graphics, 0, 0, this.getWidth() / 16, 21);
            graphics.setClip(0, 0, this.getWidth(), 320);
            graphics.setColor(16777215);
            graphics.drawString(this.dialogLines[0][0], 16, 20, 20);
            // While selected is 0 only the title shows; the first key press reveals row 1.
            if (this.dialogLines.length > 1 && this.selected != 0) {
               if (this.dialogLines[this.selected].length > 1) {
                  // A first field of "0" draws the portrait and name with the true flag, and any
                  // other value with false.
                  if (this.dialogLines[this.selected][0].equals("0")) {
                     Tile.drawPortrait(graphics, 16, 40, Byte.parseByte(this.dialogLines[this.selected][1]), true);
                     graphics.setClip(0, 0, this.getWidth(), 320);
                     graphics.drawString(this.gameLogic.getUnitName(Byte.parseByte(this.dialogLines[this.selected][1]), true), 32, 40, 20);
                  } else {
                     Tile.drawPortrait(graphics, 16, 40, Byte.parseByte(this.dialogLines[this.selected][1]), false);
                     graphics.setClip(0, 0, this.getWidth(), 320);
                     graphics.drawString(this.gameLogic.getUnitName(Byte.parseByte(this.dialogLines[this.selected][1]), false), 32, 40, 20);
                  }

                  text = this.dialogLines[this.selected][2];
               } else {
                  text = this.dialogLines[this.selected][0];
               }

               char[] lineChars = new char[charsPerLine];

               // Fixed-width chunking: line L shows characters L*n to L*n+n-1. Indexes past the
               // end throw and are padded with spaces, and all 20 lines are drawn every time.
               for(int line = 0; line < 20; ++line) {
                  for(int column = 0; column < lineChars.length; ++column) {
                     try {
                        lineChars[column] = text.charAt(line * charsPerLine + column);
                     } catch (Exception e) {
                        lineChars[column] = ' ';
                     }
                  }

                  graphics.drawString(new String(lineChars), 16, 60 + line * 20, 20);
               }

            }
         }
      }
   }

   /**
    * Clears the objective tile and loads the following stage; only a successful load starts its
    * intro dialogue.
    */
   public final void nextStage() {
      this.highlightCol = -1;
      this.highlightRow = -1;
      ++this.stage;
      if (GameCore.getInstance().loadStage(this.stage)) {
         this.enterMenu();
      }

   }

   public final void continueGame() {
      this.highlightCol = -1;
      this.highlightRow = -1;
      // A restored save resumes straight into the player turn with its banner and music.
      if (GameCore.getInstance().restoreSave()) {
         GameCore.getInstance().sound.play(1, 0);
         this.bannerIndex = 1;
         this.setState((byte)1);
      }

   }

   /**
    * Banner 0 plus state 10 makes run() play the intro dialogue after the banner ends.
    */
   private final void enterMenu() {
      GameCore.getInstance().sound.play(3, 0);
      this.bannerIndex = 0;
      this.setState((byte)10);
   }

   /**
    * Synchronized with the game loop. The notifyAll at the end runs even when drawing throws,
    * because run(), loadLevel and runEnemyTurn all wait for it.
    */
   public final synchronized void paint(Graphics graphics) {
      try {
         graphics.setColor(0);
         switch(this.state) {
         case -1:
            if (this.bannerIndex != -1) {
               this.battlefield.paint(graphics);
               this.drawStatusBar(graphics);
               this.playBannerAnimation(graphics);
               break;
            }

            // Most states fill 320 pixels of height directly, while getHeight() below reports 271.
            graphics.fillRect(0, 0, this.getWidth(), 320);
            this.battlefield.paint(graphics);
            this.drawStatusBar(graphics);
            break;
         case 1:
            graphics.fillRect(0, 0, this.getWidth(), 320);
            this.battlefield.paint(graphics);
            if (this.highlightCol >= 0 && this.highlightRow >= 0) {
               this.battlefield.drawTileAt(graphics, this.highlightCol, this.highlightRow);
            }

            if (this.bannerIndex != -1) {
               this.playBannerAnimation(graphics);
            }

            this.drawStatusBar(graphics);
            break;
         case 2:
         case 14:
            graphics.fillRect(0, 0, this.getWidth(), 320);
            this.battlefield.drawActionMenu(graphics);
            this.drawStatusBar(graphics);
            break;
         case 3:
            graphics.fillRect(0, 0, this.getWidth(), 320);
            this.battlefield.paintMoveMap(graphics);
            this.drawStatusBar(graphics);
            break;
         case 4:
            graphics.fillRect(0, 0, this.getWidth(), 320);
            this.battlefield.drawRangeState(graphics);
            this.drawStatusBar(graphics);
            break;
         case 5:
            this.drawMenu(graphics, (String[])null);
            break;
         case 6:
            this.battlefield.drawAttackState(graphics);
            this.drawStatusBar(graphics);
            break;
         case 7:
            this.battlefield.paintAnimation(graphics);
            this.drawStatusBar(graphics);
            break;
         case 8:
            this.drawMenu(graphics, roundMenuItems);
            break;
         case 9:
            graphics.fillRect(0, 0, this.getWidth(), 320);
            this.battlefield.paintForSelecting(graphics);
            this.drawStatusBar(graphics);
            break;
         case 10:
         case 15:
            graphics.fillRect(0, 0, this.getWidth(), 320);
            this.battlefield.paint(graphics);
            this.drawStatusBar(graphics);
            if (this.bannerIndex != -1) {
               this.playBannerAnimation(graphics);
               break;
            }

            this.drawDialog(graphics);
            break;
         case 11:
            graphics.fillRect(0, 0, this.getWidth(), 320);
            this.battlefield.paint(graphics);
            if (this.bannerIndex != -1) {
               this.battlefield.paint(graphics);
               this.drawStatusBar(graphics);
               this.playBannerAnimation(graphics);
            }
            break;
         case 12:
            this.battlefield.paint(graphics);
            if (this.bannerIndex != -1) {
               this.battlefield.paint(graphics);
               this.drawStatusBar(graphics);
               this.playBannerAnimation(graphics);
               break;
            }

            this.drawMenu(graphics, endMenuItems);
            break;
         case 13:
            graphics.fillRect(0, 0, this.getWidth(), 320);
            this.battlefield.paint(graphics);
            if (this.bannerIndex != -1) {
               this.battlefield.paint(graphics);
               this.drawStatusBar(graphics);
               this.playBannerAnimation(graphics);
            }
            break;
         case 16:
            // Purchase prompt for the paid stages
            graphics.fillRect(0, 0, this.getWidth(), super.getHeight());
            graphics.setColor(16777215);
            int softKeyX = 5;
            int softKeyY = super.getHeight() - this.font.getHeight() - 6;
            if (this.stage == 2) {
               this.drawWrappedText(graphics, "2-4关内容需要用短信付费订购，费用为2元，按确定键进行订购。");
            } else if (this.stage == 5) {
               this.drawWrappedText(graphics, "5-7关内容需要用短信付费订购，费用为2元，按确定键进行订购。");
            } else if (this.stage == 8) {
               this.drawWrappedText(graphics, "8关以后内容需要用短信付费订购，费用为2元，按确定键进行订购。");
            }

            graphics.drawString("确定", softKeyX, softKeyY, 20);
            graphics.drawString("取消", this.getWidth() - 5 - this.font.stringWidth("取消"), softKeyY, 20);
            break;
         case 17:
            graphics.fillRect(0, 0, this.getWidth(), super.getHeight());
            graphics.setColor(16777215);
            this.drawWrappedText(graphics, "短信发送中，请稍候。");
            break;
         default:
            break;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      this.notifyAll();
   }

   /**
    * A null items array draws the spell menu from the cursor unit's spellIds. The panel is 10
    * tiles (160 px) wide and count+3 tiles tall, centred: three items give 6 rows, top =
    * (320-96)/2 = 112, and item i sits at top+(i+1)*20.
    */
   public final void drawMenu(Graphics graphics, String[] items) {
      graphics.setFont(this.font);
      int[] spellIds = null;
      int count;
      if (items == null) {
         spellIds = this.battlefield.getCursorUnit().spellIds;
         count = spellIds.length;
      } else {
         count = items.length;
      }

      int rows = count + 3;
      int left = (this.getWidth() - 160) / 2;
      int top = (320 - rows * 16) / 2;
      drawPanel(graphics, left, top, 10, rows);
      // Left and right cursor markers are placed on the row of the current selection.
      drawRegion(graphics, uiImage, left + 16 - 3, top + (this.selected + 1) * 20, indicatorFrames[0][0], indicatorFrames[0][1], indicatorFrames[0][2], indicatorFrames[0][3]);
      drawRegion(graphics, uiImage, left + 128 + 3, top + (this.selected + 1) * 20, indicatorFrames[1][0], indicatorFrames[1][1], indicatorFrames[1][2], indicatorFrames[1][3]);
      graphics.setColor(16777215);
      graphics.setClip(0, 0, this.getWidth(), 320);

      for(int index = 0; index < count; ++index) {
         if (items != null) {
            graphics.drawString(items[index], (this.getWidth() - graphics.getFont().stringWidth(items[index])) / 2, top + (index + 1) * 20, 20);
         } else {
            graphics.drawString(BattleAi.skillNames[spellIds[index]], (this.getWidth() - graphics.getFont().stringWidth(BattleAi.skillNames[spellIds[index]])) / 2, top + (index + 1) * 20, 20);
         }
      }

      // After a save, item 1 is redrawn with a completion suffix.
      if (this.resultShown && items != null) {
         graphics.drawString(new StringBuffer().append(items[1]).append(" 完").toString(), (this.getWidth() - graphics.getFont().stringWidth(items[1])) / 2, top + 40, 20);
      }

   }

   public final void drawStatusBar(Graphics graphics) {
      // The header panel spans tileColumns tiles and is centred, starting at y 262.
      drawHeaderPanel(graphics, (this.getWidth() - this.tileColumns * 16) / 2, 262, this.tileColumns);
      graphics.setColor(16777215);
      graphics.setFont(this.font);
      switch(this.state) {
      // During an attack animation the attacker and target are sorted onto the player (right) or
      // enemy (left) card by isPlayer; the target is skipped when action is 10.
      case 7:
         Tile2 playerCell = null;
         Tile2 enemyCell = null;
         if (this.gameLogic.attacker.unit != null) {
            if (this.gameLogic.attacker.unit.isPlayer) {
               playerCell = this.gameLogic.attacker;
            } else {
               enemyCell = this.gameLogic.attacker;
            }
         }

         if (this.gameLogic.action != 10 && this.gameLogic.target.unit != null) {
            if (this.gameLogic.target.unit.isPlayer) {
               playerCell = this.gameLogic.target;
            } else {
               enemyCell = this.gameLogic.target;
            }
         }

         this.drawUnitCards(graphics, playerCell, enemyCell);
         break;
      default:
         // Outside animations the focused tile decides: a unit shows its card, and an empty tile
         // shows its terrain bonus.
         if (this.battlefield.getFocusTile().unit != null) {
            if (this.battlefield.getFocusTile().unit.isPlayer) {
               this.drawUnitCards(graphics, this.battlefield.getFocusTile(), (Tile2)null);
            } else {
               this.drawUnitCards(graphics, (Tile2)null, this.battlefield.getFocusTile());
            }
         } else {
            graphics.setClip(0, 0, this.getWidth(), 320);
            this.battlefield.paintTile(graphics, this.battlefield.getFocusTile(), 10, 284);
            this.textBuffer.setLength(0);
            this.textBuffer.append(" 地形效果: +").append(BattleAi.terrainBonus(this.battlefield.getFocusTile().terrain));
            graphics.drawString(this.textBuffer.toString(), 28, 284, 20);
         }
      }

   }

   /**
    * Player card on the right, enemy card on the left. HP and MP digits are 8 px wide, so hp 120
    * is drawn at x = width-26-24-2.
    */
   private final void drawUnitCards(Graphics graphics, Tile2 playerCell, Tile2 enemyCell) {
      if (playerCell != null && playerCell.unit != null) {
         String hpText = String.valueOf(playerCell.unit.hp);
         HudCanvas.drawText(graphics, hpText, this.getWidth() - 26 - hpText.length() * 8 - 2, 282);
         String mpText = String.valueOf(playerCell.unit.mp);
         HudCanvas.drawText(graphics, mpText, this.getWidth() - 26 - mpText.length() * 8 - 2, 291);
         graphics.setClip(0, 0, this.getWidth(), 320);
         graphics.drawString(this.gameLogic.getUnitName(playerCell.unit.typeId, true), this.getWidth() - graphics.getFont().stringWidth(this.gameLogic.getUnitName(playerCell.unit.typeId, true)) - 10, 320 - defaultFont.getHeight() - 1, 20);
         // States 2 and 14 show the highlighted action label, and state 9 shows the attack label.
         if (this.state != 2 && this.state != 14) {
            if (this.state == 9) {
               graphics.drawString(actionLabels[1], 10, 282, 20);
            }
         } else {
            graphics.drawString(actionLabels[this.battlefield.menuItemNum], 10, 282, 20);
         }

         this.battlefield.paintTile(graphics, playerCell, this.getWidth() - 26, 284);
      }

      if (enemyCell != null && enemyCell.unit != null) {
         HudCanvas.drawText(graphics, String.valueOf(enemyCell.unit.hp), 28, 282);
         HudCanvas.drawText(graphics, String.valueOf(enemyCell.unit.mp), 28, 291);
         graphics.setClip(0, 0, this.getWidth(), 320);
         graphics.drawString(this.gameLogic.getUnitName(enemyCell.unit.typeId, false), 10, 320 - defaultFont.getHeight() - 1, 20);
         this.battlefield.paintTile(graphics, enemyCell, 10, 284);
      }

   }

   /**
    * Stops the music and blocks until a notify, then plays track 2 during the enemy turn or track
    * 1 otherwise; any exception is ignored.
    */
   private final void waitForTurn() {
      try {
         GameCore.getInstance().sound.stop();
         this.wait();
         if (this.state == -1) {
            GameCore.getInstance().sound.play(2, 0);
         } else {
            GameCore.getInstance().sound.play(1, 0);
         }
      } catch (Exception e) {
      }

   }

   public final void collectGarbage() {
      try {
         System.gc();
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public final void keyPressed(int key) {
      // Input is ignored while a banner plays.
      if (this.bannerIndex >= 0) {
         return;
      }

      int rawKey = key;
      // Raw code -7, and every key in state 16, stay unmapped. Code -6 becomes FIRE (8) in states
      // 1 and 8, and other keys become MIDP game actions (1 up, 2 left, 5 right, 6 down, 8 fire).
      if (key != -7 && this.state != 16) {
         if (key == -6 || key == -7) {
            if ((this.state == 1 || this.state == 8) && (key == -6 || key == -7)) {
               key = 8;
            } else {
               key = this.getGameAction(key);
            }
         } else {
            key = this.getGameAction(key);
         }
      }

      switch(this.state) {
      case -1:
         return;
      case 1:
         // Key code 48 (the 0 key) steps to the next ally; a dead ally still takes the index but
         // the camera does not move.
         if (rawKey == 48) {
            this.cycleIndex = (this.cycleIndex + 1) % this.battlefield.allies.length;
            if (this.battlefield.allies[this.cycleIndex].alive) {
               this.battlefield.centerOn(this.battlefield.allies[this.cycleIndex]);
            }

            return;
         }

         if (rawKey == -7 || rawKey == -6) {
            key = 8;
         }

         this.battlefield.checkKeyForSelecting(key);
         return;
      case 2:
      case 9:
      case 14:
         this.battlefield.checkKeyForMenuItem(key);
         return;
      case 3:
         this.battlefield.checkKeyForMoveMap(key);
         return;
      case 4:
         this.battlefield.handleRangeKey(key);
         return;
      case 5:
         this.handleActionKey(key);
         this.repaint();
         return;
      case 6:
         this.battlefield.handleTargetKey(key);
         return;
      case 8:
         // The round menu receives the raw code so it can match digit keys and negative codes
         // directly.
         this.handleMenuKey(rawKey);
         this.repaint();
         return;
      case 10:
      case 15:
         ++this.selected;
         this.repaint();
         return;
      case 12:
         this.handleStageKey(key);
         this.repaint();
         return;
      case 16:
         // Codes -6 and -7 arrive unmapped here. -7 sets state 11 directly, bypassing setState's
         // banner and sound, so the loop ends on the next pass.
         if (key == -6) {
            this.sendOrderSms();
         } else if (key == -7) {
            this.state = 11;
            this.bannerIndex = -1;
         }
         break;
      default:
         break;
      }
   }

   private final void handleActionKey(int action) {
      switch(action) {
      case 1:
         // Up and down wrap around the spell list, and left or right return to the player turn.
         this.selected = this.selected == 0 ? this.battlefield.getCursorUnit().spellIds.length - 1 : this.selected - 1;
         break;
      case 2:
      case 5:
         this.setState((byte)1);
         break;
      case 6:
         this.selected = this.selected == this.battlefield.getCursorUnit().spellIds.length - 1 ? 0 : this.selected + 1;
         break;
      case 8:
         // Fire stores the chosen spell id as the pending action and enters target selection.
         this.gameLogic.action = this.battlefield.getCursorUnit().spellIds[this.selected];
         this.setState((byte)6);
      }

   }

   private final void handleMenuKey(int keyCode) {
      switch(keyCode) {
      // Raw codes -6, -4, -3 and digits 4 and 6 close the menu; -5 and digit 5 activate the
      // current item; -2 or 8 and -1 or 2 move the cursor with wraparound.
      case -6:
      case -4:
      case -3:
      case 52:
      case 54:
         this.setState((byte)1);
         break;
      case -5:
      case 53:
         switch(this.selected) {
         case 0:
            // Ending the round goes through setState, which starts the enemy turn with its banner.
            this.setState((byte)-1);
            break;
         case 1:
            this.saveGame();
            this.resultShown = true;
            break;
         case 2:
            // Direct assignment with banner -1 makes run() finish on its next pass.
            this.state = 11;
            this.bannerIndex = -1;
         }
         break;
      case -2:
      case 56:
         this.selected = this.selected == roundMenuItems.length - 1 ? 0 : this.selected + 1;
         break;
      case -1:
      case 50:
         this.selected = this.selected == 0 ? roundMenuItems.length - 1 : this.selected - 1;
      }

   }

   private final void handleStageKey(int action) {
      switch(action) {
      case 1:
         this.selected = this.selected == 0 ? endMenuItems.length - 1 : this.selected - 1;
         break;
      case 2:
      default:
         break;
      case 5:
         break;
      case 6:
         this.selected = this.selected == endMenuItems.length - 1 ? 0 : this.selected + 1;
         break;
      // Fire acts on the end-menu cursor: next stage, save the stage code, or leave.
      case 8:
         switch(this.selected) {
         case 0:
            this.nextStage();
            break;
         case 1:
            this.saveStageCode();
            this.resultShown = true;
            break;
         case 2:
            this.state = 11;
            this.bannerIndex = -1;
         }
      }

   }

   /**
    * Stops the loop and resets the stage; the save state becomes 4 after the final win and 0
    * otherwise.
    */
   private final void finishGame() {
      this.stop();
      this.stage = 0;
      if (this.state == 13) {
         GameCore.getInstance().save.setState((short)4);
      } else {
         GameCore.getInstance().save.setState((short)0);
      }

   }

   public final void keyReleased(int keyCode) {
      // Releasing a direction clears only its own scroll flag.
      switch(this.getGameAction(keyCode)) {
      case 1:
         this.battlefield.scrollUp = false;
         break;
      case 2:
         this.battlefield.scrollLeft = false;
         break;
      case 5:
         this.battlefield.scrollRight = false;
         break;
      case 6:
         this.battlefield.scrollDown = false;
         break;
      default:
         break;
      }

   }

   public final int getHeight() {
      // Fixed reported height; the drawing code uses 320 as the full screen height.
      return 271;
   }

   /**
    * Loss is tested first, so a turn that meets both conditions counts as lost. Returns -1 for
    * lost, 1 for won and 0 to continue.
    */
   public final byte checkStageEnd() {
      if (this.isStageLost()) {
         this.bannerIndex = 4;
         this.setState((byte)11);
         return -1;
      } else if (this.isStageWon()) {
         this.bannerIndex = 2;
         this.setState((byte)15);
         GameCore.getInstance().sound.play(4, 0);
         return 1;
      } else {
         return 0;
      }
   }

   public final void setState(byte newState) {
      // Every change resets the frame counter, the shared cursor and the saved mark.
      this.frameCounter = 0;
      this.selected = 0;
      this.resultShown = false;
      switch(newState) {
      case -1:
         this.bannerIndex = 3;
         this.battlefield.refreshUnits();
         GameCore.getInstance().sound.play(2, 0);
         break;
      case 1:
         // A player turn requested after every ally has acted turns into the enemy turn, with its
         // banner and music.
         if (this.battlefield.allPlayersDone()) {
            this.bannerIndex = 3;
            this.battlefield.refreshUnits();
            newState = -1;
            GameCore.getInstance().sound.play(2, 0);
         }
         break;
      case 5:
         this.repaint();
         break;
      case 7:
         this.animation.reset();
         break;
      case 8:
         this.repaint();
         break;
      case 10:
      case 15:
         this.repaint();
         break;
      case 11:
         this.bannerIndex = 4;
         GameCore.getInstance().sound.play(6, 1);
         break;
      case 12:
         this.repaint();
         break;
      default:
         break;
      }

      // The field is assigned after the side effects, so the game loop sees the new state only
      // once they are done.
      this.state = newState;
   }

   private final void runEnemyTurn() {
      Tile[] enemies = this.battlefield.enemies;

      // One pass per enemy slot. Each pass starts at a random index and takes the first alive,
      // unmoved enemy after it: with 4 enemies, a start of 2 and enemies 2 and 3 already moved,
      // enemy 0 is picked. If none qualifies, the pass is skipped.
      for(int turn = 0; turn < enemies.length; ++turn) {
         if (this.syncPending) {
            this.waitForTurn();
         }

         // Start at a random enemy and pick the first one that can still act
         int pick = Math.abs(this.random.nextInt()) % enemies.length;

         for(int offset = 0; offset < enemies.length; ++offset) {
            if (enemies[(pick + offset) % enemies.length].alive && !enemies[(pick + offset) % enemies.length].moved) {
               pick = (pick + offset) % enemies.length;
               break;
            }
         }

         if (enemies[pick].alive && !enemies[pick].moved) {
            try {
               this.repaint();
               this.battlefield.centerOn(enemies[pick]);
               // Waits for the camera move to be painted, then pauses 800 ms before the AI acts.
               this.wait();
               System.gc();
               Thread.sleep(800L);
               this.gameLogic.runAi(enemies[pick]);

               // Steps the AI's animation at about 80 ms per frame until step reaches -2.
               while(this.animation.step != -2) {
                  this.frameStart = System.currentTimeMillis();
                  this.repaint();
                  this.wait();
                  this.frameStart = System.currentTimeMillis() - this.frameStart;
                  Thread.sleep(Math.max(2L, 80L - this.frameStart));
               }

               enemies[pick].moved = true;
               enemies[pick].lastAttacker = null;
            } catch (Exception e) {
               e.printStackTrace();
            } finally {
               // Every action is followed by a stage check, and a decided stage ends the turn at
               // once, leaving state 11 or 15.
               if (this.checkStageEnd() != 0) {
                  return;
               }
            }
         }
      }

      // Clears every enemy's last attacker once the turn finishes.
      for(int index = 0; index < this.battlefield.enemies.length; ++index) {
         this.battlefield.enemies[index].lastAttacker = null;
      }

   }

   /**
    * True when no unit on the chosen side is alive, including when the side has no units.
    */
   private final boolean noneAlive(boolean allies) {
      Tile[] units = null;
      if (allies) {
         units = this.battlefield.allies;
      } else {
         units = this.battlefield.enemies;
      }

      for(int index = 0; index < units.length; ++index) {
         if (units[index].alive) {
            return false;
         }
      }

      return true;
   }

   /**
    * Only the first unit with the given typeId decides; a type that is not present counts as
    * fallen.
    */
   public final boolean hasFallen(boolean allies, int typeId) {
      Tile[] units = null;
      if (allies) {
         units = this.battlefield.allies;
      } else {
         units = this.battlefield.enemies;
      }

      for(int index = 0; index < units.length; ++index) {
         if (units[index].typeId == typeId) {
            if (units[index].alive) {
               return false;
            }

            return true;
         }
      }

      return true;
   }

   /**
    * True when a living unit of the given type stands on the given cell.
    */
   private final boolean hasUnit(int col, int row, boolean allies, int typeId) {
      Tile[] units = null;
      if (allies) {
         units = this.battlefield.allies;
      } else {
         units = this.battlefield.enemies;
      }

      for(int index = 0; index < units.length; ++index) {
         if (units[index].typeId == typeId && units[index].alive && units[index].x == col && units[index].y == row) {
            return true;
         }
      }

      return false;
   }

   private final boolean isStageWon() {
      // Recomputed on every check; stages 1, 2 and 7 set an objective tile for state 1 to draw.
      this.highlightCol = -1;
      this.highlightRow = -1;
      switch(this.stage) {
      case 1:
         this.highlightCol = 9;
         this.highlightRow = 2;
         // Stage 1 is won when allies 1 and 2 are both alive and either stands on (9,2), or when
         // every enemy is down.
         if (!this.hasFallen(true, 1) && !this.hasFallen(true, 2) && (this.hasUnit(9, 2, true, 1) || this.hasUnit(9, 2, true, 2))) {
            return true;
         }

         return this.noneAlive(false);
      case 2:
         this.highlightCol = 9;
         this.highlightRow = 1;
         if (!this.hasFallen(true, 1) && !this.hasFallen(true, 2) && (this.hasUnit(9, 1, true, 1) || this.hasUnit(9, 1, true, 2))) {
            return true;
         }

         return this.noneAlive(false);
      case 3:
         return this.noneAlive(false);
      case 4:
         return this.noneAlive(false);
      case 5:
         return this.hasFallen(false, 13);
      case 6:
         return this.noneAlive(false);
      case 7:
         this.highlightCol = 1;
         this.highlightRow = 7;
         return this.hasUnit(1, 7, true, 7);
      case 8:
         return this.hasFallen(false, 4);
      case 9:
         // Stage 9 needs both enemy types 6 and 7 to fall.
         return this.hasFallen(false, 6) && this.hasFallen(false, 7);
      default:
         return false;
      }
   }

   private final boolean isStageLost() {
      // Most stages are lost when ally type 1 falls; stage 1 also loses on type 2, and stage 7
      // loses on type 7 only.
      switch(this.stage) {
      case 1:
         return this.hasFallen(true, 1) || this.hasFallen(true, 2);
      case 2:
         return this.hasFallen(true, 1);
      case 3:
         return this.hasFallen(true, 1);
      case 4:
         return this.hasFallen(true, 1);
      case 5:
         return this.hasFallen(true, 1);
      case 6:
         return this.hasFallen(true, 1);
      case 7:
         return this.hasFallen(true, 7);
      case 8:
         return this.hasFallen(true, 1);
      case 9:
         return this.hasFallen(true, 1);
      default:
         return false;
      }
   }

   private final void saveGame() {
      // One stage byte followed by 9 bytes per unit, allies first: 3 allies and 5 enemies give 73
      // bytes.
      byte[] record = new byte[(this.battlefield.allies.length + this.battlefield.enemies.length) * 9 + 1];
      record[0] = (byte)this.stage;
      int offset = 1;

      for(int index = 0; index < this.battlefield.allies.length; ++index) {
         this.writeUnit(record, this.battlefield.allies[index], offset);
         offset += 9;
      }

      for(int index = 0; index < this.battlefield.enemies.length; ++index) {
         this.writeUnit(record, this.battlefield.enemies[index], offset);
         offset += 9;
      }

      GameCore.getInstance().save.saveData(record);
   }

   // Each unit takes 9 bytes in the save record
   private final void writeUnit(byte[] record, Tile unit, int offset) {
      // Byte layout: marker -1, side, typeId, alive flag, moved flag, x, y, hp, mp.
      record[offset + 0] = -1;
      record[offset + 1] = unit.isPlayer ? (byte)0 : (byte)1;
      record[offset + 2] = (byte)unit.typeId;
      // A unit counts as alive only with its flag set and hp above 0.
      record[offset + 3] = (byte)(unit.alive && unit.hp > 0 ? 1 : 0);
      record[offset + 4] = (byte)(unit.moved ? 1 : 0);
      record[offset + 5] = (byte)unit.x;
      record[offset + 6] = (byte)unit.y;
      record[offset + 7] = (byte)unit.hp;
      record[offset + 8] = (byte)unit.mp;
   }

   private final void saveStageCode() {
      // Stores only the number of the stage that follows.
      GameCore.getInstance().save.saveData(new byte[]{(byte)(this.stage + 1)});
   }

   public final void drawWrappedText(Graphics graphics, String text) {
      // Line width is the width minus 10, rounded down to a multiple of the font height: 240 px
      // with a 16 px font gives 224.
      int lineWidth = (this.getWidth() - 10) / Font.getDefaultFont().getHeight() * Font.getDefaultFont().getHeight();
      int width = 0;
      int index = 0;
      int line = 0;
      int lineStart = 0;

      for(; index < text.length(); ++index) {
         if (index + 1 <= text.length()) {
            width += Font.getDefaultFont().stringWidth(text.substring(index, index + 1));
         } else {
            width += Font.getDefaultFont().stringWidth(text.substring(index));
         }

         // Once the summed glyph widths reach the limit, the text before the current character is
         // drawn. The next line begins at that character with its width reset to 0, and lines are
         // spaced one pixel more than the font height.
         if (width >= lineWidth) {
            graphics.drawString(text.substring(line == 0 ? 0 : lineStart, index), 5, 20 + line * (this.font.getHeight() + 1), 20);
            width = 0;
            lineStart = index;
            ++line;
         }
      }

      // Draws any remaining tail as the last line.
      if (lineStart < text.length()) {
         graphics.drawString(text.substring(line == 0 ? 0 : lineStart, index), 5, 20 + line * (this.font.getHeight() + 1), 20);
      }

   }

   public final void sendOrderSms() {
      // Shows the sending screen first, because the send blocks and runs on its own thread.
      this.state = 17;
      this.repaint();
      (new Thread() {
         private final GameScreen outer;

         {
            this.outer = GameScreen.this;
         }

         public final void run() {
            try {
               String address = "sms://5550100";
               MessageConnection connection = (MessageConnection)Connector.open("sms://5550100");
               TextMessage message = (TextMessage)connection.newMessage("text");
               String timestamp = String.valueOf(System.currentTimeMillis());
               String payload = "";
               // The payload joins a fixed prefix chosen by stage (2, 5 or 8), the first six
               // digits of the millisecond clock and a fixed suffix.
               if (GameScreen.getStage(this.outer) == 2) {
                  payload = new StringBuffer().append("021#000000").append(timestamp.substring(0, 6)).append("543210").toString();
               } else if (GameScreen.getStage(this.outer) == 5) {
                  payload = new StringBuffer().append("020#000000").append(timestamp.substring(0, 6)).append("543210").toString();
               } else if (GameScreen.getStage(this.outer) == 8) {
                  payload = new StringBuffer().append("022#000000").append(timestamp.substring(0, 6)).append("543210").toString();
               }

               message.setPayloadText(payload);
               connection.send(message);
               Storage order = new Storage();
               // After a successful send, the purchased tier (1, 2 or 3) is recorded for the
               // stage.
               if (GameScreen.getStage(this.outer) == 2) {
                  order.saveVerify(1);
               } else if (GameScreen.getStage(this.outer) == 5) {
                  order.saveVerify(2);
               } else if (GameScreen.getStage(this.outer) == 8) {
                  order.saveVerify(3);
               }

               // The decrement cancels nextStage's increment, so the current stage number is
               // loaded again and its intro starts.
               GameScreen.decrementStage(this.outer);
               this.outer.nextStage();
               connection.close();
            } catch (Exception e) {
               // Any failure returns to the purchase prompt.
               GameScreen.setStateOf(this.outer, (byte)16);
            }

         }
      }).start();
   }

   /**
    * Static accessors let the anonymous send thread read and change the stage and state.
    */
   public static final int getStage(GameScreen screen) {
      return screen.stage;
   }

   public static final int decrementStage(GameScreen screen) {
      return screen.stage--;
   }

   public static final byte setStateOf(GameScreen screen, byte newState) {
      return screen.state = newState;
   }
}
