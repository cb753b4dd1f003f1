/*
 * Holds one key and value string pair, both null until assigned.
 */
package com.zenbetia.server.analyse.pipegallery;

final class NameValue {
    String key;
    String value;
}
