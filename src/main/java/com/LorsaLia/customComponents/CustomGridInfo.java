package com.LorsaLia.customComponents;

/**
 * One cell of a picker grid: its type (a PhotoStudio item type) and the colour, drawable resource or
 * value it stands for.
 */
public class CustomGridInfo {
    public int type, color, resource, redniBroj;
    public String resourceName, value;
    public Object objectValue;
    public boolean isSeleted;
}
