/*
 * Holds the callbacks registered for a single Type, in registration order. Duplicates are allowed.
 */
package com.zentetix.framework.components.events;

import java.util.ArrayList;
import java.util.Iterator;

public class EventMap {
    private Type type;
    private ArrayList<Event> events;

    public EventMap(Type type){
        this.type = type;
        events = new ArrayList<>();
    }

    public void registerEvent(Executable executable){
        events.add(new Event.Builder().ofType(type).withExecutable(executable).build());
    }

    public void unregisterEvent(Executable executable){
        Iterator<Event> iterator = events.iterator();
        while(iterator.hasNext()){
            // Matching is by reference, so every entry holding this same executable is removed.
            if(iterator.next().getExecutable() == executable){
                iterator.remove();
            }
        }
    }

    public Type getType(){
        return type;
    }


    /**
     * A callback that registers or unregisters on this map while it runs makes the loop throw
     * ConcurrentModificationException.
     */
    public void executeEvents(Object args){
        for(Event event : events){
            event.execute(args);
        }
    }

}
