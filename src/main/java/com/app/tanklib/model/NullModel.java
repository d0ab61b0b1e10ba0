package com.app.tanklib.model;

import java.io.Serializable;

/**
 * Marks a call whose reply carries no body worth parsing.
 */
public class NullModel implements Serializable {

	private static final long serialVersionUID = 1L;
}
