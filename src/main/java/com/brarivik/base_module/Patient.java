/*
 * Parcelable model of a patient account: identity, contact, verification, card and image fields
 * plus login and session tokens, exposed through plain getters and setters. Android moves it
 * between components by flattening it in writeToParcel and rebuilding it through CREATOR and the
 * Parcel constructor, which must read values in exactly the order they were written.
 * SDKUtils.login hands an instance to the login API, and its String overload fills only
 * login_name.
 */
package com.brarivik.base_module;

import android.os.Parcel;
import android.os.Parcelable;

public class Patient implements Parcelable {

    /**
     * All string fields default to null and may stay null; Parcel writeString and readString carry
     * a null through the round trip unchanged.
     */
    private String card_no;
    private String near_login_time;
    private String cert_id;
    private String user_type;
    private String phone;
    private String netease_id;
    private String patient_name;
    private String netease_token;
    private String isreal;
    private String login_name;
    private String sex;
    private String birth_day;
    private String emgc_contact_name;
    private String emgc_contact_phone;
    /**
     * A primitive int, so an unset value reads as 0 rather than null; it is the fifteenth value in
     * the parcel.
     */
    private int verified_type;
    private String social_security_cards;
    private String social_security_cards_key;
    /**
     * Also an int defaulting to 0; it is written eighteenth, between social_security_cards_key and
     * head_portrait.
     */
    private int patient_id;
    private String head_portrait;
    private String cert_front;
    private String cert_back;
    private String nation_name;
    private String login_passwd;
    private String patient_type;
    private String medicare_card_image;
    private String medicare_card;
    private String head_portrait_key;
    private String cert_front_key;
    private String cert_back_key;
    private String medicare_card_image_key;
    private String device_token;
    /**
     * Kept only on this object; SDKUtils keeps its own static token taken from the login response,
     * so setting this does not change SDKUtils.token.
     */
    private String token;

    public String getCard_no() {
        return card_no;
    }

    public void setCard_no(String card_no) {
        this.card_no = card_no;
    }

    public String getNear_login_time() {
        return near_login_time;
    }

    public void setNear_login_time(String near_login_time) {
        this.near_login_time = near_login_time;
    }

    public String getCert_id() {
        return cert_id;
    }

    public void setCert_id(String cert_id) {
        this.cert_id = cert_id;
    }

    public String getUser_type() {
        return user_type;
    }

    public void setUser_type(String user_type) {
        this.user_type = user_type;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getNetease_id() {
        return netease_id;
    }

    public void setNetease_id(String netease_id) {
        this.netease_id = netease_id;
    }

    public String getPatient_name() {
        return patient_name;
    }

    public void setPatient_name(String patient_name) {
        this.patient_name = patient_name;
    }

    public String getNetease_token() {
        return netease_token;
    }

    public void setNetease_token(String netease_token) {
        this.netease_token = netease_token;
    }

    /**
     * Returned as a String, not a boolean; the class puts no limit on its values.
     */
    public String getIsreal() {
        return isreal;
    }

    public void setIsreal(String isreal) {
        this.isreal = isreal;
    }

    public String getLogin_name() {
        return login_name;
    }

    public void setLogin_name(String login_name) {
        this.login_name = login_name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirth_day() {
        return birth_day;
    }

    public void setBirth_day(String birth_day) {
        this.birth_day = birth_day;
    }

    public String getEmgc_contact_name() {
        return emgc_contact_name;
    }

    public void setEmgc_contact_name(String emgc_contact_name) {
        this.emgc_contact_name = emgc_contact_name;
    }

    public String getEmgc_contact_phone() {
        return emgc_contact_phone;
    }

    public void setEmgc_contact_phone(String emgc_contact_phone) {
        this.emgc_contact_phone = emgc_contact_phone;
    }

    public int getVerified_type() {
        return verified_type;
    }

    public void setVerified_type(int verified_type) {
        this.verified_type = verified_type;
    }

    public String getSocial_security_cards() {
        return social_security_cards;
    }

    public void setSocial_security_cards(String social_security_cards) {
        this.social_security_cards = social_security_cards;
    }

    public String getSocial_security_cards_key() {
        return social_security_cards_key;
    }

    public void setSocial_security_cards_key(String social_security_cards_key) {
        this.social_security_cards_key = social_security_cards_key;
    }

    public int getPatient_id() {
        return patient_id;
    }

    /**
     * No range check: zero or negative ids are stored as given.
     */
    public void setPatient_id(int patient_id) {
        this.patient_id = patient_id;
    }

    public String getHead_portrait() {
        return head_portrait;
    }

    public void setHead_portrait(String head_portrait) {
        this.head_portrait = head_portrait;
    }

    public String getCert_front() {
        return cert_front;
    }

    public void setCert_front(String cert_front) {
        this.cert_front = cert_front;
    }

    public String getCert_back() {
        return cert_back;
    }

    public void setCert_back(String cert_back) {
        this.cert_back = cert_back;
    }

    public String getNation_name() {
        return nation_name;
    }

    public void setNation_name(String nation_name) {
        this.nation_name = nation_name;
    }

    public String getLogin_passwd() {
        return login_passwd;
    }

    public void setLogin_passwd(String login_passwd) {
        this.login_passwd = login_passwd;
    }

    public String getPatient_type() {
        return patient_type;
    }

    public void setPatient_type(String patient_type) {
        this.patient_type = patient_type;
    }

    public String getMedicare_card_image() {
        return medicare_card_image;
    }

    public void setMedicare_card_image(String medicare_card_image) {
        this.medicare_card_image = medicare_card_image;
    }

    public String getMedicare_card() {
        return medicare_card;
    }

    public void setMedicare_card(String medicare_card) {
        this.medicare_card = medicare_card;
    }

    public String getHead_portrait_key() {
        return head_portrait_key;
    }

    public void setHead_portrait_key(String head_portrait_key) {
        this.head_portrait_key = head_portrait_key;
    }

    public String getCert_front_key() {
        return cert_front_key;
    }

    public void setCert_front_key(String cert_front_key) {
        this.cert_front_key = cert_front_key;
    }

    public String getCert_back_key() {
        return cert_back_key;
    }

    public void setCert_back_key(String cert_back_key) {
        this.cert_back_key = cert_back_key;
    }

    public String getMedicare_card_image_key() {
        return medicare_card_image_key;
    }

    public void setMedicare_card_image_key(String medicare_card_image_key) {
        this.medicare_card_image_key = medicare_card_image_key;
    }

    public String getDevice_token() {
        return device_token;
    }

    public void setDevice_token(String device_token) {
        this.device_token = device_token;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public int describeContents() {
        // Returns 0 because only strings and ints are written and none of them is a file
        // descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is the parcel format: each value must be read back at the same position in
        // the Parcel constructor, so adding, removing or reordering a field means changing both
        // methods together, or later values land in the wrong fields.
        dest.writeString(this.card_no);
        dest.writeString(this.near_login_time);
        dest.writeString(this.cert_id);
        dest.writeString(this.user_type);
        dest.writeString(this.phone);
        dest.writeString(this.netease_id);
        dest.writeString(this.patient_name);
        dest.writeString(this.netease_token);
        dest.writeString(this.isreal);
        dest.writeString(this.login_name);
        dest.writeString(this.sex);
        dest.writeString(this.birth_day);
        dest.writeString(this.emgc_contact_name);
        dest.writeString(this.emgc_contact_phone);
        // Written with writeInt, so the reader must use readInt at this position; a string read
        // here would shift every following field.
        dest.writeInt(this.verified_type);
        dest.writeString(this.social_security_cards);
        dest.writeString(this.social_security_cards_key);
        dest.writeInt(this.patient_id);
        dest.writeString(this.head_portrait);
        dest.writeString(this.cert_front);
        dest.writeString(this.cert_back);
        dest.writeString(this.nation_name);
        dest.writeString(this.login_passwd);
        dest.writeString(this.patient_type);
        dest.writeString(this.medicare_card_image);
        dest.writeString(this.medicare_card);
        dest.writeString(this.head_portrait_key);
        dest.writeString(this.cert_front_key);
        dest.writeString(this.cert_back_key);
        dest.writeString(this.medicare_card_image_key);
        dest.writeString(this.device_token);
        // token is written last; a new field appended after it must also be read after token in
        // the constructor.
        dest.writeString(this.token);
    }

    /**
     * Leaves every string null and both ints 0; SDKUtils.login(String, ...) uses it and then sets
     * only login_name.
     */
    public Patient() {
    }

    /**
     * Reads values back in writeToParcel order; for example, the fifteenth read is readInt into
     * verified_type because the fifteenth write was writeInt(verified_type).
     */
    protected Patient(Parcel in) {
        this.card_no = in.readString();
        this.near_login_time = in.readString();
        this.cert_id = in.readString();
        this.user_type = in.readString();
        this.phone = in.readString();
        this.netease_id = in.readString();
        this.patient_name = in.readString();
        this.netease_token = in.readString();
        this.isreal = in.readString();
        this.login_name = in.readString();
        this.sex = in.readString();
        this.birth_day = in.readString();
        this.emgc_contact_name = in.readString();
        this.emgc_contact_phone = in.readString();
        this.verified_type = in.readInt();
        this.social_security_cards = in.readString();
        this.social_security_cards_key = in.readString();
        this.patient_id = in.readInt();
        this.head_portrait = in.readString();
        this.cert_front = in.readString();
        this.cert_back = in.readString();
        this.nation_name = in.readString();
        this.login_passwd = in.readString();
        this.patient_type = in.readString();
        this.medicare_card_image = in.readString();
        this.medicare_card = in.readString();
        this.head_portrait_key = in.readString();
        this.cert_front_key = in.readString();
        this.cert_back_key = in.readString();
        this.medicare_card_image_key = in.readString();
        this.device_token = in.readString();
        this.token = in.readString();
    }

    /**
     * Android's Parcelable contract needs this public static CREATOR field to rebuild a Patient
     * from a Parcel, such as an Intent extra or Bundle.
     */
    public static final Parcelable.Creator<Patient> CREATOR = new Parcelable.Creator<Patient>() {
        @Override
        public Patient createFromParcel(Parcel source) {
            // Delegates to the protected Parcel constructor so the read order is defined in one
            // place.
            return new Patient(source);
        }

        @Override
        public Patient[] newArray(int size) {
            // Returns an array of nulls of the requested size for unparcelling Patient arrays.
            return new Patient[size];
        }
    };
}
