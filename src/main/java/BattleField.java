import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
* the game engine: screen dispatch, saved data and the levels
*/
public class BattleField extends GameScreen implements GameConstants
{
	public static int SCREEN = -1;
	/** line height of the bitmap font */
	public static int lineHeight = 19;
	public static boolean bonusMode;
	public static boolean hasSupport;

	public static int currentLevel;
	public static int gameMusic = 2;
	public static boolean overlayVisible;
	public static boolean levelComplete;
	public static boolean highlightResult;
	public static boolean isPlayerPhase;
	public static int secondsLeft;
	public static int progressPercent;
	public static int bonusCount;
	public static int secondsElapsed;
	public static int hintIndex = -1;
	/**
	 * Hint indexes in a level file must be under 14.
	 */
	public static int[] hintsShown = new int[14];

	public static int boundaryMode;
	public static int defaultSlope = -500;
	public static int boostSpeed = 500;
	public static int mapWidth;
	public static int mapHeight;
	public static int cameraX;
	public static int cameraY;
	public static int activeUnit;
	public static int recordCount;
	public static int baseSpriteCount;
	public static int spawnCount;
	public static int scanStart;
	public static int scanCount;
	public static int[][] entityState;
	public static int[][] extraRecords;
	/**
	 * There are 12 points on the ring plus the centre twice, as hitBoxes(int) fills them.
	 */
	public static int[][] hitBoxes = new int[14][2];
	public static TileMap levelAssets;
	public static Object entityParts;

	public MenuScreen renderer;
	public AudioPlayer2 audio;

	public SpriteFrames[] animations;
	public Sprite[][] sprites;
	public SpriteFrames arrowFrames;
	public int cursorTeam;
	public int screenTimer;

	public byte[][] levelStats;
	public int[][] scoreTable = new int[50][2];
	public int[] bestSecondsLeft;
	public int[] bestScores;
	public int[] fieldOrder = { 0, 1, 2, 3, 4, 5, 6 };
	public int[] linkedUnits = new int[0];
	public int linkedCount;
	public boolean isLocked;
	public boolean isAnimating;
	public boolean unitsMerged;

	private Random random = new Random();
	/** the saved data being read, or null while writing */
	private DataInputStream in;
	private DataOutputStream out;
	private ByteArrayOutputStream buffer;

	public BattleField(Mercury_MeltdownMIDlet midlet)
	{
		renderer = new MenuScreen(this);
		MenuScreen.slotNames = new String[] { " ", " ", " ", "Mercury" };
		initArrays();
		arrowFrames = ResourceLoader.createPairedFrames(12290, 12288);
		audio = new AudioPlayer2(this);
	}

	public void update(Graphics g)
	{
		// A SCREEN with no case paints nothing that frame.
		switch (SCREEN)
		{
		case -1: renderer.updateFadeIn(g); break;
		case 0: renderer.updateLoading(g); break;
		case 1:
		case 2: renderer.updateLanguageList(g); break;
		case 3: renderer.updateTitlePicture(g); break;
		case 4: renderer.updateTitleMenu(g); break;
		case 5: renderer.updateHelp(g); break;
		case 6: renderer.updateOptions(g); break;
		case 7: renderer.updateAudioMenu(g); break;
		case 8: renderer.updateCredits(g); break;
		case 9: renderer.updateAbout(g); break;
		case 10: renderer.updateExitConfirm(g); break;
		case 11: renderer.updateGameMenu(g); break;
		case 12: loadLevel(g); break;
		case 13: play(g); break;
		case 15: renderer.updateResultMenu(g); break;
		case 16: renderer.updateLevelPicker(g); break;
		case 19: renderer.updateGameOverRetry(g); break;
		case 23: renderer.updateStageSelect(g); break;
		case 24: renderer.updateStageSelectAlt(g); break;
		case 30: renderer.updateProfileMenu(g); break;
		case 31: renderer.updateNameEntry(g); break;
		case 32: renderer.updateLoadGame(g); break;
		case 33: renderer.updateNewGameConfirm(g); break;
		case 34: renderer.updateDeleteConfirm(g); break;
		case 36: renderer.updateResetConfirm(g); break;
		case 37: renderer.updateHighScores(g); break;
		case 38: renderer.updateSlotList(g); break;
		case 40: loadPicker(g); break;
		case 41: renderer.updateNewWorld(g); break;
		case 42: renderer.updatePauseMenu(g); break;
		case 43: renderer.updateRestartMenu(g); break;
		case 44: renderer.updateGameOver(g); break;
		case 45: renderer.updateSoundPrompt(g); break;
		case 46: renderer.updateFadeOut(g); break;
		case 47: renderer.updateTrialLock(g); break;
		}
	}

	/** loads the level picker in steps, then shows it */
	private void loadPicker(Graphics g)
	{
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		drawLabel(g, getString(21), 120, 150, Graphics.TOP | Graphics.HCENTER, 0, 0);
		// The picker loads in five calls of 5 each, then opens at 25.
		screenTimer += 5;
		renderer.loadAssets(screenTimer);
		if (screenTimer >= 25)
		{
			screenTimer = 0;
			MenuScreen.menuIndex = 0;
			SCREEN = 16;
			setState(2);
		}
	}

	/** maps the drawn item of a list to its action */
	public int menuAction(int i)
	{
		// On the title menu outside bonus mode, drawn items from 5 up map one higher; item 5 is
		// action 6.
		return SCREEN == 4 && !bonusMode && i >= 5 ? i + 1 : i;
	}

	/** "Yes" on the trial lock: hands over to the SDK, as leaving the game does */
	public void confirmLockedAction()
	{
		scheduleRepaint(0);
		new Timer().schedule(new TimerTask()
		{
			public void run()
			{
				ResourceLoader2.startSession();
				requestState(3);
			}
		}, 500);
	}

	/** the extras of the title menu are full-version content: the trial lock */
	public void runExtraOption()
	{
		renderer.pendingScreen = 4;
		SCREEN = 47;
		setState(3);
	}

	public void runBonusOption()
	{
		runExtraOption();
	}

	public short randomRange(int lo, int hi)
	{
		// The mask keeps the value non-negative, so the result lies in lo..hi. For example lo 3,
		// hi 5 gives 3, 4 or 5.
		return (short) (lo + (random.nextInt() & 0x7fffffff) % (hi - lo + 1));
	}

	/** a new profile's progress */
	public void initArrays()
	{
		levelStats = new byte[50][3];
		bestSecondsLeft = new int[50];
		bestScores = new int[50];
		MenuScreen.unlockedGroup = 0;
		clearFlags();
	}

	public void clearFlags()
	{
		hintsShown = new int[14];
	}

	/** reads (dir 0) or writes (dir 1) the global record: settings, slot names, high scores */
	public void transferGlobal(byte dir)
	{
		if (open("mmglobal", dir))
		{
			try
			{
				// The order of these io calls is the record layout, shared by reading and writing.
				// Inserting or moving a field misreads existing records.
				renderer.firstRun = io(renderer.firstRun ? 1 : 0) != 0;
				renderer.savedSelection = (byte) io(renderer.savedSelection);
				MenuScreen.musicOn = io(MenuScreen.musicOn ? 1 : 0) != 0;
				MenuScreen.hintsOn = io(MenuScreen.hintsOn ? 1 : 0) != 0;
				AudioPlayer2.volumeLevel = io(AudioPlayer2.volumeLevel);
				MenuScreen.selectedSlot = io(MenuScreen.selectedSlot);
				for (int i = 0; i < 4; i++)
				{
					if (in != null) MenuScreen.slotNames[i] = in.readUTF();
					else out.writeUTF(MenuScreen.slotNames[i]);
				}
				for (int i = 0; i < 50; i++)
				{
					scoreTable[i][0] = io(scoreTable[i][0]);
					scoreTable[i][1] = io(scoreTable[i][1]);
				}
			}
			catch (Exception e) {}
			close("mmglobal");
		}
	}

	/** reads (dir 0) or writes (dir 1) the progress of profile slot */
	public void transferRecords(byte dir, int slot)
	{
		if (dir == 0)
		{
			// Reading starts from a new profile. A missing or short slot record then leaves
			// defaults, not the previous slot's progress.
			initArrays();
		}
		if (open("mmslot" + slot, dir))
		{
			try
			{
				for (int i = 0; i < 50; i++)
				{
					for (int j = 0; j < 3; j++)
					{
						levelStats[i][j] = (byte) io(levelStats[i][j]);
					}
					bestSecondsLeft[i] = io(bestSecondsLeft[i]);
					bestScores[i] = io(bestScores[i]);
				}
				MenuScreen.unlockedGroup = (byte) io(MenuScreen.unlockedGroup);
				for (int i = 0; i < 14; i++)
				{
					hintsShown[i] = io(hintsShown[i]);
				}
			}
			catch (Exception e) {}
			close("mmslot" + slot);
		}
	}

	/** starts reading or writing a record store; false when there is nothing to read */
	private boolean open(String name, byte dir)
	{
		in = null;
		out = null;
		try
		{
			if (dir == 0)
			{
				// With create true, reading a missing store creates it empty. It has no records,
				// so open returns false.
				RecordStore rs = RecordStore.openRecordStore(name, true);
				if (rs.getNumRecords() > 0)
				{
					in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
				}
				rs.closeRecordStore();
				return in != null;
			}
			// Writing goes to memory; the store is written only in close.
			out = new DataOutputStream(buffer = new ByteArrayOutputStream());
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	private void close(String name)
	{
		try
		{
			if (out != null)
			{
				byte[] d = buffer.toByteArray();
				RecordStore rs = RecordStore.openRecordStore(name, true);
				// Data lives in record 1 alone, replaced when present. On an empty store,
				// addRecord gives id 1.
				if (rs.getNumRecords() > 0) rs.setRecord(1, d, 0, d.length);
				else rs.addRecord(d, 0, d.length);
				rs.closeRecordStore();
			}
		}
		catch (Exception e) {}
		in = null;
		out = null;
	}

	/** one value of the record being read or written */
	private int io(int v) throws Exception
	{
		// When reading, v is ignored. When writing, v comes back unchanged, so x = io(x) works
		// both ways.
		if (in != null) return in.readInt();
		out.writeInt(v);
		return v;
	}

	// ---------------------------------------------------------------- levels
	//
	// A level is the text res/levels/level<N>.txt, stored as it is at GameConstants.levelIds[N] (readLevel).
	// One item a line, blank-separated; a line starting with '#' is a comment:
	//   mode <boundaryMode>                    0 top-down, 1 isometric
	//   assets <objFrames> <objParts> <unitFrames> <unitParts> <tileSheet>    resource ids
	//   need <percent>                         mercury required (MenuScreen.bonusLimit)
	//   tile <char> <id> <minimap class> <0 floor | 1 wall | 2 hole>           one map character
	//   map <w> <h>                            then h lines of w characters (16 px tiles)
	//   unit <x> <y> <mass> <colour>           a blob of mercury (centre, %, colour id)
	//   hint <index> <x> <y>                   hint shown when the active blob comes near (x, y)
	//   <kind> <x> <y> <sequence> [<colour> [<param> [<link>]]]   a level object: a row of extraRecords
	// Tile id 0 and the mode's empty id (42 / 13) are not drawn; tile id t is sheet tile t-1.
	// extraRecords columns: 0 kind (KINDS index), 1-7 as MenuScreen reads them ([5] = 1 for goals),
	// 8 the sequence the object started with (bonus/switch consumed, gate open once [3] differs),
	// 9 ms in the current sequence, 10 the sequence those ms belong to.
	// entityState columns 11, 12: ms in the current sequence and that sequence; 13, 14: frames left in a forced
	// state (ramp 4-6, bumper 10-11) and the state they count for; 15: the thousandths of a px of y (mode 1).
	// Mode 1 (isometric): [5] is the speed along the boostSpeed axis (down-right), [6] along the defaultSlope axis
	// (down-left); a blob launched by a ramp (state 5, or [9] set: dropping off its side) flies over walls and holes.

	private static final String[] KINDS = { "", "goal", "bonus", "box", "vpush", "hpush", "runner", "belt",
		"barrier", "changer", "switch", "track", "gate", "wall", "bumper", "ramp" };
	/** blob speed limit under tilt, px a frame */
	private static final int MAX_SPEED = 5;
	/** tilt keys: arrows and keypad 1-4, 6-9 */
	private static final int LEFT = 1 << Canvas.LEFT | 1 << 17 | 1 << 20 | 1 << 23, RIGHT = 1 << Canvas.RIGHT | 1 << 19 | 1 << 22 | 1 << 25,
		UP = 1 << Canvas.UP | 1 << 17 | 1 << 18 | 1 << 19, DOWN = 1 << Canvas.DOWN | 1 << 23 | 1 << 24 | 1 << 25;

	/** map cells (legend index), legend rows {char, id, minimap class, 0 floor / 1 wall / 2 hole}, hints {index, x, y} */
	private byte[] cells;
	private int[][] legend;
	private int[][] hints;
	/** colour slot -> unit animations; asset ids loaded */
	private SpriteFrames[] unitFrames;
	private int[] assets = new int[5];
	/** frames of the level intro; ms played, ms since the level ended, frames */
	private int phase;
	private int playedMs;
	private int endMs;
	private int frameCount;

	public void clearDirection()
	{
		heldKeys = 0;
	}

	public void resetPath()
	{
		MenuScreen.trackCount = 0;
		MenuScreen.trackDirty = false;
	}

	public void hideNotify()
	{
		if (SCREEN == 13)
		{
			pause(42);
		}
		super.hideNotify();
	}

	private void pause(int screen)
	{
		SCREEN = screen;
		MenuScreen.menuIndex = 0;
		setState(1);
		scheduleRepaint(0);
	}

	/** SCREEN 12: loads the level on the first frame, shows the intro for a moment, then plays */
	private void loadLevel(Graphics g)
	{
		// phase counts the intro frames, and the level is read only on the first.
		if (phase++ == 0)
		{
			readLevel();
		}
		setState(5);
		renderer.paintBackdrop(g);
		if (MenuScreen.replayMode == 1) renderer.paintLevelClear(g);
		else renderer.paintLevelWon(g);
		// The intro leaves after 40 frames. A select or confirm press counts only after frame 4.
		if (phase > 40 || phase > 4 && (isSelectPressed() || isConfirmPressed()))
		{
			phase = 0;
			SCREEN = 13;
			setState(0);
			scheduleRepaint(0);
			audio.playSound(gameMusic);
		}
	}

	private void readLevel()
	{
		String text = new String(ResourceLoader.getBytes(levelIds[currentLevel]));
		Vector lines = new Vector();
		for (int i = 0, j; i < text.length(); i = j + 1)
		{
			j = text.indexOf('\n', i);
			if (j < 0) j = text.length();
			// A trailing '\r' is dropped, so CRLF files parse the same.
			lines.addElement(text.substring(i, j > i && text.charAt(j - 1) == '\r' ? j - 1 : j));
		}
		Vector objects = new Vector(), legends = new Vector(), hs = new Vector();
		int[] ids = assets;
		int units = 0, goals = 0, tracks = 0;
		entityState = new int[15][18];
		for (int i = 0; i < lines.size(); i++)
		{
			String line = ((String) lines.elementAt(i)).trim();
			if (line.length() == 0 || line.charAt(0) == '#') continue;
			Vector t = new Vector();
			for (int a = 0, b; a < line.length(); a = b + 1)
			{
				b = line.indexOf(' ', a);
				if (b < 0) b = line.length();
				// Repeated blanks give no empty tokens.
				if (b > a) t.addElement(line.substring(a, b));
			}
			String k = (String) t.elementAt(0);
			int[] v = new int[7];
			// Up to 7 numbers are read; a token that is not a number leaves 0. For tile lines the
			// character is token 1, so the id is v[1].
			for (int a = 1; a < t.size() && a < 8; a++)
			{
				try
				{
					v[a - 1] = Integer.parseInt((String) t.elementAt(a));
				}
				catch (Exception e) {}
			}
			if (k.equals("mode")) boundaryMode = v[0];
			else if (k.equals("assets")) ids = v;
			else if (k.equals("need")) MenuScreen.bonusLimit = v[0];
			else if (k.equals("tile")) legends.addElement(new int[] { ((String) t.elementAt(1)).charAt(0), v[1], v[2], v[3] });
			else if (k.equals("hint")) hs.addElement(v);
			else if (k.equals("map"))
			{
				mapWidth = v[0];
				mapHeight = v[1];
				cells = new byte[mapWidth * mapHeight];
				legend = new int[legends.size()][];
				legends.copyInto(legend);
				for (int y = 0; y < mapHeight; y++)
				{
					String row = (String) lines.elementAt(++i);
					for (int x = 0; x < mapWidth && x < row.length(); x++)
					{
						for (int c = 0; c < legend.length; c++)
						{
							if (legend[c][0] == row.charAt(x)) cells[y * mapWidth + x] = (byte) c;
						}
					}
				}
			}
			else if (k.equals("unit"))
			{
				// There are 15 unit rows, so a 16th unit line overruns entityState. [7],[8] hold
				// the position, [10] the mass and [16] the colour slot.
				int[] e = entityState[units];
				e[7] = e[1] = v[0];
				e[8] = e[2] = v[1];
				e[10] = v[2];
				e[16] = findIndex(v[3]);
				e[3] = -1;
				e[4] = 1;
				e[0] = computeHeightAdjust(units++, 0);
			}
			else
			{
				int kind = 0;
				while (++kind < KINDS.length && !KINDS[kind].equals(k));
				// [8] and [10] both start as the initial sequence, so the consumed and open tests
				// in dispatch compare against it.
				int[] o = { kind, v[0], v[1], v[2], v[3], kind == 1 ? 1 : 0, v[4], v[5], v[2], 0, v[2] };
				objects.addElement(o);
				goals += o[5];
				tracks += kind == 11 ? 1 : 0;
			}
		}
		hints = new int[hs.size()][];
		hs.copyInto(hints);
		recordCount = objects.size();
		// Each track adds 3 blank rows after recordCount. The per-frame loops stop at recordCount.
		extraRecords = new int[recordCount + 3 * tracks][];
		objects.copyInto(extraRecords);
		for (int r = recordCount; r < extraRecords.length; r++)
		{
			extraRecords[r] = new int[11];
		}
		baseSpriteCount = spawnCount = 0;

		// Assets reload only when the object or unit frame ids change. The part ids [1] and [3]
		// are not compared.
		if (unitFrames == null || entityParts == null || animations == null || ids[0] != assets[0] || ids[2] != assets[2])
		{
			assets = ids;
			animations = new SpriteFrames[] { ResourceLoader.createFrames(ids[0]) };
			animations[0].setParts(ResourceLoader.loadMenuParts(ids[1]));
			unitFrames = new SpriteFrames[7];
			for (int s = 0; s < 7; s++)
			{
				unitFrames[s] = ResourceLoader.createFrames(ids[2]);
				unitFrames[s].setParts(ResourceLoader.loadParts(ids[3], ResourceLoader.getBytes(spriteIds[fieldOrder[s]])));
			}
			entityParts = unitFrames;
			renderer.targetCursor = new Sprite();
			renderer.targetCursor.setFrames(ResourceLoader.createPairedFrames(12290, 12294));
			renderer.targetCursor.setSequence(131);
		}
		TileMap map = TileMap.create(240, 320);
		map.setup(mapWidth, mapHeight, ResourceLoader.getImage(ids[4]), 16, 16);
		for (int c = 0; c < cells.length; c++)
		{
			int id = legend[cells[c]][1];
			// The mode's empty id (42 in mode 0, 13 in mode 1) is stored as 0, so it is not drawn.
			map.setCell(c % mapWidth, c / mapWidth, id == (boundaryMode == 0 ? 42 : 13) ? 0 : id);
		}
		levelAssets = map;
		ResourceLoader.flushCache();

		sprites = new Sprite[8][];
		for (int s = 0; s < 8; s++)
		{
			// There is one object sprite per row, including the track rows. There are 15 unit
			// sprites per colour slot, and unit u of slot s uses sprites[1 + s][u].
			sprites[s] = new Sprite[s == 0 ? extraRecords.length : 15];
			for (int i = 0; i < sprites[s].length; i++)
			{
				Sprite p = sprites[s][i] = new Sprite();
				p.setFrames(s == 0 ? animations[0] : unitFrames[s - 1]);
				p.setSequence(s == 0 ? extraRecords[i][3] : entityState[i][0]);
				p.setAnchor(0);
			}
		}
		MenuScreen.enemyCount = (byte) goals;
		renderer.enemySprites = null;
		renderer.buildEnemies();
		renderer.loadMenuAssets();
		linkedUnits = new int[goals];
		linkedCount = 0;
		unitsMerged = false;
		MenuScreen.trackTable = new int[tracks + 1][64];
		resetPath();
		MenuScreen.pickupTable = new int[16][5];
		MenuScreen.mapImage = null;
		MenuScreen.mapMinX = MenuScreen.mapMinY = MenuScreen.mapMaxX = MenuScreen.mapMaxY = 0;
		MenuScreen.menuIndex = 0;
		bonusCount = secondsElapsed = secondsLeft = playedMs = endMs = activeUnit = 0;
		levelComplete = overlayVisible = isLocked = highlightResult = isPlayerPhase = false;
		isAnimating = true;
		hintIndex = -1;
		// The music cycles through 2..6 with the level.
		gameMusic = 2 + currentLevel % 5;
		clearDirection();
		camera(true);
	}

	/** SCREEN 13: one frame of play */
	private void play(Graphics g)
	{
		MenuScreen.pickupCount = 0;
		MenuScreen.pickupFlag = false;
		// Play stops when the blobs have merged, the animation has ended, or the level is locked.
		boolean hint = overlayVisible, over = unitsMerged || !isAnimating || isLocked;
		if (over)
		{
			endMs += frameTime;
		}
		else if (!hint)
		{
			step();
		}
		animate();
		camera(false);
		draw(g);
		if (linkedCount > 0)
		{
			renderer.paintTargetCursor(frameTime, g);
		}
		renderer.updateEnemies(activeUnit, g);
		renderer.paintHud(frameTime, g);
		if (hint)
		{
			renderer.updateHintBox(g);
		}
		else if (!over)
		{
			showHint();
		}
		if (over)
		{
			drawLabel(g, getString(unitsMerged ? 34 : isLocked ? 33 : 30), 120, 130, Graphics.TOP | Graphics.HCENTER, 1, 0);
		}
		// The win waits at least 1 s and for the active blob's sequence delay.
		if (unitsMerged && endMs >= Math.max(1000, renderer.getEnemyDelay(entityState[activeUnit][0])))
		{
			won();
		}
		else if (over && !unitsMerged && endMs >= 1500)
		{
			// A failed level goes to the restart menu after 1.5 s.
			pause(43);
		}
		else if (!over && !hint && isConfirmPressed())
		{
			pause(11);
		}
	}

	/** tilt, movement, the level objects, merging, runners */
	private void step()
	{
		int k = heldKeys;
		int tx = ((k & RIGHT) != 0 ? 1 : 0) - ((k & LEFT) != 0 ? 1 : 0);
		int ty = ((k & DOWN) != 0 ? 1 : 0) - ((k & UP) != 0 ? 1 : 0);
		if (boundaryMode == 1)
		{
			// the screen directions onto the iso axes: right = down-right + up-right, keys 1, 3, 7, 9 one axis
			k = Math.max(-1, Math.min(1, tx + ty));
			ty = Math.max(-1, Math.min(1, ty - tx));
			tx = k;
		}
		frameCount++;
		for (int u = 0; u < 15; u++)
		{
			int[] e = entityState[u];
			if (!inPlay(e)) continue;
			// a belt, ramp or bumper owns one speed ([5] or [6]) (ramps and bumpers for a while); no tilt in the air
			int s = e[4], held = s == 18 ? (e[3] < 2 ? 5 : 6) : s == 5 || s == 6 ? 5 : s == 4 || s == 10 || s == 11 ? 6 : 0;
			// Entering a new state arms the countdown in [13]: 20 frames for ramp states 5 and 6,
			// 8 for the rest. When it runs out, the unit goes back to state 1 and leaves the air.
			// A belt is never timed out.
			if (s != e[14])
			{
				e[14] = s;
				e[13] = s == 5 || s == 6 ? 20 : 8;
			}
			else if (held > 0 && s != 18 && --e[13] < 0)
			{
				e[4] = e[14] = 1;
				e[9] = held = 0;
			}
			// A launched blob keeps its ramp speed in [5] and loses [6], so tilt cannot steer it
			// in the air.
			boolean fly = held == 5 && s != 18;
			e[5] = accelerate(e[5], fly ? 0 : tx, held == 5);
			e[6] = fly ? 0 : accelerate(e[6], ty, held == 6);
			// mode 1 moves in steps of a few px, each followed by the checks, so that no wall is jumped
			for (int i = 0, n = boundaryMode == 0 ? 1 : (Math.abs(e[5]) + Math.abs(e[6])) / 4 + 1; i < n; i++)
			{
				boolean air = e[4] == 5 || e[9] != 0;
				move(u, i, n, air);
				// Objects are checked only on the ground. The loop stops as soon as the unit
				// leaves play.
				for (int r = 0; r < recordCount && inPlay(e) && !air; r++)
				{
					hitBoxes(u);
					dispatch(extraRecords[r], r, u);
				}
			}
			// After this, [1] and [2] hold the position the next frame starts from.
			e[1] = e[7];
			e[2] = e[8];
		}
		merge();
		renderer.updateRunners();
		if (isSelectPressed() || (keys & 1 << 21) != 0 || !alive(entityState[activeUnit]))
		{
			// This moves to the next unit in play, trying at most 15. When none is in play, the
			// index comes back to where it started.
			for (int i = 0; i < 15 && !inPlay(entityState[activeUnit = (activeUnit + 1) % 15]); i++);
		}
		for (int i = 0; i < linkedUnits.length; i++)
		{
			// Entries past linkedCount repeat entry 0.
			if (i >= linkedCount) linkedUnits[i] = linkedUnits[0];
		}
	}

	/** new speed from the tilt t (-1, 0, 1); held = the speed is set by a belt */
	private int accelerate(int v, int t, boolean held)
	{
		if (held) return v;
		// Tilt adds 1 a frame up to MAX_SPEED. At v = 5, t = 1 the speed stays 5. Against the tilt
		// it drops by 1, since v * t is negative.
		if (t != 0 && v * t < MAX_SPEED) return v + t;
		// With no tilt the speed decays by 1 every second frame. A speed beyond MAX_SPEED with
		// tilt the same way also decays.
		if (v != 0 && (v * t > MAX_SPEED || t == 0 && (frameCount & 1) == 0)) return v > 0 ? v - 1 : v + 1;
		return v;
	}

	/** moves unit u by its speed: mode 0 pixel by pixel against the wall tiles ([5], [6] are x, y), mode 1 step i of n
	 * along the iso axes; a hole swallows it unless it flies */
	private void move(int u, int i, int n, boolean air)
	{
		int[] e = entityState[u];
		if (boundaryMode == 1)
		{
			int x = e[5] - e[6], y = e[5] * boostSpeed - e[6] * defaultSlope;
			// The split telescopes, so the n steps add up to exactly x even with integer division.
			// For example x = 5 and n = 3 gives 1, 2, 2.
			e[7] += x * (i + 1) / n - x * i / n;
			// y is kept in thousandths of a px, and the remainder carries over in [15]. With the
			// slopes at ±500, each unit of speed on either axis adds half a px of y.
			e[15] += y * (i + 1) / n - y * i / n;
			e[8] += e[15] / 1000;
			e[15] %= 1000;
		}
		else
		{
			slide(e, u);
		}
		if (!air && tileKind(e[7], e[8], e[7], e[8], 2))
		{
			e[4] = 2;
			e[5] = e[6] = 0;
			e[0] = computeHeightAdjust(u, 15);
		}
	}

	private void slide(int[] e, int u)
	{
		int[] p = offsetPairs[sizeClass(u)];
		int rx = p[0] - 2, ry = p[1] - 2;
		// a blob grown by a merge may overlap a wall: out to the nearest free place
		for (int i = 0; i < 32 && tileKind(e[7] - rx, e[8] - ry, e[7] + rx, e[8] + ry, 1); i++)
		{
			int d = (i >> 2) + 1, x = e[7] + ((i & 3) == 2 ? -d : (i & 3) == 3 ? d : 0), y = e[8] + ((i & 3) == 0 ? -d : (i & 3) == 1 ? d : 0);
			if (!tileKind(x - rx, y - ry, x + rx, y + ry, 1))
			{
				e[7] = x;
				e[8] = y;
			}
		}
		// The unit moves x first, then y, one px at a time. A blocked axis loses its speed, while
		// the other axis still moves.
		for (int a = 5; a <= 6; a++)
		{
			int d = e[a] > 0 ? 1 : -1;
			for (int i = e[a] * d; i > 0; i--)
			{
				int x = e[7] + (a == 5 ? d : 0), y = e[8] + (a == 6 ? d : 0);
				if (tileKind(x - rx, y - ry, x + rx, y + ry, 1))
				{
					e[a] = 0;
					break;
				}
				e[7] = x;
				e[8] = y;
			}
		}
	}

	/** true if a tile of that kind lies under the W rectangle */
	private boolean tileKind(int x0, int y0, int x1, int y1, int kind)
	{
		for (int y = y0 >> 4; y <= y1 >> 4; y++)
		{
			for (int x = x0 >> 4; x <= x1 >> 4; x++)
			{
				// Outside the map counts as wall (kind 1). A query for holes is therefore never
				// true off the map.
				if ((x < 0 || y < 0 || x >= mapWidth || y >= mapHeight ? 1 : legend[cells[y * mapWidth + x]][3]) == kind) return true;
			}
		}
		return false;
	}

	/** the check of object r's kind for unit u */
	private void dispatch(int[] o, int r, int u)
	{
		MenuScreen m = renderer;
		switch (o[0])
		{
		case 1: m.checkGoal(o, r, u); break;
		case 2: if (o[3] == o[8]) m.checkBonus(o, r, u); break;
		// Only a gate still in its starting sequence blocks. In mode 1 it blocks as a wall; in
		// mode 0 it falls through to the box check.
		case 12: if (o[3] != o[8]) break;
			if (boundaryMode == 1)
			{
				m.checkWallCollision(o, r, u);
				break;
			}
		case 3: m.checkSideCollision(o, r, u); break;
		case 4: m.checkVerticalPusher(o, r, u); break;
		case 5: m.checkHorizontalPusher(o, r, u); break;
		case 7: m.checkConveyor(o, r, u); break;
		case 8: m.checkBarrier(o, r, u); break;
		case 9: m.checkColorChanger(o, r, u); break;
		case 10: if (o[3] == o[8]) m.checkSwitch(o, r, u); break;
		case 13: m.checkWallCollision(o, r, u); break;
		case 14: m.checkBounce(o, r, u); break;
		case 15: m.checkRamp(o, r, u); break;
		}
	}

	/** blobs that touch become one: mass summed, colours mixed */
	private void merge()
	{
		for (int a = 0; a < 15; a++)
		{
			for (int b = a + 1; b < 15; b++)
			{
				int[] ea = entityState[a], eb = entityState[b];
				if (!inPlay(ea) || !inPlay(eb)) continue;
				int[] ra = offsetPairs[sizeClass(a)], rb = offsetPairs[sizeClass(b)];
				int dx = ea[7] - eb[7], dy = ea[8] - eb[8], w = ra[0] + rb[0], h = ra[1] + rb[1];
				// This is the ellipse overlap (dx/w)² + (dy/h)² < 1 multiplied by w²h², which
				// avoids division.
				if (dx * dx * h * h + dy * dy * w * w >= w * w * h * h) continue;
				// The survivor is the active unit; otherwise the heavier one, with a tie keeping
				// a. d is the other unit.
				int s = a == activeUnit || b != activeUnit && ea[10] >= eb[10] ? a : b, d = a + b - s;
				int[] es = entityState[s], ed = entityState[d];
				es[10] = Math.min(100, es[10] + ed[10]);
				es[17] += ed[17];
				// Colours mix by colour id through matrix, then map back to a slot.
				es[16] = findIndex(matrix[fieldOrder[es[16]]][fieldOrder[ed[16]]]);
				es[4] = 1;
				es[3] = -1;
				es[0] = computeHeightAdjust(s, 0);
				ed[10] = ed[17] = 0;
				// Here state 13 is the absorbed unit, which alive() then rejects.
				ed[4] = 13;
				if (activeUnit == d) activeUnit = s;
				for (int i = 0; i < linkedCount; i++)
				{
					if (linkedUnits[i] == d) linkedUnits[i] = s;
				}
			}
		}
	}

	/** a blob with mercury that is not falling, gone or parked in a goal */
	private static boolean inPlay(int[] e)
	{
		return alive(e) && e[4] != 2 && e[4] != 15;
	}

	private static boolean alive(int[] e)
	{
		return e[10] > 0 && e[4] != 3 && e[4] != 13 && e[4] != 14;
	}

	/** keeps sprites in step with their records and ends the timed animations */
	private void animate()
	{
		for (int r = 0; r < recordCount; r++)
		{
			int[] o = extraRecords[r];
			Sprite s = sprites[0][r];
			if (s.getSequence() != o[3]) s.setSequence(o[3]);
			o[9] = o[3] == o[10] ? o[9] + frameTime : 0;
			o[10] = o[3];
			// Changers in sequences above 23 all use the delay of sequence 25.
			int d = renderer.getSpecialDelay(o[0] == 9 && o[3] > 23 ? 25 : o[3]);
			if (d > 0 && o[9] >= d)
			{
				// a collected bonus goes, an active colour changer calms down
				if (o[0] == 9) demoteSprites();
				else o[3] = 0;
			}
			else if (!s.advance(frameTime))
			{
				s.setSequence(o[3]);
			}
		}
		for (int u = 0; u < 15; u++)
		{
			int[] e = entityState[u];
			if (!alive(e)) continue;
			Sprite s = sprites[1 + e[16]][u];
			if (s.getSequence() != e[0]) s.setSequence(e[0]);
			boolean running = s.advance(frameTime);
			e[11] = e[0] == e[12] ? e[11] + frameTime : 0;
			e[12] = e[0];
			int d = renderer.getEnemyDelay(e[0]);
			// Timed sequences end by their delay; untimed ones end when advance returns false.
			if (d > 0 ? e[11] >= d : !running)
			{
				// A finished fall empties the blob into state 3.
				if (e[4] == 2)
				{
					e[10] = 0;
					e[4] = 3;
				}
				else if (e[4] != 18 && e[4] != 15)
				{
					e[0] = computeHeightAdjust(u, 0);
				}
				s.setSequence(e[0]);
			}
		}
	}

	/** follows the active blob, inside the map */
	private void camera(boolean jump)
	{
		int[] e = entityState[activeUnit];
		// The view keeps the blob at (120, 150), clamped to the map. A map smaller than the screen
		// sits at 0.
		int x = Math.max(0, Math.min(mapWidth * 16 - 240, e[7] - 120));
		int y = Math.max(0, Math.min(mapHeight * 16 - 320, e[8] - 150));
		// The camera closes a quarter of the gap each frame and snaps when under 4 px.
		cameraX += jump || Math.abs(x - cameraX) < 4 ? x - cameraX : (x - cameraX) / 4;
		cameraY += jump || Math.abs(y - cameraY) < 4 ? y - cameraY : (y - cameraY) / 4;
	}

	/** tiles, objects, blobs */
	private void draw(Graphics g)
	{
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		TileMap map = levelAssets;
		map.setOrigin(cameraX, cameraY);
		map.paint(g);
		for (int r = 0; r < recordCount; r++)
		{
			int[] o = extraRecords[r];
			if (o[0] == 6 && o[6] == -1) continue;
			Sprite s = sprites[0][r];
			s.setX(o[1] - cameraX);
			s.setY(o[2] - cameraY);
			s.paint(g);
		}
		for (int u = 0; u < 15; u++)
		{
			int[] e = entityState[u];
			if (!alive(e)) continue;
			Sprite s = sprites[1 + e[16]][u];
			s.setX(e[7] - cameraX);
			// The jump arc uses [13]: at 10 frames left the lift is 10 * 10 / 8 = 12 px.
			s.setY(e[8] - cameraY - (e[4] == 5 || e[9] != 0 ? e[13] * (20 - e[13]) / 8 : 0));
			s.paint(g);
		}
	}

	/** opens the hint box when the active blob comes near a hint not seen yet (hints on) */
	private void showHint()
	{
		int[] e = entityState[activeUnit];
		for (int i = 0; i < hints.length && MenuScreen.hintsOn; i++)
		{
			int[] h = hints[i];
			// A hint opens within 96 px on both axes.
			if (hintsShown[h[0]] == 0 && Math.abs(e[7] - h[1]) < 96 && Math.abs(e[8] - h[2]) < 96)
			{
				hintIndex = h[0];
				renderer.cursorTargetX = h[1];
				renderer.cursorTargetY = h[2];
				MenuScreen.menuIndex = 0;
				overlayVisible = true;
				return;
			}
		}
	}

	/** all goals reached and the goal animation over: scores, records saved, results */
	private void won()
	{
		int l = currentLevel;
		updateProgress();
		secondsLeft = Math.max(0, timeLimits[l] - secondsElapsed);
		renderer.computeTotalScore();
		int score = MenuScreen.totalScore;
		// Only a strictly higher score takes the table entry, so a tie keeps the earlier holder.
		highlightResult = score > scoreTable[l][0];
		if (highlightResult)
		{
			scoreTable[l][0] = score;
			scoreTable[l][1] = MenuScreen.selectedSlot;
		}
		byte[] d = levelStats[l];
		d[0] = (byte) Math.max(d[0], progressPercent);
		d[1] = (byte) Math.max(d[1], bonusCount);
		d[2] = 1;
		bestSecondsLeft[l] = Math.max(bestSecondsLeft[l], secondsLeft);
		bestScores[l] = Math.max(bestScores[l], score);
		// Finishing the last level of the current group of ten (9, 19, 29, 39) unlocks the next
		// group. Level 49 does not.
		if (l % 10 == 9 && l / 10 == MenuScreen.unlockedGroup && l < 40)
		{
			MenuScreen.unlockedGroup++;
			renderer.hintShown = true;
		}
		transferRecords((byte) 1, MenuScreen.selectedSlot);
		transferGlobal((byte) 1);
		MenuScreen.textLineIndex = MenuScreen.textScrollX = 0;
		pause(15);
		setState(5);
	}

	public void updateProgress()
	{
		int p = 0;
		for (int u = 0; u < 15; u++)
		{
			if (alive(entityState[u])) p += entityState[u][10];
		}
		progressPercent = Math.min(100, p);
		// The level locks when the mass left is under the need, at least 1, unless the blobs have
		// merged.
		if (!unitsMerged && p < Math.max(1, MenuScreen.bonusLimit))
		{
			isLocked = true;
		}
	}

	public void updateTimer()
	{
		if (isAnimating && !isLocked && !unitsMerged)
		{
			playedMs += frameTime;
			secondsElapsed = playedMs / 1000;
		}
	}

	public int tileAt(int x, int y)
	{
		return x < 0 || y < 0 || x >= mapWidth || y >= mapHeight ? 0 : legend[cells[y * mapWidth + x]][1];
	}

	public int getTileClass(int x, int y)
	{
		return x < 0 || y < 0 || x >= mapWidth || y >= mapHeight ? 0 : legend[cells[y * mapWidth + x]][2];
	}

	/** 0 for the biggest blobs (over 80 %) .. 4 for the smallest */
	private int sizeClass(int unit)
	{
		// Mass 81 to 100 gives 0, 61 to 80 gives 1, and 1 to 20 gives 4. Mass 0 also gives 4.
		return 4 - Math.min(4, (entityState[unit][10] - 1) / 20);
	}

	public int computeHeightAdjust(int unit, int base)
	{
		return base + sizeClass(unit);
	}

	/** the 12 points around unit u, counter-clockwise from east in 30 degree steps, and its centre twice; S coordinates */
	private void hitBoxes(int u)
	{
		int[] e = entityState[u], r = offsetPairs[sizeClass(u)];
		int cx = e[7] - cameraX, cy = e[8] - cameraY;
		for (int i = 0; i < 14; i++)
		{
			// The table values are divided by 10000; x uses sin(a + 90), the cosine.
			hitBoxes[i][0] = i < 12 ? cx + r[0] * sin(30 * i + 90) / 10000 : cx;
			hitBoxes[i][1] = i < 12 ? cy - r[1] * sin(30 * i) / 10000 : cy;
		}
	}

	private static int sin(int a)
	{
		a %= 360;
		return a >= 180 ? -sin(a - 180) : distances[a <= 90 ? a : 180 - a];
	}

	public void resetUnit(int unit, int n)
	{
		if (entityState[unit][4] != 18)
		{
			entityState[unit][0] = computeHeightAdjust(unit, n);
		}
	}

	/** the active colour changers calm down */
	public void demoteSprites()
	{
		for (int r = 0; r < recordCount; r++)
		{
			int[] o = extraRecords[r];
			if (o[0] == 9 && o[3] > 23)
			{
				o[3] -= 7;
				o[7] = -1;
			}
		}
	}

	/** the slot whose colour is colourId */
	public int findIndex(int colourId)
	{
		for (int i = 0; i < fieldOrder.length; i++)
		{
			if (fieldOrder[i] == colourId) return i;
		}
		return 0;
	}

	public boolean isPointInBox(int bx, int by, int bw, int bh, int px, int py)
	{
		return px >= bx && px < bx + bw && py >= by && py < by + bh;
	}

	/** the unit (by its slope coordinates) over the iso diamond whose top and bottom corners are the top left and bottom
	 * right of part 0 of frame, placed at (ox, oy); W coordinates */
	public boolean isPointInBoxFrame(int frame, int ox, int oy, int db, int da)
	{
		int[] b = new int[5];
		animations[0].fillFrames(frame, 0, b, 0);
		int x = ox + b[0], y = oy + b[1];
		return isBetween(intercept(x, y, defaultSlope), intercept(x + b[2], y + b[3], defaultSlope), db)
			&& isBetween(intercept(x, y, boostSpeed), intercept(x + b[2], y + b[3], boostSpeed), da);
	}

	public boolean isBetween(int a, int b, int v)
	{
		return a <= v && v <= b;
	}

	/** side 0: (px,py) on or above the boostSpeed line through (x,y); 2 / 3: on or above / below its defaultSlope line */
	public boolean isOnSide(int side, int x, int y, int px, int py, int unit)
	{
		int s = side == 0 ? boostSpeed : defaultSlope;
		int d = intercept(px, py, s) - intercept(x, y, s);
		return side == 3 ? d >= 0 : d <= 0;
	}

	/** intercept of the line of slope s/1000 through (x,y) */
	public int intercept(int x, int y, int s)
	{
		// For example slope -500 through (100, 50) gives 50 + 50 = 100.
		return y - s * x / 1000;
	}

	/** y of the line of slope s/1000 and intercept c at x */
	public int interpolate(int x, int y, int s, int c)
	{
		return s * x / 1000 + c;
	}

	/** where two lines meet, y in the high half and x in the low half; y rounded on the second line (the one through the
	 * point being pushed onto the first), so that a wall push does not slide the unit along the wall */
	public int intersect(int s1, int c1, int s2, int c2)
	{
		// s1 must differ from s2. Both halves must fit in 16 bits signed, since low() sign-extends
		// and high() shifts arithmetically.
		int x = (c2 - c1) * 1000 / (s1 - s2);
		return (s2 * x / 1000 + c2) << 16 | x & 0xFFFF;
	}

	public int low(int p)
	{
		return (short) p;
	}

	public int high(int p)
	{
		return p >> 16;
	}

	public int lineSlope(int x1, int y1, int x2, int y2)
	{
		return (y2 - y1) * 1000 / (x2 - x1);
	}

	/** 1 when (px,py) is above the line of slope s/1000 through (x1,y1) */
	public int sideOfLine(int s, int x1, int y1, int x2, int y2, int px, int py)
	{
		return py < y1 + s * (px - x1) / 1000 ? 1 : 0;
	}

	public int bounceSpeed(int vx)
	{
		// This returns the speed's magnitude, and a still unit bounces at 4.
		return vx < 0 ? -vx : vx == 0 ? 4 : vx;
	}
}
