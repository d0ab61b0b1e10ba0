package com.holtek.libHTBodyfat;

/**
 * Stand-in for the Holtek body-fat library (HTBodyfatGeneral, a vendor jar with a native algorithm
 * that no registry serves). It computes the body composition from weight, height, sex, age and the
 * 50 kHz impedance with the published bio-impedance estimates: fat-free mass from height^2 /
 * impedance and weight, water 73 % of it, bone 5 % of it, basal metabolism by Katch-McArdle.
 * Sex 1 counts as male.
 */
public class HTBodyfatGeneral {

	public static final int ERROR_NONE = 0;
	public static final int ERROR_IMPEDANCE = 1;
	public static final int ERROR_AGE = 2;
	public static final int ERROR_WEIGHT = 3;
	public static final int ERROR_HEIGHT = 4;

	public double BMI;
	public double bodyfatPercentage;
	public double muscleKg;
	public double waterPercentage;
	public double boneKg;
	public int BMR;
	public int VFAL;

	private final double weight;
	private final int height;
	private final int sex;
	private final int age;
	private final int impedance;

	public HTBodyfatGeneral(double weightKg, int heightCm, int sex, int age, int physicalQuality, int impedance) {
		this.weight = weightKg;
		this.height = heightCm;
		this.sex = sex;
		this.age = age;
		this.impedance = impedance;
	}

	/** Works the figures out; 0 when all of them could be, else the ERROR_ code of the bad input (BMI is set anyway). */
	public int getBodyfatParameters() {
		if (height < 90 || height > 220) {
			return ERROR_HEIGHT;
		}
		double meters = height / 100.0;
		BMI = weight / (meters * meters);
		if (weight < 10 || weight > 200) {
			return ERROR_WEIGHT;
		}
		if (age < 6 || age > 99) {
			return ERROR_AGE;
		}
		if (impedance < 200 || impedance > 1200) {
			return ERROR_IMPEDANCE;
		}
		int male = sex == 1 ? 1 : 0;
		double fatFree = 0.518 * height * height / impedance + 0.231 * weight + 4.229 * male - 4.104;
		fatFree = Math.max(0, Math.min(weight, fatFree));
		bodyfatPercentage = (weight - fatFree) / weight * 100;
		waterPercentage = 0.73 * fatFree / weight * 100;
		boneKg = 0.05 * fatFree;
		muscleKg = fatFree - boneKg;
		BMR = (int) Math.round(370 + 21.6 * fatFree);
		VFAL = (int) Math.max(1, Math.round(bodyfatPercentage * 0.3 + (age - 20) * 0.1 + male * 2 - 4));
		return ERROR_NONE;
	}
}
