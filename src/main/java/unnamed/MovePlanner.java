/*
 * Plans moves for the unit on a centre cell. setup floods a square window of side 2*range+1 around
 * it with a depth-limited search and marks reachable cells in reachMap. The choose methods and
 * hasTileWithin then scan that map for free destinations. setTarget runs a second search that
 * writes a route from the centre to one cell into pathRows and pathCols. tiles must be set first,
 * and the centre cell must hold the moving unit, whose side and terrain decide what can be
 * entered.
 */
package unnamed;

public final class MovePlanner {
	public Tile2[][] tiles = null;

	private int range;
	private int centerRow;
	private int centerCol;
	private byte reached = -1;
	private int targetRow;
	private int targetCol;
	private int depth;
	public int bestRow;
	public int bestCol;
	/**
	 * Cell [i][k] is board row centerRow-range+i, column centerCol-range+k. The values mean: 0 not
	 * reached, 1 reached at its Manhattan distance, 2 reached only by a longer route, and 5 on the
	 * route being traced.
	 */
	public int[][] reachMap = null;
	public int[] pathRows = null;
	public int[] pathCols = null;

	public MovePlanner() {
		depth = -1;
	}

	/**
	 * A step count of 0 is treated as 1, so the window is at least 3x3.
	 */
	public final void setup(int col, int row, int steps) {	// 绑定移动力情况
		if (steps == 0) steps = 1;
		range = steps;
		pathRows = new int[steps+1];
		pathCols = new int[steps+1];
		reachMap = new int[2*steps+1][2*steps+1];
		centerRow = row;		
		centerCol = col;
		depth = -1;
		expandReach(steps,steps);
	}
	/**
	 * Depth-first flood where the parameter named stepCol is the window row and stepRow the window
	 * column. Stopping at depth range keeps every index within 0..2*range, so canEnter can read
	 * reachMap before its board bounds checks.
	 */
	private final void expandReach(int stepRow, int stepCol) {
		depth++;
		pathRows[depth] = stepRow;
		pathCols[depth] = stepCol;
		if (depth < range) {
			// This reduces to |stepCol-range|+|stepRow-range|. A cell reached in that many steps
			// is final (1) and never re-entered. A neighbour first reached by a 3-step detour gets
			// 2 and is re-entered when the direct step arrives.
			int distance = Math.abs(centerRow - range + stepCol - centerRow) + Math.abs(centerCol - range + stepRow - centerCol);
			if (distance == depth) reachMap[stepCol][stepRow] = 1;
			else reachMap[stepCol][stepRow] = 2;
		} else if (depth == range) {
			int distance = Math.abs(centerRow - range + stepCol - centerRow) + Math.abs(centerCol - range + stepRow - centerCol);
			if (distance == depth) reachMap[stepCol][stepRow] = 1;
			else reachMap[stepCol][stepRow] = 2;
			depth--; return;
		}

		if (canEnter(stepRow + 1, stepCol)) expandReach(stepRow + 1, stepCol);
		if (canEnter(stepRow, stepCol + 1)) expandReach(stepRow, stepCol + 1);
		if (canEnter(stepRow - 1, stepCol)) expandReach(stepRow - 1, stepCol);
		if (canEnter(stepRow, stepCol - 1)) expandReach(stepRow, stepCol - 1);
		depth--;
	}
	private final boolean canEnter(int stepRow, int stepCol) { 
		if (reachMap[stepCol][stepRow] == 1) return false;
		if (centerRow - range + stepCol >= tiles.length || centerCol - range + stepRow >= tiles[0].length) return false;
		if (centerRow - range + stepCol < 0 || centerCol - range + stepRow < 0) return false;
		// Only units of the other side block the way; own-side units can be passed, though
		// canReach still rejects them as destinations.
		if (tiles[centerRow - range + stepCol][centerCol - range + stepRow].unit != null) {
			if ((tiles[centerRow - range + stepCol][centerCol - range + stepRow].unit.isPlayer != tiles[centerRow][centerCol].unit.isPlayer)) {
				return false;
			}
		}
		return (BattleAi.canEnter(tiles[centerRow][centerCol].unit, tiles[centerRow - range + stepCol][centerCol - range + stepRow].terrain));  
	}
	public final boolean canReach(int col, int row) {
		if (tiles[row][col].unit != null) return false;
		if (Math.abs(col - centerCol) > range) return false;
		if (Math.abs(row - centerRow) > range) return false;
		// range-(centerRow-row) is the window row; with centre row 5, range 3 and row 6 it is 4.
		if (reachMap[range - (centerRow - row)][range - (centerCol - col)] == 0) return false;
		return true;
	}

	/**
	 * Picks the free reached tile farthest from seeker, and ties keep the first one found. If no
	 * tile qualifies, the results are the unit's own cell.
	 */
	public final void chooseFarthestTile(Tile seeker) {
		int distance; 
		// choiceCol carries the board row and choiceRow the board column, so the swap at the end
		// yields row and column.
		int step = -1; int choiceRow = centerCol; int choiceCol = centerRow;
		for (byte i=-0;i<reachMap.length;i++) {
			for (byte k=-0;k<reachMap[0].length;k++) {
				if (reachMap[i][k] == 0) continue;
				if (tiles[centerRow - range + i][centerCol - range + k].unit != null) continue;
				distance = Math.abs(seeker.x - centerCol + range - k) + Math.abs(seeker.y - centerRow + range - i);
				if (distance <= step) continue;
				step = distance;
				choiceCol = centerRow - range + i;
				choiceRow = centerCol - range + k;
			}
		}
		bestRow = choiceCol;
		bestCol = choiceRow;
	}
	public final void chooseNearestTile(Tile seeker) {
		int distance; 
		// Starting at 127, only tiles closer than 127 qualify, and ties keep the first in
		// row-major order.
		int step = 127; int choiceRow = centerCol; int choiceCol = centerRow;
		for (byte i=-0;i<reachMap.length;i++) {
			for (byte k=-0;k<reachMap[0].length;k++) {
				if (reachMap[i][k] == 0) continue;
				if (tiles[centerRow - range + i][centerCol - range + k].unit != null) continue;
				distance = Math.abs(seeker.x - centerCol + range - k) + Math.abs(seeker.y - centerRow + range - i);
				if (distance >= step) continue;
				step = distance;
				choiceCol = centerRow - range + i;
				choiceRow = centerCol - range + k;
			}
		}
		bestRow = choiceCol;
		bestCol = choiceRow;
	}
	/**
	 * Returns true at the first free reached tile, row-major, from which target lies within the
	 * centre unit's reach. That tile is left in bestRow and bestCol, which are overwritten even
	 * when the result is false.
	 */
	public final boolean hasTileWithin(Tile target) {
		for (byte i=-0;i<reachMap.length;i++) {
			for (byte k=-0;k<reachMap[0].length;k++) {
				if (reachMap[i][k] == 0) continue;
				if (tiles[centerRow - range + i][centerCol - range + k].unit != null) continue;
				bestCol = centerCol - range + k;
				bestRow = centerRow - range + i;
				int distance = Math.abs(target.x - bestCol) + Math.abs(target.y - bestRow);
				if (distance > tiles[centerRow][centerCol].unit.reach) continue;
				return true;
			}
		}
		return false;
	}

	/**
	 * The first argument is matched against board columns and the second against board rows; setup
	 * must have run first.
	 */
	public final void setTarget(int row, int col) {
		targetRow = row; targetCol = col;reached = -1;
		tracePath(range, range);
	}
	public final void tracePath(int row, int col) {
		depth++;
		pathRows[depth] = row;
		pathCols[depth] = col;
		// 5 keeps the route from looping back on itself; backtracking resets the cell to 1, which
		// stays non-zero, so canReach still works afterwards.
		reachMap[col][row] = 5;

		if (depth < range) {
			if (targetCol == centerRow - range + col && targetRow == centerCol - range + row) reached = 0;
		} else if (depth == range) {
			if (targetCol == centerRow - range + col && targetRow == centerCol - range + row) {
				reached = 0; return;
			}
			reachMap[col][row] = 1; depth--; return;
		}

		// Directions are ordered toward the target, column first, and the first route found wins,
		// which need not be shortest. Once reached is 0, canStepTo refuses every step. The search
		// then unwinds, leaving the route in pathRows (window columns) and pathCols (window rows)
		// up to the target's depth.
		if (targetRow > centerCol - range + row) {
			if (canStepTo(row + 1, col)) tracePath(row + 1, col);
			if (canStepTo(row, col + 1)) tracePath(row, col + 1);
			if (canStepTo(row - 1, col)) tracePath(row - 1, col);
			if (canStepTo(row, col - 1)) tracePath(row, col - 1);
		} else if (targetRow < centerCol - range + row) {
			if (canStepTo(row - 1, col)) tracePath(row - 1, col);
			if (canStepTo(row, col - 1)) tracePath(row, col - 1);
			if (canStepTo(row + 1, col)) tracePath(row + 1, col);
			if (canStepTo(row, col + 1)) tracePath(row, col + 1);
		} else if (targetCol > centerRow - range + col) {
			if (canStepTo(row, col + 1)) tracePath(row, col + 1);
			if (canStepTo(row - 1, col)) tracePath(row - 1, col);
			if (canStepTo(row, col - 1)) tracePath(row, col - 1);
			if (canStepTo(row + 1, col)) tracePath(row + 1, col);
		} else {
			if (canStepTo(row, col - 1)) tracePath(row, col - 1);
			if (canStepTo(row + 1, col)) tracePath(row + 1, col);
			if (canStepTo(row, col + 1)) tracePath(row, col + 1);
			if (canStepTo(row - 1, col)) tracePath(row - 1, col);
		}
		depth--;
		reachMap[col][row] = 1;
	}
	private final boolean canStepTo(int row, int col) {
		if (reached == 0) return false;
		if (reachMap[col][row] == 5) return false;
		if (reachMap[col][row] == 0) return false;
		return true;
	}
}
