/*
 * Declares an empty class with no fields, methods or constructor.
 */
package com.zenbetia.server.analyse.pipegallery;

final class NullMarker {
}
