// Stand-in for the host's com.rsa.ims.logging.auditsys.Result: the outcome of an audited action.
package com.rsa.ims.logging.auditsys;

public final class Result {
    public static final Result SUCCESS = new Result("SUCCESS");
    public static final Result FAIL = new Result("FAIL");

    private final String name;

    private Result(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }
}
