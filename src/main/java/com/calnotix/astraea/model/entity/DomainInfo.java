/*
 * Plain holder for a domain, its IP list, policy value and timestamps.
 */
package com.calnotix.astraea.model.entity;

import java.util.List;

public class DomainInfo {
    public List<String> ip_list;
    public String domain;
    public int policy;
    public long create_time;
    public long expire;
    public long update_time;
}
