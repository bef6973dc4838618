/*
 * Computes MD5 digests of strings, byte arrays and files and returns them as 32-character
 * lowercase hex strings. Each public entry point feeds bytes into a MessageDigest and passes the
 * 16-byte result to a hex encoder. One encoder looks each nibble up in hexDigits
 * (byteArrayToHexString, appendHexPair); the other uses Integer.toHexString with manual zero
 * padding (getMd5, bytes2hex). Most methods create a fresh MessageDigest per call, but the getMD5
 * overloads share the single static instance built in the static block, and its digest() call
 * resets that instance for the next caller.
 */
package com.dralatro.linstenspeakteacher.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

    private static final int CACHE_SIZE = 2048;

    /**
     * hex 数组
     */
    protected static final char hexDigits[] = { '0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
    /**
     * Shared digest behind the getMD5 overloads; if the platform has no MD5 provider it stays null
     * and the error is printed instead of thrown.
     */
    static protected MessageDigest messagedigest = null;
    static {
        try {
            messagedigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException nsaex) {
            System.err.println(MD5Util.class.getName()
                    + "初始化失败，MessageDigest不支持MD5Util。");
            nsaex.printStackTrace();
        }
    }

    private static final String ALGORITHM_MD5 = "MD5";
    private static final int BUFFER_SIZE = 8192;

    /**
     * 生成MD5 采用默认的编码方式
     *
     * @param src
     *            需要计算MD5的字符串
     * @return 返回MD5校验值
     * @exception Exception
     */
    public static String createMD5(String src) throws Exception {
        // A null charset selects the platform default encoding in the two-argument overload.
        return createMD5(src, null);
    }

    /**
     * 生成MD5
     *
     * @param src
     *            需要计算MD5的字符串
     * @param charset
     *            字符编码
     * @return 返回MD5校验值
     * @exception Exception
     */
    public static String createMD5(String src, String charset) throws Exception {
        byte[] sourBytes = null;
        // A null or empty charset uses the platform default; an unknown charset name makes
        // getBytes throw UnsupportedEncodingException, which reaches the caller.
        if (charset == null || "".equals(charset)) {
            sourBytes = src.getBytes(); // 默认编码方式
        } else {
            sourBytes = src.getBytes(charset);
        }
        MessageDigest md = getMD5();
        md.update(sourBytes);

        byte[] digest = md.digest();

        return byteArrayToHexString(digest);
    }

    /**
     * 生成文件的MD5校验值
     *
     * @param filePath
     *            文件绝对路径
     * @return 返回MD5校验值
     * @exception Exception
     */
    public static String generateFileMD5(String filePath) throws Exception {
        File file = new File(filePath);
        // A missing path yields null rather than an exception, while a path that exists but can't
        // be opened or read throws.
        if (file.exists()) {
            MessageDigest md = getMD5();
            // The stream is closed also when a read fails.
            try (InputStream in = new FileInputStream(file)) {
                byte sourBytes[] = new byte[CACHE_SIZE];
                int byteCount = 0;
                // Only the byteCount bytes actually read are hashed, so a short final chunk of,
                // say, 100 bytes doesn't pull in leftover buffer contents.
                while ((byteCount = in.read(sourBytes)) != -1) {
                    md.update(sourBytes, 0, byteCount);
                }
            }
            byte digest[] = md.digest();

            return byteArrayToHexString(digest);
        }

        return null;
    }

    /*
     * Convert byte[] to hex string.将每个字节的高 4 位和低 4 位分别查表转换成16进制字符。
     *
     * @param b byte[] data
     *
     * @return hex string
     */
    private static String byteArrayToHexString(byte[] b) {
        int j = b.length;
        char str[] = new char[j * 2];
        int k = 0;
        for (int i = 0; i < j; i++) { // 将每个字节的元转换
            byte byte0 = b[i];
            // byte0 is sign-extended to int, so the mask keeps just the high nibble: for 0xAB
            // (-85), >>> 4 gives 0x0FFFFFFA and & 0xf gives 10, which maps to 'a'; the low nibble
            // 11 maps to 'b'.
            str[k++] = hexDigits[byte0 >>> 4 & 0xf]; // 取字节中高 4 位的数字转换
            str[k++] = hexDigits[byte0 & 0xf]; // 取字节中低 4 位的数字转换
        }
        return new String(str); // 换后的结果转换为字符串
    }

    /**
     * 获取字符串的md5
     *
     * @param s
     * @return
     */
    public static String getMd5(String s) {
        // 默认编码方式
        if (TextUtils.isEmpty(s)) {
            // Null or empty input comes back as is, not hashed.
            return s;
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(s.getBytes());
            byte[] m = md.digest();// 加密
            StringBuffer stringBuffer = new StringBuffer();
            for (int i = 0; i < m.length; i++) {
                // MessageDigest计算出来的是一个byte[]，在将这个byte[]转换成32位第16进制的字符串
                int x = m[i] & 0xff;
                // Integer.toHexString drops leading zeros, so a byte of 5 would give "5"; the
                // padding makes it "05" and keeps the result at 32 characters.
                if (x < 16) {
                    stringBuffer.append("0");
                }
                stringBuffer.append(Integer.toHexString(x));
            }
            s = stringBuffer.toString();
            return s;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when MD5 is unavailable; the input is then returned unhashed.
        return s;
    }

    public static String getFileMd5(File file) {
        // Null, missing paths and directories all return null.
        if (file == null || !file.isFile()) {
            return null;
        }
        byte[] buf = new byte[BUFFER_SIZE];
        int len;
        // The stream is closed also when a read fails.
        try (FileInputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance(ALGORITHM_MD5);
            while ((len = in.read(buf, 0, BUFFER_SIZE)) > 0)
                digest.update(buf, 0, len);
            return bytes2hex(digest.digest());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any failure while opening, reading or hashing is printed and reported as null, whereas
        // generateFileMD5 throws instead.
        return null;
    }

    private static MessageDigest getMD5() throws NoSuchAlgorithmException {
        return MessageDigest.getInstance("MD5");
    }

    private static String bytes2hex(byte[] md5) {
        StringBuffer result = new StringBuffer(md5.length * 2);
        for (int i = 0; i < md5.length; i++) {
            // MessageDigest计算出来的是一个byte[]，在将这个byte[]转换成32位第16进制的字符串
            int x = md5[i] & 0xff;
            // Pads single-digit values, so 0x0c becomes "0c".
            if (x < 16) {
                result.append('0');
            }
            result.append(Integer.toHexString(x));
        }
        return result.toString();
    }

    /**
     * 获取32位长度的md5
     *
     * @param s
     * @return
     */
    public synchronized static String getMD5(String s) {
        // Synchronized on the class and encoded with the platform default charset; getMD5(byte[])
        // itself carries no synchronized modifier.
        return getMD5(s.getBytes());
    }

    /**
     * 用于获取一个byte数组的md5值
     *
     * @param bytes
     * @return
     */
    public static String getMD5(byte[] bytes) {
        // Uses the shared static digest; digest() returns the hash and resets the instance, so the
        // next update starts from an empty state.
        messagedigest.update(bytes);
        return bufferToHex(messagedigest.digest());
    }

    private static String bufferToHex(byte bytes[]) {
        return bufferToHex(bytes, 0, bytes.length);
    }

    private static String bufferToHex(byte bytes[], int m, int n) {
        StringBuffer stringbuffer = new StringBuffer(2 * n);
        // m is the start offset and n the count, so k is the exclusive end; bufferToHex(b, 0, 16)
        // encodes all 16 bytes.
        int k = m + n;
        for (int l = m; l < k; l++) {
            appendHexPair(bytes[l], stringbuffer);
        }
        return stringbuffer.toString().toLowerCase();
    }

    private static void appendHexPair(byte bt, StringBuffer stringbuffer) {
        // Masking with 0xf0 before shifting keeps the index in 0..15 even for negative bytes: 0xAB
        // & 0xf0 is 0xA0, which shifts to 10.
        char c0 = hexDigits[(bt & 0xf0) >> 4];// 取字节中高 4 位的数字转换
        char c1 = hexDigits[bt & 0xf];// 取字节中低 4 位的数字转换
        stringbuffer.append(c0);
        stringbuffer.append(c1);
    }
}
