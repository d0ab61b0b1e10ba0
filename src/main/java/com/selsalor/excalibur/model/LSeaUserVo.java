/*
 * A single public id string, which stays null until it is assigned.
 */
package com.selsalor.excalibur.model;

/**
 * 当前档案用户
 */
public class LSeaUserVo {
	public String idUsr;
}
