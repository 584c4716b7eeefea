package com.meizu.flyme.toolbox.util;

/**
 * Process-wide mutable flags with no locking. reset() puts both back to false.
 */
public class StateFlags {
    public static boolean flagFirst = false;
    public static boolean flagSecond = false;

    public static void reset(){
        flagFirst = false;
        flagSecond = false;
    }
}
