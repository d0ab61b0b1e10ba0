/*
 * Derives secondary body indices from a user's gender and height plus a scale measurement, each
 * returned as a named item with a value type. getItemData picks the index by numeric type. The
 * helpers share a standard weight based on height and gender and a standard body fat of 15 for
 * male and 22 otherwise. The three control helpers test the same two cases: above standard weight
 * with body fat more than one point over standard, or more than 1 below standard weight with body
 * fat under standard. Any other case returns 0.
 */
package com.yolanda.health.qnblesdk.util;

import com.dravanex.scale.model.BleScaleData;
import com.yolanda.health.qnblesdk.out.QNScaleItemData;
import com.yolanda.health.qnblesdk.out.QNUser;

public class BodyIndexCalculator {
    /**
     * Any gender other than exactly "male" gets 22. getGender must not return null.
     */
    private static double standardBodyFat(QNUser user) {
        if (user.getGender().equals("male")) {
            return 15;
        }
        return 22;
    }

    private static double muscleControl(QNUser user, BleScaleData data) {
        double std = standardWeight(user);
        double wt = data.getWeight();
        double bf = data.getBodyfat();
        double stb = standardBodyFat(user);
        if (wt > std && bf > 1 + stb) {
            // Over-fat branch: one third of the excess fat mass. For example, a 170 cm male
            // (standard 63) weighing 80 at 25% fat gives (10/100*80)/3 ≈ 2.67.
            return 1.0 * (bf - stb) / 100 * wt / 3;
        }
        if (wt < (std - 1) && bf < stb) {
            // Under-weight branch: two thirds of the shortfall. For example, standard 63 and
            // weight 57 give 4.
            return 2.0 * (std - wt) / 3;
        }
        return 0.0;
    }

    /**
     * An unknown type leaves the item with only its type set. After the switch, a body fat of 0
     * forces the value to 0 for every type, including those that do not use body fat.
     */
    public static QNScaleItemData getItemData(QNUser user, BleScaleData data, int type) {
        QNScaleItemData itemData = new QNScaleItemData();
        itemData.setType(type);
        switch (type) {
            case 21:
                itemData.setName("fat mass");
                itemData.setValueType(0);
                itemData.setValue(data.getWeight() * data.getBodyfat() / 100);
                break;
            case 22:
                itemData.setName("obesity degree");
                itemData.setValueType(0);
                double standard = standardWeight(user);
                double weight = data.getWeight();
                // Percent above standard weight, clamped to 0..100. For example, standard 63 and
                // weight 75.6 give 20, and any weight under standard gives 0.
                double obesity = (weight - standard) * 100 / standard;
                if (obesity > 100) {
                    obesity = 100.0;
                }
                if (obesity < 0) {
                    obesity = 0.0;
                }
                itemData.setValue(obesity);
                break;
            case 23:
                itemData.setName("water content");
                itemData.setValueType(0);
                itemData.setValue(data.getWeight() * data.getWater() / 100);
                break;
            case 24:
                itemData.setName("protein mass");
                itemData.setValueType(0);
                itemData.setValue(data.getWeight() * data.getProtein() / 100);
                break;
            case 25:
                itemData.setName("mineral salt");
                // The only item with value type 1. Its value is the integer level 0, 1 or 2 from
                // boneLevel.
                itemData.setValueType(1);
                itemData.setValue(boneLevel(user,data));
                break;
            case 26:
                itemData.setName("best visual weight");
                itemData.setValueType(0);
                itemData.setValue(bestVisualWeight(user));
                break;
            case 27:
                itemData.setName("stand weight");
                itemData.setValueType(0);
                itemData.setValue(standardWeight(user));
                break;
            case 28:
                itemData.setName("weight control");
                itemData.setValueType(0);
                itemData.setValue(weightControl(user,data));
                break;
            case 29:
                itemData.setName("fat control");
                itemData.setValueType(0);
                itemData.setValue(fatControl(user,data));
                break;
            case 30:
                itemData.setName("muscle control");
                itemData.setValueType(0);
                itemData.setValue(muscleControl(user,data));
                break;
            case 31:
                itemData.setName("muscle mass rate");
                itemData.setValueType(0);
                // Divides by weight, so a zero weight yields NaN or infinity unless the body-fat
                // check below zeroes it.
                itemData.setValue(data.getMuscleMass()/data.getWeight() * 100);
                break;
        }
        if (data.getBodyfat() == 0.0) {
            itemData.setValue(0.0);
        }
        return itemData;
    }

    private static double bestVisualWeight(QNUser user) {
        if (user.getGender().equals("male")) {
            // Height minus 100, times 0.9 for male and 0.8 otherwise. For example, a 170 cm male
            // gives about 63.
            return (user.getHeight() - 100) * 0.9F;
        }
        return (user.getHeight() - 100) * 0.8F;
    }

    private static double fatControl(QNUser user, BleScaleData data) {
        double std = standardWeight(user);
        double wt = data.getWeight();
        double bf = data.getBodyfat();
        double stb = standardBodyFat(user);
        if (wt > std && bf > 1 + stb) {
            // Negative excess fat mass. For example, weight 80 at 25% against 15% gives -8.
            return -1.0 * (bf - stb) / 100 * wt;
        }
        if (wt < (std - 1) && bf < stb) {
            // One third of the shortfall. For example, 6 below standard gives 2.
            return 1.0 * (std - wt)  / 3;
        }
        return 0.0;
    }

    /**
     * Only exactly "female" uses the first formula; every other gender uses the second. Meanwhile
     * standardBodyFat treats every non-"male" gender as 22. For example, female 160 cm gives
     * (219.2-110)*0.45 ≈ 49.1, and male 170 cm gives 90*0.7 = 63.
     */
    private static double standardWeight(QNUser user) {
        if (user.getGender().equals("female")) {
            return (user.getHeight() * 1.37F - 110.0F) * 0.45F;
        }
        return (user.getHeight() - 80) * 0.7F;
    }

    private static double weightControl(QNUser user, BleScaleData data) {
        double std = standardWeight(user);
        double wt = data.getWeight();
        double bf = data.getBodyfat();
        double stb = standardBodyFat(user);
        if (wt > std && bf > 1 + stb) {
            // Two thirds of the excess fat mass, negated. For example, 8 kg of excess gives about
            // -5.33.
            return -(1.0 * (bf - stb) / 100 * wt)*2 / 3;
        }
        if (wt < (std - 1) && bf < stb) {
            return std - wt;
        }
        return 0.0;
    }

    /**
     * The raw bone value is divided by 10 before comparing, so 29 becomes 2.9. The method returns
     * 2 below the band, 1 inside it (both ends inclusive) and 0 above it. Bands depend on gender
     * and weight bracket: male up to 60, under 75, or heavier; female up to 45, under 60, or
     * heavier. For example, a male weighing 70 with raw bone 29 falls in 2.7..3.1 and gets 1.
     */
    private static int boneLevel(QNUser user, BleScaleData data) {
        double bone = data.getBone()/10.0;
        double weight = data.getWeight();
        if (user.getGender().equals("male")) {
            if (weight <= 60) {
                if (bone < 2.3F) {
                    return 2;
                }
                if (bone >= 2.3F && bone <= 2.7F) {
                    return 1;
                }
                return 0;
            }
            if (weight < 75) {
                if (bone < 2.7F) {
                    return 2;
                }
                if (bone >= 2.7F && bone <= 3.1F) {
                    return 1;
                }
                return 0;
            }
            if (bone < 3) {
                return 2;
            }
            if (bone >= 3 && bone <= 3.4F) {
                return 1;
            }
            return 0;
        }
        if (weight <= 45) {
            if (bone < 1.6F) {
                return 2;
            }
            if (bone >= 1.6F && bone <= 2) {
                return 1;
            }
            return 0;
        }
        if (weight < 60) {
            if (bone < 2) {
                return 2;
            }
            if (bone >= 2 && bone <= 2.4F) {
                return 1;
            }
            return 0;
        }
        if (bone < 2.3F) {
            return 2;
        }
        if (bone >= 2.3F && bone <= 2.7F) {
            return 1;
        }
        return 0;
    }
}
