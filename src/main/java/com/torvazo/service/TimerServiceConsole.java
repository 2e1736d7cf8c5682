/*
 * Local EJB contract for listing, fetching, enabling or disabling, creating, updating and deleting
 * timer service configurations by id. It also reads execution data for a named file.
 */
package com.torvazo.service;

import com.torvazo.config.SRVTimerServiceConfig;
import com.torvazo.output.TimerServiceData;

import java.util.List;

import javax.ejb.Local;

@Local
public interface TimerServiceConsole {

    public List<SRVTimerServiceConfig> getTimerServiceInfo();

    public SRVTimerServiceConfig getTimerServiceInfo(String timerServiceId);

    public void changeTimerServiceState(String timerServiceId, Boolean serviceState);

    public void createTimerService(SRVTimerServiceConfig timerServiceConfig);

    public void deleteTimerService(String timerServiceId);

    public void updateTimerService(SRVTimerServiceConfig timerServiceConfig);

    public TimerServiceData getExecutionInfo(String fileName);
}
