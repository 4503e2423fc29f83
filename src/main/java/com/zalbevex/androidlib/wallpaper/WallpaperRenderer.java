/*
 * Base GLSurfaceView renderer whose GL callbacks are empty hooks for subclasses; it keeps the
 * viewport size, frame pacing, timing and frame recording. onFrame is the per-frame step: it
 * counts the frame, lets timeFrame sleep to the frame interval and measure the delta, and updates
 * the fps estimate when uncapped. When recording, it reads the framebuffer and hands the pixels to
 * a FrameSaver on executor, which calls back into saveBitmap, so executor must be set before
 * recording.
 */
package com.zalbevex.androidlib.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.util.Log;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.IntBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class WallpaperRenderer implements GLSurfaceView.Renderer {
	private boolean enabled = true;
	private Context context;
	private int width;
	private int height;
	private int[] viewport = new int[4];
	/**
	 * Set through setLocked by the settings screen; it stays true until a premium state is
	 * applied.
	 */
	private boolean locked = true;
	private long lastFrameNanos = 0;
	private double lastFrameTime;
	private double deltaTime;
	private double smoothedDelta;
	private long frameCount;
	private double totalTime;
	private float fps;
	/**
	 * Target time per frame in whole milliseconds, as computed by setFrameRate.
	 */
	private long frameIntervalMs;
	double averageFps = 0;
    private boolean uncapped;

	public WallpaperRenderer(Context context) {
		this.context = context;
		// Default pacing: 1000/15 truncates to 66 ms per frame.
		setFrameRate(15);
	}
	
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		Log.d("WallpaperRenderer","onSurfaceCreated");
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		
	}

	public void onFrame() {
        frameCount++;
        totalTime += timeFrame(true);

        if(uncapped) updateAverageFps();

        if(recording) {
            captureFrame(0, 0, getWidth(), getHeight());
        }
    }
	
	public void onTouch(MotionEvent event) {
		
	}
	
	private static boolean debugMode = false;
	public static boolean isDebug() {
		return debugMode;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
	
	/**
	 * Also records the size, which getWidth and getHeight report and captureFrame uses for the
	 * read-back area.
	 */
	public void setViewport(int x, int y, int w, int h) {
		GLES20.glViewport(x, y, w, h);
		viewport[0] = x;
		viewport[1] = y;
		viewport[2] = w;
		viewport[3] = h;
        this.width = w;
        this.height = h;
	}
	
	protected void setFrameRate(int fps) {
		this.fps = fps;
        this.frameIntervalMs = (long) (1000f/this.fps);
	}
	
	protected long getFrameIntervalMs() {
		return frameIntervalMs;
	}
	
	/**
	 * Returns the seconds since the previous call; the first call after construction or resetTimer
	 * only stamps the time and returns 0. When not uncapped it first sleeps off what remains of
	 * the frame interval: with a 66 ms interval and 40 ms elapsed it sleeps 26 ms, so the returned
	 * delta is about 0.066 s.
	 */
	protected double timeFrame(boolean sleep) {
		long frameTime = System.nanoTime();
		double result;
		if(lastFrameNanos == 0) {
			lastFrameNanos = frameTime;
			result = 0;
		} else {
			long nanosSinceLastFrame = frameTime - lastFrameNanos;
			long sleepHereNs = (frameIntervalMs*1000000)-nanosSinceLastFrame;
			
			long sleepMs = sleepHereNs/1000000;
			if(sleepHereNs > 0 && !uncapped) {
				int sleepNs = (int)(sleepHereNs-(sleepMs*1000000));
				try {
					Thread.sleep(sleepMs,sleepNs);
				} catch (InterruptedException e) {
					throw new RuntimeException("renderer interrupted");
				}
			}
			
			frameTime = System.nanoTime();
			// lastFrameTime is the gap before sleeping, while deltaTime below includes the sleep.
			lastFrameTime = (double)nanosSinceLastFrame/1000000000.0;
			double d = (double)(frameTime - lastFrameNanos) / 1000000000.0;
			// Exponential smoothing that gives the newest delta a weight of 0.05.
			smoothedDelta = 0.05*d + smoothedDelta*0.95;
			deltaTime = d;
			
			// While recording, every delta is forced to the fixed frame interval, so saved frames
			// advance evenly however long the capture takes.
			if(isRecording()) {
				lastFrameTime = getFrameIntervalMs()*0.001f;
				deltaTime = getFrameIntervalMs()*0.001f;
				smoothedDelta = deltaTime;
			}
			
			lastFrameNanos = frameTime;
			result = deltaTime;
		}
		
		return result;
	}
	
	public double getDeltaTime() {
		return deltaTime;
	}
	
	public double getSmoothedDelta() {
		return smoothedDelta;
	}

	public void setLocked(boolean locked) {
		Log.d("WallpaperRenderer","setLocked(" + locked + ")");
		this.locked = locked;
	}
	
	public long getFrameCount() {
		return frameCount;
	}
	
	public void onOffsetChanged(float offset) {
		
	}

	ExecutorService executor;
	
	/**
	 * Two-phase shutdown: it waits up to 60 s for queued frame saves, then cancels the rest and
	 * waits once more. An interrupt cancels at once and restores the thread's interrupt flag.
	 */
	public void shutdownExecutor() {
		if(executor != null) {
			executor.shutdown();

			try {
				if (!executor.awaitTermination(60, TimeUnit.SECONDS)) {
					executor.shutdownNow();
				}

				executor.awaitTermination(60, TimeUnit.SECONDS);
			} catch (InterruptedException ie) {
				executor.shutdownNow();
				Thread.currentThread().interrupt();
			}
		}
	}

    public void resetTimer() {
        // Zero is the first-call marker checked by timeFrame, so the next frame restarts timing
        // with a delta of 0.
        lastFrameNanos = 0;
    }

    public void onPause() {

    }

    public void setUncapped(boolean uncapped) {
        this.uncapped = uncapped;
    }

    private boolean recording;

    public boolean isRecording() {
        return recording;
    }

    /*
        Smoothed frames-per-second estimate of frames rendered without sleeping,
        logged every 30 frames.
    */
    private void updateAverageFps() {
        double d = getDeltaTime();
        // For example, d = 0.02 s adds 0.05/0.02 = 2.5 to 0.95 of the old average. The result is
        // kept only for 1 µs < d < 1 s, but the logged value is always the newly computed one.
        double newAverageFps = 0.05/d + 0.95*averageFps;
        if(d > 0.000001 && d < 1) {
            averageFps = newAverageFps;
        }

        if(frameCount%30==0) Log.d("WallpaperRenderer", String.format("%.2f", newAverageFps));
    }

    int frameStep = 1;

    /**
     * Reads the current framebuffer as RGBA bytes, which GL returns bottom row first, and names
     * the file record/frameNNNN.png on external storage from the frame count, so frame 7 gives
     * frame0007.png. It deletes an old file of that name and queues a FrameSaver with freshly
     * allocated buffers, so no buffer is shared between frames. It always returns null, because
     * the bitmap is produced on the executor.
     */
    private Bitmap captureFrame(int x, int y, int width, int height) {
        int pixels[]=new int[(y+height)*width];
        int flippedPixels[]=new int[width*height];
        IntBuffer pixelBuffer= IntBuffer.wrap(pixels);
        pixelBuffer.position(0);
        GLES20.glReadPixels(x, 0, width, y+height, GLES20.GL_RGBA,GLES20.GL_UNSIGNED_BYTE, pixelBuffer);

        // make new directory "record" on external storage
        String filepath = Environment.getExternalStorageDirectory().
                toString();
        File fileDirectory = new File(filepath +"/record");
        boolean success = true;
        if (!fileDirectory.exists()) {
            success = fileDirectory.mkdirs();
        }
        if (!success) {
            // Recording stops with an exception when the directory cannot be created.
            throw new RuntimeException("recording dir couldn't be created");
        }
        String fileName = String.format("frame%04d.png", getFrameCount());
        Log.i("WallpaperRenderer", "saving file " + fileName);
        File file = new File(fileDirectory, fileName);
        if (file.exists()) {
            file.delete();
        }

        FrameSaver saver = new FrameSaver(this, height, width, pixels, flippedPixels, file);
        executor.submit(saver);

        return null;
    }

    /**
     * Writes the bitmap as PNG, where the quality value has no effect on the lossless output. Any
     * failure, including opening the file, is rethrown unchecked, and the stream is closed even
     * when compress fails.
     */
    final void saveBitmap(Bitmap bitmap, File file) {
        try {
            FileOutputStream fos = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
            } finally {
                fos.close();
            }
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

}
