/*
 * Is a test service that implements no interface and carries the TimerService and Execute
 * annotations instead. Each annotated field receives a resource value, a container object or the
 * console bean, and run publishes the instance so the test can inspect what was injected.
 */
package com.torvazo.service;

import com.torvazo.config.SRVTimerServiceConfig;

import java.sql.Connection;

import javax.annotation.Execute;
import javax.annotation.Resource;
import javax.annotation.TimerService;
import javax.ejb.EJB;
import javax.ejb.EJBContext;
import javax.transaction.UserTransaction;

@TimerService
public class AnnotatedService {

    /**
     * volatile because a timer thread writes this field while the test thread polls it.
     */
    static volatile AnnotatedService executed;

    @Resource
    Integer count;
    @Resource
    Long size;
    @Resource
    Float rate;
    @Resource
    Double ratio;
    @Resource
    Short level;
    @Resource
    Character mark;
    @Resource
    Boolean active;
    /**
     * A primitive field; the resource string "9" must arrive as byte 9.
     */
    @Resource
    byte limit;
    /**
     * No resource has this key, so the field stays null.
     */
    @Resource
    Long missing;
    /**
     * Filled from the resource key title, not from the field name.
     */
    @Resource(name = "title")
    String name;
    @Resource
    EJBContext context;
    @Resource
    UserTransaction transaction;
    @Resource
    SRVTimerServiceConfig config;
    @EJB(beanName = "TimerServiceConsoleImpl")
    TimerServiceConsole console;

    @Execute
    public void run(Connection connection) {
        executed = this;
    }
}
