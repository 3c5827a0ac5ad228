package io.influx.proxima.dbgen;

/**
 * One recorded touch for the heat map: the page, the view it hit (vid is the view's tag text, tag
 * the extra tag given with it), the position as fractions of the view's size, and the time in
 * epoch milliseconds. Stored by {@link DBTouchPointDao}.
 */
public class DBTouchPoint {

    private Long id;
    private String page;
    private String vid;
    private String tag;
    private String x;
    private String y;
    private long t;

    public DBTouchPoint(Long id, String page, String vid, String tag, String x, String y, long t) {
        this.id = id;
        this.page = page;
        this.vid = vid;
        this.tag = tag;
        this.x = x;
        this.y = y;
        this.t = t;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getX() {
        return x;
    }

    public void setX(String x) {
        this.x = x;
    }

    public String getY() {
        return y;
    }

    public void setY(String y) {
        this.y = y;
    }

    public long getT() {
        return t;
    }

    public void setT(long t) {
        this.t = t;
    }
}
