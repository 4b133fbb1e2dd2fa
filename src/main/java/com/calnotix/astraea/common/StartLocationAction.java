package com.calnotix.astraea.common;

/**
 * Timer action: each tick, cast to Long, is passed to LocationService.requestLocation.
 */
final class StartLocationAction implements f.c.b_2 {
    private final LocationService service;

    private StartLocationAction(LocationService service) {
        this.service = service;
    }

    public static f.c.b_2 of(LocationService service) {
        return new StartLocationAction(service);
    }

    @Override
    public void call(Object o) {
        service.requestLocation((Long) o);
    }
}
