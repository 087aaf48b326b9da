// Part of the stand-in for the AMap SDK's search services (no such class in the SDK): the places that
// GeocodeSearch and Inputtips answer from, read once from the class-path data file amap_gazetteer.txt
// (stubs/data/amap_gazetteer.txt: one place a line, name|province|city|district|township|lat|lon).
package com.amap.api.services.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public final class Gazetteer {
    public static final class Place {
        public final String name, province, city, district, township;
        public final LatLonPoint point;

        Place(String[] f) {
            name = f[0];
            province = f[1];
            city = f[2];
            district = f[3];
            township = f[4];
            point = new LatLonPoint(Double.parseDouble(f[5]), Double.parseDouble(f[6]));
        }
    }

    private static List<Place> sPlaces;

    private Gazetteer() {
    }

    public static synchronized List<Place> places() {
        if (sPlaces == null) {
            InputStream in = Gazetteer.class.getClassLoader().getResourceAsStream("amap_gazetteer.txt");
            if (in == null) {
                throw new IllegalStateException("amap_gazetteer.txt is not on the class path");
            }
            List<Place> places = new ArrayList<Place>();
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.trim().length() > 0 && !line.startsWith("#")) {
                        places.add(new Place(line.split("\\|", -1)));
                    }
                }
                reader.close();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            sPlaces = places;
        }
        return sPlaces;
    }

    /** Great-circle distance in metres. */
    public static double distance(LatLonPoint a, LatLonPoint b) {
        double lat1 = Math.toRadians(a.getLatitude()), lat2 = Math.toRadians(b.getLatitude());
        double dLat = lat2 - lat1, dLon = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371000.0 * Math.asin(Math.sqrt(h));
    }
}
