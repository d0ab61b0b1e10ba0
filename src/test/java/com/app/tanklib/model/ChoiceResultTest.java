package com.app.tanklib.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import java.util.ArrayList;

/**
 * Pick lists find their entries by code: a ChoiceItem built from a code alone equals the listed
 * one, which is how the choice screens restore a stored choice.
 */
public class ChoiceResultTest {

	private ArrayList<ChoiceItem> relations() {
		ArrayList<ChoiceItem> list = new ArrayList<ChoiceItem>();
		list.add(new ChoiceItem("1", "配偶"));
		list.add(new ChoiceItem("2", "子"));
		list.add(new ChoiceItem("5", "父母"));
		return list;
	}

	@Test
	public void storedCodesAreMatchedToTheListedItems() {
		ArrayList<ChoiceItem> source = relations();
		// Mode 1 fills result with the listed item itself, not a copy.
		ChoiceResult single = new ChoiceResult(1, "2", source);
		assertSame(source.get(1), single.result);
		assertEquals("子", single.getDisplayValue());

		// Mode 2 splits the codes on commas. Code 9 is not in the list and is left out of both the
		// value and the display text.
		ChoiceResult several = new ChoiceResult(2, "1,5,9", source);
		assertEquals(2, several.results.size());
		assertEquals("配偶,父母", several.getDisplayValue());
		assertEquals("1,5", several.getValue());
	}
}
