/*
 * Splits a planned walking path into paragraphs, one per consecutive run of instructions on the
 * same building floor or outdoors, and records their keys in route order. The constructor stores
 * the start and end points and runs dualWithPath once, which fills a key list and a
 * key-to-Paragraph map together. Each paragraph's start type comes from the previous paragraph's
 * end type, and vertical-movement instructions such as elevators or stairs set its end type, so
 * neighbouring paragraphs describe the same transition from both sides.
 */
package com.bramerel.map.mapxusmap.overlay.route;

import android.text.TextUtils;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.bramerel.map.mapxusmap.api.services.model.IndoorLatLng;
import com.bramerel.map.mapxusmap.api.services.model.planning.InstructionDto;
import com.bramerel.map.mapxusmap.api.services.model.planning.PathDto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import static com.bramerel.map.mapxusmap.overlay.WalkRouteOverlayConstants.SIGN_DOWNSTAIRS;
import static com.bramerel.map.mapxusmap.overlay.WalkRouteOverlayConstants.SIGN_UPSTAIRS;

public class PainterPathDto {
    private IndoorLatLng startPoint, endPoint;
    /**
     * Paragraph keys in route order; each entry here also exists as a key in mutableParagraphs.
     */
    private List<String> mutableKeys;
    private HashMap<String, Paragraph> mutableParagraphs;

    public PainterPathDto(PathDto pathDto, IndoorLatLng startPoint, IndoorLatLng endPoint) {
        this.startPoint = startPoint;
        this.endPoint = endPoint;
        mutableKeys = new ArrayList<>();
        mutableParagraphs = new HashMap<>();
        dualWithPath(pathDto);
    }

    /**
     * 将path处理成多段线段信息
     */
    private void dualWithPath(PathDto pathDto) {
        // Clearing first makes the method rebuild from scratch instead of appending to earlier
        // results.
        mutableKeys.clear();
        mutableParagraphs.clear();

        Paragraph paragraph = null;
        // Unsuffixed key of each paragraph, in the same order as mutableKeys.
        List<String> baseKeys = new ArrayList<>();
        // Each coordinate is stored as [longitude, latitude], which is why LatLng is built from
        // index 1 then index 0.
        double[][] coordinates = pathDto.getPoints().getCoordinates();
        for (InstructionDto dto :
                pathDto.getInstructions()) {

            // The empty string stands for "no paragraph yet", so the first instruction always
            // opens a new paragraph.
            String lastKey = mutableKeys.isEmpty() ? "" :
                    mutableKeys.get(mutableKeys.size()-1);
            // Instructions missing either building id or floor all share the key "outdoor";
            // otherwise the key is building and floor joined by a hyphen, such as "b-L1".
            String baseKey = (TextUtils.isEmpty(dto.getBuildingId())
                    || TextUtils.isEmpty(dto.getFloor()) ?
                    "outdoor" : String.format("%s-%s", dto.getBuildingId(), dto.getFloor()));
            String buildingKey;

            // The current paragraph continues while the last paragraph's unsuffixed key equals
            // this instruction's key, which also covers suffixed keys like "b-L11".
            if (!baseKeys.isEmpty() && baseKeys.get(baseKeys.size()-1).equals(baseKey)) {
                buildingKey = lastKey;
            }else {
                // A floor revisited after leaving it gets a numeric suffix equal to how many times
                // its base key already appears: b-L1, b-L2, b-L1 yields keys "b-L1", "b-L2",
                // "b-L11", keeping map entries distinct.
                int index = 0;
                for (String s: baseKeys) {
                    if (s.equals(baseKey)) {
                        index++;
                    }
                }
                buildingKey = baseKey + (index == 0? "" : index);
            }

            if (!lastKey.equals(buildingKey)) {
                Paragraph lastParagraph = mutableParagraphs.get(lastKey);
                // 如果当前指令的建筑物和楼层编号与上次的指令不一致
                paragraph = new Paragraph().setBuildingId(dto.getBuildingId())
                        .setFloor(dto.getFloor()).setFloorId(dto.getFloorId()).setKey(buildingKey);
                // The new paragraph starts where the previous one ended, e.g. ElevatorUp, or with
                // StartEndPoint when it is the first.
                paragraph.setStartPointType(lastParagraph != null ? lastParagraph.
                        getEndPointType() : ParagraphTurningType.StartEndPoint);
                // A building-gate instruction with sign 0 marks both sides of the boundary as
                // BuildingGate, overriding the inherited start type.
                if (dto.getSign() == 0 && dto.getType() != null && dto.getType().equals("gate_building")) {
                    paragraph.setStartPointType(ParagraphTurningType.BuildingGate);
                    if (lastParagraph != null) {
                        lastParagraph.setEndPointType(ParagraphTurningType.BuildingGate);
                    }
                }
                mutableParagraphs.put(paragraph.getKey(), paragraph);
                mutableKeys.add(buildingKey);
                baseKeys.add(baseKey);
            }

            // 电梯扶梯坡道等点跟正常的Polyline点分开处理
            if (paragraph != null && dto.getSign() == SIGN_DOWNSTAIRS || dto.getSign() == SIGN_UPSTAIRS) {
                if (dto.getType().equals("elevator") && dto.getSign() == SIGN_UPSTAIRS) {
                    // 电梯上
                    paragraph.setEndPointType(ParagraphTurningType.ElevatorUp);
                }else if (dto.getType().equals("elevator") && dto.getSign() == SIGN_DOWNSTAIRS) {
                    // 电梯下
                    paragraph.setEndPointType(ParagraphTurningType.ElevatorDown);
                }else if (dto.getType().equals("escalator") && dto.getSign() == SIGN_UPSTAIRS) {
                    // 扶梯上
                    paragraph.setEndPointType(ParagraphTurningType.EscalatorUp);
                }else if (dto.getType().equals("escalator") && dto.getSign() == SIGN_DOWNSTAIRS) {
                    // 扶梯下
                    paragraph.setEndPointType(ParagraphTurningType.EscalatorDown);
                }else if (dto.getType().equals("ramp") && dto.getSign() == SIGN_UPSTAIRS) {
                    // 坡道上
                    paragraph.setEndPointType(ParagraphTurningType.RampUp);
                }else if (dto.getType().equals("ramp") && dto.getSign() == SIGN_DOWNSTAIRS) {
                    // 坡道下
                    paragraph.setEndPointType(ParagraphTurningType.RampDown);
                }else if (dto.getType().equals("stairs") && dto.getSign() == SIGN_UPSTAIRS) {
                    // 楼梯上
                    paragraph.setEndPointType(ParagraphTurningType.StairsUp);
                }else if (dto.getType().equals("stairs") && dto.getSign() == SIGN_DOWNSTAIRS) {
                    // 楼梯下
                    paragraph.setEndPointType(ParagraphTurningType.StairsDown);
                }
                // Only the first point of the transition's interval is kept, and only when the
                // paragraph has no points yet, so it still has a location to draw.
                if (paragraph.getPoints().isEmpty()) {
                    int index = dto.getInterval()[0];
                    LatLng latLng = new LatLng(coordinates[index][1], coordinates[index][0]);
                    paragraph.getPoints().add(latLng);
                }
            } else {
                // The interval is inclusive at both ends, so s=3, e=5 adds three points.
                int s = dto.getInterval()[0], e = dto.getInterval()[1];
                List<LatLng> latLngs = new ArrayList<>();
                for (int i = s; i <= e; i++) {
                    latLngs.add(new LatLng(coordinates[i][1], coordinates[i][0]));
                }
                paragraph.getPoints().addAll(latLngs);
            }
        }
    }

    /**
     * path的起始点
     */
    public IndoorLatLng getStartPoint() {
        return startPoint;
    }

    public IndoorLatLng getEndPoint() {
        return endPoint;
    }

    /**
     * 按顺序返回 PathDto 中各段多段线的 Key
     */
    public List<String> getKeys() {
        // Returns the live list, so changes made by the caller alter this object's state.
        return mutableKeys;
    }

    /** 各段多段线的 Key 对应的数据的类： Paragraph **/
    public HashMap<String, Paragraph> getParagraphs() {
        return mutableParagraphs;
    }
}
