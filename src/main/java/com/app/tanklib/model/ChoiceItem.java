package com.app.tanklib.model;

import java.io.Serializable;

/**
 * One entry of a pick list: index is its code, itemName the shown text, dicValue an optional
 * dictionary value. Two items are equal when their index is, so a probe built from a code alone
 * finds the entry in a list.
 */
public class ChoiceItem implements Serializable {

	private static final long serialVersionUID = 1L;

	public String index;
	public String itemName;
	public String dicValue;
	/**
	 * Drives the check mark that SingeChoiceAdapter shows.
	 */
	public boolean isChoice;

	public ChoiceItem() {
	}

	public ChoiceItem(String index) {
		this.index = index;
	}

	public ChoiceItem(String index, String itemName) {
		this.index = index;
		this.itemName = itemName;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof ChoiceItem)) {
			return false;
		}
		ChoiceItem item = (ChoiceItem) o;
		// Only index counts: two items with the same code but different text or choice state are
		// equal.
		return index == null ? item.index == null : index.equals(item.index);
	}

	@Override
	public int hashCode() {
		// Matches equals: a null index hashes to 0.
		return index == null ? 0 : index.hashCode();
	}
}
