package tcdc.da4.beans;

import java.io.Serializable;

/**
 * A boolean shared between threads, e.g. the stop request a running copy checks between files.
 */
public class Flag implements Serializable {

    private static final long serialVersionUID = 1L;

    private volatile boolean state;

    public Flag(boolean state) {
        this.state = state;
    }

    public boolean isSet() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }
}
