/*
 * Nests recorded touches as a page, then the views on that page, with each view holding its own
 * list of points. Every class is a plain holder with public mutable fields and no checks.
 */
package io.influx.proxima.model;

import java.util.List;

/**
 * Touch points of all views on a page
 */
public class PageTouchPoints {
    public String page;
    public List<ViewPoint> touch_points;

    public PageTouchPoints(String page, List<ViewPoint> touch_points) {
        this.page = page;
        this.touch_points = touch_points;
    }

    /**
     * Static nested class, so it can be built without a PageTouchPoints; the constructor stores
     * the view and list as given.
     */
    public static class ViewPoint {
        public ViewPoint(TouchView view, List<TouchPoint> points) {
            this.view = view;
            this.points = points;
        }

        public TouchView view;
        public List<TouchPoint> points;

        public static class TouchView {
            public String tag;
            public String id;

            public TouchView(String tag, String id) {
                this.tag = tag;
                this.id = id;
            }
        }

        public static class TouchPoint {
            public String x;
            public String y;
            public long t;

            public TouchPoint(String x, String y, long t) {
                this.x = x;
                this.y = y;
                this.t = t;
            }
        }
    }


}
