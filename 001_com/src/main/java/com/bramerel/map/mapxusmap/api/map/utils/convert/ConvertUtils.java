/*
 * Copies a service-layer IndoorBuildingInfo into a new map-layer IndoorBuilding. Names, addresses,
 * type, venue, ground floor, bounding box and label centre are carried across field by field. The
 * floor list is expanded into parallel string arrays and a code-to-id map. A null input yields
 * null, while the floor list and label centre are dereferenced without checks.
 */
package com.bramerel.map.mapxusmap.api.map.utils.convert;

import com.bramerel.map.mapxusmap.api.map.model.IndoorBuilding;
import com.bramerel.map.mapxusmap.api.map.model.LatLng;
import com.bramerel.map.mapxusmap.api.services.model.building.Address;
import com.bramerel.map.mapxusmap.api.services.model.building.IndoorBuildingInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * 转换工具类
 * </p>
 */
public class ConvertUtils {

    /**
     * IndoorBuildingInfo 转化到 IndoorBuilding
     * @param info info         内部建筑信息
     * @return IndoorBuilding*/
    public static IndoorBuilding convertIndoorBuildingInfo2IndoorBuilding(IndoorBuildingInfo info) {
        // A null info produces a null building rather than an empty one, so callers must handle
        // null.
        if (info == null) {
            return null;
        }
        IndoorBuilding indoorBuilding = new IndoorBuilding();
        indoorBuilding.setBuildingId(info.getBuildingId());
        indoorBuilding.setBuildingName(info.getNameDefault());

        indoorBuilding.setNameCn(info.getNameCn());
        indoorBuilding.setNameEn(info.getNameEn());
        indoorBuilding.setNameZh(info.getNameZh());
        indoorBuilding.setNameJa(info.getNameJa());
        indoorBuilding.setNameKo(info.getNameKo());

        Address addressDefault = info.getAddressDefault();
        Address addressEn = info.getAddressEn();
        Address addressCn = info.getAddressCn();
        Address addressZh = info.getAddressZh();
        Address addressJa = info.getAddressJa();
        Address addressKo = info.getAddressKo();
        // Each localized address is set only when present, so a missing language leaves whatever
        // the new IndoorBuilding holds by default.
        if (addressDefault != null) {
            indoorBuilding.setAddrName(addressDefault);
        }
        if (addressEn != null) {
            indoorBuilding.setAddrNameEn(addressEn);
        }
        if (addressCn != null) {
            indoorBuilding.setAddrNameCn(addressCn);
        }
        if (addressZh != null) {
            indoorBuilding.setAddrNameZh(addressZh);
        }
        if (addressJa != null) {
            indoorBuilding.setAddrNameJa(addressJa);
        }
        if (addressKo != null) {
            indoorBuilding.setAddrNameKo(addressKo);
        }
        indoorBuilding.setBuildingType(info.getType());
        // The geometry type is always the fixed value "multipolygon", whatever the source data
        // says.
        indoorBuilding.setType("multipolygon");
        indoorBuilding.setVenueId(info.getVenueId());
        indoorBuilding.setGroundFloor(info.getGroundFloor());
        // Both arrays are sized to the floor count; an empty floor list gives empty arrays and an
        // empty map.
        String[] ordinals = new String[info.getFloors().size()];
        String[] floorNames = new String[info.getFloors().size()];
        Map floorNameIdMap = new HashMap<>();
        for (int i = 0; i < info.getFloors().size(); i++) {
            ordinals[i] = info.getFloors().get(i).getOrdinal() + "";
            // Floor names are filled in reverse while ordinals keep source order, e.g. floors with
            // codes A, B, C give ordinals in A, B, C order but floorNames [C, B, A]; the map is
            // keyed by code, so a repeated code keeps the id of the later floor.
            floorNames[floorNames.length - i - 1] = info.getFloors().get(i).getCode() + "";
            floorNameIdMap.put(info.getFloors().get(i).getCode(), info.getFloors().get(i).getId());
        }
        indoorBuilding.setFloorNameIdMap(floorNameIdMap);
        indoorBuilding.setFloorNames(floorNames);
        indoorBuilding.setOrdinals(ordinals);
        indoorBuilding.setBbox(info.getBbox());
        // The label centre's lat and lon are copied into a new LatLng, so a null label centre
        // throws here.
        indoorBuilding.setLabelCenter(
            new LatLng(info.getLabelCenter().getLat(), info.getLabelCenter().getLon()));
        return indoorBuilding;
    }

}
