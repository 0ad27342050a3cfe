package com.bramerel.map.mapxusmap.overlay.route;

/**
 * How a paragraph of a painted route is entered or left: at the route's start or end, through a
 * floor connector going up or down, or through a building gate.
 */
public enum ParagraphTurningType {
    StartEndPoint,
    ElevatorUp,
    ElevatorDown,
    EscalatorUp,
    EscalatorDown,
    RampUp,
    RampDown,
    StairsUp,
    StairsDown,
    BuildingGate
}
