// Stand-in for the host's com.rsa.ims.common.TimestampHelper: dates to and from the database's timestamps.
package com.rsa.ims.common;

import java.sql.Timestamp;
import java.util.Date;

public final class TimestampHelper {
    private TimestampHelper() {
    }

    public static Timestamp normalize(Date date) {
        return date == null ? null : new Timestamp(date.getTime());
    }

    public static Date denormalize(Timestamp timestamp) {
        return timestamp == null ? null : new Date(timestamp.getTime());
    }
}
