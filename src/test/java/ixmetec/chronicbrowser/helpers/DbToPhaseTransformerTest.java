/*
 * Checks how getPhasePrecision turns the precision text of a phase row into a PhasePrecision. It
 * covers three fixed texts, an enum name in mixed case, and empty or null text, which both give
 * EXACT.
 */
package ixmetec.chronicbrowser.helpers;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import ixmetec.chronicbrowser.PhasePrecision;

public class DbToPhaseTransformerTest {

    @Test
    public void precisionTextsOfThePhaseTable() {
        assertEquals(PhasePrecision.BOTH_NOT_EXACT, DbToPhaseTransformer.getPhasePrecision("ungenau"));
        assertEquals(PhasePrecision.LEFT_NOT_EXACT, DbToPhaseTransformer.getPhasePrecision("von ungenau"));
        assertEquals(PhasePrecision.RIGHT_NOT_EXACT, DbToPhaseTransformer.getPhasePrecision("bis ungenau"));
        // The enum name matches even though its case differs from the constant's.
        assertEquals(PhasePrecision.RIGHT_NOT_EXACT, DbToPhaseTransformer.getPhasePrecision("Right_Not_Exact"));
        assertEquals(PhasePrecision.EXACT, DbToPhaseTransformer.getPhasePrecision(""));
        assertEquals(PhasePrecision.EXACT, DbToPhaseTransformer.getPhasePrecision(null));
    }
}
