/*
 * Mutable row holder: _ID mirrors the database _id key, and ID is the location's own number that
 * lookups match; crossedCount and crossedTime mirror the history table's extra columns.
 */
package com.dalrira.position.crossing.camouflage;

public class PositionInformation {

    public int _ID;
    public int ID;
    public String name;
    public String state;
    public String area;
    public String addr;
    public String GPS;
    public String WIFI;
    public String GSM;
    public String CDMA;
    public String imageUrls;
    public String title;
    public String content;

    public int crossedCount;
    public int crossedTime;
}
