/*
 * Checks StringUtil's mobile-number rule (eleven digits starting 13 to 19, null rejected) and
 * SFCascadeVo's range test on form input.
 */
package com.app.tanklib.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.app.tanklib.model.sf.SFCascadeVo;

import org.junit.Test;

/**
 * Phone and number rules of the forms.
 */
public class StringUtilTest {

	@Test
	public void mobileNumbersAreElevenDigitsStartingWith13To19() {
		assertTrue(StringUtil.isMobilPhoneNumber("13800138000"));
		assertTrue(StringUtil.isMobilPhoneNumber("19912345678"));
		assertFalse(StringUtil.isMobilPhoneNumber("12800138000"));
		assertFalse(StringUtil.isMobilPhoneNumber("1380013800"));
		assertFalse(StringUtil.isMobilPhoneNumber("138001380001"));
		assertFalse(StringUtil.isMobilPhoneNumber(null));
	}

	@Test
	public void cascadeRangesReadOnlyNumbers() {
		SFCascadeVo rule = new SFCascadeVo(1);
		// The value holds operator and bound. ">=36.5" is inclusive, so 36.5 passes and 36.4
		// fails. Non-numeric or empty input is expected to return false rather than throw.
		rule.value = ">=36.5";
		assertTrue(rule.isInRange("37"));
		assertTrue(rule.isInRange("36.5"));
		assertFalse(rule.isInRange("36.4"));
		assertFalse(rule.isInRange("abc"));
		assertFalse(rule.isInRange(""));
	}
}
