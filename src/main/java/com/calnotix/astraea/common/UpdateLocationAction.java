/*
 * Subscriber for LocationService's provider stream: casts the accepted item to a provider name and
 * passes it to requestUpdates, which registers the location listener on it.
 */
package com.calnotix.astraea.common;

final class UpdateLocationAction implements rx.functions.Action1 {
    private final LocationService service;

    private UpdateLocationAction(LocationService service) {
        this.service = service;
    }

    public static rx.functions.Action1 of(LocationService service) {
        return new UpdateLocationAction(service);
    }

    @Override
    public void call(Object o) {
        service.requestUpdates((String) o);
    }
}
