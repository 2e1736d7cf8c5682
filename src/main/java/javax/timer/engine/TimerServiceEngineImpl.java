package javax.timer.engine;

import com.torvazo.config.SRVIntervalTimerConfig;
import com.torvazo.config.SRVScheduleExpressionConfig;
import com.torvazo.config.SRVTimerService;
import com.torvazo.config.SRVTimerServiceConfig;
import com.torvazo.util.SRVUtil;

import java.lang.invoke.MethodType;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;

import javax.annotation.Execute;
import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.annotation.Resource;
import javax.ejb.EJB;
import javax.ejb.EJBContext;
import javax.ejb.ScheduleExpression;
import javax.ejb.Timer;
import javax.ejb.TimerConfig;
import javax.ejb.TimerService;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.transaction.UserTransaction;

public class TimerServiceEngineImpl {

    public void init(Connection connection, TimerService ejbTimerService, SRVTimerServiceConfig timerServiceConfig, Class<?> targetClass, EJBContext context) throws Exception {

        TimerConfig config = new TimerConfig();
        config.setPersistent(false);
        config.setInfo(timerServiceConfig);
        Object obj = targetClass.newInstance();
        timerServiceConfig.getAPIConfig().setTimerServiceClass(targetClass);
        if (timerServiceConfig.isScheduleExpression()) {
            SRVScheduleExpressionConfig scheduleExpressionConfig = timerServiceConfig.getScheduleExpressionConfig();
            if (obj instanceof SRVTimerService) {
                timerServiceConfig.getAPIConfig().setTimerServiceInstance((SRVTimerService) obj);
                timerServiceConfig.getAPIConfig().setProxy(false);
            } else if (targetClass.isAnnotationPresent(javax.annotation.TimerService.class)) {
                timerServiceConfig.getAPIConfig().setTimerServiceProxyInstance(obj);
                timerServiceConfig.getAPIConfig().setTimerServiceProxyMethod(getTimerExecutionMethod(targetClass, obj, connection, timerServiceConfig));
                timerServiceConfig.getAPIConfig().setProxy(true);
            }
            initEJBLookup(targetClass, obj, timerServiceConfig);
            initResource(targetClass, obj, timerServiceConfig, context);
            executePostConstruct(targetClass, obj, connection, timerServiceConfig);
            Timer timer = ejbTimerService.createCalendarTimer(getScheduleExpression(scheduleExpressionConfig), config);
            timerServiceConfig.setTimer(timer);
            System.out.println("ScheduleExpressionConfig Initiated : " + scheduleExpressionConfig);
            System.out.println("Next TimeOut : " + timer.getNextTimeout());
        } else {
            SRVIntervalTimerConfig intervalTimerConfig = timerServiceConfig.getIntervalTimerConfig();
            // initiation and duration must be in milliseconds
            long serviceInitiation = intervalTimerConfig.getInitialDuration();
            long serviceInterval = intervalTimerConfig.getIntervalDuration();
            System.out.println("intervalTimerConfig.getTimeUnit() " + intervalTimerConfig);
            if (intervalTimerConfig.getTimeUnit().equalsIgnoreCase("MINUTE")) {
                serviceInitiation = serviceInitiation * 60 * 1000;
                serviceInterval = serviceInterval * 60 * 1000;
            } else if (intervalTimerConfig.getTimeUnit().equalsIgnoreCase("SECOND")) {
                serviceInitiation = serviceInitiation * 1000;
                serviceInterval = serviceInterval * 1000;
            } else if (intervalTimerConfig.getTimeUnit().equalsIgnoreCase("HOUR")) {
                serviceInitiation = serviceInitiation * 60 * 60 * 1000;
                serviceInterval = serviceInterval * 60 * 60 * 1000;
            } else {
                serviceInitiation = serviceInitiation * 60 * 1000;
                serviceInterval = serviceInterval * 60 * 1000;
            }
            if (obj instanceof SRVTimerService) {
                timerServiceConfig.getAPIConfig().setTimerServiceInstance((SRVTimerService) obj);
                timerServiceConfig.getAPIConfig().setProxy(false);
            } else if (targetClass.isAnnotationPresent(javax.annotation.TimerService.class)) {
                timerServiceConfig.getAPIConfig().setTimerServiceProxyInstance(obj);
                timerServiceConfig.getAPIConfig().setTimerServiceProxyMethod(getTimerExecutionMethod(targetClass, obj, connection, timerServiceConfig));
                timerServiceConfig.getAPIConfig().setProxy(true);
            }
            initEJBLookup(targetClass, obj, timerServiceConfig);
            initResource(targetClass, obj, timerServiceConfig, context);
            executePostConstruct(targetClass, obj, connection, timerServiceConfig);
            Timer timer = ejbTimerService.createIntervalTimer(serviceInitiation, serviceInterval, config);
            timerServiceConfig.setTimer(timer);
            System.out.println("IntervalTimerConfig Initiated : " + intervalTimerConfig);
            System.out.println("Next TimeOut : " + timer.getNextTimeout());
        }
    }

    public void initEJBLookup(Class<?> targetClass, Object obj, SRVTimerServiceConfig timerServiceConfig) throws NamingException, IllegalArgumentException, IllegalAccessException {
        Object lookupObj;
        InitialContext ic = new InitialContext();
        for (Field field : targetClass.getDeclaredFields()) {
            if (field.isAnnotationPresent(EJB.class)) {
                EJB ejb = field.getAnnotation(EJB.class);
                field.setAccessible(true);
                lookupObj = null;
                String lookup = null;
                if (ejb.lookup() != null && !ejb.lookup().trim().isEmpty()) {
                    lookup = ejb.lookup();
                    lookupObj = ic.lookup(lookup);
                } else if (ejb.beanName() != null && !ejb.beanName().trim().isEmpty()) {
                    try {
                        lookup = "java:comp/env/" + ejb.beanName();
                        lookupObj = ic.lookup(lookup);
                    } catch (NameNotFoundException e) {
                        lookup = "java:module/" + ejb.beanName();
                        lookupObj = ic.lookup(lookup);
                    }
                } else {
                    try {
                        lookup = "java:comp/env/" + field.getType().getSimpleName();
                        System.out.println("lookup : " + lookup);
                        lookupObj = ic.lookup(lookup);
                        System.out.println("lookupObj : " + lookupObj);
                    } catch (NameNotFoundException e) {
                        lookup = "java:module/" + field.getType().getSimpleName();
                        System.out.println("Ex lookup : " + lookup);
                        lookupObj = ic.lookup(lookup);
                        System.out.println("Ex lookupObj : " + lookupObj);
                    }
                }
                System.out.println("lookup : " + lookup);
                System.out.println("ic.lookup(lookup) " + ic.lookup(lookup));
                field.set(obj, lookupObj);
                field.setAccessible(false);
            }
        }
    }

    public void initResource(Class<?> targetClass, Object obj, SRVTimerServiceConfig timerServiceConfig, EJBContext context) throws IllegalAccessException {
        Object value;
        String resValue;
        System.out.println("timerServiceConfig.getAPIConfig().getResources() : " + timerServiceConfig.getAPIConfig().getResources());
        for (Field field : targetClass.getDeclaredFields()) {
            if (field.isAnnotationPresent(Resource.class)) {
                Resource resource = field.getAnnotation(Resource.class);
                if (resource.name() != null && !resource.name().trim().isEmpty()) {
                    resValue = timerServiceConfig.getAPIConfig().getResources().get(resource.name());
                } else {
                    resValue = timerServiceConfig.getAPIConfig().getResources().get(field.getName());
                }
                Class<?> type = MethodType.methodType(field.getType()).wrap().returnType();
                if (resValue != null && Number.class.isAssignableFrom(type)) {
                    if (type == Integer.class) {
                        value = Integer.parseInt(resValue);
                    } else if (type == Long.class) {
                        value = Long.parseLong(resValue);
                    } else if (type == Float.class) {
                        value = Float.parseFloat(resValue);
                    } else if (type == Double.class) {
                        value = Double.parseDouble(resValue);
                    } else if (type == Short.class) {
                        value = Short.parseShort(resValue);
                    } else if (type == Byte.class) {
                        value = Byte.parseByte(resValue);
                    } else {
                        value = resValue;
                    }
                } else if (type == Character.class) {
                    if (resValue != null) {
                        value = resValue.toCharArray()[0];
                    } else {
                        value = '\u0000';
                    }
                } else if (type == Boolean.class) {
                    value = Boolean.parseBoolean(resValue);
                } else if (type == EJBContext.class) {
                    value = context;
                } else if (type == UserTransaction.class) {
                    value = context.getUserTransaction();
                } else if (type == SRVTimerServiceConfig.class) {
                    value = timerServiceConfig;
                } else {
                    value = resValue;
                }
                if (value != null) {
                    field.setAccessible(true);
                    field.set(obj, value);
                    field.setAccessible(false);
                }
            }
        }
    }

    public void executePostConstruct(Class<?> targetClass, Object obj, Connection connection, SRVTimerServiceConfig timerServiceConfig) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        for (Method method : targetClass.getMethods()) {
            if (method.isAnnotationPresent(PostConstruct.class)) {
                method.invoke(obj, connection);
            }
        }
    }

    public void executePreDestroy(Class<?> targetClass, Object obj, Connection connection, SRVTimerServiceConfig timerServiceConfig) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        for (Method method : targetClass.getMethods()) {
            if (method.isAnnotationPresent(PreDestroy.class)) {
                method.invoke(obj, connection);
            }
        }
    }

    public Method getTimerExecutionMethod(Class<?> targetClass, Object obj, Connection connection, SRVTimerServiceConfig timerServiceConfig) {
        for (Method method : targetClass.getMethods()) {
            if (method.isAnnotationPresent(Execute.class)) {
                return method;
            }
        }
        return null;
    }

    public void execute(Connection con, Timer timer) throws Exception {
        SRVUtil.printOut("---------------------SRVTimer Cycle Started---------------------");
        System.out.println("---------------------SRVTimer Cycle Started---------------------");
        SRVTimerServiceConfig timerServiceConfig = (SRVTimerServiceConfig) timer.getInfo();
        if (timerServiceConfig.getAPIConfig().isProxy()) {
            timerServiceConfig.getAPIConfig().getTimerServiceProxyMethod().invoke(timerServiceConfig.getAPIConfig().getTimerServiceProxyInstance(), con);
        } else {
            timerServiceConfig.getAPIConfig().getTimerServiceInstance().execute(con, timerServiceConfig);
        }
    }

    // Numeric values are set as int, anything else is passed on as the raw expression
    public ScheduleExpression getScheduleExpression(SRVScheduleExpressionConfig scheduleExpressionConfig) {
        ScheduleExpression exp = new ScheduleExpression();
        try {
            exp.dayOfMonth(Integer.parseInt(scheduleExpressionConfig.getDayOfMonth()));
        } catch (Exception nfe) {
            exp.dayOfMonth(scheduleExpressionConfig.getDayOfMonth());
        }
        try {
            exp.dayOfWeek(Integer.parseInt(scheduleExpressionConfig.getDayOfWeek()));
        } catch (Exception nfe) {
            exp.dayOfWeek(scheduleExpressionConfig.getDayOfWeek());
        }
        try {
            exp.year(Integer.parseInt(scheduleExpressionConfig.getYear()));
        } catch (Exception nfe) {
            exp.year(scheduleExpressionConfig.getYear());
        }
        try {
            exp.month(Integer.parseInt(scheduleExpressionConfig.getMonth()));
        } catch (Exception nfe) {
            exp.month(scheduleExpressionConfig.getMonth());
        }
        try {
            exp.hour(Integer.parseInt(scheduleExpressionConfig.getHour()));
        } catch (Exception nfe) {
            exp.hour(scheduleExpressionConfig.getHour());
        }
        try {
            exp.minute(Integer.parseInt(scheduleExpressionConfig.getMinute()));
        } catch (Exception nfe) {
            exp.minute(scheduleExpressionConfig.getMinute());
        }
        try {
            exp.second(Integer.parseInt(scheduleExpressionConfig.getSecond()));
        } catch (Exception nfe) {
            exp.second(scheduleExpressionConfig.getSecond());
        }
        return exp;
    }
}
