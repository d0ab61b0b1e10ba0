/*
 * Carries one logged-in account's profile, scores, balances and counters as plain fields with
 * getters and setters, and moves them to and from a SharedPreferencesUtil key-value store.
 * readUser and saveUser use each field's own name as its key, so the two methods must list the
 * same keys for a save followed by a read to restore every field. The setters here change memory
 * only; values reach the store through saveUser or through callers that write single keys
 * themselves. Two nested Serializable holders keep welfare and club-enterprise names as strings
 * and are not part of the cached data.
 */
package cn.garrotro.brisavan.sport.account;

import cn.garrotro.brisavan.sport.cache.SharedPreferencesUtil;

import java.io.Serializable;

/**
 * Implements Serializable with every instance field non-transient, so the whole profile, token and
 * id_card included, goes with the object when it is serialized.
 */
public class User implements Serializable {
    /**
     * 手机端登陆标识
     */
    private String token;
    /**
     * 用户id
     */
    private long profile_id;
    /**
     * 登陆名
     */
    private String account_name;
    /**
     * 昵称
     */
    private String nickname;
    /**
     * 真实姓名
     */
    private String real_name;
    /**
     * 手机号
     */
    private String mobile;
    /**
     * 电子邮箱
     */
    private String email;
    /**
     * 头像地址
     */
    private String headpic;
    /**
     * 性别
     */
    private int sex;
    /**
     * 保险情况
     */
    private int medical_insurance;
    /**
     * 职业
     */
    private int profession;
    /**
     * 婚姻状况
     */
    private int marital_status;
    /**
     * 教育程度
     */
    private int education_levels;

    /**
     * 减肥类型
     */

    private int reduce_weight_type;


    /**
     * 年龄
     */
    private int age;
    /**
     * 出生日期
     */
    private String birth;
    /**
     * 身高 cm
     */
    private int height;
    /**
     * 体重 kg

     */
    private double weight = 50;
    /**
     * 健康积分
     */
    private long score;
    /**
     * 未过期积分
     */
    long expire_score;

    /**
     *经验值
     */
    private long experience;


    /**
     * 等级
     */
    private String level;

    /**
     *签到状态
     */
    private int sign_flag;

    /**
     *是否新用户
     */
    private int is_new_user;

    /**
     * 健康指数
     */
    private int health_score;

    /**
     *星星数
     */
    private int stars;

    /**
     * 会员等级
     */
    private int member_level;

    /**
     * 会员等级名称
     */
    private String level_name;

    /**
     * 注册时间
     */
    private long reg_time;


    /**
     * ent_subsidy_balance, subsidy_balance, enterprise_name, enterprise_id and id_card have no
     * existing comment. Each one is read and written under its own field name by readUser and
     * saveUser, and each starts at 0 or null on a new User.
     */
    private int ent_subsidy_balance;

    private int subsidy_balance;

    private String enterprise_name;

    private int enterprise_id;
    /**
     * Kept as a String with no format check in this class.
     */
    private String id_card;

    /**
     * UserManager.saveLoginInfo overwrites this value on an incoming User with the held one when
     * both have the same profile_id, so a setter call here can be undone at login.
     */
    public int getIs_new_user() {
        return is_new_user;
    }

    public void setIs_new_user(int is_new_user) {
        this.is_new_user = is_new_user;
    }

    public int getStars() {
        return stars;
    }

    public void setStars(int stars) {
        this.stars = stars;
    }

    public long getReg_time() {
        return reg_time;

    }

    public void setReg_time(long reg_time) {
        this.reg_time = reg_time;
    }

    /**
     * 手机端登陆标识
     */
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * 用户id
     */
    public long getProfile_id() {
        return profile_id;
    }

    public void setProfile_id(long profile_id) {
        this.profile_id = profile_id;
    }

    /**
     * 登陆名
     */
    public String getAccount_name() {
        return account_name;
    }

    public void setAccount_name(String account_name) {
        this.account_name = account_name;
    }

    /**
     * 手机号
     */
    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * 电子邮箱
     */
    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * 头像地址
     */
    public String getHeadpic() {
        return headpic;
    }

    public void setHeadpic(String headpic) {
        this.headpic = headpic;
    }

    /**
     * 性别
     */
    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    /**
     * 保险情况
     */
    public int getMedicalInsurance() {
        // Getter names such as getMedicalInsurance, getEducationLevels, getMaritalStatus,
        // getLevelName and getRealName use camel case, while the fields and their cache keys stay
        // snake_case. Code that maps store keys must therefore use medical_insurance, not
        // medicalInsurance.
        return medical_insurance;
    }

    public void setMedicalInsurance(int medical_insurance) {
        this.medical_insurance = medical_insurance;
    }

    /**
     * member_level is an int while level and level_name are Strings. Each of the three has its own
     * cache key, and nothing here keeps them consistent with each other.
     */
    public int getMember_level() {
        return member_level;
    }

    public void setMember_level(int member_level) {
        this.member_level = member_level;
    }

    /**
     * 职业
     */
    public int getProfession() {
        return profession;
    }

    public void setProfession(int profession) {
        this.profession = profession;
    }

    /**
     * 教育程度
     */
    public int getEducationLevels() {
        return education_levels;
    }

    public void setEducationLevels(int education_levels) {
        this.education_levels = education_levels;
    }

    public int getReduce_weight_type() {
        return reduce_weight_type;
    }

    public void setReduce_weight_type(int reduce_weight_type) {
        this.reduce_weight_type = reduce_weight_type;
    }

    /**
     * 婚姻状况
     */
    public int getMaritalStatus() {
        return marital_status;
    }

    public void setMaritalStatus(int marital_status) {
        this.marital_status = marital_status;
    }

    /**
     * 年龄
     */
    public int getAge() {
        return age;
    }

    /**
     * age is stored apart from birth; setting one does not change the other.
     */
    public void setAge(int age) {
        this.age = age;
    }

    /**
     * 出生日期
     */
    public String getBirth() {
        return birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    /**
     * 等级名称
     */
    public String getLevelName() {
        return level_name;
    }

    public void setLevelName(String level_name) {
        this.level_name = level_name;
    }


    /**
     * 身高 cm
     */
    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * 体重 kg
     */
    public double getWeight() {
        // Returns 50 on a freshly built User, because of the field initializer, until a setter or
        // readUser replaces it; the other numeric fields start at 0.
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    /**
     * 昵称
     */
    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * 真实姓名
     */
    public String getRealName() {
        return real_name;
    }

    public void setRealName(String real_name) {
        this.real_name = real_name;
    }

    public long getScore() {
        return score;
    }

    public void setScore(long score) {
        this.score = score;
    }

    public long getExperience() {
        return experience;
    }

    public void setExperience(long experience) {
        this.experience = experience;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public int getSign_flag() {
        return sign_flag;
    }

    public void setSign_flag(int sign_flag) {
        this.sign_flag = sign_flag;
    }


    /**
     * 等级
     */
    public String getLevel() {
        return level;
    }

    public int getHealth_score() {
        return health_score;
    }

    public void setHealth_score(int health_score) {
        this.health_score = health_score;
    }



    /**
     * expire_score is package-private, not private, so other classes in this package can read or
     * change it directly without going through this getter.
     */
    public long getExpire_score() {
        return expire_score;
    }

    public void setExpire_score(long expire_score) {
        this.expire_score = expire_score;
    }


    /**
     * These counters and flags are plain ints with 0 as the starting value. Nothing here limits
     * them to 0 or 1, even where a name reads like a yes/no.
     */
    private int box_unrecieved;
    private int report_unread;
    private int exam_unread;
    private int coupon_count;
    private int isCompleteEvaluation;
    private int isBindWeChat;
    private int isSetPassword;
    private int wallet_balance;
    private int identifyStatus;// 认证状态

    public int getBox_unrecieved() {
        return box_unrecieved;
    }

    public void setBox_unrecieved(int box_unrecieved) {
        this.box_unrecieved = box_unrecieved;
    }

    public int getReport_unread() {
        return report_unread;
    }

    public void setReport_unread(int report_unread) {
        this.report_unread = report_unread;
    }

    public int getExam_unread() {
        return exam_unread;
    }

    public void setExam_unread(int exam_unread) {
        this.exam_unread = exam_unread;
    }

    public int getCoupon_count() {
        return coupon_count;
    }

    public void setCoupon_count(int coupon_count) {
        this.coupon_count = coupon_count;
    }

    public int getIsCompleteEvaluation() {
        return isCompleteEvaluation;
    }

    public void setIsCompleteEvaluation(int isCompleteEvaluation) {
        this.isCompleteEvaluation = isCompleteEvaluation;
    }

    public int getIsBindWeChat() {
        return isBindWeChat;
    }

    public void setIsBindWeChat(int isBindWeChat) {
        this.isBindWeChat = isBindWeChat;
    }

    public int getIsSetPassword() {
        return isSetPassword;
    }

    public void setIsSetPassword(int isSetPassword) {
        this.isSetPassword = isSetPassword;
    }

    public int getWallet_balance() {
        return wallet_balance;
    }

    public void setWallet_balance(int wallet_balance) {
        this.wallet_balance = wallet_balance;
    }

    /**
     * 认证状态
     */
    public int getIdentifyStatus() {
        return identifyStatus;
    }


    /**
     * 认证状态
     */
    public void setIdentifyStatus(int identifyStatus) {
        this.identifyStatus = identifyStatus;
    }

    /**
     * Builds the text by plain concatenation over every field except the nested bean classes, so a
     * null string shows as the word null. It includes token and id_card exactly as held.
     */
    @Override
    public String toString() {
        return "User{" +
                "token='" + token + '\'' +
                ", profile_id=" + profile_id +
                ", nickname='" + nickname + '\'' +
                ", real_name='" + real_name + '\'' +
                ", account_name='" + account_name + '\'' +
                ", mobile='" + mobile + '\'' +
                ", email='" + email + '\'' +
                ", headpic='" + headpic + '\'' +
                ", sex=" + sex +
                ", medical_insurance=" + medical_insurance +
                ", profession=" + profession +
                ", marital_status=" + marital_status +
                ", education_levels=" + education_levels +
                ", reduce_weight_type=" + reduce_weight_type +
                ", age=" + age +
                ", birth='" + birth + '\'' +
                ", height=" + height +
                ", weight=" + weight +
                ", score=" + score +
                ", expire_score=" + expire_score +
                ", experience=" + experience +
                ", level='" + level + '\'' +
                ", sign_flag=" + sign_flag +
                ", is_new_user=" + is_new_user +
                ", health_score=" + health_score +
                ", stars=" + stars +
                ", member_level=" + member_level +
                ", level_name='" + level_name + '\'' +
                ", reg_time=" + reg_time +
                ", ent_subsidy_balance=" + ent_subsidy_balance +
                ", subsidy_balance=" + subsidy_balance +
                ", enterprise_name=" + enterprise_name +
                ", enterprise_id=" + enterprise_id +
                ", id_card=" + id_card +
                ", box_unrecieved=" + box_unrecieved +
                ", report_unread=" + report_unread +
                ", exam_unread=" + exam_unread +
                ", coupon_count=" + coupon_count +
                ", isCompleteEvaluation=" + isCompleteEvaluation +
                ", isBindWeChat=" + isBindWeChat +
                ", isSetPassword=" + isSetPassword +
                ", wallet_balance=" + wallet_balance +
                ", identifyStatus=" + identifyStatus +
                '}';
    }

    /**
     * Overwrites each field with the stored value under that field's name, passing the current
     * value as the fallback, so an absent key leaves the field unchanged. The field's static type
     * picks the read overload: String, int, long or double. A null store makes the call do
     * nothing.
     */
    public void readUser(SharedPreferencesUtil cacheManagerInterface) {
        if (cacheManagerInterface != null) {
            token = cacheManagerInterface.read("token", token);
            // profile_id is a long, so the long overload is used. UserManager treats a result at
            // or below 0 as not logged in.
            profile_id = cacheManagerInterface.read("profile_id", profile_id);
            account_name = cacheManagerInterface.read("account_name", account_name);
            nickname = cacheManagerInterface.read("nickname", nickname);
            real_name = cacheManagerInterface.read("real_name", real_name);
            mobile = cacheManagerInterface.read("mobile", mobile);
            email = cacheManagerInterface.read("email", email);
            headpic = cacheManagerInterface.read("headpic", headpic);
            sex = cacheManagerInterface.read("sex", sex);
            medical_insurance = cacheManagerInterface.read("medical_insurance", medical_insurance);
            profession = cacheManagerInterface.read("profession", profession);
            education_levels = cacheManagerInterface.read("education_levels", education_levels);
            marital_status = cacheManagerInterface.read("marital_status", marital_status);
            reduce_weight_type = cacheManagerInterface.read("reduce_weight_type", reduce_weight_type);
            age = cacheManagerInterface.read("age", age);
            birth = cacheManagerInterface.read("birth", birth);
            height = cacheManagerInterface.read("height", height);
            // The fallback is the in-memory weight, which is 50 on a new User rather than 0.
            // Example: a store with no weight key leaves getWeight() at 50.0 after this call.
            weight = cacheManagerInterface.read("weight", weight);
            level = cacheManagerInterface.read("level", level);
            level_name = cacheManagerInterface.read("level_name", level_name);
            score = cacheManagerInterface.read("score", score);
            expire_score = cacheManagerInterface.read("expire_score", expire_score);
            experience = cacheManagerInterface.read("experience", experience);
            sign_flag = cacheManagerInterface.read("sign_flag", sign_flag);
            is_new_user = cacheManagerInterface.read("is_new_user", is_new_user);
            health_score = cacheManagerInterface.read("health_score", health_score);
            stars = cacheManagerInterface.read("stars", stars);
            member_level = cacheManagerInterface.read("member_level", member_level);
            reg_time = cacheManagerInterface.read("reg_time", reg_time);

            // Any key added here must also appear in saveUser with the same spelling. Otherwise
            // the value is written but never loaded, or loaded but never refreshed.
            ent_subsidy_balance = cacheManagerInterface.read("ent_subsidy_balance", ent_subsidy_balance);
            subsidy_balance = cacheManagerInterface.read("subsidy_balance", subsidy_balance);
            enterprise_name = cacheManagerInterface.read("enterprise_name", enterprise_name);
            enterprise_id = cacheManagerInterface.read("enterprise_id", enterprise_id);
            id_card = cacheManagerInterface.read("id_card", id_card);

            // The key keeps the field's spelling box_unrecieved. Renaming the field without
            // keeping this string would orphan values already stored.
            box_unrecieved = cacheManagerInterface.read("box_unrecieved", box_unrecieved);
            report_unread = cacheManagerInterface.read("report_unread", report_unread);
            exam_unread = cacheManagerInterface.read("exam_unread", exam_unread);
            coupon_count = cacheManagerInterface.read("coupon_count", coupon_count);
            isCompleteEvaluation = cacheManagerInterface.read("isCompleteEvaluation", isCompleteEvaluation);
            isBindWeChat = cacheManagerInterface.read("isBindWeChat", isBindWeChat);
            isSetPassword = cacheManagerInterface.read("isSetPassword", isSetPassword);
            wallet_balance = cacheManagerInterface.read("wallet_balance", wallet_balance);
            identifyStatus = cacheManagerInterface.read("identifyStatus", identifyStatus);

        }
    }

    /**
     * Writes every field under its field name, the same keys readUser reads, so saveUser followed
     * by readUser on a new User restores all values. Null strings are passed to the store
     * unchanged; how they are kept is up to SharedPreferencesUtil. A null store writes nothing.
     */
    public void saveUser(SharedPreferencesUtil cacheManagerInterface) {
        if (cacheManagerInterface != null) {
            cacheManagerInterface.save("token", token);
            cacheManagerInterface.save("profile_id", profile_id);
            cacheManagerInterface.save("account_name", account_name);
            cacheManagerInterface.save("nickname", nickname);
            cacheManagerInterface.save("real_name", real_name);
            cacheManagerInterface.save("mobile", mobile);
            cacheManagerInterface.save("email", email);
            cacheManagerInterface.save("headpic", headpic);
            cacheManagerInterface.save("sex", sex);
            cacheManagerInterface.save("medical_insurance", medical_insurance);
            cacheManagerInterface.save("profession", profession);
            cacheManagerInterface.save("education_levels", education_levels);
            cacheManagerInterface.save("marital_status", marital_status);
            cacheManagerInterface.save("reduce_weight_type", reduce_weight_type);
            cacheManagerInterface.save("age", age);
            cacheManagerInterface.save("birth", birth);
            cacheManagerInterface.save("height", height);
            // weight goes through the double save overload, matching the double read in readUser.
            cacheManagerInterface.save("weight", weight);
            cacheManagerInterface.save("level", level);
            cacheManagerInterface.save("level_name", level_name);
            cacheManagerInterface.save("score", score);
            cacheManagerInterface.save("expire_score", expire_score);
            cacheManagerInterface.save("experience", experience);
            cacheManagerInterface.save("sign_flag", sign_flag);
            cacheManagerInterface.save("is_new_user", is_new_user);
            cacheManagerInterface.save("health_score", health_score);
            cacheManagerInterface.save("stars", stars);
            cacheManagerInterface.save("member_level", member_level);
            cacheManagerInterface.save("reg_time", reg_time);

            cacheManagerInterface.save("ent_subsidy_balance", ent_subsidy_balance);
            cacheManagerInterface.save("subsidy_balance", subsidy_balance);
            cacheManagerInterface.save("enterprise_name", enterprise_name);
            cacheManagerInterface.save("enterprise_id", enterprise_id);
            // id_card and token are written like any other field, with no separate handling.
            cacheManagerInterface.save("id_card", id_card);

            cacheManagerInterface.save("box_unrecieved", box_unrecieved);
            cacheManagerInterface.save("report_unread", report_unread);
            cacheManagerInterface.save("exam_unread", exam_unread);
            cacheManagerInterface.save("coupon_count", coupon_count);
            cacheManagerInterface.save("isCompleteEvaluation", isCompleteEvaluation);
            cacheManagerInterface.save("isBindWeChat", isBindWeChat);
            cacheManagerInterface.save("isSetPassword", isSetPassword);
            cacheManagerInterface.save("wallet_balance", wallet_balance);
            cacheManagerInterface.save("identifyStatus", identifyStatus);
        }
    }
    public int getEnt_subsidy_balance() {
        return ent_subsidy_balance;
    }

    public void setEnt_subsidy_balance(int ent_subsidy_balance) {
        this.ent_subsidy_balance = ent_subsidy_balance;
    }

    public int getSubsidy_balance() {
        return subsidy_balance;
    }

    public void setSubsidy_balance(int subsidy_balance) {
        this.subsidy_balance = subsidy_balance;
    }

    public String getEnterprise_name() {
        return enterprise_name;
    }

    public void setEnterprise_name(String enterprise_name) {
        this.enterprise_name = enterprise_name;
    }

    public int getEnterprise_id() {
        return enterprise_id;
    }

    public void setEnterprise_id(int enterprise_id) {
        this.enterprise_id = enterprise_id;
    }
    public String getId_card() {
        return id_card;
    }

    public void setId_card(String id_card) {
        this.id_card = id_card;
    }

    /**
     * Holds one welfare entry with every value, reward_value included, as a String, so any numeric
     * use must parse it. readUser and saveUser neither read nor write it.
     */
    public static class StarWelfareBean implements Serializable {
        private String welfare_name;
        private String reward_value;
        private String reward_type;
        private String reward_desc;
        private String reward_name;
        private String welfare_type;

        public String getWelfare_name() {
            return welfare_name;
        }

        public void setWelfare_name(String welfare_name) {
            this.welfare_name = welfare_name;
        }

        public String getReward_value() {
            return reward_value;
        }

        public void setReward_value(String reward_value) {
            this.reward_value = reward_value;
        }

        public String getReward_type() {
            return reward_type;
        }

        public void setReward_type(String reward_type) {
            this.reward_type = reward_type;
        }

        public String getReward_desc() {
            return reward_desc;
        }

        public void setReward_desc(String reward_desc) {
            this.reward_desc = reward_desc;
        }

        public String getReward_name() {
            return reward_name;
        }

        public void setReward_name(String reward_name) {
            this.reward_name = reward_name;
        }

        public String getWelfare_type() {
            return welfare_type;
        }

        public void setWelfare_type(String welfare_type) {
            this.welfare_type = welfare_type;
        }
    }

    /**
     * Wraps a single club_enterprise_name string. Like StarWelfareBean, it has no link to the
     * cached user fields.
     */
    public static class ClubEnterpiseListBean implements Serializable{

        private String club_enterprise_name;

        public String getClub_enterprise_name() {
            return club_enterprise_name;
        }

        public void setClub_enterprise_name(String club_enterprise_name) {
            this.club_enterprise_name = club_enterprise_name;
        }
    }
}
