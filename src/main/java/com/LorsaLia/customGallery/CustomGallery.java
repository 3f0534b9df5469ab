/*
 * Plain public holder for one gallery image's id, file path, timestamp, selected flag and failed
 * flag.
 */
package com.LorsaLia.customGallery;

public class CustomGallery {
   public  int id;
  public   String sdcardPath;
    public long timestamp;
   public boolean isSeleted = false;
    public boolean failed=false;
}
