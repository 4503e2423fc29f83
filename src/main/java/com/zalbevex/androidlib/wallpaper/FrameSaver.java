/*
 * Converts one captured frame off the GL thread: run() reads the RGBA pixels handed over by
 * WallpaperRenderer and writes them bottom-up into the second buffer with red and blue swapped. It
 * then wraps that buffer in an ARGB_8888 bitmap and passes it back to the renderer's saveBitmap
 * for PNG output.
 */
package com.zalbevex.androidlib.wallpaper;

import android.graphics.Bitmap;

import java.io.File;

class FrameSaver implements Runnable {
    final WallpaperRenderer renderer;
    final int height;
    final int width;
    final int[] pixels;
    final int[] flippedPixels;
    final File file;

    FrameSaver(WallpaperRenderer renderer, int height, int width, int[] pixels, int[] flippedPixels, final File file) {
        this.renderer = renderer;
        this.height = height;
        this.width = width;
        this.pixels = pixels;
        this.flippedPixels = flippedPixels;
        this.file = file;
    }

    @Override
    public void run() {
        // flip vertically and swap red and blue channels
        for(int i=0;i<height;i++){
            for(int j=0; j<width; j++) {
                int pix = pixels[i*width + j];
                // For example, 0xFF112233 becomes 0xFF332211: alpha and green keep their bits,
                // while bits 16–23 and 0–7 trade places.
                int pb = (pix>>16)&0xff;
                int pr = (pix<<16)&0x00ff0000;
                int pix1 = (pix&0xff00ff00) | pr | pb;
                // Row i lands on row height-1-i, because the GL read-back starts at the bottom
                // row.
                flippedPixels[(height-i-1)*width + j] = pix1;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(flippedPixels, width, height, Bitmap.Config.ARGB_8888);
        renderer.saveBitmap(bitmap, file);
    }
}
