/*
 * Checks packed degree-minute-second values: 303000 is 30°30'00", giving 30.5°, and the sign of
 * -1201500 covers the whole angle, -120.25°.
 */
package com.zenbetia.tools.coordinateconvert.gausspro;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class UnitConversionUtilTest {

	@Test
	void packedDegreesMinutesSecondsConvertBothWays() {
		assertEquals(30.5, UnitConversionUtil.dfmToDu(303000), 1e-12);
		assertEquals(-120.25, UnitConversionUtil.dfmToDu(-1201500), 1e-12);
		assertEquals(Math.toRadians(30.5), UnitConversionUtil.dfmToRad(303000), 1e-12);
		assertEquals(303000, UnitConversionUtil.radToDFM(Math.toRadians(30.5)), 1e-6);
	}
}
