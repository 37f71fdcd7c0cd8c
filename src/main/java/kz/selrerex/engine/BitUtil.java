package kz.selrerex.engine;

/**
 * Bitboard helpers for Board. Squares run a1=0 to h8=63; no shift wraps between the a-file and
 * the h-file.
 */
public class BitUtil {
	static final long NOT_A = 0xFEFEFEFEFEFEFEFEL;
	static final long NOT_H = 0x7F7F7F7F7F7F7F7FL;

	public static long Bit(int square) {
		return 1L << square;
	}

	/**
	 * Index of the lowest set bit, 64 for an empty set.
	 */
	public static int getLBit(long b) {
		return Long.numberOfTrailingZeros(b);
	}

	public static int countBits(long b) {
		return Long.bitCount(b);
	}

	public static int opColor(int c) {
		return c ^ 1;
	}

	public static long shiftUp(long b) {
		return b << 8;
	}

	public static long shiftDown(long b) {
		return b >>> 8;
	}

	public static long shiftUpRight(long b) {
		return (b << 9) & NOT_A;
	}

	public static long shiftUpLeft(long b) {
		return (b << 7) & NOT_H;
	}

	public static long shiftDownRight(long b) {
		return (b >>> 7) & NOT_A;
	}

	public static long shiftDownLeft(long b) {
		return (b >>> 9) & NOT_H;
	}

	public static long shiftKnight(long b) {
		long l1 = (b >>> 1) & NOT_H, l2 = (b >>> 2) & 0x3F3F3F3F3F3F3F3FL;
		long r1 = (b << 1) & NOT_A, r2 = (b << 2) & 0xFCFCFCFCFCFCFCFCL;
		long h1 = l1 | r1, h2 = l2 | r2;
		return (h1 << 16) | (h1 >>> 16) | (h2 << 8) | (h2 >>> 8);
	}

	public static long shiftKing(long b) {
		long row = b | ((b << 1) & NOT_A) | ((b >>> 1) & NOT_H);
		return (row | (row << 8) | (row >>> 8)) & ~b;
	}

	/**
	 * Squares reached from pieces stepping by shift (negative: downwards) until the first square
	 * that is not empty, which is included.
	 */
	static long ray(long pieces, long emptySquares, int shift, long mask) {
		long r = 0;
		for (int i = 0; i < 7 && pieces != 0; i++) {
			pieces = (shift > 0 ? pieces << shift : pieces >>> -shift) & mask;
			r |= pieces;
			pieces &= emptySquares;
		}
		return r;
	}

	public static long rookAttacks(long pieces, long emptySquares) {
		return ray(pieces, emptySquares, 8, -1L) | ray(pieces, emptySquares, -8, -1L)
				| ray(pieces, emptySquares, 1, NOT_A) | ray(pieces, emptySquares, -1, NOT_H);
	}

	public static long bishopAttacks(long pieces, long emptySquares) {
		return ray(pieces, emptySquares, 9, NOT_A) | ray(pieces, emptySquares, 7, NOT_H)
				| ray(pieces, emptySquares, -7, NOT_A) | ray(pieces, emptySquares, -9, NOT_H);
	}

	public static long queenAttacks(long pieces, long emptySquares) {
		return rookAttacks(pieces, emptySquares) | bishopAttacks(pieces, emptySquares);
	}
}
