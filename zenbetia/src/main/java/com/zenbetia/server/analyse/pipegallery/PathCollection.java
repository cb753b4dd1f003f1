package com.zenbetia.server.analyse.pipegallery;

import com.zenbetia.geometry.Point;

import java.util.LinkedList;

/**
 * Holds parallel lists of points, values, labels and notes; all four lists exist after
 * construction, while title and description start null and count at 0.
 */
final class PathCollection {
    public PathCollection() {
        values = new LinkedList<>();
        labels = new LinkedList<>();
        notes = new LinkedList<>();
    }

    LinkedList<Point> points = new LinkedList<>();
    LinkedList<Double> values;
    LinkedList<String> labels;
    LinkedList<String> notes;
    String title;
    short style;
    String description;
    int count = 0;
}
