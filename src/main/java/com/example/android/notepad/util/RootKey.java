/*
 * Derives a 32-byte key seed from three components that KeyUtil reads from a string resource, an
 * XML resource and an asset file: it shifts and XORs them and hashes twice with SHA-256. The seed
 * is stored in a static field, with an IV from another string resource. getRootKey(Context) must
 * run before decryptAES, which builds the key from that seed through EncryptUtil.createKgen and
 * decrypts with AES/CBC/PKCS5Padding.
 */
package com.example.android.notepad.util;

import android.content.Context;

import com.example.android.notepad.R;
import com.example.android.notepad.reminder.EncryptUtil;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public class RootKey {
    private static final String TAG = "RootKey";
    private static final int COMPONENT_LENGTH = 32;
    private static final String SHA256 = "sha-256";

    /**
     * Both stay null until getRootKey(Context) runs; rootSeed becomes an empty array when a
     * component is invalid or SHA-256 is unavailable.
     */
    private static byte[] rootSeed = null;
    private static byte[] rootIV = null;

    public static void getRootKey(Context context) {
        byte[] cmpt1 = KeyUtil.getComponentFromString(context, R.string.notepad_rk1);
        byte[] cmpt2 = KeyUtil.getComponentFromXml(context, R.xml.notepad_rk2);
        byte[] cmpt3 = KeyUtil.getComponentFromAssets(context, "note_rk3.dat");

        RootKey.rootSeed = RootKey.getRootKey(cmpt1, cmpt2, cmpt3);
        RootKey.rootIV = KeyUtil.getComponentFromString(context, R.string.notepad_iv_conf);
    }

    /**
     * Checked exceptions and NumberFormatException are printed and yield an empty array; any other
     * runtime exception reaches the caller.
     */
    public static byte[] decryptAES(byte[] ciphertext) {
        byte[] res = new byte[0];

        try {
            KeyGenerator kgen = EncryptUtil.createKgen(RootKey.rootSeed);
            AlgorithmParameterSpec paramSpec= new IvParameterSpec(RootKey.rootIV);
            SecretKey key = kgen.generateKey();
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, paramSpec);
            res = cipher.doFinal(ciphertext);
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        } catch (RuntimeException rte) {
            throw rte;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }

    private static byte[] getRootKey(byte[] cmpt1, byte[] cmpt2, byte[] cmpt3) {
        // Any missing component, or one that is not exactly 32 bytes, gives an empty seed after
        // the lengths are logged.
        if ((null == cmpt1 || cmpt1.length != COMPONENT_LENGTH)
                || (null == cmpt2 || cmpt2.length != COMPONENT_LENGTH)
                || (null == cmpt3 || cmpt3.length != COMPONENT_LENGTH)) {
            Log.i(TAG, "cmpt1 len:" + (cmpt1 == null ? 0 : cmpt1.length));
            Log.i(TAG, "cmpt2 len:" + (cmpt2 == null ? 0 : cmpt2.length));
            Log.i(TAG, "cmpt3 len:" + (cmpt3 == null ? 0 : cmpt3.length));
            Log.e(TAG, "one or more is invalid");
            return new byte[0];
        }

        BigInteger bi1 = new BigInteger(1, cmpt1);
        BigInteger bi2 = new BigInteger(1, cmpt2);
        BigInteger bi3 = new BigInteger(1, cmpt3);

        //temp1 = X1 << 4 ^ X2
        BigInteger temp = bi1.shiftLeft(4);
        // Example: bi1 = 1 and bi2 = 3 give (1 << 4) XOR 3 = 19; toByteArray is minimal two's
        // complement, so the length of the digest input varies with the value.
        temp = temp.xor(bi2);

        // get MessageDigest
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance(SHA256);
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "Exception1");
        }

        if (null == md) {
            Log.e(TAG, "MessageDigest is null");
            return new byte[0];
        }

        // sha-256
        byte [] key = md.digest(temp.toByteArray());

        // temp = key >> 6 ^ X3
        temp = new BigInteger(key);
        // new BigInteger(key) reads the digest as signed, so it is negative when its first byte is
        // 0x80 or more, and shiftRight then rounds toward negative infinity.
        temp = temp.shiftRight(6);
        temp = temp.xor(bi3);

        // sha-256
        key = md.digest(temp.toByteArray());

        return key;
    }
}
