package com.torvazo.service;

import com.torvazo.config.SRVTimerServiceConfig;

import javax.ejb.embeddable.EJBContainer;

/**
 * The host's part: starts the EJB container with the back end, prints its services and closes it on Enter.
 */
public class TimerServiceMain {

    public static void main(String[] args) throws Exception {
        EJBContainer container = EJBContainer.createEJBContainer();
        TimerServiceConsole console = (TimerServiceConsole) container.getContext().lookup("java:global/timer-service/TimerServiceConsoleImpl");
        for (SRVTimerServiceConfig timerServiceConfig : console.getTimerServiceInfo()) {
            System.out.println(timerServiceConfig.getId() + " " + timerServiceConfig.getStatus() + " " + timerServiceConfig);
        }
        System.out.println("Services running; press Enter to stop.");
        System.in.read();
        container.close();
    }
}
