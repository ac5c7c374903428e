package com.privoria.phone2phone;

public class StringDecoder {
    public static final int KIND_ZERO = 0;
    public static final int KIND_ONE = 1;
    public static final int KIND_TWO = 2;
    public static final int KIND_THREE = 3;

    public static String decode(Object value){
        String s = (String) value;
        char[] out = new char[s.length()];
        // walks backwards two chars at a time: the last of each pair is XORed with 0x7A, the one before with 0x1B
        for (int i = out.length - 1; i >= 0; i -= 2) {
            out[i] = (char) (s.charAt(i) ^ 0x7A);
            if (i - 1 >= 0)
                out[i - 1] = (char) (s.charAt(i - 1) ^ 0x1B);
        }
        s = new String(out);
        return s;
    }

}
