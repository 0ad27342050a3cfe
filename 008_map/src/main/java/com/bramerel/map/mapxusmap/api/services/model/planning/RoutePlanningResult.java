/*
 * Wraps a planning reply (RouteResponseDto) together with the origin and destination points it was
 * planned between. It builds on the error and status fields inherited from SearchResult. Parceling
 * is layered: the superclass writes and reads its part first, then this class adds the response,
 * the from point and the to point, in that order.
 */
package com.bramerel.map.mapxusmap.api.services.model.planning;

import android.os.Parcel;
import android.os.Parcelable;

import com.bramerel.map.mapxusmap.api.services.model.SearchResult;

public class RoutePlanningResult extends SearchResult implements Parcelable {

    private RouteResponseDto routeResponseDto;

    private RoutePlanningPoint fromPoint;
    private RoutePlanningPoint toPoint;

    public RoutePlanningResult() {
    }

    public RoutePlanningResult(Parcel in) {
        // super(in) must consume exactly what super.writeToParcel wrote, or the three reads below
        // start at the wrong position.
        super(in);
        // readParcelable returns null where writeParcelable wrote null, so a result without a
        // response still round-trips.
        this.routeResponseDto = in.readParcelable(RouteResponseDto.class.getClassLoader());
        this.fromPoint = in.readParcelable(RoutePlanningPoint.class.getClassLoader());
        this.toPoint = in.readParcelable(RoutePlanningPoint.class.getClassLoader());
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
        // error and status come from SearchResult. Nested objects are printed through their own
        // toString.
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
        // Must come before the subclass fields to mirror the order in the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.routeResponseDto, flags);
        dest.writeParcelable(this.fromPoint, flags);
        dest.writeParcelable(this.toPoint, flags);
    }

    public static final Parcelable.Creator<RoutePlanningResult> CREATOR = new Parcelable.Creator<RoutePlanningResult>() {
        @Override
        public RoutePlanningResult createFromParcel(Parcel source) {return new RoutePlanningResult(source);}

        @Override
        public RoutePlanningResult[] newArray(int size) {return new RoutePlanningResult[size];}
    };
}
