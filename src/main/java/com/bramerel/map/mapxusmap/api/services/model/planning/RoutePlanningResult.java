/*
 * Wraps a route planning response together with the start and end points it was planned between,
 * on top of the error and status inherited from SearchResult. The route data itself sits in
 * RouteResponseDto, which holds the paths. Parceling writes the superclass part first, then the
 * response, the from point and the to point, and the Parcel constructor reads them back in that
 * same order; each object goes through writeParcelable, so any of them may be null.
 */
package com.bramerel.map.mapxusmap.api.services.model.planning;

import android.os.Parcel;
import android.os.Parcelable;

import com.bramerel.map.mapxusmap.api.services.model.SearchResult;

/**
 * This class represents the result of planning route.
 */
public class RoutePlanningResult extends SearchResult implements Parcelable {
    private RouteResponseDto routeResponseDto;
    private RoutePlanningPoint fromPoint;
    private RoutePlanningPoint toPoint;

    public RoutePlanningResult() {
    }

    /**
     * Used by CREATOR; super(in) consumes the superclass fields before the three objects below are
     * read.
     */
    public RoutePlanningResult(Parcel in) {
        super(in);
        routeResponseDto = in.readParcelable(RouteResponseDto.class.getClassLoader());
        // fromPoint and toPoint have the same type and class loader, so only their order in the
        // parcel keeps them apart; swapping the reads or writes would exchange start and end
        // without any error.
        fromPoint = in.readParcelable(RoutePlanningPoint.class.getClassLoader());
        toPoint = in.readParcelable(RoutePlanningPoint.class.getClassLoader());
    }

    public RouteResponseDto getRouteResponseDto() {
        return routeResponseDto;
    }

    public void setRouteResponseDto(RouteResponseDto routeResponseDto) {
        this.routeResponseDto = routeResponseDto;
    }

    public RoutePlanningPoint getFromPoint() {
        return fromPoint;
    }

    public void setFromPoint(RoutePlanningPoint fromPoint) {
        this.fromPoint = fromPoint;
    }

    public RoutePlanningPoint getToPoint() {
        return toPoint;
    }

    public void setToPoint(RoutePlanningPoint toPoint) {
        this.toPoint = toPoint;
    }

    @Override
    public String toString() {
        return "RoutePlanningResult{" +
                "routeResponseDto=" + routeResponseDto +
                ", fromPoint=" + fromPoint +
                ", toPoint=" + toPoint +
                ", error=" + error +
                ", status=" + status +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Superclass data goes first to match super(in) in the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.routeResponseDto, flags);
        dest.writeParcelable(this.fromPoint, flags);
        dest.writeParcelable(this.toPoint, flags);
    }

    public static final Creator<RoutePlanningResult> CREATOR = new Creator<RoutePlanningResult>() {
        @Override
        public RoutePlanningResult createFromParcel(Parcel source) {
            return new RoutePlanningResult(source);
        }

        @Override
        public RoutePlanningResult[] newArray(int size) {
            return new RoutePlanningResult[size];
        }
    };
}
