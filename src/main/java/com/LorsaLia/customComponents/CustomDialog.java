package com.LorsaLia.customComponents;

/**
 * Settings of the picker dialog's grid: the column count that cell sizes are computed from.
 */
public class CustomDialog {
    public static int numOfColumns = 3;
}
