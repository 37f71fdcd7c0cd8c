package kz.selrerex.engine;

/**
 * Board's undo record: what a move changed and the state before it.
 */
public class History {
	Move move;
	int captured;
	int castle;
	int piece;
	int ep_square;
	int fifty;
	long hash;
}
