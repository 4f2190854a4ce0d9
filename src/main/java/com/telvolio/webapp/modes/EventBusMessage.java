/*
 * Message posted over EventBus: a type string and an int argument set by the Factory, plus
 * optional object, map and string-list payloads that stay null until set.
 */
package com.telvolio.webapp.modes;

import java.util.List;
import java.util.Map;

/**
 * 通过 EventBus 发送的消息
 */
public class EventBusMessage {

    // 消息类型
    public String type;
    // 整数参数
    public int arg;
    private Object object;
    private Map<String, String> mapData;
    private List<String> args;

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public Map<String, String> getMapData() {
        return mapData;
    }

    public void setMapData(Map<String, String> mapData) {
        this.mapData = mapData;
    }

    public List<String> getArgs() {
        return args;
    }

    public void setArgs(List<String> args) {
        this.args = args;
    }

    public static class Factory {

        /**
         * The int overload builds through this one, so both set type; arg stays 0 here.
         */
        public static EventBusMessage factory(String flag) {
            EventBusMessage message = new EventBusMessage();
            message.type = flag;
            return message;
        }

        public static EventBusMessage factory(String flag, int arg) {
            EventBusMessage message = factory(flag);
            message.arg = arg;
            return message;
        }
    }
}
