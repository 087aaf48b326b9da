/*
 * Plain holder for a location's ID, image reference, title and text.
 */
package com.dalrira.position.crossing.camouflage;

public class LocationDetail {
    public int ID;
    public String imageUrls;
    public String title;
    public String content;
}
