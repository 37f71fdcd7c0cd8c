/*
 * Checks the engine without Android. perft counts legal moves, a move is made and undone with
 * every field compared, moves are looked up both by text and by packed squares, and the text
 * helpers, the Searcher and the task book are run on fixed positions. play applies a line of move
 * text and fails on the first move that is unknown or illegal, so every test built on it also
 * checks its own moves.
 */
package kz.selrerex.engine;

import static org.junit.Assert.*;

import java.io.FileInputStream;

import org.junit.Test;

/** The chess rules, the move text, the engine's reply and the task book. */
public class EngineTest {

	static final String START = "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1";

	/**
	 * Counts the leaves depth plies down; makeMove leaves a move on the board even when it returns
	 * false for a king left in check, so undoMove follows every call.
	 */
	static long perft(Board b, int depth) {
		if (depth == 0)
			return 1;
		long n = 0;
		for (Move m : b.allMoves()) {
			if (b.makeMove(m))
				n += perft(b, depth - 1);
			b.undoMove();
		}
		return n;
	}

	static Board play(String fen, String line) {
		Board b = new Board(fen);
		// Empty words are skipped, so an empty line leaves the FEN position as it is.
		for (String m : line.split(" "))
			if (!m.isEmpty())
				assertTrue(m, b.makeMove(b.getValidMove(m)));
		return b;
	}

	@Test
	public void countsLegalMovesFromTheStart() {
		Board b = new Board(START);
		// 20, 400 and 8902 are the legal move counts from the start at one, two and three plies.
		assertEquals(20, perft(b, 1));
		assertEquals(400, perft(b, 2));
		assertEquals(8902, perft(b, 3));
	}

	@Test
	public void specialMovesMakeAndUndoEveryField() {
		// fen, moves before, the move, a square it changes and the code found there
		String[][] cases = { { "r3k2r/8/8/8/8/8/8/R3K2R w KQkq - 0 1", "", "e1g1", "f1", "4" },
				{ "r3k2r/8/8/8/8/8/8/R3K2R b KQkq - 0 1", "", "e8c8", "d8", "12" },
				{ "4k3/8/8/8/3p4/8/4P3/4K3 w - - 0 1", "e2e4", "d4e3", "e4", "0" },
				{ "1r2k3/2P5/8/8/8/8/8/4K3 w - - 0 1", "", "c7b8n", "b8", "2" } };
		// The codes are a white rook (4) on f1, a black rook (12) on d8, an empty e4 (0) after en
		// passant, and the promoted knight (2).
		for (String[] c : cases) {
			Board b = play(c[0], c[1]);
			b.allMoves();
			int[] pos = b.pos.clone();
			long[][] bb = { b.bb[0].clone(), b.bb[1].clone() };
			long hash = b.hash;
			int castle = b.castle, ep = b.ep_square;
			Move m = b.getValidMove(c[2]);
			assertTrue(b.makeMove(m));
			assertEquals(c[2], Integer.parseInt(c[4]), b.pos[Util.s2bit(c[3])]);
			// The hash kept up move by move must equal the one Z.hash computes from scratch.
			assertEquals(Z.hash(b), b.hash);
			b.undoMove();
			b.allMoves();
			assertArrayEquals(pos, b.pos);
			assertArrayEquals(bb[0], b.bb[0]);
			assertArrayEquals(bb[1], b.bb[1]);
			assertEquals(hash, b.hash);
			assertEquals(castle, b.castle);
			assertEquals(ep, b.ep_square);
		}
	}

	@Test
	public void movesThatLeaveTheKingInCheckAreRefused() {
		Board b = new Board("4k3/4r3/8/8/8/8/4N3/4K3 w - - 0 1");
		// The knight on e2 shields its king from the rook on e7, so moving it is refused, and the
		// board must still be undone.
		assertFalse(b.makeMove(b.getValidMove("e2c3")));
		b.undoMove();
		b = new Board("4k3/8/8/8/8/8/3r4/4K3 w - - 0 1");
		// e2 lies on the rank of the d2 rook.
		assertFalse(b.makeMove(b.getValidMove("e1e2")));
		b.undoMove();
		assertTrue(b.makeMove(b.getValidMove("e1f1")));
		// castling through an attacked square is not offered
		assertNull(new Board("4k3/8/8/8/8/8/5r2/4K2R w K - 0 1").getValidMove("e1g1"));
	}

	@Test
	public void movesAreFoundByTextAndBySquares() {
		Board b = new Board(START);
		// 12 | 28 << 6 packs from e2 and to e4 as Move does.
		Move m = b.getValidMove(12 | 28 << 6);
		assertEquals("e2e4 ", m.toString());
		assertEquals(m.mv, b.getValidMove("e2e4").mv);
		assertNull(b.getValidMove("e2e5"));
		// 48 | 56 << 6 is a7 to a8; setPromoPiece(4) makes it a rook, which prints in lowercase.
		Move promo = new Board("4k3/P7/8/8/8/8/8/4K3 w - - 0 1").getValidMove(48 | 56 << 6);
		assertEquals(1, promo.isPromo());
		promo.setPromoPiece(4);
		assertEquals("a7a8r ", promo.toString());
		// The knights going out and back restore the hash; stopping one move short leaves the
		// other side to move and a different hash.
		assertEquals(new Board(START).hash, play(START, "g1f3 g8f6 f3g1 f6g8").hash);
		assertNotEquals(new Board(START).hash, play(START, "g1f3 g8f6 f3g1").hash);
		assertEquals(1, play(START, "g1f3 g8f6 f3g1 f6g8 g1f3 g8f6 f3g1 f6g8 g1f3").reps());
		// getPiece gives the piece type without the colour: king 6 on e1, knight 2 on g8.
		assertEquals(6, b.getPiece("e1", 0));
		assertEquals(2, b.getPiece("g8", 1));
	}

	@Test
	public void moveTextIsNumberedAndWrapped() {
		assertEquals("1. e2e4 e7e5 2. g1f3 ", Util.beautify("e2e4 e7e5 g1f3 ", 0, 40));
		assertEquals("1. ... e7e5 2. g1f3 ", Util.beautify("e7e5 g1f3 ", 1, 40));
		// "1. e2e4 e7e5 " has 13 characters, and adding "2. g1f3 " would make 21, over 14, so a
		// new line starts.
		assertEquals("1. e2e4 e7e5 \n2. g1f3 ", Util.beautify("e2e4 e7e5 g1f3 ", 0, 14));
		// An empty line splits into one empty word, where the loop stops.
		assertEquals("", Util.beautify("", 0, 40));
	}

	@Test
	public void theResultIsGivenWhenTheGameIsOver() {
		assertEquals("0-1", Util.rslt(play(START, "f2f3 e7e5 g2g4 d8h4")));
		assertEquals("1-0", Util.rslt(new Board("R5k1/5ppp/8/8/8/8/8/6K1 b - - 0 1")));
		// The black king on h8 has no move and is not in check.
		assertEquals("1/2-1/2", Util.rslt(new Board("7k/5Q2/6K1/8/8/8/8/8 b - - 0 1")));
		assertEquals("", Util.rslt(new Board(START)));
	}

	@Test
	public void theEngineTakesMaterialMatesAndKnowsWhenItIsMated() {
		Board b = new Board("4k3/8/8/3q4/8/8/8/3RK3 w - - 0 1");
		// The rook takes the unguarded queen.
		assertEquals("d1d5 ", new Searcher(b).answer(b.book).toString());
		b = new Board("6k1/5ppp/8/8/8/8/5PPP/R5K1 w - - 0 1");
		assertEquals("a1a8 ", new Searcher(b).answer(b.book).toString());
		b = new Board("R5k1/5ppp/8/8/8/8/8/6K1 b - - 0 1");
		// The mated side has no legal move, so answer returns null.
		assertNull(new Searcher(b).answer(b.book));
	}

	@Test
	public void everyTaskOfTheBookReplaysToItsEnd() throws Exception {
		Book book = new Book();
		// The path is relative to the working directory.
		book.loadTaskFromStrings(new FileInputStream("src/main/res/raw/taskbook"));
		assertEquals(200, book.tasks.size());
		for (Task t : book.tasks) {
			Board b = play(t.fen, String.join(" ", t.userMoves));
			// A level-n task has n user moves and n - 1 replies: level 2 gives 3 moves.
			assertEquals(t.info, t.level * 2 - 1, t.userMoves.length);
			// mates end the game; the game puzzles win material and leave it going
			if (t.typ.equals("mate"))
				assertTrue(t.info, Util.rslt(b).matches("1-0|0-1"));
			else
				assertEquals(t.info, "", Util.rslt(b));
		}
	}
}
