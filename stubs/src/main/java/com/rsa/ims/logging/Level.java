// Stand-in for the host's com.rsa.ims.logging.Level: trace levels, most severe first.
package com.rsa.ims.logging;

public final class Level {
    public static final Level ERROR = new Level("ERROR", 1);
    public static final Level WARN = new Level("WARN", 2);
    public static final Level INFO = new Level("INFO", 3);
    public static final Level VERBOSE = new Level("VERBOSE", 4);

    private final String name;
    private final int rank;

    private Level(String name, int rank) {
        this.name = name;
        this.rank = rank;
    }

    public int getRank() {
        return rank;
    }

    public String toString() {
        return name;
    }
}
