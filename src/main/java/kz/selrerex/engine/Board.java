/*
 * Holds one chess position as per-colour piece bitboards plus a square-indexed piece array, and
 * generates, applies and reverts moves on it. A FEN string or init sets the starting state;
 * allMoves refreshes both colours' attack sets, then merges capture and quiet generation into one
 * sorted, pseudo-legal list. move_do and move_do_spec change bb and pos in place, push an undo
 * record onto hist and report whether the mover's king is left attacked. move_undo pops that
 * record and restores the board. Squares run 0 = a1 to 63 = h8; colour 0 is white and 1 is black.
 */
package kz.selrerex.engine;

import java.util.ArrayList;
import java.util.Collections;

public final class Board extends BitUtil implements Const, Cloneable {
	/**
	 * Indexed [colour][type], with types 1 to 6 taken in FEN order P, N, B, R, Q, K; slot 0 holds
	 * the colour's union and is refreshed by getMoves, getCaptures, af and isEmptyNotAttacked
	 * before it is read.
	 */
	public long[][] bb = new long[2][7];
	/**
	 * Squares each colour attacks, rebuilt by af; castling checks and isCheck read these values,
	 * so they must be refreshed after the board changes.
	 */
	long[] attacks = new long[2];
	/**
	 * Piece code per square: 0 empty, 1 to 6 white, and the same code with bit 8 set (9 to 14) for
	 * black, so ^8 converts between the two.
	 */
	public int[] pos = new int[64];
	/**
	 * Undo records indexed by hply; more than 300 plies without undo would index past the end.
	 */
	public History[] hist = new History[300];

	int hply;
	public int side;
	/**
	 * Castling rights as bits: 1 white king side, 2 white queen side, 4 black king side, 8 black
	 * queen side.
	 */
	int castle;
	long hash;
	/**
	 * Square a pawn skipped on its last double push, or 0 when there is none.
	 */
	int ep_square;
	int fifty = 0;
	int score;
	float stage;
	public String debut_line = "";
	/**
	 * Read as the ordering score given to each quiet move generated for a from/to pair.
	 */
	int[][] hh = new int[64][64];
	public Book book;

	public Board() {
		book = new Book();
	}

	/**
	 * Only the board field, side and castling letters of the FEN are read; en passant and move
	 * counters are left at their initial values.
	 */
	public Board(String sfen) {

		book = new Book();
		String s, p = "", vb[];
		String[] aFen = sfen.split("/");
		vb = new String[64];
		for (int k = 0; k < 64; k++)
			vb[k] = ".";

		// white 0, black=1
		side = (sfen.indexOf(" w") > -1) ? 0 : 1;
		try {
			// m walks vb in FEN reading order, a8 first, across all eight ranks.
			for (int m = 0, i = 0; i < aFen.length; i++) {
				p += "\r\n";

				for (int j = 0; j < aFen[i].length(); j++) {
					final char c = aFen[i].charAt(j);
					if (c == ' ')
						break;
					// Letters are pieces; anything below 'A' counts empty squares, '3' giving 3.
					if (c >= 'A') {
						p += (c + " ");
						vb[m++] = c + "";
					} else
						for (int k = 0, t = c - '0'; k < t; k++) {
							p += (". ");
							vb[m++] = ".";
						}
				}
			}
			// Everything after the first space of the last rank, including the side letter, is
			// scanned for castling letters.
			int spaceAt = aFen[7].indexOf(" ");
			p += ("  " + aFen[7].charAt(spaceAt + 1));
			p += "\r\n";
			s = aFen[7].substring(aFen[7].indexOf(" "));

			// For example, "KQkq" sets 2 + 1 + 8 + 4 = 15.
			if (s.indexOf('Q') > -1)
				castle += 2;
			if (s.indexOf('K') > -1)
				castle += 1;
			if (s.indexOf('q') > -1)
				castle += 8;
			if (s.indexOf('k') > -1)
				castle += 4;

			// zero board
			for (int i = 0; i < bb.length; i++)
				for (int j = 0; j < bb[i].length; j++) {
					bb[i][j] = 0;
				}

			// Populate board
			for (int k = 0; k < 64; k++) {
				// Flips FEN order to a1 = 0: k = 0 (a8) gives 56 and k = 63 (h1) gives 7.
				int j = 56 - ((k / 8) * 8) + (k % 8);
				long shift = 1L << j;

				if (vb[k].charAt(0) == 'p') {
					bb[1][1] |= shift;
					pos[j] = 9;
				} else if (vb[k].charAt(0) == 'n') {
					bb[1][2] |= shift;
					pos[j] = 10;
				} else if (vb[k].charAt(0) == 'b') {
					bb[1][3] |= shift;
					pos[j] = 11;
				} else if (vb[k].charAt(0) == 'r') {
					bb[1][4] |= shift;
					pos[j] = 12;
				} else if (vb[k].charAt(0) == 'q') {
					bb[1][5] |= shift;
					pos[j] = 13;
				} else if (vb[k].charAt(0) == 'k') {
					bb[1][6] |= shift;
					pos[j] = 14;
				} else if (vb[k].charAt(0) == 'P') {
					bb[0][1] |= shift;
					pos[j] = 1;
				} else if (vb[k].charAt(0) == 'N') {
					bb[0][2] |= shift;
					pos[j] = 2;
				} else if (vb[k].charAt(0) == 'B') {
					bb[0][3] |= shift;
					pos[j] = 3;
				} else if (vb[k].charAt(0) == 'R') {
					bb[0][4] |= shift;
					pos[j] = 4;
				} else if (vb[k].charAt(0) == 'Q') {
					bb[0][5] |= shift;
					pos[j] = 5;
				} else if (vb[k].charAt(0) == 'K') {
					bb[0][6] |= shift;
					pos[j] = 6;
				}
			}
		} catch (RuntimeException e) {
			// p holds the ranks parsed so far, so the printout shows where parsing stopped; the
			// board keeps whatever had been loaded.
			System.out.println(p);
			e.printStackTrace();
			System.out.println("Load error: Wrong FEN " + e.toString());
		}
		// Runs even after a load error, so attacks and hash always match the board as loaded.
		init();
	}

	/**
	 * Resets search state for a newly set position; side and castle are left as they were.
	 */
	public void init() {
		stage = 1.0f;

		hply = 0;
		debut_line = "";
		attacks[0] = af(0);
		attacks[1] = af(1);
		ep_square = 0;
		hash = Z.hash(this);
	}

	long getPieces(int color) {
		return bb[color][1] | bb[color][2] | bb[color][3]
				| bb[color][4] | bb[color][5] | bb[color][6];
	}

	public String toStringByPos() {
		String s = "";
		for (int k = 0; k < 64; k++) {
			// Same a1 = 0 mapping as the constructor, so the newline before each a-file square
			// starts a new rank, with rank 8 printed first.
			int i = 56 - ((k / 8) * 8) + (k % 8);

			if (i % 8 == 0)
				s += ("\r\n");
			// For black, subtracting 8 gives the white code, and adding 32 turns an ASCII
			// uppercase letter into lowercase.
			if (pos[i] == 0)
				s += (".");
			else if (pos[i] < 7)
				s += (pieces[pos[i]]);
			else
				s += ((char) (pieces[pos[i] - 8] + 32));
		}
		return s;
	}

	/**
	 * Builds the board from the bitboards rather than pos, so the two views can be compared, then
	 * appends the ply count, the repetition count and every stored hash.
	 */
	public String toStringByBB() {
		String s = "";
		for (int i = 0; i < 64; i++) {
			int m = 56 - ((i / 8) * 8) + (i % 8);
			char piece = '.';

			for (int j = 0; j < 2; j++)
				for (int k = 1; k <= 6; k++) {
					if ((bb[j][k] & 1L << m) != 0) {

						if (j == 1)
							piece = (char) (pieces[k] + 32);
						else
							piece = pieces[k];
					}
				}

			s += (piece);
			if ((i + 1) % 8 == 0)
				s += ("\r\n");
		}
		s += (hply + " " + reps());
		s += ("\r\n");
		for (int i = 0; i < hply; i++) {
			s += (hist[i].hash + "\r\n");
		}
		return s;
	}

	public void printByPos() {
		System.out.println(toStringByPos());
	}

	public void printByBB() {
		System.out.println(toStringByBB());
	}

	@Override
	public String toString() {
		String s = "";
		for (int k = 0; k < 64; k++) {
			int i = 56 - ((k / 8) * 8) + (k % 8);

			if (i % 8 == 0)
				s += ("\n");
			if (pos[i] == 0)
				s += (".");
			else if (pos[i] < 7)
				s += (pieces[pos[i]]);
			else
				s += ((char) (pieces[pos[i] - 8] + 32));
		}
		s += ("\n");
		return s;
	}

	/**
	 * Generates non-captures only: slider, knight, pawn push, castling and king steps to empty
	 * squares. Pushes onto the last rank are left to getCaptures.
	 */
	ArrayList<Move> getMoves() {
		ArrayList<Move> mvs = new ArrayList<Move>();
		bb[0][0] = getPieces(0);
		bb[1][0] = getPieces(1);

		// Quiet moves must land on empty squares, so every target set is masked with this.
		long blankFields = ~(bb[0][0] | bb[1][0]);
		long bmoves;
		int from, to;
		long typ;

		typ = bb[side][5];
		while ((from = getLBit(typ)) < 64) {
			// The slider attack set stops at the first occupied square, and the mask then drops
			// any occupied target.
			bmoves = queenAttacks(Bit(from), blankFields) & blankFields;
			while (bmoves != 0) {
				to = getLBit(bmoves);
				mvs.add(new Move(from, to, hh[from][to]));
				bmoves &= bmoves - 1;
			}
			typ &= typ - 1;
		}
		typ = bb[side][4];
		while ((from = getLBit(typ)) < 64) {
			bmoves = rookAttacks(Bit(from), blankFields) & blankFields;
			while (bmoves != 0) {
				to = getLBit(bmoves);
				mvs.add(new Move(from, to, hh[from][to]));
				bmoves &= bmoves - 1;
			}
			typ &= typ - 1;
		}
		typ = bb[side][3];
		while ((from = getLBit(typ)) < 64) {
			bmoves = bishopAttacks(Bit(from), blankFields) & blankFields;
			while (bmoves != 0) {
				to = getLBit(bmoves);
				mvs.add(new Move(from, to, hh[from][to]));
				bmoves &= bmoves - 1;
			}
			typ &= typ - 1;
		}

		typ = bb[side][2];
		while ((from = getLBit(typ)) < 64) {

			bmoves = shiftKnight(Bit(from)) & blankFields;
			while (bmoves != 0) {
				to = getLBit(bmoves);
				mvs.add(new Move(from, to, hh[from][to]));
				bmoves &= bmoves - 1;
			}
			typ &= typ - 1;
		}
		if (side == 0) {

			// Pawns on rank 2 (0xFF00) jump to rank 4; the second mask drops the jump when rank 3
			// is occupied. For example, e2 = 12 reaches 28 only when 20 is empty.
			bmoves = ((bb[side][1] & 0xFF00) << 16) & blankFields;
			bmoves &= ~(((bb[0][0]) | (bb[1][0])) & 0xFF0000) << 8;
			while (bmoves != 0) {
				to = getLBit(bmoves);
				mvs.add(new Move(to - 16, to, hh[to - 16][to]));
				bmoves &= bmoves - 1;
			}

			// The mask keeps ranks 2 to 6 only, since a push from rank 7 is a promotion.
			bmoves = shiftUp(bb[side][1] & 0xFFFFFFFFFF00L) & blankFields;
			while (bmoves != 0) {
				to = getLBit(bmoves);
				mvs.add(new Move(to - 8, to, hh[to - 8][to]));
				bmoves &= bmoves - 1;
			}
		} else {
			// Mirror of the white double push: rank 7 to rank 5, blocked by anything on rank 6.
			bmoves = ((bb[side][1] & 0xFF000000000000L) >> 16) & blankFields;
			bmoves &= ~(((bb[0][0]) | (bb[1][0])) & 0xFF0000000000L) >> 8;
			while (bmoves != 0) {
				to = getLBit(bmoves);
				mvs.add(new Move(to + 16, to, hh[to + 16][to]));
				bmoves &= bmoves - 1;
			}

			// Keeps ranks 3 to 7; a push from rank 2 would promote.
			bmoves = shiftDown(bb[side][1] & 0xFFFFFFFFFF0000L)
					& blankFields;
			while (bmoves != 0) {
				to = getLBit(bmoves);
				mvs.add(new Move(to + 8, to, hh[to + 8][to]));
				bmoves &= bmoves - 1;
			}
		}

		typ = bb[side][6];
		// Assumes exactly one king: the lowest set bit is taken as its square.
		from = getLBit(typ);

		// White king side: king on e1 (4), right 1, rook on h1 (bit 7), f1 and g1 empty and not
		// attacked by black, and e1 itself not attacked. Spec 7 marks the move as castling.
		if (side == 0 && from == 4 && ((castle & 1) != 0)
				&& ((bb[side][4] & 0x80L) != 0)
				&& isEmptyNotAttacked(1, 0x60L) && isNotAttacked(1, 0x10L)) {
			mvs.add(new Move(from, from + 2, 7, hh[from][from + 2]));

		}
		// Queen side also needs b1 empty, but only c1 and d1 (0xC) must be free of attack.
		if (side == 0 && from == 4 && ((castle & 2) != 0)
				&& ((bb[side][4] & 0x01L) != 0)
				&& isEmptyNotAttacked(1, 0xcL) && isEmpty(1)
				&& isNotAttacked(1, 0x10L)) {
			mvs.add(new Move(from, from - 2, 7, hh[from][from - 2]));

		}
		// Black mirror on e8 (60) with the rook on h8 (63); f8 and g8 must be empty and safe.
		if (side == 1 && from == 60 && ((castle & 4) != 0)
				&& ((bb[side][4] & 0x8000000000000000L) != 0)
				&& isEmptyNotAttacked(0, 0x6000000000000000L)
				&& isNotAttacked(0, 0x1000000000000000L)) {
			mvs.add(new Move(from, from + 2, 7, hh[from][from + 2]));

		}
		// Black queen side: rook on a8 (56), c8 and d8 empty and safe, b8 (57) empty.
		if (side == 1 && from == 60 && ((castle & 8) != 0)
				&& ((bb[side][4] & 0x100000000000000L) != 0)
				&& isEmptyNotAttacked(0, 0xC00000000000000L) && isEmpty(57)
				&& isNotAttacked(0, 0x1000000000000000L)) {
			mvs.add(new Move(from, from - 2, 7, hh[from][from - 2]));

		}

		// Uses the whole king bitboard rather than from.
		bmoves = shiftKing(typ) & blankFields;

		while (bmoves != 0) {
			to = getLBit(bmoves);

			mvs.add(new Move(from, to, hh[from][to]));
			bmoves &= bmoves - 1;
		}

		return mvs;
	}

	/**
	 * Generates captures, en passant and every promotion, including quiet ones, each scored by
	 * material so the sort can rank them.
	 */
	ArrayList<Move> getCaptures() {
		ArrayList<Move> caps = new ArrayList<Move>();
		int from, to;
		long bmoves;
		long typ;

		bb[0][0] = getPieces(0);
		bb[1][0] = getPieces(1);
		long blankFields = ~(bb[0][0] | bb[1][0]);

		long rivalPieces = ((side == 0) ? bb[1][0] : bb[0][0]);// Rival pieces

		// Only a pawn diagonally next to ep_square can reach it, so at most two en-passant moves
		// arise; spec 6 marks them.
		if (ep_square > 0) {
			if (side == 0) {

				// Up-right is +9, so the capturer stands at to - 9; up-left is +7.
				bmoves = shiftUpRight(bb[side][1]) & Bit(ep_square);
				if (bmoves > 0) {
					to = getLBit(bmoves);

					caps.add(new Move(to - 9, to, 6, 0));
				}
				bmoves = shiftUpLeft(bb[side][1]) & Bit(ep_square);
				if (bmoves > 0) {
					to = getLBit(bmoves);
					caps.add(new Move(to - 7, to, 6, 0));
				}

			} else {

				bmoves = shiftDownRight(bb[side][1]) & Bit(ep_square);
				if (bmoves > 0) {
					to = getLBit(bmoves);

					caps.add(new Move(to + 7, to, 6, 0));
				}
				bmoves = shiftDownLeft(bb[side][1]) & Bit(ep_square);
				if (bmoves > 0) {
					to = getLBit(bmoves);
					caps.add(new Move(to + 9, to, 6, 0));
				}

			}
		}
		if (side == 0) {

			// Ranks 2 to 6 only; rank-7 captures are handled below as promotions.
			bmoves = shiftUpRight(bb[side][1] & 0xFFFFFFFFFF00L)
					& rivalPieces;

			while (bmoves != 0) {
				to = getLBit(bmoves);
				// Victim value minus attacker value from power[], so pawn takes queen outranks
				// queen takes pawn.
				int p = pos2valDiff(to, to - 9);
				caps.add(new Move(to - 9, to, true, p));

				bmoves &= bmoves - 1;
			}

			bmoves = shiftUpLeft(bb[side][1] & 0xFFFFFFFFFF00L)
					& rivalPieces;
			while (bmoves != 0) {
				to = getLBit(bmoves);
				int p = pos2valDiff(to, to - 7);
				caps.add(new Move(to - 7, to, true, p));
				bmoves &= bmoves - 1;
			}
			// Pushes onto rank 8 yield four moves each, queen (5) down to knight (2), scored by
			// the new piece's value.
			bmoves = shiftUp(bb[side][1] & 0xFF000000000000L) & blankFields;
			while (bmoves != 0) {
				to = getLBit(bmoves);
				for (int i = 5; i > 1; i--) {// no captures promo.
					caps.add(new Move(to - 8, to, 0, i, power[i]));
				}
				bmoves &= bmoves - 1;
			}

			// promotions side == 0 - white
			bmoves = shiftUpRight(bb[side][1] & 0xFF000000000000L)
					& rivalPieces;
			while (bmoves != 0) {
				to = getLBit(bmoves);

				for (int i = 5; i > 1; i--) {
					// A capturing promotion scores the new piece plus the piece taken.
					caps.add(new Move(to - 9, to, 1, i, power[i]
							+ power[pos[to]]));
				}
				bmoves &= bmoves - 1;
			}
			bmoves = shiftUpLeft(bb[side][1] & 0xFF000000000000L)
					& rivalPieces;
			while (bmoves != 0) {
				to = getLBit(bmoves);

				for (int i = 5; i > 1; i--) {
					caps.add(new Move(to - 7, to, 1, i, power[i]
							+ power[pos[to]]));
				}
				bmoves &= bmoves - 1;
			}

		} else {
			// Black diagonals: down-right is -7 and down-left is -9, so the origins are to + 7 and
			// to + 9.
			bmoves = shiftDownRight(bb[side][1] & 0xFFFFFFFFFF0000L)
					& rivalPieces;

			while (bmoves != 0) {
				to = getLBit(bmoves);
				int p = pos2valDiff(to, to + 7);
				caps.add(new Move(to + 7, to, true, p));
				bmoves &= bmoves - 1;
			}

			bmoves = shiftDownLeft(bb[side][1] & 0xFFFFFFFFFF0000L)
					& rivalPieces;
			while (bmoves != 0) {
				to = getLBit(bmoves);
				int p = pos2valDiff(to, to + 9);
				caps.add(new Move(to + 9, to, true, p));
				bmoves &= bmoves - 1;
			}

			// Black pawns on rank 2 (0xFF00) promote on rank 1.
			bmoves = shiftDown(bb[side][1] & 0xFF00) & blankFields;
			while (bmoves != 0) {
				to = getLBit(bmoves);
				for (int i = 5; i > 1; i--) {
					caps.add(new Move(to + 8, to, 0, i, power[i]));
				}
				bmoves &= bmoves - 1;
			}
			// promotions side == 1 - black
			bmoves = shiftDownRight(bb[side][1] & 0xFF00) & rivalPieces;
			while (bmoves != 0) {
				to = getLBit(bmoves);

				for (int i = 5; i > 1; i--) {
					caps.add(new Move(to + 7, to, 1, i, power[i]
							+ power[pos[to]]));
				}
				bmoves &= bmoves - 1;
			}
			bmoves = shiftDownLeft(bb[side][1] & 0xFF00) & rivalPieces;
			while (bmoves != 0) {
				to = getLBit(bmoves);

				for (int i = 5; i > 1; i--) {
					caps.add(new Move(to + 9, to, 1, i, power[i]
							+ power[pos[to]]));
				}
				bmoves &= bmoves - 1;
			}
		}
		typ = bb[side][2];

		while ((from = getLBit(typ)) < 64) {
			long pb = Bit(from);

			bmoves = shiftKnight(pb) & rivalPieces;

			while (bmoves != 0) {
				to = getLBit(bmoves);
				int p = pos2valDiff(to, from);
				caps.add(new Move(from, to, true, p));
				bmoves &= bmoves - 1;
			}
			typ &= typ - 1;
		}

		typ = bb[side][3];

		while ((from = getLBit(typ)) < 64) {
			long pb = Bit(from);
			bmoves = bishopAttacks(pb, blankFields) & rivalPieces;
			while (bmoves != 0) {
				to = getLBit(bmoves);
				int p = pos2valDiff(to, from);
				caps.add(new Move(from, to, true, p));
				bmoves &= bmoves - 1;
			}
			typ &= typ - 1;
		}

		typ = bb[side][4];

		while ((from = getLBit(typ)) < 64) {
			long pb = Bit(from);

			bmoves = rookAttacks(pb, blankFields) & rivalPieces;
			while (bmoves != 0) {
				to = getLBit(bmoves);
				int p = pos2valDiff(to, from);
				caps.add(new Move(from, to, true, p));
				bmoves &= bmoves - 1;
			}
			typ &= typ - 1;
		}

		typ = bb[side][5];

		while ((from = getLBit(typ)) < 64) {
			long pb = Bit(from);

			bmoves = queenAttacks(pb, blankFields) & rivalPieces;
			while (bmoves != 0) {
				to = getLBit(bmoves);
				int p = pos2valDiff(to, from);
				caps.add(new Move(from, to, true, p));
				bmoves &= bmoves - 1;
			}
			typ &= typ - 1;
		}

		/////////////////// king
		typ = bb[side][6];
		from = getLBit(typ);

		long pb = Bit(from);

		bmoves = shiftKing(typ) & rivalPieces;

		while (bmoves != 0) {
			to = getLBit(bmoves);
			int p = pos2valDiff(to, from);
			caps.add(new Move(from, to, true, p));
			bmoves &= bmoves - 1;
		}
		////////////////// king

		typ = typ & (typ - 1);

		// Raises every entry by 2000 above its material score, which keeps these scores apart from
		// the hh scores given to quiet moves.
		for (Move c : caps)
			c.setScore(c.score() + 2000);
		return caps;
	}

	public int pos2valDiff(int to, int from) {
		return (power[pos[to]] - power[pos[from]]);
	}

	/**
	 * Returns pseudo-legal moves: no move is checked for leaving the king attacked, which move_do
	 * reports afterwards. Attacks are refreshed first because getMoves' castling tests read them.
	 */
	public ArrayList<Move> allMoves() {
		attacks[0] = af(0);
		attacks[1] = af(1);
		ArrayList<Move> moves = getCaptures();
		moves.addAll(getMoves());
		Collections.sort(moves);
		return moves;
	}

	/**
	 * Union of pawn diagonal hits, knight, slider and king reach for colour c, with sliders
	 * stopped by current occupancy. Squares count even when c's own piece stands there.
	 */
	long af(int c) {
		bb[0][0] = getPieces(0);
		bb[1][0] = getPieces(1);
		long blankFields = ~(bb[0][0] | bb[1][0]);
		long ret = 0L;

		if (c == 0)
			ret = shiftUpRight(bb[c][1]) | shiftUpLeft(bb[c][1]);
		else
			ret = shiftDownRight(bb[c][1]) | shiftDownLeft(bb[c][1]);

		ret |= shiftKnight(bb[c][2]);
		ret |= bishopAttacks(bb[c][3], blankFields);
		ret |= rookAttacks(bb[c][4], blankFields);
		ret |= queenAttacks(bb[c][5], blankFields);
		ret |= shiftKing(bb[c][6]);
		return ret;
	}

	boolean isEmpty(int sq) {
		return pos[sq] == 0;
	}

	/**
	 * c is the attacking colour; every square of y must be both empty and outside attacks[c].
	 */
	boolean isEmptyNotAttacked(int c, long y) {

		long xy = attacks[c];
		bb[0][0] = getPieces(0);
		bb[1][0] = getPieces(1);
		return ((xy & y) == 0 && (((bb[0][0] | bb[1][0]) & y) == 0));
	}

	boolean isNotAttacked(int c, long y) {

		long xy = attacks[c];

		return ((xy & y) == 0);
	}

	boolean isAttacked(int c, long xy) {

		return ((attacks[c] & xy) != 0);
	}

	/**
	 * Answer depends on attacks being current for the present board.
	 */
	public boolean isCheck(int c) {
		int all_color = opColor(c);
		return isAttacked(all_color, bb[c][6]);
	}

	/**
	 * Applies a normal move, or delegates castling, en passant and promotion. Returns 1 if the
	 * mover's king is safe afterwards, 0 if not. The move stays applied either way, so the caller
	 * must undo it.
	 */
	public int move_do(Move move) {
		
		if (move.isSpec() > 0)
			return move_do_spec(move);
		int from = move.from();
		int to = move.to();
		int color = side;
		// Colour bit 8 is removed so piece and captured index bb by type.
		int piece = pos[from];
		int captured;
		if (piece > 6)
			piece = piece ^ 8;
		if (pos[to] > 6)
			captured = pos[to] ^ 8;
		else
			captured = pos[to];
			
		History undo = new History();

		undo.move = move;
		undo.captured = captured;
		undo.castle = castle;
		undo.piece = piece;
		undo.ep_square = ep_square;
		undo.fifty = fifty;
		undo.hash = hash;

		// XOR with both bits moves the piece in one step.
		long ft = Bit(from) ^ Bit(to);

		bb[side][piece] ^= ft;
		pos[to] = pos[from];
		pos[from] = 0;

		if (captured != 0)
			bb[side ^ 1][captured] ^= Bit(to);

		// The en-passant square is the skipped one: black d7 (51) to d5 (35) gives 43, and white
		// e2 (12) to e4 (28) gives 20.
		if (piece == 1 && (from - to) == 16)
			ep_square = from - 8;// black double push
		else if (piece == 1 && (to - from) == 16)
			ep_square = from + 8;// white double push
		else
			ep_square = 0;

		// A king move drops both of its side's rights, and a rook leaving its home corner drops
		// that side's right.
		if (piece == 6) {
			if (side == 0)
				castle &= ~3;
			if (side == 1)
				castle &= ~0xc;
		}
		if (piece == 4) {
			if (side == 0 && from == 0)
				castle &= ~2;
			if (side == 0 && from == 7)
				castle &= ~1;
			if (side == 1 && from == 56)
				castle &= ~8;
			if (side == 1 && from == 63)
				castle &= ~4;
		}

		side ^= 1;
		fifty++;

		// Recomputed after the side flip so isCheck below sees the new position.
		attacks[0] = af(0);
		attacks[1] = af(1);
		hist[hply++] = undo;
		hash = Z.hash(this);
		// color still holds the mover, so this tests whether the move left its own king attacked.
		return (isCheck(color) ? 0 : 1);
	}

	/**
	 * Reverses the last move_do; attacks are not recomputed here and stay as they were after the
	 * move until af runs again.
	 */
	public int move_undo() {
		// The decrement happens before dispatch, so move_undo_spec finds the same record at
		// hist[hply].
		History undo = hist[--hply];

		Move move = undo.move;
		if (move.isSpec() > 0)
			return move_undo_spec();
		int from = move.from();
		int to = move.to();

		// side still names the opponent, so the mover is side ^ 1.
		int color = (side ^ 1);
		int piece = undo.piece;

		long ft = Bit(from) ^ Bit(to);

		bb[color][piece] ^= ft;
		// side == 1 means white moved, so the piece goes back with its plain code; otherwise bit 8
		// is restored.
		pos[from] = (side == 1) ? piece : piece ^ 8;
		if (undo.captured != 0) {
			bb[side][undo.captured] ^= Bit(to);
			pos[to] = (side == 0) ? undo.captured : undo.captured ^ 8;
		} else
			pos[to] = 0;
		// State saved before the move is copied back wholesale rather than reversed step by step.
		castle = undo.castle;
		ep_square = undo.ep_square;
		fifty = undo.fifty;
		hash = undo.hash;
		side ^= 1;
		return 0;
	}

	// ----move_do_spec-------
	private int move_do_spec(Move move) {
		// Spec 7 is castling, 6 en passant; any other value is the promoted piece's type.
		int spec = move.isSpec();

		int from = move.from();
		int to = move.to();

		History undo = new History();
		undo.move = move;
		undo.castle = castle;
		undo.ep_square = ep_square;
		undo.fifty = fifty;
		undo.hash = hash;

		int captured;
		if (spec == 7) { // castling
			bb[side][6] ^= Bit(from);
			bb[side][6] |= Bit(to);

			pos[to] = (side == 0) ? 6 : 14;
			pos[from] = 0;

			ep_square = 0;

			// King side moves the rook from to + 1 to from + 1 (h1 to f1); queen side moves it
			// from to - 2 to from - 1 (a1 to d1).
			if (to > from) {
				bb[side][4] ^= Bit(to + 1);
				bb[side][4] |= Bit(from + 1);
				pos[to + 1] = 0;
				pos[from + 1] = (side == 0) ? 4 : 12;
			} else {
				bb[side][4] ^= Bit(to - 2);
				bb[side][4] |= Bit(from - 1);
				pos[to - 2] = 0;
				pos[from - 1] = (side == 0) ? 4 : 12;
			}
			castle &= (side == 0) ? ~3 : ~0xc;

			undo.captured = 0;
			undo.piece = 6;
		} else if (spec == 6) {
			bb[side][1] ^= Bit(from) ^ Bit(to);

			// The captured pawn sits behind the en-passant square: black captures land on rank 3
			// with the white pawn one rank up, and white captures the reverse.
			int i = (side == 1) ? ep_square + 8 : ep_square - 8;
			bb[side ^ 1][1] ^= Bit(i);// captured
			pos[i] = 0;
			pos[to] = pos[from];
			pos[from] = 0;

			undo.captured = 1;
			undo.piece = 1;
		} else {

			if (pos[to] > 6)
				captured = pos[to] ^ 8;
			else
				captured = pos[to];
			undo.captured = captured;

			// The pawn leaves from and the promoted piece appears on to, with any piece there
			// removed from the opponent.
			int promo = spec;

			bb[side][1] ^= Bit(from);
			bb[side][promo] ^= Bit(to);
			pos[to] = (side == 1) ? promo ^ 8 : promo;
			pos[from] = 0;

			if (captured != 0)
				bb[side ^ 1][captured] ^= Bit(to);
			int piece = pos[from];

			if (piece > 6)
				piece = piece ^ 8;
			undo.piece = piece;
		}

		// Special moves never create a new en-passant chance.
		ep_square = 0;

		side ^= 1;

		attacks[0] = af(0);
		attacks[1] = af(1);
		hist[hply++] = undo;
		hash = Z.hash(this);
		// After the flip, side ^ 1 is the mover.
		return (isCheck(side ^ 1) ? 0 : 1);
	}

	private int move_undo_spec() {
		// hply was already decremented by move_undo, so this is the record being undone.
		History undo = hist[hply];
		Move move = undo.move;
		int spec = move.isSpec();
		int from = move.from();
		int to = move.to();

		if (spec == 7) {
			bb[side ^ 1][6] ^= Bit(from) ^ Bit(to);
			pos[to] = 0;
			// side is the opponent, so side == 1 means white castled and gets code 6.
			pos[from] = (side == 1) ? 6 : 14;
			if (to > from) {
				bb[side ^ 1][4] ^= Bit(from + 1) ^ Bit(to + 1);
				pos[to + 1] = (side == 1) ? 4 : 12;
				pos[from + 1] = 0;
			} else {
				bb[side ^ 1][4] ^= Bit(from - 1) ^ Bit(to - 2);
				pos[to - 2] = (side == 1) ? 4 : 12;
				pos[from - 1] = 0;

			}
		} else if (spec == 6) {

			bb[side ^ 1][1] ^= Bit(from) ^ Bit(to);
			// The captured pawn stood on the file of to and the rank of from; white e5 (36) taking
			// d6 (43) gives 3 + 36 - 4 = 35, d5.
			int x = to % 8 + from - from % 8;
			bb[side][1] ^= Bit(x);
			pos[from] = (side == 1) ? 1 : 9;
			pos[to] = 0;
			pos[x] = (side == 0) ? 1 : 9;
		} else {
			// The pawn returns to from, the promoted piece leaves to, and any captured piece goes
			// back to the opponent.
			int promo = spec;
			bb[side ^ 1][1] ^= Bit(from);
			bb[side ^ 1][promo] ^= Bit(to);
			pos[to] = (side == 0) ? undo.captured : undo.captured ^ 8;
			pos[from] = (side == 1) ? 1 : 9;

			if (undo.captured != 0) {
				bb[side][undo.captured] ^= Bit(to);
				pos[to] = (side == 0) ? undo.captured : undo.captured ^ 8;
			} else
				pos[to] = 0;

		}
		castle = undo.castle;
		ep_square = undo.ep_square;
		fifty = undo.fifty;
		hash = undo.hash;
		side ^= 1;

		return 0;
	}

	// ----//move_do_spec------------

	public boolean makeMove(Move m) {
		// True only when the move left the mover's king unattacked; the move is applied in both
		// cases.
		return move_do(m) == 1;
	}

	public boolean undoMove() {
		// move_undo returns 0 on every path, so this always returns false.
		return move_undo() == 1;
	}

	boolean makeNullMove() {
		// Only the side flips; hash, ep_square, hist and attacks stay as they were.
		side ^= 1;
		return true;
	}

	boolean undoNullMove() {
		side ^= 1;
		return true;
	}

	public Move getMove(String command, int turn) {
		byte pid = getPiece(command, turn);

		return null;
	}

	public byte getPiece(String command, int turn) {
		// Returns the type 1 to 6 of colour turn's piece on the square Util.s2bit gives for the
		// first two characters, or -1 if there is none.
		int initPos = Util.s2bit(command.substring(0, 2));
		byte i;
		for (i = 1; i <= 6; i++)
			if ((bb[turn][i] & 1L << initPos) != 0)
				return i;
		return -1;
	}

	/**
	 * Only bb and pos are copied; side, castle, ep_square, hash and history keep the new object's
	 * starting values.
	 */
	Board copy() {
		Board c = new Board();

		for (int i = 0; i <= 1; i++)
			for (int j = 0; j < 7; j++)
				c.bb[i][j] = this.bb[i][j];

		for (int i = 0; i < 64; i++)
			c.pos[i] = this.pos[i];

		return c;
	}

	/**
	 * Matches against the pseudo-legal list, so a match may still leave the king in check.
	 */
	public Move getValidMove(String smove) {
		ArrayList<Move> moves = allMoves();
		for (Move m : moves)
			if (m.toString().trim().equals(smove))
				return m;
		return null;
	}

	/**
	 * Only the low 12 bits of mv are compared, so higher bits of a stored move do not affect the
	 * match.
	 */
	public Move getValidMove(long move) {
		ArrayList<Move> moves = allMoves();
		for (Move m : moves)
			if ((m.mv & 0xFFF) == move)
				return m;
		return null;
	}

	/**
	 * Returns true for any non-null move, whether or not move_do found it legal.
	 */
	public boolean makeUserMove(Move m) {
		if (m != null) {
			if (m.isPromo() == 1) {
				System.out.println("promo");
			}
			this.move_do(m);
			// The move text is appended to the game line after it is played.
			debut_line += (m.toString());

			return true;
		}

		return false;
	}

	/**
	 * hist[i].hash is the hash before move i; every second entry from index 4, with the same side
	 * to move as now, is compared.
	 */
	int reps() {
		int rep = 0;
		// With hply = 10, i takes 4, 6 and 8; with hply = 9 it takes 5 and 7.
		for (int i = 4 + hply % 2; i < hply; i += 2)
			if (hist[i].hash == hash)
				rep++;
		if (rep > 1)
			System.out.println("rep=" + rep);
		return rep;
	}

	/**
	 * Sets 1 for the first 16 plies. After that, stage is 3 when no queens remain and fewer than 4
	 * rooks, otherwise 2; one queen left, for example, gives 2.
	 */
	public void setStage() {
		if (hply < 16)
			stage = 1f;
		else {
			int queens = countBits(bb[0][5]) + countBits(bb[1][5]);
			int rooks = countBits(bb[0][4]) + countBits(bb[1][4]);
			if (queens == 0 && rooks < 4)
				stage = 3f;
			else
				stage = 2f;
		}
	}

}
