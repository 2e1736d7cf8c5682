package com.torvazo.config;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlTransient;

/**
 * The service class to run and the resources injected into it. The loaded class and its instances are
 * set by the engine at start and kept out of the XML.
 */
@XmlAccessorType(value = XmlAccessType.FIELD)
public class SRVAPIConfig implements Serializable {

    @XmlAttribute(name = "class-name")
    private String className;

    /**
     * An absent element leaves the map empty.
     */
    private Map<String, String> resources = new HashMap<>();

    @XmlTransient
    private Class<?> timerServiceClass;

    @XmlTransient
    private SRVTimerService timerServiceInstance;

    @XmlTransient
    private Object timerServiceProxyInstance;

    @XmlTransient
    private Method timerServiceProxyMethod;

    /**
     * True when the class is driven through its Execute method rather than as an SRVTimerService.
     */
    @XmlTransient
    private boolean proxy;

    @Override
    public String toString() {
        return "SRVAPIConfig{" + "className=" + className + ", resources=" + resources + ", proxy=" + proxy + '}';
    }

    public String getClassName() {
        return className;
    }

    public Map<String, String> getResources() {
        return resources;
    }

    public Class<?> getTimerServiceClass() {
        return timerServiceClass;
    }

    public void setTimerServiceClass(Class<?> timerServiceClass) {
        this.timerServiceClass = timerServiceClass;
    }

    public SRVTimerService getTimerServiceInstance() {
        return timerServiceInstance;
    }

    public void setTimerServiceInstance(SRVTimerService timerServiceInstance) {
        this.timerServiceInstance = timerServiceInstance;
    }

    public Object getTimerServiceProxyInstance() {
        return timerServiceProxyInstance;
    }

    public void setTimerServiceProxyInstance(Object timerServiceProxyInstance) {
        this.timerServiceProxyInstance = timerServiceProxyInstance;
    }

    public Method getTimerServiceProxyMethod() {
        return timerServiceProxyMethod;
    }

    public void setTimerServiceProxyMethod(Method timerServiceProxyMethod) {
        this.timerServiceProxyMethod = timerServiceProxyMethod;
    }

    public boolean isProxy() {
        return proxy;
    }

    public void setProxy(boolean proxy) {
        this.proxy = proxy;
    }
}
