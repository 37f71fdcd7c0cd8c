package kz.selrerex.engine;

/**
 * One task: a position, the line that solves it (user moves and replies alternating) and the
 * user's progress on it.
 */
public class Task {
	public int number;
	public String srcNumber;
	public String fen;
	/** 0 when white moves first, 1 for black. */
	public int side;
	public String sUserMoves;
	public String[] userMoves;
	/** Position in userMoves of the next move to be played. */
	public int index;
	public String quest;
	public int level;
	public int points;
	public String info;
	public String source;
	public int oddity;
	public String typ;
	public String aim;
	public int errors;
	public int hints;
	public boolean shown;
	public boolean solved;
	public String result = "";

	public String getQuest() {
		return quest;
	}
}
