package com.bramerel.map.mapxusmap.api.services.model.planning;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * The request parameter of the route planning service
 */
public class RoutePlanningQueryRequest implements Parcelable {
    private List<RoutePlanningPoint> points = new ArrayList<>();
    private String locale = "en";
    private String vehicle = "foot";

    public RoutePlanningQueryRequest() {
    }

    /**
     * Builds a two-point route with the default locale "en" and vehicle "foot".
     */
    public RoutePlanningQueryRequest(@NonNull RoutePlanningPoint startPoint, @NonNull RoutePlanningPoint endPoint) {
        this.points.add(startPoint);
        this.points.add(endPoint);
    }

    /**
     * Points are ordered as the start, then every pass point in list order, then the end. For
     * example, start A, passes [B, C] and end D give [A, B, C, D].
     */
    public RoutePlanningQueryRequest(@NonNull RoutePlanningPoint startPoint, @NonNull RoutePlanningPoint endPoint,
                                     @NonNull List<RoutePlanningPoint> passPoint, @NonNull String vehicle, @NonNull String locale) {
        this.points.add(startPoint);
        this.points.addAll(passPoint);
        this.points.add(endPoint);
        this.locale = locale;
        this.vehicle = vehicle;
    }

    /**
     * Keeps the caller's list itself, not a copy, so later changes to that list also change this
     * request.
     */
    public RoutePlanningQueryRequest(@NonNull List<RoutePlanningPoint> points) {
        this.points = points;
    }

    public RoutePlanningQueryRequest(@NonNull List<RoutePlanningPoint> points, @NonNull String vehicle, @NonNull String locale) {
        this.points = points;
        this.locale = locale;
        this.vehicle = vehicle;
    }

    /**
     * Reads points, locale and vehicle in the order writeToParcel writes them. A null list written
     * to the parcel reads back as null.
     */
    public RoutePlanningQueryRequest(Parcel in) {
        points = in.createTypedArrayList(RoutePlanningPoint.CREATOR);
        locale = in.readString();
        vehicle = in.readString();
    }

    /**
     * The getter method to get routes with a list of points
     *
     * @return the route points to searched
     */
    public List<RoutePlanningPoint> getPoints() {
        return points;
    }

    /**
     * The setter method to set a list of points
     *
     * @param points The route points to search
     */
    public void setPoints(@NonNull List<RoutePlanningPoint> points) {
        this.points = points;
    }

    /**
     * The getter method to get current language
     *
     * @return current language
     */
    @NonNull
    public String getLocale() {
        return locale;
    }

    /**
     * The setter method to set current language
     *
     * @param locale current language
     */
    public void setLocale(@NonNull String locale) {
        this.locale = locale;
    }

    /**
     * The getter method to get route planning vehicle
     *
     * @return vehicle to go along the planning route
     */
    @NonNull
    public String getVehicle() {
        return vehicle;
    }

    /**
     * The setter method to set route planning vehicle
     *
     * @param vehicle vehicle to go along the planning route
     */
    public void setVehicle(@NonNull String vehicle) {
        this.vehicle = vehicle;
    }

    /**
     * check if the parameters are legal
     *
     * @return legitimacy of parameters
     */
    public boolean validate() {
        // A request is valid only with at least one point and a non-empty vehicle and locale.
        // TextUtils.isEmpty treats null and "" alike. The point count beyond one and the contents
        // of the points are not checked.
        if (points.isEmpty() || TextUtils.isEmpty(vehicle) || TextUtils.isEmpty(locale)) {
            return false;
        }

        return true;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.points);
        dest.writeString(this.locale);
        dest.writeString(this.vehicle);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RoutePlanningQueryRequest> CREATOR = new Creator<RoutePlanningQueryRequest>() {
        @Override
        public RoutePlanningQueryRequest createFromParcel(Parcel source) {
            return new RoutePlanningQueryRequest(source);
        }

        @Override
        public RoutePlanningQueryRequest[] newArray(int size) {
            return new RoutePlanningQueryRequest[size];
        }
    };
}
