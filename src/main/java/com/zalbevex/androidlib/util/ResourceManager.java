/*
 * Static helpers that load Android resources into OpenGL ES 2.0 textures and read raw text
 * resources. init must run first, because every loader reads the context or Resources it stores,
 * and the GL calls also need a current GL context on the calling thread. loadTextureResource
 * either decodes a bitmap and hands it to uploadBitmap or streams ETC1 data to loadEtc1Texture.
 * Each loader treats a texture name of zero or less as a request to allocate one through
 * generateTexture, and it returns the name it bound.
 */
package com.zalbevex.androidlib.util;

import static android.opengl.GLES20.*;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.opengl.ETC1Util;
import android.opengl.GLUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class ResourceManager {

	private static Context context;
	private static Resources resources;
	private static Matrix flipMatrix;
	private static Map textureCache;

	public static int generateTexture() {
		int[] texId = new int[1];
		glGenTextures(1, texId, 0);
		Log.d("ResourceManager", "new texture: " + texId[0]);
		return texId[0];
	}

	public static Bitmap loadBitmap(int resourceId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Turns off density scaling so the bitmap keeps the resource's own pixel size instead of
		// being resized for the screen.
		options.inScaled = false;
		return BitmapFactory.decodeResource(resources, resourceId, options);
	}

	public static int loadTextureResource(int resourceId, int texCompression, int texName, int target, int minFilter, int magFilter, int wrapS, int wrapT) throws IOException {

		if (texName <= 0) {
			texName = generateTexture();
		}

		// Compression mode 0 decodes an ordinary bitmap and mode 1 streams ETC1 data from the raw
		// resource; any other value throws below.
		if (texCompression == 0) {
			Bitmap bitmap = loadBitmap(resourceId);
			if (bitmap == null) {
				throw new RuntimeException("Failed to load bitmap");
			}
			return uploadBitmap(bitmap, texName, target, false, minFilter, magFilter, wrapS, wrapT);
		}

		if (texCompression == 1) {
			InputStream istr = getResources().openRawResource(resourceId);
			int result = loadEtc1Texture(istr, texName, target, minFilter, magFilter, wrapS, wrapT);
			istr.close();
			return result;
		}

		throw new IllegalArgumentException("Invalid compression mode");
	}

	public static int loadEtc1Texture(InputStream inputStream, int texName, int target, int minFilter, int magFilter, int wrapS, int wrapT) throws IOException {

		if (texName <= 0) {
			texName = generateTexture();
		}

		int textureTarget = target;

		// any target other than a 2D texture is treated as a cube map face
		if (textureTarget != GL_TEXTURE_2D) {
			textureTarget = GL_TEXTURE_CUBE_MAP;
		}

		glBindTexture(textureTarget, texName);
		glTexParameterf(textureTarget, GL_TEXTURE_MIN_FILTER, minFilter);
		glTexParameterf(textureTarget, GL_TEXTURE_MAG_FILTER, magFilter);
		glTexParameteri(textureTarget, GL_TEXTURE_WRAP_S, wrapS);
		glTexParameteri(textureTarget, GL_TEXTURE_WRAP_T, wrapT);

		// The upload uses the caller's original target, so a cube face receives the image data,
		// while the filter and wrap settings above go to the whole cube map, where GL expects
		// them.
		ETC1Util.loadTexture(target, 0, 0, GL_RGB, GL_UNSIGNED_SHORT_5_6_5, inputStream);

		return texName;
	}

	public static int createTexture(Bitmap bitmap, boolean mipmap) {
		return createFilteredTexture(bitmap, mipmap, GL_LINEAR, GL_LINEAR);
	}

	public static int createFilteredTexture(Bitmap bitmap, boolean mipmap, int minFilter, int magFilter) {
		return uploadBitmap(bitmap, 0, GL_TEXTURE_2D, mipmap, minFilter, magFilter, GL_REPEAT, GL_REPEAT);
	}

	/**
	 * Recycles the bitmap passed in, and every scaled copy, before returning, so callers must not
	 * use that bitmap afterwards.
	 */
	public static int uploadBitmap(Bitmap bitmap, int texName, int target, boolean mipmap, int minFilter, int magFilter, int wrapS, int wrapT) {

		if (texName <= 0) {
			texName = generateTexture();
		}

		glBindTexture(target, texName);
		glTexParameterf(target, GL_TEXTURE_MIN_FILTER, minFilter);
		glTexParameterf(target, GL_TEXTURE_MAG_FILTER, magFilter);
		glTexParameteri(target, GL_TEXTURE_WRAP_S, wrapS);
		glTexParameteri(target, GL_TEXTURE_WRAP_T, wrapT);

		int level = 0;
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		// With mipmap set, each pass halves both sides, clamped to at least 1, until a 1x1 level
		// is uploaded; a 4x2 bitmap gives level 0 (4x2), level 1 (2x1) and level 2 (1x1). Without
		// mipmap only level 0 is written.
		while (true) {
			GLUtils.texImage2D(target, level, bitmap, 0);

			if (!mipmap || (height == 1 && width == 1)) {
				break;
			}

			width >>= 1;
			height >>= 1;
			if (width < 1) {
				width = 1;
			}
			if (height < 1) {
				height = 1;
			}

			Bitmap mipmapBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
			// The previous level's bitmap is recycled as soon as its smaller copy exists, so at
			// most two bitmaps are alive at once.
			bitmap.recycle();
			bitmap = mipmapBitmap;
			level++;
		}
		bitmap.recycle();

		return texName;
	}

	public static void init(Context context) {
		ResourceManager.context = context;
		ResourceManager.resources = context.getResources();

		flipMatrix = new Matrix();
		flipMatrix.postScale(1, -1);

		textureCache = new HashMap();
	}

	public static Resources getResources() {
		return resources;
	}

	public static int getResourceId(String name, String type) {
		// Returns 0 when the app's package has no resource of that name and type, as
		// Resources.getIdentifier does.
		return resources.getIdentifier(name, type, context.getPackageName());
	}

	public static String readRawText(int fileId) {
		StringBuffer result = new StringBuffer();
		try {
			InputStream inputStream = context.getResources().openRawResource(fileId);
			BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
			String line = in.readLine();
			while (line != null) {
				// Each line is re-terminated with \n, lines that ended in \r\n included, and the
				// final newline is trimmed below: a file holding "a" and "b" gives "a\nb", and an
				// empty file gives an empty string.
				result.append(line + "\n");
				line = in.readLine();
			}
			in.close();
			// drop the trailing newline
			if (result.length() > 0) {
				result.deleteCharAt(result.length() - 1);
			}
		} catch (IOException e) {
			// I/O failures are rethrown unchecked, so callers never see an IOException.
			throw new RuntimeException(e);
		}
		return result.toString();
	}

}
