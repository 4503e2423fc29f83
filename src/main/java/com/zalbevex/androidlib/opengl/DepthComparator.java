/*
 * Orders GLObjects for Scene.sortObjects by ascending element 14 of each transform array, using
 * Float.compare so that NaN and -0.0 get a fixed order.
 */
package com.zalbevex.androidlib.opengl;

import java.util.Comparator;

class DepthComparator implements Comparator {

    final Scene scene;

    DepthComparator(Scene scene) {
        this.scene = scene;
    }

    public int compare(Object o1, Object o2) {
        return compareDepth((GLObject) o1, (GLObject) o2);
    }

    public int compareDepth(GLObject o1, GLObject o2) {
        float z1 = o1.getTransform()[14];
        float z2 = o2.getTransform()[14];

        return Float.compare(z1, z2);
    }

}
