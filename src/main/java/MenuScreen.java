import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every unqualified table used below but not declared here (timeLimits, colors, screenModes,
 * hintStrings, bonusCounts) is inherited through GameConstants. Much of the menu state is static,
 * so it survives screen changes, while the sprite fields belong to this instance and are released
 * by the release methods.
 */
public class MenuScreen implements GameConstants {

    /**
     * Engine given to the constructor; every screen goes through it for key queries, strings, text
     * drawing, audio, save transfers, the screen state set with setState and the repaints
     * requested with scheduleRepaint.
     */
    public BattleField engine;

    // Sound and effects switches toggled from the menus
    public static boolean musicOn;
    /**
     * Read by paintMenuItems for the on/off suffix of string 24; when it is false, resuming from
     * updatePauseMenu or updateGameMenu plays BattleField.gameMusic.
     */
    public static boolean soundEffectsOn;
    /**
     * Toggled by the options menu and the game menu, and forced back to true when updateNameEntry
     * saves a new name; paintMenuItems appends its on/off word to strings 50 and 56.
     */
    public static boolean hintsOn = true;

    // Transition/loading timer, advanced by 25 each frame
    public static int fadeTimer = 0;

    // Index of the currently highlighted menu entry
    public static int menuIndex = 0;

    public static int tickCount = 0;

    // Screen id to return to when leaving a sub screen
    public static int returnScreen = 0;

    // Currently selected save slot index
    public static int selectedSlot = 0;

    // 1 = a random level is picked after each result screen
    public static int replayMode = 0;

    // Runs the delayed SDK reports of the menus
    public static Timer reportTimer = new Timer();

    /**
     * Picture of the current intro or loading step; each step replaces it with
     * ResourceLoader.getImage or nulls it, usually followed by System.gc, once its screen is left.
     */
    public static Image splashImage;
    // Full-screen image shown by updateTitlePicture
    public static Image overlayImage;
    /**
     * Only ever cleared here, together with overlayImage, when updateTitlePicture is dismissed.
     */
    public static Image tempImage;

    // Per-group banner parts drawn behind the level picker
    public MenuItem[][] bannerSprites = new MenuItem[5][];

    /**
     * Released together with mapLayer by releaseAllAssets; paintMap draws its frames through
     * mapLayer.
     */
    public MenuItem[] mapTiles;

    // Parts of the off-screen markers, one entry per marker
    public MenuItem[][] enemySprites;

    /**
     * Parts behind digitLayer and digitCursor, loaded by loadAssets stage 25; releaseSprites uses
     * its null check to decide whether the digit resources are dropped.
     */
    public MenuItem[] barSprites;

    /**
     * Shared by two frame sets, menuLayer (driving listCursor) and listLayer (driving menuCursor),
     * so both cursors animate their own sequences over the same parts.
     */
    public MenuItem[] menuSprites;

    /**
     * Loaded once by paintBackdrop; backdropLayer frames 0 and 1 are drawn at the top and at y
     * 320, and frames 2, 3 and 4 by individual menu screens.
     */
    public MenuItem[] backdropSprites;

    /**
     * Loaded by paintHeader, which draws element 0 at the origin of the result screens.
     */
    public MenuItem[] headerSprites;

    // Icons of the level statistics line
    public MenuItem[] scoreSprites;

    /**
     * Parts of iconLayer, which supplies the HUD icons, the hint box frame, the volume frame 27
     * and the frames of arrowCursor.
     */
    public MenuItem[] cursorSprites;

    /**
     * Parts of pauseLayer; loadMenuAssets loads them once and paintPauseCursor animates
     * pauseCursor over them.
     */
    public MenuItem[] pauseSprites;

    /**
     * While non-null, paintResultOverlay keeps animating resultAnim; it is nulled together with
     * resultAnim and resultLayer as soon as that animation stops.
     */
    public MenuItem[] resultSprites;

    // Position of the edited character during name entry
    public int nameCursor;

    /**
     * Set to -1 by resetNameEntry and to 0 by the left and right moves of name entry.
     */
    public int lastKey;

    // Frame counter used to blink the edited character
    public int blinkTimer = 0;

    // Save slot names
    public static String[] slotNames;

    // Characters reachable with the number keys during name entry
    public String nameCharset = "_ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    // Name being typed in
    public StringBuffer nameBuffer;

    // Ticks since the last number key press
    public byte charHoldTicks = 0;

    // Last number key used for name entry (-1 = none)
    public byte lastCharIndex = -1;

    // How often the same key was pressed in a row
    public byte charStep = 0;

    /**
     * Menu pointer: paintMenuItems sets its x next to the highlighted label, moveMenuCursor sets
     * its y, and paintMenuCursor restarts sequence 0 whenever its run ends.
     */
    public Sprite menuCursor;

    /**
     * Created lazily by paintHeader at (8, 250) and looped on sequence 0 by paintHeaderMenu;
     * releaseHeaderAssets drops it with headerLayer.
     */
    public Sprite headerCursor;

    /**
     * Fixed at (167, 295) and drawn after backdrop frame 3 by paintListMenu, which restarts
     * sequence 1 whenever its run ends.
     */
    public Sprite listCursor;

    /**
     * Level picker slider at (120, 225): sequence 0 while idle, 2 after a right move and 1 after a
     * left move; updateLevelPicker accepts new moves and shows statistics only while it is back on
     * sequence 0.
     */
    public Sprite digitCursor;

    /**
     * HUD turn indicator at (5, 5); paintHud picks sequence 0 or 1 in boundaryMode 0 and 2 or 3
     * otherwise, by BattleField.isPlayerPhase, but only after the current run has ended.
     */
    public Sprite arrowCursor;

    /**
     * Pointer of the hint box, moved by updateHintBox to cursorTargetX/Y minus the camera and
     * looped on sequence 0.
     */
    public Sprite pauseCursor;

    public SpriteFrames listLayer;

    public SpriteFrames headerLayer;

    public SpriteFrames menuLayer;

    /**
     * Level picker frames: previewFrame is drawn at (120, 225) and frame 10 + slotIndex at (5, 5).
     */
    public SpriteFrames digitLayer;

    public SpriteFrames iconLayer;

    public SpriteFrames pauseLayer;

    /**
     * One frame set per level group, filled by loadAssets stages 5, 10 and 15; paintPickerBackdrop
     * draws frame 1 of the entry for slotIndex, so that group's stage must have been loaded first.
     */
    public SpriteFrames[] bannerLayers = new SpriteFrames[5];

    public SpriteFrames mapLayer;

    public SpriteFrames scoreLayer;

    /**
     * enemySprites, enemyLayers and enemyAnims are parallel arrays with one entry per marker,
     * allocated by buildEnemies with enemyCount entries and released together by releaseAllAssets.
     */
    public SpriteFrames[] enemyLayers;

    public Sprite[] enemyAnims;

    /**
     * Created outside this class; releaseAllAssets nulls it with the entity parts, and
     * paintTargetCursor restarts sequence 131 on it.
     */
    public Sprite targetCursor;

    public Sprite resultAnim;

    public SpriteFrames backdropLayer;

    public SpriteFrames resultLayer;

    // Resource ids of the group banners
    public static final int[] bannerIds = { 1033, 1034, 1035, 1036, 1037 };

    // Resource ids of the marker parts, indexed by type
    public static final int[] enemyIds = { 13325, 13323, 13324, 13327, 13326, 13321, 13322 };

    /**
     * Threshold on unit field 10: paintHud draws a marker at x = 88 + 106 * bonusLimit / 100 when
     * it is positive, so 60 gives 151, and checkSwitch queues a pickup only for units whose field
     * 10 is below it.
     */
    public static int bonusLimit = 0;

    public static boolean unusedFlag = false;

    // Minimap picture, built on first use
    public static Image mapImage;

    /**
     * Scaled MenuItem built from mapImage on the first paintMinimap call and drawn on every later
     * call.
     */
    public static MenuItem mapSprite;

    /**
     * Tile-space bounding box of the non-border tiles, padded by computeMapBounds, which treats a
     * value of 0 as not yet set.
     */
    public static int mapMinX = 0, mapMinY = 0, mapMaxX = 0, mapMaxY = 0;

    /**
     * Pixel size of mapImage at two pixels per tile, e.g. a box 18 tiles wide gives 36 px.
     */
    public static int mapWidth = 0, mapHeight = 0;

    /**
     * Set when a forward step lands on level 5; a later retry takes the level back down by one and
     * clears it.
     */
    public boolean finalLevel = false;

    /**
     * When true, confirming the result list in updateResultMenu goes to screen 41 instead of 23
     * while levelGroup is below 4, and clears the flag.
     */
    public boolean hintShown = false;

    /** Flag showing a transient message box on screen */
    public boolean messageVisible = false;

    /** Countdown timer for message box auto-dismiss */
    public int messageTimer = 0;

    public static int spareTimer = 0;

    // Marks the levels already picked in random order
    public int[] levelOrder;

    /**
     * Position within the shown group in the level picker, 0 to 9 with wraparound; the level
     * started is slotIndex * 10 + digitIndex.
     */
    public static byte digitIndex = 0;

    /**
     * Group shown by the level picker, 0 to 4: it picks the banner, the title string 89 +
     * slotIndex and the rows of levelStats that are read.
     */
    public static byte slotIndex = 0;

    /**
     * Last digitIndex chosen in each of the five groups, written on every idle frame of the
     * picker.
     */
    public static byte[] savedDigits = new byte[5];

    /**
     * Group of the level being played, currentLevel / 10, set when a level starts from a menu.
     */
    public static byte levelGroup = 0;

    /**
     * Highest group the picker opens; groups above it show the lock icon and string 71, and
     * pickRandomLevel draws from its first 10 * (unlockedGroup + 1) levels.
     */
    public static byte unlockedGroup = 0;

    /**
     * Random 0 to 2 chosen when a level starts from the picker; it selects string 98 + rankIndex
     * in paintLevelClear and paintLevelWon.
     */
    public static int rankIndex = 0;

    /**
     * Picker preview frame, 2 + percent / 20 from levelStats: 0 to 19 % gives 2, 45 % gives 4 and
     * 100 % gives 7.
     */
    public static int previewFrame = 0;

    /** Whether the level picker is showing a locked group */
    public static boolean showingLocked = false;

    /** Screen that asked for screen 47, decides where "back" goes */
    public byte pendingScreen = -1;

    /** True when all save slots are empty */
    public boolean noFreeSlots;

    /** True when the currently selected save slot is empty */
    public boolean currentSlotEmpty = false;

    /** True until the first menu has been reached */
    public boolean firstRun = true;

    /**
     * Language index stored when updateLanguageList confirms; passed to engine.loadLanguage by the
     * loading screen and used to restore the language when that list is left with back.
     */
    public byte savedSelection = 0;

    // Horizontal pixel offset of scrolling text
    public static int textScrollX = 0;

    // Current line index of the scrolling result list
    public static int textLineIndex = 0;

    /**
     * Set by computeTotalScore and appended to string 82 by paintScrollingList.
     */
    public static int totalScore = 0;

    /**
     * Cleared when a game starts from entry 0 of the title menu.
     */
    public static boolean skipIntro = false;

    /**
     * World point the hint pointer aims at; updateHintBox and paintArrowIcon move the hint box 150
     * px up when this point, plus 32 px, lies below screen y 225.
     */
    public int cursorTargetX, cursorTargetY;

    // Scratch values for marker position and direction
    public int enemyDir, enemyX, enemyY, spacingX, spacingY;

    /**
     * Marker data collected by buildEnemies in collection order: world x, world y and marker type
     * for up to 7 entries, indexed alike by updateEnemies, paintMinimap and checkGoal.
     */
    public int[] enemyXs = new int[7];

    public int[] enemyYs = new int[7];

    public int[] enemyTypes = new int[7];

    /**
     * Number of markers and of teams that must reach a goal; buildEnemies sizes its arrays and
     * loops by this value, not by the number of records it collects, and checkGoal compares
     * engine.linkedCount with it.
     */
    public static byte enemyCount = 0;

    /**
     * Set by checkSwitch when it adds a row to pickupTable.
     */
    public static boolean pickupFlag = false;

    /** Pickup entries: [index][x, y, type, icon, amount] */
    public static int[][] pickupTable;
    /**
     * Next free row of pickupTable, advanced by checkSwitch.
     */
    public static int pickupCount = 0;

    public int bonusFrame = 0;

    public boolean bonusActive = false;

    /**
     * One row per started track: [0] point count n, [1] and [2] the base position, [3] the link
     * id, then four values per point from index 4 (x and y offsets first, the fourth turned into a
     * direction by getEnemySprite), followed by the runner area after index n * 4 + 3.
     */
    public static int[][] trackTable;

    /**
     * Rows of trackTable in use; checkSwitch appends at this index.
     */
    public static int trackCount;

    /** True once a track has been started */
    public static boolean trackDirty = false;

    public static int scrollFrame = 0;

    /** Runner speed in pixels per frame */
    public static int scrollStep = 5;

    // Number of values stored per runner in a track entry
    public static int pathStride = 5;

    /**
     * World point stored by checkGoal when a unit reaches its goal; with a single team
     * paintTargetCursor draws there, 20 px higher.
     */
    public int dropX = 0;

    public int dropY = 0;

    /**
     * Only keeps the engine; all sprites and pictures are loaded later by the screens that need
     * them.
     */
    public MenuScreen(BattleField engine) {
        this.engine = engine;
    }

    /**
     * Drops the level picker resources.
     */
    public void releaseSprites() {
        // All five banner slots are cleared, so the next loadAssets stage 5, 10 or 15 loads them
        // again.
        for (int i = 0; i < 5; i++) {
            bannerSprites[i] = null;
            bannerLayers[i] = null;
        }
        // The statistic icons and the digit cursor are dropped as groups keyed on their parts
        // arrays, so a second call finds them null and skips them.
        if (scoreSprites != null) {
            scoreSprites = null;
            scoreLayer = null;
        }
        if (barSprites != null) {
            barSprites = null;
            digitLayer = null;
            digitCursor = null;
        }
    }

    /**
     * Loads the level picker resources for the given stage id: banners for 5,
     * 10 and 15, statistic icons for 20 and the digit cursor for 25.
     */
    public void loadAssets(int stage) {
        if (stage == 5) {
            for (int k = 0; k < 2; k++) {
                // The null check keeps a banner that is already loaded, so repeating a stage costs
                // nothing.
                if (bannerSprites[k] == null) {
                    bannerSprites[k] = ResourceLoader.loadParts(
                            1027, ResourceLoader.getBytes(bannerIds[k]));
                    bannerLayers[k] = ResourceLoader.createFrames(1024);
                    bannerLayers[k].setParts(bannerSprites[k]);
                }
            }
        } else if (stage == 10) {
            for (int k = 2; k < 4; k++) {
                if (bannerSprites[k] == null) {
                    bannerSprites[k] = ResourceLoader.loadParts(
                            1027, ResourceLoader.getBytes(bannerIds[k]));
                    bannerLayers[k] = ResourceLoader.createFrames(1024);
                    bannerLayers[k].setParts(bannerSprites[k]);
                }
            }
        } else if (stage == 15) {
            if (bannerSprites[4] == null) {
                bannerSprites[4] = ResourceLoader.loadParts(
                        1027, ResourceLoader.getBytes(bannerIds[4]));
                bannerLayers[4] = ResourceLoader.createFrames(1024);
                bannerLayers[4].setParts(bannerSprites[4]);
            }
        } else if (stage == 20) {
            if (scoreSprites == null) {
                scoreSprites = ResourceLoader.loadMenuParts(1029);
                scoreLayer = ResourceLoader.createFrames(1026);
            }
        } else if (stage == 25) {
            // Stage 25 has no null check and builds new digit parts, frames and cursor on every
            // call.
            barSprites = ResourceLoader.loadMenuParts(1028);
            digitLayer = ResourceLoader.createFrames(1025);
            digitLayer.setParts(barSprites);
            // The new cursor starts idle on sequence 0 at the point where updateLevelPicker draws
            // the preview frame.
            digitCursor = new Sprite();
            digitCursor.setFrames(digitLayer);
            digitCursor.setSequence(0);
            digitCursor.setAnchor(0);
            digitCursor.setX(120);
            digitCursor.setY(225);
        }
        // Runs after every call, including stage ids that match no branch.
        ResourceLoader.flushCache();
    }

    /**
     * Lazily loads the pause cursor, the menu cursors and the in-game icons.
     */
    public void loadMenuAssets() {
        // Each of the three groups loads only while its parts array is null, so updateLoading can
        // call this on every frame after fadeTimer passes 50.
        if (pauseSprites == null) {
            pauseSprites = ResourceLoader.loadMenuParts(13317);
            pauseLayer = ResourceLoader.createFrames(13314);
            pauseLayer.setParts(pauseSprites);
            pauseCursor = new Sprite();
            pauseCursor.setFrames(pauseLayer);
            pauseCursor.setSequence(0);
            pauseCursor.setAnchor(0);
        }
        if (menuSprites == null) {
            menuSprites = ResourceLoader.loadMenuParts(12291);
            menuLayer = ResourceLoader.createFrames(12289);
            menuLayer.setParts(menuSprites);
            // listCursor uses menuLayer and starts on sequence 1; menuCursor below gets a separate
            // listLayer over the same parts so the two cursors animate independently.
            listCursor = new Sprite();
            listCursor.setFrames(menuLayer);
            listCursor.setSequence(1);
            listCursor.setAnchor(0);
            listCursor.setX(167);
            listCursor.setY(295);
            listLayer = ResourceLoader.createFrames(12289);
            listLayer.setParts(menuSprites);
            menuCursor = new Sprite();
            menuCursor.setFrames(listLayer);
            menuCursor.setSequence(0);
            menuCursor.setAnchor(0);
            // Only x is fixed here; paintMenuItems and moveMenuCursor reposition this cursor on
            // every menu frame.
            menuCursor.setX(40);
        }
        if (cursorSprites == null) {
            cursorSprites = ResourceLoader.loadMenuParts(13316);
            iconLayer = ResourceLoader.createFrames(13313);
            iconLayer.setParts(cursorSprites);
            arrowCursor = new Sprite();
            arrowCursor.setFrames(iconLayer);
            // Starts on sequence 3; paintHud switches it once this first run ends.
            arrowCursor.setSequence(3);
            arrowCursor.setAnchor(0);
            arrowCursor.setX(5);
            arrowCursor.setY(5);
        }
        // Flushed after all three checks, even when nothing had to be loaded.
        ResourceLoader.flushCache();
    }

    /**
     * Collects the active records with a type between 1 and 14, stores their
     * position and kind, widens the marker spacing when two of them lie close
     * together and loads one animated marker per entry.
     */
    public void buildEnemies() {
        int count = 0;
        for (int idx = 0; idx < BattleField.recordCount; idx++) {
            // A record qualifies when field 5 is 1 and field 3 lies in 1..14; fields 1 and 2 give
            // its position and field 4 its marker type, later used to index enemyIds and colors.
            if (BattleField.extraRecords[idx][5] == 1
                    && BattleField.extraRecords[idx][3] >= 1
                    && BattleField.extraRecords[idx][3] <= 14) {
                enemyXs[count] = BattleField.extraRecords[idx][1];
                enemyYs[count] = BattleField.extraRecords[idx][2];
                enemyTypes[count] = BattleField.extraRecords[idx][4];
                count++;
            }
            // Each new entry is compared only with the one collected before it: x values within 17
            // px set spacingY to 37 and y values within 19 px set spacingX to 37, e.g. x 100 and
            // 110 differ by 10, so markers stacked along the top or bottom edge are placed 37 px
            // apart.
            if (BattleField.recordCount > 1 && count > 1) {
                if (enemyXs[count - 1] <= enemyXs[count - 2] + 17
                        && enemyXs[count - 1] >= enemyXs[count - 2] - 17) {
                    spacingY = 37;
                }
                if (enemyYs[count - 1] <= enemyYs[count - 2] + 19
                        && enemyYs[count - 1] >= enemyYs[count - 2] - 19) {
                    spacingX = 37;
                }
            }
        }
        // The arrays are allocated only while enemySprites is null; releaseAllAssets nulls them,
        // so the next level gets arrays sized by its own enemyCount.
        if (enemySprites == null) {
            enemySprites = new MenuItem[enemyCount][];
            enemyLayers = new SpriteFrames[enemyCount];
            enemyAnims = new Sprite[enemyCount];
        }
        for (int e = 0; e < enemyCount; e++) {
            // Each marker loads the parts of its own type, enemyIds[enemyTypes[e]], so stored
            // types must lie in 0..6.
            enemySprites[e] = ResourceLoader.loadParts(13315, ResourceLoader.getBytes(enemyIds[enemyTypes[e]]));
            enemyLayers[e] = ResourceLoader.createFrames(13312);
            enemyLayers[e].setParts(enemySprites[e]);
        }
        // Sprites are created after all frame sets exist; updateEnemies positions them and
        // paintEnemy chooses their sequences.
        for (int e = 0; e < enemyCount; e++) {
            enemyAnims[e] = new Sprite();
            enemyAnims[e].setFrames(enemyLayers[e]);
        }
    }

    /**
     * Advances marker i, maps the direction j from updateEnemies to a sequence (0→1, 1→5, 2→3,
     * 3→7, 4→2, 5→4, 6→8, 7→6) and paints it; the position is set on the sprite beforehand, so k
     * and l are not needed.
     */
    public void paintEnemy(int cursor, Graphics graphics, int i, int j, int k, int l) {
        enemyAnims[i].advance(cursor);
        switch (j) {
            case 0:
                // The sequence is changed only when it differs, so a marker that keeps its
                // direction continues its animation instead of restarting it every frame.
                if (enemyAnims[i].getSequence() != 1) {
                    enemyAnims[i].setSequence(1);
                }
                break;

            case 1:
                if (enemyAnims[i].getSequence() != 5) {
                    enemyAnims[i].setSequence(5);
                }
                break;

            case 2:
                if (enemyAnims[i].getSequence() != 3) {
                    enemyAnims[i].setSequence(3);
                }
                break;

            case 3:
                if (enemyAnims[i].getSequence() != 7) {
                    enemyAnims[i].setSequence(7);
                }
                break;

            case 4:
                if (enemyAnims[i].getSequence() != 2) {
                    enemyAnims[i].setSequence(2);
                }
                break;

            case 5:
                if (enemyAnims[i].getSequence() != 4) {
                    enemyAnims[i].setSequence(4);
                }
                break;

            case 6:
                if (enemyAnims[i].getSequence() != 8) {
                    enemyAnims[i].setSequence(8);
                }
                break;

            case 7:
                if (enemyAnims[i].getSequence() != 6) {
                    enemyAnims[i].setSequence(6);
                }
                break;

            default:
                break;
        }
        enemyAnims[i].paint(graphics);
    }

    /**
     * Releases the header resources of the result screens.
     */
    public void releaseHeaderAssets() {
        // Drops the parts loaded by paintHeader and engine.headerParts; paintHeader reloads its
        // own parts on next use, while updateLoading reloads engine.headerParts only when one of
        // the engine part sets is null.
        if (headerSprites != null) {
            headerSprites = null;
        }
        if (engine.headerParts != null) {
            engine.headerParts = null;
        }
        if (headerLayer != null) {
            headerLayer = null;
            headerCursor = null;
        }
    }

    /**
     * Releases the per-level resources (level assets, markers, minimap tiles and entity sprites)
     * and then requests garbage collection; the after-level, game-over and in-level menus call it
     * before they switch screens.
     */
    public void releaseAllAssets() {
        if (BattleField.levelAssets != null) {
            BattleField.levelAssets = null;
        }
        // Nulling enemySprites makes buildEnemies allocate arrays sized for the next level's
        // enemyCount.
        if (enemySprites != null) {
            enemySprites = null;
            enemyLayers = null;
            enemyAnims = null;
        }
        if (mapTiles != null) {
            mapTiles = null;
            mapLayer = null;
        }
        // Entity parts, animations, sprite sets and the target cursor are released as one group,
        // keyed on entityParts.
        if (BattleField.entityParts != null) {
            BattleField.entityParts = null;
            engine.animations = null;
            engine.sprites = null;
            targetCursor = null;
        }
        System.gc();
    }

    /**
     * Plays the result animation once: while advance reports it running it is painted, and when it
     * stops the result resources are dropped and the cache flushed; with no result sprites loaded
     * only the flush runs, on every call.
     */
    public void paintResultOverlay(int cursor, Graphics graphics) {
        boolean flag = false;
        if (resultSprites != null) {
            flag = resultAnim.advance(cursor);
            resultAnim.paint(graphics);
        }
        if (!flag) {
            if (resultSprites != null) {
                resultSprites = null;
                resultAnim = null;
                resultLayer = null;
            }
            ResourceLoader.flushCache();
        }
    }

    /**
     * Loops sequence 0, since advance reporting false is treated throughout this class as the end
     * of a run.
     */
    public void paintPauseCursor(int cursor, Graphics graphics) {
        if (!pauseCursor.advance(cursor)) {
            pauseCursor.setSequence(0);
        }
        pauseCursor.paint(graphics);
    }

    /**
     * With several teams the cursor is drawn above every linked unit (fields 7 and 8, 20 px up);
     * with exactly one team it marks the goal point dropX/dropY stored by checkGoal.
     */
    public void paintTargetCursor(int cursor, Graphics graphics) {
        if (enemyCount != 1) {
            if (!targetCursor.advance(cursor)) {
                targetCursor.setSequence(131);
            }
            // engine.linkedUnits is walked in full, so each entry must hold a valid unit index.
            for (int i = 0; i < engine.linkedUnits.length; i++) {
                int k = BattleField.entityState[engine.linkedUnits[i]][7];
                int l = BattleField.entityState[engine.linkedUnits[i]][8];
                targetCursor.setX(k - BattleField.cameraX);
                targetCursor.setY(l - 20 - BattleField.cameraY);
                targetCursor.paint(graphics);
            }

        } else {
            if (!targetCursor.advance(cursor)) {
                targetCursor.setSequence(131);
            }
            targetCursor.setX(dropX - BattleField.cameraX);
            targetCursor.setY(dropY - 20 - BattleField.cameraY);
            targetCursor.paint(graphics);
        }
    }

    /**
     * advance runs first, so flag tells whether the indicator's current run is still playing; a
     * new sequence is chosen only once it has ended.
     */
    public void paintHud(int cursor, Graphics graphics) {
        boolean flag = arrowCursor.advance(cursor);
        engine.updateProgress();
        if (BattleField.boundaryMode == 0) {
            if (!flag) {
                if (BattleField.isPlayerPhase) {
                    arrowCursor.setSequence(0);
                } else {
                    arrowCursor.setSequence(1);
                }
            }
        } else if (!flag) {
            if (BattleField.isPlayerPhase) {
                arrowCursor.setSequence(2);
            } else {
                arrowCursor.setSequence(3);
            }
        }
        arrowCursor.paint(graphics);
        // Outside the player phase the HUD adds the timer dial, progress bar, status icon, percent
        // label and minimap.
        if (!BattleField.isPlayerPhase) {
            engine.updateProgress();
            // Fill width of the progress bar: 88 + 106 * percent / 100, e.g. 50 % gives 88 + 53 =
            // 141, used below as the clip width for the filled bar frame.
            int i = 88 + (106 * BattleField.progressPercent) / 100;
            // The dial turns red in the last quarter of the level's time limit: with a limit of
            // 120 s the threshold is 120 - 30 = 90, so from 91 s on.
            if (BattleField.secondsElapsed > timeLimits[BattleField.currentLevel] - (timeLimits[BattleField.currentLevel] >> 2)) {
                graphics.setColor(0xff, 0, 0);
            } else {
                graphics.setColor(0, 0xff, 0);
            }
            graphics.fillArc(47, 284, 30, 30, 0, 360);
            // Sweep of the elapsed part, 360 * elapsed / limit, e.g. 30 of 120 s gives 90 degrees;
            // it starts at 90 degrees, which is 12 o'clock in MIDP, and is drawn only while
            // elapsed has not passed the limit.
            int j = (360 * BattleField.secondsElapsed) / timeLimits[BattleField.currentLevel];
            graphics.setColor(0);
            if (BattleField.secondsElapsed <= timeLimits[BattleField.currentLevel]) {
                graphics.fillArc(47, 284, 30, 30, 90, j);
            }
            iconLayer.drawFrame(graphics, 4, 180, 15, 0);
            iconLayer.drawFrame(graphics, 1, 120, 315, 0);
            // Clipping to the fill width shows only the left part of frame 2 over the empty bar
            // frame 1; the clip is then restored to the whole 240 x 320 screen.
            graphics.setClip(0, 0, i, 320);
            iconLayer.drawFrame(graphics, 2, 120, 315, 0);
            graphics.setClip(0, 0, 240, 320);
            // Status icon: frame 8 when locked or when time has run out, which also clears
            // engine.isAnimating, frame 7 when the level is complete within the limit, and none
            // otherwise.
            if (engine.isLocked) {
                iconLayer.drawFrame(graphics, 8, 61, 297, 0);
            } else if (BattleField.levelComplete && BattleField.secondsElapsed <= timeLimits[BattleField.currentLevel]) {
                iconLayer.drawFrame(graphics, 7, 61, 297, 0);
            } else if (BattleField.secondsElapsed >= timeLimits[BattleField.currentLevel]) {
                iconLayer.drawFrame(graphics, 8, 61, 297, 0);
                engine.isAnimating = false;
            }
            engine.drawLabel(graphics, (new StringBuffer()).append(BattleField.progressPercent).append("%").toString(), 150, 280, 17, 1, 0);
            paintMinimap(graphics);
        }
        // Marker for bonusLimit on the same scale as the bar, e.g. 40 gives 88 + 42 = 130.
        if (bonusLimit > 0 && !BattleField.isPlayerPhase) {
            int k = 88 + (106 * bonusLimit) / 100;
            iconLayer.drawFrame(graphics, 3, k, 320, 0);
        }
        // engine.updateTimer is skipped while an overlay such as the hint box is showing.
        if (!BattleField.overlayVisible) {
            engine.updateTimer();
        }
    }

    /**
     * Tile id treated as the empty border: 42 in boundaryMode 0 and 13 otherwise.
     */
    public void computeMapBounds() {
        int i = 42;
        if (BattleField.boundaryMode != 0) {
            i = 13;
        }
        for (int j = 0; j < BattleField.mapWidth; j++) {
            for (int k = 0; k < BattleField.mapHeight; k++) {
                // Only tiles other than the border id widen the box; a minimum of 0 is taken as
                // unset and replaced by the first such coordinate.
                if (engine.tileAt(j, k) != i) {
                    if (mapMinX == 0) {
                        mapMinX = j;
                    }
                    if (j < mapMinX) {
                        mapMinX = j;
                    } else if (j > mapMaxX) {
                        mapMaxX = j;
                    }
                    if (mapMinY == 0) {
                        mapMinY = k;
                    }
                    if (k < mapMinY) {
                        mapMinY = k;
                    } else if (k > mapMaxY) {
                        mapMaxY = k;
                    }
                }
            }

        }
        // Pads the box by one tile before and two after, e.g. non-border tiles in columns 5..20
        // give mapMinX 4 and mapMaxX 22.
        mapMinX--;
        mapMinY--;
        mapMaxX += 2;
        mapMaxY += 2;
    }

    /**
     * The first call only builds the minimap picture and draws nothing; later calls draw it
     * together with the live unit dots.
     */
    public void paintMinimap(Graphics graphics) {
        if (mapImage == null) {
            if (BattleField.boundaryMode != 0) {
            }
            computeMapBounds();
            // Shift binds after subtraction, so this is (max - min) * 2, e.g. columns 4..22 give
            // 36 px.
            mapWidth = mapMaxX - mapMinX << 1;
            mapHeight = mapMaxY - mapMinY << 1;
            mapImage = Image.createImage(mapWidth, mapHeight);
            Graphics graphics1 = mapImage.getGraphics();
            for (int j = mapMinX; j <= mapMaxX; j++) {
                for (int l = mapMinY; l <= mapMaxY; l++) {
                    int i1 = (j << 1) - (mapMinX << 1);
                    int j1 = (l << 1) - (mapMinY << 1);
                    int k1 = engine.getTileClass(j, l);
                    // Tile class colours: 0 grey, 1 white, 3 RGB (75, 208, 216), 2 green; any
                    // other class keeps the colour set for the previous tile.
                    if (k1 == 0) {
                        graphics1.setColor(128, 128, 128);
                    } else if (k1 == 1) {
                        graphics1.setColor(0xff, 0xff, 0xff);
                    } else if (k1 == 3) {
                        graphics1.setColor(75, 208, 216);
                    } else if (k1 == 2) {
                        graphics1.setColor(0, 0xff, 0);
                    }
                    graphics1.fillRect(i1, j1, 2, 2);
                }
            }

            for (int k = 0; k < enemyCount; k++) {
                // World pixels become tiles by >> 4 (16 px per tile) and then map pixels relative
                // to mapMinX: a marker at x 200 is tile 12, drawn at (12 - 4) * 2 = 16 when
                // mapMinX is 4.
                int l1 = enemyXs[k] >> 4;
                int l2 = enemyYs[k] >> 4;
                int i3 = enemyTypes[k];
                int l3 = (l1 - mapMinX) << 1;
                int j4 = (l2 - mapMinY) << 1;
                // Markers are drawn into the cached picture as a 4 x 4 square in colors[type] with
                // a 2 x 2 black centre, so they stay fixed while units move.
                graphics1.setColor(colors[i3]);
                graphics1.fillRect(l3 + 1, j4, 4, 4);
                graphics1.setColor(0);
                graphics1.fillRect(l3 + 2, j4 + 1, 2, 2);
            }

            // The picture is wrapped as a MenuItem and scaled with factor 200 only once, so later
            // frames just draw the result.
            mapSprite = MenuItem.fromImage(mapImage, false, 0);
            mapSprite = mapSprite.scale(200);
        } else {
            // The map is bottom-aligned: its top goes at 320 - 50 - mapHeight, leaving 50 px below
            // it.
            int i2 = 320 - (50 + mapHeight);
            mapSprite.draw(graphics, 0, i2, 0);
            for (int j2 = 0; j2 < 15; j2++) {
                // Units whose field 10 is 0 or whose state field 4 is 13, 14, 2 or 3 are left off
                // the map.
                if (BattleField.entityState[j2][10] == 0
                        || BattleField.entityState[j2][4] == 13
                        || BattleField.entityState[j2][4] == 14
                        || BattleField.entityState[j2][4] == 2
                        || BattleField.entityState[j2][4] == 3) {
                    continue;
                }
                // Unit dots use fields 1 and 2 shifted to tiles and take their colour from the
                // team entry of engine.fieldOrder.
                int i4 = BattleField.entityState[j2][1] >> 4;
                int k4 = BattleField.entityState[j2][2] >> 4;
                int i5 = 2;
                int l5 = 2;
                int k6 = engine.fieldOrder[BattleField.entityState[j2][16]];
                int i7 = (i4 - mapMinX) << 1;
                int l7 = ((k4 - mapMinY) << 1) + i2;
                graphics.setColor(colors[k6]);
                // A unit whose field 10 exceeds 60 gets a 4 x 4 dot moved 1 px up and left to stay
                // centred on its 2 x 2 spot; the active unit is also outlined in black.
                if (BattleField.entityState[j2][10] > 60) {
                    i5 = 4;
                    l5 = 4;
                    i7--;
                    l7--;
                }
                graphics.fillRect(i7, l7, i5, l5);
                if (j2 == BattleField.activeUnit) {
                    graphics.setColor(0);
                    graphics.drawRect(i7, l7, i5, l5);
                }
            }

        }
    }

    /**
     * Draws backdrop frame 3 at (150, 250), then paints and advances listCursor, restarting
     * sequence 1 when its run ends.
     */
    public void paintListMenu(int cursor, Graphics graphics) {
        backdropLayer.drawFrame(graphics, 3, 150, 250, 0);
        listCursor.paint(graphics);
        if (!listCursor.advance(cursor)) {
            listCursor.setSequence(1);
        }
    }

    /**
     * Loops headerCursor on sequence 0; unlike paintMenuCursor and paintListMenu it advances
     * before painting.
     */
    public void paintHeaderMenu(int cursor, Graphics graphics) {
        if (!headerCursor.advance(cursor)) {
            headerCursor.setSequence(0);
        }
        headerCursor.paint(graphics);
    }

    /**
     * Paints menuCursor, then advances it and restarts sequence 0 when its run ends.
     */
    public void paintMenuCursor(int cursor, Graphics graphics) {
        menuCursor.paint(graphics);
        if (!menuCursor.advance(cursor)) {
            menuCursor.setSequence(0);
        }
    }

    /**
     * Menu after a level: four entries, strings 63 to 66; when currentLevel + 1 is a multiple of
     * 10, the last level of a group, string 63 is left out and only 64 to 66 are offered, with
     * highest index 2.
     */
    public void updateStageSelect(Graphics graphics) {
        paintBackdrop(graphics);
        moveMenuCursor(graphics, 78 + menuIndex * 21);
        int k = 3;
        int l = 63;
        if ((BattleField.currentLevel + 1) % 10 == 0) {
            k = 2;
            l = 64;
        }
        paintMenuItems(graphics, l, 66, 17, menuIndex);
        // cursorUp and cursorDown wrap between 0 and k.
        if (engine.isUpPressed()) {
            menuIndex = cursorUp(k);
            engine.scheduleRepaint(450);
        } else if (engine.isDownPressed()) {
            menuIndex = cursorDown(k);
            engine.scheduleRepaint(460);
        } else if (engine.isSelectPressed() || engine.isConfirmPressed()) {
            // Level assets are released before any choice is acted upon, since every branch leaves
            // the level screen.
            releaseAllAssets();
            menuIndex = engine.menuAction(menuIndex);
            // The shortened list starts at string 64, so one is added to line the choice up with
            // the full list: picking its first entry runs case 1.
            if ((BattleField.currentLevel + 1) % 10 == 0) {
                menuIndex++;
            }
            switch (menuIndex) {
                case 0:
                    // Case 0 steps to the next level, and reaching index 5 sets finalLevel so a
                    // later retry can step back; levels above index 4 go to screen 47 with
                    // pendingScreen 23, which updateTrialLock uses as its back target.
                    BattleField.currentLevel++;
                    if (BattleField.currentLevel == 5) {
                        finalLevel = true;
                    }
                    if (BattleField.currentLevel > 4) {
                        pendingScreen = 23;
                        BattleField.SCREEN = 47;
                        engine.setState(3);
                        engine.scheduleRepaint(457);
                    } else {
                        levelGroup = (byte) (BattleField.currentLevel / 10);
                        BattleField.SCREEN = 12;
                    }
                    break;

                case 1:
                    // Case 1 replays; if the previous forward step set finalLevel, that step is
                    // undone first so the same level is played again.
                    if (finalLevel) {
                        finalLevel = false;
                        BattleField.currentLevel--;
                    }
                    if (BattleField.currentLevel > 4) {
                        pendingScreen = 23;
                        BattleField.SCREEN = 47;
                        engine.setState(3);
                        engine.scheduleRepaint(457);
                    } else {
                        BattleField.SCREEN = 12;
                    }
                    break;

                // Case 2 goes to screen 40; case 3 goes to screen 19 with returnScreen 23 so that
                // screen can come back here.
                case 2:
                    engine.clearDirection();
                    finalLevel = false;
                    BattleField.SCREEN = 40;
                    break;

                case 3:
                    returnScreen = 23;
                    engine.setState(3);
                    BattleField.SCREEN = 19;
                    break;

                default:
                    break;
            }
            engine.scheduleRepaint(471);
        }
    }

    /**
     * Variant of the after-level menu with strings 67 to 70 that stores 24 in pendingScreen and
     * returnScreen; on a group's last level paintMenuItems hides the second string when SCREEN is
     * 24, matching the highest index 2 used here.
     */
    public void updateStageSelectAlt(Graphics graphics) {
        paintBackdrop(graphics);
        moveMenuCursor(graphics, 78 + menuIndex * 21);
        paintMenuItems(graphics, 67, 70, 17, menuIndex);
        int k1 = 3;
        if ((BattleField.currentLevel + 1) % 10 == 0) {
            k1 = 2;
        }
        if (engine.isUpPressed()) {
            menuIndex = cursorUp(k1);
            engine.scheduleRepaint(450);
        } else if (engine.isDownPressed()) {
            menuIndex = cursorDown(k1);
            engine.scheduleRepaint(460);
        } else if (engine.isSelectPressed() || engine.isConfirmPressed()) {
            releaseAllAssets();
            menuIndex = engine.menuAction(menuIndex);
            // In the shortened list the first entry keeps index 0 and the others move up by one,
            // so retry stays case 0 while the remaining entries reach cases 2 and 3.
            if ((BattleField.currentLevel + 1) % 10 == 0 && menuIndex > 0) {
                menuIndex++;
            }
            switch (menuIndex) {
                case 0:
                    if (finalLevel) {
                        finalLevel = false;
                        BattleField.currentLevel--;
                    }
                    if (BattleField.currentLevel > 4) {
                        pendingScreen = 24;
                        BattleField.SCREEN = 47;
                        engine.setState(3);
                        engine.scheduleRepaint(457);
                    } else {
                        BattleField.SCREEN = 12;
                    }
                    break;

                case 1:
                    // The level is captured before the increment below, so the report sent 500 ms
                    // later names the level just finished rather than the next one.
                    final int level = BattleField.currentLevel;
                    try {
                        // The report is scheduled on the shared reportTimer 500 ms ahead; errors
                        // inside the task are caught and printed, and a failure to schedule is
                        // ignored so the menu still moves on.
                        reportTimer.schedule(new TimerTask() {

                            public void run() {
                                try {
                                    // The percent argument uses integer division, level * 100 /
                                    // 60, e.g. level 30 gives 50.
                                    ResourceLoader2.reportProgress(
                                            level * 100 / 60,
                                            engine.bestScores[level],
                                            level);
                                } catch (Throwable throwable) {
                                    System.out.println((new StringBuffer()).append("Error in IASDK.updateStatus ").append(throwable).toString());
                                }
                            }
                        }, 500L);
                    } catch (Exception exception) {
                    }
                    BattleField.currentLevel++;
                    if (BattleField.currentLevel == 5) {
                        finalLevel = true;
                    }
                    if (BattleField.currentLevel > 4) {
                        pendingScreen = 24;
                        BattleField.SCREEN = 47;
                        engine.setState(3);
                        engine.scheduleRepaint(457);
                    } else {
                        levelGroup = (byte) (BattleField.currentLevel / 10);
                        BattleField.SCREEN = 12;
                    }
                    break;

                case 2:
                    try {
                        // This report reads currentLevel when the task runs, 500 ms later; case 2
                        // leaves the level unchanged before that.
                        reportTimer.schedule(new TimerTask() {

                            public void run() {
                                try {
                                    ResourceLoader2.reportGameOver(
                                            BattleField.currentLevel * 100 / 60,
                                            engine.bestScores[BattleField.currentLevel],
                                            BattleField.currentLevel);
                                } catch (Throwable throwable) {
                                    System.out.println((new StringBuffer()).append("Error in IASDK.updateStatus ").append(throwable).toString());
                                }
                            }
                        }, 500L);
                    } catch (Exception exception1) {
                    }
                    engine.clearDirection();
                    finalLevel = false;
                    BattleField.SCREEN = 40;
                    break;

                case 3:
                    returnScreen = 24;
                    BattleField.SCREEN = 19;
                    engine.setState(3);
                    break;

                default:
                    break;
            }
            engine.scheduleRepaint(471);
        }
    }

    /**
     * Result list: strings 79 to 82 slide in one by one, and confirm is accepted only after
     * paintScrollingList reports the last line in place.
     */
    public void updateResultMenu(Graphics graphics) {
        paintBackdrop(graphics);
        paintListMenu(engine.frameTime, graphics);
        engine.drawLabel(graphics, engine.getString(34), 120, 10, 17, 1, 0);
        if (paintScrollingList(graphics, 79, 82, 20, 1, menuIndex)) {
            engine.setState(1);
            if (engine.isConfirmPressed() || engine.isSelectPressed()) {
                engine.audio.stopAll();
                // replayMode 1 chains straight into another random level from levelOrder;
                // otherwise the hint screen 41 or the after-level menu 23 follows.
                if (replayMode == 1) {
                    // Captured before pickRandomLevel replaces currentLevel, so the delayed report
                    // still names the finished level.
                    final int level = BattleField.currentLevel;
                    try {
                        reportTimer.schedule(new TimerTask() {

                            public void run() {
                                try {
                                    ResourceLoader2.reportProgress(
                                            level * 100 / 60,
                                            engine.bestScores[level],
                                            level);
                                } catch (Throwable throwable) {
                                    System.out.println((new StringBuffer()).append("Error in IASDK.updateStatus ").append(throwable).toString());
                                }
                            }
                        }, 500L);
                    } catch (Exception exception) {
                    }
                    releaseAllAssets();
                    engine.clearDirection();
                    BattleField.currentLevel = pickRandomLevel();
                    BattleField.SCREEN = 12;
                } else if (hintShown && levelGroup < 4) {
                    releaseAllAssets();
                    BattleField.SCREEN = 41;
                    menuIndex = 0;
                    hintShown = false;
                } else {
                    try {
                        reportTimer.schedule(new TimerTask() {

                            public void run() {
                                try {
                                    ResourceLoader2.reportProgress(
                                            BattleField.currentLevel * 100 / 60,
                                            engine.bestScores[BattleField.currentLevel],
                                            BattleField.currentLevel);
                                } catch (Throwable throwable) {
                                    System.out.println((new StringBuffer()).append("Error in IASDK.updateStatus ").append(throwable).toString());
                                }
                            }
                        }, 500L);
                    } catch (Exception exception1) {
                    }
                    BattleField.SCREEN = 23;
                    menuIndex = 0;
                }
                engine.setState(1);
                engine.scheduleRepaint(82);
            }
        }
    }

    /**
     * Game-over prompt: confirm returns to screen 4 and schedules a game-over report, back returns
     * to returnScreen without one.
     */
    public void updateGameOver(Graphics graphics) {
        paintBackdrop(graphics);
        engine.drawLabel(graphics, engine.getString(14), 120, 10, 17, 1, 0);
        engine.drawWrappedText(graphics, engine.getString(29), 220, 3, 140, 17, 0, 0);
        if (engine.isConfirmPressed()) {
            releaseAllAssets();
            engine.setState(2);
            BattleField.SCREEN = 4;
            menuIndex = 0;
            try {
                reportTimer.schedule(new TimerTask() {

                    public void run() {
                        try {
                            ResourceLoader2.reportGameOver(
                                    BattleField.currentLevel * 100 / 60,
                                    engine.bestScores[BattleField.currentLevel],
                                    BattleField.currentLevel);
                        } catch (Throwable throwable) {
                            System.out.println((new StringBuffer()).append("Error in IASDK.gameover ").append(throwable).toString());
                        }
                    }
                }, 500L);
            } catch (Exception exception) {
            }
            engine.scheduleRepaint(82);
        } else if (engine.isBackPressed()) {
            BattleField.SCREEN = returnScreen;
            menuIndex = 0;
            engine.setState(1);
            engine.scheduleRepaint(82);
        }
    }

    /**
     * Exit prompt: confirm schedules, on a new Timer rather than reportTimer, a task that starts a
     * session through ResourceLoader2 and then calls engine.requestState(3); back returns to
     * returnScreen with state 2 for screen 4 and state 1 otherwise.
     */
    public void updateExitConfirm(Graphics graphics) {
        paintBackdrop(graphics);
        engine.drawLabel(graphics, engine.getString(15), 120, 10, 17, 1, 0);
        engine.drawWrappedText(graphics, engine.getString(28), 220, 3, 140, 17, 0, 0);
        if (engine.isConfirmPressed()) {
            try {
                (new Timer()).schedule(new TimerTask() {

                    public void run() {
                        try {
                            ResourceLoader2.startSession();
                            engine.requestState(3);
                        } catch (Throwable throwable) {
                            System.out.println((new StringBuffer()).append("Error in IASDK.start ").append(throwable).toString());
                        }
                    }

                }, 500L);
            } catch (Exception exception) {
            }
            engine.scheduleRepaint(68);

        } else if (engine.isBackPressed()) {
            BattleField.SCREEN = returnScreen;
            menuIndex = 0;
            if (returnScreen == 4) {
                engine.setState(2);
            } else {
                engine.setState(1);
            }
            engine.scheduleRepaint(69);
        }
    }

    /**
     * Same prompt as updateGameOver, but confirming here also hides the in-level overlay and
     * clears finalLevel.
     */
    public void updateGameOverRetry(Graphics graphics) {
        paintBackdrop(graphics);
        engine.drawLabel(graphics, engine.getString(14), 120, 10, 17, 1, 0);
        engine.drawWrappedText(graphics, engine.getString(29), 220, 3, 140, 17, 0, 0);
        if (engine.isConfirmPressed()) {
            BattleField.overlayVisible = false;
            releaseAllAssets();
            engine.setState(2);
            BattleField.SCREEN = 4;
            menuIndex = 0;
            finalLevel = false;
            try {
                reportTimer.schedule(new TimerTask() {

                    public void run() {
                        try {
                            ResourceLoader2.reportGameOver(
                                    BattleField.currentLevel * 100 / 60,
                                    engine.bestScores[BattleField.currentLevel],
                                    BattleField.currentLevel);
                        } catch (Throwable throwable) {
                            System.out.println((new StringBuffer()).append("Error in IASDK.gameover ").append(throwable).toString());
                        }
                    }
                }, 500L);
            } catch (Exception exception) {
            }
            engine.scheduleRepaint(82);
        } else if (engine.isBackPressed()) {
            BattleField.SCREEN = returnScreen;
            menuIndex = 0;
            engine.setState(1);
            engine.scheduleRepaint(82);
        }
    }

    public void paintLevelClear(Graphics graphics) {
        paintHeader(graphics);
        paintHeaderMenu(engine.frameTime, graphics);
        engine.drawLabel(graphics, engine.getString(31), 120, 40, 17, 1, 0);
        engine.drawWrappedText(graphics, engine.getString(98 + rankIndex), 230, 10, 150, 17, 2, 0);
    }

    public void paintLevelWon(Graphics graphics) {
        paintHeader(graphics);
        paintHeaderMenu(engine.frameTime, graphics);
        // Level number within its group, counted from 1: level 23 gives 23 - 20 + 1 = 4.
        int i = (BattleField.currentLevel - (BattleField.currentLevel / 10) * 10) + 1;
        // The numbered title is left out in replay mode, where pickRandomLevel chooses the levels.
        if (replayMode != 1) {
            engine.drawLabel(graphics, (new StringBuffer()).append(engine.getString(96)).append(" ").append(i).toString(), 120, 40, 17, 1, 0);
        }
        engine.drawWrappedText(graphics, engine.getString(98 + rankIndex), 230, 10, 150, 17, 2, 0);
    }

    /**
     * Score pages per group: menuIndex 0 to 4 selects the group, titled with string 89 + menuIndex
     * and listing ten rows; left and right stop at the ends instead of wrapping.
     */
    public void updateHighScores(Graphics graphics) {
        paintBackdrop(graphics);
        engine.drawLabel(graphics, engine.getString(10), 120, 10, 17, 1, 0);
        engine.drawLabel(graphics, engine.getString(89 + menuIndex), 120, 45, 17, 1, 0);
        paintHighScoreList(graphics, 0, 9, 17, menuIndex);
        if (engine.isLeftPressed()) {
            if (menuIndex == 0) {
                return;
            }
            menuIndex = cursorUp(4);
            engine.scheduleRepaint(450);
        } else if (engine.isRightPressed()) {
            if (menuIndex == 4) {
                return;
            }
            menuIndex = cursorDown(4);
            engine.scheduleRepaint(460);
        } else if (engine.isBackPressed()) {
            menuIndex = 0;
            BattleField.SCREEN = 4;
            engine.setState(2);
            engine.scheduleRepaint(556);
        }
    }

    /**
     * Reset prompt with strings 53 and 54: entry 0 resets the scores owned by selectedSlot and
     * returns to screen 4, entry 1 returns to screen 6.
     */
    public void updateResetConfirm(Graphics graphics) {
        paintBackdrop(graphics);
        engine.drawLabel(graphics, engine.getString(51), 120, 10, 17, 1, 0);
        moveMenuCursor(graphics, 78 + menuIndex * 21);
        paintMenuItems(graphics, 53, 54, 17, menuIndex);
        if (engine.isUpPressed()) {
            menuIndex = cursorUp(1);
            engine.scheduleRepaint(450);
        } else if (engine.isDownPressed()) {
            menuIndex = cursorDown(1);
            engine.scheduleRepaint(460);
        } else if (engine.isSelectPressed() || engine.isConfirmPressed()) {
            menuIndex = engine.menuAction(menuIndex);
            switch (menuIndex) {
                case 0:
                    BattleField.SCREEN = 4;
                    resetSlot(selectedSlot);
                    menuIndex = 0;
                    engine.setState(2);
                    engine.scheduleRepaint(68);
                    break;

                case 1:
                    BattleField.SCREEN = 6;
                    menuIndex = 0;
                    engine.setState(2);
                    engine.scheduleRepaint(68);
                    break;

                default:
                    break;
            }
            engine.scheduleRepaint(471);
        }
    }

    /**
     * Options menu with strings 49 to 51 and three positions; entry 1 toggles hintsOn in place,
     * entries 0 and 2 open screens 7 and 36 with returnScreen 6.
     */
    public void updateOptions(Graphics graphics) {
        paintBackdrop(graphics);
        engine.drawLabel(graphics, engine.getString(9), 120, 10, 17, 1, 0);
        moveMenuCursor(graphics, 78 + menuIndex * 21);
        paintMenuItems(graphics, 49, 51, 17, menuIndex);
        if (engine.isUpPressed()) {
            menuIndex = cursorUp(2);
            engine.scheduleRepaint(450);
        } else if (engine.isDownPressed()) {
            menuIndex = cursorDown(2);
            engine.scheduleRepaint(460);
        } else if (engine.isSelectPressed() || engine.isConfirmPressed()) {
            menuIndex = engine.menuAction(menuIndex);
            switch (menuIndex) {
                case 0:
                    returnScreen = 6;
                    BattleField.SCREEN = 7;
                    engine.setState(2);
                    engine.scheduleRepaint(68);
                    break;

                case 1:
                    hintsOn = !hintsOn;
                    break;

                case 2:
                    returnScreen = 6;
                    BattleField.SCREEN = 36;
                    menuIndex = 0;
                    engine.setState(1);
                    engine.scheduleRepaint(68);
                    break;

                // Opens screen 2 with menuIndex set to the stored language, savedSelection.
                case 3:
                    returnScreen = 6;
                    BattleField.SCREEN = 2;
                    menuIndex = savedSelection;
                    engine.setState(2);
                    engine.scheduleRepaint(68);
                    break;

                default:
                    break;
            }
            engine.scheduleRepaint(471);
        } else if (engine.isBackPressed()) {
            menuIndex = 0;
            BattleField.SCREEN = 4;
            engine.setState(2);
            engine.scheduleRepaint(556);
        }
    }

    public void updateNewGameConfirm(Graphics graphics) {
        // menuIndex holds the slot picked on the previous screen; it is saved and restored around
        // the painting so it is still there when confirm arrives.
        int i = menuIndex;
        paintBackdrop(graphics);
        engine.drawWrappedText(graphics, engine.getString(45), 230, 145 / BattleField.lineHeight, 150, 17, 0, 0);
        menuIndex = i;
        if (engine.isConfirmPressed()) {
            // Confirm makes the highlighted slot current, clears the engine flags and the picker
            // position, then calls transferRecords with mode 0 for that slot and transferGlobal
            // with mode 1.
            selectedSlot = menuIndex;
            BattleField.SCREEN = 4;
            engine.clearFlags();
            digitIndex = 0;
            slotIndex = 0;
            menuIndex = 0;
            currentSlotEmpty = false;
            engine.transferRecords((byte) 0, selectedSlot);
            engine.transferGlobal((byte) 1);
            engine.setState(2);
            engine.scheduleRepaint(556);
        } else if (engine.isBackPressed()) {
            menuIndex = 0;
            BattleField.SCREEN = 32;
            engine.setState(2);
            engine.scheduleRepaint(556);
        }
    }

    /**
     * New-game slot list: confirming on a used slot opens message 76, on an empty slot moves on to
     * screen 31; back returns to screen 30.
     */
    public void updateSlotList(Graphics graphics) {
        boolean flag = false;
        paintBackdrop(graphics);
        engine.drawLabel(graphics, engine.getString(74), 120, 10, 17, 1, 0);
        // A slot counts as used when its name is non-null and not the single space written by the
        // delete prompt.
        if (slotNames[menuIndex] != null && !slotNames[menuIndex].equals(" ")) {
            flag = true;
        }
        // While the message box is up the cursor is frozen, so confirm cannot act on a different
        // slot.
        if (!messageVisible) {
            if (engine.isUpPressed()) {
                menuIndex = cursorUp(2);
                engine.scheduleRepaint(450);
            } else if (engine.isDownPressed()) {
                menuIndex = cursorDown(2);
                engine.scheduleRepaint(460);
            }
        }
        if (engine.isConfirmPressed() || engine.isSelectPressed()) {
            if (flag) {
                messageVisible = true;
                messageTimer = 0;
            } else {
                engine.clearFlags();
                engine.setState(2);
                BattleField.SCREEN = 31;
                engine.scheduleRepaint(556);
            }
        } else if (engine.isBackPressed()) {
            messageVisible = false;
            menuIndex = 0;
            engine.setState(1);
            BattleField.SCREEN = 30;
            engine.scheduleRepaint(556);
        }
        paintMenuCursor(engine.frameTime, graphics);
        moveMenuCursor(graphics, 150 + menuIndex * 21);
        menuCursor.setX(87);
        // The last element of slotNames is never listed: only length - 1 names are drawn, 23 px
        // apart from y 150, with "---" for empty ones.
        for (int k = 0; k < slotNames.length - 1; k++) {
            if (slotNames[k] == null || slotNames[k].equals(" ")) {
                engine.drawLabel(graphics, "---", 120, 150 + k * 23, 17, 0, 0);
            } else {
                engine.drawLabel(graphics, slotNames[k], 120, 150 + k * 23, 17, 0, 0);
            }
        }
        paintMessageBox(graphics, 76);
    }

    /**
     * Shows string i for 20 frames in a black band from y 120 to 200, then hides it; a confirm or
     * select press while it is up resets the count, keeping it for another 20 frames. menuIndex is
     * put back at the end.
     */
    public void paintMessageBox(Graphics graphics, int i) {
        int j = menuIndex;
        if (messageVisible) {
            if (messageTimer < 20) {
                messageTimer++;
                graphics.setColor(0);
                graphics.fillRect(0, 120, 240, 80);
                int l = engine.wrapTextLines(graphics, engine.getString(i), 10, 220, 3, 140, 17, 1, 0);
                // Vertical centring in the 80 px band: with lineHeight 16 and l = 2, (80 - 48 - 4)
                // >> 1 = 14, so the text starts at y 134.
                int i1 = 80 - BattleField.lineHeight * (l + 1) - 4 >> 1;
                i1 += 120;
                engine.drawWrappedText(graphics, engine.getString(i), 220, 3, i1, 17, 1, 0);
            } else {
                messageVisible = false;
                messageTimer = 0;
            }
            if (engine.isConfirmPressed() || engine.isSelectPressed()) {
                messageTimer = 0;
                engine.scheduleRepaint(0);
            }
        }
        menuIndex = j;
    }

    /**
     * Load screen: the same slot list as updateSlotList, but an empty slot opens message 75 and a
     * used slot goes to screen 33.
     */
    public void updateLoadGame(Graphics graphics) {
        paintBackdrop(graphics);
        engine.drawLabel(graphics, engine.getString(39), 120, 10, 17, 1, 0);
        if (!messageVisible) {
            if (engine.isUpPressed()) {
                menuIndex = cursorUp(2);
                engine.scheduleRepaint(450);
            } else if (engine.isDownPressed()) {
                menuIndex = cursorDown(2);
                engine.scheduleRepaint(460);
            }
        }
        paintMenuCursor(engine.frameTime, graphics);
        moveMenuCursor(graphics, 150 + menuIndex * 21);
        menuCursor.setX(87);
        for (int k = 0; k < slotNames.length - 1; k++) {
            if (slotNames[k] == null || slotNames[k].equals(" ")) {
                engine.drawLabel(graphics, "---", 120, 150 + k * 23, 17, 0, 0);
            } else {
                engine.drawLabel(graphics, slotNames[k], 120, 150 + k * 23, 17, 0, 0);
            }
        }
        // The box is painted before the confirm check, so a press that opens it is shown from the
        // next frame on.
        paintMessageBox(graphics, 75);
        if (engine.isConfirmPressed() || engine.isSelectPressed()) {
            if (slotNames[menuIndex] == null || slotNames[menuIndex].equals(" ")) {
                messageVisible = true;
                messageTimer = 0;
            }
            // Moves on only when this press opened no message and none is still showing.
            if (!messageVisible) {
                engine.setState(3);
                BattleField.SCREEN = 33;
                engine.scheduleRepaint(556);
            }
        }
        if (engine.isBackPressed()) {
            messageVisible = false;
            menuIndex = 0;
            engine.setState(1);
            BattleField.SCREEN = 30;
            engine.scheduleRepaint(556);
        }
    }

    /**
     * Index of the highest set bit by binary search in steps of 16, 8, 4, 2 and 1 bits; 0 gives -1
     * and negative input gives 0. For 64: 64 >= 16 shifts by 4 (j 4), 4 >= 4 shifts by 2 (j 6), 1
     * < 2 stops, so 6.
     */
    public int highestBitIndex(int i) {
        int j = 0;
        if (i >= 0x10000) {
            i >>= 16;
            j = 16;
        }
        if (i >= 256) {
            i >>= 8;
            j += 8;
        }
        if (i >= 16) {
            i >>= 4;
            j += 4;
        }
        if (i >= 4) {
            i >>= 2;
            j += 2;
        }
        if (i >= 2) {
            j++;
        }
        return i != 0 ? j : -1;
    }

    /**
     * Starts a three-character name of '-' placeholders, with charHoldTicks at 20 so no multi-tap
     * letter is pending and lastCharIndex -1 so the first key never counts as a repeat.
     */
    public void resetNameEntry() {
        lastKey = -1;
        nameCursor = 0;
        nameBuffer = null;
        nameBuffer = new StringBuffer("---");
        charHoldTicks = 20;
        lastCharIndex = -1;
        charStep = 0;
        nameCursor = 0;
    }

    public void updateNameEntry(Graphics graphics) {
        paintBackdrop(graphics);
        engine.drawLabel(graphics, engine.getString(38), 120, 10, 17, 1, 0);
        engine.drawLabel(graphics, engine.getString(72), 120, 180, 17, 1, 0);
        paintListMenu(engine.frameTime, graphics);
        // blinkTimer is stepped twice per frame, here and after the key read, and wraps after 30;
        // the character under the cursor is drawn only while bit 2 is clear, so it blinks.
        if (blinkTimer++ > 30) {
            blinkTimer = 0;
        }
        for (int i1 = 0; i1 < nameBuffer.length(); i1++) {
            if (i1 != nameCursor) {
                engine.drawLabel(graphics, (new StringBuffer()).append(nameBuffer.charAt(i1)).toString(), 120 + i1 * 21 - 22, 150, 17, 1, 0);
            }
            if ((blinkTimer & 4) == 0) {
                engine.drawLabel(graphics, (new StringBuffer()).append(nameBuffer.charAt(nameCursor)).toString(), 120 + nameCursor * 21 - 22, 150, 17, 1, 0);
            }
        }

        int j1 = engine.getKeyMask();
        if (blinkTimer++ > 30) {
            blinkTimer = 0;
        }
        // Clear deletes the character under the cursor and appends '-', keeping the name three
        // characters long; on a placeholder the cursor first steps back so the last typed letter
        // is removed.
        if (engine.isClearPressed()) {
            if (nameBuffer.charAt(nameCursor) == '-' && nameCursor > 0) {
                nameCursor--;
            }
            nameBuffer = nameBuffer.deleteCharAt(nameCursor);
            nameBuffer.append("-");
            engine.scheduleRepaint(7);
        } else if (engine.isLeftPressed()) {
            // Left and right move the edit position with wraparound at both ends.
            lastKey = 0;
            if (nameCursor > 0) {
                nameCursor--;
            } else {
                nameCursor = nameBuffer.length() - 1;
            }
            engine.scheduleRepaint(6);
        } else if (engine.isRightPressed()) {
            lastKey = 0;
            if (nameCursor < nameBuffer.length() - 1) {
                nameCursor++;
            } else {
                nameCursor = 0;
            }
            engine.scheduleRepaint(7);
        } else if (j1 >= 262144 && j1 <= 0x2000000) {
            // number keys: repeated presses cycle through the letters of the key
            int k1 = highestBitIndex(j1 / 0x10000);
            // Key masks 0x40000 to 0x2000000 are divided by 0x10000 and turned into a bit index k1
            // from 2 to 9, one per key; 0x40000 gives 4, index 2. Another key first ends a letter
            // still pending (charHoldTicks 1 to 19) by moving on; the same key within 20 ticks, or
            // on the last position, steps charStep to that key's next letter.
            int l1 = 0;
            if (k1 != lastCharIndex) {
                if (charHoldTicks < 20 && charHoldTicks > 0 && nameCursor < nameBuffer.length() - 1) {
                    nameCursor++;
                }
                charStep = 0;
                charHoldTicks = 0;
            } else if (charHoldTicks < 20 || nameCursor == nameBuffer.length() - 1) {
                charHoldTicks = 0;
                charStep++;
                // Keys 7 and 9 cycle through four letters (charStep 0 to 3), the others through
                // three.
                if (k1 == 7 || k1 == 9) {
                    if (charStep > 3) {
                        charStep = 0;
                    }
                } else if (charStep > 2) {
                    charStep = 0;
                }
            }
            // Keys 8 and 9 come after the four-letter key 7, so their letters sit one place
            // further along the charset.
            if (k1 > 7) {
                l1 = 1;
            }
            lastCharIndex = (byte) k1;
            k1 -= 2;
            // Charset index (k1 - 2) * 3 + charStep + l1 + 1, skipping '_' at 0: key 2 on its
            // first press gives 1, 'A'; key 7 with charStep 3 gives 15 + 3 + 1 = 19, 'S'; key 9
            // with charStep 3 gives 21 + 3 + 1 + 1 = 26, 'Z'.
            nameBuffer.setCharAt(nameCursor, nameCharset.charAt(k1 * 3 + charStep + l1 + 1));
            engine.scheduleRepaint(8);
        } else if (charHoldTicks < 20) {
            // With no key pressed charHoldTicks counts up; at 20 the pending letter is accepted
            // and the cursor moves on unless at the end, and lastCharIndex becomes 0, which no key
            // index matches.
            charHoldTicks++;
            if (charHoldTicks == 20) {
                if (nameCursor < nameBuffer.length() - 1) {
                    nameCursor++;
                }
                lastCharIndex = 0;
                charStep = 0;
            }
        }
        paintMessageBox(graphics, 73);
        if (engine.isConfirmPressed() || engine.isSelectPressed()) {
            // Placeholders turn into spaces before saving; a name made only of placeholders is
            // refused with message 73 and a fresh "---".
            int i2 = 0;
            for (int k = 0; k < nameBuffer.length(); k++) {
                if (nameBuffer.charAt(k) == '-') {
                    i2++;
                    nameBuffer.setCharAt(k, ' ');
                }
            }

            // Saving stores the name in the slot given by menuIndex, clears the free-slot flags,
            // turns hints on, reinitialises the engine arrays and writes global and slot data with
            // mode 1.
            if (i2 < nameBuffer.length()) {
                selectedSlot = menuIndex;
                slotNames[selectedSlot] = nameBuffer.toString();
                menuIndex = 0;
                BattleField.SCREEN = 4;
                engine.setState(2);
                engine.scheduleRepaint(9);
                noFreeSlots = false;
                currentSlotEmpty = false;
                hintsOn = true;
                engine.initArrays();
                engine.transferGlobal((byte) 1);
                engine.transferRecords((byte) 1, selectedSlot);
            } else {
                messageVisible = true;
                messageTimer = 0;
                nameBuffer = null;
                nameBuffer = new StringBuffer("---");
            }
        } else if (engine.isBackPressed()) {
            menuIndex = 0;
            engine.setState(2);
            BattleField.SCREEN = 38;
            messageVisible = false;
            resetNameEntry();
            engine.scheduleRepaint(556);
        }
    }

    /**
     * Draws random indexes until one is not marked 1 in levelOrder, marks it and returns it as the
     * level; after levelOrder.length + 1 draws in one call the marks are cleared by a new array of
     * 10 * (unlockedGroup + 1) entries, e.g. 20 with group 1 open, so the next draw succeeds.
     */
    public int pickRandomLevel() {
        boolean flag = false;
        short word0 = 0;
        int i = 0;
        while (!flag) {
            word0 = engine.randomRange(0, levelOrder.length - 1);
            if (levelOrder[word0] != 1) {
                flag = true;
                levelOrder[word0] = 1;
            }
            i++;
            if (i == levelOrder.length + 1) {
                levelOrder = new int[10 * (unlockedGroup + 1)];
            }
        }
        return word0;
    }

    /**
     * Fills all 50 score entries with a default: half the level's time limit times 1000 as the
     * score, so a 90 s limit gives 45000, and owner 3, an index into slotNames used by
     * paintHighScoreList.
     */
    public void resetLevelScores() {
        for (int i = 0; i < 50; i++) {
            int j = (timeLimits[i] >> 1) * 1000;
            engine.scoreTable[i][0] = j;
            engine.scoreTable[i][1] = 3;
        }
    }

    /**
     * After engine.initArrays, restores the default score of every entry owned by slot i, then
     * writes global and slot data for selectedSlot with mode 1.
     */
    public void resetSlot(int i) {
        engine.initArrays();
        for (int j = 0; j < 50; j++) {
            if (engine.scoreTable[j][1] == i) {
                engine.scoreTable[j][0] = (timeLimits[j] >> 1) * 1000;
                engine.scoreTable[j][1] = 3;
            }
        }

        engine.transferGlobal((byte) 1);
        engine.transferRecords((byte) 1, selectedSlot);
    }

    /**
     * Delete prompt naming the selected slot: confirm blanks its name to " ", resets the picker,
     * unlockedGroup and the slot's scores, then returns to screen 30.
     */
    public void updateDeleteConfirm(Graphics graphics) {
        paintBackdrop(graphics);
        engine.drawLabel(graphics, engine.getString(40), 120, 10, 17, 1, 0);
        engine.drawWrappedText(graphics, (new StringBuffer()).append(engine.getString(46)).append(" ").append(slotNames[selectedSlot]).append(" ?").toString(), 230, 145 / BattleField.lineHeight, 150, 17, 0, 0);
        if (engine.isConfirmPressed()) {
            menuIndex = 0;
            digitIndex = 0;
            slotIndex = 0;
            unlockedGroup = 0;
            slotNames[selectedSlot] = " ";
            resetSlot(selectedSlot);
            engine.clearFlags();
            engine.setState(1);
            BattleField.SCREEN = 30;
            engine.scheduleRepaint(556);
        } else if (engine.isBackPressed()) {
            menuIndex = 0;
            engine.setState(1);
            BattleField.SCREEN = 30;
            engine.scheduleRepaint(556);
        }
    }

    /**
     * Level picker for group slotIndex: locked groups show the lock icon and string 71, open
     * groups let left and right choose digitIndex while the slider animates and show statistics
     * only when the slider is idle on frame 2.
     */
    public void updateLevelPicker(Graphics graphics) {
        int i2 = 0;
        String s = "";
        paintPickerBackdrop(graphics);
        engine.drawLabel(graphics, engine.getString(89 + slotIndex), 150, 10, 17, 1, 0);
        engine.drawLabel(graphics, engine.getString(88), 10, 150, 20, 1, 0);
        if (slotIndex > 0) {
            paintArrowIcon(graphics, 2, 30, 135);
        }
        if (slotIndex < 4) {
            paintArrowIcon(graphics, 3, 16, 174);
        }
        // advance runs before the frame is read, so i1 is the frame shown in this call; a finished
        // run falls back to idle sequence 0.
        boolean flag = digitCursor.advance(engine.frameTime);
        digitCursor.paint(graphics);
        int i1 = digitCursor.getFrame();
        if (!flag) {
            digitCursor.setSequence(0);
        }
        // A group is locked when it lies above unlockedGroup; showingLocked then blocks confirm
        // below.
        if (slotIndex > unlockedGroup) {
            showingLocked = true;
            scoreSprites[5].draw(graphics, 120, 160, 0);
            engine.drawWrappedText(graphics, engine.getString(71), 230, 145 / BattleField.lineHeight, 190, 17, 0, 0);
            engine.setState(4);
        } else {
            engine.setState(2);
            showingLocked = false;
            engine.drawLabel(graphics, engine.getString(87), 120, 281, 17, 0, 0);
            paintArrowIcon(graphics, 0, 36, 286);
            paintArrowIcon(graphics, 1, 194, 286);
            // New moves are accepted only while idle; a move sets i1 to 0, which keeps the
            // statistics block below from drawing in the same call.
            if (digitCursor.getSequence() == 0) {
                if (i1 == 2) {
                    i2 = 10 * slotIndex + digitIndex;
                    // Row i2 = 10 * slotIndex + digitIndex of levelStats; field 0 is the percent
                    // behind the preview frame, e.g. 60 % gives frame 5.
                    previewFrame = 2 + engine.levelStats[i2][0] / 20;
                    digitLayer.drawFrame(graphics, previewFrame, 120, 225, 0);
                }
                if (engine.isRightPressed()) {
                    i1 = 0;
                    if (digitIndex < 9) {
                        digitIndex++;
                    } else if (digitIndex >= 9) {
                        digitIndex = 0;
                    }
                    if (digitCursor.getSequence() != 2) {
                        digitCursor.setSequence(2);
                    }
                    engine.scheduleRepaint(460);
                } else if (engine.isLeftPressed()) {
                    i1 = 0;
                    if (digitIndex > 0) {
                        digitIndex--;
                    } else if (digitIndex <= 0) {
                        digitIndex = 9;
                    }
                    if (digitCursor.getSequence() != 1) {
                        digitCursor.setSequence(1);
                    }
                    engine.scheduleRepaint(450);
                }
                // Stored on every idle frame, so each group remembers its last position.
                savedDigits[slotIndex] = digitIndex;
            } else if (i1 == 2 && digitCursor.getSequence() == 2) {
                // During a right move the preview computed before the move is shown again at frame
                // 2; during a left move it is recomputed for the new digitIndex.
                digitLayer.drawFrame(graphics, previewFrame, 120, 225, 0);
            } else if (i1 == 2 && digitCursor.getSequence() == 1) {
                i2 = 10 * slotIndex + digitIndex;
                previewFrame = 2 + engine.levelStats[i2][0] / 20;
                digitLayer.drawFrame(graphics, previewFrame, 120, 225, 0);
            }
        }
        // Up or down while idle leaves for screen 47 with pendingScreen 16, which updateTrialLock
        // uses as its back target.
        if (digitCursor.getSequence() == 0) {
            if (engine.isUpPressed()) {
                pendingScreen = 16;
                BattleField.SCREEN = 47;
                engine.setState(3);
                engine.scheduleRepaint(451);
            } else if (engine.isDownPressed()) {
                pendingScreen = 16;
                BattleField.SCREEN = 47;
                engine.setState(3);
                engine.scheduleRepaint(452);
            }
        }
        if (digitCursor.getSequence() == 0 && i1 == 2 && slotIndex <= unlockedGroup) {
            engine.drawLabel(graphics, (new StringBuffer()).append(engine.getString(96)).append(" ").append(digitIndex + 1).toString(), 120, 80, 17, 1, 0);
            int icon;
            byte percent;
            byte caught;
            byte total;
            // levelStats field 2 equal to 1 marks a played level; otherwise icon 2 and zeros are
            // shown.
            if (engine.levelStats[i2][2] == 1) {
                int j2 = engine.bestSecondsLeft[i2];
                String s2;
                // Time left as mm:ss with zero padding: 75 s gives "01:15" and 65 s gives "01:05".
                if (j2 / 60 < 10 && j2 % 60 < 10) {
                    s2 = (new StringBuffer()).append("0").append(j2 / 60).append(":0").append(j2 % 60).toString();
                } else if (j2 / 60 < 10 && j2 % 60 >= 10) {
                    s2 = (new StringBuffer()).append("0").append(j2 / 60).append(":").append(j2 % 60).toString();
                } else {
                    s2 = (new StringBuffer()).append(j2 / 60).append(":").append(j2 % 60).toString();
                }
                // The best score scrolls across at y 60 as string 10 followed by the score.
                scrollText(graphics, 60, (new StringBuffer()).append(engine.getString(10)).append(":").append(engine.scoreTable[i2][0]).toString(), 20);
                // Icon 3 when time was left on the best run, icon 4 otherwise.
                if (j2 > 0) {
                    icon = 3;
                } else {
                    icon = 4;
                }
                s = s2;
                percent = engine.levelStats[i2][0];
                caught = engine.levelStats[i2][1];
                total = (byte)bonusCounts[i2];
            } else {
                icon = 2;
                s = "0:00";
                percent = 0;
                caught = 0;
                total = 0;
            }
            scoreSprites[0].draw(graphics, 5, 240, 0);
            engine.drawLabel(graphics, (new StringBuffer()).append(percent).append("%").toString(), 27, 240, 20, 1, 0);
            scoreSprites[1].draw(graphics, 85, 240, 0);
            engine.drawLabel(graphics, (new StringBuffer()).append(caught).append("/").append(total).toString(), 105, 240, 20, 1, 0);
            scoreSprites[icon].draw(graphics, 153, 240, 0);
            engine.drawLabel(graphics, s, 176, 240, 20, 1, 0);
        }
        if (engine.isSelectPressed() || engine.isConfirmPressed()) {
            if (!showingLocked) {
                // Positions 5 to 9 of a group lead to screen 47 instead of starting a level.
                if (digitIndex > 4) {
                    pendingScreen = 16;
                    BattleField.SCREEN = 47;
                    engine.setState(3);
                    engine.scheduleRepaint(457);
                } else {
                    levelGroup = slotIndex;
                    // The level started is group * 10 + position, e.g. group 2, position 3 gives
                    // level 23.
                    BattleField.currentLevel = slotIndex * 10 + digitIndex;
                    rankIndex = engine.randomRange(0, 2);
                    BattleField.SCREEN = 12;
                    engine.setState(0);
                    engine.scheduleRepaint(471);
                    engine.resetPath();
                }
            }
        } else if (engine.isBackPressed()) {
            menuIndex = 0;
            BattleField.SCREEN = 4;
            engine.setState(2);
            engine.scheduleRepaint(631);
        }
    }

    /**
     * Random-play prompt: confirm makes a fresh levelOrder for the open groups and starts a random
     * level from it, with returnScreen 30.
     */
    public void updateLevelPick(Graphics graphics) {
        paintBackdrop(graphics);
        engine.drawLabel(graphics, engine.getString(42), 120, 10, 17, 1, 0);
        engine.drawWrappedText(graphics, engine.getString(43), 230, 145 / BattleField.lineHeight, 60, 17, 0, 0);
        if (engine.isUpPressed()) {
            menuIndex--;
        } else if (engine.isDownPressed()) {
            menuIndex++;
        }
        if (engine.isBackPressed()) {
            engine.setState(2);
            BattleField.SCREEN = 4;
            menuIndex = 0;
            engine.scheduleRepaint(68);
        } else if (engine.isConfirmPressed() || engine.isSelectPressed()) {
            returnScreen = 30;
            BattleField.SCREEN = 12;
            levelOrder = new int[10 * (unlockedGroup + 1)];
            engine.clearDirection();
            BattleField.currentLevel = pickRandomLevel();
            menuIndex = 0;
            engine.scheduleRepaint(556);
        }
    }

    /**
     * Profile menu for the current slot showing strings 37 to 41; when the selected slot is empty
     * or no listed slot holds a name, the first entry, string 37, which paintMenuItems suffixes
     * with the slot name, is left out.
     */
    public void updateProfileMenu(Graphics graphics) {
        byte byte0 = 0;
        int i = 0;
        paintBackdrop(graphics);
        backdropLayer.drawFrame(graphics, 4, 0, 0, 0);
        backdropLayer.drawFrame(graphics, 2, 5, 5, 0);
        engine.drawLabel(graphics, engine.getString(36), 145, 10, 17, 1, 0);
        int l = 37;
        // Counts blank names among the listed slots; noFreeSlots becomes true only when all of
        // them are blank. Both flags are set only here and cleared by name entry and by the
        // new-game confirm.
        for (int k1 = 0; k1 < slotNames.length - 1; k1++) {
            if (slotNames[k1] == null || slotNames[k1].equals(" ")) {
                byte0++;
                if (byte0 == slotNames.length - 1) {
                    noFreeSlots = true;
                }
            }
        }

        if (slotNames[selectedSlot] == null || slotNames[selectedSlot].equals(" ")) {
            currentSlotEmpty = true;
        }
        // The shortened list has highest index 3 instead of 4.
        if (currentSlotEmpty || noFreeSlots) {
            l++;
        }
        paintMenuItems(graphics, l, 41, 17, menuIndex);
        i = 3;
        if (!currentSlotEmpty && !noFreeSlots) {
            i = 4;
        }
        if (noFreeSlots) {
            paintMessageBox(graphics, 78);
        } else {
            paintMessageBox(graphics, 77);
        }
        moveMenuCursor(graphics, 78 + menuIndex * 21);
        if (!messageVisible) {
            if (engine.isUpPressed()) {
                menuIndex = cursorUp(i);
                engine.scheduleRepaint(450);
            } else if (engine.isDownPressed()) {
                menuIndex = cursorDown(i);
                engine.scheduleRepaint(460);
            }
        }
        if (engine.isSelectPressed() || engine.isConfirmPressed()) {
            // Adding one maps the shortened list back onto the full cases; two choices are refused
            // with a message instead, case 3 when the current slot is empty and case 2 when no
            // slot holds a name, using message 78 when noFreeSlots is set and 77 otherwise.
            if (noFreeSlots || currentSlotEmpty) {
                menuIndex++;
                if (menuIndex == 3 && currentSlotEmpty) {
                    menuIndex--;
                    messageVisible = true;
                    messageTimer = 0;
                    engine.scheduleRepaint(68);
                    return;
                }
                if (menuIndex == 2 && noFreeSlots) {
                    menuIndex--;
                    messageVisible = true;
                    messageTimer = 0;
                    engine.scheduleRepaint(68);
                    return;
                }
            }
            // Case 0 resumes on screen 4, case 1 opens name entry after resetNameEntry, cases 2
            // and 3 open screens 32 and 34, case 4 opens screen 10 with returnScreen 30; cases 0
            // to 3 also clear replayMode.
            switch (menuIndex) {
                case 0:
                    replayMode = 0;
                    menuIndex = 0;
                    BattleField.SCREEN = 4;
                    engine.setState(2);
                    engine.scheduleRepaint(68);
                    break;

                case 1:
                    returnScreen = 30;
                    replayMode = 0;
                    resetNameEntry();
                    menuIndex = 0;
                    BattleField.SCREEN = 38;
                    engine.setState(2);
                    engine.scheduleRepaint(68);
                    break;

                case 2:
                    replayMode = 0;
                    menuIndex = 0;
                    BattleField.SCREEN = 32;
                    engine.setState(2);
                    engine.scheduleRepaint(68);
                    break;

                case 3:
                    replayMode = 0;
                    menuIndex = 0;
                    BattleField.SCREEN = 34;
                    engine.setState(3);
                    engine.scheduleRepaint(68);
                    break;

                case 4:
                    returnScreen = 30;
                    menuIndex = 0;
                    BattleField.SCREEN = 10;
                    engine.setState(3);
                    engine.scheduleRepaint(68);
                    break;

                default:
                    break;
            }
            engine.scheduleRepaint(471);
        }
    }

    /**
     * Sound prompt over image 5123 on a dark fill: confirm turns music on, stops the current sound
     * and writes global data with mode 1, back leaves music off; both free the picture and go to
     * screen 3 with state 5.
     */
    public void updateSoundPrompt(Graphics graphics) {
        engine.setState(3);
        graphics.setColor(8, 0, 0);
        graphics.fillRect(0, 0, 240, 320);
        if (splashImage == null) {
            splashImage = ResourceLoader.getImage(5123);
        }
        graphics.drawImage(splashImage, 120, 160, 17);
        if (engine.isConfirmPressed()) {
            splashImage = null;
            System.gc();
            musicOn = true;
            BattleField.SCREEN = 3;
            engine.audio.stopSound();
            engine.setState(5);
            engine.transferGlobal((byte) 1);
            engine.scheduleRepaint(1);
        } else if (engine.isBackPressed()) {
            musicOn = false;
            splashImage = null;
            System.gc();
            BattleField.SCREEN = 3;
            engine.setState(5);
            engine.scheduleRepaint(2);
        }
    }

    /**
     * White fade step: fadeTimer gains 25 per frame, so on the 20th frame (500 >= 480) the next
     * picture is loaded and screen 0 begins with fadeTimer back at 0.
     */
    public void updateFadeIn(Graphics graphics) {
        engine.clearDirection();
        fadeTimer += 25;
        graphics.setColor(255, 255, 255);
        graphics.fillRect(0, 0, 240, 320);
        if (splashImage != null) {
            graphics.drawImage(splashImage, 120, 160 - (splashImage.getHeight() >> 1), 17);
        }
        if (fadeTimer >= 480) {
            System.out.println("Hereeeeeee");
            splashImage = ResourceLoader.getImage(5121);
            BattleField.SCREEN = 0;
            fadeTimer = 0;
        }
    }

    /**
     * Loading screen whose bar fill width is fadeTimer itself, held at 199 so it fits inside the
     * 200 px outline; loading is spread over frames by fadeTimer thresholds, and because the value
     * moves in steps of 25 from 0, the == 50 step runs exactly once, on the third frame.
     */
    public void updateLoading(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        if (fadeTimer >= 200) {
            fadeTimer = 199;
        }
        if (fadeTimer <= 200) {
            if (splashImage != null) {
                graphics.drawImage(splashImage, 120, 160 - (splashImage.getHeight() >> 1), 17);
            }
            graphics.setColor(0xff, 0xff, 0xff);
            graphics.drawRect(20, 300, 200, 8);
            graphics.setColor(0xff, 0, 0);
            graphics.fillRect(21, 301, fadeTimer, 7);
        }
        // From 50 on, the engine's text and header parts are loaded when any is missing, and image
        // 5124 for updateTitlePicture is fetched again on each frame.
        if (fadeTimer > 30) {
            if (engine.bannerFonts == null || engine.textParts == null || engine.headerParts == null) {
                engine.uiParts = ResourceLoader.loadMenuParts(9217);
                engine.bannerFonts = ResourceLoader.loadMenuParts(10241);
                engine.textParts = ResourceLoader.loadMenuParts(10240);
                engine.headerParts = ResourceLoader.loadMenuParts(9216);
            }
            overlayImage = ResourceLoader.getImage(5124);
        }
        // Score defaults are written first, then global and slot data are transferred with mode 0.
        if (fadeTimer == 50) {
            resetLevelScores();
            engine.transferGlobal((byte) 0);
            engine.transferRecords((byte) 0, selectedSlot);
        }
        if (fadeTimer > 50) {
            loadMenuAssets();
        }
        // Once the bar is full the next screen is chosen: screen 46 with image 5120 when
        // BattleField.hasSupport, otherwise the stored language is loaded and screen 1 follows on
        // the first run and screen 3 afterwards.
        if (fadeTimer >= 199) {
            returnScreen = 0;
            if (BattleField.hasSupport) {
                fadeTimer = 0;
                splashImage = ResourceLoader.getImage(5120);
                BattleField.SCREEN = 46;
            } else {
                splashImage = null;
                fadeTimer = 0;
                engine.loadLanguage(savedSelection);
                if (firstRun) {
                    firstRun = false;
                    BattleField.SCREEN = 1;
                    menuIndex = 0;
                    engine.scheduleRepaint(47);
                } else {
                    BattleField.SCREEN = 3;
                    engine.audio.stopSound();
                    engine.scheduleRepaint(1);
                }
            }
        }
        // Added after the checks, so a finished loading screen leaves fadeTimer at 25 for whatever
        // runs next.
        fadeTimer += 25;
    }

    /**
     * Black fade step like updateFadeIn: on the 20th frame the splash is freed and screen 1
     * follows on the first run, screen 3 otherwise.
     */
    public void updateFadeOut(Graphics graphics) {
        fadeTimer += 25;
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        if (splashImage != null) {
            graphics.drawImage(splashImage, 120, 160 - (splashImage.getHeight() >> 1), 17);
        }
        if (fadeTimer >= 480) {
            returnScreen = 0;
            splashImage = null;
            fadeTimer = 0;
            if (firstRun) {
                firstRun = false;
                BattleField.SCREEN = 1;
                menuIndex = 0;
                engine.scheduleRepaint(47);
            } else if (firstRun) {
                splashImage = null;
                fadeTimer = 0;
                firstRun = false;
                BattleField.SCREEN = 1;
                menuIndex = 0;
                engine.scheduleRepaint(47);
            } else {
                splashImage = null;
                fadeTimer = 0;
                BattleField.SCREEN = 3;
                engine.audio.stopSound();
                engine.scheduleRepaint(1);
            }
        }
    }

    /**
     * The parameter is the highest index, with wraparound: cursorUp(3) from 0 gives 3 and
     * cursorDown(3) from 3 gives 0.
     */
    public final int cursorUp(int i) {
        return menuIndex > 0 ? menuIndex - 1 : i;
    }

    public final int cursorDown(int i) {
        return menuIndex < i ? menuIndex + 1 : 0;
    }

    /**
     * Marquee at height i: the text at x 240 + textScrollX moves 3 px left per call and restarts
     * at the right edge once it has fully left the screen, when textScrollX < -240 - width;
     * textScrollX is shared with paintScrollingList.
     */
    public void scrollText(Graphics graphics, int i, String s, int j) {
        engine.drawLabel(graphics, s, 240 + textScrollX, i, j, 1, 0);
        char ac[] = s.toCharArray();
        int k = engine.measureChars(ac, 0, ac.length);
        if (textScrollX < -240 - k) {
            textScrollX = 0;
        } else {
            textScrollX -= 3;
        }
    }

    /**
     * Score = secondsLeft * 1000 + percent * 500 + bonuses * 2000, e.g. 30 s, 80 % and 2 bonuses
     * give 30000 + 40000 + 4000 = 74000.
     */
    public void computeTotalScore() {
        totalScore = BattleField.secondsLeft * 1000 + BattleField.progressPercent * 500 + BattleField.bonusCount * 2000;
    }

    public boolean paintScrollingList(Graphics graphics, int i, int j, int k, int l, int i1) {
        boolean flag = false;
        int j1 = 0;
        // The first row sits at y 130 on screen 7 and at y 80 on every other screen.
        if (BattleField.SCREEN == 7) {
            j1 = 130;
        } else if (BattleField.SCREEN != 4 && BattleField.SCREEN != 15) {
            j1 = 80;
        } else {
            j1 = 80;
        }
        for (int k1 = i; k1 <= j; k1++) {
            String s = engine.getString(k1);
            if (k1 == 79) {
                s = (new StringBuffer()).append(s).append(" ").append(BattleField.progressPercent).append(" % ").toString();
            }
            if (k1 == 80) {
                // Same mm:ss padding as the level picker, e.g. 125 s appends " 02:05".
                if (BattleField.secondsLeft / 60 < 10 && BattleField.secondsLeft % 60 < 10) {
                    s = (new StringBuffer()).append(s).append(" 0").append(BattleField.secondsLeft / 60).append(":0").append(BattleField.secondsLeft % 60).toString();
                } else if (BattleField.secondsLeft / 60 < 10 && BattleField.secondsLeft % 60 >= 10) {
                    s = (new StringBuffer()).append(s).append(" 0").append(BattleField.secondsLeft / 60).append(":").append(BattleField.secondsLeft % 60).toString();
                } else {
                    s = (new StringBuffer()).append(s).append(" ").append(BattleField.secondsLeft / 60).append(":").append(BattleField.secondsLeft % 60).toString();
                }
            }
            if (k1 == 81) {
                s = (new StringBuffer()).append(s).append(" ").append(BattleField.bonusCount).append(" / ").append(bonusCounts[BattleField.currentLevel]).toString();
            }
            if (k1 == 82) {
                s = (new StringBuffer()).append(s).append(" : ").append(totalScore).toString();
            }
            if (textLineIndex == k1 - i) {
                // The sliding line is drawn at 260 - textScrollX, which grows by 40 per frame up
                // to 160, by 30 up to 220 and then by 3: 0, 40, ..., 160, 190, 220, 223, ..., 241,
                // fast at first and slow near the end. Once it reaches 240 the next line starts
                // and this one is drawn settled at x 20.
                engine.drawLabel(graphics, s, 260 - textScrollX, j1 + (k1 - i) * (BattleField.lineHeight + 10), k, l, 0);
                if (240 <= textScrollX) {
                    textLineIndex++;
                    textScrollX = 0;
                    // Sound 15 plays as the bonus line settles when BattleField.highlightResult is
                    // set outside replay mode.
                    if (BattleField.highlightResult && k1 == 81 && replayMode != 1) {
                        engine.audio.playSound(15);
                    }
                } else if (textScrollX < 160) {
                    textScrollX += 40;
                } else if (textScrollX < 220) {
                    textScrollX += 30;
                } else {
                    textScrollX += 3;
                }
            } else if (textLineIndex > k1 - i) {
                // In the same case the total line blinks: blinkTimer counts up to 10 and style 1
                // is used while it reads 6 to 10.
                if (BattleField.highlightResult && k1 == 82 && replayMode != 1) {
                    int l1 = 0;
                    if (blinkTimer++ >= 10) {
                        blinkTimer = 0;
                    } else if (blinkTimer <= 5) {
                        l1 = 0;
                    } else if (blinkTimer <= 10) {
                        l1 = 1;
                    }
                    engine.drawLabel(graphics, s, 20, j1 + (k1 - i) * (BattleField.lineHeight + 10), k, l1, 0);
                } else {
                    engine.drawLabel(graphics, s, 20, j1 + (k1 - i) * (BattleField.lineHeight + 10), k, l, 0);
                }
                if (k1 == j) {
                    flag = true;
                }
            }
        }

        return flag;
    }

    /**
     * Rows i..j of group page l: each row is string 96 with the row number, the owner's slot name
     * and the score of entry 10 * l + row, spaced lineHeight + 2 apart from y 67; the arrows show
     * only the directions that lead to another page.
     */
    public void paintHighScoreList(Graphics graphics, int i, int j, int k, int l) {
        for (int j1 = i; j1 <= j; j1++) {
            String s = (new StringBuffer()).append(engine.getString(96)).append(" ").append(j1 + 1).append("   ").append(slotNames[engine.scoreTable[10 * l + j1][1]]).append("   ").append(engine.scoreTable[10 * l + j1][0]).toString();
            engine.drawLabel(graphics, s, 120, 67 + (j1 - i) * (BattleField.lineHeight + 2), k, 0, 0);
        }

        if (l == 4) {
            paintArrowIcon(graphics, 0, 41, 46);
        } else if (l == 0) {
            paintArrowIcon(graphics, 1, 189, 46);
        } else {
            paintArrowIcon(graphics, 0, 41, 46);
            paintArrowIcon(graphics, 1, 189, 46);
        }
    }

    /**
     * Draws menu strings i..j at x 120, highlights row l and places menuCursor beside row
     * menuIndex; the first row sits at y 130 on screen 7, 52 on screens 4, 11 and 42, and 80
     * elsewhere.
     */
    public void paintMenuItems(Graphics graphics, int i, int j, int k, int l) {
        int i1 = 0;
        if (BattleField.SCREEN == 7) {
            i1 = 130;
        } else if (BattleField.SCREEN == 4 || BattleField.SCREEN == 11 || BattleField.SCREEN == 42) {
            i1 = 52;
        } else {
            i1 = 80;
        }
        // On screen 4 without bonusMode the last string is dropped and rows after the fifth read
        // one string further on, skipping string i + 5: updateTitleMenu's 126 to 135 then shows
        // 126 to 130 and 132 to 135.
        if (BattleField.SCREEN != 2 && BattleField.SCREEN == 4) {
            j = BattleField.bonusMode ? j : j - 1;
        }
        // On screen 24 at a group's last level there is one string fewer and rows after the first
        // read one further on, hiding string i + 1.
        if (BattleField.SCREEN == 24 && (BattleField.currentLevel + 1) % 10 == 0) {
            j--;
        }
        for (int j1 = i; j1 <= j; j1++) {
            String s = engine.getString(j1);
            if ((BattleField.SCREEN == 4) && !BattleField.bonusMode && j1 > i + 4) {
                s = engine.getString(j1 + 1);
            }
            if (BattleField.SCREEN == 24 && (BattleField.currentLevel + 1) % 10 == 0 && j1 > i) {
                s = engine.getString(j1 + 1);
            }
            // Setting rows get an on/off word, string 22 or 23 by the flag, and string 37 gets the
            // selected slot's name.
            if (j1 == 25) {
                s = (new StringBuffer()).append(s).append(" ").append(engine.getString(22 + (musicOn ? 1 : 0))).toString();
            }
            if (j1 == 24) {
                s = (new StringBuffer()).append(s).append(" ").append(engine.getString(22 + (soundEffectsOn ? 1 : 0))).toString();
            }
            if (j1 == 50 || j1 == 56) {
                s = (new StringBuffer()).append(s).append(" ").append(engine.getString(22 + (hintsOn ? 1 : 0))).toString();
            }
            if (j1 == 37) {
                s = (new StringBuffer()).append(s).append(" ").append(slotNames[selectedSlot]).toString();
            }
            // Cursor x from the label width, 120 - (width / 2 + 18), e.g. a width of 60 gives 72.
            if (j1 == menuIndex + i) {
                char ac[] = s.toCharArray();
                int k1 = engine.measureChars(ac, 0, ac.length);
                menuCursor.setX(120 - (k1 / 2 + 18));
            }
            engine.drawLabel(graphics, s, 120, i1 + (j1 - i) * (BattleField.lineHeight + 2), k, l == j1 - i ? 1 : 0, 0);
        }

        paintMenuCursor(engine.frameTime, graphics);
    }

    /**
     * Only the y is set, 2 px below the given row top; the drawing happens in paintMenuCursor.
     */
    public void moveMenuCursor(Graphics graphics, int i) {
        i += 2;
        menuCursor.setY(i);
    }

    /**
     * Fills the five screenModes rectangles, each [x, y, w, h, colour], then draws the banner and
     * digit frame for slotIndex, so that group's banner stage and stage 25 must be loaded.
     */
    public void paintPickerBackdrop(Graphics graphics) {
        for (int i = 0; i < 5; i++) {
            graphics.setColor(screenModes[i][4]);
            graphics.fillRect(screenModes[i][0], screenModes[i][1], screenModes[i][2], screenModes[i][3]);
        }

        bannerLayers[slotIndex].drawFrame(graphics, 1, 0, 0, 0);
        digitLayer.drawFrame(graphics, 10 + slotIndex, 5, 5, 0);
    }

    public void paintBackdrop(Graphics graphics) {
        // Loads the menu cursors itself when loadMenuAssets has not run yet, so any menu screen
        // can be the first one shown.
        if (menuSprites == null) {
            menuSprites = ResourceLoader.loadMenuParts(12291);
            menuLayer = ResourceLoader.createFrames(12289);
            menuLayer.setParts(menuSprites);
            listCursor = new Sprite();
            listCursor.setFrames(menuLayer);
            listCursor.setSequence(1);
            listCursor.setAnchor(0);
            listCursor.setX(167);
            listCursor.setY(295);
            listLayer = ResourceLoader.createFrames(12289);
            listLayer.setParts(menuSprites);
            menuCursor = new Sprite();
            menuCursor.setFrames(listLayer);
            menuCursor.setSequence(0);
            menuCursor.setAnchor(0);
            menuCursor.setX(40);
        }
        for (int i = 0; i < 5; i++) {
            graphics.setColor(screenModes[i][4]);
            graphics.fillRect(screenModes[i][0], screenModes[i][1], screenModes[i][2], screenModes[i][3]);
        }

        // Backdrop parts load once here; paintHeader and several menus draw from backdropLayer, so
        // this method must have run before them.
        if (backdropSprites == null) {
            backdropSprites = ResourceLoader.loadMenuParts(2049);
            backdropLayer = ResourceLoader.createFrames(2048);
            backdropLayer.setParts(backdropSprites);
            ResourceLoader.flushCache();
        }
        backdropLayer.drawFrame(graphics, 0, 0, 0, 0);
        backdropLayer.drawFrame(graphics, 1, 0, 320, 0);
    }

    /**
     * Result header: on first use it loads its parts and a paired frame set with headerCursor at
     * (8, 250), then draws the header image and backdrop frame 2, which needs backdropLayer from
     * paintBackdrop.
     */
    public void paintHeader(Graphics graphics) {
        if (headerSprites == null) {
            headerSprites = ResourceLoader.loadMenuParts(3074);
            ResourceLoader.flushCache();
        }
        if (headerLayer == null) {
            headerLayer = ResourceLoader.createPairedFrames(3073, 3072);
            headerCursor = new Sprite();
            headerCursor.setFrames(headerLayer);
            headerCursor.setSequence(0);
            headerCursor.setAnchor(0);
            headerCursor.setX(8);
            headerCursor.setY(250);
            ResourceLoader.flushCache();
        }
        headerSprites[0].draw(graphics, 0, 0, 0);
        backdropLayer.drawFrame(graphics, 2, 5, 5, 0);
    }

    /**
     * Draws the mapLayer frame for engine.cursorTeam at the origin.
     */
    public void paintMap(Graphics graphics) {
        mapLayer.drawFrame(graphics, engine.cursorTeam, 0, 0, 0);
    }

    /**
     * Shows overlayImage with anchor 20 (TOP | LEFT) until confirm or select, then stops all
     * audio, frees both images and opens screen 30.
     */
    public void updateTitlePicture(Graphics graphics) {
        engine.setState(5);
        graphics.drawImage(overlayImage, 0, 0, 20);
        if (engine.isConfirmPressed() || engine.isSelectPressed()) {
            engine.audio.stopAll();
            overlayImage = null;
            tempImage = null;
            System.gc();
            engine.setState(1);
            BattleField.SCREEN = 30;
            engine.scheduleRepaint(4564);
        }
    }

    /**
     * Language list of five entries, strings 0 to 4: moving the cursor loads that language at once
     * so the list redraws in it, back restores savedSelection, and on first launch (returnScreen
     * 0) back is ignored and confirm continues to screen 45.
     */
    public void updateLanguageList(Graphics graphics) {
        paintBackdrop(graphics);
        if (returnScreen == 0) {
            engine.setState(1);
        } else {
            engine.setState(2);
        }

        moveMenuCursor(graphics, 78 + menuIndex * 21);
        paintMenuItems(graphics, 0, 4, 17, menuIndex);
        if (engine.isUpPressed()) {
            menuIndex = cursorUp(4);
            engine.loadLanguage(menuIndex);
            engine.scheduleRepaint(45);
        } else if (engine.isDownPressed()) {
            menuIndex = cursorDown(4);
            engine.loadLanguage(menuIndex);
            engine.scheduleRepaint(46);
        } else if (engine.isConfirmPressed() || engine.isSelectPressed()) {
            savedSelection = (byte) menuIndex;
            if (returnScreen == 0) {
                BattleField.SCREEN = 45;
                menuIndex = 0;
                engine.scheduleRepaint(47);
            } else {
                BattleField.SCREEN = 6;
                engine.setState(2);
                menuIndex = 0;
                engine.scheduleRepaint(47);
            }
        } else if (engine.isBackPressed() && returnScreen != 0) {
            BattleField.SCREEN = 6;
            engine.setState(2);
            menuIndex = 0;
            engine.scheduleRepaint(47);
            engine.loadLanguage(savedSelection);
        }
    }

    /**
     * Prompt with string 136: confirm calls engine.confirmLockedAction, back returns to the screen
     * stored in pendingScreen (16, 23, 24 or 4); any other value leaves back without effect.
     */
    public void updateTrialLock(Graphics graphics) {
        paintBackdrop(graphics);
        engine.drawWrappedText(graphics, engine.getString(136), 220, 7, 50 + BattleField.lineHeight, 17, 0, 0);
        if (engine.isConfirmPressed()) {
            engine.confirmLockedAction();
        } else if (engine.isBackPressed()) {
            if (pendingScreen == 16) {
                engine.setState(2);
                BattleField.SCREEN = 16;
                engine.screenTimer = 0;
                menuIndex = 0;
                engine.scheduleRepaint(556);
            } else if (pendingScreen == 23) {
                menuIndex = 0;
                engine.setState(1);
                BattleField.SCREEN = 23;
                engine.scheduleRepaint(57);
            } else if (pendingScreen == 24) {
                menuIndex = 0;
                engine.setState(1);
                BattleField.SCREEN = 24;
                engine.scheduleRepaint(57);
            } else if (pendingScreen == 4) {
                BattleField.SCREEN = 4;
                menuIndex = 0;
                engine.setState(2);
                engine.scheduleRepaint(556);
            }
        }
    }

    /**
     * Main menu with strings 126 to 135: ten entries with bonusMode and nine without, since
     * paintMenuItems drops one; back goes to screen 30 and a choice first passes through
     * engine.menuAction.
     */
    public void updateTitleMenu(Graphics graphics) {
        paintBackdrop(graphics);
        moveMenuCursor(graphics, 52 + menuIndex * 21);
        paintMenuItems(graphics, 126, 135, 17, menuIndex);
        backdropLayer.drawFrame(graphics, 4, 0, 0, 0);
        backdropLayer.drawFrame(graphics, 2, 5, 5, 0);
        paintListMenu(engine.frameTime, graphics);
        if (engine.isUpPressed()) {
            menuIndex = cursorUp(BattleField.bonusMode ? 9 : 8);
            engine.scheduleRepaint(450);
        } else if (engine.isDownPressed()) {
            menuIndex = cursorDown(BattleField.bonusMode ? 9 : 8);
            engine.scheduleRepaint(460);
        } else if (!engine.isSelectPressed() && !engine.isConfirmPressed()) {
            if (engine.isBackPressed()) {
                engine.setState(1);
                BattleField.SCREEN = 30;
                menuIndex = 0;
                engine.scheduleRepaint(555);
                return;
            }
        } else {
            menuIndex = engine.menuAction(menuIndex);
            switch (menuIndex) {
                // Entry 0 starts play through screen 40 with returnScreen 4, entry 1 goes to
                // screen 47 with pendingScreen 4, and entries 5 and 9 hand over to
                // engine.runExtraOption and engine.runBonusOption.
                case 0:
                    skipIntro = false;
                    replayMode = 0;
                    returnScreen = 4;
                    engine.clearDirection();
                    BattleField.SCREEN = 40;
                    break;

                case 1:
                    pendingScreen = 4;
                    BattleField.SCREEN = 47;
                    engine.setState(3);
                    engine.scheduleRepaint(457);
                    break;

                case 2:
                    returnScreen = 4;
                    menuIndex = 0;
                    BattleField.SCREEN = 5;
                    engine.setState(4);
                    break;

                case 3:
                    menuIndex = 0;
                    returnScreen = 4;
                    BattleField.SCREEN = 6;
                    engine.setState(2);
                    break;

                case 4:
                    menuIndex = 0;
                    BattleField.SCREEN = 37;
                    engine.setState(4);
                    break;

                case 5:
                    engine.runExtraOption();
                    break;

                case 6:
                    menuIndex = 0;
                    BattleField.SCREEN = 9;
                    engine.setState(4);
                    break;

                case 7:
                    menuIndex = 0;
                    BattleField.SCREEN = 8;
                    engine.setState(4);
                    break;

                case 8:
                    returnScreen = 4;
                    BattleField.SCREEN = 10;
                    engine.setState(3);
                    break;

                case 9:
                    engine.runBonusOption();
                    break;

                default:
                    break;
            }
            engine.scheduleRepaint(471);
        }
    }

    /**
     * Help text; up and down only change menuIndex, and back returns to returnScreen with state 2
     * when that is screen 4 and state 1 otherwise.
     */
    public void updateHelp(Graphics graphics) {
        paintBackdrop(graphics);
        engine.drawLabel(graphics, engine.getString(8), 120, 10, 17, 1, 0);
        engine.drawWrappedText(graphics, engine.getString(19), 220, 7, 50 + BattleField.lineHeight, 17, 0, 0);
        if (engine.isBackPressed()) {
            BattleField.SCREEN = returnScreen;
            menuIndex = 0;
            if (returnScreen == 4) {
                engine.setState(2);
            } else {
                engine.setState(1);
            }
            engine.scheduleRepaint(555);
        } else if (engine.isUpPressed()) {
            menuIndex--;
        } else if (engine.isDownPressed()) {
            menuIndex++;
        }
    }

    /**
     * About text: string 18 when BattleField.hasSupport is set and string 17 otherwise.
     */
    public void updateAbout(Graphics graphics) {
        paintBackdrop(graphics);
        engine.drawLabel(graphics, engine.getString(12), 120, 10, 17, 1, 0);
        if (BattleField.hasSupport) {
            engine.drawWrappedText(graphics, engine.getString(18), 230, 145 / BattleField.lineHeight, 50 + BattleField.lineHeight, 17, 0, 0);
        } else {
            engine.drawWrappedText(graphics, engine.getString(17), 230, 145 / BattleField.lineHeight, 50 + BattleField.lineHeight, 17, 0, 0);
        }
        if (engine.isBackPressed()) {
            BattleField.SCREEN = 4;
            menuIndex = 0;
            engine.setState(2);
            engine.scheduleRepaint(556);
        } else if (engine.isUpPressed()) {
            menuIndex--;
        } else if (engine.isDownPressed()) {
            menuIndex++;
        }
    }

    public void updateCredits(Graphics graphics) {
        // Back is handled before painting, so the frame it is pressed on draws nothing here.
        if (engine.isBackPressed()) {
            menuIndex = 0;
            BattleField.SCREEN = 4;
            engine.setState(2);
            engine.scheduleRepaint(556);
            return;
        }
        if (engine.isUpPressed()) {
            menuIndex--;
        } else if (engine.isDownPressed()) {
            menuIndex++;
        }
        paintBackdrop(graphics);
        engine.drawLabel(graphics, engine.getString(13), 120, 10, 17, 1, 0);
        engine.drawWrappedText(graphics, engine.getString(16), 220, 160 / BattleField.lineHeight - 2, 60 + BattleField.lineHeight,
                17, 0, 0);
    }

    /**
     * Volume frame 27 plus i bars, 6 px apart and 3 px taller each with bottoms at y 238: i = 3
     * gives bars at x 92, 98 and 104 with heights 4, 7 and 10.
     */
    public void paintVolumeBars(Graphics graphics, int i) {
        iconLayer.drawFrame(graphics, 27, 120, 240, 0);
        graphics.setColor(255, 206, 0);
        for (int j1 = 1; j1 <= i; j1++) {
            int k1 = j1 * 6;
            int l1 = j1 * 3;
            graphics.fillRect(86 + k1, 238 - l1, 3, 1 + l1);
        }

    }

    /**
     * Audio menu with one row, string 25: on that row left and right step volumeLevel within 0 to
     * 10 and set channel 0 to volumeLevel * 10, e.g. 7 gives 70. Back writes slot and global data
     * and, when returning into a level (screens 11 and 42), resets audio first.
     */
    public void updateAudioMenu(Graphics graphics) {
        paintBackdrop(graphics);
        engine.drawLabel(graphics, engine.getString(49), 120, 10, 17, 1, 0);
        moveMenuCursor(graphics, 128 + menuIndex * 21);
        int j;
        if (!soundEffectsOn && !musicOn) {
            j = 0;
            paintMenuItems(graphics, 25, 25, 17, menuIndex);
        } else {
            j = 0;
            paintMenuItems(graphics, 25, 25, 17, menuIndex);
        }
        if (menuIndex == 0) {
            if (engine.isLeftPressed()) {
                if (engine.audio.volumeLevel > 0) {
                    engine.audio.volumeLevel--;
                    engine.audio.setChannelVolume(0, engine.audio.volumeLevel * 10);
                }
                engine.scheduleRepaint(0);
            } else if (engine.isRightPressed()) {
                if (engine.audio.volumeLevel < 10) {
                    engine.audio.volumeLevel++;
                    engine.audio.setChannelVolume(0, engine.audio.volumeLevel * 10);
                }
                engine.scheduleRepaint(0);
            }
            engine.setState(4);
            paintVolumeBars(graphics, engine.audio.volumeLevel);
        } else {
            engine.setState(2);
        }
        if (engine.isUpPressed()) {
            menuIndex = cursorUp(j);
            engine.scheduleRepaint(584);
        } else if (engine.isDownPressed()) {
            menuIndex = cursorDown(j);
            engine.scheduleRepaint(585);
        } else if (!engine.isSelectPressed() && !engine.isConfirmPressed()) {
            if (engine.isBackPressed()) {
                menuIndex = 0;
                BattleField.SCREEN = returnScreen;
                if (returnScreen != 11 && returnScreen != 42) {
                    engine.setState(2);
                } else {
                    engine.audio.resetAudio();
                    engine.setState(1);
                }
                engine.transferRecords((byte) 1, selectedSlot);
                engine.transferGlobal((byte) 1);
                engine.scheduleRepaint(631);
            }
        } else {
            // Selection always runs case 1, since menuIndex is set to 1 first: music is toggled,
            // switchMusic(1) called and the cursor put back on row 0.
            menuIndex = 1;
            switch (menuIndex) {
                case 0:
                    soundEffectsOn = !soundEffectsOn;
                    engine.audio.switchMusic(menuIndex);
                    break;

                case 1:
                    musicOn = !musicOn;
                    engine.audio.switchMusic(menuIndex);
                    break;

                default:
                    break;
            }
            menuIndex = 0;
            engine.scheduleRepaint(620);
        }
    }

    /**
     * Restart menu with strings 122 to 124: entry 0 goes to screen 12, entries 1 and 2 open
     * screens 44 and 10 with returnScreen 43.
     */
    public void updateRestartMenu(Graphics graphics) {
        paintBackdrop(graphics);
        moveMenuCursor(graphics, 78 + menuIndex * 21);
        paintMenuItems(graphics, 122, 124, 17, menuIndex);
        if (engine.isUpPressed()) {
            menuIndex = cursorUp(2);
            engine.scheduleRepaint(450);
        } else if (engine.isDownPressed()) {
            menuIndex = cursorDown(2);
            engine.scheduleRepaint(460);
        } else if (engine.isSelectPressed() || engine.isConfirmPressed()) {
            releaseAllAssets();
            menuIndex = engine.menuAction(menuIndex);
            switch (menuIndex) {
                case 0:
                    BattleField.SCREEN = 12;
                    break;

                case 1:
                    returnScreen = 43;
                    BattleField.SCREEN = 44;
                    menuIndex = 0;
                    engine.setState(3);
                    engine.scheduleRepaint(57);
                    break;

                case 2:
                    returnScreen = 43;
                    BattleField.SCREEN = 10;
                    menuIndex = 0;
                    engine.setState(3);
                    engine.scheduleRepaint(57);
                    break;

                default:
                    break;
            }
            engine.scheduleRepaint(471);
        }
    }

    /**
     * In-level pause menu with strings 116 to 121 and six entries, using menuIndex directly
     * without engine.menuAction; entry 0 resumes on screen 13 and starts BattleField.gameMusic
     * when soundEffectsOn is false, and the sub screens get returnScreen 42 and clear
     * levelComplete.
     */
    public void updatePauseMenu(Graphics graphics) {
        paintBackdrop(graphics);
        moveMenuCursor(graphics, 52 + menuIndex * 21);
        paintMenuItems(graphics, 116, 121, 17, menuIndex);
        backdropLayer.drawFrame(graphics, 4, 0, 0, 0);
        backdropLayer.drawFrame(graphics, 2, 5, 5, 0);
        paintListMenu(engine.frameTime, graphics);
        if (engine.isUpPressed()) {
            menuIndex = cursorUp(5);
            engine.scheduleRepaint(450);
        } else if (engine.isDownPressed()) {
            menuIndex = cursorDown(5);
            engine.scheduleRepaint(460);
        } else if (engine.isSelectPressed() || engine.isConfirmPressed()) {
            switch (menuIndex) {
                case 0:
                    BattleField.SCREEN = 13;
                    if (!soundEffectsOn) {
                        engine.audio.playSound(BattleField.gameMusic);
                    }
                    menuIndex = 0;
                    engine.setState(0);
                    engine.scheduleRepaint(556);
                    break;

                // Entry 1 goes to screen 12 with the overlay hidden and levelComplete cleared.
                case 1:
                    BattleField.overlayVisible = false;
                    BattleField.SCREEN = 12;
                    BattleField.levelComplete = false;
                    break;

                case 2:
                    returnScreen = 42;
                    BattleField.SCREEN = 7;
                    menuIndex = 0;
                    engine.setState(2);
                    BattleField.levelComplete = false;
                    engine.scheduleRepaint(68);
                    break;

                case 3:
                    returnScreen = 42;
                    menuIndex = 0;
                    BattleField.SCREEN = 5;
                    engine.setState(4);
                    BattleField.levelComplete = false;
                    engine.scheduleRepaint(57);
                    break;

                case 4:
                    returnScreen = 42;
                    BattleField.SCREEN = 44;
                    menuIndex = 0;
                    engine.setState(3);
                    BattleField.levelComplete = false;
                    engine.scheduleRepaint(57);
                    break;

                case 5:
                    returnScreen = 42;
                    BattleField.SCREEN = 10;
                    menuIndex = 0;
                    BattleField.levelComplete = false;
                    engine.setState(3);
                    engine.scheduleRepaint(57);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Second in-level menu with strings 55 to 62 and eight entries, whose sub screens get
     * returnScreen 11; entry 1 toggles hints in place and entry 4 quits to screen 40 with a
     * game-over report, releasing level assets.
     */
    public void updateGameMenu(Graphics graphics) {
        paintBackdrop(graphics);
        moveMenuCursor(graphics, 52 + menuIndex * 21);
        paintMenuItems(graphics, 55, 62, 17, menuIndex);
        backdropLayer.drawFrame(graphics, 4, 0, 0, 0);
        backdropLayer.drawFrame(graphics, 2, 5, 5, 0);
        paintListMenu(engine.frameTime, graphics);
        if (engine.isUpPressed()) {
            menuIndex = cursorUp(7);
            engine.scheduleRepaint(450);
        } else if (engine.isDownPressed()) {
            menuIndex = cursorDown(7);
            engine.scheduleRepaint(460);
        } else if (engine.isSelectPressed() || engine.isConfirmPressed()) {
            switch (menuIndex) {
                case 0:
                    if (!soundEffectsOn) {
                        engine.audio.playSound(BattleField.gameMusic);
                    }
                    BattleField.SCREEN = 13;
                    engine.setState(0);
                    engine.scheduleRepaint(556);
                    break;

                case 1:
                    hintsOn = !hintsOn;
                    engine.scheduleRepaint(57);
                    break;

                case 2:
                    returnScreen = 11;
                    BattleField.SCREEN = 7;
                    menuIndex = 0;
                    engine.setState(2);
                    BattleField.levelComplete = false;
                    engine.scheduleRepaint(68);
                    break;

                case 3:
                    BattleField.overlayVisible = false;
                    BattleField.SCREEN = 12;
                    BattleField.levelComplete = false;
                    break;

                case 4:
                    try {
                        reportTimer.schedule(new TimerTask() {

                            public void run() {
                                try {
                                    ResourceLoader2.reportGameOver(
                                            BattleField.currentLevel * 100 / 60,
                                            engine.bestScores[BattleField.currentLevel],
                                            BattleField.currentLevel);
                                } catch (Throwable throwable) {
                                    System.out.println((new StringBuffer()).append("Error in IASDK.updateStatus ").append(throwable).toString());
                                }
                            }
                        }, 500L);
                    } catch (Exception exception) {
                    }
                    returnScreen = 4;
                    BattleField.overlayVisible = false;
                    engine.clearDirection();
                    releaseAllAssets();
                    BattleField.SCREEN = 40;
                    menuIndex = 0;
                    BattleField.levelComplete = false;
                    engine.scheduleRepaint(68);
                    break;

                case 5:
                    returnScreen = 11;
                    menuIndex = 0;
                    BattleField.SCREEN = 5;
                    engine.setState(4);
                    BattleField.levelComplete = false;
                    engine.scheduleRepaint(57);
                    break;

                case 6:
                    returnScreen = 11;
                    BattleField.SCREEN = 19;
                    menuIndex = 0;
                    engine.setState(3);
                    BattleField.levelComplete = false;
                    engine.scheduleRepaint(57);
                    break;

                case 7:
                    returnScreen = 11;
                    BattleField.SCREEN = 10;
                    menuIndex = 0;
                    BattleField.levelComplete = false;
                    engine.setState(3);
                    engine.scheduleRepaint(57);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Announces the newly opened group as string 83 followed by the group name 89 + unlockedGroup;
     * confirm goes to screen 23.
     */
    public void updateNewWorld(Graphics graphics) {
        paintBackdrop(graphics);
        backdropLayer.drawFrame(graphics, 4, 0, 0, 0);
        backdropLayer.drawFrame(graphics, 2, 5, 5, 0);
        paintListMenu(engine.frameTime, graphics);
        engine.drawWrappedText(graphics, (new StringBuffer()).append(engine.getString(83)).append(" ").append(engine.getString(89 + unlockedGroup)).toString(), 220, 5, 80, 17, 0, 0);
        if (engine.isConfirmPressed() || engine.isSelectPressed()) {
            menuIndex = 0;
            engine.setState(1);
            BattleField.SCREEN = 23;
            engine.scheduleRepaint(57);
        }
    }

    /**
     * Waits for confirm, then returns to screen 4 with state 2.
     */
    public void updateWait(Graphics graphics) {
        paintBackdrop(graphics);
        if (engine.isConfirmPressed()) {
            menuIndex = 0;
            engine.setState(2);
            BattleField.SCREEN = 4;
        }
    }

    /**
     * Lookup used by getEnemyDelay in boundaryMode 1: a fixed value per id and 0 for ids not
     * listed, e.g. 99 gives 2800.
     */
    public int getTrackDelay(int i) {
        int j = 0;
        switch (i) {
            case 53:
                j = 300;
                break;

            case 54:
                j = 300;
                break;

            case 55:
                j = 300;
                break;

            case 56:
                j = 300;
                break;

            case 57:
                j = 300;
                break;

            case 63:
                j = 300;
                break;

            case 64:
                j = 300;
                break;

            case 65:
                j = 300;
                break;

            case 66:
                j = 300;
                break;

            case 67:
                j = 300;
                break;

            case 89:
                j = 700;
                break;

            case 90:
                j = 700;
                break;

            case 91:
                j = 700;
                break;

            case 92:
                j = 700;
                break;

            case 93:
                j = 500;
                break;

            case 94:
                j = 1000;
                break;

            case 95:
                j = 900;
                break;

            case 96:
                j = 900;
                break;

            case 97:
                j = 1000;
                break;

            case 98:
                j = 600;
                break;

            case 99:
                j = 2800;
                break;

            case 100:
                j = 700;
                break;

            case 101:
                j = 3400;
                break;

            case 102:
                j = 3000;
                break;

            case 103:
                j = 2600;
                break;

            case 104:
                j = 2200;
                break;

            case 105:
                j = 1500;
                break;

            case 106:
                j = 400;
                break;

            case 107:
                j = 400;
                break;

            case 108:
                j = 400;
                break;

            case 109:
                j = 400;
                break;

            case 111:
                j = 550;
                break;

            case 112:
                j = 550;
                break;

            case 113:
                j = 550;
                break;

            case 114:
                j = 550;
                break;

            case 116:
                j = 400;
                break;

            case 117:
                j = 300;
                break;

            case 118:
                j = 500;
                break;

            case 119:
                j = 500;
                break;

            case 121:
                j = 300;
                break;

            case 122:
                j = 300;
                break;

            case 123:
                j = 300;
                break;

            case 124:
                j = 300;
                break;

            case 151:
                j = 400;
                break;

            case 226:
                j = 300;
                break;

            case 236:
                j = 300;
                break;

            case 246:
                j = 300;
                break;

            case 256:
                j = 300;
                break;

            default:
                break;
        }
        return j;
    }

    /**
     * Fixed values for ids 9 (1400) and 25 (800), 0 for all others.
     */
    public int getSpecialDelay(int i) {
        int j = 0;
        switch (i) {
            case 9:
                j = 1400;
                break;

            case 25:
                j = 800;
                break;

            default:
                break;
        }
        return j;
    }

    /**
     * Value per id, from getTrackDelay in boundaryMode 1 and from the table below otherwise; ids
     * not listed give 0, e.g. 15 gives 560 and 97 gives 3400.
     */
    public int getEnemyDelay(int i) {
        int j = 0;
        if (BattleField.boundaryMode == 1) {
            j = getTrackDelay(i);
        } else {
            switch (i) {
                case 10:
                    j = 400;
                    break;

                case 11:
                    j = 400;
                    break;

                case 12:
                    j = 400;
                    break;

                case 13:
                    j = 400;
                    break;

                case 14:
                    j = 400;
                    break;

                case 15:
                    j = 560;
                    break;

                case 16:
                    j = 400;
                    break;

                case 17:
                    j = 400;
                    break;

                case 18:
                    j = 400;
                    break;

                case 19:
                    j = 400;
                    break;

                case 20:
                    j = 300;
                    break;

                case 21:
                    j = 300;
                    break;

                case 22:
                    j = 300;
                    break;

                case 23:
                    j = 300;
                    break;

                case 24:
                    j = 300;
                    break;

                case 25:
                    j = 200;
                    break;

                case 26:
                    j = 200;
                    break;

                case 27:
                    j = 200;
                    break;

                case 28:
                    j = 200;
                    break;

                case 29:
                    j = 200;
                    break;

                case 35:
                    j = 300;
                    break;

                case 36:
                    j = 300;
                    break;

                case 37:
                    j = 300;
                    break;

                case 38:
                    j = 300;
                    break;

                case 39:
                    j = 100;
                    break;

                case 40:
                    j = 300;
                    break;

                case 41:
                    j = 300;
                    break;

                case 42:
                    j = 300;
                    break;

                case 43:
                    j = 300;
                    break;

                case 44:
                    j = 100;
                    break;

                case 45:
                    j = 200;
                    break;

                case 46:
                    j = 200;
                    break;

                case 47:
                    j = 200;
                    break;

                case 48:
                    j = 200;
                    break;

                case 49:
                    j = 100;
                    break;

                case 50:
                    j = 300;
                    break;

                case 51:
                    j = 300;
                    break;

                case 52:
                    j = 300;
                    break;

                case 53:
                    j = 300;
                    break;

                case 54:
                    j = 100;
                    break;

                case 55:
                    j = 400;
                    break;

                case 60:
                    j = 400;
                    break;

                case 65:
                    j = 300;
                    break;

                case 70:
                    j = 300;
                    break;

                case 95:
                    j = 2800;
                    break;

                case 96:
                    j = 700;
                    break;

                case 97:
                    j = 3400;
                    break;

                case 98:
                    j = 3000;
                    break;

                case 99:
                    j = 2600;
                    break;

                case 100:
                    j = 2200;
                    break;

                case 101:
                    j = 1500;
                    break;

                case 102:
                case 105:
                    j = 600;
                    break;

                case 103:
                    j = 500;
                    break;

                case 104:
                    j = 500;
                    break;

                case 106:
                    j = 600;
                    break;

                case 107:
                    j = 600;
                    break;

                case 108:
                case 110:
                    j = 500;
                    break;

                case 109:
                case 111:
                    j = 500;
                    break;

                case 112:
                case 113:
                    j = 500;
                    break;

                case 114:
                case 115:
                    j = 500;
                    break;

                case 116:
                case 119:
                    j = 400;
                    break;

                case 117:
                    j = 400;
                    break;

                case 118:
                    j = 400;
                    break;

                case 120:
                    j = 400;
                    break;

                case 121:
                    j = 400;
                    break;

                case 122:
                case 124:
                    j = 400;
                    break;

                case 123:
                case 125:
                    j = 400;
                    break;

                case 126:
                case 127:
                    j = 400;
                    break;

                case 128:
                case 129:
                    j = 400;
                    break;

                case 130:
                case 133:
                    j = 600;
                    break;

                case 131:
                    j = 500;
                    break;

                case 132:
                    j = 500;
                    break;

                case 134:
                    j = 600;
                    break;

                case 135:
                    j = 600;
                    break;

                case 136:
                case 138:
                    j = 500;
                    break;

                case 137:
                case 139:
                    j = 500;
                    break;

                case 140:
                case 141:
                    j = 500;
                    break;

                case 142:
                case 143:
                    j = 500;
                    break;

                case 144:
                case 147:
                    j = 400;
                    break;

                case 145:
                    j = 400;
                    break;

                case 146:
                    j = 400;
                    break;

                case 148:
                    j = 400;
                    break;

                case 149:
                    j = 400;
                    break;

                case 150:
                case 152:
                    j = 400;
                    break;

                case 151:
                case 153:
                    j = 400;
                    break;

                case 154:
                case 155:
                    j = 400;
                    break;

                case 156:
                case 157:
                    j = 400;
                    break;

                case 233:
                    j = 400;
                    break;

                case 263:
                case 264:
                case 265:
                case 266:
                    j = 200;
                    break;

                case 267:
                    j = 100;
                    break;

                case 273:
                case 274:
                case 275:
                case 276:
                    j = 200;
                    break;

                case 277:
                    j = 100;
                    break;

                case 278:
                    j = 350;
                    break;

                case 279:
                    j = 350;
                    break;

                case 280:
                    j = 300;
                    break;

                case 281:
                    j = 300;
                    break;

                case 282:
                    j = 200;
                    break;

                case 283:
                    j = 350;
                    break;

                case 284:
                    j = 350;
                    break;

                case 285:
                    j = 350;
                    break;

                case 286:
                    j = 300;
                    break;

                case 287:
                    j = 200;
                    break;

                case 288:
                case 293:
                case 308:
                case 313:
                case 318:
                case 323:
                    j = 400;
                    break;

                default:
                    break;
            }
        }
        return j;
    }

    /**
     * Hint overlay: the pointer aims at cursorTarget, the box sits at y 225 or 150 px higher, and
     * confirm marks hint BattleField.hintIndex as shown, closes the overlay and sets the index to
     * -1.
     */
    public void updateHintBox(Graphics graphics) {
        int j = 0;
        if (engine.isUpPressed()) {
            menuIndex--;
        } else if (engine.isDownPressed()) {
            menuIndex++;
        }
        pauseCursor.setX(cursorTargetX - BattleField.cameraX);
        pauseCursor.setY(cursorTargetY - BattleField.cameraY);
        // A target whose screen y plus 32 passes 225 would sit behind the box, e.g. screen y 200
        // gives 232, so the box moves up to y 75.
        if (cursorTargetY + 32 - BattleField.cameraY > 225) {
            j = -150;
        }
        paintPauseCursor(engine.frameTime, graphics);
        iconLayer.drawFrame(graphics, 0, 0, 225 + j, 0);
        engine.drawWrappedText(graphics, engine.getString(hintStrings[BattleField.hintIndex]), 230, 2, 225 + j, 17, 3, 0);
        if (engine.isConfirmPressed() || engine.isSelectPressed()) {
            BattleField.overlayVisible = false;
            BattleField.hintsShown[BattleField.hintIndex] = 1;
            BattleField.hintIndex = -1;
        }
    }

    /**
     * Classifies world point (j, k) against the 240 x 320 camera view as a 3 x 3 grid, 0 1 2
     * above, 3 4 5 level, 6 7 8 below, with 4 for visible; a point counts as off screen only when
     * 17 px (x) or 19 px (y) past the edge. Camera at (0, 0): (300, 100) gives 5, (100, 400) gives
     * 7, (300, 400) gives 8.
     */
    public int getRegion(int i, int j, int k) {
        int l = 0;
        if (j >= BattleField.cameraX && j <= BattleField.cameraX + 240) {
            if (k - 19 >= BattleField.cameraY + 320) {
                l = 7;
            } else if (k + 19 <= BattleField.cameraY) {
                l = 1;
            } else {
                l = 4;
            }
        }
        // Runs after the first test, so for points within the view's height it decides alone, and
        // the corner codes are set only here.
        if (k >= BattleField.cameraY && k <= BattleField.cameraY + 320) {
            if (j - 17 >= BattleField.cameraX + 240) {
                l = 5;
            } else if (j + 17 <= BattleField.cameraX) {
                l = 3;
            } else {
                l = 4;
            }
        } else if (k < BattleField.cameraY) {
            if (j > BattleField.cameraX + 240) {
                l = 2;
            }
            if (j < BattleField.cameraX) {
                l = 0;
            }
        } else if (k > BattleField.cameraY + 320) {
            if (j > BattleField.cameraX + 240) {
                l = 8;
            }
            if (j < BattleField.cameraX) {
                l = 6;
            }
        }
        return l;
    }

    /**
     * Places one edge marker per target for unit i: each target's region picks a position on the
     * screen edge and a direction code for paintEnemy, using the unit's position in fields 7 and
     * 8.
     */
    public void updateEnemies(int i, Graphics graphics) {
        for (int j = 0; j < enemyCount; j++) {
            int l = getRegion(i, enemyXs[j], enemyYs[j]);
            int j1 = BattleField.entityState[i][7];
            int k1 = BattleField.entityState[i][8];
            switch (l) {
                // Corner regions use fixed screen corners, stacking markers 38 px (2 * 19) apart
                // by index.
                case 0:
                    enemyDir = 4;
                    enemyX = 0;
                    enemyY = 60 + j * 2 * 19;
                    break;

                case 1:
                    // Top edge: the marker sits at the target's x, 60 + index * spacingY down,
                    // pointing by where the unit stands: more than 17 px right of the target, more
                    // than 17 px left, or level with it, then shifted 17 px.
                    if (j1 > enemyXs[j] + 17) {
                        enemyX = enemyXs[j] - BattleField.cameraX;
                        enemyY = 60 + j * spacingY;
                        enemyDir = 4;
                    } else if (j1 < enemyXs[j] - 17) {
                        enemyX = enemyXs[j] - BattleField.cameraX;
                        enemyY = 60 + j * spacingY;
                        enemyDir = 5;
                    } else {
                        enemyX = enemyXs[j] - BattleField.cameraX - 17;
                        enemyY = 60 + j * spacingY;
                        enemyDir = 2;
                    }
                    break;

                case 2:
                    enemyDir = 5;
                    enemyX = 240;
                    enemyY = 60 + j * 2 * 19;
                    break;

                case 3:
                    // Side edges stack markers by spacingX, which stays 0 unless buildEnemies
                    // found close targets, clamp y to 60..265, and pick the direction from the
                    // unit's y relative to the target within a 19 px band.
                    if (k1 > enemyYs[j] + 19) {
                        enemyX = 0 + j * spacingX;
                        if (enemyYs[j] - BattleField.cameraY <= 60) {
                            enemyY = 60;
                        } else {
                            enemyY = enemyYs[j] - BattleField.cameraY;
                        }
                        enemyDir = 4;
                    } else if (k1 < enemyYs[j] - 19) {
                        enemyX = 0 + j * spacingX;
                        if (enemyYs[j] - BattleField.cameraY >= 265) {
                            enemyY = 265;
                        } else {
                            enemyY = enemyYs[j] - BattleField.cameraY;
                        }
                        enemyDir = 6;
                    } else {
                        enemyX = 0 + j * spacingX;
                        enemyY = enemyYs[j] - BattleField.cameraY - 19;
                        enemyDir = 0;
                    }
                    break;

                case 4:
                    // A visible target needs no marker, so its marker is parked at (480, 640),
                    // outside the 240 x 320 view.
                    enemyX = 480;
                    enemyY = 640;
                    break;

                case 5:
                    if (k1 > enemyYs[j] + 19) {
                        enemyX = 240 - j * spacingX;
                        if (enemyYs[j] - BattleField.cameraY <= 60) {
                            enemyY = 60;
                        } else {
                            enemyY = enemyYs[j] - BattleField.cameraY;
                        }
                        enemyDir = 5;
                    } else if (k1 < enemyYs[j] - 19) {
                        enemyX = 240 - j * spacingX;
                        if (enemyYs[j] - BattleField.cameraY >= 265) {
                            enemyY = 265;
                        } else {
                            enemyY = enemyYs[j] - BattleField.cameraY;
                        }
                        enemyDir = 7;
                    } else {
                        enemyX = 240 - j * spacingX;
                        enemyY = enemyYs[j] - BattleField.cameraY - 19;
                        enemyDir = 1;
                    }
                    break;

                case 6:
                    enemyDir = 6;
                    enemyX = 0;
                    enemyY = 265 - j * 2 * 19;
                    break;

                case 7:
                    if (j1 > enemyXs[j] + 17) {
                        enemyX = enemyXs[j] - BattleField.cameraX;
                        enemyDir = 6;
                    } else if (j1 < enemyXs[j] - 17) {
                        enemyX = enemyXs[j] - BattleField.cameraX;
                        enemyDir = 7;
                    } else {
                        enemyDir = 3;
                        enemyX = enemyXs[j] - BattleField.cameraX + 17;
                    }
                    enemyY = 265 - j * spacingY;
                    break;

                case 8:
                    enemyX = 240;
                    enemyY = 265 - j * 2 * 19;
                    enemyDir = 7;
                    break;

                default:
                    break;
            }
            enemyAnims[j].setX(enemyX);
            enemyAnims[j].setY(enemyY);
            paintEnemy(engine.frameTime, graphics, j, enemyDir, enemyX, enemyY);
        }

    }

    /**
     * Vertical pusher whose sprite is engine.sprites[0][index]. Box n of the current frame is
     * filled by animations[0].fillFrames and used as x, y, width, height from the record position
     * in fields 1 and 2; box 1 gives the top edge and span, box 2 the trigger area. Hit points are
     * screen coordinates, hence the camera subtraction; unit fields 7 and 8 are its world
     * position, 16 its team (sprite sprites[1 + team][unit]) and 0 its sequence.
     */
    public boolean checkVerticalPusher(int[] record, int index, int unit) {
        int frame = engine.sprites[0][index].getFrame();
        int i2 = record[1];
        int i3 = record[2];
        int i4 = BattleField.entityState[unit][7] - BattleField.cameraX;
        int i5 = BattleField.entityState[unit][8] - BattleField.cameraY;
        int i6 = 0;
        int[] box = new int[5];
        engine.animations[0].fillFrames(frame, 0, box, 1);
        int i8 = box[1];
        int i9 = box[2];
        int i11 = i2 - BattleField.cameraX;
        int i12 = i2 + i9 - BattleField.cameraX;
        int i13 = i3 + i8 - BattleField.cameraY;
        int i14 = i2 - BattleField.cameraX;
        int i15 = i13;
        engine.animations[0].fillFrames(frame, 0, box, 2);
        int i16 = box[0];
        int i17 = box[1];
        int i18 = box[2];
        int i19 = box[3];
        int i20 = i2 + i16 - BattleField.cameraX;
        int i21 = i3 + i17 - BattleField.cameraY;
        // Only when the unit's position lies in the trigger area is it classed as left of the span
        // (1), over it (2) or right of it (3), and the 12 hit points scanned.
        if (engine.isPointInBox(i20, i21, i18, i19, i4, i5)) {
            if (i4 < i11) {
                i6 = 1;
            } else if (i4 > i11 && i4 < i12) {
                i6 = 2;
            } else if (i4 > i12) {
                i6 = 3;
            }
            for (int i22 = 0; i22 < 12; i22++) {
                int i23 = BattleField.hitBoxes[i22][0];
                int i24 = BattleField.hitBoxes[i22][1];
                // Over the span, the first hit point at or above the top edge pushes the unit
                // (field 6 = 10, field 3 = 3), except on frames 763 and 777, which zero field 6
                // and shift field 8 instead; the sequence becomes the adjusted 85 if it differs,
                // and setting the index to 12 ends the scan.
                if (i6 == 2) {
                    if (i24 <= i15) {
                        i22 = 12;
                        if (frame != 763 && frame != 777) {
                            BattleField.entityState[unit][6] = 10;
                            BattleField.entityState[unit][3] = 3;
                        } else {
                            BattleField.entityState[unit][6] = 0;
                            BattleField.entityState[unit][8] += i15 + 1 - i23;
                        }
                        if (BattleField.entityState[unit][0] != engine.computeHeightAdjust(unit, 85)) {
                            BattleField.entityState[unit][0] = engine.computeHeightAdjust(unit, 85);
                            engine.sprites[1 + BattleField.entityState[unit][16]][unit].setSequence(BattleField.entityState[unit][0]);
                        }
                    }
                } else if (i6 == 1) {
                    // Left of the span only point 0 counts, setting fields 5, 6 and 3 to -4, 3 and
                    // 0; right of the span the first point inside the span's right edge and top
                    // sets them to 4, 3 and 1.
                    if (i22 == 0 && i23 >= i14 && i24 <= i15) {
                        BattleField.entityState[unit][5] = -4;
                        BattleField.entityState[unit][6] = 3;
                        BattleField.entityState[unit][3] = 0;
                    }
                } else if (i6 == 3 && i23 <= i12 && i24 <= i15) {
                    i22 = 12;
                    BattleField.entityState[unit][6] = 3;
                    BattleField.entityState[unit][5] = 4;
                    BattleField.entityState[unit][3] = 1;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Horizontal counterpart of checkVerticalPusher: the pusher's sequence, 1 or 2, gives its
     * facing, boxes 0 and 1 split the unit's y into three bands, and box 1's left edge, or its
     * right edge for sequence 2, is the push line i18.
     */
    public boolean checkHorizontalPusher(int[] record, int index, int unit) {
        int frame = engine.sprites[0][index].getFrame();
        int sequence = engine.sprites[0][index].getSequence();
        int i2 = record[1];
        int i3 = record[2];
        int i4 = BattleField.entityState[unit][7] - BattleField.cameraX;
        int i5 = BattleField.entityState[unit][8] - BattleField.cameraY;
        int i6 = 0;
        int[] box = new int[5];
        engine.animations[0].fillFrames(frame, 0, box, 0);
        int i8 = box[1];
        int i10 = box[3];
        int i11 = i3 + i8 + i10 - BattleField.cameraY;
        int i12 = i3 + i8 - BattleField.cameraY;
        engine.animations[0].fillFrames(frame, 0, box, 1);
        int i13 = box[0];
        int i14 = box[1];
        int i15 = box[2];
        int i16 = box[3];
        int i17 = i3 + i14 + i16 - BattleField.cameraY;
        int i18 = i2 + i13 - BattleField.cameraX;
        int i19 = i3 + i14 - BattleField.cameraY;
        switch (sequence) {
            case 2:
                i18 = i2 + i13 + i15 - BattleField.cameraX;
                break;

            default:
                break;
        }
        engine.animations[0].fillFrames(frame, 0, box, 2);
        int i20 = box[0];
        int i21 = box[1];
        int i22 = box[2];
        int i23 = box[3];
        int i24 = i2 + i20 - BattleField.cameraX;
        int i25 = i3 + i21 - BattleField.cameraY;
        if (engine.isPointInBox(i24, i25, i22, i23, i4, i5)) {
            if (i5 < i11 && i5 >= i12) {
                i6 = 1;
            } else if (i5 < i12 && i5 >= i17) {
                i6 = 2;
            } else if (i5 < i17 && i5 >= i19) {
                i6 = 3;
            }
            for (int i26 = 0; i26 < 12; i26++) {
                int i27 = BattleField.hitBoxes[i26][0];
                int i28 = BattleField.hitBoxes[i26][1];
                switch (sequence) {
                    case 1:
                        // Sequence 1, middle band: a point left of the push line pushes the unit
                        // (field 5 = 10), or on frames 763 and 777 stops it and moves its x just
                        // past the line; for the first three points the unit is also moved down
                        // below box 1 when point 3 is above its bottom.
                        if (i6 == 2) {
                            if (i27 <= i18) {
                                if (i26 < 3) {
                                    int i29 = BattleField.hitBoxes[3][0];
                                    int i30 = BattleField.hitBoxes[3][1];
                                    if (i30 <= i17) {
                                        BattleField.entityState[unit][8] += i17 + 1 - i30;
                                    }
                                }
                                if (frame != 763 && frame != 777) {
                                    BattleField.entityState[unit][5] = 10;
                                    BattleField.entityState[unit][6] = 0;
                                    BattleField.entityState[unit][3] = 1;
                                } else {
                                    BattleField.entityState[unit][5] = 0;
                                    BattleField.entityState[unit][7] += i18 + 1 - i27;
                                }
                                if (BattleField.entityState[unit][0] != engine.computeHeightAdjust(unit, 75)) {
                                    BattleField.entityState[unit][0] = engine.computeHeightAdjust(unit, 75);
                                    engine.sprites[1 + BattleField.entityState[unit][16]][unit].setSequence(BattleField.entityState[unit][0]);
                                }
                                i26 = 12;
                            }
                            break;
                        }
                        if (i6 == 1) {
                            if (i26 == 3 && i27 <= i18 && i28 <= i17) {
                                BattleField.entityState[unit][5] = 4;
                                BattleField.entityState[unit][6] = 3;
                                BattleField.entityState[unit][3] = 3;
                            }
                            break;
                        }
                        if (i6 == 3 && i27 <= i18) {
                            i26 = 12;
                            BattleField.entityState[unit][6] = -3;
                            BattleField.entityState[unit][5] = 4;
                            BattleField.entityState[unit][3] = 1;
                        }
                        break;

                    // Sequence 2 mirrors sequence 1: points right of the line, pushes with field 5
                    // = -10 and x corrections toward the left.
                    case 2:
                        if (i6 == 2) {
                            if (i27 >= i18) {
                                if (i26 < 3) {
                                    int i29 = BattleField.hitBoxes[3][0];
                                    int i30 = BattleField.hitBoxes[3][1];
                                    logDebug((new StringBuffer()).append("x::").append(i29).append(" ver X::").append(i18).toString());
                                    if (i30 <= i17) {
                                        BattleField.entityState[unit][8] += i17 + 1 - i30;
                                    }
                                }
                                if (frame != 763 && frame != 777) {
                                    BattleField.entityState[unit][5] = -10;
                                    BattleField.entityState[unit][6] = 0;
                                    BattleField.entityState[unit][3] = 0;
                                } else {
                                    BattleField.entityState[unit][5] = 0;
                                    BattleField.entityState[unit][7] -= i27 - (i18 + 1);
                                }
                                if (BattleField.entityState[unit][0] != engine.computeHeightAdjust(unit, 80)) {
                                    BattleField.entityState[unit][0] = engine.computeHeightAdjust(unit, 80);
                                    engine.sprites[1 + BattleField.entityState[unit][16]][unit].setSequence(BattleField.entityState[unit][0]);
                                }
                                i26 = 12;
                            }
                            break;
                        }
                        if (i6 == 1) {
                            if (i26 == 3 && i27 >= i18 && i28 <= i17) {
                                BattleField.entityState[unit][5] = -4;
                                BattleField.entityState[unit][6] = 3;
                                BattleField.entityState[unit][3] = 3;
                            }
                            break;
                        }
                        if (i6 == 3 && i27 >= i18) {
                            i26 = 12;
                            BattleField.entityState[unit][6] = -3;
                            BattleField.entityState[unit][5] = -4;
                            BattleField.entityState[unit][3] = 1;
                        }
                        break;

                    default:
                        break;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Conveyor whose sprite follows the base and spawned sprites, at baseSpriteCount + spawnCount
     * + index. Record field 6 is the belt direction: 0 and 1 move the unit along x (field 5 = -4
     * or 4), 2 and 3 along y (field 6 = -4 or 4). Box 0 grown by 20 px on each side forms a margin
     * used to notice the unit leaving.
     */
    public boolean checkConveyor(int[] record, int index, int unit) {
        int frame = engine.sprites[0][BattleField.baseSpriteCount + BattleField.spawnCount + index].getFrame();
        int i2 = record[1];
        int i3 = record[2];
        int i4 = record[6];
        int i5 = 20;
        int[] box = new int[5];
        engine.animations[0].fillFrames(frame, 0, box, 0);
        int i6 = box[0];
        int i7 = box[1];
        int i8 = box[2];
        int i9 = box[3];
        int i10 = i2 + i6 - BattleField.cameraX;
        int i11 = i3 + i7 - BattleField.cameraY;
        int i12 = i2 + i6 - BattleField.cameraX - i5;
        int i13 = i3 + i7 - BattleField.cameraY - i5;
        int i14 = i8 + (i5 << 1);
        int i15 = i9 + (i5 << 1);
        for (int i16 = 0; i16 < 12; i16++) {
            // Only hit points 0 and 6 to 11 are tested.
            if (i16 >= 6 && i16 < 12 || i16 == 0) {
                int i17 = BattleField.hitBoxes[i16][0];
                int i18 = BattleField.hitBoxes[i16][1];
                if (engine.isPointInBox(i12, i13, i14, i15, i17, i18)) {
                    if (engine.isPointInBox(i10, i11, i8, i9, i17, i18)) {
                        i16 = 12;
                        // Entering the belt sets state 18, the direction in field 3 and the
                        // adjusted sequence 268 for x belts or 258 for y belts, once; the speed is
                        // written on every frame.
                        if (i4 != 2 && i4 != 3) {
                            if (i4 == 1 || i4 == 0) {
                                if (BattleField.entityState[unit][0] != engine.computeHeightAdjust(unit, 268)) {
                                    BattleField.entityState[unit][4] = 18;
                                    BattleField.entityState[unit][3] = i4;
                                    BattleField.entityState[unit][0] = engine.computeHeightAdjust(unit, 268);
                                    engine.sprites[1 + BattleField.entityState[unit][16]][unit].setSequence(BattleField.entityState[unit][0]);
                                }
                                if (i4 == 1) {
                                    BattleField.entityState[unit][5] = 4;
                                }
                                if (i4 == 0) {
                                    BattleField.entityState[unit][5] = -4;
                                }
                            }
                        } else {
                            if (BattleField.entityState[unit][0] != engine.computeHeightAdjust(unit, 258)) {
                                BattleField.entityState[unit][4] = 18;
                                BattleField.entityState[unit][3] = i4;
                                BattleField.entityState[unit][0] = engine.computeHeightAdjust(unit, 258);
                                engine.sprites[1 + BattleField.entityState[unit][16]][unit].setSequence(BattleField.entityState[unit][0]);
                            }
                            if (i4 == 2) {
                                BattleField.entityState[unit][6] = -4;
                            }
                            if (i4 == 3) {
                                BattleField.entityState[unit][6] = 4;
                            }
                        }
                    } else if (BattleField.entityState[unit][4] == 18) {
                        // In the margin, a unit still in state 18 has left the belt: it returns to
                        // state 1 with sequence 263 after a y belt or 273 after an x belt.
                        i16 = 12;
                        if (BattleField.entityState[unit][0] == engine.computeHeightAdjust(unit, 258)) {
                            logDebug("Here for conveyor ");
                            BattleField.entityState[unit][4] = 1;
                            BattleField.entityState[unit][0] = engine.computeHeightAdjust(unit, 263);
                            engine.sprites[1 + BattleField.entityState[unit][16]][unit].setSequence(BattleField.entityState[unit][0]);
                        } else if (BattleField.entityState[unit][0] == engine.computeHeightAdjust(unit, 268)) {
                            BattleField.entityState[unit][4] = 1;
                            BattleField.entityState[unit][0] = engine.computeHeightAdjust(unit, 273);
                            engine.sprites[1 + BattleField.entityState[unit][16]][unit].setSequence(BattleField.entityState[unit][0]);
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Sloped wall: points are compared by their line values from engine.intercept along two
     * slopes, Db for BattleField.defaultSlope and Da for BattleField.boostSpeed, so each box edge
     * becomes one number. Four tests place the unit on one side of the wall within 50 units; each
     * moves a chosen hit point onto the wall line where engine.intersect meets that point's own
     * line and zeroes the matching velocity field.
     */
    public boolean checkWallCollision(int[] record, int index, int unit) {
        boolean flag = false;
        int frame = engine.sprites[0][BattleField.baseSpriteCount + BattleField.spawnCount + index].getFrame();
        int i2 = record[1];
        int i3 = record[2];
        int[] box = new int[5];
        engine.animations[0].fillFrames(frame, 0, box, 0);
        int i5 = box[0];
        int i6 = box[1];
        int i8 = box[3];
        int i9 = i2 + i5;
        int i10 = i3 + i6 + i8;
        int bottomDb = engine.intercept(i9, i10, BattleField.defaultSlope);
        int bottomDa = engine.intercept(i9, i10, BattleField.boostSpeed);
        int i11 = i2 + i5;
        int i12 = i3 + i6;
        int topDb = engine.intercept(i11, i12, BattleField.defaultSlope);
        int topDa = engine.intercept(i11, i12, BattleField.boostSpeed);
        engine.animations[0].fillFrames(frame, 0, box, 1);
        int i13 = box[0];
        int i14 = box[1];
        int i17 = i2 + i13;
        int i18 = i3 + i14;
        int sideDb = engine.intercept(i17, i18, BattleField.defaultSlope);
        int sideDa = engine.intercept(i17, i18, BattleField.boostSpeed);
        int i19 = BattleField.entityState[unit][7];
        int i20 = BattleField.entityState[unit][8];
        int unitDb = engine.intercept(i19, i20, BattleField.defaultSlope);
        int unitDa = engine.intercept(i19, i20, BattleField.boostSpeed);
        engine.animations[0].fillFrames(frame, 0, box, 2);
        int i21 = box[0];
        int i22 = box[1];
        int i25 = i2 + i21;
        int i26 = i3 + i22;
        int farDb = engine.intercept(i25, i26, BattleField.defaultSlope);
        int farDa = engine.intercept(i25, i26, BattleField.boostSpeed);
        if (unitDb < bottomDb && unitDb > sideDb && unitDa >= bottomDa && unitDa < bottomDa + 50) {
            // Point 1 is taken back to world space by adding the camera; if it lies past topDa,
            // the unit is shifted by its distance to the intersection one unit inside, and
            // sequence 241 is set.
            int i27 = BattleField.hitBoxes[1][0] + BattleField.cameraX;
            int i28 = BattleField.hitBoxes[1][1] + BattleField.cameraY;
            int hitDb = engine.intercept(i27, i28, BattleField.defaultSlope);
            if (engine.intercept(i27, i28, BattleField.boostSpeed) < topDa) {
                int arrival = engine.intersect(BattleField.boostSpeed, topDa - 1, BattleField.defaultSlope, hitDb);
                int arrivalX = engine.low(arrival);
                int arrivalY = engine.high(arrival);
                int i30 = i27 - arrivalX;
                int i31 = i28 - arrivalY;
                BattleField.entityState[unit][7] -= i30;
                BattleField.entityState[unit][8] -= i31;
                if (BattleField.entityState[unit][0] != engine.computeHeightAdjust(unit, 241)) {
                    BattleField.entityState[unit][0] = engine.computeHeightAdjust(unit, 241);
                    engine.sprites[1 + BattleField.entityState[unit][16]][unit].setSequence(BattleField.entityState[unit][0]);
                }
                BattleField.entityState[unit][6] = 0;
            }
        } else if (unitDb < bottomDb && unitDb > sideDb && unitDa <= bottomDa && unitDa > bottomDa - 50) {
            // The second side uses point 7 against farDa - 2 and sequence 261.
            int i27 = BattleField.hitBoxes[7][0] + BattleField.cameraX;
            int i28 = BattleField.hitBoxes[7][1] + BattleField.cameraY;
            int hitDb = engine.intercept(i27, i28, BattleField.defaultSlope);
            if (engine.intercept(i27, i28, BattleField.boostSpeed) > farDa - 2) {
                int arrival = engine.intersect(BattleField.boostSpeed, farDa - 2, BattleField.defaultSlope, hitDb);
                int arrivalX = engine.low(arrival);
                int arrivalY = engine.high(arrival);
                int i30 = i27 - arrivalX;
                int i31 = i28 - arrivalY;
                BattleField.entityState[unit][7] -= i30;
                BattleField.entityState[unit][8] -= i31;
                if (BattleField.entityState[unit][0] != engine.computeHeightAdjust(unit, 261)) {
                    BattleField.entityState[unit][0] = engine.computeHeightAdjust(unit, 261);
                    engine.sprites[1 + BattleField.entityState[unit][16]][unit].setSequence(BattleField.entityState[unit][0]);
                }
                BattleField.entityState[unit][6] = 0;
            }
        } else if (unitDa <= bottomDa && unitDa > sideDa && unitDb > bottomDb && unitDb < bottomDb + 50) {
            // The third and fourth sides test along the other slope with points 4 and 10 and
            // sequences 231 and 251, and zero field 5 instead of 6.
            int i27 = BattleField.hitBoxes[4][0] + BattleField.cameraX;
            int i28 = BattleField.hitBoxes[4][1] + BattleField.cameraY;
            int hitDb = engine.intercept(i27, i28, BattleField.defaultSlope);
            int hitDa = engine.intercept(i27, i28, BattleField.boostSpeed);
            if (hitDb < topDb) {
                int arrival = engine.intersect(BattleField.defaultSlope, topDb + 1, BattleField.boostSpeed, hitDa);
                int arrivalX = engine.low(arrival);
                int arrivalY = engine.high(arrival);
                int i30 = i27 - arrivalX;
                int i31 = i28 - arrivalY;
                BattleField.entityState[unit][7] -= i30;
                BattleField.entityState[unit][8] -= i31;
                if (BattleField.entityState[unit][0] != engine.computeHeightAdjust(unit, 231)) {
                    BattleField.entityState[unit][0] = engine.computeHeightAdjust(unit, 231);
                    engine.sprites[1 + BattleField.entityState[unit][16]][unit].setSequence(BattleField.entityState[unit][0]);
                }
                BattleField.entityState[unit][5] = 0;
            }
        } else if (unitDa <= bottomDa && unitDa > sideDa && unitDb < bottomDb && unitDb > bottomDb - 50) {
            int i27 = BattleField.hitBoxes[10][0] + BattleField.cameraX;
            int i28 = BattleField.hitBoxes[10][1] + BattleField.cameraY;
            int hitDb = engine.intercept(i27, i28, BattleField.defaultSlope);
            int hitDa = engine.intercept(i27, i28, BattleField.boostSpeed);
            if (hitDb > farDb) {
                int arrival = engine.intersect(BattleField.defaultSlope, farDb, BattleField.boostSpeed, hitDa);
                int arrivalX = engine.low(arrival);
                int arrivalY = engine.high(arrival);
                int i30 = i27 - arrivalX;
                int i31 = i28 - arrivalY;
                BattleField.entityState[unit][7] -= i30;
                BattleField.entityState[unit][8] -= i31;
                if (BattleField.entityState[unit][0] != engine.computeHeightAdjust(unit, 251)) {
                    BattleField.entityState[unit][0] = engine.computeHeightAdjust(unit, 251);
                    engine.sprites[1 + BattleField.entityState[unit][16]][unit].setSequence(BattleField.entityState[unit][0]);
                }
                BattleField.entityState[unit][5] = 0;
            }
        }
        return flag;
    }

    /**
     * Solid box: only hit points 0, 3, 6 and 9 act, each pushing the unit out through one box edge
     * and zeroing the velocity field of that axis; returns true when any of them overlaps.
     */
    public boolean checkSideCollision(int[] record, int index, int unit) {
        boolean flag = false;
        int frame = engine.sprites[0][BattleField.baseSpriteCount + BattleField.spawnCount + index].getFrame();
        int i2 = record[1];
        int i3 = record[2];
        int[] box = new int[5];
        engine.animations[0].fillFrames(frame, 0, box, 0);
        int i5 = box[0];
        int i6 = box[1];
        int i7 = box[2];
        int i8 = box[3];
        int i9 = i2 + i5;
        int i10 = i3 + i6;
        for (int i11 = 0; i11 < 14; i11++) {
            // i12 always equals i11, so rows 12 and 13 are read but never act, failing the index
            // test below.
            int i12 = i11 < 14 ? i11 : i11 - 14;
            int i13 = BattleField.hitBoxes[i12][0];
            int i14 = BattleField.hitBoxes[i12][1];
            boolean hit = GameScreen.rectsOverlap(i13, i14, 1, 1, i9 - BattleField.cameraX, i10 - BattleField.cameraY, i7, i8);
            if (i12 % 3 == 0 && i12 < 12 && hit) {
                flag = true;
                // Point 3 is moved onto the box's bottom row: field 8 grows by bottom - 1 - point
                // y, e.g. bottom 100 and point y 95 give +4.
                if (i12 == 3) {
                    if (BattleField.entityState[unit][0] != engine.computeHeightAdjust(unit, 85)) {
                        BattleField.entityState[unit][0] = engine.computeHeightAdjust(unit, 85);
                        engine.sprites[1 + BattleField.entityState[unit][16]][unit].setSequence(BattleField.entityState[unit][0]);
                    }
                    BattleField.entityState[unit][6] = 0;
                    BattleField.entityState[unit][8] += i10 - BattleField.cameraY + i8 - 1 - i14;
                }
                // Point 9 is moved one row above the box top, point 6 to the box's right edge and
                // point 0 one column left of the box.
                if (i12 == 9) {
                    if (BattleField.entityState[unit][0] != engine.computeHeightAdjust(unit, 90)) {
                        BattleField.entityState[unit][0] = engine.computeHeightAdjust(unit, 90);
                        engine.sprites[1 + BattleField.entityState[unit][16]][unit].setSequence(BattleField.entityState[unit][0]);
                    }
                    BattleField.entityState[unit][6] = 0;
                    BattleField.entityState[unit][8] -= i14 - (i10 - BattleField.cameraY) + 1;
                }
                if (i12 == 6) {
                    if (BattleField.entityState[unit][0] != engine.computeHeightAdjust(unit, 75)) {
                        BattleField.entityState[unit][0] = engine.computeHeightAdjust(unit, 75);
                        engine.sprites[1 + BattleField.entityState[unit][16]][unit].setSequence(BattleField.entityState[unit][0]);
                    }
                    BattleField.entityState[unit][5] = 0;
                    BattleField.entityState[unit][7] += i9 - BattleField.cameraX + i7 - i13;
                }
                if (i12 == 0) {
                    if (BattleField.entityState[unit][0] != engine.computeHeightAdjust(unit, 80)) {
                        BattleField.entityState[unit][0] = engine.computeHeightAdjust(unit, 80);
                        engine.sprites[1 + BattleField.entityState[unit][16]][unit].setSequence(BattleField.entityState[unit][0]);
                    }
                    BattleField.entityState[unit][5] = 0;
                    BattleField.entityState[unit][7] += i9 - BattleField.cameraX - 1 - i13;
                }
            }
        }
        return flag;
    }

    /**
     * Switch plate: record field 4 is its team id and field 7 its link id. A hit point over box 0
     * from a unit of that team either queues a pickup (link id above 50 while the unit's field 10
     * is below bonusLimit) or presses the switch, adding 7 to its type and starting every linked
     * track record.
     */
    public boolean checkSwitch(int[] record, int index, int unit) {
        boolean flag = false;
        int frame = engine.sprites[0][BattleField.baseSpriteCount + BattleField.spawnCount + index].getFrame();
        int i2 = record[1];
        int i3 = record[2];
        int i4 = record[4];
        int i5 = record[7];
        int[] box = new int[5];
        engine.animations[0].fillFrames(frame, 0, box, 0);
        int i6 = box[0];
        int i7 = box[1];
        int i8 = box[2];
        int i9 = box[3];
        int i10 = i2 + i6;
        int i11 = i3 + i7;
        for (int i12 = 0; i12 < 12; i12++) {
            int i13 = i12 < 12 ? i12 : i12 - 12;
            if (GameScreen.rectsOverlap(BattleField.hitBoxes[i13][0], BattleField.hitBoxes[i13][1], 1, 1, i10 - BattleField.cameraX, i11 - BattleField.cameraY, i8, i9)) {
                i12 = 12;
                if (BattleField.entityState[unit][16] == engine.findIndex(i4)) {
                    if (i5 > 50) {
                        if (BattleField.entityState[unit][10] < bonusLimit) {
                            flag = false;
                            pickupFlag = true;
                            pickupTable[pickupCount][0] = record[1];
                            pickupTable[pickupCount][1] = record[2];
                            // Pickup row: the record position, amount field 10 / 20 (45 gives 2),
                            // id record type + 430, and kind 3 from id 551 on, else 2; e.g. type
                            // 121 gives id 551 and kind 3.
                            pickupTable[pickupCount][4] = BattleField.entityState[unit][10] / 20;
                            int i14 = record[3] - 117 + 547;
                            if (i14 >= 551) {
                                pickupTable[pickupCount][3] = 3;
                            } else {
                                pickupTable[pickupCount][3] = 2;
                            }
                            pickupTable[pickupCount][2] = i14;
                            pickupCount++;
                        } else {
                            flag = true;
                            BattleField.extraRecords[index][3] = record[3] + 7;
                        }
                    } else {
                        flag = true;
                        BattleField.extraRecords[index][3] = record[3] + 7;
                    }
                    if (flag) {
                        engine.sprites[0][BattleField.baseSpriteCount + BattleField.spawnCount + index].setSequence(BattleField.extraRecords[index][3]);
                        // Every record of type 669 to 747 with the same link id becomes a track;
                        // setting its field 6 to 99 marks it started so a second press does not
                        // add it again, while engine.resetUnit(unit, 0) runs for each such record,
                        // started or not.
                        for (int i14 = 0; i14 < BattleField.recordCount; i14++) {
                            if (BattleField.extraRecords[i14][3] >= 669 && BattleField.extraRecords[i14][3] <= 747 && BattleField.extraRecords[i14][7] == i5) {
                                int i15 = BattleField.extraRecords[i14][3];
                                if (BattleField.extraRecords[i14][6] != 99) {
                                    BattleField.extraRecords[i14][6] = 99;
                                    // The point count is the number of boxes in that record's
                                    // animation; box p is copied to index 4 + 4p, so 3 points fill
                                    // indexes 4 to 15 and the runner area begins after index count
                                    // * 4 + 3.
                                    int count = engine.animations[0].getCount(i15);
                                    trackDirty = true;
                                    trackTable[trackCount][0] = count;
                                    trackTable[trackCount][1] = BattleField.extraRecords[i14][1];
                                    trackTable[trackCount][2] = BattleField.extraRecords[i14][2];
                                    trackTable[trackCount][3] = i5;
                                    // i16 marks the end of the point list; the extra-runner
                                    // counter at i16 + 1 and the first values of three runner
                                    // slots spaced pathStride apart from i16 + 2 are seeded here.
                                    int i16 = count * 4 + 3;
                                    trackTable[trackCount][i16 + 1] = 0;
                                    trackTable[trackCount][i16 + 2] = 0;
                                    trackTable[trackCount][i16 + 3] = 1;
                                    trackTable[trackCount][i16 + 7] = 0;
                                    trackTable[trackCount][i16 + 8] = 0;
                                    trackTable[trackCount][i16 + 9] = 1;
                                    trackTable[trackCount][i16 + 11] = 0;
                                    trackTable[trackCount][i16 + 12] = 0;
                                    trackTable[trackCount][i16 + 13] = 1;
                                    for (int i17 = 1; i17 <= count; i17++) {
                                        engine.animations[0].fillFrames(i15, 0, box, i17 - 1);
                                        trackTable[trackCount][i17 * 4 + 0] = box[0];
                                        trackTable[trackCount][i17 * 4 + 1] = box[1];
                                        trackTable[trackCount][i17 * 4 + 2] = box[2];
                                        trackTable[trackCount][i17 * 4 + 3] = box[3];
                                    }
                                    trackCount++;
                                }
                                engine.resetUnit(unit, 0);
                            }
                        }
                    }
                }
            }
        }
        return flag;
    }

    /**
     * Turns a point's fourth value into a direction code: 1 gives -1 and any other v gives v / 2 -
     * 1, e.g. 2 → 0, 4 → 1, 6 → 2, 8 → 3.
     */
    public int getEnemySprite(int i) {
        if (i == 1) {
            return -1;
        }
        return i / 2 - 1;
    }

    /**
     * Sequence for a runner facing direction i: 442 + i in boundaryMode 0 and 438 + i otherwise.
     */
    public int getEnemyDirection(int i) {
        if (BattleField.boundaryMode == 0) {
            return i + 442;
        }
        return i + 438;
    }

    /**
     * Moves the runners along every started track and switches the linked
     * records once a runner reaches the end of its track.
     */
    public void updateRunners() {
        // Nothing runs until checkSwitch has started a track.
        if (!trackDirty) {
            return;
        }
        for (int j = 0; j < trackCount; j++) {
            // k is the offset of the runner area: k + 1 counts extra runners (0 to 2), so up to
            // three runners follow a track, and runner k1's values sit at k + k1 * pathStride +
            // 2..6 as point index, record index, direction, step count and line value.
            int k = trackTable[j][0] * 4 + 3;
            int i1 = trackTable[j][k + 1];
            for (int k1 = 0; k1 <= i1; k1++) {
                int i2 = 4;
                // Only the k2 == 1 pass moves a runner and each later pass finds it already
                // advanced, so a runner moves at most once per call.
                for (int k2 = 1; k2 <= trackTable[j][0]; k2++) {
                    int runner = trackTable[j][k + k1 * pathStride + 2];
                    int baseX = trackTable[j][1];
                    int baseY = trackTable[j][2];
                    int ptX = trackTable[j][i2 + runner * 4 + 0];
                    int ptY = trackTable[j][i2 + runner * 4 + 1];
                    int ptH = trackTable[j][i2 + runner * 4 + 3];
                    // A runner at point 0 spawns: a record of type 6 is appended at recordCount at
                    // the first point's world position, active (field 5 = 1) with its facing
                    // sequence, and its line value uses boostSpeed for directions 0 and 1 and
                    // defaultSlope otherwise.
                    if (runner == 0) {
                        trackTable[j][k + k1 * pathStride + 2] = 1;
                        trackTable[j][k + k1 * pathStride + 3] = BattleField.recordCount;
                        trackTable[j][k + k1 * pathStride + 4] = getEnemySprite(ptH);
                        trackTable[j][k + k1 * pathStride + 5] = 0;
                        int slope = BattleField.defaultSlope;
                        if (trackTable[j][k + k1 * pathStride + 4] == 0
                                || trackTable[j][k + k1 * pathStride + 4] == 1) {
                            slope = BattleField.boostSpeed;
                        }
                        trackTable[j][k + k1 * pathStride + 6] = engine.intercept(
                                ptX + baseX, ptY + baseY, slope);
                        BattleField.extraRecords[BattleField.recordCount][0] = 6;
                        BattleField.extraRecords[BattleField.recordCount][1] = ptX + baseX;
                        BattleField.extraRecords[BattleField.recordCount][2] = ptY + baseY;
                        BattleField.extraRecords[BattleField.recordCount][3] = getEnemyDirection(
                                trackTable[j][k + k1 * pathStride + 4]);
                        BattleField.extraRecords[BattleField.recordCount][4] = 0;
                        BattleField.extraRecords[BattleField.recordCount][5] = 1;
                        BattleField.extraRecords[BattleField.recordCount][6] = 0;
                        BattleField.extraRecords[BattleField.recordCount][7] = -1;
                        BattleField.recordCount++;
                    } else if (runner >= 0 && runner < trackTable[j][0]) {
                        int targetX = trackTable[j][4 * runner + 0 + i2] + baseX;
                        int targetY = trackTable[j][4 * runner + 1 + i2] + baseY;
                        int runnerIdx = trackTable[j][k + k1 * pathStride + 3];
                        int curX = BattleField.extraRecords[runnerIdx][1];
                        int curY = BattleField.extraRecords[runnerIdx][2];
                        if (k2 == 1) {
                            if (trackTable[j][k + k1 * pathStride + 4] == 1) {
                                // Direction 1 in boundaryMode 0: x grows by scrollStep until
                                // within 6 px of the target, then the runner snaps onto the point,
                                // takes that point's direction and advances; with step 5 from x
                                // 100 to a target at 118 it moves to 105, 110, 115 and snaps to
                                // 118.
                                if (BattleField.boundaryMode == 0) {
                                    if (targetX >= curX + 6) {
                                        BattleField.extraRecords[runnerIdx][1] += scrollStep;
                                    } else {
                                        trackTable[j][k + k1 * pathStride + 4] = getEnemySprite(ptH);
                                        BattleField.extraRecords[runnerIdx][3] = getEnemyDirection(
                                                trackTable[j][k + k1 * pathStride + 4]);
                                        int newX = trackTable[j][4 * runner + 0 + i2] + baseX;
                                        int newY = trackTable[j][4 * runner + 1 + i2] + baseY;
                                        BattleField.extraRecords[runnerIdx][1] = newX;
                                        BattleField.extraRecords[runnerIdx][2] = newY;
                                        runner++;
                                        trackTable[j][k + k1 * pathStride + 2] = runner;
                                    }
                                } else {
                                    // In the sloped mode the runner steps x by scrollStep and
                                    // engine.interpolate gives y on the stored boostSpeed line; it
                                    // snaps once the target is within 12 px in x, and the line
                                    // value is recomputed for the next leg.
                                    int oldX = BattleField.extraRecords[runnerIdx][1];
                                    int oldY = BattleField.extraRecords[runnerIdx][2];
                                    int slope = trackTable[j][k + k1 * pathStride + 6];
                                    int newX = oldX + scrollStep;
                                    int newY = engine.interpolate(newX, oldY, BattleField.boostSpeed, slope);
                                    BattleField.extraRecords[runnerIdx][1] = newX;
                                    BattleField.extraRecords[runnerIdx][2] = newY;
                                    if (targetX <= curX + 12) {
                                        trackTable[j][k + k1 * pathStride + 4] = getEnemySprite(ptH);
                                        BattleField.extraRecords[runnerIdx][3] = getEnemyDirection(
                                                trackTable[j][k + k1 * pathStride + 4]);
                                        int nextX = trackTable[j][4 * runner + 0 + i2] + baseX;
                                        int nextY = trackTable[j][4 * runner + 1 + i2] + baseY;
                                        int s = BattleField.defaultSlope;
                                        if (trackTable[j][k + k1 * pathStride + 4] == 0
                                                || trackTable[j][k + k1 * pathStride + 4] == 1) {
                                            s = BattleField.boostSpeed;
                                        }
                                        trackTable[j][k + k1 * pathStride + 6] = engine.intercept(
                                                nextX, nextY, s);
                                        BattleField.extraRecords[runnerIdx][1] = nextX;
                                        BattleField.extraRecords[runnerIdx][2] = nextY;
                                        runner++;
                                        trackTable[j][k + k1 * pathStride + 2] = runner;
                                    }
                                }
                            } else if (trackTable[j][k + k1 * pathStride + 4] == 0) {
                                // Direction 0 is the leftward counterpart, ending within 6 px, or
                                // in the sloped mode once the target x is reached.
                                if (BattleField.boundaryMode == 0) {
                                    if (targetX <= curX - 6) {
                                        BattleField.extraRecords[runnerIdx][1] -= scrollStep;
                                    } else {
                                        trackTable[j][k + k1 * pathStride + 4] = getEnemySprite(ptH);
                                        BattleField.extraRecords[runnerIdx][3] = getEnemyDirection(
                                                trackTable[j][k + k1 * pathStride + 4]);
                                        int newX = trackTable[j][4 * runner + 0 + i2] + baseX;
                                        int newY = trackTable[j][4 * runner + 1 + i2] + baseY;
                                        BattleField.extraRecords[runnerIdx][1] = newX;
                                        BattleField.extraRecords[runnerIdx][2] = newY;
                                        runner++;
                                        trackTable[j][k + k1 * pathStride + 2] = runner;
                                    }
                                } else {
                                    int oldX = BattleField.extraRecords[runnerIdx][1];
                                    int oldY = BattleField.extraRecords[runnerIdx][2];
                                    int slope = trackTable[j][k + k1 * pathStride + 6];
                                    int newX = oldX - scrollStep;
                                    int newY = engine.interpolate(newX, oldY, BattleField.boostSpeed, slope);
                                    BattleField.extraRecords[runnerIdx][1] = newX;
                                    BattleField.extraRecords[runnerIdx][2] = newY;
                                    if (targetX >= curX) {
                                        trackTable[j][k + k1 * pathStride + 4] = getEnemySprite(ptH);
                                        BattleField.extraRecords[runnerIdx][3] = getEnemyDirection(
                                                trackTable[j][k + k1 * pathStride + 4]);
                                        int nextX = trackTable[j][4 * runner + 0 + i2] + baseX;
                                        int nextY = trackTable[j][4 * runner + 1 + i2] + baseY;
                                        int s = BattleField.defaultSlope;
                                        if (trackTable[j][k + k1 * pathStride + 4] == 0
                                                || trackTable[j][k + k1 * pathStride + 4] == 1) {
                                            s = BattleField.boostSpeed;
                                        }
                                        trackTable[j][k + k1 * pathStride + 6] = engine.intercept(
                                                nextX, nextY, s);
                                        BattleField.extraRecords[runnerIdx][1] = nextX;
                                        BattleField.extraRecords[runnerIdx][2] = nextY;
                                        runner++;
                                        trackTable[j][k + k1 * pathStride + 2] = runner;
                                    }
                                }
                            } else if (trackTable[j][k + k1 * pathStride + 4] == 2) {
                                // Direction 2 moves up in y in boundaryMode 0; in the sloped mode
                                // it steps x forward along the defaultSlope line.
                                if (BattleField.boundaryMode == 0) {
                                    if (targetY <= curY - 6) {
                                        BattleField.extraRecords[runnerIdx][2] -= scrollStep;
                                    } else {
                                        trackTable[j][k + k1 * pathStride + 4] = getEnemySprite(ptH);
                                        BattleField.extraRecords[runnerIdx][3] = getEnemyDirection(
                                                trackTable[j][k + k1 * pathStride + 4]);
                                        int newX = trackTable[j][4 * runner + 0 + i2] + baseX;
                                        int newY = trackTable[j][4 * runner + 1 + i2] + baseY;
                                        BattleField.extraRecords[runnerIdx][1] = newX;
                                        BattleField.extraRecords[runnerIdx][2] = newY;
                                        runner++;
                                        trackTable[j][k + k1 * pathStride + 2] = runner;
                                    }
                                } else {
                                    int oldX = BattleField.extraRecords[runnerIdx][1];
                                    int oldY = BattleField.extraRecords[runnerIdx][2];
                                    int slope = trackTable[j][k + k1 * pathStride + 6];
                                    int newX = oldX + scrollStep;
                                    int newY = engine.interpolate(newX, oldY, BattleField.defaultSlope, slope);
                                    BattleField.extraRecords[runnerIdx][1] = newX;
                                    BattleField.extraRecords[runnerIdx][2] = newY;
                                    if (targetX <= curX + 12) {
                                        trackTable[j][k + k1 * pathStride + 4] = getEnemySprite(ptH);
                                        BattleField.extraRecords[runnerIdx][3] = getEnemyDirection(
                                                trackTable[j][k + k1 * pathStride + 4]);
                                        int nextX = trackTable[j][4 * runner + 0 + i2] + baseX;
                                        int nextY = trackTable[j][4 * runner + 1 + i2] + baseY;
                                        int s = BattleField.defaultSlope;
                                        if (trackTable[j][k + k1 * pathStride + 4] == 0
                                                || trackTable[j][k + k1 * pathStride + 4] == 1) {
                                            s = BattleField.boostSpeed;
                                        }
                                        trackTable[j][k + k1 * pathStride + 6] = engine.intercept(
                                                nextX, nextY, s);
                                        BattleField.extraRecords[runnerIdx][1] = nextX;
                                        BattleField.extraRecords[runnerIdx][2] = nextY;
                                        runner++;
                                        trackTable[j][k + k1 * pathStride + 2] = runner;
                                    }
                                }
                            } else if (trackTable[j][k + k1 * pathStride + 4] == 3) {
                                // Direction 3 moves down in y, stepping before the check, so it
                                // snaps once within 6 px; in the sloped mode it steps x back along
                                // the defaultSlope line.
                                if (BattleField.boundaryMode == 0) {
                                    BattleField.extraRecords[runnerIdx][2] += scrollStep;
                                    if (targetY <= curY + 6) {
                                        trackTable[j][k + k1 * pathStride + 4] = getEnemySprite(ptH);
                                        BattleField.extraRecords[runnerIdx][3] = getEnemyDirection(
                                                trackTable[j][k + k1 * pathStride + 4]);
                                        int newX = trackTable[j][4 * runner + 0 + i2] + baseX;
                                        int newY = trackTable[j][4 * runner + 1 + i2] + baseY;
                                        BattleField.extraRecords[runnerIdx][1] = newX;
                                        BattleField.extraRecords[runnerIdx][2] = newY;
                                        runner++;
                                        trackTable[j][k + k1 * pathStride + 2] = runner;
                                    }
                                } else {
                                    int oldX = BattleField.extraRecords[runnerIdx][1];
                                    int oldY = BattleField.extraRecords[runnerIdx][2];
                                    int slope = trackTable[j][k + k1 * pathStride + 6];
                                    int newX = oldX - scrollStep;
                                    int newY = engine.interpolate(newX, oldY, BattleField.defaultSlope, slope);
                                    BattleField.extraRecords[runnerIdx][1] = newX;
                                    BattleField.extraRecords[runnerIdx][2] = newY;
                                    if (targetX >= curX - scrollStep) {
                                        trackTable[j][k + k1 * pathStride + 4] = getEnemySprite(ptH);
                                        BattleField.extraRecords[runnerIdx][3] = getEnemyDirection(
                                                trackTable[j][k + k1 * pathStride + 4]);
                                        int nextX = trackTable[j][4 * runner + 0 + i2] + baseX;
                                        int nextY = trackTable[j][4 * runner + 1 + i2] + baseY;
                                        int s = BattleField.defaultSlope;
                                        if (trackTable[j][k + k1 * pathStride + 4] == 0
                                                || trackTable[j][k + k1 * pathStride + 4] == 1) {
                                            s = BattleField.boostSpeed;
                                        }
                                        trackTable[j][k + k1 * pathStride + 6] = engine.intercept(
                                                nextX, nextY, s);
                                        BattleField.extraRecords[runnerIdx][1] = nextX;
                                        BattleField.extraRecords[runnerIdx][2] = nextY;
                                        runner++;
                                        trackTable[j][k + k1 * pathStride + 2] = runner;
                                    }
                                }
                            }
                            // Runner 0's step count adds another runner every fourth step, up to
                            // two, so the runners follow each other four steps apart.
                            if (k1 == 0) {
                                trackTable[j][k + k1 * pathStride + 5]++;
                                if (trackTable[j][k + k1 * pathStride + 5] % 4 == 0
                                        && trackTable[j][k + 1] < 2) {
                                    trackTable[j][k + 1]++;
                                }
                            }
                        }
                    } else if (runner == trackTable[j][0]) {
                        // After the last point the runner is retired once, its index passing the
                        // count, and its record's field 6 set to -1. Records sharing the track's
                        // link id then switch: types 45 to 51 and 59 to 65 +7, 73 +1, 75 to 77 +3,
                        // 81 to 87 and 95 to 101 +7, with their sprite sequences updated to match.
                        runner++;
                        trackTable[j][k + k1 * pathStride + 2] = runner;
                        BattleField.extraRecords[trackTable[j][k + k1 * pathStride + 3]][6] = -1;
                        for (int idx = 0; idx < BattleField.recordCount; idx++) {
                            switch (BattleField.extraRecords[idx][3]) {
                                case 45:
                                case 46:
                                case 47:
                                case 48:
                                case 49:
                                case 50:
                                case 51:
                                case 59:
                                case 60:
                                case 61:
                                case 62:
                                case 63:
                                case 64:
                                case 65:
                                    if (BattleField.extraRecords[idx][7] == trackTable[j][3]) {
                                        BattleField.extraRecords[idx][3] += 7;
                                        engine.sprites[0][BattleField.baseSpriteCount + BattleField.spawnCount + idx]
                                                .setSequence(BattleField.extraRecords[idx][3]);
                                    }
                                    break;
                                case 73:
                                    if (BattleField.extraRecords[idx][7] == trackTable[j][3]) {
                                        BattleField.extraRecords[idx][3]++;
                                        engine.sprites[0][BattleField.baseSpriteCount + BattleField.spawnCount + idx]
                                                .setSequence(BattleField.extraRecords[idx][3]);
                                    }
                                    break;
                                case 75:
                                case 76:
                                case 77:
                                    if (BattleField.extraRecords[idx][7] == trackTable[j][3]) {
                                        BattleField.extraRecords[idx][3] += 3;
                                        engine.sprites[0][BattleField.baseSpriteCount + BattleField.spawnCount + idx]
                                                .setSequence(BattleField.extraRecords[idx][3]);
                                    }
                                    break;
                                default:
                                    break;
                            }
                            if ((BattleField.extraRecords[idx][3] >= 81 && BattleField.extraRecords[idx][3] <= 87
                                    || BattleField.extraRecords[idx][3] >= 95
                                            && BattleField.extraRecords[idx][3] <= 101)
                                    && BattleField.extraRecords[idx][7] == trackTable[j][3]) {
                                BattleField.extraRecords[idx][3] += 7;
                                engine.sprites[0][BattleField.baseSpriteCount + BattleField.spawnCount + idx]
                                        .setSequence(BattleField.extraRecords[idx][3]);
                            }
                            // The link's track records get field 6 = -1 only when the third runner
                            // (k1 == 2) finishes.
                            if (BattleField.extraRecords[idx][3] >= 669
                                    && BattleField.extraRecords[idx][3] <= 747
                                    && BattleField.extraRecords[idx][7] == trackTable[j][3]
                                    && k1 == 2) {
                                BattleField.extraRecords[idx][6] = -1;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Bouncer: frames below 60 act as kind 1 and frames from 60 as kind 2. The unit is located by
     * its two line values, and box 3 gives the Db span deciding whether it meets the face (inside
     * the span), the far side (beyond it) or the near side (before it).
     */
    public void checkBounce(int[] record, int index, int unit) {
        int frame = engine.sprites[0][index].getFrame();
        int i2 = 1;
        if (frame >= 60) {
            i2 = 2;
        }
        int i3 = record[1];
        int i4 = record[2];
        int i5 = BattleField.entityState[unit][7];
        int i6 = BattleField.entityState[unit][8];
        int unitDb = engine.intercept(i5, i6, BattleField.defaultSlope);
        int unitDa = engine.intercept(i5, i6, BattleField.boostSpeed);
        if (engine.isPointInBoxFrame(frame, i3, i4, unitDb, unitDa)) {
            int[] box = new int[5];
            engine.animations[0].fillFrames(frame, 0, box, 3);
            int i7 = box[0];
            int i8 = box[1];
            int i9 = box[2];
            int i10 = box[3];
            int lowDb = engine.intercept(i3 + i7, i4 + i8, BattleField.defaultSlope);
            int highDb = engine.intercept(i3 + i7 + i9, i4 + i8 + i10, BattleField.defaultSlope);
            // On the face, a line through box 1's corners is tested against hit points 6 to 11 and
            // 0. Kind 1 launches on a point on side 1 left of box 2's right edge: state 10,
            // adjusted sequence 89, field 6 = 10 for frames up to 55 and 5 above. Kind 2 launches
            // on points inside box 2's x span from the third scanned on: state 11, sequence 94,
            // field 6 = -10.
            if (unitDb >= lowDb && unitDb <= highDb) {
                engine.animations[0].fillFrames(frame, 0, box, 1);
                int i11 = box[0];
                int i12 = box[1];
                int i13 = box[2];
                int i14 = box[3];
                int i15 = i3 + i11;
                int i16 = i4 + i12;
                int i17 = i3 + i11 + i13;
                int i18 = i4 + i12 + i14;
                engine.animations[0].fillFrames(frame, 0, box, 2);
                int i19 = box[0];
                int i20 = box[1];
                int i21 = box[2];
                int i22 = box[3];
                int i23 = i3 + i19 + i21;
                int i24 = i3 + i19;
                int line = engine.lineSlope(i15, i16, i17, i18);
                int i25 = 7;
                int i26 = 6;
                for (int i27 = i26; i27 < i25 + i26; i27++) {
                    int i28 = i27 < 12 ? i27 : i27 - 12;
                    int i29 = BattleField.hitBoxes[i28][0];
                    int i30 = BattleField.hitBoxes[i28][1];
                    int i31 = i23 - BattleField.cameraX;
                    if (i2 == 1) {
                        if (engine.sideOfLine(line, i15, i16, i17, i18, i29 + BattleField.cameraX, i30 + BattleField.cameraY) == 1 && i31 > i29) {
                            BattleField.entityState[unit][4] = 10;
                            BattleField.entityState[unit][0] = engine.computeHeightAdjust(unit, 89);
                            BattleField.entityState[unit][3] = -1;
                            engine.sprites[1 + BattleField.entityState[unit][16]][unit].setSequence(BattleField.entityState[unit][0]);
                            BattleField.entityState[unit][6] = frame <= 55 ? 10 : 5;
                        }
                    } else if (i2 == 2 && i31 > i29 && i24 - BattleField.cameraX < i29 && i27 >= i26 + 2) {
                        BattleField.entityState[unit][4] = 11;
                        BattleField.entityState[unit][0] = engine.computeHeightAdjust(unit, 94);
                        BattleField.entityState[unit][3] = -1;
                        engine.sprites[1 + BattleField.entityState[unit][16]][unit].setSequence(BattleField.entityState[unit][0]);
                        BattleField.entityState[unit][6] = -10;
                    }
                }
                return;
            }
            // Beyond the span box 2's diagonal is used, the other diagonal for frames 58 to 61; a
            // point inside its x span on side 1 returns the unit to state 1 with
            // engine.bounceSpeed applied to field 5.
            if (unitDb > lowDb && unitDb > highDb) {
                engine.animations[0].fillFrames(frame, 0, box, 2);
                int i11 = box[0];
                int i12 = box[1];
                int i13 = box[2];
                int i14 = box[3];
                int i15 = i3 + i11;
                int i16 = i4 + i12 + i14;
                int i17 = i3 + i11 + i13;
                int i18 = i4 + i12;
                int i19 = i3 + i11 - BattleField.cameraX;
                int i20 = i3 + i11 + i13 - BattleField.cameraX;
                if (frame >= 58 && frame <= 61) {
                    i15 = i3 + i11;
                    i16 = i4 + i12;
                    i17 = i3 + i11 + i13;
                    i18 = i4 + i12 + i14;
                }
                int line = engine.lineSlope(i15, i16, i17, i18);
                int i21 = 7;
                int i22 = 6;
                for (int i23 = i22; i23 < i21 + i22; i23++) {
                    int i24 = i23 < 12 ? i23 : i23 - 12;
                    int i25 = BattleField.hitBoxes[i24][0];
                    int i26 = BattleField.hitBoxes[i24][1];
                    if (i25 >= i19 && i25 <= i20 && engine.sideOfLine(line, i15, i16, i17, i18, i25 + BattleField.cameraX, i26 + BattleField.cameraY) == 1) {
                        BattleField.entityState[unit][4] = 1;
                        BattleField.entityState[unit][3] = 1;
                        BattleField.entityState[unit][5] = engine.bounceSpeed(BattleField.entityState[unit][5]);
                    }
                }
                return;
            }
            // Before the span box 4's diagonal and points 9, 10, 11 and 0 are used; a point on
            // side 0 reverses field 5, e.g. 6 becomes -6, or sets -4 when it was 0.
            if (unitDb < lowDb) {
                engine.animations[0].fillFrames(frame, 0, box, 4);
                int i11 = box[0];
                int i12 = box[1];
                int i13 = box[2];
                int i14 = box[3];
                int i15 = i3 + i11;
                int i16 = i4 + i12 + i14;
                int i17 = i3 + i11 + i13;
                int i18 = i4 + i12;
                int i19 = i3 + i11 - BattleField.cameraX;
                int i20 = i3 + i11 + i13 - BattleField.cameraX;
                if (frame >= 58 && frame <= 61) {
                    i15 = i3 + i11;
                    i16 = i4 + i12;
                    i17 = i3 + i11 + i13;
                    i18 = i4 + i12 + i14;
                }
                int line = engine.lineSlope(i15, i16, i17, i18);
                int i21 = 4;
                int i22 = 9;
                for (int i23 = i22; i23 < i21 + i22; i23++) {
                    int i24 = i23 < 12 ? i23 : i23 - 12;
                    int i25 = BattleField.hitBoxes[i24][0];
                    int i26 = BattleField.hitBoxes[i24][1];
                    if (i25 >= i19 && i25 <= i20 && engine.sideOfLine(line, i15, i16, i17, i18, i25 + BattleField.cameraX, i26 + BattleField.cameraY) == 0) {
                        BattleField.entityState[unit][4] = 1;
                        BattleField.entityState[unit][3] = 1;
                        if (BattleField.entityState[unit][5] > 0) {
                            BattleField.entityState[unit][5] = -BattleField.entityState[unit][5];
                        } else if (BattleField.entityState[unit][5] == 0) {
                            BattleField.entityState[unit][5] = -4;
                        }
                    }
                }
                return;
            }
        }
    }

    /**
     * Bonus pickup: the first of hit points 0 to 13 strictly inside box 0 resets the unit, counts
     * a bonus, turns the record into type 9 with its sprite and makes the result true. The centre
     * form cancels out: left and top are exact and the right edge is left + 2 * (width / 2), so
     * width 5 gives left + 4.
     */
    public boolean checkBonus(int[] record, int index, int unit) {
        boolean flag = false;
        int frame = engine.sprites[0][BattleField.baseSpriteCount + BattleField.spawnCount + index].getFrame();
        int i2 = record[1];
        int i3 = record[2];
        int[] box = new int[5];
        engine.animations[0].fillFrames(frame, 0, box, 0);
        int i4 = box[0];
        int i5 = box[1];
        int i6 = box[2];
        int i7 = box[3];
        int i8 = i2 + i4;
        int i9 = i3 + i5;
        int i10 = i8 + i6 / 2;
        int i11 = i9 + i7 / 2;
        int i12 = 0;
        while (i12 < 14) {
            int i13 = i12 < 14 ? i12 : i12 - 14;
            int i14 = BattleField.hitBoxes[i13][0];
            int i15 = BattleField.hitBoxes[i13][1];
            if (i14 <= i10 - i6 / 2 - BattleField.cameraX || i14 >= i10 + i6 / 2 - BattleField.cameraX
                    || i15 <= i11 - i7 / 2 - BattleField.cameraY || i15 >= i11 + i7 / 2 - BattleField.cameraY) {
                i12++;
                continue;
            }
            engine.resetUnit(unit, 0);
            flag = true;
            BattleField.bonusCount++;
            BattleField.extraRecords[index][3] = 9;
            engine.sprites[0][BattleField.baseSpriteCount + BattleField.spawnCount + index].setSequence(BattleField.extraRecords[index][3]);
            break;
        }
        return flag;
    }

    public void checkBarrier(int[] record, int index, int unit) {
        int i2 = record[3];
        int i3 = record[1];
        int i4 = record[2];
        int i5 = record[4];
        int[] box = new int[5];
        engine.animations[0].fillFrames(i2, 0, box, 0);
        int i6 = box[0];
        int i7 = box[1];
        int i8 = box[2];
        int i9 = box[3];
        int i12 = i3 + i6;
        int i13 = i4 + i7;
        if (BattleField.boundaryMode == 0) {
            int[] sides = new int[4];
            int i14 = 0;
            int i16 = BattleField.entityState[unit][8];
            for (int i17 = 0; i17 < 14; i17++) {
                int i18 = i17 < 14 ? i17 : i17 - 14;
                int i19 = BattleField.hitBoxes[i18][0];
                int i20 = BattleField.hitBoxes[i18][1];
                boolean hit = engine.isPointInBox(i12 - BattleField.cameraX, i13 - BattleField.cameraY, i8, i9, i19, i20);
                if (i18 % 3 == 0 && i18 < 12 && hit && BattleField.entityState[unit][16] != engine.findIndex(i5)) {
                    if (i18 == 3) {
                        sides[i14] = 3;
                        i14++;
                        if (BattleField.entityState[unit][0] != engine.computeHeightAdjust(unit, 85)) {
                            BattleField.entityState[unit][0] = engine.computeHeightAdjust(unit, 85);
                            engine.sprites[1 + BattleField.entityState[unit][16]][unit].setSequence(BattleField.entityState[unit][0]);
                        }
                        BattleField.entityState[unit][6] = 0;
                        BattleField.entityState[unit][8] += i13 - BattleField.cameraY + i9 - i20 + 1;
                    } else if (i18 == 9) {
                        sides[i14] = 9;
                        i14++;
                        if (BattleField.entityState[unit][0] != engine.computeHeightAdjust(unit, 90)) {
                            BattleField.entityState[unit][0] = engine.computeHeightAdjust(unit, 90);
                            engine.sprites[1 + BattleField.entityState[unit][16]][unit].setSequence(BattleField.entityState[unit][0]);
                        }
                        BattleField.entityState[unit][6] = 0;
                        BattleField.entityState[unit][8] -= i20 - (i13 - BattleField.cameraY - 1);
                    } else if (i18 == 6) {
                        sides[i14] = 6;
                        i14++;
                        if (BattleField.entityState[unit][0] != engine.computeHeightAdjust(unit, 75)) {
                            BattleField.entityState[unit][0] = engine.computeHeightAdjust(unit, 75);
                            engine.sprites[1 + BattleField.entityState[unit][16]][unit].setSequence(BattleField.entityState[unit][0]);
                        }
                        BattleField.entityState[unit][5] = 0;
                        BattleField.entityState[unit][7] += i12 - BattleField.cameraX + i8 - i19 + 1;
                    } else if (i18 == 0) {
                        sides[i14] = 0;
                        i14++;
                        if (BattleField.entityState[unit][0] != engine.computeHeightAdjust(unit, 80)) {
                            BattleField.entityState[unit][0] = engine.computeHeightAdjust(unit, 80);
                            engine.sprites[1 + BattleField.entityState[unit][16]][unit].setSequence(BattleField.entityState[unit][0]);
                        }
                        BattleField.entityState[unit][5] = 0;
                        BattleField.entityState[unit][7] += i12 - BattleField.cameraX - 1 - i19;
                    }
                }
            }
            if (i14 > 1) {
                for (int i17 = 0; i17 < 10; i17 += 3) {
                    if (containsType(i17, i14, sides)) {
                        if (BattleField.entityState[unit][16] != engine.findIndex(i5) && i17 == 3) {
                            BattleField.entityState[unit][8] = i16;
                            BattleField.entityState[unit][7] += i12 - BattleField.cameraX - 1 - BattleField.hitBoxes[0][0];
                            BattleField.entityState[unit][5] = -10;
                        }
                        i17 = 10;
                    }
                }
                return;
            }
            return;
        }
    }

    public boolean containsType(int i, int j, int ai[]) {
        boolean flag = false;
        int k = 9;
        if (i == 0) {
            k = 6;
        }
        for (int l = 0; l < j; l++) {
            if ((i == 0 || i == 3) && k == ai[l]) {
                flag = true;
            }
        }

        return flag;
    }

    public void checkColorChanger(int[] record, int index, int unit) {
        int frame = engine.sprites[0][BattleField.baseSpriteCount + BattleField.spawnCount + index].getFrame();
        int i2 = record[1];
        int i3 = record[2];
        int i4 = record[4];
        int i5 = 40;
        int i6 = BattleField.entityState[unit][7] - BattleField.cameraX;
        int i7 = BattleField.entityState[unit][8] - BattleField.cameraY;
        int[] box = new int[5];
        engine.animations[0].fillFrames(frame, 0, box, 0);
        int i8 = box[0];
        int i9 = box[1];
        int i10 = box[2];
        int i11 = box[3];
        int i12 = i2 - BattleField.cameraX + i8;
        int i13 = i3 - BattleField.cameraY + i9;
        int i14 = i2 + i8 - i5 - BattleField.cameraX;
        int i15 = i3 + i9 - i5 - BattleField.cameraY;
        if (engine.isPointInBox(i14, i15, i10 + (i5 << 1), i11 + (i5 << 1), i6, i7)) {
            int i28 = BattleField.hitBoxes[4][0];
            int i29 = BattleField.hitBoxes[4][1];
            int i30 = BattleField.hitBoxes[2][0] - BattleField.hitBoxes[4][0];
            int i31 = BattleField.hitBoxes[8][1] - BattleField.hitBoxes[4][1];
            int i32 = BattleField.hitBoxes[5][0];
            int i33 = BattleField.hitBoxes[1][1];
            int i34 = BattleField.hitBoxes[1][0] - BattleField.hitBoxes[5][0];
            int i35 = BattleField.hitBoxes[11][1] - BattleField.hitBoxes[1][1];
            int i36 = BattleField.hitBoxes[6][0];
            int i37 = BattleField.hitBoxes[6][1];
            int i38 = BattleField.hitBoxes[0][0] - BattleField.hitBoxes[6][0];
            if (GameScreen.rectsOverlap(i28, i29, i30, i31, i12, i13, i10, i11)
                    || GameScreen.rectsOverlap(i32, i33, i34, i35, i12, i13, i10, i11)
                    || GameScreen.rectsOverlap(i36, i37, i38, 1, i12, i13, i10, i11)) {
                if (engine.findIndex(i4) != BattleField.entityState[unit][16]) {
                    engine.audio.playSound(9);
                    BattleField.entityState[unit][16] = engine.findIndex(i4);
                    BattleField.entityState[unit][0] = engine.computeHeightAdjust(unit, BattleField.boundaryMode == 0 ? 5 : 5);
                    engine.sprites[1 + BattleField.entityState[unit][16]][unit].setSequence(BattleField.entityState[unit][0]);
                    if (record[3] >= 17 && record[3] < 24) {
                        BattleField.extraRecords[index][7] = unit;
                        BattleField.extraRecords[index][3] = record[3] + 7;
                        engine.sprites[0][BattleField.baseSpriteCount + BattleField.spawnCount + index].setSequence(BattleField.extraRecords[index][3]);
                    }
                }
            } else if (BattleField.extraRecords[index][7] == unit && record[3] >= 24 && record[3] < 31) {
                BattleField.extraRecords[index][3] = record[3] - 7;
                engine.sprites[0][BattleField.baseSpriteCount + BattleField.spawnCount + index].setSequence(BattleField.extraRecords[index][3]);
            } else if (record[3] >= 24 && record[3] < 31) {
                engine.demoteSprites();
            }
        }
    }

    public boolean checkGoal(int[] record, int index, int unit) {
        int i1 = record[3];
        int i2 = record[1];
        int i3 = record[2];
        int i4 = record[4];
        boolean flag = false;
        int[] box = new int[5];
        engine.animations[0].fillFrames(i1, 0, box, 0);
        int i5 = box[0];
        int i6 = box[1];
        int i7 = box[2];
        int i8 = box[3];
        int i9 = BattleField.entityState[unit][7];
        int i10 = BattleField.entityState[unit][8];
        int i11 = i2 + i5;
        int i12 = i3 + i6;
        int i13 = i2 + i5 + i7;
        int i14 = i3 + i6;
        if (BattleField.boundaryMode == 0) {
            for (int i15 = 0; i15 < 14; i15++) {
                int i16 = i15 < 14 ? i15 : i15 - 14;
                if (GameScreen.rectsOverlap(BattleField.hitBoxes[i16][0], BattleField.hitBoxes[i16][1], 1, 1, i11 - BattleField.cameraX, i12 - BattleField.cameraY, i7, i8) && BattleField.entityState[unit][16] == engine.findIndex(i4)) {
                    flag = true;
                    i15 = 14;
                    dropX = i11 + i7 / 2;
                    dropY = i12 + i8 / 2 - 20;
                }
            }

        } else {
            int startDb = engine.intercept(i11, i12, BattleField.defaultSlope);
            int startDa = engine.intercept(i11, i12, BattleField.boostSpeed);
            int endDb = engine.intercept(i13, i14, BattleField.defaultSlope);
            int endDa = engine.intercept(i13, i14, BattleField.boostSpeed);
            int unitDb = engine.intercept(i9, i10, BattleField.defaultSlope);
            int unitDa = engine.intercept(i9, i10, BattleField.boostSpeed);
            if (unitDb > startDb && unitDb < endDb && unitDa < startDa && unitDa > endDa && BattleField.entityState[unit][16] == engine.findIndex(i4)) {
                flag = true;
                dropX = i11 + i7 / 2;
                dropY = i12 - i8;
            }
        }
        if (flag) {
            int l6 = 0;
            int l7 = 0;
            if (engine.linkedCount < enemyCount) {
                engine.linkedUnits[engine.linkedCount] = unit;
            }
            boolean flag1 = false;
            for (int i8b = 0; i8b < engine.linkedCount; i8b++) {
                if (BattleField.entityState[unit][16] == BattleField.entityState[engine.linkedUnits[i8b]][16]) {
                    flag1 = true;
                    i8b = engine.linkedCount;
                }
            }

            if (!flag1) {
                engine.linkedCount++;
            }
            if (engine.linkedCount == enemyCount) {
                // every team reached its goal: gather the remaining units into the linked ones
                engine.unitsMerged = true;
                for (int j8 = 0; j8 < 15; j8++) {
                    boolean flag2 = false;
                    for (int j9 = 0; j9 < engine.linkedUnits.length; j9++) {
                        if (engine.linkedUnits[j9] == j8) {
                            flag2 = true;
                            j9 = engine.linkedUnits.length - 1;
                        }
                    }

                    if (!flag2 && BattleField.entityState[j8][10] > 0 && BattleField.entityState[j8][4] != 13 && BattleField.entityState[j8][4] != 14 && BattleField.entityState[j8][4] != 2 && BattleField.entityState[j8][4] != 3) {
                        l6 += BattleField.entityState[j8][17];
                        l7 += BattleField.entityState[j8][10];
                        BattleField.entityState[j8][10] = 0;
                        BattleField.entityState[j8][17] = 0;
                    }
                }

                boolean flag3 = false;
                for (int j10 = 0; j10 < engine.linkedUnits.length; j10++) {
                    for (int k10 = 0; k10 < enemyTypes.length; k10++) {
                        if (BattleField.entityState[engine.linkedUnits[j10]][16] == engine.findIndex(enemyTypes[k10])) {
                            if (BattleField.boundaryMode == 0) {
                                BattleField.entityState[engine.linkedUnits[j10]][7] = enemyXs[k10] + 16;
                                BattleField.entityState[engine.linkedUnits[j10]][8] = enemyYs[k10] + 28;
                            } else {
                                BattleField.entityState[engine.linkedUnits[j10]][7] = enemyXs[k10] + 32;
                                BattleField.entityState[engine.linkedUnits[j10]][8] = enemyYs[k10] + 15;
                            }
                            if (BattleField.currentLevel == 43 && BattleField.entityState[engine.linkedUnits[j10]][16] == engine.findIndex(2)) {
                                BattleField.activeUnit = engine.linkedUnits[j10];
                            }
                            k10 = enemyTypes.length - 1;
                        }
                    }

                    if (engine.linkedUnits[j10] == BattleField.activeUnit) {
                        flag3 = true;
                    }
                }

                if (BattleField.activeUnit != unit && !flag3) {
                    BattleField.activeUnit = unit;
                }
                BattleField.entityState[BattleField.activeUnit][10] += l7;
                BattleField.entityState[BattleField.activeUnit][17] += l6;
                if (BattleField.entityState[BattleField.activeUnit][10] > 100) {
                    BattleField.entityState[BattleField.activeUnit][10] = 100;
                }
                for (int l10 = 0; l10 < engine.linkedUnits.length; l10++) {
                    BattleField.entityState[engine.linkedUnits[l10]][0] = engine.computeHeightAdjust(engine.linkedUnits[l10], BattleField.boundaryMode == 0 ? 97 : 101);
                    engine.sprites[1 + BattleField.entityState[engine.linkedUnits[l10]][16]][engine.linkedUnits[l10]].setSequence(BattleField.entityState[engine.linkedUnits[l10]][0]);
                    BattleField.entityState[engine.linkedUnits[l10]][4] = 15;
                }
                return flag;
            }
            return flag;
        }
        return flag;
    }

    public void checkRamp(int[] record, int index, int unit) {
        int frame = engine.sprites[0][index].getFrame();
        int i2 = record[1];
        int i3 = record[2];
        int[] box = new int[5];
        engine.animations[0].fillFrames(frame, 0, box, 0);
        int i4 = box[0];
        int i5 = box[1];
        int i6 = box[2];
        int i7 = box[3];
        int i8 = i2 - BattleField.cameraX + i4;
        int i9 = i3 - BattleField.cameraY + i5;
        int i10 = i2 - BattleField.cameraX + i4 + i6;
        int i11 = i3 - BattleField.cameraY + i5 + i7;
        int startDb = engine.intercept(i8, i9, BattleField.defaultSlope);
        int endDb = engine.intercept(i10, i11, BattleField.defaultSlope);
        int i12 = BattleField.entityState[unit][7] - BattleField.cameraX;
        int i13 = BattleField.entityState[unit][8] - BattleField.cameraY;
        int unitDb = engine.intercept(i12, i13, BattleField.defaultSlope);
        if (unitDb <= endDb && unitDb >= startDb) {
            BattleField.scanCount = 4;
            BattleField.scanStart = 0;
            for (int i14 = 0; i14 < BattleField.scanCount; i14++) {
                int i15 = BattleField.scanStart - i14 >= 0 ? BattleField.scanStart - i14 : 12 + (BattleField.scanStart - i14);
                int i16 = BattleField.hitBoxes[i15][0];
                int i17 = BattleField.hitBoxes[i15][1];
                if (engine.isBetween(i8, i10, i16) && engine.isOnSide(0, i8, i9, i16, i17, unit)) {
                    if (BattleField.entityState[unit][4] != 4) {
                        int startDa = engine.intercept(i8, i9, BattleField.boostSpeed);
                        int i18 = BattleField.boostSpeed * i16 / 1000 + startDa + 1;
                        int i19 = (i18 - engine.intercept(i16, i17, BattleField.defaultSlope)) * 1000 / BattleField.defaultSlope;
                        BattleField.entityState[unit][4] = 4;
                        BattleField.entityState[unit][0] = engine.computeHeightAdjust(unit, 20);
                        BattleField.entityState[unit][3] = -1;
                        engine.sprites[1 + BattleField.entityState[unit][16]][unit].setSequence(BattleField.entityState[unit][0]);
                        BattleField.entityState[unit][7] += i19 - i16;
                        BattleField.entityState[unit][8] += i18 - i17;
                        BattleField.entityState[unit][6] = rampSpeed(frame - 36);
                    }
                    break;
                }
            }
        }
        if (frame >= 36 && frame <= 50) {
            engine.animations[0].fillFrames(frame, 0, box, 1);
            int i14 = box[0];
            int i15 = box[1];
            int i16 = box[2];
            int i17 = box[3];
            int i18 = i2 - BattleField.cameraX + i14;
            int i19 = i3 - BattleField.cameraY + i15;
            int i20 = i2 - BattleField.cameraX + i14 + i16;
            int i21 = i3 - BattleField.cameraY + i15 + i17;
            engine.intercept(i18, i19, BattleField.defaultSlope);
            engine.intercept(i20, i21, BattleField.defaultSlope);
            if (engine.isOnSide(3, i18, i19, i12, i13, unit) && engine.isOnSide(2, i20, i21, i12, i13, unit)) {
                BattleField.scanCount = 7;
                BattleField.scanStart = 4;
                for (int scan = BattleField.scanStart; scan < BattleField.scanStart + BattleField.scanCount; scan++) {
                    int i22 = scan < 12 ? scan : scan - 12;
                    int i23 = BattleField.hitBoxes[i22][0];
                    int i24 = BattleField.hitBoxes[i22][1];
                    if (i18 < i23) {
                        int unitDa = engine.intercept(BattleField.entityState[unit][7] - BattleField.cameraX, BattleField.entityState[unit][8] - BattleField.cameraY, BattleField.boostSpeed);
                        int i25 = i20 + 3;
                        int i26 = BattleField.boostSpeed * i25 / 1000 + unitDa;
                        logDebug((new StringBuffer()).append("before X ::").append(BattleField.entityState[unit][7] - BattleField.cameraX).append(" Y ::")
                                .append(BattleField.entityState[unit][8] - BattleField.cameraY).toString());
                        logDebug((new StringBuffer()).append("newX ::").append(i25).append(" newY ::").append(i26).toString());
                        BattleField.entityState[unit][4] = 5;
                        BattleField.entityState[unit][3] = -1;
                        BattleField.entityState[unit][7] = i25 + BattleField.cameraX;
                        BattleField.entityState[unit][8] = i26 + BattleField.cameraY;
                        BattleField.entityState[unit][5] = -6;
                        break;
                    }
                }
            }
        }
        engine.animations[0].fillFrames(frame, 0, box, 2);
        int i14 = box[0];
        int i15 = box[1];
        int i16 = box[2];
        int i17 = box[3];
        int i18 = i2 - BattleField.cameraX + i14;
        int i19 = i3 - BattleField.cameraY + i15;
        int i20 = i2 - BattleField.cameraX + i14 + i16;
        int i21 = i3 - BattleField.cameraY + i15 + i17;
        int farStartDb = engine.intercept(i18, i19, BattleField.defaultSlope);
        int farEndDb = engine.intercept(i20, i21, BattleField.defaultSlope);
        int unitFarDb = engine.intercept(i12, i13, BattleField.defaultSlope);
        if (unitFarDb >= farStartDb && unitFarDb <= farEndDb) {
            BattleField.scanCount = 4;
            BattleField.scanStart = 11;
            for (int i22 = 0; i22 < BattleField.scanCount; i22++) {
                int i23 = BattleField.scanStart - i22 >= 0 ? BattleField.scanStart - i22 : 12 + (BattleField.scanStart - i22);
                int i24 = BattleField.hitBoxes[i23][0];
                int i25 = BattleField.hitBoxes[i23][1];
                if (i24 >= i20) {
                    int edgeDb = engine.intercept(i18, i19, BattleField.defaultSlope);
                    int i26 = BattleField.defaultSlope * i12 / 1000 + edgeDb;
                    int unitDa = engine.intercept(i12, i13, BattleField.boostSpeed);
                    i26--;
                    int i27 = (i26 - unitDa) * 1000 / BattleField.boostSpeed;
                    BattleField.entityState[unit][4] = 6;
                    BattleField.entityState[unit][0] = engine.computeHeightAdjust(unit, 10);
                    BattleField.entityState[unit][3] = -1;
                    BattleField.entityState[unit][9] = 1;
                    engine.sprites[1 + BattleField.entityState[unit][16]][unit].setSequence(BattleField.entityState[unit][0]);
                    BattleField.entityState[unit][7] = i27 + BattleField.cameraX;
                    BattleField.entityState[unit][8] = i26 + BattleField.cameraY;
                    BattleField.entityState[unit][5] = 6;
                    return;
                }
            }
            return;
        }
    }

    public int rampSpeed(int i) {
        if (i == 0) {
            return 0;
        }
        if (i > 0 && i < 8) {
            return 8 - i;
        }
        return 0;
    }

    public void paintArrowIcon(Graphics graphics, int i, int j, int k) {
        switch (i) {
            case 0:
                engine.arrowFrames.drawFrame(graphics, 2, j, k, 0);
                break;

            case 1:
                engine.arrowFrames.drawFrame(graphics, 3, j, k, 0);
                break;

            case 2:
                if (BattleField.overlayVisible && BattleField.SCREEN == 13) {
                    int l = 0;
                    if (cursorTargetY + 32 - BattleField.cameraY > 225) {
                        l = -150;
                    }
                    engine.arrowFrames.drawFrame(graphics, 8, j, k + l, 0);
                    break;
                }
                engine.arrowFrames.drawFrame(graphics, 4, j, k, 0);
                break;

            case 3:
                if (BattleField.overlayVisible && BattleField.SCREEN == 13) {
                    int i1 = 0;
                    if (cursorTargetY + 32 - BattleField.cameraY > 225) {
                        i1 = -150;
                    }
                    engine.arrowFrames.drawFrame(graphics, 9, j, k + i1, 0);
                    break;
                }
                engine.arrowFrames.drawFrame(graphics, 5, j, k, 0);
                break;

            default:
                break;
        }
    }

    public void logDebug(String s) {
    }
}
