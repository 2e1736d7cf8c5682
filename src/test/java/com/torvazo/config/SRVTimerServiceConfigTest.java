/*
 * Checks that JAXB maps service XML onto SRVTimerServiceConfig. One test reads the config folder's
 * sample file, which has an interval timer and resources. The other reads an inline document with
 * a calendar timer and passes its calendar part through the engine's getScheduleExpression, to
 * check that defaults and given fields reach a ScheduleExpression.
 */
package com.torvazo.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.StringReader;

import javax.ejb.ScheduleExpression;
import javax.timer.engine.TimerServiceEngineImpl;
import javax.xml.bind.JAXB;

import org.junit.Test;

public class SRVTimerServiceConfigTest {

    @Test
    public void sampleXmlReadsIntoConfig() {
        // The path is relative to the working directory, so the test must run from the folder that
        // holds config/sample.xml.
        SRVTimerServiceConfig config = JAXB.unmarshal(new File("config/sample.xml"), SRVTimerServiceConfig.class);
        assertEquals("sample", config.getId());
        assertTrue(config.getEnable());
        assertFalse(config.isScheduleExpression());
        assertEquals("javax.timer.engine.SampleTimerService", config.getAPIConfig().getClassName());
        assertEquals("Billing", config.getAPIConfig().getResources().get("processName"));
        assertEquals("Invoice", config.getAPIConfig().getResources().get("activityName"));
        assertEquals(5, config.getIntervalTimerConfig().getIntervalDuration());
        assertEquals("SECOND", config.getIntervalTimerConfig().getTimeUnit());
        // The sample has no calendar-timer element, so this part stays null.
        assertNull(config.getScheduleExpressionConfig());
    }

    @Test
    public void absentAttributesKeepDefaultsAndCalendarFieldsReachScheduleExpression() {
        // Attributes and elements are deliberately left out: service-enable, the resources element
        // and most calendar fields.
        SRVTimerServiceConfig config = JAXB.unmarshal(new StringReader("<service id=\"s\" expression=\"true\"><api-config class-name=\"C\"/>"
                + "<calendar-timer second=\"*/15\" hour=\"03\" day-of-week=\"Mon-Fri\"/></service>"), SRVTimerServiceConfig.class);
        // An absent service-enable gives false.
        assertFalse(config.getEnable());
        assertTrue(config.isScheduleExpression());
        // The absent IP verification attribute reads 0.
        assertEquals(0, config.getIpVerificationEnable());
        assertTrue(config.getAPIConfig().getResources().isEmpty());
        ScheduleExpression expression = new TimerServiceEngineImpl().getScheduleExpression(config.getScheduleExpressionConfig());
        assertEquals("*/15", expression.getSecond());
        assertEquals("0", expression.getMinute());
        // The config holds "03" as written, so the "3" asserted here shows that
        // getScheduleExpression normalises the hour.
        assertEquals("3", expression.getHour());
        assertEquals("*", expression.getDayOfMonth());
        assertEquals("*", expression.getMonth());
        assertEquals("Mon-Fri", expression.getDayOfWeek());
        assertEquals("*", expression.getYear());
    }
}
