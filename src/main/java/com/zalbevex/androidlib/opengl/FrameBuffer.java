/*
 * Manages an offscreen render target: create builds a framebuffer with an RGB 565 colour texture
 * and, when hasDepth, a 16-bit depth renderbuffer; bind makes it the draw target; getTextureId
 * exposes the colour texture for sampling afterwards. create does nothing for an unchanged size
 * and rebuilds on a resize. release deletes whichever ids are nonzero and clears created, so it
 * can be called at any point and more than once. Like all GLES20 calls, these need a current GL
 * context.
 */
package com.zalbevex.androidlib.opengl;

import android.opengl.GLES20;

import java.nio.ByteBuffer;

public class FrameBuffer {

    private final boolean hasDepth;
    private int framebufferId;
    private int textureId;
    private int depthBufferId;
    private int width;
    private int height;
    private boolean created;
    private ByteBuffer pixelBuffer;
    private byte[] pixels;

    public FrameBuffer(boolean hasDepth)
    {
        this.hasDepth = hasDepth;
    }

    /**
     * Repeat calls with the same width and height do nothing once created, so this can be called
     * every frame; a different size releases the old objects before generating new ones.
     */
    public void create(int width, int height)
    {
        if(created && width == this.width && height == this.height)
            return;

        if(created)
            release();

        this.width = width;
        this.height = height;
        int framebufferIds[] = new int[1];

        GLES20.glGenFramebuffers(1, framebufferIds, 0);
        int textureIds[] = new int[1];
        GLES20.glGenTextures(1, textureIds, 0);
        framebufferId = framebufferIds[0];
        textureId = textureIds[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        // Zero-filled array wrapped as the initial texel data, so the colour texture starts out
        // black.
        pixels = new byte[width * height * 4];
        pixelBuffer = ByteBuffer.wrap(pixels);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGB, width, height, 0, GLES20.GL_RGB, GLES20.GL_UNSIGNED_SHORT_5_6_5, pixelBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textureId, 0);
        if(hasDepth)
        {
            int depthBufferIds[] = new int[1];
            GLES20.glGenRenderbuffers(1, depthBufferIds, 0);
            depthBufferId = depthBufferIds[0];
            GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, depthBufferIds[0]);
            GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, width, height);
            GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_RENDERBUFFER, depthBufferIds[0]);
        }
        // On an incomplete framebuffer the objects are released and this throws, so created stays
        // false. On success the method returns with this framebuffer still bound.
        if(GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER) != GLES20.GL_FRAMEBUFFER_COMPLETE)
        {
            release();
            throw new RuntimeException("bindBuffer failed");
        }
        created = true;
    }

    public void bind()
    {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
    }

    public int getTextureId()
    {
        return textureId;
    }

    /**
     * Each id is deleted only when nonzero and then zeroed, and the depth buffer only when
     * hasDepth, so a partly built framebuffer from a failed create is cleaned up without ever
     * deleting id 0.
     */
    public void release()
    {
        if(framebufferId != 0) {
            GLES20.glDeleteFramebuffers(1, new int[] {
                    framebufferId
            }, 0);
            framebufferId = 0;
        }
        if(hasDepth && depthBufferId != 0) {
            GLES20.glDeleteRenderbuffers(1, new int[] {
                    depthBufferId
            }, 0);
            depthBufferId = 0;
        }
        if(textureId != 0) {
            GLES20.glDeleteTextures(1, new int[] {
                    textureId
            }, 0);
            textureId = 0;
        }
        if(pixelBuffer != null)
        {
            pixelBuffer.clear();
            pixelBuffer = null;
        }
        created = false;
    }
}
