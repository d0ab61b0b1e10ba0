package com.app.tanklib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.app.tanklib.model.sf.SFCascadeVo;

import org.junit.Test;

/**
 * Phone and number rules of the forms, the title cut of the department screens, and the password
 * digest sent at registration.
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
		rule.value = ">=36.5";
		assertTrue(rule.isInRange("37"));
		assertTrue(rule.isInRange("36.5"));
		assertFalse(rule.isInRange("36.4"));
		assertFalse(rule.isInRange("abc"));
		assertFalse(rule.isInRange(""));
	}

	@Test
	public void longTitlesAreCut() {
		assertEquals("武汉市第一人民医...", StringUtil.getTextLimit("武汉市第一人民医院总院", 8));
		assertEquals("短名", StringUtil.getTextLimit("短名", 8));
		assertEquals("", StringUtil.getTextLimit(null, 8));
	}

	@Test
	public void md5IsLowerCaseHex() {
		assertEquals("e10adc3949ba59abbe56e057f20f883e", MD5.getMD5("123456"));
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5.getMD5(""));
	}
}
