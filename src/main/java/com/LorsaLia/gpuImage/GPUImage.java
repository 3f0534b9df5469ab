package com.LorsaLia.gpuImage;

/**
 * Filter engine handed to the thumbnail builders; no filter cell uses it in this app.
 */
public class GPUImage {
}
