package jp.ralrerel.tennise;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.io.DataOutputStream;

class TennisView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
   public static GameCanvas graphics;
   private int shotState;
   private boolean optionFlag4;
   private int aimWidth;
   private boolean hintShown;
   private boolean ballHit;
   private int courtSpan;
   private byte gameSettings;
   private boolean settingFlag;
   private int fatigue;
   private boolean autoPlay;
   private int offsetX;
   private int speedBoost;
   private int difficulty;
   private boolean demoMode;
   private boolean serveCheck;
   private int lastInputTime;
   private boolean cursorHidden;
   private boolean doublesMode;
   private int tiredness;
   private boolean cpuSide;
   private int offsetY;
   private int progressLevel;
   private int bonus;
   private boolean flashing;
   private int careerLevel;
   private int lifeLeft;
   private boolean isGameOver;
   private int profileMode;
   private int jumpForce;
   private int matchStat0;
   private int doubleFaults;
   private int matchStat1;
   private int courtScore0;
   private boolean isPortrait;
   private int matchStat2;
   private int ballX;
   private int courtScore1;
   private int ballDistance;
   private int matchStat3;
   private int ballY;
   private int courtScore2;
   private int rallyState;
   private int matchStat4;
   private int courtScore3;
   private byte musicVolume;
   private int matchStat5;
   private int courtScore4;
   private int matchStat6;
   private int courtScore5;
   private int matchStat7;
   private int courtScore6;
   private int matchStat8;
   private int ballHeight;
   private int courtScore7;
   private boolean showSettings;
   private long lastTime;
   private int matchStat9;
   private int ballVx;
   private int courtScore8;
   private int shotCellX;
   private int ballZone1Count;
   private int ballVy;
   private int courtScore9;
   private int shotCellY;
   private int ballZone2Count;
   private int ballVz;
   private int courtScore10;
   private int shotZone1Count;
   private int ballZone3Count;
   private int ballGravity;
   private int courtScore11;
   private int shotZone2Count;
   private int ballZone4Count;
   private int ballDragX;
   private int controlMode;
   private int shotZone3Count;
   private String message;
   private int ballZone5Count;
   private int ballSink;
   private int progressFlags;
   private int shotZone4Count;
   private int ballZone6Count;
   private int ballBounceMark;
   private FrameBitmap backgroundSprite;
   private int shotZone5Count;
   private int prizeMoney;
   private int rallyStat0;
   private int ballBounceSpeed;
   private int shotZone6Count;
   private int shotX;
   private int rallyStat1;
   private int ballSpin;
   private String messageText;
   private int shotY;
   private int rallyStat2;
   private int ballDamping;
   private String opponentName;
   private int shotDoubleBounced;
   private int rallyStat3;
   private int ballBounces;
   private String profileLine3;
   private int rallyStat4;
   private int ballLastBounce;
   private String profileLine4;
   private int rallyStat5;
   private int opponentPrize;
   private int rallyStat6;
   private int bestRound;
   private int serveLevel;
   private int shotHeight;
   private int rallyStat7;
   private int forehandSkill;
   private int stageLevel;
   private int shotVx;
   private boolean optionFlag1;
   private int backhandSkill;
   private int maxStreak;
   private FrameBitmap leftSprite;
   private int shotVy;
   private boolean ballPlayerSide;
   private int backhandBonus;
   private int opponentIndex;
   private FrameBitmap courtSprite;
   private int shotVz;
   private boolean ballLeftCourt;
   private int volleyBonus;
   private int menuCount;
   private boolean shotPlayerSide;
   private int shotGravity;
   private boolean optionFlag2;
   private int volleySkill;
   private boolean shotLeftCourt;
   private boolean ballWinnerFlag;
   private int baseSkill;
   private int menuCursor;
   private boolean breakPoint;
   private int shotDragX;
   private int hitStreak;
   private boolean ballHitterFlag;
   private int keyCode;
   private int movementSkill;
   private boolean shotWinnerFlag;
   private int shotSink;
   private int enduranceSkill;
   private boolean shotHitterFlag;
   private int serveBase;
   FrameBitmap logoImage;
   private int shotBounceMark;
   private int serveSkill;
   private int cursorColumn;
   FrameBitmap backgroundImage2;
   private int shotBounceSpeed;
   private boolean topTenReached;
   private int menuOptionCount;
   private int serveBonus;
   FrameBitmap ballSprite;
   private int shotSpin;
   private String inputText;
   FrameBitmap ballImages;
   private int shotDamping;
   private int shotBounces;
   private int shotLastBounce;
   private boolean newHighScore;
   private boolean shotDipped;
   private int ballDoubleBounced;
   private GameCanvas graphics2;
   private int accel;
   private int bounceX;
   private int animationTimer;
   private TennisE activity;
   private int worldRanking;
   private int animationFrame;
   private int totalPoints;
   private int rankingPoints;
   private int bounceY;
   private int roundsWon;
   private int upperPanelSize;
   private boolean aiEnabled;
   private int opponentStyle;
   private int lowerPanelSize;
   private boolean cpuOn;
   private int altRange;
   FrameBitmap opponentImage;
   private boolean optionFlag3;
   private int state = -10341;
   private int[] savedScores = new int[10];
   private int[] highScores;
   private int[] courtScores;
   private boolean[] ballChasing;
   private int[] bestScores;
   private int[] aceCounts;
   private int[] pointTable;
   private int[] levelTable;
   private int[] rankTable;
   private int[] prizeTable;
   private final String[] labels;
   private Thread gameThread;
   private int[] layoutCodes;
   private int[] layoutParams;

   /**
    * Copies part of a frame bitmap chosen by which half the point falls in. That is the top or
    * bottom at y 240 in portrait, and left or right at x 240 otherwise. Second-half sources are
    * shifted back by 240.
    */
   private void drawFrameSprite(int x, int y, int w, int h) {
      if (this.isPortrait) {
         if (y >= 240) {
            // Nothing is drawn for a panel whose size is 0 or less.
            if (this.lowerPanelSize <= 0) {
               return;
            }
            graphics.drawRegion(this.backgroundSprite, x, y - this.offsetY, x, y - this.offsetY - 240, w, h);
         } else {
            if (this.upperPanelSize <= 0) {
               return;
            }
            graphics.drawRegion(this.backgroundSprite, x, y - this.offsetY, x, y, w, h);
         }
      } else {
         if (x >= 240) {
            graphics.drawRegion(this.courtSprite, x - this.offsetX, y, x - this.offsetX - 240, y, w, h);
         } else {
            graphics.drawRegion(this.leftSprite, x - this.offsetX, y, x, y, w, h);
         }

      }
   }

   private void drawRoundResult() {
      this.drawDialog("BACK TO TITLE", 20, 60, 200, 120);
      this.drawColoredText("Round Won   : " + this.roundsWon, 60, 89, Color.rgb(0, 0, 0));
      this.drawColoredText("Prize Money : " + this.formatPrize(this.prizeMoney), 60, 105, Color.rgb(0, 0, 0));
      if (this.newHighScore) {
         this.drawCenteredTextAt("NEW HIGH SCORE!", 121, Color.rgb(255, 0, 0));
      }

      // Ranking is 100 minus one per 100 ranking points, never below 1. For example, 5000 points
      // gives 50, and 12000 gives 1.
      int earned = 100 - this.rankingPoints / 100;
      if (1 > earned) {
         earned = 1;
      }

      // Blue when the new rank number is the same or lower than the old one, red when it rose.
      this.drawCenteredTextAt("World Ranking: " + this.worldRanking + " -> " + earned, 137, earned <= this.worldRanking ? Color.rgb(0, 0, 255) : Color.rgb(255, 0, 0));
      // Drawing also stores the new rank, so a second call shows it as both old and new.
      this.worldRanking = earned;
      if (earned <= 10) {
         this.topTenReached = true;
      }

   }

   private void drawWrappedColoredText(String text, int x, int y, int color, int width) {
      this.graphics2.setColor(color);
      this.drawWrappedText(text, x, y, width);
   }

   /**
    * Returns {x, y}. Only large-screen landscape layouts with index 7 to 10 and code 4 or 52 get a
    * y offset, of 6. Index -1 and all other cases give {0, 0}.
    */
   private int[] getOffsets(int index, int code, int param) {
      int[] result = new int[2];
      if (index == -1) {
         return result;
      } else {
         if (TennisE.largeScreen && !this.isPortrait) {
            switch(index) {
            case 7:
            case 8:
            case 9:
            case 10:
               if (code == 4 || code == 52) {
                  result[1] = 6;
               }
            }
         }

         return result;
      }
   }

   /**
    * Maps won/cnt to one of 50 buckets in steps of 1/20, or the default for anything outside
    * 0..48. maxLimit 0 returns the second column, any other value the first. cnt must not be 0,
    * since integer division by zero throws ArithmeticException. For example, won 3 and cnt 4 give
    * bucket 15, returning 79 or 60.
    */
   private int getGaugeValue(int won, int cnt, int maxLimit) {
      int score = 78;
      int same = 92;
      switch(won * 20 / cnt) {
      case 0:
         score = 100;
         same = 0;
         break;
      case 1:
         score = 99;
         same = 4;
         break;
      case 2:
         score = 99;
         same = 9;
         break;
      case 3:
         score = 98;
         same = 14;
         break;
      case 4:
         score = 98;
         same = 19;
         break;
      case 5:
         score = 97;
         same = 24;
         break;
      case 6:
         score = 95;
         same = 28;
         break;
      case 7:
         score = 94;
         same = 33;
         break;
      case 8:
         score = 92;
         same = 37;
         break;
      case 9:
         score = 91;
         same = 41;
         break;
      case 10:
         score = 89;
         same = 44;
         break;
      case 11:
         score = 87;
         same = 48;
         break;
      case 12:
         score = 85;
         same = 51;
         break;
      case 13:
         score = 83;
         same = 54;
         break;
      case 14:
         score = 81;
         same = 57;
         break;
      case 15:
         score = 79;
         same = 60;
         break;
      case 16:
         score = 78;
         same = 62;
         break;
      case 17:
         score = 76;
         same = 64;
         break;
      case 18:
         score = 74;
         same = 66;
         break;
      case 19:
         score = 72;
         same = 68;
         break;
      case 20:
         score = 70;
         same = 70;
         break;
      case 21:
         score = 68;
         same = 72;
         break;
      case 22:
         score = 67;
         same = 73;
         break;
      case 23:
         score = 65;
         same = 75;
         break;
      case 24:
         score = 64;
         same = 76;
         break;
      case 25:
         score = 62;
         same = 78;
         break;
      case 26:
         score = 60;
         same = 79;
         break;
      case 27:
         score = 59;
         same = 80;
         break;
      case 28:
         score = 58;
         same = 81;
         break;
      case 29:
         score = 56;
         same = 82;
         break;
      case 30:
         score = 55;
         same = 83;
         break;
      case 31:
         score = 54;
         same = 84;
         break;
      case 32:
         score = 52;
         same = 84;
         break;
      case 33:
         score = 51;
         same = 85;
         break;
      case 34:
         score = 50;
         same = 86;
         break;
      case 35:
         score = 49;
         same = 86;
         break;
      case 36:
         score = 48;
         same = 87;
         break;
      case 37:
         score = 47;
         same = 87;
         break;
      case 38:
         score = 46;
         same = 88;
         break;
      case 39:
         score = 45;
         same = 88;
         break;
      case 40:
         score = 44;
         same = 89;
         break;
      case 41:
         score = 43;
         same = 89;
         break;
      case 42:
      case 43:
         score = 42;
         same = 90;
         break;
      case 44:
         score = 41;
         same = 91;
         break;
      case 45:
         score = 40;
         same = 91;
         break;
      case 46:
         score = 39;
         same = 91;
         break;
      // Buckets 47, 48 and default leave the second column at its initial 92.
      case 47:
         score = 39;
         break;
      case 48:
         score = 38;
         break;
      // Negative ratios and ratios over 48/20 also land here.
      default:
         score = 37;
      }

      return maxLimit == 0 ? same : score;
   }

   private void setServeLevel(int level) {
      this.serveLevel = level;
   }

   // Writes the high score table with the new value inserted and returns its rank (0 if not ranked)
   private int saveHighScore(int value) {
      int rank = 0;
      try {
         DataOutputStream out = SaveStore.openOutput("1", 8);
         boolean inserted = false;

         for(int i = 0; i < 10; ++i) {
            if (value >= this.highScores[i] && !inserted) {
               out.writeInt(value);
               rank = i + 1;
               inserted = true;
            } else {
               // Once inserted, the index is read one behind so each old entry moves down a slot.
               out.writeInt(this.highScores[i - (inserted ? 1 : 0)]);
            }
         }

         out.close();
         SaveStore.commit();
      } catch (Exception e) {
      }
      return rank;
   }

   /**
    * Replaces every non-overlapping occurrence, left to right, and text already inserted is not
    * searched again. oldString must not be empty: indexOf would return 0 on every call and the
    * recursion would never end.
    */
   private String replaceText(String string, String oldString, String replString) {
      int indexOf = string.indexOf(oldString);
      if (indexOf == -1) {
         return string;
      } else {
         StringBuffer str = new StringBuffer();
         str.append(string.substring(0, indexOf) + replString);
         if (indexOf + oldString.length() < string.length()) {
            str.append(this.replaceText(string.substring(indexOf + oldString.length(), string.length()), oldString, replString));
         }

         return str.toString();
      }
   }

   private int adjustStroke(int charCode) {
      // In state 102, codes 20 and 22 are both treated as 14.
      return this.state == 102 && (charCode == 20 || charCode == 22) ? 14 : charCode;
   }

   /**
    * Positions are in hundredths of a court unit, and dividing by 100 gives the cell. Height falls
    * by vz each frame, so a negative vz moves the ball up.
    */
   private void updateBall() {
      int vz = this.ballVz;
      int sink = this.ballSink;
      int fall = vz + sink;
      int oldHeight = this.ballHeight;
      this.ballX += this.ballVx;
      this.ballY -= this.ballVy;
      this.ballHeight -= vz;
      this.ballVx -= this.ballDragX;
      // Gravity is divided by bounces+1, so after the first bounce it adds half as much per frame,
      // after the second a third.
      this.ballVz = vz + this.ballGravity / (this.ballBounces + 1);
      int row = this.ballY / 100;
      // Sink applies only in the part of the court facing the ball's side: rows under 150 for the
      // player side, over 90 otherwise.
      if (this.ballPlayerSide && row < 150 || !this.ballPlayerSide && row > 90) {
         this.ballHeight -= sink;
      }

      int height = this.ballHeight;
      // Before the first bounce, contact counts from height 300, not only at 0.
      if (height <= 0 || this.ballBounces == 0 && height <= 300) {
         this.ballLastBounce = this.ballBounceMark;
         int bounces = this.ballBounces + 1;
         this.ballBounces = bounces;
         // The second bounce ends the point once. ballDoubleBounced keeps later bounces from
         // repeating this, and rallyState 8 is not overwritten.
         if (bounces >= 2 && this.ballDoubleBounced == 0) {
            if (this.rallyState != 8) {
               this.rallyState = 6;
            }

            this.ballDoubleBounced = 1;
            this.ballWinnerFlag = this.ballHitterFlag;
         }

         this.ballVz = -this.ballBounceSpeed;
         this.ballDragX /= 2;
         this.ballSink = 0;
         // fall is the total drop this frame and over is how far below ground the ball went, so
         // over/fall of the frame's motion is undone. For example, oldHeight 200 and fall 300 give
         // over 100, and one third of vx and vy is taken back.
         if (height < 0) {
            // step back to the point where the ball met the ground
            int over = fall - oldHeight;
            this.ballX -= this.ballVx * over / fall;
            this.ballY += over * this.ballVy / fall;
         }

         this.ballHeight = 0;
         // Each bounce keeps 4/5 of speed, then removes damping percent, then adds spin to x. For
         // example, vx 1000, damping 20 and spin 50 give 800, then 640, then 690.
         this.ballVx = this.ballVx * 4 / 5 * (100 - this.ballDamping) / 100 + this.ballSpin;
         // Spin of either sign also shortens y travel by |spin|/1500. Spin 150 keeps 90 percent.
         this.ballVy = this.ballVy * 4 / 5 * (100 - this.ballDamping) / 100 * (1500 - (this.ballSpin <= 0 ? -this.ballSpin : this.ballSpin)) / 1500;
         if (bounces == 1) {
            this.onBallBounce();
            if (this.ballPlayerSide) {
               // count where the ball first lands
               int column = this.ballX / 100;
               if (this.ballLeftCourt) {
                  if (column < 55) {
                     ++this.ballZone1Count;
                  } else if (column > 105) {
                     ++this.ballZone3Count;
                  } else {
                     ++this.ballZone2Count;
                  }
               } else if (column > 185) {
                  ++this.ballZone6Count;
               } else if (column < 135) {
                  ++this.ballZone4Count;
               } else {
                  ++this.ballZone5Count;
               }
            }
         }
      }

      this.afterBallMove();
   }

   private void drawQuitDialog() {
      if (this.showSettings) {
         // Each menu row takes 26, plus 44 for padding, and the box is centred in 240. For
         // example, 3 rows give height 122 at y 59.
         int h = this.menuCount * 26 + 44;
         int y = (240 - h) / 2;
         graphics.beginFrame();
         this.drawGradientBar(10, y, 220, h);
         this.resetDrawState();
         y += 14;

         for(int i = 0; i < this.menuCount; ++i) {
            this.drawMenuButton(i, y);
            y += 26;
         }

         y += 8;
         this.drawCenteredText("\u203b\uff7d\uff98\uff70\uff8c\uff9f/\uff85\uff8b\uff9e\uff8a\uff9e\uff70\u306f\u518d\u8d77\u52d5\u5f8c\u6709\u52b9", y, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
      } else {
         graphics.beginFrame();
         this.drawGradientBar(10, 80, 220, 80);
         this.drawCenteredText("Do you really want to quit?", 90, Color.rgb(255, 255, 255), Color.rgb(0, 0, 0));
         this.resetDrawState();
         this.drawButton(40, 120, 70, 26, 0);
         this.drawButton(130, 120, 70, 26, 1);
      }

      graphics.endFrame();
   }

   private void drawOpponentProfile() {
      this.animationTimer = 0;
      this.animationFrame = 0;
      // Stages beyond 10 all show profile 10.
      int courtLevel = this.stageLevel;
      if (courtLevel >= 10) {
         courtLevel = 10;
      }

      this.loadMessage(courtLevel);
      this.opponentIndex = courtLevel;
      this.loadStage(courtLevel);
      if (this.state == 250) {
         this.drawTitledBox("OPPONENT PROFILE", 5, 5, 230, 230);
         if (this.maxStreak >= 1) {
            this.resetDrawState();
            this.drawArrow(25, 40, Color.rgb(255, 0, 0), 0, 10);
            this.drawArrow(215, 40, Color.rgb(255, 0, 0), 1, -10);
         }
      } else {
         this.drawTitledBox("OPPONENT PROFILE", 5, 5, 230, 230);
         // Outside state 250, arrows also need profileMode 0.
         if (this.profileMode == 0 && this.maxStreak >= 1) {
            this.resetDrawState();
            this.drawArrow(25, 40, Color.rgb(255, 0, 0), 0, 10);
            this.drawArrow(215, 40, Color.rgb(255, 0, 0), 1, -10);
         }
      }

      this.drawCenteredTextAt(this.messageText, 34, Color.rgb(0, 0, 0));
      this.drawCenteredTextAt("Prize " + this.formatMoney(this.opponentPrize), 48, Color.rgb(0, 0, 0));
      this.drawCenteredTextAt(this.opponentName, 68, Color.rgb(0, 0, 255));
      // One newline in the text draws it higher, at 94 instead of 103, so two lines stay centred
      // beside the image.
      int am = this.countChar(this.profileLine4, '\n');
      this.drawTileAt(this.opponentIndex, 20, 85);
      this.graphics2.drawImage(this.opponentImage, 76, 87);
      this.drawColoredText(this.profileLine4, 104, am == 1 ? 94 : 103, Color.rgb(0, 0, 0));
      // Each rating is a weighted skill sum over a fixed maximum. Forehand, for example, is
      // forehandSkill*3 + baseSkill out of 7000.
      String forehand = this.formatRatio(this.forehandSkill * 3 + this.baseSkill, 7000);
      String backhand = this.formatRatio(this.backhandSkill * 3 + this.backhandBonus + this.baseSkill, 9000);
      String volley = this.formatRatio(this.volleyBonus + this.volleySkill * 3 + this.baseSkill, 6500);
      String movement = this.formatRatio(this.movementSkill, 1500);
      String endurance = this.formatRatio(this.enduranceSkill, 2000);
      String serving = this.formatRatio(this.serveBase + this.serveSkill * 2 + this.serveBonus, 5600);
      this.graphics2.setColor(Color.rgb(0, 0, 0));
      this.drawText("Forehand", 20, 143);
      this.drawText(forehand, 106, 143);
      this.drawText("Backhand", 20, 156);
      this.drawText(backhand, 106, 156);
      this.drawText("Volley", 20, 169);
      this.drawText(volley, 106, 169);
      this.drawText("Movement", 130, 143);
      this.drawText(movement, 216, 143);
      this.drawText("Endurance", 130, 156);
      this.drawText(endurance, 216, 156);
      this.drawText("Serving", 130, 169);
      this.drawText(serving, 216, 169);
      this.drawCenteredLabel(this.profileLine3, 186, Color.rgb(0, 0, 0), 210);
   }

   private void drawRightAlignedText(String text, int x, int y) {
      int w = this.textWidth(text);
      this.drawText(text, x - w, y);
   }

   private int getOffsetAt(int index) {
      int slot = this.findSlot(index);
      return this.getOffsets(index, this.layoutCodes[slot], this.layoutParams[slot])[1];
   }

   private String formatPrizeMoney(int value) {
      return this.formatPrice(value, true);
   }

   private int getAdjustedValue(int keyCode) {
      // In state -4, keys 7 and 20 map to 1 and 6 before the usual remapping.
      if (this.state == -4) {
         if (keyCode == 7) {
            return 1;
         }

         if (keyCode == 20) {
            return 6;
         }
      }

      return this.remapKey(keyCode);
   }

   /**
    * The write order is the save format, and a reader must read the same fields in the same order.
    * That includes the leading byte 23 and the constant false after musicVolume. Errors are
    * ignored, so a failed save is silent.
    */
   private void saveGame() {
      try {
         int i = 0;
         DataOutputStream out = SaveStore.openOutput("0", 0);
         out.writeByte(23);
         out.writeBoolean(this.settingFlag);
         out.writeByte(this.musicVolume);
         out.writeBoolean(false);
         out.writeInt(this.totalPoints);

         for(; i < 10; ++i) {
            out.writeInt(this.savedScores[i]);
         }

         out.writeInt(this.courtScore0);
         out.writeInt(this.courtScore1);
         out.writeInt(this.courtScore2);
         out.writeInt(this.courtScore3);
         out.writeInt(this.courtScore4);
         out.writeInt(this.courtScore5);
         out.writeInt(this.courtScore6);
         out.writeInt(this.courtScore7);
         out.writeInt(this.courtScore8);
         out.writeInt(this.courtScore9);
         out.writeInt(this.courtScore10);
         out.writeInt(this.courtScore11);
         out.writeInt(this.careerLevel);
         out.writeInt(this.profileMode);
         out.writeInt(this.bestRound);
         out.writeInt(this.matchStat0);
         out.writeInt(this.matchStat1);
         out.writeInt(this.matchStat2);
         out.writeInt(this.matchStat3);
         out.writeInt(this.matchStat4);
         out.writeInt(this.matchStat5);
         out.writeInt(this.matchStat6);
         out.writeInt(this.matchStat7);
         out.writeInt(this.doubleFaults);
         out.writeInt(this.opponentIndex);
         out.writeInt(this.stageLevel);
         out.writeInt(this.maxStreak);
         out.writeInt(this.ballZone1Count);
         out.writeInt(this.ballZone2Count);
         out.writeInt(this.ballZone3Count);
         out.writeInt(this.ballZone4Count);
         out.writeInt(this.ballZone5Count);
         out.writeInt(this.ballZone6Count);
         out.writeInt(this.rallyStat0);
         out.writeInt(this.rallyStat1);
         out.writeInt(this.rallyStat2);
         out.writeInt(this.rallyStat3);
         out.writeInt(this.rallyStat4);
         out.writeInt(this.rallyStat5);
         out.writeInt(this.rallyStat6);
         out.writeInt(this.rallyStat7);
         out.writeBoolean(this.doublesMode);
         out.writeBoolean(this.optionFlag1);
         out.writeBoolean(this.ballPlayerSide);
         out.writeBoolean(this.ballLeftCourt);
         out.writeBoolean(this.optionFlag2);
         out.writeBoolean(this.optionFlag3);
         out.writeBoolean(this.optionFlag4);
         out.writeInt(this.matchStat8);
         out.writeInt(this.matchStat9);
         out.writeInt(this.progressLevel);
         out.writeInt(this.progressFlags);
         out.close();
         SaveStore.commit();
      } catch (Exception e) {
      }

   }

   private void exitGame() {
      // The state is set before finishGame so anything checking it during shutdown already sees
      // the exit state.
      this.state = -4;
      this.activity.finishGame();
      this.gameThread = null;
   }

   private int convertKey(int keyCode) {
      // Only controlMode 1 remaps keys; any other mode passes them through.
      if (this.controlMode != 1) {
         return keyCode;
      } else {
         return this.remapKeyCode(keyCode);
      }
   }

   /**
    * Advances the shot one frame with the same bounce rules as updateBall. It adds a one-time dip
    * when shotY first drops under 1000: the y velocity is reversed and cut to a sixth, the x
    * velocity is cut to a sixth, and drag is cleared.
    */
   private void updateShot() {
      int vz = this.shotVz;
      int sink = this.shotSink;
      int fall = vz + sink;
      int oldHeight = this.shotHeight;
      this.shotX += this.shotVx;
      this.shotY -= this.shotVy;
      this.shotHeight -= vz;
      this.shotVx -= this.shotDragX;
      this.shotVz = vz + this.shotGravity / (this.shotBounces + 1);
      // This uses the cell stored on the previous call, not the position just moved to, so the
      // sink band lags by one frame.
      int row = this.shotCellY;
      if (this.shotPlayerSide && row < 150 || !this.shotPlayerSide && row > 90) {
         this.shotHeight -= sink;
      }

      // shotDipped makes this run once per shot; without it the y velocity would flip back every
      // frame while shotY stays under 1000.
      if (!this.shotDipped && this.shotY < 1000) {
         this.shotVy = this.shotVy * -1 / 6;  // y速度反転 + 減衰
         this.shotVx = this.shotVx / 6;
         this.shotDragX = 0;
         this.shotDipped = true;
      }

      int height = this.shotHeight;
      if (height <= 0 || this.shotBounces == 0 && height <= 300) {
         this.shotLastBounce = this.shotBounceMark;
         int bounces = this.shotBounces + 1;
         this.shotBounces = bounces;
         if (bounces >= 2 && this.shotDoubleBounced == 0) {
            if (this.shotState != 9) {
               this.shotState = 7;
            }

            this.shotDoubleBounced = 1;
            this.shotWinnerFlag = this.shotHitterFlag;
         }

         this.shotVz = -this.shotBounceSpeed;
         this.shotDragX /= 2;
         this.shotSink = 0;
         // Besides stepping back by the overshoot fraction, this pulls back one more tenth of the
         // velocity. For example, vx 500 moves x back a further 50.
         if (height < 0) {
            // step back to the point where the shot met the ground
            int vx = this.shotVx;
            int vy = this.shotVy;
            int over = fall - oldHeight;
            int x = this.shotX - vx * over / fall;
            int y = this.shotY + over * vy / fall;
            this.shotX = x - vx / 10;
            this.shotY = y + vy / 10;
         }

         this.shotHeight = 0;
         this.shotVx = this.shotVx * 4 / 5 * (100 - this.shotDamping) / 100 + this.shotSpin;
         this.shotVy = this.shotVy * 4 / 5 * (100 - this.shotDamping) / 100 * (1500 - (this.shotSpin <= 0 ? -this.shotSpin : this.shotSpin)) / 1500;
         if (bounces == 1) {
            this.shotCellX = this.shotX / 100;
            this.shotCellY = this.shotY / 100;
            this.onShotBounce();
            if (this.shotPlayerSide) {
               // count where the shot first lands
               int column = this.shotCellX;
               if (this.shotLeftCourt) {
                  if (column < 55) {
                     ++this.shotZone1Count;
                  } else if (column > 105) {
                     ++this.shotZone3Count;
                  } else {
                     ++this.shotZone2Count;
                  }
               } else if (column > 185) {
                  ++this.shotZone6Count;
               } else if (column < 135) {
                  ++this.shotZone4Count;
               } else {
                  ++this.shotZone5Count;
               }
            } else {
               // For styles 1 and 7 one nonzero draw sets chasing; other styles need two nonzero
               // draws in a row.
               int style = this.opponentStyle;
               if ((style == 1 || style == 7 || this.randomInt(2) != 0) && this.randomInt(2) != 0) {
                  this.ballChasing[1] = true;
               }
               // Keeps shot gravity at 40 or more after it lands on the opponent's side.
               this.shotGravity = this.shotGravity <= 40 ? 40 : this.shotGravity;
            }
         }
      }

      // Cells are refreshed every frame so the next call and afterShotMove see the current
      // position in whole units.
      this.shotCellX = this.shotX / 100;
      this.shotCellY = this.shotY / 100;
      this.afterShotMove();
   }
}
