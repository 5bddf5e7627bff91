package ixmetec.chronicbrowser.helpers;

import java.util.Locale;

import ixmetec.chronicbrowser.PhasePrecision;

/**
 * Reads the precision column of table historyphases: a PhasePrecision name, or "ungenau" (both
 * ends), "von ungenau" (start) or "bis ungenau" (end). Anything else is exact.
 */
public class DbToPhaseTransformer {

    public static PhasePrecision getPhasePrecision(String precision) {
        if (precision == null)
            return PhasePrecision.EXACT;
        String value = precision.trim().toLowerCase(Locale.ROOT);
        for (PhasePrecision phasePrecision : PhasePrecision.values())
            if (phasePrecision.name().toLowerCase(Locale.ROOT).equals(value))
                return phasePrecision;
        if (value.startsWith("von ungenau"))
            return PhasePrecision.LEFT_NOT_EXACT;
        if (value.startsWith("bis ungenau"))
            return PhasePrecision.RIGHT_NOT_EXACT;
        if (value.equals("ungenau"))
            return PhasePrecision.BOTH_NOT_EXACT;
        return PhasePrecision.EXACT;
    }
}
