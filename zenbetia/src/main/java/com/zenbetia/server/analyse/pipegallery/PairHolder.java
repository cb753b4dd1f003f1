/*
 * Creates start and end profiles eagerly, so neither is null after construction.
 */
package com.zenbetia.server.analyse.pipegallery;

final class PairHolder {
    PipeProfile start = new PipeProfile();
    PipeProfile end = new PipeProfile();

    public PairHolder() {
    }
}
