/*
 * Loads the tile, enemy and player images once, creates the battle subsystems and links them to
 * one another, then fills the shared BattleField from stage resources and save data. loadStage
 * reads a stage whole through readBytes, and parseGrid splits it into a terrain grid plus player
 * and enemy unit arrays. loadStage then gives the grid to both the board and the MovePlanner.
 * restoreSave loads the saved stage first and then overwrites each unit in array order, so save
 * records must follow the order parseGrid produced.
 */
package unnamed;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCore {
	public final static Font font = Font.getFont(0,0,8);

	public GameApp save;
	public GameScreen hud;
	public AttackAnimation turns;
	public BattleAi rules;
	public BattleField board;		
	public MovePlanner planner;
	public Widget sound;
	private Image[] tileImages;
	public Image enemyImage;
	public Image playerImage;
	public Tile[] playerUnits;
	public Tile[] enemyUnits;
	public Vector scratch;

	/**
	 * Built eagerly, so images are loaded and every subsystem is linked before getInstance first
	 * returns.
	 */
	private static GameCore instance = new GameCore();
	public final static GameCore getInstance() { return instance; }
	private GameCore() {
		save = null;
		loadImages();
		rules = new BattleAi();
		turns = new AttackAnimation();
		hud = new GameScreen();
		planner = new MovePlanner();
		board = new BattleField();

		// Peers are linked by field assignment after all are constructed; board.tiles and
		// planner.tiles stay unset until loadStage runs.
		hud.battlefield = board;
		hud.gameLogic = rules;
		hud.animation = turns;
		board.screen = hud;		board.ai = rules;board.animation = turns;
		board.tileImages = tileImages;board.anim = planner;
		turns.board = board;turns.controller = rules;
		rules.turn = hud;rules.battle = board;rules.view = turns;rules.pathfinder = planner;
	}

	private final void loadImages() {
		try {
			Image tileset = Image.createImage("/scene.png");
			// slot 0 stays blank, the rest are 16x16 cuts from a 10-column, 9-row sheet
			tileImages = new Image[9*10+1];
			tileImages[0] = Image.createImage(16,16);
			for (int i=0;i<9;i++) {
				for (int j=0;j<10;j++) {
					// Sheet row i, column j lands at index i*10+j+1; row 2, column 3 gives 24 and
					// is drawn with the sheet shifted by (-48,-32), so that cell sits at the new
					// image's origin.
					tileImages[i*10+j+1] = Image.createImage(16,16);
					Graphics gfx = tileImages[i*10+j+1].getGraphics();
					gfx.drawImage(tileset,-j*16,-i*16,Graphics.LEFT | Graphics.TOP);
				}
			}
			enemyImage = Image.createImage("/enemy.png");
			playerImage = Image.createImage("/player.png");
			System.gc();
			Thread.sleep(100);
		} catch (Exception e) {
			// A failure is only printed, and any image not yet assigned stays null while
			// construction goes on.
			e.printStackTrace();
		}
	}

	/**
	 * With no save data it starts stage 1. Otherwise byte 0 picks the stage and, when at least 10
	 * bytes exist, 9-byte records rewrite the allies and then the enemies. It returns false only
	 * when loadStage refuses the saved stage.
	 */
	public final boolean restoreSave() {
		byte[] marker = save.loadData();
		if (marker == null) {
			hud.stage = 1;
			loadStage(1);
			return true;
		}
		hud.stage = marker[0];
		if (!loadStage(marker[0])) return false;
		if (marker.length < 10) return true;
		// Record k starts at byte 1+9k; with 3 allies, the first enemy record starts at byte 28.
		Tile[] units = board.allies; int offset=1; int i=0;
		for (i=0;i<units.length;i++) {
			readUnitState(marker, units[i], offset);
			offset+=9;
		}
		units = board.enemies;
		for (i=0;i<units.length;i++) {
			readUnitState(marker, units[i], offset);
			offset+=9;
		}
		// Units are placed only after every record is read, because readUnitState clears each
		// unit's old cell; placing while reading could let a later unit clear a cell an earlier
		// one had just moved into. Dead units and those with hp 0 or less stay off the board.
		units = this.board.allies;
		for (i=0;i<units.length;i++) {
			if (units[i].alive && units[i].hp > 0) {
				board.tiles[units[i].y][units[i].x].unit = units[i];
			}
		}
		units = board.enemies;
		for (i=0;i<units.length;i++) {
			if (units[i].alive && units[i].hp > 0) {
				board.tiles[units[i].y][units[i].x].unit = units[i];
			}
		}
		// If no ally is alive, the view stays where loadStage centred it.
		units = board.allies;
		for (i=0;i<units.length;i++) {
			if (!units[i].alive) continue;
			board.centerOn(units[i]);
			break;
		}
		return true;
	}
	/**
	 * Reads bytes position+2 to position+8 of one record; bytes position and position+1 are not
	 * used.
	 */
	private final void readUnitState(byte[] marker, Tile target, int position) {
		target.typeId = marker[position+2];
		target.alive = (marker[position+3] == 1);
		target.moved = (marker[position+4] == 1);
		// This must run before x and y are overwritten, because it clears the cell at the old
		// position.
		board.tiles[target.y][target.x].unit = null;
		target.x = marker[position+5];
		target.y = marker[position+6];
		target.hp = marker[position+7];
		target.mp = marker[position+8];
	}

	/**
	 * Reads the resource as UTF-8 in 100-char chunks, growing the array by exactly each chunk's
	 * length; any exception yields null.
	 */
	public final String readText(String name) {
		try {
			InputStream saveStream = this.getClass().getResourceAsStream("/"+name);
			InputStreamReader reader = new InputStreamReader(saveStream,"UTF-8");
			int readCount = 0; int size = 0; char[] readBuffer = new char[100]; char[] resources = new char[0]; char[] old;
			while(true) {
				readCount = reader.read(readBuffer);
				if (readCount == -1) break;
				old = resources;
				resources = new char[size + readCount];
				System.arraycopy(old,0,resources,0,old.length);
				System.arraycopy(readBuffer,0,resources,size,readCount);
				size += readCount;
			}
			reader.close();
			return new String(resources);
		} catch (Exception error) {
		}
		return null;
	}
	/**
	 * Same chunked growth as readText but with raw 32-byte reads, and exceptions reach the caller.
	 */
	public final byte[] readBytes(String name) throws Exception {
		InputStream saveStream = this.getClass().getResourceAsStream("/"+name);
		int readCount = 0; int size = 0; byte[] readBuffer = new byte[32]; byte[] resources = new byte[0];
		byte[] old;
		while(true) {
			readCount = saveStream.read(readBuffer);
			if (readCount == -1) break;
			old = resources;
			resources = new byte[size + readCount];
			System.arraycopy(old,0,resources,0,old.length);
			System.arraycopy(readBuffer,0,resources,size,readCount);
			size += readCount;
		}
		saveStream.close();
		return resources;
	}

	/**
	 * Stages 2, 5 and 8 need Storage.loadVerify() to return at least 1, 2 and 3; otherwise the
	 * screen gets state 16 and false returns before any stage bytes are read.
	 */
	public final boolean loadStage(int stage) {
		Storage bags;
		if (stage == 2) {
			bags = new Storage();
			if (bags.loadVerify() < 1) {
				hud.setState((byte)16);
				return false;
			}
		} else if (stage == 5) {
			bags = new Storage();
			if (bags.loadVerify() < 2) {
				hud.setState((byte)16);
				return false;
			}
		} else if (stage == 8) {
			bags = new Storage();
			if (bags.loadVerify() < 3) {
				hud.setState((byte)16);
				return false;
			}
		}
		try {
			byte[] resource = this.readBytes("Stage"+stage);
			// Byte 0 is the column count and byte 1 the row count, so a header of 20, 15 builds 15
			// rows of 20 tiles.
			Tile2[][] map = new Tile2[resource[1]][resource[0]];
			parseGrid(resource, map);

			board.tiles = map;
			board.allies = playerUnits;
			board.enemies = enemyUnits;
			planner.tiles = map;

			board.centerOn(playerUnits[0]);
		} catch (Exception e) {
			// A read or parse error is only printed, and true is still returned.
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * Terrain follows row by row from byte 2. Unit records come next: a tag 0x81 or 0x80, a length
	 * n, then n bytes starting with x and y. The next record starts n+2 bytes later, so n=12
	 * at 50 gives 64. Any other tag ends the list.
	 */
	public final void parseGrid(byte[] data, Tile2[][] grid) {
		for (int i=0;i<grid.length;i++) {
			for (int j=0;j<grid[0].length;j++) {
				grid[i][j] = new Tile2();
				// Row 1, column 3 of a 10-column grid is byte 15.
				grid[i][j].terrain = data[i*grid[0].length+j+2];
			}
		}
		int start = grid.length * grid[0].length + 2;
		// Cleared first so a stage without unit bytes leaves both arrays null.
		this.playerUnits = null;
		this.enemyUnits = null;
		if (start >= data.length) return;
		Tile unit = null;
		boolean activeUnit = true;
		Vector players = new Vector();
		Vector npcs = new Vector();
		// parseUnitData gathers its lists in scratch, so it can only run while this vector exists.
		scratch = new Vector();
		while (activeUnit) {
			switch (data[start]) {
				case (byte)0x81:
				case (byte)0x80:
					unit = new Tile();
					unit.x = data[start+2];
					unit.y = data[start+3];
					// Here the unit's y indexes the first grid dimension.
					grid[unit.y][unit.x].unit = unit;
					byte[] buffer = new byte[data[start+1]];
					System.arraycopy(data,start+2,buffer,0,buffer.length);
					// Tag 0x81 marks a player unit, which sorts it into playerUnits.
					if (data[start] == (byte)0x81) this.parseUnitData(unit, buffer, true);
					else this.parseUnitData(unit, buffer, false);
					start = start + data[start+1] + 2;
					if (start >= data.length) activeUnit = false;
					// Each side keeps its records' file order, which restoreSave relies on.
					if (unit.isPlayer) players.addElement(unit);
					else npcs.addElement(unit);
					break;
				default:
					activeUnit = false;
					break;
			}
		}
		scratch.removeAllElements();scratch = null;
		this.playerUnits = new Tile[players.size()];
		for (int i=0;i<playerUnits.length;i++) {
			playerUnits[i] = (Tile)players.elementAt(i);
			// mp comes from BattleAi.getBaseMp, not from the record.
			playerUnits[i].mp = BattleAi.getBaseMp(playerUnits[i]);
		}
		this.enemyUnits = new Tile[npcs.size()];
		for (int i=0;i<enemyUnits.length;i++) {
			enemyUnits[i] = (Tile)npcs.elementAt(i);
			enemyUnits[i].mp = BattleAi.getBaseMp(enemyUnits[i]);
		}
		players.removeAllElements();npcs.removeAllElements();
	}
	/**
	 * Bytes 0 and 1 are x and y, already read by the caller; bytes 8 and 9 are skipped. From
	 * byte 10, values up to a -1 become behaviourIds, the rest spellIds. Each list is set only
	 * when it is non-empty.
	 */
	private final void parseUnitData(Tile target, byte[] unitInfo, boolean isPlayer) {
		target.isPlayer = isPlayer;
		target.typeId = unitInfo[2];
		target.hp = unitInfo[3];
		target.attack = unitInfo[4];
		target.defence = unitInfo[5];
		target.reach = unitInfo[6];
		target.speed = unitInfo[7];
		// Bytes from index 10 must contain a -1, or the scan runs past the end and throws.
		int index = 10;
		scratch.removeAllElements();
		// Bytes 10 to 13 holding 5, 7, -1, 3 give behaviourIds {5, 7} and spellIds {3}.
		while (unitInfo[index] != -1) {
			scratch.addElement(new Byte(unitInfo[index]));
			index++;
		}
		if (scratch.size() > 0) {
			target.behaviourIds = new int[scratch.size()];
			for (int i=0;i<target.behaviourIds.length;i++) {
				target.behaviourIds[i] = ((Byte)scratch.elementAt(i)).byteValue();
			}
		}
		scratch.removeAllElements();index++;
		// A -1 in the last byte leaves spellIds as it was.
		if (index > unitInfo.length-1) return;
		while (index < unitInfo.length) {
			scratch.addElement(new Byte(unitInfo[index]));
			index++;
		}
		if (scratch.size() > 0) {
			target.spellIds = new int[scratch.size()];
			for (int i=0;i<target.spellIds.length;i++) {
				target.spellIds[i] = ((Byte)scratch.elementAt(i)).byteValue();
			}
		}
	}
}
