/*
 * Sets OSD flags and then calls remote on CAM_NAME, starting from remote(ALL) because the flags
 * are process-wide, and expects exactly TIME and DATE to remain.
 */
package com.syvalin.system;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The process-wide OSD flags. */
public class PSystemTest {
    @Test
    public void osdFlagsChangeOnlyWhatTheyName() {
        PSystem.FUNC.OSD.remote(PSystem.FUNC.OSD.ALL);
        PSystem.FUNC.OSD.set(PSystem.FUNC.OSD.TIME | PSystem.FUNC.OSD.DATE);
        PSystem.FUNC.OSD.set(PSystem.FUNC.OSD.CAM_NAME);
        PSystem.FUNC.OSD.remote(PSystem.FUNC.OSD.CAM_NAME);
        assertEquals(PSystem.FUNC.OSD.TIME | PSystem.FUNC.OSD.DATE, PSystem.FUNC.OSD.get());
    }
}
