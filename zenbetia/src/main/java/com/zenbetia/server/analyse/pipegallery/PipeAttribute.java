/*
 * Describes one pipe attribute by name, type, unit and size, unset initially.
 */
package com.zenbetia.server.analyse.pipegallery;

final class PipeAttribute {
    String name;
    String type;
    String unit;
    double size;
}
