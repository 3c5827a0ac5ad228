package io.influx.proxima.model;

/**
 * One cart line as sent to the server: Gson writes it as {"pid":…,"amount":…}.
 */
public class Confirm {

    private String pid;
    private String amount;

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
