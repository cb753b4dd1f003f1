package com.zenbetia.server.analyse.pipegallery;

/**
 * Wraps one mutable string that starts null until assigned.
 */
final class TextHolder {
    public String text;

    public TextHolder() {
    }
}
