package com.zenbetia.server.analyse.pipegallery;

/**
 * Creates three profiles eagerly; each still has null arrays and anchor.
 */
final class StyleSet {
    PipeProfile first = new PipeProfile();
    PipeProfile second = new PipeProfile();
    PipeProfile third = new PipeProfile();

    public StyleSet() {
    }
}
