// Stand-in for the host's com.rsa.ims.logging.trace.TraceLog: the trace log, written to logs/trace.log. Levels up to
// INFO are written.
package com.rsa.ims.logging.trace;

import com.rsa.ims.logging.Level;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

public class TraceLog {
    private static final int THRESHOLD = 3;
    private final String name;

    protected TraceLog(String name) {
        this.name = name;
    }

    public static TraceLog getTraceLogger(Class type) {
        return new TraceLog(type.getName());
    }

    public boolean isEnabled(Level level) {
        return level.getRank() <= THRESHOLD;
    }

    public void log(Level level, Object message) {
        log(level, message, null);
    }

    public void log(Level level, Object message, Throwable error) {
        if (isEnabled(level)) {
            write("trace.log", level + " " + name + " " + message, error instanceof Throwable ? error : message instanceof Throwable ? (Throwable) message : null);
        }
    }

    public void log(Level level, String action, String result, String reason, String name) {
        log(level, action + " " + result + " " + reason + " " + name, null);
    }

    /** Appends a line, and the stack of the error if there is one, to a file of the log folder. */
    public static synchronized void write(String file, String line, Throwable error) {
        File dir = new File("logs");
        dir.mkdirs();
        try (PrintWriter out = new PrintWriter(new FileWriter(new File(dir, file), true))) {
            out.println(new Date() + " " + line);
            if (error != null) {
                error.printStackTrace(out);
            }
        } catch (IOException e) {
            System.err.println(line);
        }
    }
}
