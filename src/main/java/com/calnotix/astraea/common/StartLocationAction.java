/*
 * Timer tick handler for LocationService: casts each interval value to Long and passes it to
 * requestLocation, so each tick starts one provider lookup.
 */
package com.calnotix.astraea.common;

final class StartLocationAction implements rx.functions.Action1 {
    private final LocationService service;

    private StartLocationAction(LocationService service) {
        this.service = service;
    }

    public static rx.functions.Action1 of(LocationService service) {
        return new StartLocationAction(service);
    }

    @Override
    public void call(Object o) {
        service.requestLocation((Long) o);
    }
}
