/*
 * Runs the whole game from one thread as a state loop: it shows the intro once, loads resources,
 * then runs menu and game sessions until state becomes EXIT_STATE. Most game data sits in public
 * static fields that other screens read and write. Those fields are filled here from binary
 * resources ("objN.dat" for object kinds, "bN.dat" for building blocks, "levelN.dat" for levels)
 * and cleared when a level or the menu ends. Progress is saved in one record store as a
 * ';'-separated string: level, five name/score pairs and a sound flag. initGame must finish before
 * startMenu or startGame, because both rely on the image cache, object data, blocks and sounds it
 * loads.
 */
package com.veldator.asniper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import unnamed.Target;
import unnamed.SpriteNode;
import unnamed.Building;
import unnamed.BaseScreen;
import unnamed.GameScreen;
import unnamed.Font;
import unnamed.SoundManager;
import unnamed.CharMap;
import unnamed.ResourceLoader;
import unnamed.SplashScreen;
import unnamed.Animation;
import unnamed.GameWorld;
import unnamed.GameView;
import unnamed.Tokenizer;

public class GameMIDlet extends MIDlet implements Runnable {

	/**
	 * A plain string concatenation, so if the descriptor has no MIDlet-Version property
	 * (getAppProperty returns null), the label reads " null".
	 */
	public String versionLabel = " " + getAppProperty("MIDlet-Version");

	public static final String[] spriteFileNames;
	static {
		// The position of each name is the image index stored in block and level files, which
		// readSegments passes to loadImage. imageCache is sized to this array's length, so
		// reordering or removing names changes which image those files refer to.
		spriteFileNames = new String[] {
			"window0.png", 				//0
			"window1.png",
			"wallTexture2.png", 
			"texture0.png", 			//3
			"helicopterNear.png",
			"helicopterFar.png",
			"window4.png", 				//6
			"robotNear.png", 
			"robotFar.png",
			"tankNear.png", 			//9
			"tankFar.png",
			"texture1.png",
			"window6.png",
			"window7.png",
			"texture3.png"
		};
	}

	public static final CharMap charMap = new CharMap(	"^^ABC" +
											"^DEF" +
											"^GHI" +
											"^JKL" +
											"^MNO" +
											"\u00d1" +
											"^PQRS" +
											"^TUV" +
											"^WXYZ" +
											"^#" +
											"^*"
											);
	/**
	 * Static, so it is loaded the first time the class is initialised, before any constructor
	 * runs; ResourceLoader must be usable by then.
	 */
	public static final Font goldFont = Font.load(ResourceLoader.instance().readBytes("goldfont.nfont"));
	/**
	 * An instance field initialiser, so it runs before the constructor body sets the display and
	 * starts the thread.
	 */
	public final Font arcadeFont = Font.load(ResourceLoader.instance().readBytes("arcadebig_multicolor.nfont"));

	public static final Random random = new Random(System.currentTimeMillis());

	public static Display display;
	public Thread thread;
	/**
	 * run() dispatches on this value after each screen returns; unloadMenu also reads it to decide
	 * whether to reactivate the base screen.
	 */
	public static int state = 0;
	public static int menuState = 0;

	private static final int INTRO_STATE 		= 0;
	public static final int MENU_STATE 		= INTRO_STATE + 1;
	public static final int GAME_STATE 		= INTRO_STATE + 2;
	public static final int EXIT_STATE 		= -1;

	public static int newScoreRank;

	public static String statusText;
	public GameWorld gameWorld;
	public GameView gameView;
	public GameScreen currentScreen;

	/**
	 * zoom is read by setupViewport; startGame sets it to 1024, and values of 4096 or more switch
	 * to the fixed square clip.
	 */
	public static int sectionX, sectionY, aimX, aimY, scrollY, cameraX, cameraY,
					shotsFired, phaseAfterZoom, zoom, levelWidth;
	public static long startTime, statusUntil;
	public static int lifeCount;
	public static int roundsLeft, enemiesLeft, sectionIndex, enemiesActive;
	public static int bulletCount, score, maxActive;

	/**
	 * levelObjects holds one level's buildings plus one trailing wall added by loadLevel;
	 * blockObjects holds the eight block sets from "bN.dat", whose last entries serve as parts of
	 * level buildings.
	 */
	public static Building[] levelObjects;
	public static Building[] visibleBuildings;
	public static Building[][] blockObjects;
	
	/**
	 * Three reusable slots created by initArrays; a kind of -1 marks a slot as free, and clearSlot
	 * sets that value.
	 */
	public static Target[] targets;
	public static SpriteNode[][] hitboxes;
	public static Target specialTarget;
	public static Animation[] unitAnims;
	public static int[] slotPoints;
	public static int[][] spawnKinds;

	/**
	 * Allocated with six entries by initArrays and not reset between levels here.
	 */
	public static long[] spawnTimes;

	public static long moveStart, moveEnd;
	public static int moveFromX, moveToX, moveFromY, moveToY;
	public static int lastX, lastY;
	/**
	 * Indexed by object kind 0 to 4. objectCells and objectPlacements are parallel arrays of the
	 * same length, filled pair by pair from "objN.dat".
	 */
	public static int[][] objectCells;
	public static int[][][] objectSequences;

	public static int[][] objectPlacements;

	public static int[] bossCells;
	public static int[] bossPlacements;
	public static Image bossNearImage;
	public static Image shadowImage;
	public static Image hostageShadowImage;
	public static Image itemShadowImage;
	public static short[][] sectionData;
	public static Image[][] objectImages;
	public static Image vestImage;
	public static Image killAllImage;
	public static Image specialBulletImage;
	public static Image extraLifeImage;
	public static Image popupImage;
	public static Image shield3Image;
	public static Image decalImage;
	public static Image womanImage;

	public Image bladeNearImage, bladeFarImage;
	public static Image crossImage;
	public Image displayImage;
	public Image[] imageCache;

	public Image crosshairImage;
	public Image menuBkgImage;
	public Image backImage;
	public Image okImage;
	public Image skipImage;
	public Image hurtImage;
	public Image selectMenuImage;
	public static Animation bulletAnim;
	public Image magazineImage;

	public Image[] logoImages;
	public Image newsreaderMouthImage;
	public Image tvSkyImage;
	public Image policeDoorImage;
	public Image newsreaderImage;
	public Image logoTvImage;

	public Image lieutenantImage;
	public Animation lieutenantEyesAnim;
	public Animation lieutenantMouthAnim;
	public Animation newsreaderEyesAnim;
	public Image frameImage;
	public Image thirdPlaneImage;
	public Image bossHeadImage;

	public static Animation impactAnim;
	public static int hurtX, hurtY;
	public static Animation fireAnim;
	public static Animation rifleAnim;
	public static Animation explosionAnim;
	public static int currentLevel;
	public static int spareCounter;

	/**
	 * Five fixed entries, saved and restored in order by saveProgress and loadProgress;
	 * resetProgress fills them with "AAA" and 0.
	 */
	public static String[] profileNames = new String[5];
	public static int[] profileScores = new int[5];

	public static String[] messageLines;

	public static boolean cheatMode = false;
	/**
	 * Gates playSfx. run() clears it at startup, and loadProgress can only set it to false.
	 */
	public static boolean soundOn = true;

	public static int sfxFire;

	public static int sfxReload;
	public static int sfxScream;
	public static int sfxHScream;
	public static int sfxThunder;

	public static int musicLevelCompleted;

	public static int menuMusic;
	public static int musicGameOver;
	public static int musicHeli;
	public static int musicTank;

	public static int spareInt1, clipLeft,clipRight,clipBottom,spareInt2,spareInt3,spareInt4,spareInt5, clipTop;
	public static boolean spareFlag1, spareFlag2;
	public static long spareTime1, spareTime2;
	public static int fracX, fracY, savedAimX, savedAimY, popupX, popupY, popupEndX, popupEndY;
	public static int spawnDelay, previousZoom, weatherType, messageLine;
	public static long popupStart, bonusUntil;
	public static boolean bonusPending, bonusActive;
	public static String[] textLines;

	/**
	 * The display and the worker thread are set up here, not in startApp, so all loading and
	 * screen loops run on that thread, through run().
	 */
	public GameMIDlet() {
		display = Display.getDisplay(this);
		display.setCurrent(BaseScreen.canvas);

		thread = new Thread(this);
		thread.start();
	}

	public final void startApp() {
	}

	public final void pauseApp() {
	}

	public final void destroyApp(boolean unconditional) {

	}

	/**
	 * Exceptions from the lifecycle calls are printed and then ignored.
	 */
	public final void exitGame() {
		try {
			this.destroyApp(false);
			notifyDestroyed();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Returns without doing anything when soundOn is false, so callers need not check the flag
	 * themselves.
	 */
	public static final void playSfx(int handle, boolean loop) {
		if (soundOn) SoundManager.instance().play(handle, loop, false);
	}

	/**
	 * Stores the handles that are later passed to playSfx. menuMusic is loaded separately by
	 * initGame.
	 */
	public static void loadSounds() {
		sfxFire = SoundManager.instance().load("sniperFire.amr");
		sfxReload = SoundManager.instance().load("reload.amr");
		sfxScream = SoundManager.instance().load("scream.amr");

		sfxHScream = SoundManager.instance().load("hScream.amr");
		sfxThunder = SoundManager.instance().load("thunder.amr");

		musicLevelCompleted = SoundManager.instance().load("levelCompleted.mid");
		musicGameOver = SoundManager.instance().load("gameOver.mid");

		musicHeli = SoundManager.instance().load("heli.mid");

		musicTank = SoundManager.instance().load("tank.mid");

	}

	/**
	 * Order matters: loadGameImages creates imageCache, which loadImage needs. The five per-kind
	 * tables must exist before loadObjectData indexes them, and blockObjects must exist before
	 * loadSegment fills it.
	 */
	public final void initGame() {
		ResourceLoader resloader = ResourceLoader.instance();

		loadTextLines("lang.dat");
		loadGameImages();
		initArrays();
		loadMenuImages();

		objectPlacements = new int[5][];
		objectCells = new int[5][];
		objectSequences = new int[5][][];
		hitboxes = new SpriteNode[5][];
		objectImages = new Image[5][];

		for(int i = 0; i <= 4; i++) loadObjectData(i);

		blockObjects = new Building[8][];

		for(int i = 0; i < 8; i++) loadSegment(i);

		for(int i = 0; i < spriteFileNames.length; i++) loadImage(i);

		bladeNearImage = resloader.load("bladeNear.png").image;
		bladeFarImage = resloader.load("bladeFar.png").image;

		menuMusic = SoundManager.instance().load("menu.mid");

		loadSounds();
		loadProgress();
		// Only the side effects of these two constructors remain. Both references are cleared at
		// once, so the objects can be reclaimed by the System.gc call below.
		gameWorld = new GameWorld();
		gameWorld = null;
		gameView = new GameView(this);
		gameView = null;
		System.gc();
	}

	/**
	 * Levels 2, 4, 6, 8 and 10, the ones levelIndexOf maps, are never saved. A level of 11 or more
	 * is reset to 1 in the shared field itself before saving. With the defaults and sound on, the
	 * record is "1;AAA;0;AAA;0;AAA;0;AAA;0;AAA;0;1;".
	 */
	public static final void saveProgress() {
		if(currentLevel == 2 || currentLevel == 4 || currentLevel == 6 || currentLevel == 8 || currentLevel == 10)
			return;

		if(currentLevel >= 11)
			currentLevel = 1;

		StringBuffer buffer = new StringBuffer().append(currentLevel).append(';');

		for(int i = 0; i < 5; i++) {
			buffer.append(profileNames[i]).append(';').append(profileScores[i]).append(';');
		}

		if(soundOn)
			buffer.append(1);
		else
			buffer.append(0);

		buffer.append(';');
		writeRecord("ASNIPERDAT", buffer.toString());
	}

	/**
	 * Leaves soundOn unchanged.
	 */
	public static void resetProgress() {
		currentLevel = 1;

		for(int i = 0; i < 5; i++) {
			profileNames[i] = "AAA";
			profileScores[i] = 0;
		}

	}

	/**
	 * An empty string from readRecord covers both a missing store and an unreadable record, and
	 * leads to defaults. Any parse error part way through also calls resetProgress, which
	 * overwrites the level and profiles that were already read. The sound token is read last, so
	 * soundOn changes only if everything before it parsed.
	 */
	public final void loadProgress() {
		String progress;

		if((progress = readRecord("ASNIPERDAT")).equals("")) {
			resetProgress();
			return;
		}

		try {
			Tokenizer tokenizer = new Tokenizer(progress, ';');
			currentLevel = Integer.parseInt(tokenizer.nextToken());

			for(int i = 0; i < 5; i++) {
				profileNames[i] = tokenizer.nextToken();
				profileScores[i] = Integer.parseInt(tokenizer.nextToken());
			}

			if(Integer.parseInt(tokenizer.nextToken()) == 0)
				soundOn = false;

		} catch(Exception ex) {
			resetProgress();
		}

	}

	/**
	 * Loads lazily and caches, so a file is read at most once per imageCache. The index must lie
	 * within spriteFileNames, and loadGameImages must have created the cache.
	 */
	public final void loadImage(int index) {
		if(imageCache[index] == null) {
			String fileName = spriteFileNames[index];
			imageCache[index] = ResourceLoader.instance().load(fileName).image;
		}
	}

	/**
	 * At 4096 or more the clip is a 143-pixel square from (17,34) to (160,177). Otherwise it spans
	 * the full buffer width and height, starting below row 21. For example, startGame's zoom of
	 * 1024 takes the second branch.
	 */
	public static final void setupViewport() {
		if(zoom >= 4096) {
			clipLeft = 17;
			clipRight = clipLeft + 143;
			clipTop = 34;
			clipBottom = clipTop + 143;
			return;
		} else {
			clipLeft = 0;
			clipRight = GameView.bufferWidth;
			clipBottom = GameView.bufferHeight;
			clipTop = 21;
			return;
		}
	}

	/**
	 * Maps the even levels 2 to 10 onto 0 to 4; any other level gives -1.
	 */
	public static final int levelIndexOf(int level) {
		switch(level) {
			case 2 :
				return 0;
			case 4 :
				return 1;
			case 6 :
				return 2;
			case 8 :
				return 3;
			case 10 :
				return 4;
		}

		return -1;
	}

	/**
	 * Builds fixed slot objects up front so gameplay can reuse them instead of allocating new
	 * ones.
	 */
	public static void initArrays() {
		targets = new Target[3];
		unitAnims = new Animation[3];
		slotPoints = new int[3];

		for(int i = 0; i < 3; i++) {
			targets[i] = new Target(-1, 0, 0, 0, 0, 0, null, null, -1);
			unitAnims[i] = new Animation(null, 0, true, null, null);
		}

		spawnTimes = new long[6];
	}

	/**
	 * Compares by identity, clears only the first match and does nothing if the target is absent.
	 * The slot object stays in place with its kind set to -1, so it can be reused.
	 */
	public static final void clearSlot(Target[] slots, Target target) {
		for(int i = 0; i < slots.length; i++) {
			if(slots[i] == target) {
				slots[i].kind = -1;
				return;
			}
		}
	}

	/**
	 * The null check on objectCells[kind] makes repeat calls for a loaded kind do nothing. Kinds
	 * 1, 2 and 4 also load one extra image each. Only IOException is caught, so other runtime
	 * errors reach the caller.
	 */
	public final void loadObjectData(int kind) {
		try {
			
		if(objectCells[kind] == null) {


			if(kind == 4)
				bossHeadImage = ResourceLoader.instance().load("bossHead.png").image;
			else if(kind == 1)
				womanImage = ResourceLoader.instance().load("woman.png").image;
			else if(kind == 2)
				shield3Image = ResourceLoader.instance().load("shield3.png").image;

			// explosionAnim is rebuilt, with the same fixed tables, on each first load of any
			// kind.
			Image image = ResourceLoader.instance().load("explosion.png").image;

			int[] cells = { 151591718, 185408281, 219223299, 353632256, 454754324 };
			int[][] sequences = new int[][] { { 1, 33553921, 50265345, 66779905, 83359489 } };
			explosionAnim = new Animation(new Image[] { image }, 32, false, cells, sequences);
			DataInputStream dataInputStream;

			{
				StringBuffer buffer = new StringBuffer().append("obj").append(kind).append(".dat");
				ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(ResourceLoader.instance().readBytes (buffer.toString()));
				dataInputStream = new DataInputStream(bytearrayinputstream);
			}

			byte count;

			// Counts are read as signed bytes, so each table in the file holds at most 127
			// entries.
			objectCells[kind] = new int[count = dataInputStream.readByte()];
			objectPlacements[kind] = new int[count];

			for(int j = 0; j < objectCells[kind].length; j++) {
				objectCells[kind][j] = dataInputStream.readInt();
				objectPlacements[kind][j] = dataInputStream.readInt();

				// The boss tables and near image are assigned only when kind 4 lists at least one
				// cell entry.
				if(kind == 4) {
					bossCells = new int[] { 353304576, 269484560, 151781377 };
					bossPlacements = new int[] { -167580912, -16586733, -201071351 };
					bossNearImage = ResourceLoader.instance().load("boss0NearB.png").image;
				}
			}

			objectImages[kind] = new Image[2];

			// each image name is a line of chars; an empty line means no image
			for(int j = 0; j < 2; j++) {
				// readChar reads two bytes per character, so names are stored as 16-bit units, not
				// single-byte text.
				char character = dataInputStream.readChar();
				StringBuffer buffer = new StringBuffer();

				while(character != '\n') {
					buffer.append(character);
					character = dataInputStream.readChar();
				}
	
				if(buffer.toString().compareTo("") != 0) {
					buffer.append(".png");
					objectImages[kind][j] = ResourceLoader.instance().load(buffer.toString()).image;
				}
			}


			// Each hitbox record is an int holding four packed fields, read with readPackedInt as
			// x, y, width and height in field order 0 to 3, followed by a byte id.
			hitboxes[kind] = new SpriteNode[dataInputStream.readByte()];

			for(int j = 0; j < hitboxes[kind].length; j++) {
				int packed = dataInputStream.readInt();
				byte hitId = dataInputStream.readByte();
				int x = Animation.readPackedInt(packed, 0);
				int y = Animation.readPackedInt(packed, 1);
				int width = Animation.readPackedInt(packed, 2);
				int height = Animation.readPackedInt(packed, 3);

				hitboxes[kind][j] = new SpriteNode(0, 0, x, y, width, height, hitId);
			}

			// Each sequence is a length byte followed by that many ints.
			objectSequences[kind] = new int[dataInputStream.readByte()][];

			for(int j = 0; j < objectSequences[kind].length; j++) {
				objectSequences[kind][j] = new int[dataInputStream.readByte()];

				for(int k = 0; k < objectSequences[kind][j].length; k++) objectSequences[kind][j][k] = dataInputStream.readInt();

			}

		}
			
		} catch(IOException ioexception) {
			ioexception.printStackTrace();
		}

	}

	/**
	 * The block is read from "bN.dat" only once. The method returns the block's last building,
	 * which level files use as a part via readSegments. Block files are read in block mode, so a
	 * part reference points into the same array.
	 */
	public final Building loadSegment(int index) {
		if(blockObjects[index] == null) {
			try {
				DataInputStream dataInputStream;

				{
					StringBuffer stringbuffer = new StringBuffer().append('b').append(index).append(".dat");
					ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(ResourceLoader.instance().readBytes(stringbuffer.toString()));
					dataInputStream = new DataInputStream(bytearrayinputstream);
				}

				blockObjects[index] = new Building[dataInputStream.readByte()];
				readSegments(dataInputStream, blockObjects[index], blockObjects[index].length, true);
				dataInputStream.close();
			} catch(IOException ioexception) {
				ioexception.printStackTrace();

			}
		}

		// An index whose block has not loaded leaves blockObjects[index] null, and this line then
		// throws.
		return blockObjects[index][blockObjects[index].length - 1];
	}

	/**
	 * Each record is fourteen ints, then partsCount part references, then, in level mode only, a
	 * phase int. In block mode a reference must point to an entry already read earlier in the same
	 * array, or the part is null. In level mode each reference loads a block through loadSegment
	 * instead.
	 */
	public final void readSegments(DataInputStream dataInputStream, Building[] array, int length, boolean block) {
		try {
			for(int index = 0; index < length; index++) {
				int x = dataInputStream.readInt();
				int y = dataInputStream.readInt();
				int localX = dataInputStream.readInt();
				int localY = dataInputStream.readInt();
				int width = dataInputStream.readInt();
				int height = dataInputStream.readInt();
				int type = dataInputStream.readInt();
				
				int variant = dataInputStream.readInt();
				int cols = dataInputStream.readInt();
				int rows = dataInputStream.readInt();
				int imageIndex = dataInputStream.readInt();
				int altImageIndex = dataInputStream.readInt();
				int overlayIndex = dataInputStream.readInt();
				int partsCount = dataInputStream.readInt();
				int shiftX = 0, shiftY = 0, shiftZ = 0, extraWidth = 0;

				int phase = 1;

				Building[] subParts = null;

				// A level building of type 1 is resized from its first part. For example, refIndex
				// 3 with cols 2 and rows 3 gives width 48 and height 96, y = 190 - 96 = 94,
				// extraWidth 40 and shiftY -17. Its bottom edge therefore always sits at 190.
				if(partsCount > 0) {
					subParts = new Building[partsCount];

					for(int i = 0; i < partsCount; i++) {
						int refIndex = dataInputStream.readInt();
						if(block) subParts[i] = array[refIndex];
						else {
							subParts[i] = loadSegment(refIndex);
							// Only the first part of a type-1 building reaches the sizing switch;
							// other parts and other types keep the width and height from the file.
							if(i != 0 || type != 1) continue;

							int cellWidth = 0;
							int cellHeight = 0;

							switch(refIndex) {
								case 0 : // '\0'
									cellWidth = 32;
									cellHeight = 22;
									break;

								case 1 : // '\001'
									cellWidth = 34;
									cellHeight = 22;
									shiftY = -1;
									break;

								case 3 : // '\003'
									cellWidth = 24;
									cellHeight = 32;
									extraWidth = 40;
									shiftY = -17;
									break;

								case 4 : // '\004'
									cellWidth = 18;
									cellHeight = 32;
									extraWidth = 33;
									shiftY = -8;
									break;

								case 5 : // '\005'
									cellWidth = 18;
									cellHeight = 30;
									break;

								case 6 : // '\006'
									cellWidth = 16;
									cellHeight = 32;
									extraWidth = 65;
									break;

								case 7 : // '\007'
									cellWidth = 24;
									cellHeight = 32;
									extraWidth = 40;
									shiftX = 1;
									shiftY = -18;
									break;
							}

							width = cellWidth * cols;
							height = cellHeight * rows;
							y = 190 - height;
						}
					}

				} else if(type >= 9) {
					switch(type) {
						case 9 : // '\t'
							shiftX = -3;
							shiftY = -3;
							break;

						case 10 : // '\n'
							shiftX = -14;
							shiftY = 15;
							shiftZ = -35;
							extraWidth = 40;
							break;

						case 11 : // '\013'
							shiftX = -27;
							shiftY = 14;
							shiftZ = -60;
							extraWidth = 39;
							break;
					}
				}
				
				// Must be read after the part references to stay in step with the file; block
				// records have no phase and keep 1.
				if(!block) phase = dataInputStream.readInt();

				// Once a boss exists, every later record of type 9 or more reuses that same
				// object, and the assignments below overwrite its fields. unloadLevel clears the
				// boss so the next level builds a new one.
				if(type >= 9 && GameWorld.boss != null) {
					array[index] = GameWorld.boss;
				} else {
					array[index] = new Building(x, y, localX, localY, width, height, type, cols, rows, variant);
					array[index].variant = variant;
				}
				
				// After the loop these hold the position of the last record read.
				lastX = x;
				lastY = y;
				array[index].shiftX = shiftX;
				array[index].shiftY = shiftY;
				array[index].shiftZ = shiftZ;
				array[index].extraWidth = extraWidth;
				array[index].parts = subParts;
				array[index].phase = phase;

				// A negative index in the file means the building has no such image.
				if(imageIndex >= 0) {
					loadImage(imageIndex);
					array[index].image = imageCache[imageIndex];
				}

				if(altImageIndex >= 0) {
					loadImage(altImageIndex);
					array[index].altImage = imageCache[altImageIndex];
				}

				if(type >= 9) {
					switch(type) {
						case 9 : // '\t'
							// Only type 9 gets rotor-style animations, one near and one far, built
							// from the blade images that initGame loads.
							array[index].nearAnims = new Animation[1];
							array[index].farAnims = new Animation[1];
							array[index].nearOffsets = new int[][] { { 85, 0 } };
							array[index].farOffsets = new int[][] { { 40, 0 } };
							array[index].nearAnims[0] = new Animation(new Image[] { bladeNearImage }, 32, true, new int[] { 96993280, 96994560 }, (new int[][] { { 1, 16777217 } }));
							array[index].farAnims[0] = new Animation(new Image[] { bladeFarImage }, 32, true, new int[] { 73662464, 73663488 }, (new int[][] { { 1, 16777217 } }));
							break;
					}
				}

				if(overlayIndex >= 0) {
					loadImage(overlayIndex);
					array[index].overlayImage = imageCache[overlayIndex];
				}

			}
		} catch(IOException ioexception) {
			ioexception.printStackTrace();
		}
	}

	/**
	 * Reads "levelN.dat" for currentLevel. The array is one entry larger than the file's count so
	 * that a fixed wall can fill the last slot. Only IOException is caught; a missing or short
	 * file is printed and leaves later tables unset.
	 */
	public final void loadLevel() {
		try {
			DataInputStream dataInputStream;

			{
				StringBuffer buffer = new StringBuffer().append("level").append(currentLevel).append(".dat");
				ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(ResourceLoader.instance().readBytes(buffer.toString()));
				dataInputStream = new DataInputStream(bytearrayinputstream);
			}

			levelObjects = new Building[dataInputStream.readByte() + 1];
			readSegments(dataInputStream, levelObjects, levelObjects.length - 1, false);
			// The wall starts at y 190, the line type-1 buildings rest on, and spans 600 +
			// viewWidth pixels, starting half a view to the left.
			levelObjects[levelObjects.length - 1] = new Building(-GameView.halfViewWidth, 190, 0, 0, 600 + GameView.viewWidth, GameView.bufferHeight, 6, 1, 1, 0);
			levelObjects[levelObjects.length - 1].image = ResourceLoader.instance().load("wall.png").image;
			levelObjects[levelObjects.length - 1].altImage = levelObjects[levelObjects.length - 1].image;
			levelObjects[levelObjects.length - 1].textureImage = ResourceLoader.instance().load("wallTexture2.png").image;
			byte sectionCount;
			// The list count is derived from the section count: 7 sections give (7 >> 1) + 1 = 4
			// spawn lists, and sectionData then gets 7 rows of 6 shorts each.
			spawnKinds = new int[((sectionCount = dataInputStream.readByte()) >> 1) + 1][];

			for(int j = 0; j < spawnKinds.length; j++) {
				spawnKinds[j] = new int[dataInputStream.readByte()];

				for(int k = 0; k < spawnKinds[j].length; k++) spawnKinds[j][k] = dataInputStream.readInt();

			}

			sectionData = new short[sectionCount][6];

			for(int j = 0; j < sectionData.length; j++) {
				for(int k = 0; k < 6; k++) sectionData[j][k] = dataInputStream.readShort();

			}

			dataInputStream.close();
		} catch(IOException ioexception) {
			ioexception.printStackTrace();
		}
	}

	/**
	 * Both lieutenant animations share one sheet image and differ only in their cell and sequence
	 * tables. Their draw offsets are set after construction.
	 */
	public final void loadMenuImages() {
		ResourceLoader resourceloader = ResourceLoader.instance();
		selectMenuImage = resourceloader.load("selectMenu.png").image;
		menuBkgImage = resourceloader.load("menuBkg.png").image;
		backImage = resourceloader.load("back.png").image;
		okImage = resourceloader.load("OK.png").image;
		skipImage = resourceloader.load("skip.png").image;
		thirdPlaneImage = resourceloader.load("thirdPlane.png").image;
		lieutenantImage = resourceloader.load("lieutenant.png").image;

		Image image = resourceloader.load("lieutenantMouth.png").image;
		lieutenantMouthAnim = new Animation(new Image[] { image }, 32, true, new int[] { 220200960, 0 }, (new int[][] { { 3, 16777219 } }));
		lieutenantEyesAnim = new Animation(new Image[] { image }, 32, true, new int[] { 68550688, 68551712, 0 }, (new int[][] { { 8, 16777236, 33554435 } }));
		image = resourceloader.load("newsreaderEyes.png").image;
		newsreaderEyesAnim = new Animation(new Image[] { image }, 32, true, new int[] { 0, 50855936 }, (new int[][] { { 20, 16777218 } }));
		newsreaderEyesAnim.offsetY = 49;
		lieutenantMouthAnim.offsetX = 26;
		lieutenantMouthAnim.offsetY = 74;
		lieutenantEyesAnim.offsetX = 38;
		lieutenantEyesAnim.offsetY = 56;
		newsreaderMouthImage = resourceloader.load("newsreadermouth.png").image;
		tvSkyImage = resourceloader.load("TVSky.png").image;
		policeDoorImage = resourceloader.load("policeDoor.png").image;
		newsreaderImage = resourceloader.load("newsreader.png").image;
		logoTvImage = resourceloader.load("logoTV.png").image;
		logoImages = new Image[] { resourceloader.load("logo.png").image };
	}

	/**
	 * The base screen is reactivated unless the game is exiting. Sounds are released and the logo
	 * images dropped; the other menu images stay loaded.
	 */
	public final void unloadMenu() {
		if(state != EXIT_STATE) {
			BaseScreen.baseScreen.setActive(true);
		}
		BaseScreen.showScreen(BaseScreen.baseScreen);
		currentScreen = null;
		SoundManager.instance().release();
		logoImages = null;
		System.gc();
	}

	/**
	 * Creates imageCache, so it must run before any loadImage or readSegments call.
	 */
	public final void loadGameImages() {
		imageCache = new Image[spriteFileNames.length];
		ResourceLoader resourceloader = ResourceLoader.instance();
		decalImage = resourceloader.load("decal.png").image;
		displayImage = resourceloader.load("display.png").image;
		crosshairImage = resourceloader.load("crosshair.png").image;

		Image image = resourceloader.load("bullet.png").image;
		int[] bulletCells = { 85594117, 185794581, 319094784, 269484037, 85134101 };
		int[][] sequences = new int[][] { { 1, 32964609, 48955649, 65861633, 67236609, 51311361 } };
		bulletAnim = new Animation(new Image[] { image }, 32, false, bulletCells, sequences);
		magazineImage = resourceloader.load("magazine.png").image;
		vestImage = resourceloader.load("bulletProofVest.png").image;
		shadowImage = resourceloader.load("shadow.png").image;
		hostageShadowImage = resourceloader.load("hostageShadow.png").image;
		itemShadowImage = resourceloader.load("itemShadow.png").image;
		killAllImage = resourceloader.load("killAll.png").image;
		specialBulletImage = resourceloader.load("specialBullet.png").image;
		extraLifeImage = resourceloader.load("extraLife.png").image;
		crossImage = resourceloader.load("cross.png").image;
		hurtImage = resourceloader.load("hurt.png").image;
		image = resourceloader.load("impact.png").image;

		int[] cells = { 100925450, 185075456, 185075472, 168297736 };
		// No sequence table is given, so state and frame delay are set directly on the animation.
		impactAnim = new Animation(new Image[] { image }, 32, false, cells, null);
		impactAnim.state = 0;
		impactAnim.frameDelay = 120;
		image = resourceloader.load("fire.png").image;
		cells = new int[] { 134742528, 202178568, 218890261 };
		sequences = new int[][] { { 1, 16777217, 1, 33554433 } };
		fireAnim = new Animation(new Image[] { image }, 32, false, cells, sequences);
		image = resourceloader.load("rifle.png").image;
		cells = new int[] { 538968102, 1077936152, 1635319808, 1635778681 };
		sequences = new int[][] {
				{ 31457281, 46071809, 62849025 }, 
				{ 62849025, 46071809, 31457281 } };
		rifleAnim = new Animation(new Image[] { image }, 32, false, cells, sequences);
		rifleAnim.offsetX = 0;
		// The rifle is drawn from the left edge, at the bottom bar's y position.
		rifleAnim.offsetY = GameView.bottomBarY;

		thirdPlaneImage = resourceloader.load("thirdPlane.png").image;
		frameImage = resourceloader.load("frame.png").image;
		specialTarget = new Target(-1, 0, 0, 0, 0, 0, null, null, -1);
		Image.createImage(70, 70);
	}

	/**
	 * Unlike unloadMenu, this deactivates the base screen. Clearing GameWorld.boss makes the next
	 * readSegments build a new boss instead of reusing this one.
	 */
	public static void unloadLevel() {
		BaseScreen.baseScreen.setActive(false);
		BaseScreen.showScreen(BaseScreen.baseScreen);
		levelObjects = null;
		spawnKinds = null;
		sectionData = null;
		visibleBuildings = null;
		GameWorld.boss = null;
		SoundManager.instance().release();
		System.gc();
	}

	/**
	 * Blocks in runLoop until the menu screen finishes; run() then dispatches on whatever state
	 * holds.
	 */
	public final void startMenu() {
		currentScreen = new GameScreen(this);
		playSfx(menuMusic, true);
		BaseScreen.baseScreen.activate();
		BaseScreen.showScreen(currentScreen);
		currentScreen.runLoop();
		unloadMenu();
	}

	public final void startGame() {
		startTime = System.currentTimeMillis();
		// Lives carry over only when continuing on one of levels 2, 4, 6, 8 or 10 with lives left;
		// every other case starts with 5.
		if(lifeCount == 0 || currentLevel != 2 && currentLevel != 4 && currentLevel != 6 && currentLevel != 8 && currentLevel != 10)
			lifeCount = 5;

		zoom = 1024;
		setupViewport();
		enemiesLeft = 0;
		sectionIndex = -1;
		enemiesActive = 0;
		gameWorld = new GameWorld();
		gameView = new GameView(this);
		loadLevel();
		while(System.currentTimeMillis() < startTime + 3000);
		BaseScreen.baseScreen.activate();
		BaseScreen.showScreen(gameView);
		gameView.runLoop();
		unloadLevel();
	}

	/**
	 * Blocks until the splash screen's run returns.
	 */
	public static void runIntro() {
		SplashScreen splash = new SplashScreen();
		BaseScreen.showScreen (splash);
		splash.run();
		BaseScreen.showScreen(BaseScreen.baseScreen);
	}

	/**
	 * Makes two identical passes, first counting the pieces and then cutting them. Runs of
	 * delimiters, including leading ones, are skipped, but a trailing delimiter still produces an
	 * empty last piece: "a;;b" gives ["a","b"] and "a;" gives ["a",""]. An empty string gives
	 * null.
	 */
	public static final String[] splitString(String text, char delimiter) {
		int pos = 0, pos1 = 0, subStringCount = 0;

		while(pos1 < text.length()) {
			pos1 = text.indexOf(delimiter, pos);

			while(pos1 == pos) {
				pos++;
				pos1 = text.indexOf(delimiter, pos);
			}

			if(pos1 < 0)
				pos1 = text.length();

			subStringCount++;
			pos = pos1 + 1;
		}

		if(subStringCount > 0) {
			String[] strings = new String[subStringCount];
			int j = 0;
			pos = 0;
			pos1 = 0;

			while(pos1 < text.length()) {
				pos1 = text.indexOf(delimiter, pos);

				while(pos1 == pos) {
					pos++;
					pos1 = text.indexOf(delimiter, pos);
				}

				if(pos1 < 0)
					pos1 = text.length();

				strings[j] = text.substring(pos, pos1);
				j++;
				pos = pos1 + 1;
			}

			return strings;
		} else {
			return null;
		}
	}

	/**
	 * Opens the store without creating it, so a missing store, an empty store or a bad record all
	 * fall through to the catch and return "". Only the first enumerated record is read.
	 */
	public static final String readRecord(String recordName) {
		String record = "";

		try {
			RecordStore recordstore = RecordStore.openRecordStore(recordName, false);
			RecordEnumeration recordenumeration = recordstore.enumerateRecords(null, null, false);
			ByteArrayInputStream bytearrayinputstream = new ByteArrayInputStream(recordenumeration.nextRecord());
			DataInputStream datainputstream = new DataInputStream(bytearrayinputstream);
			record = datainputstream.readUTF();
			recordstore.closeRecordStore();
		} catch(Exception exception) {
			exception.printStackTrace();
		}

		return record;
	}

	/**
	 * The bytes are decoded with the platform's default encoding. Trailing carriage returns are
	 * stripped so files with CRLF line ends give clean lines. The method returns true or throws.
	 */
	public static final boolean loadTextLines(String lang) {
		textLines = null;

		String text = new String(ResourceLoader.instance().readBytes(lang));
		Tokenizer tokenizer = new Tokenizer(text, '\n');
		textLines = new String[tokenizer.count];

		for(int i = 0; i < textLines.length; i++) {
			textLines[i] = tokenizer.nextToken();
			if(textLines[i].endsWith("\r")) textLines[i] = textLines[i].substring(0, textLines[i].length() - 1);
		}

		return true;
	}

	/**
	 * Deletes every existing record before adding one, so the store holds exactly the single
	 * record that readRecord reads back. Any failure is printed and the save is lost.
	 */
	public static final void writeRecord(String recordName, String value) {
		try {
			RecordStore recordstore = RecordStore.openRecordStore(recordName, true);
			RecordEnumeration recordenumeration = recordstore.enumerateRecords(null, null, false);

			while(recordenumeration.hasNextElement())
				recordstore.deleteRecord(recordenumeration.nextRecordId());

			ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
			DataOutputStream dataoutputstream = new DataOutputStream(bytearrayoutputstream);
			dataoutputstream.writeUTF(value);
			byte[] data = bytearrayoutputstream.toByteArray();
			recordstore.addRecord(data, 0, data.length);
			recordstore.closeRecordStore();
		} catch(Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Returns the input unchanged when it or the search string is empty. Each pass appends the
	 * text before the match plus the replacement, then drops everything through the match. For
	 * example, ("a-b-c", "-", "+") appends "a+", then "b+", then the remaining "c".
	 */
	public static final String replaceAll(String string, String substr, String value) {
		if(string.length() == 0)
			return string;

		int length = substr.length();

		if(length == 0)
			return string;

		StringBuffer buffer = new StringBuffer();
		int i;

		while((i = string.indexOf(substr)) != -1) {
			if(i != 0)
				buffer.append(new StringBuffer().append(string.substring(0, i - (length - substr.length()))).append(value).toString());
			else
				buffer.append(value);

			string = string.substring(i + length);
		}

		buffer.append(string);
		return buffer.toString();
	}

	/**
	 * The intro and initGame run only once, because the intro branch moves on to MENU_STATE. After
	 * that, the loop repeats menu and game sessions until a screen sets state to EXIT_STATE.
	 */
	public final void run() {
		soundOn = false;
		menuState = EXIT_STATE;

		while(state != EXIT_STATE) {
			switch(state) {
				case INTRO_STATE :
					runIntro();
					initGame();
					state = MENU_STATE;
					break;

				case MENU_STATE :
					startMenu();
					break;

				case GAME_STATE :
					startGame();
					break;
			}
		}

		// Reached only after the state loop ends.
		exitGame();
	}
}
