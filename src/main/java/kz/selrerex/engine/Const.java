package kz.selrerex.engine;

/**
 * Piece letters and values. Both are indexed by piece type 1..6 (pawn to king); power also by the
 * black codes 9..14 of Board.pos.
 */
public interface Const {
	char[] pieces = { ' ', 'P', 'N', 'B', 'R', 'Q', 'K' };
	int[] power = { 0, 100, 300, 300, 500, 900, 0, 0, 0, 100, 300, 300, 500, 900, 0 };
}
