/*
 * Holds one user's details as plain fields with getters and setters; UserinfosDao stores it in
 * table USERINFOS, where userId is an ordinary column rather than a key, so nothing in the table
 * stops two rows from having the same userId.
 */
package com.solmeza.multi.nativedatabase;

/**
 * 用户个人信息与目标
 */
public class Userinfos {
    /**
     * Plain column USER_ID, not a key; UserinfosDao returns no key for any entity.
     */
    public int userId;
    /**
     * The only field that may be null; it is stored in a TEXT column without NOT NULL.
     */
    public String userName;
    /**
     * year, month and day are three separate int columns; nothing here checks that they form a
     * real date.
     */
    public int year;
    public int month;
    public int day;
    public int weight;
    public int height;
    public int gender;
    public int sportData;
    public int sleepData;

    public Userinfos() {
    }

    /**
     * Parameter order matches the USERINFOS columns, which UserinfosDao.readEntity passes by
     * position.
     */
    public Userinfos(int userId, String userName, int year, int month, int day, int weight, int height, int gender, int sportData, int sleepData) {
        this.userId = userId;
        this.userName = userName;
        this.year = year;
        this.month = month;
        this.day = day;
        this.weight = weight;
        this.height = height;
        this.gender = gender;
        this.sportData = sportData;
        this.sleepData = sleepData;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getSportData() {
        return sportData;
    }

    public void setSportData(int sportData) {
        this.sportData = sportData;
    }

    public int getSleepData() {
        return sleepData;
    }

    public void setSleepData(int sleepData) {
        this.sleepData = sleepData;
    }
}
