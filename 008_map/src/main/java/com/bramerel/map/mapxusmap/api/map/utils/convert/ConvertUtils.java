/*
 * Converts a service-layer building record into the map's IndoorBuilding model. It copies the id,
 * type, venue id and ground floor, picks per-locale names and street addresses out of locale-keyed
 * maps, and rebuilds the floor data as string arrays plus a code-to-id map. A null input yields
 * null. The name map, address map, floors array and label center are dereferenced without checks,
 * so they must be non-null.
 */
package com.bramerel.map.mapxusmap.api.map.utils.convert;

import com.bramerel.map.mapxusmap.api.map.model.IndoorBuilding;
import com.bramerel.map.mapxusmap.api.map.model.LatLng;
import com.bramerel.map.mapxusmap.api.services.model.building.Address;
import com.bramerel.map.mapxusmap.api.services.model.building.IndoorBuildingInfo;

import java.util.HashMap;

public class ConvertUtils {


    public static IndoorBuilding convertIndoorBuildingInfo2IndoorBuilding(IndoorBuildingInfo indoorBuildingInfo) {
        if (indoorBuildingInfo == null) {
            return null;
        }
        IndoorBuilding indoorBuilding = new IndoorBuilding();
        indoorBuilding.setBuildingId(indoorBuildingInfo.getBuildingId());
        // Each name is looked up by locale key, and a key that is absent gives null, so the
        // matching name field is set to null.
        indoorBuilding.setBuildingName(indoorBuildingInfo.getName().get("default"));
        indoorBuilding.setNameCn(indoorBuildingInfo.getName().get("zh-Hans"));
        indoorBuilding.setNameEn(indoorBuildingInfo.getName().get("en"));
        indoorBuilding.setNameZh(indoorBuildingInfo.getName().get("zh-Hant"));
        indoorBuilding.setNameJa(indoorBuildingInfo.getName().get("ja"));
        indoorBuilding.setNameKo(indoorBuildingInfo.getName().get("ko"));

        Address defaultAddresInfo = indoorBuildingInfo.getAddress().get("default"); //default address
        Address enAddresInfo = indoorBuildingInfo.getAddress().get("en"); //en address
        Address zhsAddresInfo = indoorBuildingInfo.getAddress().get("zh-Hans"); //zh-hans address
        Address zhtAddresInfo = indoorBuildingInfo.getAddress().get("zh-Hant"); //zh-hant address
        Address jaAddresInfo = indoorBuildingInfo.getAddress().get("ja"); //ja address
        Address koAddresInfo = indoorBuildingInfo.getAddress().get("ko"); //ko address

        // Address entries are optional: only a present entry sets its street, otherwise that
        // address field keeps the value IndoorBuilding starts with.
        if (defaultAddresInfo != null) {
            indoorBuilding.setAddrName(defaultAddresInfo.getStreet());
        }
        if (enAddresInfo != null) {
            indoorBuilding.setAddrNameEn(enAddresInfo.getStreet());
        }
        if (zhsAddresInfo != null) {
            indoorBuilding.setAddrNameCn(zhsAddresInfo.getStreet());
        }
        if (zhtAddresInfo != null) {
            indoorBuilding.setAddrNameZh(zhtAddresInfo.getStreet());
        }
        if (jaAddresInfo != null) {
            indoorBuilding.setAddrNameJa(jaAddresInfo.getStreet());
        }
        if (koAddresInfo != null) {
            indoorBuilding.setAddrNameKo(koAddresInfo.getStreet());
        }


        indoorBuilding.setType(indoorBuildingInfo.getType());
        indoorBuilding.setVenueId(indoorBuildingInfo.getVenueId());
        indoorBuilding.setGroundFloor(indoorBuildingInfo.getGroundFloor());


        // Both arrays are sized to the floor count, so a building with no floors ends up with
        // empty arrays and an empty map.
        String[] ordinals = new String[indoorBuildingInfo.getFloors().length];
        String[] floorNames = new String[indoorBuildingInfo.getFloors().length];


        HashMap<String, String> floorNameIdMap = new HashMap<>();
        for (int i = 0; i < indoorBuildingInfo.getFloors().length; i++) {

            // Ordinals keep input order while floor names are mirrored: with three floors, i=0
            // writes floorNames[2] and i=2 writes floorNames[0]; a sequence of 2 becomes the text
            // "2".
            ordinals[i] = indoorBuildingInfo.getFloors()[i].getSequence() + "";
            // floor names are stored in reverse order
            floorNames[floorNames.length - i -
                    1] = indoorBuildingInfo.getFloors()[i].getCode() + "";
            // Codes are keys here, so when two floors share a code the later floor's id replaces
            // the earlier one. A null code stays a null key here but becomes the text "null" in
            // floorNames through the concatenation above.
            floorNameIdMap.put(indoorBuildingInfo.getFloors()[i].getCode(), indoorBuildingInfo.getFloors()[i].getId());

        }

        indoorBuilding.setFloorNameIdMap(floorNameIdMap);

        indoorBuilding.setFloorNames(floorNames);
        indoorBuilding.setOrdinals(ordinals);
        indoorBuilding.setBbox(indoorBuildingInfo.getBbox());
        // The service-layer label center is copied into the map-layer LatLng, with getLat passed
        // as the first argument and getLon as the second.
        indoorBuilding.setLabelCenter(new LatLng(indoorBuildingInfo.getLabelCenter().getLat(), indoorBuildingInfo.getLabelCenter().getLon()));
        return indoorBuilding;

    }
}
