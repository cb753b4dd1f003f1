package com.zenbetia.server.analyse.pipegallery;

/**
 * Holds sixteen int flags, all zero; Cross3D sets an entry to 1 for each listed layer.
 */
final class LayerFlags
{
    int[] flags = new int[16];

    public LayerFlags() {
    }
}
