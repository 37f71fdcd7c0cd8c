package kz.selrerex.engine;

import java.util.Random;

/**
 * Zobrist hashing. The keys come from a fixed seed, so equal positions give equal hashes.
 */
public class Z {
	static final long[][] PIECE = new long[15][64];
	static final long[] CASTLE = new long[16];
	static final long[] EP = new long[64];
	static final long SIDE;

	static {
		Random r = new Random(20140612L);
		for (long[] keys : PIECE)
			for (int i = 0; i < 64; i++)
				keys[i] = r.nextLong();
		for (int i = 0; i < 16; i++)
			CASTLE[i] = r.nextLong();
		for (int i = 0; i < 64; i++)
			EP[i] = r.nextLong();
		SIDE = r.nextLong();
	}

	public static long hash(Board b) {
		long h = CASTLE[b.castle] ^ EP[b.ep_square];
		for (int i = 0; i < 64; i++)
			if (b.pos[i] != 0)
				h ^= PIECE[b.pos[i]][i];
		return b.side == 1 ? h ^ SIDE : h;
	}
}
