/*
 * Holds a team id and name as strings; neither field has accessors here.
 */
package com.brarivik.s_ecg_module.bean;

/**
 * 用户关注的慢病团队
 */
public class SECGFocusTeamInfo {

    private String team_id;
    private String team_name;
}
