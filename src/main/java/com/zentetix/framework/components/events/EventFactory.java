/*
 * Keeps one EventMap for each of six Types and routes register, unregister and execute calls to
 * the map whose type matches. Types without a map, such as NULL, are ignored.
 */
package com.zentetix.framework.components.events;

import java.util.ArrayList;

public class EventFactory {

    private ArrayList<EventMap> maps;

    /**
     * Each type has exactly one map, so each loop below reaches at most one. A new Type needs its
     * own map added here, or it is ignored.
     */
    public EventFactory(){
        maps = new ArrayList<>();
        maps.add(new EventMap(Type.WILL_APPEAR));
        maps.add(new EventMap(Type.DID_APPEAR));
        maps.add(new EventMap(Type.WILL_DISAPPEAR));
        maps.add(new EventMap(Type.DID_DISAPPEAR));
        maps.add(new EventMap(Type.SEND_DATA));
        maps.add(new EventMap(Type.SEND_OUTPUT_DATA));
    }

    public void registerEvent(Type type, Executable executable){
        for(EventMap map : maps){
            if(map.getType() == type){
                map.registerEvent(executable);
            }
        }
    }

    public void unregisterEvent(Type type, Executable executable){
        for(EventMap map : maps){
            if(map.getType() == type){
                map.unregisterEvent(executable);
            }
        }
    }

    /**
     * Callbacks of that type run synchronously on the calling thread, in registration order.
     */
    public void executeEventsOfType(Type type, Object args){
        for(EventMap map : maps){
            if(map.getType() == type){
                map.executeEvents(args);
            }
        }
    }

}
