package kz.selrerex.engine;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Finds a reply by alpha-beta search over Board's moves: a few plies, then captures until the
 * position is quiet, scored by material from power.
 */
public class Searcher implements Const {
	static final int DEPTH = 3;
	static final int MATE = 100000;
	Board board;

	public Searcher(Board board) {
		this.board = board;
	}

	/**
	 * The best legal move for the side to move, or null when it has none. The book holds no lines
	 * for tasks, so the search decides.
	 */
	public Move answer(Book book) {
		Move best = null;
		int alpha = -MATE - 1;
		for (Move m : board.allMoves()) {
			if (board.makeMove(m)) {
				int score = -search(DEPTH - 1, 1, -MATE - 1, -alpha);
				if (score > alpha) {
					alpha = score;
					best = m;
				}
			}
			board.undoMove();
		}
		return best;
	}

	int search(int depth, int ply, int alpha, int beta) {
		if (depth == 0)
			return quiesce(alpha, beta);
		ArrayList<Move> moves = board.allMoves();
		boolean check = board.isCheck(board.side);
		boolean legal = false;
		for (Move m : moves) {
			if (board.makeMove(m)) {
				legal = true;
				int score = -search(depth - 1, ply + 1, -beta, -alpha);
				board.undoMove();
				if (score >= beta)
					return beta;
				if (score > alpha)
					alpha = score;
			} else
				board.undoMove();
		}
		if (!legal)
			return check ? -MATE + ply : 0;
		return alpha;
	}

	int quiesce(int alpha, int beta) {
		int stand = evaluate();
		if (stand >= beta)
			return beta;
		if (stand > alpha)
			alpha = stand;
		ArrayList<Move> caps = board.getCaptures();
		Collections.sort(caps);
		for (Move m : caps) {
			int score = board.makeMove(m) ? -quiesce(-beta, -alpha) : alpha;
			board.undoMove();
			if (score >= beta)
				return beta;
			if (score > alpha)
				alpha = score;
		}
		return alpha;
	}

	/**
	 * Material balance from the side to move's view.
	 */
	int evaluate() {
		int s = 0;
		for (int p : board.pos)
			s += p > 8 ? -power[p] : power[p];
		return board.side == 0 ? s : -s;
	}
}
