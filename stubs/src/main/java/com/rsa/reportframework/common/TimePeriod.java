// Stand-in for the host's com.rsa.reportframework.common.TimePeriod: a report's date range. Types 0, 1 and 2 are the
// last <number> days, weeks or months up to now; 9 is a custom range (date1, date2 as given); 11 is any time.
package com.rsa.reportframework.common;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimePeriod implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final int[] UNITS = { Calendar.DATE, Calendar.WEEK_OF_YEAR, Calendar.MONTH };
    private int type;
    private int number;
    private Date date1;
    private Date date2;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public Date getDate1() {
        return date1;
    }

    public void setDate1(Date date1) {
        this.date1 = date1;
    }

    public Date getDate2() {
        return date2;
    }

    public void setDate2(Date date2) {
        this.date2 = date2;
    }

    /** Sets date1 and date2 for the relative types, counted back from now in the locale's calendar. */
    public void calculateRange(Locale locale) {
        if (type < 0 || type >= UNITS.length) {
            return;
        }
        Calendar cal = Calendar.getInstance(locale);
        date2 = cal.getTime();
        cal.add(UNITS[type], -number);
        date1 = cal.getTime();
    }
}
