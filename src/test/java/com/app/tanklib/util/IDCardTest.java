/*
 * Checks IDCard.IDCardValidate, which returns "" for a valid number and a message otherwise,
 * together with birthday, sex and age read from 18-character and 15-digit numbers.
 */
package com.app.tanklib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Calendar;

/**
 * The ID number rules that the family, baby, profile and nucleic-acid forms rest on: "" means
 * valid, any other text is the message they show.
 */
public class IDCardTest {

	@Test
	public void validNumbersPassIncludingCheckCharacterX() {
		assertEquals("", IDCard.IDCardValidate("11010519491231002X"));
		// The check character X is accepted in lower case too.
		assertEquals("", IDCard.IDCardValidate("11010519491231002x"));
		assertEquals("", IDCard.IDCardValidate("440301199003071230"));
		// 15-digit numbers carry a two-digit year; 49 is read as 1949.
		assertEquals("", IDCard.IDCardValidate("110105491231002"));
	}

	@Test
	public void brokenNumbersGiveAMessage() {
		assertFalse(IDCard.IDCardValidate("440301199003071231").isEmpty()); // check digit
		assertFalse(IDCard.IDCardValidate("440301199002301232").isEmpty()); // 30 February
		assertFalse(IDCard.IDCardValidate("990301199003071230").isEmpty()); // no such area
		assertFalse(IDCard.IDCardValidate("4403011990030712").isEmpty());   // length
		assertFalse(IDCard.IDCardValidate("44030119900307A230").isEmpty()); // letter inside
		assertFalse(IDCard.IDCardValidate(null).isEmpty());
	}

	@Test
	public void birthdaySexAndAgeComeFromTheNumber() {
		assertEquals("1990-03-07", IDCard.getBirthDay("440301199003071230"));
		assertEquals("1949-12-31", IDCard.getBirthDay("110105491231002"));
		assertEquals("男", IDCard.getSex("440301199003071230"));
		assertEquals("女", IDCard.getSex("11010519491231002X"));
		// Here the sex digit is 3 for 男 and 2 for 女. It is the seventeenth character of an
		// 18-character number and the last digit of a 15-digit one.
		assertEquals("女", IDCard.getSex("110105491231002"));

		Calendar now = Calendar.getInstance();
		// Expected age for a 1 June 2015 birthday: one less than the year difference while the
		// current month is before June. The day test can never be true, so on 1 June 2025 this
		// gives 10.
		int years = now.get(Calendar.YEAR) - 2015;
		boolean beforeBirthday = now.get(Calendar.MONTH) < Calendar.JUNE
				|| now.get(Calendar.MONTH) == Calendar.JUNE && now.get(Calendar.DAY_OF_MONTH) < 1;
		assertEquals(beforeBirthday ? years - 1 : years, IDCard.getAge("420106201506010015"));
		// Only a lower bound for the 1990 birthday, so the assertion does not depend on today's
		// date.
		assertTrue(IDCard.getAge("440301199003071230") >= 7);
	}
}
