/*
 * Converts bytes to standard Base64 text and back, using the alphabet A–Z, a–z, 0–9, '+', '/' with
 * '=' padding. Two static tables drive both directions: alphabet maps a 6-bit value to its
 * character, and decodeTable, built from alphabet, maps a character code back to its value. encode
 * packs each group of three bytes into four characters. decode strips trailing '=' and unpacks
 * four characters into up to three bytes. The String helpers convert with the platform default
 * charset on both sides.
 */
package com.drabenia.pann.common.util;

public class Base64Encoder {

	// インスタンス化させない
	private Base64Encoder(){}

    /**
     * Filled in order, so index 0 is 'A', 26 is 'a', 52 is '0', 62 is '+' and 63 is '/'.
     * decodeTable is built from this array, which works because static initializers run in source
     * order.
     */
    private static char[] alphabet = new char[64]; 
   
    static {
        char c = 'A'; 
        int  i = 0;
        for (; c <= 'Z'; c++) alphabet[i++] = c; 
        for (c = 'a'; c <= 'z'; c++) alphabet[i++] = c; 
        for (c = '0'; c <= '9'; c++) alphabet[i++] = c; 
        alphabet[i++] = '+'; 
        alphabet[i++] = '/';
    }


    public static char[] encode(byte[] data)
    {
      return encode(data, data.length);
    }
	
	public static String decodeToString(String string) {
		return new String(decode(string));
	}

	public static String encodeToString(String data) {
		return new String(encode(data.getBytes()));
	}

    public static char[] encode(byte[] data, int length)
    {
      // パディングを除いた出力文字数
      int oDataLen = (length * 4 + 2) / 3;
      char out[] = new char[((length + 2) / 3) * 4];
    
      // Reads up to three bytes per pass; bytes past length count as 0, so the final group's
      // unused bits come out as zero.
      for(int i = 0, index = 0; i < length; i += 3, index += 4) {
        int
          i0 =                                     data[i]     & 0xff,
          i1 = ( i + 1 < length ) ? ( data[ i + 1 ] & 0xff ) : 0,
          i2 = ( i + 2 < length ) ? ( data[ i + 2 ] & 0xff ) : 0,
          o0 = i0 >>> 2,
          o1 = ( ( i0 &   3 ) << 4 ) | ( i1 >>> 4 ),
          o2 = ( ( i1 & 0xf ) << 2 ) | ( i2 >>> 6 ),
          o3 = i2 & 0x3f;
        out[index] = alphabet[o0];
        out[index + 1] = alphabet[o1];
        // Slots at or beyond oDataLen receive padding instead of a character, which yields one or
        // two '=' for inputs whose length is not a multiple of 3.
        out[index + 2] = index + 2 < oDataLen
          ? alphabet[o2]
          : '=';
        out[index + 3] =  index + 3 < oDataLen
          ? alphabet[o3]
          : '=';
      }
      return out;
    }


    // 逆変換のためのテーブルを用意
    private static byte[] decodeTable = new byte[128]; 
   
    static {
        // 座標には alphabet の位置を格納しておき、
        // alphabet にない文字が来た場合に -1 を返す配列を用意
        for (int i = 0; i < decodeTable.length; i++) decodeTable[i] = - 1; 
        // Every alphabet character is below 128, so its char code is a valid index; all other
        // codes keep -1, which decode treats as illegal.
        for (int i = 0; i < 64; i++) decodeTable[alphabet[i]] = (byte) i; 
    }


    // Base64 文字列をデコード
    public static byte[] decode(String data)
    {
      return decode(data.toCharArray());
    }

    // Base64 文字配列をデコード
    public static byte[] decode(char[] data)
    {
      int len = data.length;
      if (len % 4 != 0) {
          throw new IllegalArgumentException("Length of Base64 encoded input string is not a multiple of 4.");
      }
      
      while (len > 0 && data[len - 1] == '=') len--;
      byte[] out = new byte[len * 3 / 4];
      
      for(int i = 0, index = 0; i < len;) {
        // ＝が足りないときは 'A' として扱う
        char
          c0 = data[i++],
          c1 = data[i++],
          c2 = ( i < len ) ? data[ i++ ] : 'A',
          c3 = ( i < len ) ? data[ i++ ] : 'A';
        // This range check has to come first, because decodeTable has only 128 entries and a
        // larger char would index past its end.
        if (c0 > 127 || c1 > 127 || c2 > 127 || c3 > 127)
          throw new IllegalArgumentException ("Illegal character in Base64 encoded data.");
        byte
          b0 = decodeTable[c0],
          b1 = decodeTable[c1],
          b2 = decodeTable[c2],
          b3 = decodeTable[c3];
        if (b0 < 0 || b1 < 0 || b2 < 0 || b3 < 0)
          throw new IllegalArgumentException ("Illegal character in Base64 encoded data.");
        byte
          o0 = (byte)( ( b0 << 2) | ( b1 >>> 4 ) ),
          o1 = (byte)( ( ( b1 & 0xf ) << 4 ) | ( b2 >>> 2 ) ),
          o2 = (byte)( ( ( b2 &   3 ) << 6 ) | b3 );
        out[index++] = o0;
        // These guards stop the last group from writing more bytes than out was sized for after
        // the padding was stripped.
        if (index < out.length) out[index++] = o1;
        if (index < out.length) out[index++] = o2;

      }
      return out;
    }
}
