/*
 * An example reflection-driven service. The engine fills its Resource fields from the api-config
 * resources map, runs the PostConstruct method, and invokes the Execute method on each timeout.
 */
package javax.timer.engine;

import java.sql.Connection;

import javax.annotation.Execute;
import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.annotation.Resource;
import javax.annotation.TimerService;

@TimerService
public class SampleTimerService {

    /**
     * Filled from the resources map under the key "processName"; it stays null if no entry exists.
     */
    @Resource(name = "processName")
    String processName;

    @Resource(name = "activityName")
    String activityName;

    /**
     * Each lifecycle method takes exactly one Connection, because the engine invokes them with
     * that single argument.
     */
    @PostConstruct
    public void initCustom(Connection connection) {
        System.out.println("INIT CALL");
    }

    @Execute
    public void runCustom(Connection connection) {
        System.out.println("EXECUTION CALL");
    }

    @PreDestroy
    public void stopCustom(Connection connection) {
        System.out.println("DESTROY CALL");
    }
}
