/*
 * Bundles a Report with two lists of OSSFiles, todayEtags and nextEtags, added to whatever
 * BaseModel supplies. The getters return the stored list references, so changes made through them
 * affect this object.
 */
package com.daltaza.fkb.saas.android.app.yodoosaas.entity;

import java.util.List;

public class WorkReport extends BaseModel {
    private Report report;
    private List<OSSFiles> todayEtags;
    private List<OSSFiles> nextEtags;

    public Report getReport() {
        return report;
    }

    public void setReport(Report report) {
        this.report = report;
    }

    public List<OSSFiles> getTodayEtags() {
        return todayEtags;
    }

    public void setTodayEtags(List<OSSFiles> todayEtags) {
        this.todayEtags = todayEtags;
    }

    public List<OSSFiles> getNextEtags() {
        return nextEtags;
    }

    public void setNextEtags(List<OSSFiles> nextEtags) {
        this.nextEtags = nextEtags;
    }
}
