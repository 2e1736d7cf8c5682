/*
 * A JAXB-mapped description of one timer service, unmarshalled from a "service" XML element and
 * then filled in at runtime. TimerServiceEngineImpl.init reads isScheduleExpression to choose
 * between scheduleExpressionConfig (a calendar timer) and intervalTimerConfig (an interval timer).
 * It stores the instance and its target class in apiConfig, and keeps the created Timer here. The
 * same object is passed as the TimerConfig info, so execute gets it back from timer.getInfo() on
 * every expiry.
 */
package com.torvazo.config;

import java.io.Serializable;
import java.util.List;

import javax.ejb.Timer;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Field access makes JAXB bind the annotated fields directly, so the getters and setters below
 * play no part in XML mapping.
 */
@XmlAccessorType(value = XmlAccessType.FIELD)
@XmlRootElement(name = "service")
public class SRVTimerServiceConfig implements Serializable {

    @XmlAttribute(name = "id")
    private String id;

    /**
     * Keeps its false default when the service-enable attribute is absent, because JAXB only
     * overwrites attributes that are present.
     */
    @XmlAttribute(name = "service-enable")
    private Boolean enable = false;

    /**
     * False by default, which sends the engine down the interval-timer branch; true selects the
     * calendar-timer branch.
     */
    @XmlAttribute(name = "expression")
    private Boolean scheduleExpression = false;

    /**
     * Excluded from XML because the Timer only exists after the engine creates it in init.
     */
    @XmlTransient
    private Timer timer;

    @XmlElement
    private String status;

    @XmlElement
    private String errorDescription;

    /**
     * An int rather than a flag, so a missing attribute reads as 0.
     */
    @XmlAttribute(name = "ip-verification-enable")
    private int ipVerificationEnable;

    /**
     * Repeated ip-address elements collect into this list; it stays null when none are given.
     */
    @XmlElement(name = "ip-address")
    private List<String> ipAddress;

    /**
     * Must be present before init runs, because the engine calls its setters straight away without
     * a null check.
     */
    @XmlElement(name = "api-config")
    private SRVAPIConfig apiConfig;

    /**
     * Used only when scheduleExpression is true; the interval config is ignored in that case.
     */
    @XmlElement(name = "calendar-timer")
    private SRVScheduleExpressionConfig scheduleExpressionConfig;

    @XmlElement(name = "interval-timer")
    private SRVIntervalTimerConfig intervalTimerConfig;

    public SRVTimerServiceConfig() {
    }

    @Override
    public String toString() {
        // Leaves out the timer, status, error and IP fields.
        return "SRVTimerServiceConfig{" + "id=" + id + ", enable=" + enable + ", scheduleExpression=" + scheduleExpression + ", apiConfig=" + apiConfig + ", scheduleExpressionConfig=" + scheduleExpressionConfig + ", intervalTimerConfig=" + intervalTimerConfig + '}';
    }

    public Boolean getEnable() {
        return enable;
    }

    public void setEnable(Boolean enable) {
        this.enable = enable;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public SRVAPIConfig getAPIConfig() {
        return apiConfig;
    }

    public void setAPIConfig(SRVAPIConfig apiConfig) {
        this.apiConfig = apiConfig;
    }

    /**
     * Must not be set to null, because the engine unboxes it directly in an if condition.
     */
    public Boolean isScheduleExpression() {
        return scheduleExpression;
    }

    public void setScheduleExpression(Boolean scheduleExpression) {
        this.scheduleExpression = scheduleExpression;
    }

    public SRVScheduleExpressionConfig getScheduleExpressionConfig() {
        return scheduleExpressionConfig;
    }

    public void setScheduleExpressionConfig(SRVScheduleExpressionConfig scheduleExpressionConfig) {
        this.scheduleExpressionConfig = scheduleExpressionConfig;
    }

    public SRVIntervalTimerConfig getIntervalTimerConfig() {
        return intervalTimerConfig;
    }

    public void setIntervalTimerConfig(SRVIntervalTimerConfig intervalTimerConfig) {
        this.intervalTimerConfig = intervalTimerConfig;
    }

    public Timer getTimer() {
        return timer;
    }

    /**
     * Called by the engine once createCalendarTimer or createIntervalTimer returns.
     */
    public void setTimer(Timer timer) {
        this.timer = timer;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public void setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getIpVerificationEnable() {
        return ipVerificationEnable;
    }

    public void setIpVerificationEnable(int ipVerificationEnable) {
        this.ipVerificationEnable = ipVerificationEnable;
    }

    public List<String> getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(List<String> ipAddress) {
        this.ipAddress = ipAddress;
    }

    public Object getTimerServiceInfo(String timerServiceId) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void createTimerService(SRVTimerServiceConfig timerServiceConfig) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
