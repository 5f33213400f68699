package com.facebook.ads.internal.g;

/**
 * Stand-in for the Audience Network event subscriber: a() is the event type it takes, a(event)
 * handles one.
 */
public abstract class s<T> {

    public abstract Class<T> a();

    public abstract void a(T event);
}
