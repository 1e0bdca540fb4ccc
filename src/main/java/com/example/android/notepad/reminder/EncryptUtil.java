/*
 * Encrypts and decrypts strings with AES/CBC, using a key generated from a seed byte array and a
 * fixed IV, and converts bytes to and from hex text. getSecretKeyFromFile fills the shared static
 * IV and SEED from two app resources, and the one-argument encryptAES and decryptAES read them.
 * Each cipher call rebuilds its key through createKgen, so the same seed gives the same key for
 * both encryption and decryption. The bit-mixing helpers (toByte, byteXOR, leftShift, rightShift)
 * are combined only by getSecretKey.
 */
package com.example.android.notepad.reminder;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import com.example.android.notepad.R;
import com.example.android.notepad.util.Log;
import com.example.android.notepad.util.RootKey;

import java.lang.reflect.Constructor;
import java.nio.charset.Charset;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.SecureRandomSpi;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public final class EncryptUtil {
    private static final String TAG = "EncryptUtil";

    /**
     * Shared by the one-argument encryptAES and decryptAES and set only by getSecretKeyFromFile;
     * while null, those calls fail inside createKgen with a runtime exception instead of returning
     * the input.
     */
    private static byte[] IV = null;
    private static byte[] SEED = null;

    private EncryptUtil() {
    }

    /**
     * Must run before the one-argument encrypt and decrypt. Each resource string is hex text that
     * is turned into bytes, decrypted by RootKey, and then Base64-decoded into raw bytes.
     */
    public static void getSecretKeyFromFile(Context context) {
        RootKey.getRootKey(context);
        IV = Base64.decode(RootKey.decryptAES(asBin(context.getString(R.string.notepad_workiv_conf))), Base64.DEFAULT);
        SEED = Base64.decode(RootKey.decryptAES(asBin(context.getString(R.string.notepad_workseed_conf))), Base64.DEFAULT);
    }

    /**
     * 加密输入的字符串
     *
     * @param input 待加密的字符串
     * @return 已加密的字符串
     * @Description 加密输入的字符串
     */
    public static String encryptAES(String input) {
        if (input == null || input.length() == 0) {
            Log.e(TAG, "encrypted input String is null or zero length String!!");
            return "";
        }
        // Starts as the plaintext, so a checked failure returns the input unchanged while a
        // runtime failure propagates.
        String entrypted = input;
        try {
            KeyGenerator kgen = createKgen(SEED);
            AlgorithmParameterSpec paramSpec = new IvParameterSpec(IV);
            SecretKey key = kgen.generateKey();

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, paramSpec);

            // The plaintext is encoded with the platform default charset, so decryptAES, which
            // also uses it, matches only on the same charset.
            entrypted = asHex(cipher.doFinal(input.getBytes(Charset.defaultCharset())));
        } catch (NumberFormatException ex) {
            return "";
        } catch (RuntimeException ex) {
            throw ex;
        } catch (Exception ex) {
            // use original string if encrypt failed
        }
        return entrypted;
    }

    /**
     * Does the same as the one-argument overload, but with a caller-supplied seed and IV and UTF-8
     * plaintext bytes instead of the default charset.
     */
    public static String encryptAES(String input, byte[] SEED1, byte[] IV1) {
        if (input == null || input.length() == 0) {
            Log.e(TAG, "encrypted input String is null or zero length String!!");
            return "";
        }
        String entrypted = input;
        try {
            KeyGenerator kgen = createKgen(SEED1);
            AlgorithmParameterSpec paramSpec = new IvParameterSpec(IV1);
            SecretKey key = kgen.generateKey();

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, paramSpec);

            entrypted = asHex(cipher.doFinal(input.getBytes("utf-8")));
        } catch (NumberFormatException ex) {
            return "";
        } catch (RuntimeException ex) {
            throw ex;
        } catch (Exception ex) {
            // use original string if encrypt failed
        }
        return entrypted;
    }

    /**
     * The seed bytes are decoded to a String and re-encoded with the default charset before
     * seeding. The 128-bit AES key that generateKey then produces depends on that seeded
     * generator, so callers that pass an equal seed get an equal key.
     */
    public static KeyGenerator createKgen(byte[] SEED3) throws Exception {
        KeyGenerator kgen = KeyGenerator.getInstance("AES");

        SecureRandom secureRandom;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // build a SecureRandom backed by the bundled SHA1PRNG implementation so the seed fully determines the key
            Constructor<SecureRandom> constructor =
                    SecureRandom.class.getDeclaredConstructor(SecureRandomSpi.class, Provider.class);
            constructor.setAccessible(true);
            // The null provider argument goes straight to the reflected SecureRandom constructor
            // with the bundled SHA1PRNG_SecureRandomImpl as its engine.
            secureRandom = constructor.newInstance(new SHA1PRNG_SecureRandomImpl(), null);
        } else {
            secureRandom = SecureRandom.getInstance("SHA1PRNG");
        }
        String secretKey = new String(SEED3, Charset.defaultCharset());
        byte[] newSecretKey = secretKey.getBytes(Charset.defaultCharset());
        secureRandom.setSeed(newSecretKey);
        kgen.init(128, secureRandom);
        return kgen;
    }

    /**
     * 解密输入的字符串
     *
     * @param input 待解密的字符串
     * @return 已解密的字符串
     * @Description 解密输入的字符串
     */
    public static String decryptAES(String input) {
        if (input == null || input.length() == 0) {
            Log.e(TAG, "encrypted input String is null or zero length String!!");
            return "";
        }
        String entrypted = input;
        try {
            KeyGenerator kgen = createKgen(SEED);
            AlgorithmParameterSpec paramSpec = new IvParameterSpec(IV);
            SecretKey key = kgen.generateKey();

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, paramSpec);
            // Non-hex input makes asBin throw NumberFormatException, which returns "". A wrong key
            // or bad padding raises a checked exception, so the hex input comes back unchanged.
            entrypted = new String(cipher.doFinal(asBin(input)), Charset.defaultCharset());
        } catch (NumberFormatException ex) {
            return "";
        } catch (RuntimeException ex) {
            throw ex;
        } catch (Exception ex) {
            // use original string if decrypt failed
        }
        return entrypted;

    }

    /**
     * 将16进制转换为二进制
     *
     * @param hexStr 16进制字符串
     * @return 二进制字符数组
     */
    public static byte[] asBin(String hexStr) {
        // A null string throws here. An odd-length string drops its last character, and each
        // character is parsed as one nibble: "0aF" gives {0x0a}.
        if (hexStr.length() < 1) {
            return new byte[0];
        } else {
            byte[] result = new byte[hexStr.length() / 2];
            for (int i = 0; i < hexStr.length() / 2; i++) {
                int high = Integer.parseInt(hexStr.substring(i * 2, i * 2 + 1), 16);
                int low = Integer.parseInt(hexStr.substring(i * 2 + 1, i * 2 + 2), 16);
                result[i] = (byte) (high * 16 + low);
            }
            return result;
        }
    }

    /**
     * 将二进制转换成16进制
     *
     * @param buf 二进制数组
     * @return 16进制字符串
     */
    public static String asHex(byte[] buf) {
        // Every byte becomes exactly two lowercase digits. 0x0A is padded to "0a" and 0xFF gives
        // "ff", so the output is always twice the input length.
        StringBuffer strBuf = new StringBuffer(buf.length * 2);
        int i;
        for (i = 0; i < buf.length; i++) {
            if ((buf[i] & 0xff) < 0x10) {
                strBuf.append(new StringBuffer("0"));
            }
            strBuf.append(new StringBuffer(Long.toString(buf[i] & 0xff, 0x10)));
        }
        return strBuf.toString();
    }

    /**
     * 用于获取密钥
     *
     * @param SEED1 16进制字符串之一
     * @param IV2   16进制字符串
     * @param IV4   16进制字符串
     * @return 生成的密钥字符数组
     */
    public static byte[] getSecretKey(String SEED1, String IV2, String IV4) {
        byte[] a1 = toByte(SEED1);
        byte[] b2 = toByte(IV2);
        byte[] c3 = toByte(IV4);
        // Rotates IV2 left by 2 bits, XORs it with IV4, rotates left by 6, XORs with SEED1, then
        // rotates right by 4. If any two lengths differ, byteXOR returns an empty array and the
        // result is empty.
        a1 = rightShift(byteXOR(leftShift(byteXOR(leftShift(b2, 2), c3), 6), a1), 4);
        return a1;
    }

    /**
     * 按位异或的方法
     *
     * @param a 第一个字符数组
     * @param b 第二个字符数组
     * @return 字符数组异或的结果
     */
    public static byte[] byteXOR(byte[] a, byte[] b) {
        byte[] e = new byte[0];
        // A length mismatch is reported as an empty array, not an exception.
        if (a.length != b.length) {
            return e;
        } else {
            byte[] c = new byte[a.length];

            for (int i = 0; i < a.length; i++) {
                byte tmp1 = a[i];
                byte tmp2 = b[i];
                c[i] = (byte) (tmp1 ^ tmp2);
            }
            return c;
        }
    }

    /**
     * 按位左移的方法
     *
     * @param leftA     字符数组
     * @param leftshift 左移的尺度
     * @return 左移后的结果
     */
    public static byte[] leftShift(byte[] leftA, int leftshift) {
        byte[] ret = new byte[0];
        if (leftA == null || leftA.length == 0) {
            return ret;
        } else {
            byte[] result = new byte[leftA.length];
            // Keeps the top bits of the first byte so they wrap into the last byte, making this a
            // rotation of the whole array. For example, {0x81,0x01} rotated by 2 gives
            // {0x04,0x06}.
            byte left = (byte) ((leftA[0] & 0xff) >> (8 - leftshift));
            for (int i = 0; i < leftA.length - 1; i++) {
                result[i] = (byte) ((leftA[i] & 0xff) << leftshift);
                result[i] |= (byte) ((leftA[i + 1] & 0xff) >> (8 - leftshift));
            }
            result[leftA.length - 1] = (byte) ((leftA[leftA.length - 1] & 0xff) << leftshift);
            result[leftA.length - 1] = (byte) (result[leftA.length - 1] | left);
            return result;
        }
    }

    /**
     * 按为右移
     *
     * @param rightA     字符数组
     * @param rightShift 移动尺度
     * @return 右移结果
     */
    public static byte[] rightShift(byte[] rightA, int rightShift) {
        byte[] ret = new byte[0];
        if (rightA == null || rightA.length == 0) {
            return ret;
        } else {
            byte[] result = new byte[rightA.length];
            // The first byte's high part is set here, and its top bits are filled in last from the
            // final byte's low bits, so the array rotates right. For example, {0x81,0x01} rotated
            // by 4 gives {0x18,0x10}.
            byte right = (byte) ((rightA[0] & 0xff) >> rightShift);
            result[0] = right;
            int tmp = 1;
            for (int i = 0; i < rightA.length - 1; i++) {
                byte tmp2 = (byte) ((rightA[i] & 0xff) << (8 - rightShift));
                result[tmp] = (byte) (tmp2 | (byte) ((rightA[i + 1] & 0xff) >> rightShift));
                tmp++;
            }
            byte tmp3 = (byte) ((rightA[rightA.length - 1] & 0xff) << (8 - rightShift));
            result[0] |= tmp3;
            return result;
        }
    }

    /**
     * 将16进制的字符串转换为二进制
     *
     * @param hexString 16进制字符串
     * @return byte[]
     */
    public static byte[] toByte(String hexString) {
        // Parses two characters at a time, so an odd trailing character is ignored and "ff"
        // becomes (byte) -1. Non-hex text throws NumberFormatException.
        int len = hexString.length() / 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++) {
            int code = Integer.valueOf(hexString.substring(i * 2, i * 2 + 2), 16);
            result[i] = Integer.valueOf(code).byteValue();
        }
        return result;
    }
}
