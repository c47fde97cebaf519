package unnamed;

import com.nokia.mid.ui.DirectUtils;
import com.veldator.asniper.GameMIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends BaseScreen {

	static public final int screenWidth = Screen.screenWidth;
	static public final int screenHeight = Screen.screenHeight;

	//--------------
	//  DRAWING 
	//--------------
	public static final int menuWidth = GameScreen.screenWidth;

	public static final int viewWidth = 0 + GameScreen.screenWidth;
	public static final int viewHeight = 0 + GameScreen.screenHeight;

	public static final int fillHeight = GameScreen.viewHeight >> 1;

	public static final int maxBoxWidth = GameScreen.screenWidth - 10;
	public static final int maxBoxHeight = GameScreen.viewHeight - 100;

	//------------
	// APP LOGIC
	//------------

	//  cheat code typed on the main menu
	public static final int[] cheatCode = new int[]{6, 4, 6, 2, 8, 4};

	//--------------
	// COORDINATES 
	//--------------
	public static final int menuItemWidth = GameScreen.viewWidth;
	public static final int iconX = GameScreen.viewWidth - 17;
	public static final int iconY = GameScreen.viewHeight - 15;
	public static final int footerY = GameScreen.viewHeight - 10;

	public static GameMIDlet midlet;

	public boolean running;

	public boolean textLoaded = false;

	//  mouth blinking of the newsreader
	public boolean blinkOn = false;

	/**** MENU SELECTION ****/
	public int selectedIndex;
	public int previousIndex;

	// transition between states
	public long stateStartTime, animStartTime;

	// BOX
	public int boxX;
	public int boxY;
	public int boxWidth;
	public int boxHeight;

	// txt vector
	public Vector menuItems;
	public int cheatIndex = 0;

	// text
	public int pageIndex;
	public int lineIndex;
	public String[] pages;
	public String[] lines;

	// text
	public int textX;
	public int textY;
	public int textW;
	public int textH;

	// name input
	public int cursorPos;
	public long selectTime;
	public char currentLetter;
	public StringBuffer initials;

	public GameScreen(final GameMIDlet newMidlet) {
	midlet = newMidlet;
	initState();
	}

	public final void onShow() {
	}

	private void addSoundItem() {
	final StringBuffer sb = new StringBuffer(GameMIDlet.textLines[5]);
	sb.append(" ");

	if (GameMIDlet.soundOn) {
	sb.append(GameMIDlet.textLines[6]);
	} else {
	sb.append(GameMIDlet.textLines[7]);
	}
	menuItems.addElement(sb.toString());
	}

	private void loadMenuTexts() {
	switch (GameMIDlet.menuState) {
	case -1:
	menuItems.addElement(GameMIDlet.textLines[13]);
	menuItems.addElement(GameMIDlet.textLines[12]);
	lines = new String[1];
	lines[0] = GameMIDlet.replaceAll(GameMIDlet.textLines[50], "\\n", "\n");
	return;
	case 0:
	menuItems.addElement(GameMIDlet.textLines[1]);
	menuItems.addElement(GameMIDlet.textLines[2]);
	menuItems.addElement(GameMIDlet.textLines[3]);
	menuItems.addElement(GameMIDlet.textLines[4]);
	return;
	case 1:
	menuItems.addElement(GameMIDlet.textLines[9]);
	menuItems.addElement(GameMIDlet.textLines[8]);
	return;
	case 2:
	addSoundItem();
	menuItems.addElement(GameMIDlet.textLines[10]);
	menuItems.addElement(GameMIDlet.textLines[11]);
	return;
	case 6:
	lines = new String[1];
	lines[0] = GameMIDlet.replaceAll(GameMIDlet.textLines[21], "\\n", "\n");
	return;
	case 7:
	menuItems.addElement(GameMIDlet.textLines[13]);
	menuItems.addElement(GameMIDlet.textLines[12]);
	lines = new String[1];
	lines[0] = GameMIDlet.replaceAll(GameMIDlet.textLines[14], "\\n", "\n");
	return;
	case 11:
	lines = new String[1];
	lines[0] = GameMIDlet.replaceAll(GameMIDlet.textLines[20], "\\n", "\n");
	return;
	}
	}

	private static boolean insertScore() {
	for (int z = 0; z < 5; ++z) {
	if (GameMIDlet.profileScores[z] < GameMIDlet.score) {
	// the new score goes at position z, the lower ones move down
	GameMIDlet.newScoreRank = z;
	for (int c = 4; c > z; --c) {
	GameMIDlet.profileNames[c] = GameMIDlet.profileNames[c - 1];
	GameMIDlet.profileScores[c] = GameMIDlet.profileScores[c - 1];
	}
	return true;
	}
	}
	return false;
	}

	private void initState() {
	menuItems = new Vector();
	lineIndex = cheatIndex = selectedIndex = previousIndex = 0;
	lines = null;

	loadMenuTexts();

	switch (GameMIDlet.menuState) {
	case -1:
	case 7:
	textX = 0;
	textY = 30;
	textW = menuWidth;
	textH = 80;
	return;
	case 0:
	GameMIDlet.score = 0;
	pageIndex = 0;
	lineIndex = 0;
	return;
	case 3:
	textX = boxX + 5;
	textY = boxY + 5;
	textW = boxWidth - 10;
	textH = boxHeight - 10;

	lines = GameMIDlet.splitString(GameMIDlet.replaceAll(GameMIDlet.replaceAll(GameMIDlet.textLines[18], "\\n", "\n"), "\\t", "\t"), '\t');
	break;
	case 5:
	textX = boxX + 5;
	textY = boxY + 5;
	textW = boxWidth - 10;
	textH = boxHeight - 10;
	lineIndex = 0;
	stateStartTime = System.currentTimeMillis();

	lines = GameMIDlet.splitString(GameMIDlet.replaceAll(GameMIDlet.replaceAll(GameMIDlet.textLines[17], "\\n", "\n"), "\\t", "\t"), '\t');
	lines[0] += midlet.versionLabel;
	return;
	case 6:
	textX = 0;
	textY = 30;
	textW = menuItemWidth;
	textH = 20;
	return;
	case 9:
	case 12:
	animStartTime = stateStartTime = System.currentTimeMillis();
	textX = 5;
	textY = 100;
	textW = maxBoxWidth;
	textH = maxBoxHeight;

	if (pageIndex == 0) {
	int index = (GameMIDlet.menuState == 12 ? 1 : 0);
	pages = GameMIDlet.splitString(GameMIDlet.replaceAll(
	GameMIDlet.textLines[38 + index],
	"\\t", "\t"), '\t');
	}
	lines = GameMIDlet.splitString(GameMIDlet.replaceAll(pages[pageIndex], "\\n", "\n"), '\n');
	break;
	case 10:
	if (!textLoaded) {
	int index = GameMIDlet.levelIndexOf(GameMIDlet.currentLevel + 1) + 2;

	lines = GameMIDlet.splitString(GameMIDlet.replaceAll(GameMIDlet.textLines[38 + index], "\\n", "\n"), '\n');
	textLoaded = true;
	}

	textX = 5;
	textY = 100;
	textW = maxBoxWidth;
	textH = maxBoxHeight;

	animStartTime = stateStartTime = System.currentTimeMillis();
	return;
	case 11:
	if (!insertScore()) {
	GameMIDlet.menuState = 0;
	this.initState();
	}
	textX = 0;
	textY = 30;
	textW = menuItemWidth;
	textH = 20;
	// a DELAY to input name 
	stateStartTime = System.currentTimeMillis() + 500;

	cursorPos = 0;
	initials = new StringBuffer("AAA");
	currentLetter = initials.charAt(cursorPos);
	return;
	}
	}

	private static void drawSoftKey(Graphics g, boolean yes) {
	g.drawImage(yes ? midlet.okImage : midlet.skipImage, 5, footerY, 6);
	}

	private static void drawIcon(final Graphics g) {
	g.drawImage(midlet.backImage, iconX, iconY, 0);
	}

	private void drawMenu(final Graphics g) {
	int posX = 60;
	int posY = 153;

	for (int c = 0; c < menuItems.size(); c++) {
	int x = posX;
	if (c == selectedIndex) {
	// show the transition of the selected menu item
	x = GameView.interpolateAt(posX, posX + 10, selectTime, selectTime + 250L, System.currentTimeMillis());
	if (x == posX + 10) {
	// transition is completed
	g.drawImage(midlet.selectMenuImage, posX, posY - 4, 0);
	}
	} else if (c == previousIndex) {
	// show the transition of the unselected menu item
	x = GameView.interpolateAt(posX + 10, posX, selectTime, selectTime + 250L, System.currentTimeMillis());
	}
	final String s = (String) menuItems.elementAt(c);
	GameMIDlet.goldFont.drawText(g, s, x, posY, 6);
	if (GameMIDlet.menuState != 7 && GameMIDlet.menuState != -1) {
	posX -= 5;
	}
	posY += 15;
	}
	}

	private void advanceText() {
	++lineIndex;
	if (lineIndex >= lines.length) {
	// ended the current page
	++pageIndex;
	if (GameMIDlet.menuState == 9 && pageIndex >= pages.length) {
	GameMIDlet.menuState = 10;
	} else if (GameMIDlet.menuState == 12 && pageIndex >= pages.length) {
	pageIndex = 0;
	GameMIDlet.menuState = 11;
	} else if (GameMIDlet.menuState == 10) {
	// ended the page for a level, start the game
	GameMIDlet.state = GameMIDlet.GAME_STATE;
	running = false;
	return;
	}
	initState();
	}
	}

	private static void drawScoreRow(final Graphics g, final String player, final int score, final int x, final int centerDigits, final int posY) {
	final StringBuffer sb = new StringBuffer("");
	sb.append(player);
	midlet.arcadeFont.drawText(g, sb.toString(), x, posY, 20);

	String scoreString = new StringBuffer("").append(score).toString();
	int posX = centerDigits - (midlet.arcadeFont.stringWidth(scoreString.toCharArray()) >> 1);

	posX += midlet.arcadeFont.digitWidth * (score / 10000);
	midlet.arcadeFont.drawText(g, scoreString, posX, posY, 20);
	}

	public final void render(final Graphics g) {
	if (!running) {
	return;
	}
	clearScreen(g, 0);

	if (GameMIDlet.menuState != 7 && GameMIDlet.menuState != 6 && GameMIDlet.menuState != 11 && GameMIDlet.menuState != 9 && GameMIDlet.menuState != 12 && GameMIDlet.menuState != 10 && GameMIDlet.menuState != -1) {
	// draw the background image of the menus
	g.drawImage(midlet.menuBkgImage, 0, 0, 0);
	}

	switch (GameMIDlet.menuState) {
	case 3:
	case 5: {
	int bWidth = GameView.interpolateAt(0, boxWidth, animStartTime, animStartTime + 350L, System.currentTimeMillis());
	int bHeight = GameView.interpolateAt(0, boxHeight, animStartTime, animStartTime + 350L, System.currentTimeMillis());

	int boxX_ = boxX + (boxWidth >> 1) - (bWidth >> 1);
	int boxY_ = boxY + (boxHeight >> 1) - (bHeight >> 1);

	g.setColor(0x000000);
	g.fillRoundRect(boxX_, boxY_, bWidth, bHeight, 5, 5);

	if (animStartTime + 350L <= System.currentTimeMillis()) {
	final String line = lines[lineIndex];

	// starts with REC:
	if (line.substring(0, 4).equals("REC:")) {
	// index of the image to show
	final int recNumber = Integer.parseInt(line.substring(4));
	final Image im = midlet.logoImages[recNumber];
	g.drawImage(im, textX + ((textW - im.getWidth()) / 2), textY + ((textH - im.getHeight()) / 2), 0);
	} else {
	GameMIDlet.goldFont.drawText(g, line, textX, textY, textW, textH, 3);
	}
	}

	drawIcon(g);
	}
	break;
	case 6: {
	int posY = textY + 50;
	for (int i = 0; i < 5; i++) {
	drawScoreRow(g, GameMIDlet.profileNames[i], GameMIDlet.profileScores[i], 60, 110, posY);
	posY += 10;
	}
	drawIcon(g);
	}
	break;
	case 8: {
	g.setClip(0, 0, screenWidth, screenHeight);

	final long endTime = stateStartTime + 500;

	final int polyHeight = GameView.interpolateAt(0, fillHeight, stateStartTime, endTime, System.currentTimeMillis());

	// black
	g.setColor(0x000000);
	// upper polygon
	g.fillRect(0, 0, viewWidth, polyHeight);
	// nether polygon
	final int paintY = viewHeight - polyHeight;
	g.fillRect(0, paintY, viewWidth, screenHeight - paintY);
	}
	break;
	case 9:
	case 12: {
	g.clipRect(0, 20, viewWidth, viewHeight - 20);

	for (int i = 0; i < viewWidth; i += midlet.tvSkyImage.getWidth()) {
	g.drawImage(midlet.tvSkyImage, i, 20, 0);
	}

	for (int i = 0; i < viewWidth; i += midlet.thirdPlaneImage.getWidth()) {
	g.drawImage(midlet.thirdPlaneImage, i, 31, 0);
	}

	final Image reader = midlet.newsreaderImage;
	g.drawImage(reader, 24, 25, 0);

	// speaking logic of announcer
	if (System.currentTimeMillis() - animStartTime < lines[lineIndex].length() * 150) {
	if (System.currentTimeMillis() - stateStartTime >= 250) {
	// blink the mouth    
	stateStartTime = System.currentTimeMillis();
	blinkOn = !blinkOn;
	}

	if (blinkOn) {
	g.drawImage(midlet.newsreaderMouthImage, 75, 60, 0);
	}
	}

	midlet.newsreaderEyesAnim.offsetX = 68;
	midlet.newsreaderEyesAnim.draw(g, System.currentTimeMillis(), 0, -1);

	midlet.newsreaderEyesAnim.offsetX = 82;
	midlet.newsreaderEyesAnim.draw(g, System.currentTimeMillis(), 0, -1);

	drawFrame(g);
	g.drawImage(midlet.logoTvImage, 3, 20, 0);
	drawSoftKey(g, false);
	}
	break;
	case 10: {
	g.setColor(0xD0CFCE);
	g.fillRect(0, 20, screenWidth, 100);

	final int[] py = new int[4];
	final int[] px = new int[4];
	px[0] = 0;
	py[0] = 51;
	px[1] = 70;
	py[1] = 51;
	px[2] = 70;
	py[2] = 120;
	px[3] = 0;
	py[3] = 120;
	DirectUtils.getDirectGraphics(g).fillPolygon(px, 0, py, 0, 4, 0x355B5B5B);

	g.setColor(0x949393);
	g.drawLine(0, 50, 70, 50);
	g.drawLine(70, 50, viewWidth, 20);

	// the police door
	g.drawImage(midlet.policeDoorImage, 91, 55, 0);

	// draw the now the lieutenant
	g.drawImage(midlet.lieutenantImage, 0, 23, 0);

	midlet.lieutenantEyesAnim.draw(g, System.currentTimeMillis(), 0, -1);

	if (System.currentTimeMillis() - stateStartTime < lines[lineIndex].length() * 150) {
	// move the mouth while speaking
	midlet.lieutenantMouthAnim.draw(g, System.currentTimeMillis(), 0, -1);
	}

	drawFrame(g);
	drawSoftKey(g, false);
	}
	break;
	case 11: {
	int posY = textY + 50;
	int rowShift;
	for (int i = 0; i < 5; i++) {
	rowShift = 0;
	final StringBuffer current = new StringBuffer("");
	int points;
	if (i == GameMIDlet.newScoreRank) {
	rowShift = -5;
	for (int letter = 0; letter < 3; letter++) {
	if (letter != cursorPos) {
	current.append(initials.charAt(letter));
	} else {
	// draw the current character
	current.append("<");
	// blink the current character if necessary                                    
	if (stateStartTime >= System.currentTimeMillis()) {
	current.append(currentLetter);
	} else {
	current.append("_");
	}
	current.append(">");
	}
	}

	points = GameMIDlet.score;
	} else {
	current.append(GameMIDlet.profileNames[i]);
	points = GameMIDlet.profileScores[i];
	}
	drawScoreRow(g, current.toString(), points, 60 + rowShift, 110, posY);
	posY += 10;
	}
	}
	break;
	default:
	drawMenu(g);
	drawSoftKey(g, true);
	// back arrow
	if (GameMIDlet.menuState != 0 && GameMIDlet.menuState != 7 && GameMIDlet.menuState != -1) {
	drawIcon(g);
	}
	break;
	}

	if (lines != null && GameMIDlet.menuState != 3 && GameMIDlet.menuState != 5) {
	GameMIDlet.goldFont.drawText(g, lines[lineIndex], textX, textY, textW, textH, 3);
	}
	}

	private void saveScore() {
	GameMIDlet.profileNames[GameMIDlet.newScoreRank] = initials.toString();
	GameMIDlet.profileScores[GameMIDlet.newScoreRank] = GameMIDlet.score;
	}

	private void handleSelect() {
	switch (GameMIDlet.menuState) {
	case -1:
	switch (selectedIndex) {
	case 0:
	GameMIDlet.soundOn = false;
	break;
	case 1:
	GameMIDlet.soundOn = true;
	GameMIDlet.playSfx(GameMIDlet.menuMusic, true);
	break;
	}
	GameMIDlet.menuState = 0;
	this.initState();
	return;
	case 0:
	switch (selectedIndex) {
	case 0:
	if (GameMIDlet.currentLevel == 1) {
	// fade out before the game starts
	stateStartTime = System.currentTimeMillis();
	GameMIDlet.menuState = 8;
	return;
	}
	GameMIDlet.menuState = 1;
	this.initState();
	return;
	case 1:
	GameMIDlet.menuState = 2;
	this.initState();
	return;
	case 2:
	GameMIDlet.menuState = 3;
	animStartTime = System.currentTimeMillis();
	boxX = 5;
	boxY = 91;
	boxWidth = 167;
	boxHeight = 116;
	this.initState();
	return;
	case 3:
	// Exit selected from main_menu           
	GameMIDlet.state = GameMIDlet.EXIT_STATE;
	running = false;
	break;
	}
	return;
	case 1:
	switch (selectedIndex) {
	case 0:
	stateStartTime = System.currentTimeMillis();
	GameMIDlet.menuState = 8;
	return;
	case 1:
	GameMIDlet.menuState = 7;
	this.initState();
	break;
	}
	return;
	case 2:
	switch (selectedIndex) {
	case 0:
	GameMIDlet.soundOn = !GameMIDlet.soundOn;
	if (!GameMIDlet.soundOn) {
	SoundManager.instance().stopAll();
	} else {
	GameMIDlet.playSfx(GameMIDlet.menuMusic, true);
	}
	break;
	case 1:
	GameMIDlet.menuState = 5;
	animStartTime = System.currentTimeMillis();
	boxX = 5;
	boxY = 91;
	boxWidth = 167;
	boxHeight = 95;
	break;
	case 2:
	GameMIDlet.menuState = 6;
	break;
	}
	this.initState();
	return;
	case 7:
	switch (selectedIndex) {
	case 0:
	GameMIDlet.menuState = 0;
	this.initState();
	return;
	case 1:
	GameMIDlet.currentLevel = 1;
	stateStartTime = System.currentTimeMillis();
	GameMIDlet.menuState = 8;
	break;
	}
	return;
	case 9:
	case 10:
	case 12:
	// the current page is completed
	this.advanceText();
	stateStartTime = System.currentTimeMillis();
	animStartTime = stateStartTime;
	break;
	case 11:
	// the last character must be put in the buffer
	initials.setCharAt(cursorPos, currentLetter);

	saveScore();
	GameMIDlet.menuState = 0;
	this.initState();
	return;
	}
	}

	public final void keyPressed(int keyCode) {
	GameMIDlet.charMap.keyPressed(keyCode);
	}

	public final void keyReleased(int keyCode) {
	GameMIDlet.charMap.keyReleased(keyCode);
	}

	private void checkCheat(int key) {
	// check for the cheat code
	if (!GameMIDlet.cheatMode && GameMIDlet.menuState == 0) {
	if (cheatCode[cheatIndex] == key) {
	++cheatIndex;
	if (cheatIndex != cheatCode.length) {
	return;
	}
	GameMIDlet.cheatMode = true;
	} else {
	cheatIndex = 0;
	}
	}
	}

	private void handleBack() {
	switch (GameMIDlet.menuState) {
	case 0:
	case 1:
	case 2:
	case 3:
	case 5:
	case 6:
	GameMIDlet.menuState = 0;
	this.initState();
	break;
	case 9:
	case 10:
	// skip the text and start the game
	GameMIDlet.state = GameMIDlet.GAME_STATE;
	running = false;
	break;
	case 12:
	pageIndex = 0;
	GameMIDlet.menuState = 11;
	this.initState();
	break;
	}
	}

	private void processInput() {
	while (GameMIDlet.charMap.hasPending) {
	final char c = GameMIDlet.charMap.next();

	if (GameMIDlet.charMap.eventType == CharMap.PRESSED) {
	checkCheat(c - 48);

	switch (c) {
	case '\0':
	case '\u0002':
	case '5':
	handleSelect();
	break;
	case '\u0001':
	handleBack();
	break;
	case '\u0003':
	case '4':
	if (GameMIDlet.menuState == 11) {
	// store the character for the current position and move the
	// insert position left
	initials.setCharAt(cursorPos, currentLetter);
	cursorPos = (cursorPos + 2) % 3;
	currentLetter = initials.charAt(cursorPos);
	}
	break;
	case '\u0004':
	case '6':
	if (GameMIDlet.menuState == 11) {
	// store the character for the current position and move the
	// insert position right
	initials.setCharAt(cursorPos, currentLetter);
	cursorPos = (cursorPos + 1) % 3;
	currentLetter = initials.charAt(cursorPos);
	}
	break;
	case '\u0005':
	case '2':
	switch (GameMIDlet.menuState) {
	case 3:
	// UP key is used to make the text go UP
	if (lineIndex > 0) {
	--lineIndex;
	}
	break;
	case 11:
	// previous letter, 'A' wraps to 'Z'
	currentLetter = (char) ((currentLetter - 40) % 26 + 65);
	break;
	default:
	if (menuItems.size() > 0) {
	previousIndex = selectedIndex;
	selectedIndex = (selectedIndex - 1 + menuItems.size()) % menuItems.size();
	selectTime = System.currentTimeMillis();
	}
	break;
	}
	break;
	case '\u0006':
	case '8':
	switch (GameMIDlet.menuState) {
	case 3:
	if (lineIndex < lines.length - 1) {
	++lineIndex;
	}
	break;
	case 11:
	// next letter, 'Z' wraps to 'A'
	currentLetter++;
	currentLetter = (char) ((currentLetter - 65) % 26 + 65);
	break;
	default:
	if (menuItems.size() > 0) {
	previousIndex = selectedIndex;
	selectedIndex = (selectedIndex + 1) % menuItems.size();
	selectTime = System.currentTimeMillis();
	}
	break;
	}
	break;
	}
	}
	}
	}

	private boolean advanceTimer() {
	if (System.currentTimeMillis() - stateStartTime >= 3000) {
	stateStartTime = System.currentTimeMillis();
	lineIndex++;
	// did the text end read?
	if (lineIndex >= lines.length) {
	return false;
	}
	}
	return true;
	}

	public final void runLoop() {
	running = true;

	while (running) {
	switch (GameMIDlet.menuState) {
	case 5:
	if (advanceTimer() == false) {
	GameMIDlet.menuState = 0;
	this.initState();
	}
	processInput();
	break;
	case 8:
	// fade transition before the game starts
	if (stateStartTime + 500 < System.currentTimeMillis()) {
	if (GameMIDlet.currentLevel == 1) {
	GameMIDlet.score = 0;
	GameMIDlet.menuState = 9;
	this.initState();
	} else {
	GameMIDlet.state = GameMIDlet.GAME_STATE;
	running = false;
	}
	}
	break;
	case 9:
	case 10:
	case 12:
	if (System.currentTimeMillis() - animStartTime <= 5000) {
	processInput();
	} else {
	// the user did not do anything for 5 seconds, skip the screen
	handleSelect();
	}
	break;
	case 11:
	// keep the blinking cursor going
	if (stateStartTime <= System.currentTimeMillis() - 500) {
	stateStartTime = System.currentTimeMillis() + 500;
	}
	processInput();
	break;
	default:
	processInput();
	break;
	}

	requestRepaint();
	canvas.serviceRepaints();
	// put the task to sleep for the desired period
	try {
	Thread.sleep(10);
	} catch (final InterruptedException e) {
	e.printStackTrace();
	}
	}
	}
	}
