/*
 * Wraps the list of report causes the user can choose from.
 */
package com.calnotix.astraea.model.entity;

import java.util.List;

/**
 * <p/>
 * Desc 举报原因
 */
public class ReportResult {
    public List<ReportReason> cause_list;
}
