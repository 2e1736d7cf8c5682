package com.torvazo.config;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * An absent attribute keeps the default of javax.ejb.ScheduleExpression.
 */
@XmlAccessorType(value = XmlAccessType.FIELD)
public class SRVScheduleExpressionConfig implements Serializable {

    /**
     * Second, minute and hour default to 0, and the day, month, weekday and year fields to *. So
     * an element with no attributes describes one timeout a day, at midnight.
     */
    @XmlAttribute(name = "second")
    private String second = "0";

    @XmlAttribute(name = "minute")
    private String minute = "0";

    @XmlAttribute(name = "hour")
    private String hour = "0";

    @XmlAttribute(name = "day-of-month")
    private String dayOfMonth = "*";

    @XmlAttribute(name = "month")
    private String month = "*";

    @XmlAttribute(name = "day-of-week")
    private String dayOfWeek = "*";

    @XmlAttribute(name = "year")
    private String year = "*";

    @Override
    public String toString() {
        return "SRVScheduleExpressionConfig{" + "second=" + second + ", minute=" + minute + ", hour=" + hour + ", dayOfMonth=" + dayOfMonth + ", month=" + month + ", dayOfWeek=" + dayOfWeek + ", year=" + year + '}';
    }

    public String getSecond() {
        return second;
    }

    public String getMinute() {
        return minute;
    }

    public String getHour() {
        return hour;
    }

    public String getDayOfMonth() {
        return dayOfMonth;
    }

    public String getMonth() {
        return month;
    }

    public String getDayOfWeek() {
        return dayOfWeek;
    }

    public String getYear() {
        return year;
    }
}
