/*
 * Is a test service built on SRVTimerService. Its init, execute and destroy calls each add a line
 * with the service id to a shared list, which the tests read in order.
 */
package com.torvazo.service;

import com.torvazo.config.SRVTimerService;
import com.torvazo.config.SRVTimerServiceConfig;

import java.sql.Connection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.annotation.Resource;

/**
 * Records its calls; a cycle throws when the resource fail is set.
 */
public class RecordingService implements SRVTimerService {

    /**
     * Static and copy-on-write because timer threads add entries while the test thread reads the
     * list and clears it before each container start.
     */
    static final List<String> EVENTS = new CopyOnWriteArrayList<>();

    @Resource
    SRVTimerServiceConfig config;

    /**
     * Relies on the injected config, so the init line can name the service.
     */
    @PostConstruct
    public void start(Connection connection) {
        EVENTS.add("init " + config.getId());
    }

    @Override
    public void execute(Connection connection, SRVTimerServiceConfig timerServiceConfig) throws Exception {
        // The trailing true or false records whether a connection was passed in, e.g. "execute
        // recording true".
        EVENTS.add("execute " + timerServiceConfig.getId() + " " + (connection != null));
        if (timerServiceConfig.getAPIConfig().getResources().containsKey("fail")) {
            throw new IllegalStateException("cycle failed");
        }
    }

    @PreDestroy
    public void stop(Connection connection) {
        EVENTS.add("destroy " + config.getId());
    }
}
