/*
 * Computes MD5 digests of files and strings and builds a date-prefixed path from a file's digest.
 * buildDatedPath calls fileMd5, which streams the file through a DigestInputStream in 256 KiB
 * reads and hex-encodes the digest with toHexString in uppercase. stringMd5 hashes a string's
 * UTF-8 bytes and encodes them in lowercase, so the same bytes give hex strings that differ in
 * case.
 */
package com.android.pba.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileDigestUtil {

    /**
     * Returns today's date as yyyy/MM/dd, a slash, then the file's uppercase MD5. If reading
     * fails, the stack trace is printed and fileName stays null, so the path ends in "null".
     */
    public static String buildDatedPath(String filePath) {
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        String fileName = null;
        try {
            fileName = fileMd5(filePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
            return sdf.format(date) + "/" + fileName;
    }


    public static String fileMd5(String path) throws IOException {
        String value = null;
        FileInputStream in = null;
        DigestInputStream digestInputStream = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            in = new FileInputStream(path);
            digestInputStream = new DigestInputStream(in, md5);
            byte[] b = new byte[1024 * 256];
            // The loop body is empty because each read already passes its bytes through the
            // digest; reading until read returns -1 is what hashes the whole file.
            while (digestInputStream.read(b) > 0) {
            }
            byte[] fileMd5 = digestInputStream.getMessageDigest().digest();
            value = toHexString(fileMd5);
        } catch (NoSuchAlgorithmException e) {
            // If MD5 is unavailable, the error goes to Logger and the method returns null.
            Logger.logDebug("DateUtil", e.toString());
        } finally {
            if (digestInputStream != null) {
                try {
                    digestInputStream.close();
                } catch (Exception e) {
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
        return value;
    }

    public static String toHexString(byte[] b) {
        // 字节转大写十六进制字符
        char[] HEX_CHAR =
                new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E',
                        'F'};
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (byte aB : b) {
            // Masking with 0xf0 before the unsigned shift stops negative bytes from
            // sign-extending, so byte -1 (0xFF) gives "FF" and 10 gives "0A".
            sb.append(HEX_CHAR[(aB & 0xf0) >>> 4]);
            sb.append(HEX_CHAR[aB & 0x0f]);
        }
        return sb.toString();
    }

    //计算String的MD5，返回小写十六进制String
    public static String stringMd5(String str) {
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            messageDigest.update(str.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            System.out.println("NoSuchAlgorithmException caught!");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        byte[] byteArray = messageDigest.digest();

        StringBuffer md5StrBuff = new StringBuffer();

        for (int i = 0; i < byteArray.length; i++) {
            // Integer.toHexString drops leading zeros, so single-digit values get a "0" prefix:
            // 0x05 becomes "05" and 0xAB becomes "ab".
            if (Integer.toHexString(0xFF & byteArray[i]).length() == 1) {
                md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
            } else {
                md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
            }
        }

        return md5StrBuff.toString();
    }
}
