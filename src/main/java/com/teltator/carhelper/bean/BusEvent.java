/*
 * An EventBus message: a name that tells subscribers what changed, and a string payload such as
 * the new car number.
 */
package com.teltator.carhelper.bean;

/**
 * EventBus消息：名称和内容
 */
public class BusEvent {

    private String name;
    private String data;

    public BusEvent(String name, String data) {
        this.name = name;
        this.data = data;
    }

    public String getName() {
        return name;
    }

    public String getData() {
        return data;
    }
}
