/*
 * Runs the console bean in an embedded EJB container and checks its whole lifecycle. This covers
 * which services start at boot, injection into an annotation-driven service, timer delays per unit
 * and per calendar, error status from a failing cycle, enabling and disabling, delete, update,
 * reading output files and stopping on container close. RecordingService.EVENTS and
 * AnnotatedService.executed carry what happened inside the services back to the tests. Because
 * timers fire on other threads, waitFor polls for them.
 */
package com.torvazo.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.torvazo.config.SRVTimerServiceConfig;
import com.torvazo.output.TimerServiceData;

import java.io.StringReader;
import java.time.LocalDate;
import java.util.function.BooleanSupplier;

import javax.ejb.Timer;
import javax.ejb.embeddable.EJBContainer;
import javax.xml.bind.JAXB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Each test starts the container on src/test/config, as the start does.
 */
public class TimerServiceConsoleImplTest {

    private EJBContainer container;

    private TimerServiceConsole console;

    @Before
    public void start() throws Exception {
        // Must be set before the container starts, because startup reads the config folder while
        // the singleton is being created.
        System.setProperty("srv.config.dir", "src/test/config");
        System.setProperty("srv.output.dir", "target/test-output");
        // EVENTS is static and outlives each container, so it is cleared before every boot.
        RecordingService.EVENTS.clear();
        container = EJBContainer.createEJBContainer();
        console = (TimerServiceConsole) container.getContext().lookup("java:global/timer-service/TimerServiceConsoleImpl");
    }

    @After
    public void close() {
        // Null when closingContainerStopsServices has already closed the container itself.
        if (container != null) {
            container.close();
        }
    }

    /**
     * Builds service XML as a string. The body must begin with the rest of the service tag, and
     * every "<api" becomes an api-config tag with the class-name. For example, body "><api/>"
     * gives <service id="x" service-enable="true"><api-config class-name="C"/></service>.
     */
    static SRVTimerServiceConfig config(String id, String className, String body) {
        return JAXB.unmarshal(new StringReader("<service id=\"" + id + "\" service-enable=\"true\"" + body.replace("<api", "<api-config class-name=\"" + className + "\"") + "</service>"), SRVTimerServiceConfig.class);
    }

    static SRVTimerServiceConfig recording(String id, String resources) {
        // An initial delay and interval of one second each, so the first execute comes about a
        // second after start.
        return config(id, RecordingService.class.getName(), "><api>" + resources + "</api-config><interval-timer initial-duration=\"1\" interval-duration=\"1\" time-unit=\"SECOND\"/>");
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 100 polls 100 ms apart, about ten seconds. The final assert fails the test if the
        // condition is still false.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void startStartsEnabledServicesOnly() throws Exception {
        // src/test/config is expected to hold three services: recording, disabled and bad.
        assertEquals(3, console.getTimerServiceInfo().size());
        assertEquals("STARTED", console.getTimerServiceInfo("recording").getStatus());
        assertEquals("STOPPED", console.getTimerServiceInfo("disabled").getStatus());
        assertNull(console.getTimerServiceInfo("disabled").getTimer());
        assertEquals("ERROR", console.getTimerServiceInfo("bad").getStatus());
        // bad names a class that cannot be loaded, so its error text carries that name.
        assertTrue(console.getTimerServiceInfo("bad").getErrorDescription().contains("NoSuchService"));
        waitFor(() -> RecordingService.EVENTS.contains("execute recording true"));
        // The init line must come before any execute line.
        assertEquals("init recording", RecordingService.EVENTS.get(0));
    }

    @Test
    public void createdAnnotatedServiceRunsWithItsResourcesAndEJB() throws Exception {
        AnnotatedService.executed = null;
        String resources = "<resources><entry><key>count</key><value>7</value></entry><entry><key>size</key><value>8</value></entry>"
                + "<entry><key>rate</key><value>1.5</value></entry><entry><key>ratio</key><value>2.5</value></entry><entry><key>level</key><value>3</value></entry>"
                + "<entry><key>mark</key><value>xy</value></entry><entry><key>active</key><value>true</value></entry><entry><key>title</key><value>Billing</value></entry><entry><key>limit</key><value>9</value></entry></resources>";
        console.createTimerService(config("annotated", AnnotatedService.class.getName(), "><api>" + resources + "</api-config><interval-timer initial-duration=\"1\" interval-duration=\"1\" time-unit=\"SECOND\"/>"));
        assertEquals("STARTED", console.getTimerServiceInfo("annotated").getStatus());
        waitFor(() -> AnnotatedService.executed != null);
        AnnotatedService service = AnnotatedService.executed;
        assertEquals(Integer.valueOf(7), service.count);
        assertEquals(Long.valueOf(8), service.size);
        assertEquals(Float.valueOf(1.5f), service.rate);
        assertEquals(Double.valueOf(2.5), service.ratio);
        assertEquals(Short.valueOf((short) 3), service.level);
        // The resource value is "xy", and only its first character is expected.
        assertEquals(Character.valueOf('x'), service.mark);
        assertEquals(Boolean.TRUE, service.active);
        assertEquals(9, service.limit);
        assertNull(service.missing);
        assertEquals("Billing", service.name);
        assertNotNull(service.context);
        assertNotNull(service.transaction);
        assertEquals("annotated", service.config.getId());
        // Four services: the three from boot plus annotated. This also shows the injected console
        // is the running singleton.
        assertEquals(4, service.console.getTimerServiceInfo().size());
    }

    @Test
    public void timersFollowTheirConfig() throws Exception {
        String[] units = {"SECOND", "MINUTE", "HOUR", "DAY"};
        // DAY is not a known unit and counts as minutes, so it gets 60000 ms per unit.
        long[] millis = {1000, 60000, 3600000, 60000};
        for (int i = 0; i < units.length; i++) {
            console.createTimerService(config(units[i], RecordingService.class.getName(), "><api/><interval-timer initial-duration=\"100\" interval-duration=\"1\" time-unit=\"" + units[i] + "\"/>"));
            long remaining = console.getTimerServiceInfo(units[i]).getTimer().getTimeRemaining();
            // With an initial duration of 100, the remaining time must lie in (99, 100] units. For
            // SECOND that is 99000 < remaining <= 100000 ms.
            assertTrue(units[i] + " " + remaining, remaining > 99 * millis[i] && remaining <= 100 * millis[i]);
        }
        console.createTimerService(config("calendar", RecordingService.class.getName(), " expression=\"true\"><api/><calendar-timer second=\"*/2\" minute=\"*\" hour=\"*\"/>"));
        Timer timer = console.getTimerServiceInfo("calendar").getTimer();
        assertEquals("*/2", timer.getSchedule().getSecond());
        assertTrue(timer.getTimeRemaining() <= 2000);
    }

    @Test
    public void failingCycleSetsError() throws Exception {
        console.createTimerService(recording("failing", "<resources><entry><key>fail</key><value>true</value></entry></resources>"));
        // The error comes from a timer thread, so the status is polled rather than read once.
        waitFor(() -> "ERROR".equals(console.getTimerServiceInfo("failing").getStatus()));
        assertEquals("java.lang.IllegalStateException: cycle failed", console.getTimerServiceInfo("failing").getErrorDescription());
    }

    @Test
    public void changeStateStopsAndStartsService() throws Exception {
        // Disabling runs stop, which clears the timer and calls the service's pre-destroy.
        console.changeTimerServiceState("recording", false);
        assertEquals("STOPPED", console.getTimerServiceInfo("recording").getStatus());
        assertNull(console.getTimerServiceInfo("recording").getTimer());
        assertTrue(RecordingService.EVENTS.contains("destroy recording"));
        // disabled was loaded with its timer null, so enabling it starts it.
        console.changeTimerServiceState("disabled", true);
        assertEquals("STARTED", console.getTimerServiceInfo("disabled").getStatus());
        waitFor(() -> RecordingService.EVENTS.contains("execute disabled true"));
    }

    @Test
    public void deleteStopsAndRemovesService() throws Exception {
        console.deleteTimerService("recording");
        assertTrue(RecordingService.EVENTS.contains("destroy recording"));
        assertNull(console.getTimerServiceInfo("recording"));
        assertEquals(2, console.getTimerServiceInfo().size());
    }

    @Test
    public void updateRestartsServiceWithNewConfig() throws Exception {
        SRVTimerServiceConfig updated = recording("recording", "<resources><entry><key>k</key><value>v</value></entry></resources>");
        console.updateTimerService(updated);
        // Execute lines are dropped because timers may fire at any moment. What remains must be
        // the boot init, the destroy from the stop and the new init, in that order.
        RecordingService.EVENTS.removeIf(event -> event.startsWith("execute"));
        assertEquals("[init recording, destroy recording, init recording]", RecordingService.EVENTS.toString());
        // The map must hold the exact object passed in, not the old config updated.
        assertSame(updated, console.getTimerServiceInfo("recording"));
        assertEquals("STARTED", updated.getStatus());
    }

    @Test
    public void executionInfoReadsOutputFile() throws Exception {
        waitFor(() -> RecordingService.EVENTS.contains("execute recording true"));
        // The day's file name matches the one SRVUtil.printOut appends to.
        TimerServiceData data = console.getExecutionInfo(LocalDate.now() + ".log");
        assertEquals(LocalDate.now() + ".log", data.getFileName());
        // The last line of the log must end with the cycle-start marker.
        assertTrue(data.getLines().get(data.getLines().size() - 1).endsWith("SRVTimer Cycle Started---------------------"));
        // No such file exists, so null is expected rather than an exception.
        assertNull(console.getExecutionInfo("none.log"));
    }

    @Test
    public void closingContainerStopsServices() throws Exception {
        // Closing the container runs shutdown, which stops every service. The field is set to null
        // so that close in the After method skips it.
        container.close();
        container = null;
        assertTrue(RecordingService.EVENTS.contains("destroy recording"));
    }
}
