/*
 * Holds a photo's EXIF values in public fields and moves them between memory and a JPEG file
 * through Android's ExifInterface. initFromLocation seeds a new instance with the current date,
 * fixed make and model strings and, when a Location is given, GPS rationals and hemisphere letters
 * built by toDmsString. readExifAttributes overwrites the fields from an existing file.
 * writeExifAttributes copies make, model and the four GPS position tags back into a file.
 * lookupAddress is a separate reverse-geocoding helper, and callers can keep its result with
 * setAddress.
 */
package com.drabenia.pann.editor.photobox.util;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.media.ExifInterface;

import com.drabenia.pann.common.util.Logger;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ExifMetadata {

    /**
     * Signed decimal degrees, negative for south or west; null when no position is known.
     */
    public Double latitude = null;
    public Double longitude = null;

    // GPS
    public String gpsDateStamp = null;
    /**
     * An EXIF rational string such as "10/1,15/1,0.0/1000". It carries no sign; the hemisphere is
     * stored in gpsLatitudeRef.
     */
    public String gpsLatitude = null;
    public String gpsLatitudeRef = null;
    public String gpsLongitude = null;
    public String gpsLongitudeRef = null;
    public String gpsProcessingMethod = null;
    public String gpsTimeStamp = null;

    // TIFF Tag
    public String dateTime = null;
    public String flash = null;
    public String focalLength = null;
    public String make = null;
    public String model = null;
    /**
     * Primitive ints, so they cannot show that a tag was absent; readExifAttributes substitutes 0
     * and 1 when the tag is missing.
     */
    public int whiteBalance;
    public int orientation;

    /**
     * Set only through setAddress; neither reading nor writing EXIF touches it.
     */
    private Address address = null;

    public ExifMetadata(Location location) {
        initFromLocation(location);
    }

    public Address getAddress() {
        return this.address;
    }

    public Double getLatitude() {
        return this.latitude;
    }

    public Double getLongitude() {
        return this.longitude;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    /**
     * Only six fields are written, and each only when non-null, so a null field leaves the file's
     * existing tag in place. Date, flash, focal length, white balance, orientation and the GPS
     * date, time and method are never written.
     */
    public void writeExifAttributes(String filepath) {
        if (filepath == null) {
            return;
        }

        ExifInterface exif = null;

        File file = new File(filepath);
        // ExifInterface gets the absolute form of the path; a relative path is resolved against
        // the process working directory.
        filepath = file.getAbsolutePath();

        try {
            exif = new ExifInterface(filepath);

            if (this.make != null) {
                exif.setAttribute(ExifInterface.TAG_MAKE, this.make);
            }

            if (this.model != null) {
                exif.setAttribute(ExifInterface.TAG_MODEL, this.model);
            }

            if (this.gpsLatitude != null) {
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, this.gpsLatitude);
            }

            if (this.gpsLongitude != null) {
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, this.gpsLongitude);
            }

            if (this.gpsLatitudeRef != null) {
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, this.gpsLatitudeRef);
            }

            if (this.gpsLongitudeRef != null) {
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, this.gpsLongitudeRef);
            }

            // saveAttributes rewrites the file on disk. An IOException here or while opening the
            // file is only printed, so the caller cannot tell whether the tags were saved.
            exif.saveAttributes();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void readExifAttributes(String filepath) {
        if (filepath == null) {
            return;
        }

        File file = new File(filepath);
        ExifInterface exif = null;

        try {
            // If the file cannot be opened, the constructor throws before any field is assigned,
            // so every field keeps its previous value.
            exif = new ExifInterface(file.getAbsolutePath());

            // TIFF tag
            this.dateTime = exif.getAttribute(ExifInterface.TAG_DATETIME);
            this.flash = exif.getAttribute(ExifInterface.TAG_FLASH);
            this.focalLength = exif.getAttribute(ExifInterface.TAG_FOCAL_LENGTH);
            this.make = exif.getAttribute(ExifInterface.TAG_MAKE);
            this.model = exif.getAttribute(ExifInterface.TAG_MODEL);
            this.whiteBalance = exif.getAttributeInt(ExifInterface.TAG_WHITE_BALANCE, 0);
            // Missing tags give 0 for white balance and 1 for orientation instead of throwing.
            this.orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);

            // GPS tag
            this.gpsDateStamp = exif.getAttribute(ExifInterface.TAG_GPS_DATESTAMP);

            this.gpsLatitude = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
            this.gpsLatitudeRef = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);

            this.gpsLongitude = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
            this.gpsLongitudeRef = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);

            this.gpsTimeStamp = exif.getAttribute(ExifInterface.TAG_GPS_TIMESTAMP);
            this.gpsProcessingMethod = exif.getAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD);

            float[] latLong = new float[2];
            // getLatLong fills latLong with signed decimal degrees. It returns false when the GPS
            // tags are absent or cannot be parsed, and then latitude and longitude are cleared.
            boolean exifLatLong = exif.getLatLong(latLong);
            if (exifLatLong) {
                this.latitude = (double) latLong[0];
                this.longitude = (double) latLong[1];
            } else {
                this.latitude = null;
                this.longitude = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public ExifMetadata() {
        initFromLocation((Location)null);
    }

    private void initFromLocation(Location location) {
        // A date-only string in the default locale's format, not the colon-separated EXIF
        // date-time layout.
        this.dateTime = DateFormat.getDateInstance().format(new Date());
        this.flash = null;
        this.focalLength = null;
        this.make = "SK Communication";
        this.model = "vertical";
        this.whiteBalance = 0;
        this.orientation = 1;

        this.gpsDateStamp = null;
        this.gpsLatitude = null;
        this.gpsLatitudeRef = null;
        this.gpsLongitude = null;
        this.gpsLongitudeRef = null;
        this.gpsProcessingMethod = null;
        this.gpsTimeStamp = null;

        this.latitude = null;
        this.longitude = null;
        // With no location, every GPS field and both decimal coordinates stay null.
        if (location == null) return;

        try
        {
            // GPS LATITUDE
            this.gpsLatitude = toDmsString(Math.abs(location.getLatitude()));
            // GPS LONGITUDE
            this.gpsLongitude = toDmsString(Math.abs(location.getLongitude()));
            // GPS LATITUDE REF
            this.gpsLatitudeRef = location.getLatitude() < 0 ? "S" : "N";
            // GPS LONGITUDE REF
            this.gpsLongitudeRef = location.getLongitude() < 0 ? "W" : "E";

            // Reached only if the conversions above did not throw; any exception clears both
            // decimal coordinates.
            this.latitude = location.getLatitude();
            this.longitude = location.getLongitude();
        }
        catch (Exception e) { this.latitude = null; this.longitude = null; }
    }

    // Formats a coordinate as EXIF degrees/minutes/seconds rationals.
    public static String toDmsString(double coordinate) {
        // NaN fails every comparison, so it needs its own isNaN test; the range bounds reject
        // infinities.
        if (coordinate < -180 || coordinate > 180 || Double.isNaN(coordinate)) {
            throw new IllegalArgumentException("coordinate=" + coordinate);
        }
        StringBuilder sb = new StringBuilder();
        if (coordinate < 0) {
            sb.append('-');
            coordinate = -coordinate;
        }

        // Worked example for 10.2525: degrees are 10; 0.2525 × 60 = 15.15 gives 15 minutes; 0.15 ×
        // 60000 ≈ 9000 gives seconds in thousandths. The result is about "10/1,15/1,9000.0/1000",
        // and floating-point rounding can add extra digits.
        int degrees = (int) Math.floor(coordinate);
        sb.append(degrees);
        sb.append("/1,");
        coordinate -= degrees;
        coordinate *= 60.0;
        int minutes = (int) Math.floor(coordinate);
        sb.append(minutes);
        sb.append("/1,");
        coordinate -= minutes;
        coordinate *= 60000.0;
        // The seconds numerator is appended as a double, so it always has a decimal point and may
        // carry many fractional digits.
        sb.append(coordinate);
        sb.append("/1000");
        return sb.toString();
    }

    public static Address lookupAddress(Context context, double latitude, double longitude) {
        // A coordinate of exactly zero on either axis counts as no position; the method returns
        // null without calling the Geocoder.
        if (latitude == 0 || longitude == 0) return null;

        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        criteria.setPowerRequirement(Criteria.POWER_LOW);
        criteria.setAltitudeRequired(false);
        criteria.setBearingRequired(false);
        criteria.setSpeedRequired(false);
        criteria.setCostAllowed(true);
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());

        try {
            // Asks for at most one result. getFromLocation blocks until the geocoding backend
            // answers.
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude,
                    // get just a single address.
                    1);

            // The joined string is built only for the verbose log below; null parts show up as the
            // text "null".
            StringBuilder address = new StringBuilder();

            Logger.debug("latitude : " + latitude);
            Logger.debug("longitude : " + longitude);

            if (addresses.size() > 0) {
                Address addr = addresses.get(0);

                address.append(addr.getCountryName()).append(", ");
                address.append(addr.getPostalCode()).append(", ");
                address.append(addr.getLocality()).append(", ");
                address.append(addr.getThoroughfare()).append(", ");
                address.append(addr.getFeatureName());

                Logger.info("latitude : " + latitude);
                Logger.info("longitude : " + longitude);
                Logger.verbose("address : " + address.toString());

                // Returns the first Address object itself, not the formatted string.
                return addr;
            }
            else {
                return null;
            }
        } catch (IOException e) {
            // Geocoder failed to find an address at the specified latitude and longitude.
            e.printStackTrace();
            return null;
        }
    }

}
