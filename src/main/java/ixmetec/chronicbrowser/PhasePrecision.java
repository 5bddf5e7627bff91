/*
 * Marks whether a phase's left bound, right bound, both or neither are inexact.
 */
package ixmetec.chronicbrowser;

public enum PhasePrecision {
    EXACT,
    LEFT_NOT_EXACT,
    RIGHT_NOT_EXACT,
    BOTH_NOT_EXACT;

}
