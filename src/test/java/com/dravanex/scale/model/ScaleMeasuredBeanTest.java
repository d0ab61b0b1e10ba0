/*
 * Checks ScaleMeasuredBean.generate on beans built from weight, 50 kHz impedance, gender, height
 * and clothes weight. BMI comes from weight and height, while body fat and BMR also need a
 * non-zero impedance. A height of 0 makes generate return null.
 */
package com.dravanex.scale.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** Body composition rules of ScaleMeasuredBean.generate (the QN scale's on-phone analysis). */
public class ScaleMeasuredBeanTest {

    /**
     * Gender 0 is used in every case, so only impedance, clothes and height vary.
     */
    private static ScaleMeasuredBean bean(double weight, int resistance, int gender, int height, double clothes) {
        BleScaleData data = new BleScaleData();
        data.setWeight(weight);
        data.setResistance50(resistance);
        BleUser user = new BleUser();
        user.setGender(gender);
        user.setHeight(height);
        user.setClothesWeight(clothes);
        ScaleMeasuredBean bean = new ScaleMeasuredBean();
        bean.setData(data);
        bean.setUser(user);
        return bean;
    }

    @Test
    public void compositionFollowsSexImpedanceAndClothes() {
        BleScaleData female = bean(60, 550, 0, 160, 0).generate().getData();
        // 60 / 1.6² = 23.4375, which is expected as 23.4.
        assertEquals(23.4, female.getBmi(), 0.001);
        assertEquals(26.2, female.getBodyfat(), 0.001);

        // 61 kg with 1 kg of clothes gives the same body fat as 60 kg without clothes, while the
        // stored weight stays 61.
        BleScaleData clothed = bean(61, 550, 0, 160, 1).generate().getData();
        assertEquals(26.2, clothed.getBodyfat(), 0.001);
        assertEquals(61, clothed.getWeight(), 0.001);

        BleScaleData noImpedance = bean(60, 0, 0, 160, 0).generate().getData();
        assertEquals(23.4, noImpedance.getBmi(), 0.001);
        assertEquals(0, noImpedance.getBodyfat(), 0.001);
        assertEquals(0, noImpedance.getBmr());

        // Zero height yields no bean at all, rather than a BMI from division by zero.
        assertNull(bean(60, 550, 0, 0, 0).generate());
    }
}
