/*
 * Stand-in for Baidu's location SDK (com.baidu.location): a fix made from an Android Location,
 * with the address that Android's Geocoder gives for it, where it gives one.
 */
package com.baidu.location;

import android.location.Address;
import android.location.Location;
import android.location.LocationManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkException = 63;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    private final Location location;
    private final Address address;

    BDLocation(Location location, Address address) {
        this.location = location;
        this.address = address;
    }

    /**
     * Android's coordinates are passed on unchanged, with none of the conversion into the
     * coordinate system Baidu's SDK reports in.
     */
    public double getLatitude() { return location.getLatitude(); }

    public double getLongitude() { return location.getLongitude(); }

    public int getLocType() {
        return LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? TypeGpsLocation : TypeNetWorkLocation;
    }

    public String getTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(location.getTime()));
    }

    public float getRadius() { return location.getAccuracy(); }

    public float getSpeed() { return location.getSpeed() * 3.6f; }

    public double getAltitude() { return location.getAltitude(); }

    public float getDirection() { return location.getBearing(); }

    public int getSatelliteNumber() {
        return location.getExtras() == null ? 0 : location.getExtras().getInt("satellites");
    }

    /** The whole address line, or "" where the Geocoder knows none. */
    public String getAddrStr() {
        return address == null || address.getMaxAddressLineIndex() < 0 ? "" : address.getAddressLine(0);
    }

    /** A short description of the place (its feature name), or "". */
    public String getLocationDescribe() {
        return address == null || address.getFeatureName() == null ? "" : address.getFeatureName();
    }

    public String getCountry() { return address == null ? null : address.getCountryName(); }

    public String getCountryCode() { return address == null ? null : address.getCountryCode(); }

    public String getCity() { return address == null ? null : address.getLocality(); }

    /**
     * Returns the Geocoder's postal code, unlike Baidu's SDK, whose city code is Baidu's own
     * numbering of cities.
     */
    public String getCityCode() { return address == null ? null : address.getPostalCode(); }

    public String getDistrict() { return address == null ? null : address.getSubLocality(); }

    public String getStreet() { return address == null ? null : address.getThoroughfare(); }

    public String getStreetNumber() { return address == null ? null : address.getSubThoroughfare(); }

    public String getPoiList() { return null; }

    public String getBuildingID() { return null; }

    public String getBuildingName() { return null; }

    public String getFloor() { return null; }

    public String getOperators() { return null; }
}
