/*
 * Builds a one-triangle mesh file in a temporary folder and loads it with GLMesh.load. A
 * Robolectric shadow of GLES20 then shows what the mesh uploads, how it sets attribute pointers
 * and how it draws. The file stores each attribute as a separate block of floats. The load
 * interleaves them per vertex in the order the attributes are declared, so texture0 comes before
 * P. A file cut short fails the load with EOFException.
 */
package com.zalbevex.androidlib.opengl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.opengl.GLES20;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GLMeshTest.RecordingGLES20.class)
public class GLMeshTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /** Keeps what the mesh hands to GL, which no driver receives here. */
    @Implements(GLES20.class)
    public static class RecordingGLES20 {
        /**
         * Static, so each field holds the last call's arguments for the test to read back.
         */
        static float[] vertices;
        static short[] indices;
        static int[] pointer;
        static int[] drawn;

        @Implementation
        protected static void glBufferData(int target, int size, Buffer data, int usage) {
            if (target == GLES20.GL_ARRAY_BUFFER) {
                // duplicate gives an independent position, so copying out the floats leaves the
                // buffer passed in unchanged.
                FloatBuffer f = ((FloatBuffer) data).duplicate();
                vertices = new float[f.remaining()];
                f.get(vertices);
                // GL takes the size in bytes: the 15 floats here are 60 bytes.
                assertEquals(vertices.length * 4, size);
            } else {
                ShortBuffer s = ((ShortBuffer) data).duplicate();
                indices = new short[s.remaining()];
                s.get(indices);
            }
        }

        @Implementation
        protected static void glVertexAttribPointer(int index, int size, int type, boolean normalized, int stride, int offset) {
            pointer = new int[] {index, size, stride, offset};
        }

        @Implementation
        protected static void glDrawElements(int mode, int count, int type, int offset) {
            drawn = new int[] {mode, count, type};
        }
    }

    // A triangle whose file lists texture0 before P, as the cgeo form allows any order.
    private GLMesh load(int cutBytes) throws Exception {
        // Three header ints come first. Each attribute then has a 32-byte zero-padded name and its
        // component count, followed by the indices and one float block per attribute.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(3);
        out.writeInt(1);
        out.writeInt(2);
        out.write(Arrays.copyOf("texture0".getBytes(), 32));
        out.writeInt(2);
        out.write(Arrays.copyOf("P".getBytes(), 32));
        out.writeInt(3);
        for (int i : new int[] {2, 1, 0}) {
            out.writeShort(i);
        }
        // texture0 block: 2 floats for each of the 3 vertices.
        for (float f : new float[] {0, 0, 1, 0, 0, 1}) {
            out.writeFloat(f);
        }
        // P block: 3 floats per vertex.
        for (float f : new float[] {-1, 0, 5, 1, 0, 5, 0, 2, 5}) {
            out.writeFloat(f);
        }
        byte[] data = bytes.toByteArray();
        // cutBytes trims bytes from the end; 4 drops exactly the last float of P.
        Files.write(new File(dir.getRoot(), "fin.cgeo").toPath(), Arrays.copyOf(data, data.length - cutBytes));
        return GLMesh.load(new JSONObject().put("name", "fin"), dir.getRoot().getPath(), 1);
    }

    @Test
    public void attributeBlocksAreInterleavedInFileOrder() throws Exception {
        GLMesh mesh = load(0);

        assertEquals(0, mesh.getAttribIndex("texture0"));
        assertEquals(1, mesh.getAttribIndex("P"));
        // An attribute the file does not declare gives -1.
        assertEquals(-1, mesh.getAttribIndex("N"));
        assertArrayEquals(new short[] {2, 1, 0}, RecordingGLES20.indices);
        // Vertex 0 is texture0 (0, 0) then P (-1, 0, 5). Vertex 1 is (1, 0) then (1, 0, 5), and
        // vertex 2 is (0, 1) then (0, 2, 5).
        assertArrayEquals(new float[] {0, 0, -1, 0, 5, 1, 0, 1, 0, 5, 0, 1, 0, 2, 5},
                RecordingGLES20.vertices, 0);

        // P sits after texture0 in each 5-float vertex
        mesh.enableAttrib(mesh.getAttribIndex("P"), 7);
        // Location 7 with 3 components, a 20-byte stride for 5 floats, and an 8-byte offset past
        // texture0's 2 floats.
        assertArrayEquals(new int[] {7, 3, 20, 8}, RecordingGLES20.pointer);
        mesh.draw();
        // Draws the 3 indices as unsigned shorts.
        assertArrayEquals(new int[] {GLES20.GL_TRIANGLES, 3, GLES20.GL_UNSIGNED_SHORT}, RecordingGLES20.drawn);
    }

    @Test
    public void truncatedFileIsRefused() {
        assertThrows(EOFException.class, () -> load(4));
    }
}
