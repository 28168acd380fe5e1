/*
 * Holds twelve static string codes, code1 to code12, each holding its own number as text from "1"
 * to "12"; none is final, so any class can reassign them.
 */
package com.app.redshirt.constants;

public class ShortCodes {
    public static String code1 = "1";
    public static String code2 = "2";
    public static String code3 = "3";
    public static String code4 = "4";
    public static String code5 = "5";
    public static String code6 = "6";
    public static String code7 = "7";
    public static String code8 = "8";
    public static String code9 = "9";
    public static String code10 = "10";
    public static String code11 = "11";
    public static String code12 = "12";
}
