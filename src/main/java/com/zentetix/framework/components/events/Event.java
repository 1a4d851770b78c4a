/*
 * Pairs an event Type with an Executable callback. execute() forwards its argument to the callback
 * and does nothing when the callback is null.
 */
package com.zentetix.framework.components.events;

public class Event {
    private Type type;
    private Executable executable;

    public Event(Type type, Executable executable){
        this.type = type;
        this.executable = executable;
    }

    public Executable getExecutable(){
        return executable;
    }

    public Type getType(){
        return type;
    }

    /**
     * Changing the type doesn't move the event into another EventMap.
     */
    public void setType(Type type){
        this.type = type;
    }

    public void execute(Object args){
        if(executable != null)
            executable.onExecute(args);
    }

    /**
     * Package-private builder used by EventMap; fields left unset build into nulls.
     */
    static class Builder{
        private Type type;
        private Executable executable;

        public Builder(){

        }

        public Builder ofType(Type type){
            this.type = type;
            return this;
        }

        public Builder withExecutable(Executable executable){
            this.executable = executable;
            return this;
        }

        public Event build(){
            return new Event(type, executable);
        }
    }
}
