/*
 * Key and value for one Intent extra; the value's runtime type decides which putExtra overload
 * SwapHandle uses.
 */
package io.influx.library.swap;

import java.io.Serializable;

/**
 * One param handed to SwapHandle.startActivity, put into the Intent under its key.
 */
public class SwapParamBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String key;
    /**
     * The bean itself serializes only when its value is serializable too.
     */
    private Object value;

    public SwapParamBean() {
    }

    public SwapParamBean(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
