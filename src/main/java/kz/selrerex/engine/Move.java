package kz.selrerex.engine;

/**
 * A move packed into mv: from in bits 0..5, to in bits 6..11 and spec above them (7 castling, 6
 * en passant, 2..5 the promotion piece, else 0). Sorting puts the highest score first.
 */
public class Move implements Comparable<Move> {
	public int mv;
	int score;

	public Move(int from, int to, int score) {
		this(from, to, 0, score);
	}

	public Move(int from, int to, int spec, int score) {
		mv = from | to << 6 | spec << 12;
		this.score = score;
	}

	public Move(int from, int to, boolean capture, int score) {
		this(from, to, 0, score);
	}

	public Move(int from, int to, int capture, int promo, int score) {
		this(from, to, promo, score);
	}

	public int from() {
		return mv & 63;
	}

	public int to() {
		return (mv >> 6) & 63;
	}

	public int isSpec() {
		return mv >> 12;
	}

	public int isPromo() {
		return isSpec() >= 2 && isSpec() <= 5 ? 1 : 0;
	}

	public void setPromoPiece(int p) {
		mv = (mv & 0xFFF) | p << 12;
	}

	public int score() {
		return score;
	}

	public void setScore(int s) {
		score = s;
	}

	@Override
	public int compareTo(Move m) {
		return Integer.compare(m.score, score);
	}

	@Override
	public String toString() {
		String s = square(from()) + square(to());
		if (isPromo() == 1)
			s += (char) (Const.pieces[isSpec()] + 32);
		return s + " ";
	}

	private static String square(int sq) {
		return "" + (char) ('a' + sq % 8) + (char) ('1' + sq / 8);
	}
}
