/*
 * Pairs a name with an int index, both set only by the constructor.
 */
package com.zenbetia.server.analyse.pipegallery;

final class NameIndexPair {
    NameIndexPair(String name, int index) {
        this.name = name;
        this.index = index;
    }

    String name;
    int index;
}
