/*
 * Writes a text descriptor and blank 4 × 4 PNG sheets to a temporary folder and loads them through
 * TextureAtlas.loadAtlas. Each frame line is a name, a sheet index and eight numbers. The atlas
 * turns these into eight floats per frame in one vertices array, normalized by the 256 × 128 size
 * in the descriptor rather than by the image size. setFrame picks which eight floats the shaders
 * read.
 */
package com.zalbevex.androidlib.opengl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TextureAtlasTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    // Writes pack.txt and the sheets pack0.png .. pack<sheets-1>.png, then loads them as a scene does.
    private TextureAtlas load(String descriptor, int sheets) throws Exception {
        for (int i = 0; i < sheets; i++) {
            // try-with-resources closes each sheet file before the atlas reads it.
            try (OutputStream out = new FileOutputStream(new File(dir.getRoot(), "pack" + i + ".png"))) {
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        Files.write(new File(dir.getRoot(), "pack.txt").toPath(), descriptor.getBytes());
        JSONObject json = new JSONObject().put("name", "atlas").put("bitmap", "pack");
        return (TextureAtlas) TextureAtlas.loadAtlas(json, dir.getRoot().getPath(), 1);
    }

    /**
     * The mast line has a doubled space, which the parser has to tolerate for the frame count to
     * come out as 3.
     */
    private static final String DESCRIPTOR = "pack.png\n3\n256 128\n"
            + "sail 0 0 0 64 32 64 32 32 16\n"
            + "mast 0  64 32 128 128 64 96 64 96\n"
            + "skull 1 128 0 256 64 128 64 64 64\n";

    @Test
    public void framesAreNormalizedToTheAtlasAndSheetsCounted() throws Exception {
        TextureAtlas atlas = load(DESCRIPTOR, 2);

        assertEquals(3, atlas.getFrameCount());
        // sheets are counted from the highest sheet index, one texture each
        assertEquals(2, atlas.count);
        assertEquals(2, atlas.textureIds.length);
        // Each frame's sheet index from the descriptor, in line order.
        assertArrayEquals(new int[] {0, 0, 1}, atlas.textureIndices);
        // the first frame: pixels over the atlas size, scale size over frame size
        assertArrayEquals(new float[] {0, 0, 0.25f, 0.25f, 0.5f, 0.5f, 0.25f, 0.25f},
                Arrays.copyOfRange(atlas.vertices, 0, 8), 1e-6f);

        // the shaders upload 8 floats from the current frame's offset
        atlas.setFrame(2);
        // Eight floats per frame, so frame 2 starts at 2 × 8 = 16.
        assertEquals(16, atlas.getVertexOffset());
        // For skull, 128/256, 0/128, 256/256 and 64/128 give 0.5, 0, 1, 0.5. Then 64/128 and 64/64
        // give 0.5, 1, and 128/256 and 64/128 give 0.5, 0.5.
        assertArrayEquals(new float[] {0.5f, 0, 1, 0.5f, 0.5f, 1, 0.5f, 0.5f},
                Arrays.copyOfRange(atlas.vertices, 16, 24), 1e-6f);
    }

    @Test
    public void missingSheetOrFrameIsRefused() throws Exception {
        // sheet 1 is named by the descriptor but has no image
        assertThrows(FileNotFoundException.class, () -> load(DESCRIPTOR, 1));

        TextureAtlas atlas = load(DESCRIPTOR, 2);
        // Frames run from 0 to 2, so 3 is out of range.
        assertThrows(IllegalArgumentException.class, () -> atlas.setFrame(3));
    }
}
