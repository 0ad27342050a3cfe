/*
 * Carries the status, error kind and message that search results share, and writes them to a
 * Parcel; the Parcel constructor must read them back in the same order.
 */
package com.bramerel.map.mapxusmap.api.services.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base of every search result: status 0 on success, otherwise the error code with its ERRORNO.
 */
public class SearchResult implements Parcelable {

    public int status;

    public ERRORNO error;

    public String errorMessage;

    public SearchResult() {
    }

    protected SearchResult(Parcel in) {
        status = in.readInt();
        // The error crosses the Parcel as its ordinal, with -1 meaning null, so both sides rely on
        // ERRORNO keeping its constant order.
        int errorIndex = in.readInt();
        error = errorIndex < 0 ? null : ERRORNO.values()[errorIndex];
        errorMessage = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(status);
        dest.writeInt(error == null ? -1 : error.ordinal());
        dest.writeString(errorMessage);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public enum ERRORNO {
        RESULT_NOT_FOUND,
        NETWORK_TIME_OUT,
        NETWORK_ERROR,
        SEARCH_OPTION_ERROR
    }
}
