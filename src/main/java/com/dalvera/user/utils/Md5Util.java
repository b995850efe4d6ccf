/*
 * Hashes a string with MD5 and returns the 16-byte digest as 32 upper-case hexadecimal characters,
 * or null when the platform has no MD5 implementation.
 */
package com.dalvera.user.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Md5Util {
      public static String md5Hex(String input) {
            try {
                  MessageDigest md = MessageDigest.getInstance("MD5");
                  md.update(input.getBytes());
                  byte[] bytes = md.digest();
                  // 手动转十六进制
                  final char[] HEX_ARRAY =
                          {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};
                  char[] hex = new char[bytes.length * 2];
                  int idx = 0;
                  for (byte b : bytes) {
                        // Masking with 0xFF turns a negative byte such as -1 into 255, so v >>> 4
                        // gives 15 (F) and never a sign-extended value past the end of the table.
                        int v = b & 0xFF;
                        hex[idx++] = HEX_ARRAY[v >>> 4];
                        hex[idx++] = HEX_ARRAY[v & 0x0F];
                  }
                  return new String(hex);
            } catch (NoSuchAlgorithmException e) {
                  return null;
            }
      }
}
