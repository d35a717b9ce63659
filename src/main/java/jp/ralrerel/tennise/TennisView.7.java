package jp.ralrerel.tennise;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.util.Random;

class TennisView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
   public static GameCanvas graphics;
   private boolean animating;
   private int tick;
   private int hoverIndex;
   private boolean gameOver2;
   private int accumulator;
   private int stateSlot;
   private int advantage;
   private int courtScore0;
   private int courtScore1;
   private boolean paused;
   private int frameCounter;
   private int difficulty;
   private int period;
   private int zoomLevel;
   private boolean dirty;
   private boolean needsRedraw;
   private int introStep;
   private int gameThreshold;
   Random random;
   private int ballX;
   private int ballY;
   private int chapter;
   private int cursorRow;
   private int ballPosition;
   private int ballHeight;
   private int ballTargetX;
   private int cellCount;
   private int activePlayer;
   private int ballHeight3;
   private int cursorIndex;
   private int ballPixelX;
   private boolean touchLocked;
   private int ballPixelY;
   private boolean buttonsVisible;
   private boolean finished;
   private int phase;
   private boolean finished2;
   private boolean demoMode;
   private int ballVelocityX;
   private int shadowX;
   private int shadowY;
   private boolean ballHit;
   private boolean ballInPlay;
   private int ball2X;
   private int ball2Y;
   FrameBitmap courtImage;
   private boolean autoPlay3;
   private boolean serveP2;
   private GameCanvas graphics2;
   private boolean bonusEligible;
   private boolean idle;
   private int frame;
   FrameBitmap ballController;
   private int meterValue;
   private int spinFrame;
   private int state = -10341;
   private boolean[] keyState;
   private int[] buttonIds;
   private int[] aiPosition;
   private int[] cameraPanY;
   private int[] enduranceLevels;
   private int[] trailX;
   private int[] trailY;
   private int[] spriteFrames;
   private int[] cooldowns2;
   private int[] bonuses;
   private int[] digitOrder;
   final String[][] labels4;
   final int[][] colorTable;
   final int[] order;
   private boolean[] activeCells;
   private int[] buttonActions;
   private int[] buttonArgs;
   private int[] activeCellIds;

   /**
    * Returns -1 whenever the first cell is inactive, whatever hoverIndex holds.
    */
   private int getHoverIndex() { return activeCells[0] ? hoverIndex : -1; }

   private void onIdle() { }

   private void showVideoExtensionPrompt(int what) {
      setTimeLimit(what, 24, "Have you watched the video ad to\nthe end and would you like to make\nthe sequel \"Gachinko Tennis 2\"\nplayable for 24 hours from now?\n(Time extension if gameplay is\ncurrently available)", "From now on, \"Gachinko Tennis 2\"\nwill be playable for 24 hours!");
      needsRedraw = false;
   }

   private void drawGradientPanel(int x, int y, int width, int height) {
		drawFramedBox(x, y, width, height);
		x++;
		y++;
		width -= 2;
		height -= 2;
		int step = 1;
		// Coarser bands are used only when they divide the inner height exactly, so the last band
		// ends on the bottom edge. A 49-pixel panel has an inner height of 47 and always shades
		// one row at a time.
		if (height >= 80 && height % 4 == 0) { step = 4; }
		else if (height >= 40 && height % 2 == 0) { step = 2; }
		int by = y;
		for (int i = 0; i < height; i += step) {
			// Shade runs from white at the top to light grey at the bottom.
			int rv = 47 * (height - i) / height + 208;
			int col = Color.rgb(rv, rv, rv);
			drawBar(x, by, width, step, col);
			by += step;
		}
   }

   private void drawOpponentSelect() {
		drawMessageBox("SELECT YOUR OPPONENT", 0, 0, 240, 240, 1);

		int index = 0;

		// The 16 opponent slots fill a 4x4 grid in row-major order, with a 49-pixel pitch,
		// starting at (22, 31).
		for (int ty = 0; ty < 4; ty++) {
			for (int tx = 0; tx < 4; tx++) {
				int px = tx * 49;
				int py = ty * 49;
				drawGradientPanel(px + 22, py + 31, 49, 49);
				if (isUnlocked(index)) {
					int player = order[index];
					drawTile(player, px + 23, py + 32);
				}
				index++;
			}
		}

		for (int ty = 0; ty < 4; ty++) {
			for (int tx = 0; tx < 4; tx++) {
				int px = tx * 49 + 22;
				int py = ty * 49;
				// chapter is the cursor column and cursorRow is the cursor row.
				if (tx == chapter && ty == cursorRow) {
					drawTrail(px, py + 31, 49, 49, Color.rgb(255, 0, 0), 3);

					if (isUnlocked(cursorIndex)) {
						int player = order[cursorIndex];
						String name = labels4[player][0];

						// The 8 extra pixels give 4 pixels of padding on each side, which matches
						// the text drawn at ix + 4. The box is centred over the 48-pixel cell.
						int width = measureLines(name) + 8;
						int ix = px + (48 - width) / 2;
						drawBar(ix, py + 75, width, 16, Color.rgb(0, 0, 170));
						drawRect(ix, py + 75, width, 16, Color.rgb(255, 255, 0));
						drawShadowText(name, ix + 4, py + 77, Color.rgb(255, 255, 0), Color.rgb(0, 0, 0));
					}
				}
			}
		}
   }

   private void drawPlayerSprite(int player) {
		if (player == 1) {
			return;
		}

		if (player == 1 && (state == 115 || state == 116)) {
			drawIndexedSprite(30, 39, frame / 4 % 2 * 31, 65, player);
		} else if (state == 115) {
			drawIndexedSprite(30, 64, 0, 0, player);
		} else if (state == 116) {
			drawIndexedSprite(30, 64, (frame >= 10 ? 2 : 1) * 31, 0, player);
		} else {
			// The post-decrement counts the cooldown down once per drawn frame. The sprite shows
			// column 3 while 6 or more frames remain, then column 4.
			int cooldown = cooldowns2[player]--;
			if (cooldown > 0 && !finished2) {
				drawIndexedSprite(30, 64, (cooldowns2[player] >= 6 ? 3 : 4) * 31, 0, player);
			} else if (digitOrder[player]-- > 0) {
				int ai = aiPosition[player];
				if (gameOver2) {
					// When gameOver2 is set, sides 0 and 100 swap so the opposite pose set is
					// drawn.
					ai = ai == 100 ? 0 : 100;
				}

				if (ai == 0) {
					switch (phase) {
						case 0:
						case 2:
						case 4:
						case 7:
							if (colorTable[activePlayer][0] != 0) {
								drawIndexedSprite(37, 55, 76, 188, player);
							} else {
								drawIndexedSprite(37, 55, 38, 188, player);
							}
							break;
						case 1:
						case 3:
						case 8:
							drawIndexedSprite(37, 41, 190, 146, player);
							break;
						case 5:
							drawIndexedSprite(37, 41, 114, 146, player);
							break;
						case 6:
							drawIndexedSprite(37, 41, 152, 146, player);
							break;
					}
				} else if (ai == 100) {
					switch (phase) {
						case 0:
						case 2:
						case 4:
							drawIndexedSprite(37, 55, 0, 188, player);
							break;
						case 1:
						case 3:
						case 8:
							drawIndexedSprite(37, 40, 190, 105, player);
							break;
						case 5:
							drawIndexedSprite(37, 40, 114, 105, player);
							break;
						case 6:
							drawIndexedSprite(37, 40, 152, 105, player);
							break;
						case 7:
							if (digitOrder[player] > 3) {
								drawIndexedSprite(30, 64, 93, 0, player);
								return;
							}
							drawIndexedSprite(30, 64, 124, 0, player);
							break;
					}
				}
			} else {
				int swingFrame = 0;
				if (bonuses[player] > 0) {
					// frame/4%2 switches between the two swing frames every 4 frames.
					swingFrame = Math.abs(frame / 4) % 2;
					--bonuses[player];
				}

				if (ballHeight3 < 10000 && autoPlay3 && bonuses[player] == 0) {
					if (gameOver2 ? buttonIds[player] > 50 : buttonIds[player] < 50) {
						drawIndexedSprite(37, 41, 76, 146, player);
					} else {
						drawIndexedSprite(37, 40, 76, 105, player);
					}
				} else if (buttonIds[player] == 50) {
					drawIndexedSprite(30, 39, Math.abs(frame / 4) % 2 * 31, 65, player);
				} else {
					if (buttonIds[player] < 50) {
						drawIndexedSprite(37, gameOver2 ? 40 : 41, swingFrame * 38, gameOver2 ? 105 : 146, player);
					} else {
						drawIndexedSprite(37, gameOver2 ? 41 : 40, swingFrame * 38, gameOver2 ? 146 : 105, player);
					}
				}
			}
		}
   }

   /**
    * Searches only the first cellCount ids and returns the first match, or -1 if none matches.
    */
   private int indexOfId(int anId) {
      int i = 0;
      boolean found = false;
      while (true) {
         if (i < cellCount) {
            boolean itsIt = activeCellIds[i] == anId;
            if (!itsIt) {
               i++;
               continue;
            }

            found= true;
         }
         break;
      }

      if (found) {
         return i;
      }

      return -1;
   }

   private int getDefaultStep(int part) {
      return 1;
   }

   private String formatPriceAligned(int price, boolean padLeft) {
      String coinString = "";

      if (price == 0) {
         coinString = "$0";
      } else {
         int comma = 0;
         int remaining = price;
         String work = "";

         while (remaining != 0) {
            work = remaining % 10 + work;
            remaining /= 10;

            // A comma goes after every third digit from the right, but never in front of the
            // leading digit. For example, 1234567 becomes "$1,234,567".
            if (++comma % 3 == 0 && remaining != 0) {
               work = "," + work;
            }
         }

         coinString = "$" + work;
      }

      int width = graphics2.stringWidth(coinString);
      if (padLeft) {
         // Each prepended space is counted as 6 pixels, and padding stops once the counted width
         // reaches 72.
         while (width < 72) {
            coinString = " " + coinString;
            width += 6;
         }
      }

      return coinString;
   }

   private String formatPriceCentered(int amount, boolean grow) {
      String result = "";

      if (amount == 0) {
         result = "$0";
      } else {
         int digits = 0;
         String suffix = "";
         int remaining = amount;

         while (remaining != 0) {
            suffix = remaining % 10 + suffix;
            remaining /= 10;

            if (++digits % 3 == 0 && remaining != 0) {
               suffix = ("," + suffix);
            }
         }

         result = "$" + suffix;
      }

      // The same padding rule as formatPriceAligned applies here: one space is counted as 6
      // pixels, up to a width of 72.
      int measured = graphics2.stringWidth(result);
      if (grow) {
         while (measured < 72) {
            result = " " + result;
            measured = measured + 6;
         }
      }

      return result;
   }

   // Moves a held touch from one button to a neighbouring one: the key that is
   // left is released, the key that is entered is pressed.
   private boolean applyMove(int location, int move, int input){
      int button = findTouchedButton(location, move, input);
      int previous = buttonActions[input];
      int released;
      int pressed;
      int pressedArg;

      // The combined buttons pair up single buttons: 31 is 0+2, 32 is 0+3, 33 is 1+2 and 34 is
      // 1+3.
      switch(button) {
         case 0:
            released = previous == 31 ? 2 : previous == 32 ? 3 : -1;
            pressed = -1;
            pressedArg = -1;
            break;
         case 1:
            released = previous == 33 ? 2 : previous == 34 ? 3 : -1;
            pressed = -1;
            pressedArg = -1;
            break;
         case 2:
            released = previous == 31 ? 0 : previous == 33 ? 1 : -1;
            pressed = -1;
            pressedArg = -1;
            break;
         case 3:
            released = previous == 32 ? 0 : previous == 34 ? 1 : -1;
            pressed = -1;
            pressedArg = -1;
            break;
         case 31:
            pressed = previous == 0 ? 2 : previous == 2 ? 0 : -1;
            pressedArg = 2;
            released = -1;
            break;
         case 32:
            pressed = previous == 0 ? 3 : previous == 3 ? 0 : -1;
            pressedArg = 2;
            released = -1;
            break;
         case 33:
            pressed = previous == 1 ? 2 : previous == 2 ? 1 : -1;
            pressedArg = 3;
            released = -1;
            break;
         case 34:
            pressed = previous == 1 ? 3 : previous == 3 ? 1 : -1;
            pressedArg = 3;
            released = -1;
            break;
         default:
            released = pressed = pressedArg = -1;
            break;
      }

      // The stored action changes only when a key actually changes, so a move with no known
      // neighbour keeps the old button held.
      if(released != -1) {
         buttonActions[input] = button;
         buttonArgs[input] = mapStageId(button);

         graphics.lock();
         updateMenuItem(released, false);
         graphics.unlock();
         releaseKey(mapStageId(released));
      }

      if(pressed != -1) {
         buttonActions[input] = button;
         buttonArgs[input] = pressedArg;

         graphics.lock();
         updateMenuItem(pressed, true);
         graphics.unlock();
         pressKey(mapStageId(pressed));
      }

      // Returns true only when a key was released or pressed.
      return released != -1 || pressed != -1;
   }

   private void handleTouchDown(int location, int move, int input){
      if(touchLocked)
         return;

      // The previous action and hover results are cleared first, so a touch that hits nothing
      // leaves -1 in place of stale values.
      buttonActions[input] = -1;
      hoverIndex = -1;
      ballPosition = -1;
      buttonActions[input] = findTouchedButton(location, move, input);

      if (buttonActions[input] != -1) {
         setPendingMode(buttonActions[input], input, true);
         buttonsVisible = true;

         graphics.lock();
         updateMenuItem(buttonActions[input], true);
         graphics.unlock();

         // Combined buttons press two keys: 4 or 5, then 2 or 3. Buttons 13 to 16, 18 and 20
         // record argument 8 but press no key here.
         switch (buttonActions[input]) {
            case 13:
            case 14:
            case 15:
            case 16:
            case 18:
            case 20:
               buttonArgs[input] = 8;
               break;
            case 31:
               pressKey(4);
               buttonArgs[input] = 2;
               pressKey(buttonArgs[input]);
               break;
            case 32:
               pressKey(5);
               buttonArgs[input] = 2;
               pressKey(buttonArgs[input]);
               break;
            case 33:
               pressKey(4);
               buttonArgs[input] = 3;
               pressKey(buttonArgs[input]);
               break;
            case 34:
               pressKey(5);
               buttonArgs[input] = 3;
               pressKey(buttonArgs[input]);
               break;
            default:
               buttonArgs[input] = mapStageId(buttonActions[input]);
               pressKey(buttonArgs[input]);
               break;
         }
      }

      // Only the first pointer can select grid cells or hit regions. Other pointers act only
      // through buttons.
      if(input != 0)
         return;

      this.hoverIndex = findCellAt(location, move);

      if (hoverIndex != -1) {
         setStateValue(hoverIndex);
         dirty = true;
      }

      ballPosition = findHitRegion(location, move, true);
      if (ballPosition != -1) {
         graphics.lock();
         showMessageById(ballPosition, true);
         graphics.unlock();

         switch (ballPosition) {
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
               onKeyIdle(ballPosition);
               break;
            case 13:
            case 14:
            case 15:
               onKeyIdle(ballPosition);
               break;
         }
      }
   }

   /**
    * The top and left edges are drawn in the light colour and the bottom and right edges in the
    * dark colour. The face is then refilled inside the 1-pixel border.
    */
   private void drawBeveledRect(int x, int y, int w, int h, int light, int face, int dark) {
		drawBar(x, y, w, h, face);
		drawLineSeries(x, y, w, 1, light, 1);
		drawLineSeries(x, y, h, 0, light, 1);
		y++;
		x++;
		drawLineSeries(x, y - 1 + h - 1, w - 1, 1, dark, 1);
		drawLineSeries(x - 1 + w - 1, y, h - 1, 0, dark, 1);
		drawBar(x, y, w - 2, h - 2, face);
   }
}
