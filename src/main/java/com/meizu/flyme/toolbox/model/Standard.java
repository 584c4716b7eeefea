/*
 * Immutable set of three string resource ids for one noise band. Callers resolve the ids to text
 * themselves.
 */
package com.meizu.flyme.toolbox.model;

import androidx.annotation.StringRes;

/**
 * One noise band of the decibel standard list: string resources for its range, its description
 * and the damage it does.
 */
public class Standard {
    @StringRes
    private final int valueRes;
    @StringRes
    private final int defineRes;
    @StringRes
    private final int damageRes;

    /**
     * Order is value, define, damage. All three are ints, so the compiler does not catch swapped
     * arguments.
     */
    public Standard(@StringRes int valueRes, @StringRes int defineRes, @StringRes int damageRes) {
        this.valueRes = valueRes;
        this.defineRes = defineRes;
        this.damageRes = damageRes;
    }

    @StringRes
    public int getValue() {
        return valueRes;
    }

    @StringRes
    public int getDefine() {
        return defineRes;
    }

    @StringRes
    public int getDamage() {
        return damageRes;
    }
}
