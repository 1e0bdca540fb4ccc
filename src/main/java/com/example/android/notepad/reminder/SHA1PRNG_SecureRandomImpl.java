package com.example.android.notepad.reminder;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.SecureRandomSpi;

/**
 * A SHA-1 based random generator whose output depends only on its seed, so the same seed always
 * yields the same key (see EncryptUtil.createKgen). Each seed is folded into the state with SHA-1;
 * output blocks are SHA-1 of the state and a block counter.
 */
public class SHA1PRNG_SecureRandomImpl extends SecureRandomSpi {
    private static final long serialVersionUID = 1L;

    private static final int DIGEST_LENGTH = 20;

    private byte[] mState;

    private long mCounter;

    private byte[] mBlock = new byte[0];

    private int mBlockPos;

    @Override
    protected synchronized void engineSetSeed(byte[] seed) {
        MessageDigest digest = sha1();
        if (mState != null) {
            digest.update(mState);
        }
        digest.update(seed);
        mState = digest.digest();
        mCounter = 0;
        mBlock = new byte[0];
        mBlockPos = 0;
    }

    @Override
    protected synchronized void engineNextBytes(byte[] bytes) {
        if (mState == null) {
            // When unseeded, the generator seeds itself with 20 bytes from the platform generator,
            // so its output cannot be repeated.
            engineSetSeed(new SecureRandom().generateSeed(DIGEST_LENGTH));
        }
        for (int i = 0; i < bytes.length; i++) {
            if (mBlockPos >= mBlock.length) {
                MessageDigest digest = sha1();
                digest.update(mState);
                // The counter is fed as 8 bytes, least significant first. Block n is SHA-1 of the
                // state followed by n.
                for (int k = 0; k < 8; k++) {
                    digest.update((byte) (mCounter >>> (8 * k)));
                }
                mCounter++;
                mBlock = digest.digest();
                mBlockPos = 0;
            }
            // Unused bytes of a block carry over to the next call, so splitting one request into
            // several gives the same bytes.
            bytes[i] = mBlock[mBlockPos++];
        }
    }

    @Override
    protected byte[] engineGenerateSeed(int numBytes) {
        return new SecureRandom().generateSeed(numBytes);
    }

    private static MessageDigest sha1() {
        try {
            return MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
