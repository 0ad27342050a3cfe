/*
 * Carries a route-planning outcome as the inherited SearchResult fields plus one RouteResponseDto,
 * and implements Parcelable so Android can write it to a Parcel and rebuild it.
 */
package com.bramerel.services.model.planning;

import android.os.Parcel;
import android.os.Parcelable;

import com.bramerel.services.model.SearchResult;

public class RoutePlanningResult   extends SearchResult implements Parcelable {

    private RouteResponseDto routeResponseDto;

    public RouteResponseDto getRouteResponseDto() {
        return routeResponseDto;
    }

    public void setRouteResponseDto(RouteResponseDto routeResponseDto) {
        this.routeResponseDto = routeResponseDto;
    }

    @Override
    public String toString() {
        return "RoutePlanningResult{" +
                "routeResponseDto=" + routeResponseDto +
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
        // The superclass fields go first, and the Parcel constructor reads them back via super(in)
        // before the DTO, so the write and read orders must stay matched.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.routeResponseDto, flags);
    }

    public RoutePlanningResult() {
    }

    protected RoutePlanningResult(Parcel in) {
        super(in);
        // The DTO class's loader lets the Parcel build a RouteResponseDto; a null written by
        // writeParcelable reads back as null.
        this.routeResponseDto = in.readParcelable(RouteResponseDto.class.getClassLoader());
    }

    /**
     * Android finds this static CREATOR field to rebuild instances, and it hands each Parcel to
     * the protected constructor.
     */
    public static final Parcelable.Creator<RoutePlanningResult> CREATOR = new Parcelable.Creator<RoutePlanningResult>() {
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
