package com.zalridor.practice.supercalculatorjava.entity;

/**
 * The kind of formula the calculator recognised, kept with a history entry by its name.
 */
public enum ExpressionType {
    NotSecific,
    Exponential,
    // GraphPlotter.updateExpressions picks a conic's solved form by ordinal: 2 to 5.
    Circle,
    Oval,
    Hyperbola,
    Parabola,
    SingleVarSolve;

    /** The constant with that name; NotSecific for null or an unknown name. */
    public static ExpressionType fromName(String name) {
        for (ExpressionType type : values()) {
            if (type.name().equals(name)) {
                return type;
            }
        }
        return NotSecific;
    }
}
