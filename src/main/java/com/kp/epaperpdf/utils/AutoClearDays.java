package com.kp.epaperpdf.utils;

/** The ages in days after which downloaded editions are deleted; 0 keeps them. */
public class AutoClearDays {
    public static final int[] DAY_OPTIONS = {0, 1, 3, 7, 15, 30};
}
