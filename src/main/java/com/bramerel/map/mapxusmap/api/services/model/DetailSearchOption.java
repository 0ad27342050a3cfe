package com.bramerel.map.mapxusmap.api.services.model;

import java.util.List;

/**
 * Detail search by one id, or by a list of ids when no single id is set.
 */
public class DetailSearchOption {

    public String id;

    public List<String> ids;

    public DetailSearchOption id(String id) {
        this.id = id;
        return this;
    }
}
