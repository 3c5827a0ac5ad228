package io.influx.library.swap;

/**
 * One param an activity takes: its extra key, its value type and whether it must be sent.
 */
public class SwapDeclareBean {

    private String key;
    private Class<?> type;
    private boolean required;

    public SwapDeclareBean(String key, Class<?> type, boolean required) {
        this.key = key;
        this.type = type;
        this.required = required;
    }

    public String getKey() {
        return key;
    }

    public Class<?> getType() {
        return type;
    }

    public boolean isRequired() {
        return required;
    }
}
