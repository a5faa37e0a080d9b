/*
 * Encrypts and decrypts strings with block routines from the SEED class in ECB mode, producing
 * upper-case hex text. Each call first derives a 16-byte working key DK: up to the first 8 key
 * bytes plus their bitwise complements, encrypted as one block under MasterKey. The message is
 * padded with 0x80 and zeros to whole 16-byte blocks, processed block by block with DK, and
 * hex-encoded. Decryption reverses the hex, the blocks and the padding. The one-argument String
 * methods use UserKey, which SetUserKey replaces for every later call.
 */
package com.evnolio.common.seed;

import com.evnolio.common.Env;

/**
 * <b>Usage: This class is used to encrypt and decrypt words</b>
 */
public class Cypher {
	private static int CYPHER_FLAG_ENC = 0x01;
	private static int CYPHER_FLAG_DEC = 0x02;
	private static int PAD_NOPAD = 0x00;
	private static int PAD_FPAD = 0x01;
	private static boolean debug = false;
	/**
	 * Read from Env once, when the class loads; the one-argument Encrypt and Decrypt use whatever
	 * it holds at call time.
	 */
	public static String UserKey = Env.get("cypher.key");
	/**
	 * Fixed key under which the derivation block is encrypted to give each call's working key DK.
	 */
	private static byte MasterKey[] = { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };

	public static void SetUserKey(String key) {
		UserKey = key;
	}

	public static String Encrypt(String src) {
		return Encrypt(src, UserKey);
	}

	/**
	 * Output is twice the padded length, as each cipher byte becomes two hex characters; e.g. 20
	 * source bytes pad to 32 and give 64 characters, and 16 bytes also pad to 32. Key and text are
	 * turned into bytes with the platform default charset.
	 */
	public static String Encrypt(String src, String key) {
		byte keyData[] = key.getBytes();
		byte[] srcData = src.getBytes();
		int srcLen = srcData.length;
		int encLen = srcLen % 16 == 0 ? (srcLen + 16) * 2 : (srcLen + 16 - srcLen % 16) * 2;
		byte[] encData = new byte[encLen];
		SEED_Encrypt(keyData, srcData, srcLen, encData);
		return new String(encData);
	}

	public static String Decrypt(String src) {
		return Decrypt(src, UserKey);
	}

	/**
	 * Two hex characters make one cipher byte, so srcLen/2 bounds the plaintext; the String covers
	 * only the unpadded length that SEED_Decrypt reports.
	 */
	public static String Decrypt(String src, String key) {
		byte keyData[] = key.getBytes();
		byte[] srcData = src.getBytes();
		int srcLen = srcData.length;
		int decLen = srcLen / 2;
		byte[] decData = new byte[decLen];
		decLen = SEED_Decrypt(keyData, srcData, srcLen, decData);
		return new String(decData, 0, decLen);
	}

	/*
	 * parameter: in
	 * ucDerivationData, szKeyData, nKeyDataLen, out szEncData return value:
	 * Size of the hex-encoded encryption
	 */
	public static int SEED_Encrypt(byte ucDerivationData[], byte szKeyData[], int nKeyDataLen, byte szEncData[]) {
		byte DerivationData[] = new byte[16], DK[] = new byte[16];
		int resultLen = 0;
		int szLen = 0;
		// Only the first 8 key bytes count; a shorter key leaves the rest zero, and keys sharing
		// their first 8 bytes give the same DK.
		System.arraycopy(ucDerivationData, 0, DerivationData, 0, Math.min(ucDerivationData.length, 8));
		// Bytes 8..15 become the complements of bytes 0..7, e.g. 0x41 becomes 0xBE.
		HexInvert(DerivationData, 0, DerivationData, 8, 8);
		// One 16-byte block with no padding, so DK receives exactly 16 bytes.
		SEED_Proc(CYPHER_FLAG_ENC, PAD_NOPAD, DerivationData, 16, MasterKey, 16, DK);
		if (debug)
			System.out.println("DK: " + toHexString(DK));
        
        // Matches the size SEED_Proc produces: a multiple of 16 gains a whole block (32 → 48), any
        // other length rounds up (20 → 32).
        if(nKeyDataLen%16 == 0) {
        	resultLen = nKeyDataLen+16;
        } else {
        	resultLen = nKeyDataLen+(16-nKeyDataLen%16);
        }
        
		byte szCipherData[] = new byte[resultLen];
		szLen = SEED_Proc(CYPHER_FLAG_ENC, PAD_FPAD, szKeyData, nKeyDataLen, DK, 16, szCipherData);
		if (debug)
			System.out.println("CD: " + toHexString(szCipherData));
		if (szEncData == null) {
			szEncData = new byte[szLen * 2];
		}
		nib2str(szCipherData, szEncData, szLen);
		// Counted in hex characters, two per cipher byte.
		return szLen * 2;
	}

	/*
	 * parameter: in
	 * ucDerivationData, szEncData, nEncDataLen, out szDecData return value:
	 * Decryption's Size
	 */
	public static int SEED_Decrypt(byte ucDerivationData[], byte szEncData[], int nEncDataLen, byte szDecData[]) {
		byte DerivationData[] = new byte[16], DK[] = new byte[16];
		int destLen = 0;
		System.arraycopy(ucDerivationData, 0, DerivationData, 0, Math.min(ucDerivationData.length, 8));
		HexInvert(DerivationData, 0, DerivationData, 8, 8);
		// The key step always uses the encrypt flag, even when decrypting, so both directions
		// derive the same DK.
		SEED_Proc(CYPHER_FLAG_ENC, PAD_NOPAD, DerivationData, 16, MasterKey, 16, DK);
		if (debug)
			System.out.println("DK: " + toHexString(DK));
		byte[] szDecipherData = new byte[nEncDataLen / 2];
		// nEncDataLen hex characters fill nEncDataLen/2 bytes.
		str2nib(szEncData, szDecipherData, nEncDataLen);
		destLen = SEED_Proc(CYPHER_FLAG_DEC, PAD_FPAD, szDecipherData, nEncDataLen / 2, DK, 16, szDecData);
		return destLen;
	}

	/*
	 * parameter: in
	 * nEDMode, nPadMode, pszSrcData, nSrcLen, pszKey, nKeyLen, <out>
	 * pszDestData return value: Result Data's Size
	 */
	public static int SEED_Proc(int nEDMode, int nPadMode, byte pszSrcData[], int nSrcLen, byte pszKey[], int nKeyLen, byte pszDestData[]) {
		// Null or empty input returns 0 and leaves the destination unchanged.
		if (pszSrcData == null || nSrcLen <= 0) {
			return 0;
		}
		int inLen = nSrcLen;
		if (nEDMode == CYPHER_FLAG_ENC) {
			// Encryption reserves room for up to one extra padding block, e.g. 20 → 20 + 12 + 16 =
			// 48; DoPadding then reports the 32 bytes actually used.
			inLen += (nSrcLen % 16 == 0 ? 0 : (16 - nSrcLen % 16)) + 16;
		}
		byte tmpDest[] = new byte[inLen];
		System.arraycopy(pszSrcData, 0, tmpDest, 0, nSrcLen);
		if (nEDMode == CYPHER_FLAG_ENC) {
			inLen = DoPadding(nPadMode, tmpDest, nSrcLen, tmpDest);
			int blocks = inLen / 16;
			EncodeSEED_ECB(pszKey, tmpDest, blocks);
		} else {
			int blocks = inLen / 16;
			DecodeSEED_ECB(pszKey, tmpDest, blocks);
			inLen = UndoPadding(nPadMode, tmpDest, nSrcLen, tmpDest);
		}
		System.arraycopy(tmpDest, 0, pszDestData, 0, inLen);
		return inLen;
	}

	/*
	 * parameter: in : nPad, pSrcData, nSrcLen, out
	 * pDestData return value: Padding & output's Size
	 */
	static int DoPadding(int nPad, byte[] pSrcData, int nSrcLen, byte[] pDestData) {
		int destLen = 0;
		if (nPad == PAD_FPAD) {
			byte[] ucPadding = new byte[16];
			ucPadding[0] = (byte) (0x80);
			// Padding always adds at least one byte, 0x80 followed by zeros: 20 bytes get 12, and
			// 16 bytes get a whole extra block.
			int nPadding = (nSrcLen % 16 == 0) ? 16 : 16 - (nSrcLen % 16);
			System.arraycopy(pSrcData, 0, pDestData, 0, nSrcLen);
			System.arraycopy(ucPadding, 0, pDestData, nSrcLen, nPadding);
			if (debug)
				System.out.println("DT: " + toHexString(pDestData));
			destLen = nSrcLen + nPadding;
		} else {
			destLen = nSrcLen;
		}
		return destLen;
	}

	/*
	 * Strips the 0x80 padding; returns the unpadded size
	 */
	static int UndoPadding(int nPad, byte[] pSrcData, int nSrcLen, byte[] pDestData) {
		int destLen = 0;
		int nIdx;
		if (nPad == PAD_FPAD) {
			System.arraycopy(pSrcData, 0, pDestData, 0, nSrcLen);
			// Scanning from the end skips the zero fill, so the first 0x80 met is the marker and
			// its index is the unpadded length; e.g. 32 bytes with the marker at 20 give 20.
			for (nIdx = nSrcLen - 1; nIdx > 0; nIdx--) {
				byte c = pDestData[nIdx];
				if ((c & 0xff) == 0x80) {
					break;
				}
			}
			destLen = nIdx;
		} else {
			destLen = nSrcLen;
		}
		return destLen;
	}

	public static void EncodeSEED_ECB(byte[] pucUserKey, byte[] pszVector, int nBlocks) {
		int[] EncRoundKey = new int[32];
		byte[] cpdata = new byte[16];
		// Round keys are expanded once per call and reused; each block is copied out, processed
		// and written back in place, independently of the others.
		SEED.SeedRoundKey(EncRoundKey, pucUserKey);
		for (int i = 0; i < nBlocks; i++) {
			System.arraycopy(pszVector, i * 16, cpdata, 0, 16);
			SEED.Encrypt(cpdata, EncRoundKey);
			System.arraycopy(cpdata, 0, pszVector, i * 16, 16);
		}
	}

	public static void DecodeSEED_ECB(byte[] pucUserKey, byte[] pszVector, int nBlocks) {
		int[] EncRoundKey = new int[32];
		byte[] cpdata = new byte[16];
		SEED.SeedRoundKey(EncRoundKey, pucUserKey);
		for (int i = 0; i < nBlocks; i++) {
			System.arraycopy(pszVector, i * 16, cpdata, 0, 16);
			SEED.Decrypt(cpdata, EncRoundKey);
			System.arraycopy(cpdata, 0, pszVector, i * 16, 16);
		}
	}

	private static void HexInvert(byte[] pSrc, int pSrcStart, byte[] pDest, int pDestStart, int nSize) {
		for (int i = 0; i < nSize; i++) {
			pDest[i + pDestStart] = (byte) (pSrc[i + pSrcStart] ^ 0xff);
		}
	}

	/*
	 * Hex text to bytes
	 */
	private static void str2nib(byte[] pSrc, byte[] pDest, int nSize) {
		int tmp;
		if (pDest == null) {
			pDest = new byte[nSize];
		}
		for (int i = 0; i < (nSize / 2); i++) {
			tmp = pSrc[i * 2];
			// A digit keeps its low nibble ('7' is 0x37 → 7); a letter adds 9 to it ('C' is 0x43 →
			// 3 + 9 = 12), which also works for lower case.
			pDest[i] = (byte) ((tmp < 'A') ? ((tmp & 0x0f) << 4) : (((tmp & 0x0f) + 9) << 4));
			tmp = pSrc[i * 2 + 1];
			pDest[i] = (byte) ((tmp < 'A') ? (pDest[i] | (tmp & 0x0f)) : (pDest[i] | (((tmp & 0x0f) + 9))));
		}
		if (debug)
			System.out.println("HX: " + toHexString(pDest));
	}

	/*
	 * Bytes to upper-case hex text
	 */
	private static void nib2str(byte[] pSrc, byte[] pDest, int nSize) {
		String tmp;
		if (pDest == null) {
			pDest = new byte[nSize * 2];
		}
		byte bpTmp[];
		for (int i = 0; i < nSize; i++) {
			// A negative byte prints as eight digits, e.g. (byte)0x9A gives FFFFFF9A, so only the
			// last two characters are kept; 0x05 prints as 5 and is padded to 05.
			tmp = Integer.toHexString(pSrc[i]).toUpperCase();
			if (tmp.length() == 0) {
				tmp = "00";
			} else if (tmp.length() == 1) {
				tmp = "0" + tmp;
			}
			bpTmp = tmp.getBytes();
			pDest[i * 2] = bpTmp[bpTmp.length - 2];
			pDest[i * 2 + 1] = bpTmp[bpTmp.length - 1];
		}
	}

	/**
	 * Bracketed hex for the debug output; masking with 0xFF stops sign extension, e.g. {0x0A,
	 * (byte)0xFF} → [0AFF].
	 */
	public static String toHexString(byte[] s) {
		String hs = "[";
		int i;
		for (i = 0; i < s.length; i++) {
			int c = s[i];
			String h = Integer.toHexString(c & 0xFF).toUpperCase();
			h = (h.length() < 2) ? "0" + h : h;
			hs = hs + h;
		}
		hs = hs + "]";
		return hs;
	}
}
