/*
 * Declares an empty public class, with no fields or methods.
 */
package com.zenbetia.server.analyse.pipegallery;

public class TransectResponse {
}
