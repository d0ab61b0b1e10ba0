/*
 * Mutable holder of a user's sex, height, birthday, age and weight, filled through setters and
 * read back through getters with no checks or conversion. The int fields default to 0 and birthday
 * to null until set. Birthday is kept as a free-form string, and age is stored on its own rather
 * than derived from it.
 */
package cn.jalvovio.core.lib.bluetooth.bean;

/**
 * 用户信息，秤、手环等设备计算用
 */
public class PersonBean {

    /**
     * 性别 1:男 0:女
     */
    private int sex;
    /**
     * 身高 cm
     */
    private int height;
    /**
     * 生日
     */
    private String birthday;
    /**
     * 年龄 岁
     */
    private int age;
    /**
     * 体重 kg
     */
    private int weight;

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
}
