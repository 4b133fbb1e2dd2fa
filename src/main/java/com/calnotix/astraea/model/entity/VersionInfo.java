/*
 * Plain holder for a released version's text, download url, version string, time and force flag.
 */
package com.calnotix.astraea.model.entity;

public class VersionInfo {

    public String desc;

    public String url;

    public String version;

    public long time;

    public boolean force;
}
