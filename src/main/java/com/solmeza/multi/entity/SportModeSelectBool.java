/*
 * Holds the on/off choice for each of 29 sport modes as public boolean flags, grouped by the type0
 * to type3 prefixes. A new instance has every flag false. setDefault then reads the stored
 * FunctionInfos through the ProtocolUtils singleton and chooses which flags to turn on. If the
 * stored sport_show_num is 3 or 4, a short fixed set is turned on; otherwise, including when
 * nothing is stored, a wider custom set is turned on. The flags are only ever set to true by that
 * path, so any flag already true before setDefault stays true.
 */
package com.solmeza.multi.entity;

import com.solmeza.multi.nativedatabase.FunctionInfos;
import com.solmeza.multi.nativeprotocol.ProtocolUtils;

public class SportModeSelectBool {
    /**
     * The prefixes group the flags: type0, type1 and type2 hold eight flags each and type3 holds
     * five, for 29 in all.
     */
    public boolean sport_type0_walk, sport_type0_run, sport_type0_by_bike, sport_type0_on_foot;
    public boolean sport_type0_swim, sport_type0_mountain_climbing, sport_type0_badminton, sport_type0_other;
    public boolean sport_type1_fitness, sport_type1_spinning, sport_type1_ellipsoid, sport_type1_treadmill;
    public boolean sport_type1_sit_up, sport_type1_push_up, sport_type1_dumbbell, sport_type1_weightlifting;
    public boolean sport_type2_bodybuilding_exercise, sport_type2_yoga, sport_type2_rope_skipping, sport_type2_table_tennis;
    public boolean sport_type2_basketball, sport_type2_footballl, sport_type2_volleyball, sport_type2_tennis;
    public boolean sport_type3_golf, sport_type3_baseball, sport_type3_skiing, sport_type3_roller_skating, sport_type3_dance;
    
    /**
     * A final instance constant with the same value in every object; no constructor takes it and
     * toString leaves it out.
     */
    public final int flag=2;
    
    /**
     * Leaves all 29 flags false; callers usually follow this with setDefault to get a starting
     * selection.
     */
    public SportModeSelectBool() {
	}
    
/**
 * Arguments are taken in field declaration order, type0_walk first and type3_dance last; two
 * adjacent booleans swapped at a call site still compile, so check the order when editing callers.
 */
public SportModeSelectBool(boolean sport_type0_walk, boolean sport_type0_run, boolean sport_type0_by_bike,
			boolean sport_type0_on_foot, boolean sport_type0_swim, boolean sport_type0_mountain_climbing,
			boolean sport_type0_badminton, boolean sport_type0_other, boolean sport_type1_fitness,
			boolean sport_type1_spinning, boolean sport_type1_ellipsoid, boolean sport_type1_treadmill,
			boolean sport_type1_sit_up, boolean sport_type1_push_up, boolean sport_type1_dumbbell,
			boolean sport_type1_weightlifting, boolean sport_type2_bodybuilding_exercise, boolean sport_type2_yoga,
			boolean sport_type2_rope_skipping, boolean sport_type2_table_tennis, boolean sport_type2_basketball,
			boolean sport_type2_footballl, boolean sport_type2_volleyball, boolean sport_type2_tennis,
			boolean sport_type3_golf, boolean sport_type3_baseball, boolean sport_type3_skiing,
			boolean sport_type3_roller_skating, boolean sport_type3_dance) {
		super();
		this.sport_type0_walk = sport_type0_walk;
		this.sport_type0_run = sport_type0_run;
		this.sport_type0_by_bike = sport_type0_by_bike;
		this.sport_type0_on_foot = sport_type0_on_foot;
		this.sport_type0_swim = sport_type0_swim;
		this.sport_type0_mountain_climbing = sport_type0_mountain_climbing;
		this.sport_type0_badminton = sport_type0_badminton;
		this.sport_type0_other = sport_type0_other;
		this.sport_type1_fitness = sport_type1_fitness;
		this.sport_type1_spinning = sport_type1_spinning;
		this.sport_type1_ellipsoid = sport_type1_ellipsoid;
		this.sport_type1_treadmill = sport_type1_treadmill;
		this.sport_type1_sit_up = sport_type1_sit_up;
		this.sport_type1_push_up = sport_type1_push_up;
		this.sport_type1_dumbbell = sport_type1_dumbbell;
		this.sport_type1_weightlifting = sport_type1_weightlifting;
		this.sport_type2_bodybuilding_exercise = sport_type2_bodybuilding_exercise;
		this.sport_type2_yoga = sport_type2_yoga;
		this.sport_type2_rope_skipping = sport_type2_rope_skipping;
		this.sport_type2_table_tennis = sport_type2_table_tennis;
		this.sport_type2_basketball = sport_type2_basketball;
		this.sport_type2_footballl = sport_type2_footballl;
		this.sport_type2_volleyball = sport_type2_volleyball;
		this.sport_type2_tennis = sport_type2_tennis;
		this.sport_type3_golf = sport_type3_golf;
		this.sport_type3_baseball = sport_type3_baseball;
		this.sport_type3_skiing = sport_type3_skiing;
		this.sport_type3_roller_skating = sport_type3_roller_skating;
		this.sport_type3_dance = sport_type3_dance;
	}

    /**
     * Returns this so it can be chained, as in new SportModeSelectBool().setDefault(). Each call
     * reads the database again through isDefaultSetSportModeSelectBool. The custom set is applied
     * only when that method returns true, meaning the device count is not 3 or 4.
     */
    public SportModeSelectBool setDefault() {
        if(isDefaultSetSportModeSelectBool()){
            setCustomSportModeSelectBool();
        }
        return this;
    }

    // Devices showing 3 or 4 sports get their own selection here; returns true when the custom set should apply instead.
    private boolean isDefaultSetSportModeSelectBool() {
        // Can be null, for example when no function info has been saved yet; the check below
        // treats null like any count other than 3 or 4.
        FunctionInfos functionInfos = ProtocolUtils.getInstance().getFunctionInfosByDb();
        // Example: sport_show_num 3 turns on walk, run and by_bike and returns false; 4 turns on
        // those three plus type1_fitness; 0, 5 or a null result skip this block and return true.
        if(functionInfos != null && (functionInfos.sport_show_num == 3 || functionInfos.sport_show_num == 4)) {
            sport_type0_walk = true;
            sport_type0_run = true;
            sport_type0_by_bike = true;
            if(functionInfos.sport_show_num == 4) {
                sport_type1_fitness = true;
            }
            // Returning false makes setDefault skip the custom set, so devices with 3 or 4 sports
            // get only the flags set just above.
            return false;
        }
        // Returning true sends setDefault to setCustomSportModeSelectBool, which turns on eight
        // flags.
        return true;
    }

    private void setDefaultSportModeSelectBool() {
        sport_type0_walk = true;
        sport_type0_run = true;
        sport_type0_by_bike = true;
        sport_type2_basketball = true;
        sport_type0_on_foot = true;
        sport_type0_badminton = true;
        sport_type1_fitness = true;
        sport_type1_treadmill = true;
    }

    private void setCustomSportModeSelectBool() {
        // Turns on eight flags: basketball, walk, run, on_foot, by_bike, tennis, dance and
        // footballl. It does not clear other flags, so values set earlier through the setters or
        // the constructor are kept.
        sport_type2_basketball = true;
        sport_type0_walk = true;
        sport_type0_run = true;
        sport_type0_on_foot = true;
        sport_type0_by_bike = true;
        sport_type2_tennis =  true;
        sport_type3_dance = true;
        sport_type2_footballl = true;
    }

    /**
     * Both setDefault branches set this to true.
     */
    public boolean isSport_type0_walk() {
		return sport_type0_walk;
	}




	/**
	 * A false written here before setDefault is overwritten, since both setDefault branches turn
	 * walk on; write it after setDefault to keep it off.
	 */
	public void setSport_type0_walk(boolean sport_type0_walk) {
		this.sport_type0_walk = sport_type0_walk;
	}




	public boolean isSport_type0_run() {
		return sport_type0_run;
	}




	/**
	 * Like walk, run is turned on by both setDefault branches, so a false written earlier does not
	 * survive setDefault.
	 */
	public void setSport_type0_run(boolean sport_type0_run) {
		this.sport_type0_run = sport_type0_run;
	}




	public boolean isSport_type0_by_bike() {
		return sport_type0_by_bike;
	}




	/**
	 * by_bike is turned on by both setDefault branches, so a false written before setDefault does
	 * not last.
	 */
	public void setSport_type0_by_bike(boolean sport_type0_by_bike) {
		this.sport_type0_by_bike = sport_type0_by_bike;
	}




	public boolean isSport_type0_on_foot() {
		return sport_type0_on_foot;
	}




	/**
	 * Only the custom set turns this on, so it stays false after setDefault when the device
	 * reports 3 or 4 sports.
	 */
	public void setSport_type0_on_foot(boolean sport_type0_on_foot) {
		this.sport_type0_on_foot = sport_type0_on_foot;
	}




	public boolean isSport_type0_swim() {
		return sport_type0_swim;
	}




	public void setSport_type0_swim(boolean sport_type0_swim) {
		this.sport_type0_swim = sport_type0_swim;
	}




	public boolean isSport_type0_mountain_climbing() {
		return sport_type0_mountain_climbing;
	}




	public void setSport_type0_mountain_climbing(boolean sport_type0_mountain_climbing) {
		this.sport_type0_mountain_climbing = sport_type0_mountain_climbing;
	}




	public boolean isSport_type0_badminton() {
		return sport_type0_badminton;
	}




	public void setSport_type0_badminton(boolean sport_type0_badminton) {
		this.sport_type0_badminton = sport_type0_badminton;
	}




	public boolean isSport_type0_other() {
		return sport_type0_other;
	}




	public void setSport_type0_other(boolean sport_type0_other) {
		this.sport_type0_other = sport_type0_other;
	}




	public boolean isSport_type1_fitness() {
		return sport_type1_fitness;
	}




	/**
	 * Only the branch for sport_show_num 4 turns this on; on every other path it keeps whatever
	 * was set before.
	 */
	public void setSport_type1_fitness(boolean sport_type1_fitness) {
		this.sport_type1_fitness = sport_type1_fitness;
	}




	public boolean isSport_type1_spinning() {
		return sport_type1_spinning;
	}




	public void setSport_type1_spinning(boolean sport_type1_spinning) {
		this.sport_type1_spinning = sport_type1_spinning;
	}




	public boolean isSport_type1_ellipsoid() {
		return sport_type1_ellipsoid;
	}




	public void setSport_type1_ellipsoid(boolean sport_type1_ellipsoid) {
		this.sport_type1_ellipsoid = sport_type1_ellipsoid;
	}




	public boolean isSport_type1_treadmill() {
		return sport_type1_treadmill;
	}




	public void setSport_type1_treadmill(boolean sport_type1_treadmill) {
		this.sport_type1_treadmill = sport_type1_treadmill;
	}




	public boolean isSport_type1_sit_up() {
		return sport_type1_sit_up;
	}




	public void setSport_type1_sit_up(boolean sport_type1_sit_up) {
		this.sport_type1_sit_up = sport_type1_sit_up;
	}




	public boolean isSport_type1_push_up() {
		return sport_type1_push_up;
	}




	public void setSport_type1_push_up(boolean sport_type1_push_up) {
		this.sport_type1_push_up = sport_type1_push_up;
	}




	public boolean isSport_type1_dumbbell() {
		return sport_type1_dumbbell;
	}




	public void setSport_type1_dumbbell(boolean sport_type1_dumbbell) {
		this.sport_type1_dumbbell = sport_type1_dumbbell;
	}




	public boolean isSport_type1_weightlifting() {
		return sport_type1_weightlifting;
	}




	public void setSport_type1_weightlifting(boolean sport_type1_weightlifting) {
		this.sport_type1_weightlifting = sport_type1_weightlifting;
	}




	public boolean isSport_type2_bodybuilding_exercise() {
		return sport_type2_bodybuilding_exercise;
	}




	public void setSport_type2_bodybuilding_exercise(boolean sport_type2_bodybuilding_exercise) {
		this.sport_type2_bodybuilding_exercise = sport_type2_bodybuilding_exercise;
	}




	public boolean isSport_type2_yoga() {
		return sport_type2_yoga;
	}




	public void setSport_type2_yoga(boolean sport_type2_yoga) {
		this.sport_type2_yoga = sport_type2_yoga;
	}




	public boolean isSport_type2_rope_skipping() {
		return sport_type2_rope_skipping;
	}




	public void setSport_type2_rope_skipping(boolean sport_type2_rope_skipping) {
		this.sport_type2_rope_skipping = sport_type2_rope_skipping;
	}




	public boolean isSport_type2_table_tennis() {
		return sport_type2_table_tennis;
	}




	public void setSport_type2_table_tennis(boolean sport_type2_table_tennis) {
		this.sport_type2_table_tennis = sport_type2_table_tennis;
	}




	public boolean isSport_type2_basketball() {
		return sport_type2_basketball;
	}




	/**
	 * Turned on by the custom set only; with 3 or 4 sports it stays as set before setDefault.
	 */
	public void setSport_type2_basketball(boolean sport_type2_basketball) {
		this.sport_type2_basketball = sport_type2_basketball;
	}




	public boolean isSport_type2_footballl() {
		return sport_type2_footballl;
	}




	/**
	 * Field and accessor names use the footballl spelling; keep it when referring to this flag by
	 * name.
	 */
	public void setSport_type2_footballl(boolean sport_type2_footballl) {
		this.sport_type2_footballl = sport_type2_footballl;
	}




	public boolean isSport_type2_volleyball() {
		return sport_type2_volleyball;
	}




	public void setSport_type2_volleyball(boolean sport_type2_volleyball) {
		this.sport_type2_volleyball = sport_type2_volleyball;
	}




	public boolean isSport_type2_tennis() {
		return sport_type2_tennis;
	}




	/**
	 * Turned on only by the custom set that setDefault uses when the count is not 3 or 4.
	 */
	public void setSport_type2_tennis(boolean sport_type2_tennis) {
		this.sport_type2_tennis = sport_type2_tennis;
	}




	public boolean isSport_type3_golf() {
		return sport_type3_golf;
	}




	public void setSport_type3_golf(boolean sport_type3_golf) {
		this.sport_type3_golf = sport_type3_golf;
	}




	public boolean isSport_type3_baseball() {
		return sport_type3_baseball;
	}




	public void setSport_type3_baseball(boolean sport_type3_baseball) {
		this.sport_type3_baseball = sport_type3_baseball;
	}




	public boolean isSport_type3_skiing() {
		return sport_type3_skiing;
	}




	public void setSport_type3_skiing(boolean sport_type3_skiing) {
		this.sport_type3_skiing = sport_type3_skiing;
	}




	public boolean isSport_type3_roller_skating() {
		return sport_type3_roller_skating;
	}




	public void setSport_type3_roller_skating(boolean sport_type3_roller_skating) {
		this.sport_type3_roller_skating = sport_type3_roller_skating;
	}




	public boolean isSport_type3_dance() {
		return sport_type3_dance;
	}




	/**
	 * Turned on by the custom set only; no other path in this class sets it.
	 */
	public void setSport_type3_dance(boolean sport_type3_dance) {
		this.sport_type3_dance = sport_type3_dance;
	}




	/**
	 * Lists all 29 flags in declaration order and omits the flag constant.
	 */
	@Override
	public String toString() {
		return "SportModeSelectBool [sport_type0_walk=" + sport_type0_walk + ", sport_type0_run=" + sport_type0_run
				+ ", sport_type0_by_bike=" + sport_type0_by_bike + ", sport_type0_on_foot=" + sport_type0_on_foot
				+ ", sport_type0_swim=" + sport_type0_swim + ", sport_type0_mountain_climbing="
				+ sport_type0_mountain_climbing + ", sport_type0_badminton=" + sport_type0_badminton
				+ ", sport_type0_other=" + sport_type0_other + ", sport_type1_fitness=" + sport_type1_fitness
				+ ", sport_type1_spinning=" + sport_type1_spinning + ", sport_type1_ellipsoid="
				+ sport_type1_ellipsoid + ", sport_type1_treadmill=" + sport_type1_treadmill + ", sport_type1_sit_up="
				+ sport_type1_sit_up + ", sport_type1_push_up=" + sport_type1_push_up + ", sport_type1_dumbbell="
				+ sport_type1_dumbbell + ", sport_type1_weightlifting=" + sport_type1_weightlifting
				+ ", sport_type2_bodybuilding_exercise=" + sport_type2_bodybuilding_exercise + ", sport_type2_yoga="
				+ sport_type2_yoga + ", sport_type2_rope_skipping=" + sport_type2_rope_skipping
				+ ", sport_type2_table_tennis=" + sport_type2_table_tennis + ", sport_type2_basketball="
				+ sport_type2_basketball + ", sport_type2_footballl=" + sport_type2_footballl
				+ ", sport_type2_volleyball=" + sport_type2_volleyball + ", sport_type2_tennis=" + sport_type2_tennis
				+ ", sport_type3_golf=" + sport_type3_golf + ", sport_type3_baseball=" + sport_type3_baseball
				+ ", sport_type3_skiing=" + sport_type3_skiing + ", sport_type3_roller_skating="
				+ sport_type3_roller_skating + ", sport_type3_dance=" + sport_type3_dance + "]";
	}




}
