/*
 * Runs as a startup singleton. At construction it reads every XML service description in the
 * config folder, keeps the services in a map by id, and starts each enabled one by handing its
 * class, the container's TimerService, the SessionContext and a pooled connection to the timer
 * engine. Each timeout returns through timeout, which passes the timer to the engine with a fresh
 * connection. Status (STARTED, STOPPED or ERROR) and an error text are written onto the config
 * objects themselves, which callers read back through getTimerServiceInfo.
 */
package com.torvazo.service;

import com.torvazo.config.SRVAPIConfig;
import com.torvazo.config.SRVTimerServiceConfig;
import com.torvazo.output.TimerServiceData;
import com.torvazo.util.SRVUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.annotation.Resource;
import javax.ejb.EJBException;
import javax.ejb.SessionContext;
import javax.ejb.Singleton;
import javax.ejb.Startup;
import javax.ejb.Timeout;
import javax.ejb.Timer;
import javax.ejb.TimerService;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;
import javax.sql.DataSource;
import javax.timer.engine.TimerServiceEngineImpl;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;

/**
 * Starts every service of the config folder (system property srv.config.dir, default config) and
 * runs their timers. Bean-managed transactions, so services may be handed the UserTransaction.
 */
@Singleton
@Startup
@TransactionManagement(TransactionManagementType.BEAN)
public class TimerServiceConsoleImpl implements TimerServiceConsole {

    @Resource
    private TimerService timerService;

    @Resource
    private SessionContext context;

    @Resource
    private DataSource dataSource;

    private final TimerServiceEngineImpl engine = new TimerServiceEngineImpl();

    /**
     * The map is keyed by service id and keeps insertion order, which getTimerServiceInfo returns.
     * createTimerService replaces an entry with the same id; updateTimerService stops the old
     * entry first.
     */
    private final Map<String, SRVTimerServiceConfig> services = new LinkedHashMap<>();

    @PostConstruct
    public void startup() {
        // listFiles returns null when the folder is missing or unreadable, and then no service is
        // loaded. The order of the files is whatever the file system gives.
        File[] files = new File(System.getProperty("srv.config.dir", "config")).listFiles((dir, name) -> name.endsWith(".xml"));
        if (files == null) {
            return;
        }
        try {
            // One Unmarshaller is reused for all files. A file that fails to unmarshal ends the
            // loop, and the EJBException aborts the bean's startup.
            Unmarshaller unmarshaller = JAXBContext.newInstance(SRVTimerServiceConfig.class).createUnmarshaller();
            for (File file : files) {
                createTimerService((SRVTimerServiceConfig) unmarshaller.unmarshal(file));
            }
        } catch (Exception e) {
            throw new EJBException(e);
        }
    }

    @PreDestroy
    public void shutdown() {
        for (SRVTimerServiceConfig timerServiceConfig : services.values()) {
            stop(timerServiceConfig);
        }
    }

    @Timeout
    public void timeout(Timer timer) {
        // Each timeout takes its own connection, which try-with-resources closes after the engine
        // returns. Any failure, including in getConnection, marks the service ERROR through the
        // config that the timer carries as its info.
        try (Connection connection = dataSource.getConnection()) {
            engine.execute(connection, timer);
        } catch (Exception e) {
            setError((SRVTimerServiceConfig) timer.getInfo(), e);
        }
    }

    private void start(SRVTimerServiceConfig timerServiceConfig) {
        // Set first, so a disabled service reads STOPPED rather than a status left from an earlier
        // run.
        timerServiceConfig.setStatus("STOPPED");
        if (!timerServiceConfig.getEnable()) {
            return;
        }
        try (Connection connection = dataSource.getConnection()) {
            // An unknown class name throws ClassNotFoundException, which becomes status ERROR with
            // the class name in its text.
            Class<?> targetClass = Class.forName(timerServiceConfig.getAPIConfig().getClassName());
            engine.init(connection, timerService, timerServiceConfig, targetClass, context);
            // STARTED and a cleared error are set only once init returns without throwing.
            timerServiceConfig.setStatus("STARTED");
            timerServiceConfig.setErrorDescription(null);
        } catch (Exception e) {
            setError(timerServiceConfig, e);
        }
    }

    private void stop(SRVTimerServiceConfig timerServiceConfig) {
        // The timer is read before anything changes. If it is null, only the status is set and no
        // pre-destroy call runs.
        Timer timer = timerServiceConfig.getTimer();
        timerServiceConfig.setStatus("STOPPED");
        if (timer == null) {
            return;
        }
        // The timer is cleared before cancelling, so a later changeTimerServiceState(id, true) can
        // start the service again even if cancel or pre-destroy throws.
        timerServiceConfig.setTimer(null);
        SRVAPIConfig apiConfig = timerServiceConfig.getAPIConfig();
        // The pre-destroy target depends on how the service is driven: the proxy instance for
        // Execute-style classes, otherwise the SRVTimerService instance.
        Object instance = apiConfig.isProxy() ? apiConfig.getTimerServiceProxyInstance() : apiConfig.getTimerServiceInstance();
        try (Connection connection = dataSource.getConnection()) {
            timer.cancel();
            engine.executePreDestroy(apiConfig.getTimerServiceClass(), instance, connection, timerServiceConfig);
        } catch (Exception e) {
            setError(timerServiceConfig, e);
        }
    }

    private void setError(SRVTimerServiceConfig timerServiceConfig, Exception e) {
        timerServiceConfig.setStatus("ERROR");
        // Only toString is kept, e.g. "java.lang.IllegalStateException: cycle failed". The stack
        // trace is dropped.
        timerServiceConfig.setErrorDescription(e.toString());
    }

    @Override
    public List<SRVTimerServiceConfig> getTimerServiceInfo() {
        // The list is a new copy, but it holds the same config objects, so callers see later
        // status changes.
        return new ArrayList<>(services.values());
    }

    @Override
    public SRVTimerServiceConfig getTimerServiceInfo(String timerServiceId) {
        return services.get(timerServiceId);
    }

    @Override
    public void changeTimerServiceState(String timerServiceId, Boolean serviceState) {
        // An unknown id gives null here, and a null serviceState fails when it is unboxed.
        SRVTimerServiceConfig timerServiceConfig = services.get(timerServiceId);
        timerServiceConfig.setEnable(serviceState);
        if (!serviceState) {
            stop(timerServiceConfig);
        } else if (timerServiceConfig.getTimer() == null) {
            start(timerServiceConfig);
        }
    }

    @Override
    public void createTimerService(SRVTimerServiceConfig timerServiceConfig) {
        services.put(timerServiceConfig.getId(), timerServiceConfig);
        start(timerServiceConfig);
    }

    @Override
    public void deleteTimerService(String timerServiceId) {
        // The entry leaves the map before stop runs, so the status that stop records lands on a
        // config that can no longer be looked up.
        stop(services.remove(timerServiceId));
    }

    @Override
    public void updateTimerService(SRVTimerServiceConfig timerServiceConfig) {
        // After the old config is stopped, the new object takes its place under the same id.
        // getTimerServiceInfo then returns the new object.
        stop(services.get(timerServiceConfig.getId()));
        createTimerService(timerServiceConfig);
    }

    @Override
    public TimerServiceData getExecutionInfo(String fileName) {
        // The name is resolved under the output folder, where SRVUtil.printOut writes day files
        // named yyyy-MM-dd.log. A missing or non-regular file gives null instead of an exception.
        Path file = SRVUtil.getOutputFile(fileName);
        if (!Files.isRegularFile(file)) {
            return null;
        }
        try {
            // Files.readAllLines decodes as UTF-8, the charset printOut writes with.
            return new TimerServiceData(fileName, Files.readAllLines(file));
        } catch (Exception e) {
            throw new EJBException(e);
        }
    }
}
