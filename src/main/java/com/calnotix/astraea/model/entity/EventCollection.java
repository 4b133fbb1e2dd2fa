/*
 * Wraps a list of UserEvent records under the field dataCollection.
 */
package com.calnotix.astraea.model.entity;

import java.util.List;

public class EventCollection {
    public List<UserEvent> dataCollection;
}
