package com.LorsaLia.helpers;

/**
 * Gallery state holder that the pickers create; it holds nothing in this app.
 */
public class GalleryHelper {
}
