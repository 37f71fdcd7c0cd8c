package kz.selrerex.engine;

import java.util.ArrayList;

/**
 * Text helpers: square names, the numbered move text and the result of a finished game.
 */
public class Util {

	/**
	 * "e2" gives 12.
	 */
	public static int s2bit(String s) {
		return (s.charAt(0) - 'a') + (s.charAt(1) - '1') * 8;
	}

	/**
	 * Numbers the space-separated moves of line, "1. e2e4 e7e5 2. g1f3 ", starting with "1. ... "
	 * when side is 1 (black moved first), and starts a new line before width characters are
	 * passed.
	 */
	public static String beautify(String line, int side, int width) {
		StringBuilder s = new StringBuilder();
		int start = 0;
		String[] moves = line.trim().split(" +");
		for (int i = 0; i < moves.length && !moves[i].isEmpty(); i++) {
			String word = moves[i] + " ";
			if ((i + side) % 2 == 0)
				word = ((i + side) / 2 + 1) + ". " + word;
			else if (i == 0)
				word = "1. ... " + word;
			if (s.length() - start + word.length() > width) {
				s.append("\n");
				start = s.length();
			}
			s.append(word);
		}
		return s.toString();
	}

	/**
	 * "1-0" or "0-1" when the side to move is mated, "1/2-1/2" when it is stalemated, else "".
	 */
	public static String rslt(Board board) {
		ArrayList<Move> moves = board.allMoves();
		boolean check = board.isCheck(board.side);
		for (Move m : moves) {
			boolean legal = board.makeMove(m);
			board.undoMove();
			if (legal)
				return "";
		}
		if (!check)
			return "1/2-1/2";
		return board.side == 0 ? "0-1" : "1-0";
	}
}
