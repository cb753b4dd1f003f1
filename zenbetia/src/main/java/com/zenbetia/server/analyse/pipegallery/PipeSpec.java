package com.zenbetia.server.analyse.pipegallery;

/**
 * The no-argument constructor gives the "crotemp" template and a 450 by 450 size, while the other
 * sets template, width and height from its arguments.
 */
final class PipeSpec {
    public PipeSpec() {
        template = "crotemp";
        width = 450.0;
        height = 450.0;
    }

    public PipeSpec(String template, double width, double height, short listType) {
        this.template = template;
        this.width = width;
        this.height = height;
    }

    public String template;
    public double width;
    public double height;
}
