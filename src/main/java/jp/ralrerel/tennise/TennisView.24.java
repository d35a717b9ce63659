package jp.ralrerel.tennise;

import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import java.io.DataOutputStream;

class TennisView extends SurfaceView implements SurfaceHolder.Callback, Runnable
{
	public static GameCanvas canvas;
	private int paintCounter;
	private boolean lobbed;
	private int shotType;
	private int courtCenterX;
	private int cpuPower;
	private boolean cpuOnTop;
	private boolean smashed;
	private int aimX;
	private int paintFrame;
	private boolean passed;
	private boolean hintFlag;
	private boolean dropShot;
	private int frameCounter;
	private boolean isPortrait;
	private boolean needsRedraw;
	private boolean isPaused;
	private int hintCounter;
	private int scoreTimer;
	private byte musicVolume;
	private boolean isFlipped;
	private boolean bonusEnabled;
	private boolean isShotStarted;
	private int firstServeRate;
	private int waitCounter;
	private int menuCursor;
	private int secondServeRate;
	private int scrollY;
	private int netCrossPos;
	private int scrollSpeed;
	private int errorTime;
	private int bounceX;
	private boolean isRectFocus;
	private int bounceY;
	private int ballX;
	private int netHitTimer;
	private int practiceRallies;
	private int comboCount;
	private int ballZ;
	private int rallyDelay;
	private int playerFirstServes;
	private int animationTick;
	private int ballScale;
	private int gameCounter;
	private int swingTimer;
	private int ballHeight;
	private int ballRotation;
	private int matchRallies;
	private int ballVelX;
	private int stageCount;
	private int cpuFirstServes;
	private int ballVelZ;
	private boolean practiceMode;
	private int titleCursor;
	private int ballVelY;
	private int lastHitter;
	private int cursorY3;
	private boolean playerServes;
	private int ballSpin;
	private boolean useSecondRate;
	private int savedScreen;
	private boolean playerOnTop;
	private int graphCounter;
	private boolean playerFault;
	private int rankCount;
	private String menuTextTop;
	private int frame;
	private boolean secondServe;
	private int ballAccelY;
	private int idleCount;
	private int idleTimer;
	private boolean cpuFault;
	private boolean scrolling;
	private String footerText2;
	private boolean callResult;
	private int ballAccelZ;
	private boolean netEffect;
	private boolean autoMode;
	private FrameBitmap backgroundImage;
	private boolean rightSide;
	private boolean outEffect;
	private boolean cpuAttacks;
	private boolean playerCharging;
	private int exitCode;
	private boolean isPlayerTurn;
	private boolean faultShown;
	private int playerHits;
	private boolean cpuCharging;
	private int screenMode;
	private boolean initDone;
	private int ballCurve;
	private int serveCounter;
	private int cpuHits;
	private boolean rallyEnded;
	private int initLevel;
	private int ballAccelX;
	private boolean ballReady;
	private int playerX;
	private int aiTargetX;
	private boolean hasSpin;
	private int messageTimer;
	private String playerName;
	FrameBitmap logoImage;
	private int rewardLeft;
	private boolean isStart;
	private int rewardHours;
	private int resultCounter;
	Audio bgmAudio;
	private int bonusStage;
	FrameBitmap courtImage;
	private int bounceCount;
	private boolean fastCourt;
	private int rallyCount;
	private int aiSkill;
	Audio seAudio;
	private boolean finished;
	private int difficulty;
	private boolean breakPoint;
	FrameBitmap ballSprite;
	private boolean netHit;
	private int hitCount;
	private boolean fadeFlag;
	private int gameScore;
	private int fadeLevel;
	FrameBitmap ballShadowSprite;
	private boolean playerBlocked;
	FrameBitmap titleSprite;
	private boolean pointOver;
	private int trailCount;
	FrameBitmap netSprite;
	private boolean cpuBlocked;
	private int pointEndDelay;
	private int attackRate;
	private GameCanvas gameScreen;
	private boolean inRally;
	private int trailIndex;
	private int countdownFrames;
	private int serveWait;
	private int secondAttackRate;
	private FrameBitmap backBuffer;
	public int optionFlags;
	private boolean netCordOver;
	private int pointFrame;
	private int timeFrames;
	private int tossTimer;
	private TennisE activity;
	public int screenSetting;
	private boolean netTouched;
	private int playerPower;
	private int ballSeed;
	private boolean serveFault;
	private int waitFrames;
	private int lastShotType;
	private boolean sidesSwapped;
	private int attackType;
	private int zoomLevel;
	private boolean volleyed;
	private int netDrop;
	private int rotateState;
	FrameBitmap energyImage;
	private int paintState;
	private boolean cpuControlled;
	private int scrollLimit;
	private int aiReach;
	private int state=-10341;
	private int[] bestScores=new int[10];
	private boolean[] swinging;
	private boolean[] serveSuccess;
	private boolean[] canHit;
	private boolean[] rectHeld;
	private boolean[] swingStarted;
	private boolean[] swingHit;
	private int[] hitFrames;
	private int[] moveSpeed;
	private int[] moveOffset;
	private int[] panCounter;
	private int[] panState;
	private int[] serveFlags;
	private int[] moveDistance;
	private int[] serveWeight;
	private int[] receiveWeight;
	private final String[] labels2;
	final String[][] labels4;
	private boolean[] unlockedArr;
	private final int levelLimit;
	private final String[] helpTexts;
	private boolean[] digitFlags;
	private boolean[] heldFlags;
	private int[] angleTable;
	private int[] curve;
	private boolean[] buttonHeld;
	private int[] courtXHistory;
	private int[] courtYHistory;
	//報酬データ
	private long[] expiryTimes;
	private int[] durationHours;

	private void drawStatsLabels(boolean flag)
	{
		if(flag){
			drawColoredText("能力",100,60,Color.rgb(0, 0, 0));drawColoredText("ｻｰﾌｪｽ",135,60,Color.rgb(0, 0, 0));
		}else{
			drawColoredText("能力",100,40,Color.rgb(0, 0, 0));drawColoredText("経験",138,40,Color.rgb(0, 0, 0));
		}
		drawColoredText("調子",175,(flag?60:40),Color.rgb(0, 0, 0));drawColoredText("発揮",205,(flag?60:40),Color.rgb(0, 0, 0));
	}

	private void drawScoreDigits(String s)
	{
		// Centers on a 240-pixel width with glyphs 20 wide. For example, "15" gives
		// (240-(40-24))/2 = 112.
		int offsetX=(240-(s.length()*20-4-20))/2;
		for(int i=0;i<s.length();i++){
			if(s.charAt(i)==' '){offsetX+=8;
			}else{
				// Glyphs are stacked 25 pixels apart in column 0 of courtImage: digits at
				// (c-'0')*25, '-' at 250 and 'A' at 275. A space advances only 8.
				if(s.charAt(i)=='A')gameScreen.drawRegion(courtImage,offsetX,90,0,275,20,25);
				else if(s.charAt(i)=='-')gameScreen.drawRegion(courtImage,offsetX,90,0,250,20,25);else gameScreen.drawRegion(courtImage,offsetX,90,0,(s.charAt(i)-48)*25,20,25);
			    offsetX+=18+2;
			}
		}
	}

	private void drawServeList(int x,int startY,int serveType)
	{
		drawText("Your Serves",x,startY);startY+=20;
		for(int i=0;i<9;i++){
			// Bits 0 to 8 of serveFlags select the serves to list, 13 pixels apart below a
			// 20-pixel heading.
			if((1<<i&serveFlags[serveType])!=0){
				drawText(getServeName2(i),x,startY);
				startY+=13;
			}
		}
	}

	private String getDeviceName()
	{
		return Build.PRODUCT+" "+Build.MODEL;
	}

  //報酬の残り時間を文字列にする（負の値はそのまま残り時間として扱う）
  private String formatRewardTime(int type)
  {
	long minutes;
	// One minute is added before truncating, so 30 seconds left shows as "00 minutes" plus one,
	// i.e. "01 minutes", and 90 minutes left shows "1 hours 31 minutes".
	long expiryDiff=expiryTimes[type]-System.currentTimeMillis()+60000;
	// A zero entry means no reward time is set and is checked before the sign test.
	if(expiryTimes[type]==0)return "0分";
	if(expiryTimes[type]<0)minutes=(-expiryTimes[type])/60000;else minutes=expiryDiff/60000;
	if(minutes/60>=1)return minutes/60+" hours "+padNumber2((int)(minutes%60),2)+" minutes";
	else return  padNumber2((int)(minutes%60),2)+" minutes";
  }  

	//ラリー開始時の状態を初期化する
	private void resetRound3()
	{
		comboCount=0;rallyDelay=0;rallyEnded=false;faultShown=false;messageTimer=0;
		if(practiceMode){
			practiceRallies++;
		}else{
			matchRallies++;
			// Each match rally decides whether the CPU attacks, using the attack rate as a
			// percent. Practice rallies skip this roll.
			cpuAttacks=useSecondRate?secondAttackRate>randomBelow(100):attackRate>randomBelow(100);
		}
		playerCharging=false;cpuCharging=false;playerBlocked=false;cpuBlocked=false;
		scoreTimer=0;pointEndDelay=0;serveWait=5;tossTimer=0;swingTimer=0;animationTick=0;playerHits=0;cpuHits=0;
		playerPower=10;cpuPower=10;lastShotType=-1;
		startRally();
	}

		//キャリブレーション結果を確定して元の画面に戻る
		private void handleKeyPress(int i)
		{
			initDone=false;
			if(i==6){
				// With no samples taken, confirming zeroes both tables, saves them and stays on
				// this screen.
				if(initLevel==0){initDone=true;
					 for(int j=0;j<3;j++){angleTable[j]=0;curve[j]=0;}saveConfig();
					 return;
				}else if(initLevel<9)return;
				// Nine samples form a 3x3 grid: angleTable[j] averages the X samples j, j+3 and
				// j+6, and curve[j] averages the Y samples 3j to 3j+2. For example, X samples 4, 6
				// and 8 give angleTable[0]=6.
				angleTable[0]=(courtXHistory[0]+courtXHistory[3]+courtXHistory[6])/3;curve[0]=(courtYHistory[0]+courtYHistory[1]+courtYHistory[2])/3;
				angleTable[1]=(courtXHistory[1]+courtXHistory[4]+courtXHistory[7])/3;curve[1]=(courtYHistory[3]+courtYHistory[4]+courtYHistory[5])/3;
				angleTable[2]=(courtXHistory[2]+courtXHistory[5]+courtXHistory[8])/3;curve[2]=(courtYHistory[6]+courtYHistory[7]+courtYHistory[8])/3;
				// Each averaged value is clamped to the range -16..16 before saving.
				for(int j=0;j<3;j++){angleTable[j]=angleTable[j]>=16?16:angleTable[j];curve[j]=curve[j]<16?curve[j]:16;
					angleTable[j]=angleTable[j]<=-16?-16:angleTable[j];curve[j]=curve[j]>-16?curve[j]:-16;
				}saveConfig();
			}else if(i!=7)return;
			// This returns to the screen stored by exitToMenu.
			state=savedScreen;clearFlags();
			screenMode=3;
			new GameCanvas(backBuffer).drawImage(backgroundImage,0,0);
			canvas.setMode(3);
			setStatus(1,menuTextTop);
			setStatus(2,footerText2);
			applyPendingActions();
		}

		private void placeMarker(int x,int y,int style,int type,int offsetX)
		{
			drawButton(x,y,style,type,offsetX,0);
		}

		//ボールがネットの位置を越えるときにネットへの接触を判定する
		private void updateRallySpeed()
		{
			if(netHit||netCordOver||pointOver)return;
			int prev=netCrossPos;
			int current=ballZ/100;
			// Contact is only tested on the frame the ball's depth crosses 120 (ballZ/100), in
			// either direction.
			if(((prev>=120&&current<120)||(prev<=120&&current>120))){
				boolean rally=inRally;
				// Above 1400 the ball clears the net untouched.
				if(ballHeight>1400)return;
				// From 1300 to 1400 with no bounce yet, the ball clips the net cord and carries
				// on, slowed, instead of stopping.
				if(ballHeight>=1300&&bounceCount==0){
					if(isPlayerTurn){ballVelZ/=randomBelow3(7)+12;ballVelX/=randomBelow3(7)+3;ballVelY=-240;
					}else{ballVelZ/=randomBelow3(4)+3;ballVelX/=randomBelow3(4)+2;ballVelY=randomBelow3(80)-180;ballSpin+=70;ballCurve*=2;}
					netCordOver=isPlayerTurn;netTouched=true;
					// A net cord off the player's shot while not in a rally (the serve) sets
					// shotType 9 and raises callResult.
					if(netCordOver&&!rally){shotType=9;callResult=true;}
				}else{netDrop=14-ballHeight/100;ballVelX/=12;ballVelZ=-1*ballVelZ/8;netHitTimer=30;ballVelY/=5;ballVelY=ballVelY>=30?ballVelY:30;
					netHit=true;netEffect=true;
					if(!rally){shotType=4;
						boolean served;
						if(isPlayerTurn){shotType=!secondServe?1:2;served=playerServes;}else served=rightSide;
						callResult=!served;}
					// The ball is kept on one side of 12000 in X: at most 12200, or at least 11800
					// when rightSide is set.
					ballX=!rightSide?ballX>=12200?12200:ballX:ballX<=11800?11800:ballX;}
				netCrossPos=ballX/100;ballSpin/=5;ballAccelX=0;ballAccelY=0;ballAccelZ=0;ballCurve/=3;
			}
		}

	private void drawSendingScreen()
	{
		drawBox(40,104,160,24);drawCenteredTextAt("Sending...",110,Color.rgb(0, 0, 0));
		gameScreen.flush();
		gameScreen.post();
	}

	private void drawTitleScreen()
	{
		setStatus(1,titleCursor==5&&isUnlocked2(1)?"Extend\nTime":"VOL."+musicVolume/10);
		setStatus(2,"QUIT");
		applyPendingActions();

		gameScreen.drawImage(ballShadowSprite,0,0);
		drawMenuItems(helpTexts, 10, 120, 120, titleCursor);
		drawCenteredTextAt(bonusEnabled?"Special Mode ON":"(C)Sample Studio Ver.2.0",226,Color.rgb(255,255,255));
		if(titleCursor==5&&!isUnlocked2(1))drawDialog("The sequel has been greatly enhanced\nand you can now also hit lobs\nand drops.",12);
		else if(titleCursor==5&&isUnlocked2(1))showRemainingGames(1,12);
	}

		private void drawShadowText(String s,int x,int y,int c1,int c2)
		{
			drawColoredText(s,1+x,1+y,c2);drawColoredText(s,x,y,c1);
		}

		private String getDisplayLabel()
		{
			return (optionFlags&0x1000)!=0?"表示無し":"有り";
		}

		private int getRewardHoursLeft(int i)
		{
			// Uses the same one-minute allowance as formatRewardTime, then truncates to whole
			// hours. A locked reward reports 0.
			return isUnlocked2(i)?(int)((expiryTimes[i]-System.currentTimeMillis()+60000)/(1000*60*60)):0;
		}

	//ポイント開始時の状態を初期化する
	private void resetPoint()
	{
		pointFrame=0;bounceCount=0;hitCount=0;netEffect=false;outEffect=false;
		canHit[0]=false;canHit[1]=true;
		swinging[0]=false;swinging[1]=false;
		serveFault=false;sidesSwapped=false;volleyed=false;lobbed=false;dropShot=false;smashed=false;passed=false;
		if(!cpuControlled&&playerServes)sidesSwapped=true;
		hitFrames[0]=0;hitFrames[1]=0;
		if(playerServes){
			if(!secondServe)playerFirstServes++;
			if(cpuControlled){
				// A computer-controlled server faults when r is below 10 on a first serve, or
				// below 5 on a second.
				int r=randomBelow3(100);serveFault=secondServe?5>r:10>r;
			}
			serveSuccess[0]=false;serveSuccess[1]=false;
		}else{
			// Sides swap when exactly one of playerOnTop and cpuOnTop is set.
			if((playerOnTop&&!cpuOnTop)||(!playerOnTop&&cpuOnTop))sidesSwapped=true;
			if(!secondServe)cpuFirstServes++;
			serveSuccess[1]=false;
			// The receiver's serve success uses the first or second serve rate as a percent.
			serveSuccess[0]=secondServe?secondServeRate>randomBelow3(100):firstServeRate>randomBelow3(100);
		}
		playerFault=false;cpuFault=false;
		swingStarted[1]=false;swingStarted[0]=false;swingHit[1]=false;swingHit[0]=false;
		shotType=0;netHitTimer=0;
		moveSpeed[1]=5;moveSpeed[0]=5;
		moveSpeed[1]=0;moveOffset[0]=0;
		ballScale=5;ballRotation=0;trailIndex=0;trailCount=0;bounceX=0;bounceY=0;
		if(cpuControlled){serveWeight[1]=10;serveWeight[0]=0;}
		else{serveWeight[0]=10;serveWeight[1]=0;}

		receiveWeight[0]=10;receiveWeight[1]=0;lastHitter=-1;startPoint();
	}

		private void sleepQuietly(long ms)
		{
			// Interruption is ignored, so the sleep ends early with no signal.
			try{Thread.sleep(ms);}catch(Exception e){}
		}
		private void drawButton(int x,int y,int style,int type,int offsetX,int offsetY)
		{
			boolean highlight=isRectFocus||isFlipped||isShotStarted;
			// These states always draw the highlighted form.
			if(state==-10398||state==5||state==12)highlight=true;
			if(type==0){
				drawBallShadow(x-20+offsetX, y+offsetY-7, 3, highlight);
			}else if(type==1){
				drawBallShadow(x+offsetX, y+offsetY-7, 4, highlight);
			}
		}
	private void clearFlags()
	{
		// Index 0 is left untouched, so both arrays need at least 26 entries.
		for(int j=1;j<26;j++){digitFlags[j]=false;heldFlags[j]=false;}
	}

		private void drawConnectingScreen()
		{
			drawCenteredText("Sending...",90);
			gameScreen.flush();
			gameScreen.post();
		}

	private void drawCreditsScreen()
		{
			gameScreen.drawImage(titleSprite,0,0);
			drawOptionList(labels2, 10, 130, 120, menuCursor);
			drawCenteredTextAt("(C)Sample Studio",226,Color.rgb(255, 255, 255));onTapRelease(4,4);
		}

		private void drawCenteredText2(String text,int y,int color,int shadowColor)
		{
			drawShadowText(text,(240-measureLines(text))/2,y,color,shadowColor);
		}
 
		private String getTerminalSetting()
		{
			return screenSetting==0?"端末設定":"しない";
		}

		private int parseLeadingInt(String text)
		{
			if(text.length()==0)return 0;
			int end=0;
			// Only the leading run of digits and signs is parsed: "12abc" gives 12, and text
			// starting with another character gives 0.
			while(end<text.length()&&(('0'<=text.charAt(end)&&text.charAt(end)<='9')||text.charAt(end)=='-'||text.charAt(end)=='+')){end++;}
			return end>0?Integer.parseInt(text.substring(0,end)):0;
		}

		private void checkRewardTimes()
		{
			// This runs over 15 entries, so both arrays need at least 15 elements.
			for(int i=0;i<15;i++){
				// An expiry further ahead than durationHours[i] allows is cleared. For example,
				// with 2 hours allowed, 3 hours remaining resets the entry to 0.
				if((expiryTimes[i]-System.currentTimeMillis())>durationHours[i]*3600000L){
						Log.i("MyTrace","Reward time limit error!");expiryTimes[i]=0;
				}
				// Only positive expiries are tested for having passed, so negative and zero
				// entries are kept.
				if(expiryTimes[i]>0&&expiryTimes[i]-System.currentTimeMillis()<=0){
						Log.i("MyTrace","Reward time limit over!");expiryTimes[i]=0;
				}
			}
		}


		private void handleKeyAction(int i)
		{
			if(i!=1)return;
			switch(state){
			case 110:
				// When the end-of-point delay reaches zero, onPointEnd runs and the frame ends
				// without physics or counter updates.
				if(pointEndDelay>0&&--pointEndDelay==0){onPointEnd();needsRedraw=true;return;}
				updatePlay();stepPhysics();
				// rallyDelay holds only ball and serve updates; play and physics still step.
				if(rallyDelay>0){rallyDelay--;return;}
				if(autoMode)serveLevel();else updateBall();
				break;
			case 187:
				// Aim moves in steps of 2 and stays within 90 of courtCenterX. This state returns
				// early, so frame counters do not advance.
				if((getInputFlags()&0x20)!=0){if(aimX<courtCenterX+90)aimX+=2;needsRedraw=true;}
				if((getInputFlags()&0x10)!=0){if(aimX>courtCenterX-90)aimX-=2;needsRedraw=true;}
				return;
			case 201:
				// After 5 frames the scroll accelerates by 20 per frame until scrollY drops below
				// 2000.
				if(frameCounter>=5){scrollY-=scrollSpeed;scrollSpeed+=20;if(scrollY<2000)state=186;}
				break;
			case 221:
				stepPhysics();scrollY-=scrollSpeed;scrollSpeed+=20;
				// After 27 frames the stage is set up, status labels are cleared and play begins.
				if(frameCounter>=27){setupStage2();setStatus(1,"");setStatus(2,"");applyPendingActions();state=110;}
				break;
			default:
				return;
			}
			// Counters advance only for the states handled above.
			animationTick+=1;frameCounter+=1;needsRedraw=true;
		}

	private void exitToMenu()
		{
			// The current state is stored so handleKeyPress can restore it on leaving.
			activity.setGameActive(false);initLevel=0;savedScreen=state;initDone=false;state=-10340;isPaused=true;
		}

		private void drawMinLabel()
		{
			if(!isPortrait)drawNamedSprite(7,4,28,46,34,buttonHeld[getSideIndex(7)],"MIN");
		}

	private void saveRecord(int recordNo, int count, int mode)
		{
			// Writes count zero bytes to the record named by its number. Any failure is silently
			// dropped.
			try{DataOutputStream dos = SaveStore.openWrite(""+recordNo,mode);
				  while(count-->0)dos.writeByte(0);dos.close();SaveStore.finishWrite();
			}catch(Exception e){}
		}

		private void drawFrame6()
		{
			gameScreen.drawImage(netSprite,0,0);
		}

		private void drawMenuItem(String leftText,String rightText,String status,int i)
		{
			drawShadowText(leftText,48,34+i*17,Color.rgb(255, 255, 255),Color.rgb(0, 0, 0));
			drawRightText(rightText, 208, 34+i*17, Color.rgb(255, 255, 255),Color.rgb(0, 0, 0));
			if (i==0)pause();
			// Rows are 17 pixels apart starting at y 34, and the cursor row also shows its status
			// text.
			addEntry(36, 34+i*17, 180, 16, i, leftText, rightText);
			if(cursorY3==i){
				drawCursor(24, 40+i*17, Color.rgb(255, 255, 0), 1);
				drawCenteredLabel(status,160,Color.rgb(255, 255, 255),200);
			}
		}

		private void drawRightText(String str,int x,int y,int c1,int c2)
		{
			drawShadowText(str,x-measureLines(str),y,c1,c2);
		}

		private String getSideText()
		{
			return (optionFlags&4)!=0?"下側":"上側";
		}

		private String getItemName(int i)
		{
			return getItemText(i);
		}

		private boolean isInsideRect(int left,int right,int top,int bottom,int x,int y)
		{
			return left<=x&&x<=right&&top<=y&&y<=bottom;
		}

 }
