/*
 * Runs a side-scrolling platform game on a full-screen canvas as a state machine: keyPressed and
 * commandAction change the static state byte, and each paint call draws the screen for that state
 * while also stepping timers, animations, wipes and object updates by one frame. loadAssets
 * spreads image loading over several frames of the loading screen, and loadLevel rebuilds the
 * static arrays of enemies, pickups, platforms, rocks and fire traps from tables indexed by
 * currentLevel. moveWorld shifts the map offset and every object together so they stay aligned
 * when the view scrolls. At the end of a run the result screen can open a name form and hand the
 * score to ScoreSubmitter, whose answer is read on the next paint.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

class TreasureCanvas extends FullCanvas implements CommandListener {
    /**
     * Index into musicPlayers of the track last started; playMusic closes that player before
     * opening the next one.
     */
    int soundId = 20; // 20 = no music player open yet
    /**
     * Rebuilt for each level by loadLevel; each entry's type selects its image slot in
     * propertyImages.
     */
    static Pickup[] pickups;
    /**
     * Eight menu pictures loaded lazily by drawMenu and dropped when play or help is chosen or a
     * level loads, so they are reloaded the next time a menu is drawn.
     */
    static Image[] menuImages;
    /**
     * Holds the intro logo until drawIntroFade finishes; drawGameOver later reuses the same field
     * for the game-over picture.
     */
    static Image logoImage;
    static Image splashImage;
    static Random random = new Random(); //随机数
    /**
     * Set by key handlers and loadLevel, cleared by the static screens (help, pause, menu) once
     * drawn; volatile so a write from one thread is seen by another.
     */
    static volatile boolean redrawNeeded = true;
    /**
     * Screen states dispatched by paint and keyPressed; the numbers do not follow screen order, so
     * code compares against the names, never against ranges.
     */
    static public final byte STATE_INTRO = -1;
    static public final byte STATE_LOADING = -2;
    static public final byte STATE_START = 0;
    static public final byte STATE_PLAY = 1;
    static public final byte STATE_PAUSE = 7;
    static public final byte STATE_MENU = 2;
    static public final byte STATE_CLOSE_WIPE = 3;
    static public final byte STATE_HELP = 4;
    static public final byte STATE_GAME_OVER = 5;
    static public final byte STATE_LEVEL_END = 6;
    private static final byte STATE_SPLASH = -5;
    /**
     * Starts at the splash so the first paint plays the intro music and shows the splash picture.
     */
    static byte state = STATE_SPLASH;
    /**
     * One counter shared by the splash, intro, loading, countdown and wipe screens; each resets it
     * to 0 when it hands over, so a screen entered mid-count would run short. As a byte it tops
     * out at 127, and every limit used here stays below that.
     */
    static byte frameCounter = 0;
    /**
     * Two meanings: on the start and pause menus it is the cursor row (0 play, 1 help, 2 quit),
     * and on the loading screen it is the step fed to loadAssets. Choosing play from the start
     * menu leaves it at 0, which is where loading must begin.
     */
    static int loadStep;
    /**
     * Level index from 0 to 3; every spawn and start-position table is indexed by it.
     */
    static byte currentLevel;
    public static final byte STATE_RESULT = 18;
    public static final byte STATE_UPLOADED = 19;
    public static final byte STATE_NAME_ENTRY = 20;
    public static final byte STATE_UPLOADING = 21;
    public static final byte STATE_ERROR = 22;
    public static final byte STATE_UNUSED_23 = 23;
    protected static final byte STATE_UNUSED_24 = 24;
    /**
     * Toggled by the * key on the start and play screens; playSfx and playMusic do nothing while
     * it is false.
     */
    static boolean soundEnabled = true;
    /**
     * True while the level-opening wipe runs and before any game has started; while true the HUD
     * and countdown are not drawn, the soft key cannot open the menu, and help returns to the
     * start screen instead of play.
     */
    static boolean wipeActive = true;
    /**
     * Set when Quit is chosen on a menu and cleared by loadLevel.
     */
    static volatile boolean quitRequested = false;
    public MIDlet midlet;
    static int screenWidth;
    static int screenHeight;
    /**
     * True until the splash screen has started the intro music once.
     */
    boolean introSoundPlayed = true;
    /**
     * HUD picture strips: slot 2 is loaded and freed by drawRelics, slot 3 holds score digits on
     * 6-pixel rows, slot 4 lives digits, slot 5 timer digits on 8-pixel rows with the colon at row
     * offset 80.
     */
    static Image[] mapElementImages = new Image[6];
    static Image[] snakeImages = new Image[1];
    static Image[] snakeFrames = new Image[4];
    static Image[] snakeWalkFrames = new Image[3];
    static Image[] snakeFlapFrames = new Image[3];
    static Image[] batImages = new Image[1];
    static Image[] batSprites = new Image[4];
    static Image[] batWalkFrames = new Image[3];
    static Image[] batFrames = new Image[3];
    static Image[] mummyImages = new Image[1];
    static Image[] mummyFrames = new Image[4];
    static Image[] mummyFlapFrames = new Image[3];
    static Image[] mummyRunFrames = new Image[3];
    static Image[] mummyFightFrames = new Image[3];
    static Image[] mummyDefeatImage = new Image[1];
    /**
     * Groups the animation arrays per enemy kind in the order snake, bat, mummy; several slots
     * point at the same Image, for example snakeFrames[1] and [3] are snakeImages[0] and batFrames
     * reuse snakeFlapFrames.
     */
    static Image[][][] imageBanks = new Image[][][] {{snakeImages, snakeFrames, snakeWalkFrames, snakeFlapFrames},
                                                    {batImages, batSprites, batWalkFrames, batFrames},
                                                    {mummyImages, mummyFrames, mummyFlapFrames, mummyRunFrames, mummyFightFrames, mummyDefeatImage}};
    /**
     * False until the first loading screen completes; later loads skip creating the map, the hero
     * and the images again.
     */
    static boolean levelLoaded = false;
    /**
     * Countdown for the current level; loadLevel sets 4:60 so the first tick shows 4:59.
     */
    static byte minutesLeft;
    static byte secondsLeft;
	/**
	 * Both enemy lists hold Player2 objects; in loadLevel the fourth table value passed to the
	 * constructor is 2 for every mummy row and 0 or 1 for each snakesAndBats row.
	 */
	static Player2[] mummies;
	static Player2[] snakesAndBats;
	static MovingPlatform[] platforms;
	static Rock[] rocks;
	static FireTrap[] fireTraps;
	static Hero player;
    static MapRenderer backdrop;
    /**
     * Font.getFont(0, 1, 8) asks for the system face, bold style, small size.
     */
    static final Font smallFont = Font.getFont(0, 1, 8);
    /**
     * Reset to 0 at the end of loading; drawHud draws it and the result screens copy it into
     * scoreText.
     */
    static int totalScore = 0;
    /**
     * Nine item pictures indexed by pickup type; slot 0 is loaded once during loading, the others
     * load lazily when an item first shows and are cleared by loadLevel.
     */
    static Image[] propertyImages;
    static Image weaponIcon;
    /**
     * Level exit created by loadLevel with type 5; bonusPickup is the optional type 6 item and
     * stays null when none is on screen.
     */
    static Pickup exitDoor;
    static Pickup bonusPickup;
	/**
	 * Parallel arrays built from the same table, so the same index gives a lid (type 0) and the
	 * box under it (type 1).
	 */
	static Pickup[] relicBoxLids;
	static Pickup[] relicBoxes;
    //Main parts of user interface
    Form uploadForm = null;
    /**
     * The form, text field and both commands are rebuilt every time the name-entry state is
     * painted.
     */
    TextField nameField;
    Command cancelCommand = null;
    Command confirmCommand = null;
    public String playerName = null;
    public String lastNote = null;
    /**
     * Answer from ScoreSubmitter.getResult; the uploading state moves to the uploaded screen when
     * it starts with "OK" and to the error screen otherwise.
     */
    public String uploadResult = null;
    ScoreSubmitter uploader;
    /**
     * The four fields below, plus playerName and elapsedText, become the query string sent by
     * commandAction.
     */
    public String gameName = "PharaohTreasure";
    public String scoreText ="0";
    public String gateNumber = "1";
    /**
     * While true, the next play frame restarts levelStartMillis; set at construction, when a new
     * game starts and when the result screen is shown.
     */
    public boolean timerStarted ;
    public long levelStartMillis = 0L;
    /**
     * Updated on every play frame as frameMillis minus levelStartMillis, so after play stops it
     * holds the time from the last timer restart to the last play frame.
     */
    public long elapsedMillis = 0L;
    public long frameMillis = 0L;
    /**
     * Chooses where the result and upload screens lead: true goes back to the start menu, false
     * runs the closing wipe; it also picks the result message.
     */
    public boolean continueOnFail = true;
    /**
     * Elapsed seconds with a three-digit fraction, built on the result screen and sent as Memo.
     */
    String elapsedText = null;
    /**
     * One slot per music track number, so playMusic accepts tracks 0 to 4.
     */
    private Player[] musicPlayers;
    /**
     * Caches the screen size in statics used by the fill and wipe code and loads the two opening
     * pictures; a load failure is printed and leaves the image null, which the splash and intro
     * screens check before drawing.
     */
    public TreasureCanvas(PharaohTreasure midlet) {
        musicPlayers = new Player[5];
        this.introSoundPlayed = true;
        this.midlet = midlet;
        this.soundId = 20;
        this.timerStarted = true;
        screenWidth = getWidth();
        screenHeight = getHeight();
        try {
            logoImage = Image.createImage("/images/logo.png");
            splashImage = Image.createImage("/images/bbmf.png");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Fills a fixed 176-pixel-wide area with 105 bands 2 pixels tall (210 rows), the blue part
     * rising from 20 at the top to 228 at band 104.
     */
    static void drawGradientBackground(Graphics g) {
        for (int step = 0; step < 105; ++step) {
            g.setColor(100, 10, 20 + step * 2);
            g.fillRect(0, step * 2, 176, 2);
        }
    }

    /**
     * Scrolls the world by adding dx and dy to the map offset and to every level object, keeping
     * all screen positions consistent; needs loadLevel to have run, since exitDoor and every array
     * must exist.
     */
    void moveWorld(int dx, int dy) {
        MapRenderer.offsetX += dx;
        MapRenderer.offsetY += dy;

        for(int j = 0; j < mummies.length; ++j) {
            mummies[j].translate(dx, dy);
        }

        for(int j = 0; j < snakesAndBats.length; ++j) {
            snakesAndBats[j].translate(dx, dy);
        }

        // Lids and boxes are moved in one loop because loadLevel always builds both arrays with
        // the same length.
        for(int j = 0; j < relicBoxLids.length; ++j) {
            relicBoxLids[j].move(dx, dy);
            relicBoxes[j].move(dx, dy);
        }

        for(int j = 0; j < pickups.length; ++j) {
            pickups[j].move(dx, dy);
        }

        exitDoor.move(dx, dy);

        for(int j = 0; j < platforms.length; ++j) {
            platforms[j].translate(dx, dy);
        }

        for(int j = 0; j < rocks.length; ++j) {
            rocks[j].move(dx, dy);
        }

        for(int j = 0; j < fireTraps.length; ++j) {
            fireTraps[j].translate(dx, dy);
        }

        if (bonusPickup != null) {
            bonusPickup.move(dx, dy);
        }

    }

    /**
     * Handles only the name form. Confirm with an empty name keeps the form up and the state at
     * name entry; a non-empty name starts the upload and returns to the canvas, where the
     * uploading state reads the answer; Cancel leaves the result flow as the result screen's 2 key
     * does.
     */
    public void commandAction(Command c, Displayable d) {
        if (d == this.uploadForm) {
            if (c == this.confirmCommand) {
                this.playerName = this.nameField.getString();
                if (this.playerName.equals("")) {
                    state = STATE_NAME_ENTRY;
                } else {
                    state = STATE_UPLOADING;
                    this.uploader = new ScoreSubmitter();
                    // Only the player name is passed through ScoreSubmitter.encode; with score
                    // 750, gate 2 and elapsedText 35.040 the string ends
                    // "&Score=750&Gate=2&Memo=35.040".
                    String param = "GameName=" + this.gameName + "&PlayerName=" + ScoreSubmitter.encode(this.playerName) + "&Score=" + this.scoreText + "&Gate=" + this.gateNumber + "&Memo=" + this.elapsedText;
                    this.uploader.submitScore(param);
                    Display.getDisplay(this.midlet).setCurrent(this);
                }
            } else if (c == this.cancelCommand) {
                if (this.continueOnFail) {
                    state = STATE_START;
                } else {
                    state = STATE_CLOSE_WIPE;
                }

                Display.getDisplay(this.midlet).setCurrent(this);
            }
        }

    }

	/**
	 * Draws a mummy when either its origin or its current x lies within 128 pixels of the screen
	 * sides, so one whose origin is near the screen is drawn even after it walks out of view.
	 */
	void drawMummies(Graphics graphics) {
		for(int walker = 0; walker < mummies.length; ++walker) {
            if ((mummies[walker].originX > -128 && mummies[walker].originX < 304)
                    || (mummies[walker].x > -128 && mummies[walker].x < 304)) {
                mummies[walker].draw(graphics);
            }
        }
		
	}
	
	void drawSnakesAndBats(Graphics graphics) {
		for(int walker = 0; walker < snakesAndBats.length; ++walker) {
            // Keeps a 64-pixel margin on each side of the 176-pixel-wide screen.
            if (snakesAndBats[walker].x > -64 && snakesAndBats[walker].x < 240) {
                snakesAndBats[walker].draw(graphics);
            }
        }
		
	}

    /**
     * Whitens the fixed 176 by 208 area and leaves the pen black for the text drawn after it.
     */
    public void clearScreen(Graphics graphics, int colour) {
        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, 176, 208);
        graphics.setColor(0);
    }
    /**
     * Shows the splash for 46 frames, then moves to the intro and drops the picture so it can be
     * collected.
     */
    private void drawSplash(Graphics g) {
        if (splashImage != null) {
            g.drawImage(splashImage, this.getWidth() / 2, this.getHeight() / 2, 3);
        }
        ++frameCounter;
        if (frameCounter > 45) {
            frameCounter = 0;
            state = STATE_INTRO;
            splashImage = null;
            System.gc();
        }
    }
    /**
     * Runs only once per play frame after the opening wipe, because drawHud is skipped while
     * wipeActive is true and the wipe resets frameCounter on finishing. One second of game time is
     * five paints. Example: from 4:00, five frames later seconds go to -1 and borrow to give 3:59;
     * from 0:00 minutes reach -1, which is time out.
     */
    void drawCountdown(Graphics graphics,int mapX, int mapY) {
        graphics.setColor(16777215);
        graphics.setFont(Font.getFont(0, 0, 8));
        ++frameCounter;
        frameCounter %= 5;
        if (frameCounter == 4) {
            --secondsLeft;
        }

        if (secondsLeft < 0) {
            --minutesLeft;
            secondsLeft = 59;
        }

        if (minutesLeft == -1) {
            // With lives to spare the hero is sent back and respawned; on the last life the
            // closing wipe starts and sound 4 plays.
            if (player.lives > 1) {
                player.retreatAndRespawn();
            } else {
                state = STATE_CLOSE_WIPE;
                frameCounter = 0;
                playSfx(4);
            }
        } else {
            drawTimer(graphics, mapX, mapY, minutesLeft, secondsLeft);
        }

    }


    private void fillBackground(Graphics graphics, int colour) {
        graphics.setColor(colour);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
    }

    /**
     * Draws the whole HUD over the game: countdown, score, lives, relics, energy bar, sound
     * indicator and weapon icon; the pad values shift everything at once.
     */
    void drawHud(Graphics graphics) {
        byte padY = 0;  //调整HUD的中心坐标
        byte padX = 0;
        // Passing 118 lets drawTimer subtract 110, putting the clock digits at y 8.
        this.drawCountdown(graphics, 118 + padX, 118 + padY);
        graphics.drawImage(this.mapElementImages[0], padX + 4, padY + 3, 20);
        int scoreX = 58 + padX;  //定义分数的坐标
        int scoreY = 12 + 2 + padY;
        int remaining = TreasureCanvas.totalScore;
        // draw the score digit by digit, right to left
        do {
            this.drawClippedImage(graphics, scoreX + 4, scoreY + 1, this.mapElementImages[3], 0, 6 * (remaining % 10), 4, 5);

            remaining /= 10;
            scoreX -= 5;
        } while (remaining > 0);
        // lives left
        this.drawScoreDigit(graphics, 27, 14, player.lives);
        this.drawRelics(graphics, player.relics);
        graphics.setColor(16711680);
        // Width is 40 * energy / 20 with the multiply first, so energy 20 gives 40 pixels and 10
        // gives 20.
        graphics.fillRect(26, 7, 40 * player.energy / 20, 5);
        // Red marks sound on and green sound off; the arcs below use the same colours.
        if (TreasureCanvas.soundEnabled) {
            graphics.setColor(16711680);
        } else {
            graphics.setColor(65280);
        }

        graphics.fillRect(6, 194, 3, 3);
        if (!soundEnabled) {
            graphics.setColor(16711680);
        } else {
            graphics.setColor(65280);
        }

        graphics.drawArc(-12 + padX, 179 + padY, 32, 32, -20, 40);
        graphics.drawArc(-12 + padX, 181 + padY, 28, 28, -18, 36);
        graphics.drawArc(-12 + padX, 183 + padY, 24, 24, -10, 20);
        // The weapon picture is loaded only while weaponState is 1 and released as soon as it is
        // not, with a collection call on each such frame.
        if (player.weaponState == 1) {
            if (weaponIcon == null) {
                try {
                    weaponIcon = Image.createImage("/images/weapon.png");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            graphics.drawImage(weaponIcon, 70 + padX, 5 + padY, 20);
        } else {
            weaponIcon = null;
            System.gc();
        }

    }

    /**
     * Advances and draws one play frame: platforms near the screen move first, then the hero's
     * movement is applied, the map drawn, the items, mummies and snakes and bats drawn, and the
     * hero painted on top. Game speed therefore follows the paint rate.
     */
    private void drawGame(Graphics graphics) {
        for(int walker = 0; walker < platforms.length; ++walker) {
            if (platforms[walker].x > -128 && platforms[walker].x < 256) {
                platforms[walker].update();
            }
        }

        player.applyMovement();
        backdrop.drawMap(graphics);
        player.updateFrame();
        this.drawEntities(graphics);
        this.drawMummies(graphics);
        this.drawSnakesAndBats(graphics);
        player.paint(graphics);
        if (!TreasureCanvas.wipeActive) {
            this.drawHud(graphics);
        }

        // Requests a collection after every play frame.
        System.gc();
    }

    /**
     * Loads the game-over picture into logoImage, which is null after the intro.
     */
    private void drawGameOver(Graphics g) {
        if (logoImage == null) {
            try {
                logoImage = Image.createImage("/images/over.png");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        g.setFont(Font.getFont(0, 0, 8));
        g.setColor(16777215);

        g.drawImage(logoImage, 65, 84, 20);
    }

    /**
     * Draws once and clears redrawNeeded; the keys listed match the codes keyPressed handles.
     */
    private void drawHelp(Graphics g) {
        drawGradientBackground(g);
        g.setFont(Font.getFont(0, 0, 8));
        g.setColor(15845759);
        g.drawString("  help", 65, 19, 20);
        g.drawString(" Up|Down:  Num2|8", 16, 44, 20);
        g.drawString(" Left|Right:  Num4|6", 16, 60, 20);
        g.drawString(" Attack|Jump:  Num3|1", 16, 76, 20);
        g.drawString(" Sound: * Key", 16, 92, 20);
        g.drawString(" Pause:  # Key", 16, 108, 20);

        g.drawString(" OK|Menu:  Left Selection Key", 16, 124, 20);
        g.drawString(" Return:   Right Selection Key", 16, 140, 20);
        redrawNeeded = false;
    }

    /**
     * iconIndex must be 0 to 3. flags turns a relic count into a mask with that many low bits set,
     * and each of the three slots draws image 2 for a set bit, image 1 otherwise. Example: 2
     * relics gives 3, so images 2, 2, 1 at x 84, 98, 112.
     */
    void drawRelics(Graphics graphics, int iconIndex) {
        // Image 2 is needed only when at least one bit is set; with no relics every slot uses
        // image 1, so image 2 can be freed.
        if (iconIndex > 0) {
            if (mapElementImages[2] == null) {
                try {
                    mapElementImages[2] = Image.createImage("/images/mapelement2.png");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } else if (mapElementImages[2] != null) {
            mapElementImages[2] = null;
        }

        byte[] flags = new byte[] {0, 1, 3, 7};

        // one icon per bit of flags[iconIndex]
        for(int i = 0; i < 3; ++i) {
            graphics.drawImage(mapElementImages[1 + flags[iconIndex] % 2], 84 + i * 14, 5, 20);
            flags[iconIndex] /= 2;
        }

        flags = null;
        System.gc();
    }

    /**
     * Shows the logo for 41 frames, then opens the start menu and drops the logo.
     */
    private void drawIntroFade(Graphics graphics) {
        if (logoImage != null) {
            graphics.drawImage(logoImage, 0, 0, 20);
        }

        ++frameCounter;
        if (frameCounter > 40) {
            frameCounter = 0;
            state = STATE_START;
            logoImage = null;
            System.gc();
        }

    }

    /**
     * Closes four black borders 2 pixels per frame from every edge; after 53 frames the counter
     * reaches 106 and the game-over screen follows.
     */
    private void drawCloseWipe(Graphics graphics) {
        int waveWidth = 106;
        graphics.setColor(0);
        frameCounter += 2;
        if (frameCounter < waveWidth) {
            graphics.fillRect(0, 0, screenWidth, frameCounter);
            graphics.fillRect(0, 0, frameCounter, screenHeight);
            graphics.fillRect(screenWidth - frameCounter, 0, frameCounter, screenHeight);
            graphics.fillRect(0, screenHeight - frameCounter, screenWidth, frameCounter);
        } else {
            frameCounter = 0;
            state = STATE_GAME_OVER;
        }
    }

    /**
     * Slides two black curtains outward from the middle 3 pixels per frame. With a 176-pixel width
     * the test fails at 90 after 30 frames, and wipeActive then turns off, which starts the HUD
     * and countdown.
     */
    private void drawOpenWipe(Graphics graphics) {
        graphics.setColor(0);
        frameCounter += 3;
        if (frameCounter < 1 + screenWidth / 2) {
            graphics.fillRect(0, 0, screenWidth / 2 - frameCounter, screenHeight);
            graphics.fillRect(screenWidth / 2 + frameCounter, 0, screenWidth / 2 - frameCounter, screenHeight);
        } else {
            wipeActive = false;
            frameCounter = 0;
        }
    }

    /**
     * Draws two-digit minutes and seconds from the timer strip, each digit a 6 by 8 cell on rows 8
     * pixels apart. With x 118: seconds ones at 168, tens at 160, colon at 154, minute ones at 148
     * and tens at 140, all at y 8.
     */
    void drawTimer(Graphics g, int x, int y, int digit1, int digit2) {

        int curX = x;
        int offsetX = curX - 18;
        // seconds
        this.drawClippedImage(g, 50 + curX, -110 + y, mapElementImages[5], 0, 8 * (digit2 % 10), 6, 8);
        digit2 /= 10;
        this.drawClippedImage(g, -8 + curX + 50, -110 + y, mapElementImages[5], 0, 8 * (digit2 % 10), 6, 8);
        this.drawClippedImage(g, -14 + curX + 50, -110 + y, mapElementImages[5], 0, 80, 6, 8); //80定义水平冒号所在的位置
        // minutes
        this.drawClippedImage(g, -2 + offsetX + 50, -110 + y, mapElementImages[5], 0, 8 * (digit1 % 10), 6, 8);
        digit1 /= 10;
        this.drawClippedImage(g, -10 + offsetX + 50, -110 + y, mapElementImages[5], 0, 8 * (digit1 % 10), 6, 8);

    }

    /**
     * Static screen, drawn once until a key sets redrawNeeded.
     */
    void drawPause(Graphics g) {
        drawGradientBackground(g);
        g.setColor(15845759);
        g.setFont(Font.getFont(0, 0, 8));
        g.drawString("pause #", 70, 94, 20);
        redrawNeeded = false;
    }

    /**
     * Serves both the start menu and the in-game menu. The first row shows image 7 once the
     * opening wipe is done and image 3 before, and the cursor image sits at 84 + loadStep * 20,
     * lining up with the rows at 84, 104 and 124.
     */
    private void drawMenu(Graphics g) {
        if (menuImages == null) {
            menuImages = new Image[8];
            int load = 0;

            try {
                for(load = 0; load < menuImages.length; ++load) {
                    menuImages[load] = Image.createImage("/images/playmenu" + load + ".png");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(15845759);
        if (!wipeActive) {
            g.drawImage(menuImages[7], 63, 84, 20);
        } else {
            g.drawImage(menuImages[3], 63, 84, 20);
        }

        g.drawImage(menuImages[0], 41, 48, 20);
        g.drawImage(menuImages[1], 31, 18, 20);
        g.drawImage(menuImages[2], 45, 66, 20);
        g.drawImage(menuImages[4], 63, 104, 20);
        g.drawImage(menuImages[5], 63, 124, 20);
        g.drawImage(menuImages[6], 50, 84 + loadStep * 20, 20);
        if (soundEnabled) {
            g.setColor(16711680);
        } else {
            g.setColor(65280);
        }

        if (!soundEnabled) {
            g.setColor(16711680);
        } else {
            g.setColor(65280);
        }

        redrawNeeded = false;
    }

    /**
     * Updates and draws level objects near the screen; fire traps, rocks, the exit, lids and
     * pickups use different margins, and those outside are neither ticked nor drawn, so they stay
     * frozen until scrolled near.
     */
    void drawEntities(Graphics graphics) {
        int walker = 0;
		for(walker = 0; walker < fireTraps.length; ++walker) {
            if (fireTraps[walker].x > -8 && fireTraps[walker].x < 184) {
                fireTraps[walker].update();
                fireTraps[walker].draw(graphics);
            }
        }

        for(walker = 0; walker < rocks.length; ++walker) {
            if (rocks[walker].x > -64 && rocks[walker].x < 240) {
                rocks[walker].update();
                rocks[walker].draw(graphics);
            }
        }

        for(walker = 0; walker < platforms.length; ++walker) {
            if (platforms[walker].x > -64 && platforms[walker].x < 240) {
                platforms[walker].draw(graphics);
            }
        }
		
		// The exit is ticked only near the screen but drawn whenever its state is 1.
		if (exitDoor.x > -64 && exitDoor.x < 240) {
            exitDoor.tick();
        }
		
		if (exitDoor.state == 1) {
                        
            if (propertyImages[5] == null) {
                try {
                    propertyImages[exitDoor.type] = Image.createImage("/images/property5.png");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
			exitDoor.draw(graphics);
		}

        walker = 0;

        // The lid ticks each frame; once hit, the box image is loaded if needed and the box drawn
        // first so the lid covers it.
        for(walker = 0; walker < relicBoxLids.length; ++walker) {
            if (relicBoxLids[walker].x > -64 && relicBoxLids[walker].x < 192) {
                relicBoxLids[walker].tick();
                if (relicBoxLids[walker].hit) {
                    if (propertyImages[1] == null) {
                        try {
                            propertyImages[1] = Image.createImage("/images/property1.png");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    relicBoxes[walker].draw(graphics);
                }
                relicBoxLids[walker].draw(graphics);
            }
        }

        // A pickup is drawn only in state 1, and its type picks both the slot and the file name,
        // so type 3 loads property3.png once.
        for(walker = 0; walker < pickups.length; ++walker) {
			if (pickups[walker].x > -16 && pickups[walker].x < 192) {
            	pickups[walker].tick();
            	if (pickups[walker].state == 1) {
                    
                	if (propertyImages[pickups[walker].type] == null) {
                  		try {
                      		propertyImages[pickups[walker].type] = Image.createImage("/images/property" + pickups[walker].type + ".png");
                  		} catch (Exception ex) {
                      		ex.printStackTrace();
                  		}
               		}
			   		pickups[walker].draw(graphics);
				}
			}				
        }
		
        // A bonus in state 3 is discarded with its picture; otherwise it ticks, and on the frame
        // its picture is first loaded it is not drawn, so it appears one frame later.
        if (bonusPickup != null) {
            if (bonusPickup.state == 3) {
                bonusPickup = null;
                propertyImages[6] = null;
                System.gc();
            } else {
                bonusPickup.tick();
                if (propertyImages[6] == null) {
                    try {
                        propertyImages[6] = Image.createImage("/images/property6.png");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    bonusPickup.draw(graphics);
                }
            }
        }
		
    }

    /**
     * Draws one digit from 0 to 9 as a 5 by 5 cell on 6-pixel rows of image 4.
     */
    void drawScoreDigit(Graphics g, int x, int y, int digit) {
        this.drawClippedImage(g, x, y, mapElementImages[4], 0, 6 * digit, 5, 5);
    }

    /**
     * Grows four black corner squares 2 pixels per frame for 53 frames, then plays sound 4 and
     * either starts the next level or, after the last, shows the result screen with the gate set
     * to currentLevel + 1.
     */
    void drawLevelEnd(Graphics graphics) {
        graphics.setColor(0);
        frameCounter += 2;
        if (frameCounter < 106) {
            graphics.fillRect(0, 0, frameCounter, frameCounter);
            graphics.fillRect(0, screenHeight - frameCounter, frameCounter, frameCounter);
            graphics.fillRect(screenWidth - frameCounter, 0, frameCounter, frameCounter);
            graphics.fillRect(screenWidth - frameCounter, screenHeight - frameCounter, frameCounter, frameCounter);
        } else {
            frameCounter = 0;
            loadStep = 0;
            playSfx(4);
            if (currentLevel < 3) {
                // remaining time is converted into score
                player.addScore((minutesLeft * 60 + secondsLeft) * 5);
                state = STATE_PLAY;
                currentLevel++;
                frameCounter = 0;
                backdrop.setLevel(currentLevel, 0, 0);
                // Start positions are indexed by the already-incremented level, so level 0 starts
                // at 64, 82 and the others at 80, 66.
                int startPositions[][] = new int[][] {{64, 82}, {80, 66}, {80, 66}, {80, 66}};
                player.resetState(startPositions[currentLevel][0], startPositions[currentLevel][1], 1);
                this.loadLevel(currentLevel);
                if (menuImages != null) {
                    menuImages = null;
                }
                startPositions = null;
                System.gc();
            } else {
                frameCounter = 0;
                state = STATE_RESULT;
                gateNumber = String.valueOf(currentLevel + 1);
                scoreText = String.valueOf(totalScore);
                continueOnFail = true;
            }
        }
    }

    /**
     * Rebuilds every per-level object array from the tables below; currentLvl must be 0 to 3 and
     * propertyImages must already exist. Each table is dropped and collected before the next is
     * built to keep peak memory low. Every level has 4 mummies and 4 relic boxes; snakes and bats
     * number 15, 6, 9 and 9; pickups 6, 4, 4 and 6.
     */
    void loadLevel(int currentLvl) {

        wipeActive = true;
        // Setting 60 seconds rather than 0 makes the first countdown tick show 4:59.
        minutesLeft = 4;
        secondsLeft = 60;
        int mummySpawns[][][] = new int[][][] {{{138, 162, 1, 2, 104}, {426, 242, 1, 2, 160}, {842, 162, 0, 2, 48}, {1008, 82, 1, 2, 96}},
                                                {{176, 226, 1, 2, 80}, {448, 66, 0, 2, 64}, {656, 226, 1, 2, 60}, {960, 226, 0, 2, 64}},
                                                {{144, 226, 0, 2, 112}, {384, 226, 1, 2, 64}, {448, 66, 1, 2, 92}, {1056, 146, 0, 2, 56}},
                                                {{128, 226, 1, 2, 96}, {432, 146, 0, 2, 80}, {576, 114, 1, 2, 64}, {800, 66, 0, 2, 64}}};
        mummies = null;
        mummies = new Player2[mummySpawns[currentLvl].length];

        for(int idx = 0; idx < mummySpawns[currentLvl].length; ++idx) {
            // Each table row is passed column by column to the constructor, the fourth value cast
            // to a byte.
            mummies[idx] = new Player2(this, mummySpawns[currentLvl][idx][0], mummySpawns[currentLvl][idx][1], mummySpawns[currentLvl][idx][2], (byte)mummySpawns[currentLvl][idx][3], mummySpawns[currentLvl][idx][4]);
        }

        mummySpawns = null;
        System.gc();
		int snakeAndBatSpawns[][][] = new int[][][] {{{128, 82, 0, 0, 80}, {384, 82, 0, 0, 96}, {896, 82, 0, 0, 96}, {288, 162, 1, 0, 96},
                                                 {1056, 162, 0, 0, 64}, {768, 242, 1, 0, 96}, {992, 242, 0, 0, 128}, {288, 66, 1, 1, 160},
                                                 {896, 66, 1, 1, 160}, {288, 146, 0, 1, 160}, {576, 146, 1, 1, 96}, {832, 146, 1, 1, 96},
                                                 {288, 226, 1, 1, 160}, {832, 226, 0, 1, 64}, {896, 226, 1, 1, 224}},
                                                {{192, 66, 1, 0, 64}, {480, 146, 0, 0, 80}, {736, 146, 1, 0, 64}, {480, 50, 0, 1, 80},
                                                 {784, 130, 1, 1, 128}, {976, 114, 0, 1, 112}},
                                                {{208, 66, 1, 0, 48}, {496, 146, 0, 0, 48}, {720, 226, 1, 0, 80}, {864, 66, 0, 0, 64},
                                                 {1024, 226, 1, 0, 96}, {288, 130, 0, 1, 160}, {640, 130, 1, 1, 160}, {816, 50, 0, 1, 160},
                                                 {864, 210, 1, 1, 160}},
                                                {{128, 146, 0, 0, 32}, {576, 226, 1, 0, 64}, {896, 226, 0, 0, 64}, {960, 226, 1, 0, 64},
                                                 {272, 50, 1, 1, 128}, {400, 50, 0, 1, 80}, {416, 210, 1, 1, 128}, {976, 50, 0, 1, 96},
                                                 {896, 130, 1, 1, 80}}};
        snakesAndBats = null;
        snakesAndBats = new Player2[snakeAndBatSpawns[currentLvl].length];

        for(int idx = 0; idx < snakeAndBatSpawns[currentLvl].length; ++idx) {
            snakesAndBats[idx] = new Player2(this, snakeAndBatSpawns[currentLvl][idx][0], snakeAndBatSpawns[currentLvl][idx][1], snakeAndBatSpawns[currentLvl][idx][2], (byte)snakeAndBatSpawns[currentLvl][idx][3], snakeAndBatSpawns[currentLvl][idx][4]);
        }

        snakeAndBatSpawns = null;
        System.gc();
        int relicBoxPositions[][][] = new int[][][] {{{43, 162}, {491, 242}, {843, 162}, {1083, 82}},
                                                {{107, 226}, {427, 66}, {587, 226}, {971, 226}},
                                                {{43, 226}, {395, 226}, {459, 66}, {1003, 146}},
                                                {{43, 226}, {427, 146}, {579, 114}, {795, 66}}};
        relicBoxLids = null;
        relicBoxes = null;
        relicBoxLids = new Pickup[relicBoxPositions[currentLvl].length];
        relicBoxes = new Pickup[relicBoxPositions[currentLvl].length];

        for(int i = 0; i < relicBoxPositions[currentLvl].length; ++i) {
            // The last argument is the row index, so a lid and its box share the same number.
            relicBoxLids[i] = new Pickup(this, relicBoxPositions[currentLvl][i][0], relicBoxPositions[currentLvl][i][1], (byte)0, (byte)i);
            relicBoxes[i] = new Pickup(this, relicBoxPositions[currentLvl][i][0], relicBoxPositions[currentLvl][i][1], (byte)1, (byte)i);
        }

        relicBoxPositions = null;
        System.gc();

        int mapPickups[][][] = new int[][][] {{{592, 130, 2}, {1056, 130, 2}, {248, 50, 3}, {800, 210, 3}, {768, 50, 4}, {160, 210, 4}},
                                            {{656, 114, 2}, {56, 130, 3}, {976, 98, 3}, {288, 130, 4}},
                                            {{864, 194, 2}, {160, 194, 3}, {416, 162, 4}, {672, 114, 4}},
                                            {{544, 194, 2}, {896, 194, 2}, {128, 114, 3}, {896, 114, 3}, {384, 34, 4}, {160, 194, 4}}};
        //以下为物品
		pickups = null;
        pickups = new Pickup[mapPickups[currentLvl].length];

        for(int i = 0; i < mapPickups[currentLvl].length; ++i) {
            pickups[i] = new Pickup(this, mapPickups[currentLvl][i][0], mapPickups[currentLvl][i][1], (byte)mapPickups[currentLvl][i][2], (byte)i);
        }

        mapPickups = null;
        System.gc();

        int exitPickups[][] = new int[][] {{48, 242}, {1040, 66}, {96, 146}, {48, 66}};
        
		exitDoor = null;
		exitDoor = new Pickup(this, exitPickups[currentLvl][0], exitPickups[currentLvl][1], (byte)5, (byte)0);
        exitPickups = null;
        System.gc();

		// Only levels 1 and 3 have platforms, and only levels 2 and 3 have rocks and fire traps;
		// the empty rows give zero-length arrays so the loops elsewhere run without null checks.
		int platformSpawns[][][] = new int[][][] {{}, {{336, 160, 11, 80}, {624, 160, 10, 16}, {784, 240, 10, 32}, {864, 192, 11, 48}},
                                          {}, {{432, 240, 10, 32}, {736, 240, 10, 48}, {272, 160, 11, 80}, {1072, 160, 11, 80}}};
        platforms = null;
        platforms = new MovingPlatform[platformSpawns[currentLvl].length];

        for(int i = 0; i < platformSpawns[currentLvl].length; ++i) {
            platforms[i] = new MovingPlatform(this, platformSpawns[currentLvl][i][0], platformSpawns[currentLvl][i][1], (byte)platformSpawns[currentLvl][i][2], platformSpawns[currentLvl][i][3], (byte)i);
        }

        platformSpawns = null;
        System.gc();
		
		
		int rockSpawns[][][] = new int[][][] {{}, {}, {{4, 4, 7, 128}, {11, 4, 7, 128}, {17, 9, 7, 48}, {18, 4, 7, 128}, {24, 4, 7, 128}, {29, 4, 7, 128}},
                                           {{3, 4, 7, 48}, {5, 9, 7, 48}, {12, 4, 7, 48}, {28, 9, 7, 48}, {30, 4, 7, 128}}};
        rocks = null;
        rocks = new Rock[rockSpawns[currentLvl].length];

        for(int i = 0; i < rockSpawns[currentLvl].length; ++i) {
            rocks[i] = new Rock(this, rockSpawns[currentLvl][i][0], rockSpawns[currentLvl][i][1], (byte)rockSpawns[currentLvl][i][2], rockSpawns[currentLvl][i][3]);
        }

        rockSpawns = null;
        System.gc();
		
		
        int fireTrapSpawns[][][] = new int[][][] {{}, {}, {{280, 64, 8, 0}, {280, 224, 8, 0}, {616, 224, 8, 0}, {824, 224, 8, 0}, {904, 224, 8, 0}},
                                          {{80, 144, 8, 0}, {168, 64, 8, 0}, {240, 64, 8, 0}, {240, 224, 8, 0}, {368, 224, 8, 0}, {816, 224, 8, 0}, {1040, 224, 8, 0}}};
        fireTraps = null;
        fireTraps = new FireTrap[fireTrapSpawns[currentLvl].length];

        for(int i = 0; i < fireTrapSpawns[currentLvl].length; ++i) {
            fireTraps[i] = new FireTrap(this, fireTrapSpawns[currentLvl][i][0], fireTrapSpawns[currentLvl][i][1], (byte)fireTrapSpawns[currentLvl][i][2], fireTrapSpawns[currentLvl][i][3]);
        }

        fireTrapSpawns = null;
        System.gc();

        // Item pictures except slot 0 are released so they reload lazily for the new level; slot 0
        // is kept because only loading creates it.
        weaponIcon = null;
        if (bonusPickup != null) {
            bonusPickup = null;
        }

        propertyImages[6] = null;
        propertyImages[1] = null;
        propertyImages[2] = null;
        propertyImages[3] = null;
        propertyImages[4] = null;
        propertyImages[5] = null;
        propertyImages[7] = null;
        propertyImages[8] = null;
        System.gc();
        redrawNeeded = true;
        quitRequested = false;
        // Forces the level to open with the curtain wipe and hides the HUD until it ends.
        wipeActive = true;
        if (menuImages != null) {
            menuImages = null;
        }

        System.gc();
    }

    /**
     * Does one loading step per call, chosen by loadStep, and advances loadStep only for steps 3
     * to 9. When levelLoaded is true, images and the map and hero objects are kept, but the map
     * level, hero position and loadLevel still run each game.
     */
    private void loadAssets() {
        switch(loadStep) {
		case 3:
            if (!levelLoaded) {
                backdrop = new MapRenderer();
            }
			backdrop.setLevel(currentLevel, 0, 0);
            ++loadStep;
            break;
        case 4:
            {
                if (!levelLoaded) {
                    player = new Hero(this);
                }

                // Same start positions as the level-end table, indexed by currentLevel.
                int startPositions[][] = new int[][] {{64, 82}, {80, 66}, {80, 66}, {80, 66}};
                player.resetState(startPositions[currentLevel][0], startPositions[currentLevel][1], 1);
                ++loadStep;
                startPositions = null;
                System.gc();
                break;
            }
        case 5:
            if (!levelLoaded) {
                try {
                    snakeImages[0] = Image.createImage("/images/snaker1.png");
                    snakeFrames[0] = Image.createImage("/images/snakew1.png");
                    snakeFrames[2] = Image.createImage("/images/snakew3.png");
                    // Frames 1 and 3 reuse the standing picture instead of loading more files.
                    snakeFrames[1] = snakeImages[0];
                    snakeFrames[3] = snakeImages[0];

                    for(int i = 0; i < snakeWalkFrames.length; ++i) {
                        snakeWalkFrames[i] = Image.createImage("/images/snakee" + (i + 1) + ".png");
                    }

                    for(int i = 0; i < snakeFlapFrames.length; ++i) {
                        snakeFlapFrames[i] = Image.createImage("/images/snakef" + (i + 1) + ".png");
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            ++loadStep;
            break;
        case 6:
            if (!levelLoaded) {
                try {
                    batImages[0] = Image.createImage("/images/batr1.png");
                    batSprites[0] = Image.createImage("/images/batw1.png");
                    batSprites[2] = Image.createImage("/images/batw3.png");
                    batSprites[1] = batSprites[0];
                    batSprites[3] = batSprites[0];

                    for(int b = 0; b < batWalkFrames.length; ++b) {
                        batWalkFrames[b] = Image.createImage("/images/batee" + (b + 1) + ".png");
                    }

                    // Bat flap frames share the snake flap pictures, so this step depends on step
                    // 5 having loaded them.
                    for(int b = 0; b < batFrames.length; ++b) {
                        batFrames[b] = snakeFlapFrames[b];
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            ++loadStep;
            break;
        case 7:
            if (!levelLoaded) {
                try {
                    mummyImages[0] = Image.createImage("/images/mummyr1.png");
                    mummyFrames[1] = Image.createImage("/images/mummyw2.png");
                    mummyFrames[2] = Image.createImage("/images/mummyw3.png");
                    mummyFrames[0] = mummyImages[0];
                    mummyFrames[3] = mummyImages[0];

                    for(int i = 0; i < mummyRunFrames.length; ++i) {
                        mummyRunFrames[i] = Image.createImage("/images/mummyf" + (i + 1) + ".png");
                    }

                    // Mummy flap frames share the run pictures loaded just above.
                    for(int i = 0; i < mummyFlapFrames.length; ++i) {
                        mummyFlapFrames[i] = mummyRunFrames[i];
                    }

                    for(int i = 0; i < mummyFightFrames.length; ++i) {
                        mummyFightFrames[i] = Image.createImage("/images/mummyft" + (i + 1) + ".png");
                    }

                    mummyDefeatImage[0] = Image.createImage("/images/mummybefighted.png");
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            ++loadStep;
            break;
        case 8:
            if (!levelLoaded) {
                // The nine-slot array is created before loadLevel runs in this step, since
                // loadLevel clears slots in it.
                propertyImages = new Image[9];

                try {
                    propertyImages[0] = Image.createImage("/images/property0.png");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            this.loadLevel(currentLevel);
            ++loadStep;
            break;
        case 9:
            if (!levelLoaded) {
                try {
                    for(int i = 0; i < mapElementImages.length; ++i) {
                        mapElementImages[i] = Image.createImage("/images/mapelement" + i + ".png");
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            ++loadStep;
            break;
        default:
            break;
        }

    }

/**
 * Key codes: -1 to -4 are the arrow keys, -6 and -7 the left and right soft keys, 48 to 57 the
 * digit keys, 42 the * key and 35 the # key. Menu screens move a cursor and select, the play
 * screen drives the hero, and the result screens route to name entry, back to start or to the
 * closing wipe.
 */
public void keyPressed(int key) {
        switch(state) {
        case STATE_START:
            redrawNeeded = true;
            switch(key) {
            case -6:
            case 53:
                switch(loadStep) {
                case 0:
                    // Starting a game resets the level to 0 and the timer, and plays music track
                    // 1; loadStep stays 0 for the loading screen.
                    state = STATE_LOADING;
                    frameCounter = 0;
                    currentLevel = 0;
                    this.timerStarted = true;
                    System.gc();
                    if (soundEnabled) {
                        this.playMusic(1);
                    }
                    break;
                case 1:
                    state = STATE_HELP;
                    break;
                case 2:
                    quitRequested = true;
                    break;
                default:
                    break;
                }
                break;
            case -2:
            case 56:
                // Up adds 2 rather than subtracting 1 so the cursor wraps with modulo 3: from row
                // 0, up goes to row 2.
                loadStep = (loadStep + 1) % 3;
                break;
            case -1:
            case 50:
                loadStep = (loadStep + 2) % 3;
                break;
            case 42:
                if (soundEnabled) {
                    soundEnabled = false;
                } else {
                    soundEnabled = true;
                }
                break;
            default:
                break;
            }
            break;
        case STATE_PLAY:
            switch(key) {
            case -6:
                // The menu opens only after the opening wipe, so it always shows the in-game first
                // row.
                if (!wipeActive) {
                    loadStep = 0;
                    state = STATE_MENU;
                }
                break;
            case -4:
            case 54:
                player.walkRight();
                break;
            case -3:
            case 52:
                player.walkLeft();
                break;
            case -2:
            case 56:
                player.moveDown();
                break;
            case -1:
            case 50:
                player.moveUp();
                break;
            case 35:
                state = STATE_PAUSE;
                break;
            case 42:
                if (soundEnabled) {
                    soundEnabled = false;
                } else {
                    soundEnabled = true;
                }
                break;
            case 49:
                player.startLongJump();
                break;
            case 51:
                player.startAttack();
                break;
            default:
                break;
            }
            break;
        case STATE_MENU:
            redrawNeeded = true;
            switch(key) {
            case -6:
            case 53:
                switch(loadStep) {
                case 0:
                    state = STATE_PLAY;
                    menuImages = null;
                    System.gc();
                    break;
                case 1:
                    state = STATE_HELP;
                    menuImages = null;
                    System.gc();
                    break;
                case 2:
                    quitRequested = true;
                    break;
                default:
                    break;
                }
                break;
            case -2:
            case 56:
                loadStep = (loadStep + 1) % 3;
                break;
            case -1:
            case 50:
                loadStep = (loadStep + 2) % 3;
                break;
            default:
                break;
            }
            break;
        case STATE_HELP:
            redrawNeeded = true;
            if (key != -7 && key != -6) {
                break;
            }
            if (wipeActive) {
                state = STATE_START;
            } else {
                state = STATE_PLAY;
            }
            break;
        case STATE_GAME_OVER:
            // Any key refreshes the gate and score text, but only the left soft key or 5 leaves; a
            // positive score leads to the result screen, zero back to the start menu.
            gateNumber = String.valueOf(currentLevel + 1);
            scoreText = String.valueOf(totalScore);
            if (key != -6 && key != 53) {
                break;
            }
            logoImage = null;
            System.gc();
            wipeActive = true;
            if(totalScore>0){
                state = STATE_RESULT;
            } else {
                state = STATE_START;
            }
            break;
        case STATE_PAUSE:
            if (key == 35) {
                redrawNeeded = true;
                state = STATE_PLAY;
            }
            break;
        case STATE_RESULT:
            if (key == 49) {
                System.gc();
                state = STATE_NAME_ENTRY;
            }

            // Key 1 asks for a name and key 2 skips the upload; both checks run, but only one of
            // the keys can match.
            if (key == 50) {
                System.gc();
                if (this.continueOnFail) {
                    state = STATE_START;
                } else {
                    state = STATE_CLOSE_WIPE;
                }
            }
            break;
        case STATE_UPLOADED:
            System.gc();
            if (this.continueOnFail) {
                state = STATE_START;
            } else {
                state = STATE_CLOSE_WIPE;
            }
            break;
        case STATE_ERROR:
            state = STATE_RESULT;
            break;
        default:
            break;
        }

    }

    /**
     * Acts only while playing and the hero's state is 1: type 6 stops horizontal motion, types 2
     * and 3 stop vertical motion, types 0 and 1 stop horizontal motion and reset the state to 0,
     * and other types keep moving.
     */
    public void keyReleased(int key) {
        if (state == STATE_PLAY && player.state == 1) {
            if (player.type == 6) {
                Hero.moveX = 0;
            } else if (player.type != 0 && player.type != 1) {
                if (player.type == 2 || player.type == 3) {
                    Hero.moveY = 0;
                }
            } else {
                Hero.moveX = 0;
                player.state = 0;
            }
        }

    }

    /**
     * Draws the progress bar and drives loadAssets. The first three frames raise loadStep to 3,
     * then each frame runs and advances one step, so step 9 finishes on frame 9 and the bar
     * reaches 10 * 8 = 80 pixels inside the 81-pixel frame. Play starts on frame 20, after the
     * score is reset and lives set to 3.
     */
    private void drawLoading(Graphics g) {
        drawGradientBackground(g);
        g.setColor(16777215);
        g.drawRect(43, 100, 81, 7);
        g.fillRect(42, 101, 1, 6);
        g.fillRect(125, 101, 1, 6);
        g.fillRect(41, 102, 1, 4);
        g.fillRect(126, 102, 1, 4);
        g.setColor(15845759);
        g.fillRect(44, 101, loadStep * 8, 6);
        if (frameCounter < 3) {
            ++loadStep;
        }

        ++frameCounter;
        this.loadAssets();
        g.setFont(Font.getFont(0, 0, 8));
        g.drawString("loading", 43, 71, 20);
        // Dots cycle with (loadStep + 1) % 4: remainder 1 shows one dot, 2 shows two, 3 shows
        // three and 0 none.
        if ((loadStep + 1) % 4 != 0) {
            g.drawString(".", 86, 71, 20);
        }

        if ((loadStep + 1) % 4 != 0 && (loadStep + 1) % 4 != 1) {
            g.drawString(".", 91, 71, 20);
        }

        if ((loadStep + 1) % 4 == 3) {
            g.drawString(".", 96, 71, 20);
        }

        if (frameCounter > 19) {
            frameCounter = 0;
            loadStep = 0;
            totalScore = 0;
            player.lives = 3;
            player.scoreRemainder = 0;
            state = STATE_PLAY;
            levelLoaded = true;
            System.gc();
        }

    }

    /**
     * Restores the full clip first because drawClippedImage narrows it while drawing digits.
     */
    public void paint(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
        switch(state) {
        case STATE_SPLASH:
            if (soundEnabled && this.introSoundPlayed) {
                this.playMusic(1);
                this.introSoundPlayed = false;
            }

            this.fillBackground(graphics, 16777215);
            this.drawSplash(graphics);
            break;
        case STATE_LOADING:
            this.fillBackground(graphics, 0);
            this.drawLoading(graphics);
            break;
        case STATE_INTRO:
            this.fillBackground(graphics, 0);
            this.drawIntroFade(graphics);
            break;
        case STATE_START:
            this.drawMenu(graphics);
            break;
        case STATE_PLAY:
            // The first play frame after a restart records the start time; each later frame
            // updates elapsedMillis.
            if (this.timerStarted) {
                this.timerStarted = false;
                this.levelStartMillis = System.currentTimeMillis();
            }

            this.frameMillis = System.currentTimeMillis();
            this.elapsedMillis = this.frameMillis - this.levelStartMillis;
            this.fillBackground(graphics, 65280);
            this.drawGame(graphics);
            // The wipe is drawn over the finished game frame so the curtains cover it.
            if (wipeActive) {
                this.drawOpenWipe(graphics);
            }
            break;
        case STATE_MENU:
            this.drawMenu(graphics);
            break;
        case STATE_CLOSE_WIPE:
            this.drawCloseWipe(graphics);
            break;
        case STATE_HELP:
            this.fillBackground(graphics, 0);
            this.drawHelp(graphics);
            break;
        case STATE_GAME_OVER:
            this.fillBackground(graphics, 0);
            this.drawGameOver(graphics);
            break;
        case STATE_LEVEL_END:
            this.drawLevelEnd(graphics);
            break;
        case STATE_PAUSE:
            this.drawPause(graphics);
            break;
        case STATE_RESULT:
            System.gc();
            this.clearScreen(graphics, 16777215);
            graphics.setFont(smallFont);
            this.timerStarted = true;
            System.gc();
            this.clearScreen(graphics, 16777215);
            graphics.setFont(smallFont);
            // Builds seconds with a three-digit fraction: 35040 ms gives 35.040, 35005 gives
            // 35.005, and a whole 35000 gives just 35.
            long millis = this.elapsedMillis % 1000L;
            this.elapsedText = String.valueOf(this.elapsedMillis / 1000L);
            if (millis > 99L) {
                this.elapsedText = this.elapsedText + "." + millis;
            } else if (millis > 9L) {
                this.elapsedText = this.elapsedText + ".0" + millis;
            } else if (millis > 0L) {
                this.elapsedText = this.elapsedText + ".00" + millis;
            }

            if (this.continueOnFail) {
                graphics.drawString("You have been in" + this.gateNumber + "level.", 88, 24, 16 | 1);
                graphics.drawString("Your score is:" + this.scoreText, 88, 42, 16 | 1);
            } else {
                graphics.drawString("Congraduation! You have passed.", 88, 24, 16 | 1);
                graphics.drawString("Your score is:" + this.scoreText, 88, 42, 16 | 1);
                this.gateNumber = this.gateNumber + 1;
            }

            graphics.drawString("You have used" + this.elapsedText + "seconds", 88, 60, 16 | 1);
            graphics.drawString("Upload your score?", 88, 80, 16 | 1);
            graphics.drawString("（Extra Expense for uploading）", 88, 95, 16 | 1);
            graphics.drawString("1 OK  2 QUIT", 88, 125, 16 | 1);
            graphics.drawString("www.game-rank.example", 88, 140, 16 | 1);
            break;
        case STATE_UPLOADED:
            this.clearScreen(graphics, 16777215);
            graphics.setFont(smallFont);
            graphics.drawString("Your score has been uploaded", 88, 70, 32 | 1);
            graphics.drawString("Load on www.game-rank.example", 88, 100, 32 | 1);
            graphics.drawString("Check the game rank.", 88, 120, 32 | 1);
            graphics.drawString("Please press any key", 88, 140, 32 | 1);
            graphics.drawString("to turn back.", 88, 160, 32 | 1);
            break;
        // Builds a new form and replaces the canvas with it; commandAction puts the canvas back
        // when the form is confirmed or cancelled.
        case STATE_NAME_ENTRY:
            this.clearScreen(graphics, 16777215);
            this.confirmCommand = new Command("Confirm", 1, 1);
            this.cancelCommand = new Command("Cancel", 1, 2);
            this.uploadForm = new Form("");
            this.nameField = new TextField("Please input your name:", null, 20, 1);
            this.uploadForm.append(this.nameField);
            this.uploadForm.addCommand(this.confirmCommand);
            this.uploadForm.addCommand(this.cancelCommand);
            this.uploadForm.setCommandListener(this);
            Display.getDisplay(this.midlet).setCurrent(this.uploadForm);
            break;
        // Reads ScoreSubmitter's answer and picks the next screen from its first two characters.
        case STATE_UPLOADING:
            this.clearScreen(graphics, 16777215);
            graphics.setColor(0);
            graphics.drawString("Uploading...", 88, 110, 32 | 1);
            this.uploadResult = this.uploader.getResult();
            if (this.uploadResult.substring(0, 2).equals("OK")) {
                state = STATE_UPLOADED;
            } else {
                state = STATE_ERROR;
            }

            Display.getDisplay(this.midlet).setCurrent(this);
            break;
        case STATE_ERROR:
            this.clearScreen(graphics, 16777215);
            graphics.drawString("error", 88, 50, 32 | 1);
            // Only the answers Err|2 and Err|6 get an explanation line; any other error shows just
            // the heading and prompt.
            if (this.uploadResult.equals("Err|2")) {
                graphics.drawString("Player name can't for empty", 88, 70, 32 | 1);
            }

            if (this.uploadResult.equals("Err|6")) {
                graphics.drawString("Score can't smaller zero", 88, 70, 32 | 1);
            }

            graphics.drawString("Please press any key to turn back.", 88, 110, 32 | 1);
            break;
        default:
            break;
        }

        System.gc();
    }
    /**
     * Plays one of five fixed sound effects, 0 to 4, through the Sound class in format 1 at full
     * gain, once; other numbers and any exception do nothing.
     */
    public static void playSfx(int effect) {
        if (!soundEnabled) {
            return;
        }
        try {
            byte[] snd = null;
            switch(effect) {
                case 0:
                    {
                        snd = new byte[]{2, 74, 58, 64, 4, 0,
                                     23, 24, (byte) 0x55, (byte) 0xA4,
                                     40, (byte) 0x55, (byte) 0xA4, 24,
                                     69, (byte) 0x84, 24, 66,
                                     (byte) 0x84, 40, (byte) 0x83, 8, 0,};
                        Sound sound = new Sound(snd, 1);
                        sound.init(snd, 1);
                        sound.setGain(255);
                        sound.play(1);
                        snd = null;
                        break;
                    }
                case 1:
                    {
                        snd = new byte[]{2, 74, 58, 64, 4, 0,
                                     9, 24, (byte) 0x82,
                                     52, 35, 64, 0};
                        Sound sound = new Sound(snd, 1);
                        sound.init(snd, 1);
                        sound.setGain(255);
                        sound.play(1);
                        snd = null;
                        break;
                    }
                case 2:
                    {
                        snd = new byte[]{2, 74, 58, 64, 4, 0,
                                     13, 24, (byte) 0x82,
                                     52, 49, 68,
                                     (byte) 0x91, (byte) 0xA0, 0};
                        Sound sound = new Sound(snd, 1);
                        sound.init(snd, 1);
                        sound.setGain(255);
                        sound.play(1);
                        snd = null;
                        break;
                    }
                case 3:
                    {
                        snd = new byte[]{2, 74, 58, 64, 4, 0,
                                     11, 24, (byte) 0x82,
                                     48, 73,
                                     24, 0, 0};
                        Sound sound = new Sound(snd, 1);
                        sound.init(snd, 1);
                        sound.setGain(255);
                        sound.play(1);
                        snd = null;
                        break;
                    }
                case 4:
                    {
                        snd = new byte[]{2, 74, 58, 64, 4, 0,
                                     25, 24, (byte) 0x82,
                                     (byte) 0xAC, 49, 3,
                                     16, 52,
                                     (byte) 0xC3, (byte) 0x90, 73,
                                     22, 16,
                                     (byte) 0xA2, 8, (byte) 0xA0, 0};
                        Sound sound = new Sound(snd, 1);
                        sound.init(snd, 1);
                        sound.setGain(255);
                        sound.play(1);
                        snd = null;
                        break;
                    }
                default:
                    break;
            }

            System.gc();
        } catch (Exception ex) {
        }

    }
    /**
     * Closes the player of the last track, then opens /sound/<track>.mid as MIDI in the slot for
     * this track and starts it; track must be 0 to 4, and I/O or media errors are dropped without
     * a message.
     */
    void playMusic(int track) {
        if (soundEnabled) {
            try {
                if (this.soundId != 20) {
                    this.musicPlayers[this.soundId].close();
                }
                this.soundId = track;
                System.gc();
                InputStream stream = this.getClass().getResourceAsStream("/sound/" + track + ".mid");
                this.musicPlayers[track] = Manager.createPlayer(stream, "audio/midi");
                if (track == 1) {
                    this.musicPlayers[track].setLoopCount(1);
                }

                this.musicPlayers[track].start();
            } catch (IOException ex) {
            } catch (MediaException ex) {
            } catch (Exception ex) {
                System.out.println(ex.toString());
            }
        }
    }
    
    
    /**
     * nextInt can be negative and % keeps the sign, so the result lies strictly between low -
     * (high - low) and high; for (14, 0) that is -13 to 13.
     */
    int randomRange(int high, int low) {
        int rand = random.nextInt() % (high - low) + low;
        return rand;
    }
	
	/**
	 * Taking the absolute value gives a roll from 0 to 13: limit 0 spawns on 0 or 1, limit 2 on 0
	 * to 3, and other limit values never spawn. A spawned bonus replaces any current one and
	 * starts already hit and visible at baseX, baseY.
	 */
	void maybeSpawnBonus(int limit, int baseX, int baseY) {
		int roll = Math.abs(this.randomRange(14, 0));
		if (roll < 2 && limit == 0 || roll < 4 && limit == 2) {
			bonusPickup = null;
			bonusPickup = new Pickup(this, baseX, baseY, (byte)6, (byte)0);
			bonusPickup.hit = true;
			bonusPickup.hitTime = System.currentTimeMillis();
			bonusPickup.hitStart = bonusPickup.hitTime;
			bonusPickup.state = 1;
		}
	}

    /**
     * Shows a w by h window of img starting at ox, oy by clipping to the target rectangle and
     * drawing the whole image shifted up and left; anchor 20 is top left. Example: digit 7 on the
     * score strip uses oy 42, so rows 42 to 46 appear at y.
     */
    public void drawClippedImage(Graphics g, int x, int y, Image img, int ox, int oy, int w, int h) {
        g.setClip(x, y, w, h);
        g.drawImage(img, x - ox, y - oy, 20);
        g.setClip(0, 0, screenWidth, screenHeight);
    }

}
