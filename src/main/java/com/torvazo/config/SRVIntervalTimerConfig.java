/*
 * Holds the interval-timer attributes of one service's XML, unmarshalled by JAXB from its fields.
 * These are the delay before the first timeout and the delay between later ones, both counted in
 * the named unit.
 */
package com.torvazo.config;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * Durations are counted in the time unit: SECOND, MINUTE or HOUR; anything else counts as minutes.
 */
@XmlAccessorType(value = XmlAccessType.FIELD)
public class SRVIntervalTimerConfig implements Serializable {

    /**
     * An absent attribute leaves 0. The tests set 100 here and expect the first timeout about 100
     * units away.
     */
    @XmlAttribute(name = "initial-duration")
    private long initialDuration;

    @XmlAttribute(name = "interval-duration")
    private long intervalDuration;

    /**
     * This is a plain string that is not checked here, so a value such as DAY unmarshals as it is.
     * An absent attribute keeps MINUTE.
     */
    @XmlAttribute(name = "time-unit")
    private String timeUnit = "MINUTE";

    @Override
    public String toString() {
        return "SRVIntervalTimerConfig{" + "initialDuration=" + initialDuration + ", intervalDuration=" + intervalDuration + ", timeUnit=" + timeUnit + '}';
    }

    public long getInitialDuration() {
        return initialDuration;
    }

    public long getIntervalDuration() {
        return intervalDuration;
    }

    public String getTimeUnit() {
        return timeUnit;
    }
}
