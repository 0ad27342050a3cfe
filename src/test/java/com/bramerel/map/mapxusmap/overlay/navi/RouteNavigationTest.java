/*
 * Robolectric tests of route snapping and shortening on a fixed two-floor path. path parses the
 * route JSON and adds its indoor end points; at builds a fix in b1 whose floor has code floor and
 * id floor + "-id". RouteAdsorber projects a fix onto the nearest route segment of the fix's own
 * floor and keeps its last result when the fix drifts too far. RouteShortener cuts off the part of
 * the route already walked and passes the new PathDto to its listener.
 */
package com.bramerel.map.mapxusmap.overlay.navi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.bramerel.map.mapxusmap.api.services.model.IndoorLatLng;
import com.bramerel.map.mapxusmap.api.services.model.building.FloorInfo;
import com.bramerel.map.mapxusmap.api.services.model.planning.InstructionDto;
import com.bramerel.map.mapxusmap.api.services.model.planning.PathDto;
import com.bramerel.map.mapxusmap.positioning.IndoorLocation;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RouteNavigationTest {
    // East along lat 22.0 on L1, up an elevator, back west along lat 22.0001 on L2.
    private static final String PATH = "{\"distance\":420,\"time\":300000,\"points\":{\"type\":\"LineString\","
            + "\"coordinates\":[[114.0,22.0],[114.002,22.0],[114.002,22.0001],[114.0,22.0001]]},\"instructions\":["
            + "{\"buildingId\":\"b1\",\"floor\":\"L1\",\"interval\":[0,1],\"distance\":206,\"time\":150000,\"sign\":0},"
            + "{\"buildingId\":\"b1\",\"floor\":\"L1\",\"interval\":[1,2],\"distance\":11,\"time\":10000,\"sign\":100,\"type\":\"elevator\"},"
            + "{\"buildingId\":\"b1\",\"floor\":\"L2\",\"interval\":[2,3],\"distance\":206,\"time\":140000,\"sign\":0},"
            + "{\"buildingId\":\"b1\",\"floor\":\"L2\",\"interval\":[3,3],\"distance\":0,\"time\":0,\"sign\":4}]}";

    /**
     * Each instruction's interval indexes the coordinates; the elevator step joins the L1 end to
     * the L2 start, and the last instruction is an empty step of zero length at the final point.
     */
    private static PathDto path() {
        PathDto path = new Gson().fromJson(PATH, PathDto.class);
        // Indoor points are not in the JSON; the first is the L1 start and the last the L2 end,
        // which a cut must keep.
        path.setIndoorPoints(Arrays.asList(new IndoorLatLng(22.0, 114.0, "L1", "b1"),
                new IndoorLatLng(22.0001, 114.0, "L2", "b1")));
        return path;
    }

    private static IndoorLocation at(String floor, double lat, double lon) {
        Location location = new Location("test");
        location.setLatitude(lat);
        location.setLongitude(lon);
        // The floor code is also used to build the floor id, and the ordinal is always 0.
        return new IndoorLocation("b1", new FloorInfo(floor + "-id", floor, 0), location);
    }

    @Test
    public void locationSnapsOntoTheNearestSegmentOfItsOwnFloor() {
        RouteAdsorber adsorber = new RouteAdsorber(new NavigationPathDto(path()));
        // Nearer to the L1 line than to the L2 line, but on L2 it snaps onto the L2 line.
        IndoorLocation onL2 = adsorber.calculateTheAdsorptionLocationFromActual(at("L2", 22.00004, 114.001));
        assertEquals(22.0001, onL2.getLatitude(), 1e-9);
        assertEquals(114.001, onL2.getLongitude(), 1e-9);
        assertEquals("L2", onL2.getFloor());
        assertEquals("b1", onL2.getBuilding());
        // The same fix on L1 snaps to latitude 22.0; this result also becomes the adsorber's last
        // location.
        IndoorLocation onL1 = adsorber.calculateTheAdsorptionLocationFromActual(at("L1", 22.00004, 114.001));
        assertEquals(22.0, onL1.getLatitude(), 1e-9);
        assertEquals(114.001, onL1.getLongitude(), 1e-9);
        // A fix beyond the maximum drift stays at the last snapped location.
        IndoorLocation drifted = adsorber.calculateTheAdsorptionLocationFromActual(at("L1", 22.001, 114.001));
        assertEquals(22.0, drifted.getLatitude(), 1e-9);
        assertEquals(114.001, drifted.getLongitude(), 1e-9);
    }

    @Test
    public void shortenerDropsTheWalkedPart() {
        PathDto original = path();
        NavigationPathDto navigation = new NavigationPathDto(original);
        RouteShortener shortener = new RouteShortener(navigation, original, original.getIndoorPoints());
        // A one-element array lets the listener lambda hand back the changed path.
        PathDto[] changed = new PathDto[1];
        shortener.setOnPathChangeListener(p -> changed[0] = p);
        IndoorLocation snapped = new RouteAdsorber(navigation)
                .calculateTheAdsorptionLocationFromActual(at("L1", 22.00004, 114.001));
        // The snapped point 114.001 lies halfway along the first segment, from 114.0 to 114.002.
        shortener.cutFromTheLocationProjection(snapped, null);

        PathDto cut = changed[0];
        // There are still four coordinates: the first is replaced by the projection and the rest
        // are unchanged.
        assertEquals(4, cut.getPoints().getCoordinates().length);
        assertArrayEquals(new double[]{114.001, 22.0}, cut.getPoints().getCoordinates()[0], 1e-9);
        assertArrayEquals(new double[]{114.002, 22.0}, cut.getPoints().getCoordinates()[1], 1e-9);
        InstructionDto first = cut.getInstructions().get(0);
        assertArrayEquals(new Integer[]{0, 1}, first.getInterval());
        // The first instruction is scaled by the remaining half: distance 206 becomes 103, and
        // time 150000 becomes 75000.
        assertEquals(103, first.getDistance(), 1);
        assertEquals(75000, first.getTime(), 1000);
        assertArrayEquals(new Integer[]{1, 2}, cut.getInstructions().get(1).getInterval());
        // No instruction is dropped while the fix is still on the first segment.
        assertEquals(4, cut.getInstructions().size());
        assertTrue(cut.getDistance() < original.getDistance());
        assertEquals(new IndoorLatLng(22.0001, 114.0, "L2", "b1"),
                cut.getIndoorPoints().get(cut.getIndoorPoints().size() - 1));

        // Past the elevator, the cut starts with the walk on L2, not with the floor change.
        shortener.cutFromTheLocationProjection(at("L2", 22.0001, 114.001), null);
        InstructionDto onL2 = changed[0].getInstructions().get(0);
        assertEquals("L2", onL2.getFloor());
        assertEquals(0, (int) onL2.getSign());
        assertEquals(103, onL2.getDistance(), 1);
        assertEquals(103, changed[0].getDistance(), 1);
    }
}
