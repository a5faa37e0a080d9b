package com.evnolio.common.seed;

/**
 * The SEED block cipher of RFC 4269 (KISA): 128-bit blocks, a 128-bit key, 16 rounds, big-endian.
 * Each call works in place on one 16-byte block with the 32 round keys of SeedRoundKey.
 */
public class SEED {
	// The S-boxes S1 and S2 of the standard, in hex
	private static final String S1_HEX = ""
		+ "a985d6d3541dac255d43181e51fcca632844209de0e2c817a58f037bbb13d2ee"
		+ "708c3fa832ddf674ec950b575c5bbd01241c739810ccf2d92ce772839bd186c9"
		+ "6050a3eb0db69e4fb75ac678a612afd561c3b441527d8d081f9900190453f7e1"
		+ "fd762f27b08b0eaba26e934d697c090abfeff3c58714fe64de2e4b1a06216b66"
		+ "02f5928a0cb37ed07a4796e52680addfa13037ae36152238f4a7454c81e98497"
		+ "35cbce3c7111c78975fbdaf8945982c4ff493967c0cfd7b80f8e4223916cdba4"
		+ "34f148c26f3d2d40be3ebcc1aaba4e553bdc687f9cd84a5677a0ed46b52b65fa"
		+ "e3b9b19f5ef9e6b231ea6d5fe4f0cd88163a58d462290733e81b0579906a2a9a";
	private static final String S2_HEX = ""
		+ "38e82da6cfdeb3b8af6055c7446f6b5bc36233b529a0e2a7d39111061cbc364b"
		+ "ef886ca817c416f4c245e1d63f3d8e98284ef63ea5f90ddfd82b667a272ff172"
		+ "42d441c07367ac8bf7ad801fca2caa34d20beee95d9418f857ae08c513cd86b9"
		+ "ff7dc131f58a6ab1d120d7022204687107db9d9961bee659dd5190dc9aa3abd0"
		+ "810f471ae3ec8dbf967b5ca2a163234dc89e9c3a0c2eba6e9f5af292f34978cc"
		+ "15fb70757f351003646dc674d5b4ea097619fe4012e0bd05fa01f02a5ea95643"
		+ "8514899bb0e5487997fc1e82218c1b5f7754b21d254f0046ed5852eb7edac9fd"
		+ "3095653cb6e4bb7c0e5039263284699337e724a4cb530a87d94c838fce3b4ab7";

	// SS0..SS3: the S-boxes spread over the four bytes of G's output by the masks of the standard
	private static final int SS[][] = new int[4][256];
	private static final int M[] = { 0xfc, 0xf3, 0xcf, 0x3f };

	static {
		for (int x = 0; x < 256; x++) {
			int y1 = Integer.parseInt(S1_HEX.substring(x * 2, x * 2 + 2), 16);
			int y2 = Integer.parseInt(S2_HEX.substring(x * 2, x * 2 + 2), 16);
			for (int j = 0; j < 4; j++) {
				int y = (j % 2 == 0) ? y1 : y2;
				// byte k of SS[j][x] holds y masked by M[(j + k) % 4]
				for (int k = 0; k < 4; k++)
					SS[j][x] |= (y & M[(j + k) % 4]) << (8 * k);
			}
		}
	}

	private static int G(int x) {
		return SS[0][x & 0xff] ^ SS[1][(x >>> 8) & 0xff] ^ SS[2][(x >>> 16) & 0xff] ^ SS[3][x >>> 24];
	}

	private static int getInt(byte[] b, int off) {
		return ((b[off] & 0xff) << 24) | ((b[off + 1] & 0xff) << 16) | ((b[off + 2] & 0xff) << 8) | (b[off + 3] & 0xff);
	}

	private static void putInt(byte[] b, int off, int v) {
		b[off] = (byte) (v >>> 24);
		b[off + 1] = (byte) (v >>> 16);
		b[off + 2] = (byte) (v >>> 8);
		b[off + 3] = (byte) v;
	}

	/**
	 * Fills roundKey (32 ints) from the first 16 bytes of userKey.
	 */
	public static void SeedRoundKey(int[] roundKey, byte[] userKey) {
		int k0 = getInt(userKey, 0), k1 = getInt(userKey, 4), k2 = getInt(userKey, 8), k3 = getInt(userKey, 12);
		int kc = 0x9e3779b9;
		for (int i = 0; i < 16; i++) {
			roundKey[2 * i] = G(k0 + k2 - kc);
			roundKey[2 * i + 1] = G(k1 - k3 + kc);
			int t;
			if (i % 2 == 0) {
				// k0||k1 turns 8 bits right
				t = k0;
				k0 = (k0 >>> 8) | (k1 << 24);
				k1 = (k1 >>> 8) | (t << 24);
			} else {
				// k2||k3 turns 8 bits left
				t = k2;
				k2 = (k2 << 8) | (k3 >>> 24);
				k3 = (k3 << 8) | (t >>> 24);
			}
			kc = Integer.rotateLeft(kc, 1);
		}
	}

	public static void Encrypt(byte[] block, int[] roundKey) {
		crypt(block, roundKey, true);
	}

	public static void Decrypt(byte[] block, int[] roundKey) {
		crypt(block, roundKey, false);
	}

	// The 16 Feistel rounds, in key order to encrypt and in reverse order to decrypt.
	private static void crypt(byte[] block, int[] roundKey, boolean encrypt) {
		int l0 = getInt(block, 0), l1 = getInt(block, 4), r0 = getInt(block, 8), r1 = getInt(block, 12);
		for (int i = 0; i < 16; i++) {
			int n = encrypt ? i : 15 - i;
			int c = r0 ^ roundKey[2 * n];
			int d = G(c ^ r1 ^ roundKey[2 * n + 1]);
			int e = G(d + c);
			int f = G(e + d);
			int t0 = l0 ^ (f + e), t1 = l1 ^ f;
			l0 = r0;
			l1 = r1;
			r0 = t0;
			r1 = t1;
		}
		putInt(block, 0, r0);
		putInt(block, 4, r1);
		putInt(block, 8, l0);
		putInt(block, 12, l1);
	}
}
