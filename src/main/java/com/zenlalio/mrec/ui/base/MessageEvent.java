/*
 * Event object posted by EventPoster. It holds a target, an EventbusMessage code and an extras
 * map, all set by the constructor and returned by the getters; getData returns the target.
 */
package com.zenlalio.mrec.ui.base;

import com.zenlalio.mrec.comm.EventbusMessage;

import java.util.Map;

public class MessageEvent
{
    private Object target = null;
    private EventbusMessage message = EventbusMessage.MSG_UNKONW;
    private Map extras = null;

    public MessageEvent(Object target, EventbusMessage message, Map extras)
    {
        this.target = target;
        this.message = message;
        this.extras = extras;
    }

    public Object getData()
    {
        return target;
    }

    public EventbusMessage getMessage()
    {
        return message;
    }

    public Map getExtras()
    {
        return extras;
    }
}
