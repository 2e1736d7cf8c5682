package com.torvazo.config;

import java.sql.Connection;

/**
 * A service class run by the engine at each timeout of its timer.
 */
public interface SRVTimerService {

    public void execute(Connection connection, SRVTimerServiceConfig timerServiceConfig) throws Exception;
}
