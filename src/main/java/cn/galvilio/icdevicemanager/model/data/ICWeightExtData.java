/*
 * Holds per-segment values for a body-composition reading: one plain value and one muscle value
 * for each arm, each leg and the whole body. ICWeightData creates an instance in its constructor
 * and keeps it in extData, so every weight reading carries one. When no segment values were
 * measured, all of its fields stay 0.0. Fields are public, and the accessors read and write them
 * directly.
 */
package cn.galvilio.icdevicemanager.model.data;

/**
 * 体脂秤分部位肌肉数据
 */
public class ICWeightExtData implements Cloneable {
    public double left_arm; // 左手
    public double right_arm; // 右手
    public double left_leg; // 左脚
    public double right_leg; // 右脚
    public double all_body; // 整体
    public double left_arm_muscle; // 左手肌肉
    public double right_arm_muscle; // 右手肌肉
    public double left_leg_muscle; // 左脚肌肉
    public double right_leg_muscle; // 右脚肌肉
    public double all_body_muscle; // 整体肌肉

    @Override
    protected ICWeightExtData clone(){
        try
        {
            return (ICWeightExtData) super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    public double getLeft_arm() {
        return left_arm;
    }

    public void setLeft_arm(double left_arm) {
        this.left_arm = left_arm;
    }

    public double getRight_arm() {
        return right_arm;
    }

    public void setRight_arm(double right_arm) {
        this.right_arm = right_arm;
    }

    public double getLeft_leg() {
        return left_leg;
    }

    public void setLeft_leg(double left_leg) {
        this.left_leg = left_leg;
    }

    public double getRight_leg() {
        return right_leg;
    }

    public void setRight_leg(double right_leg) {
        this.right_leg = right_leg;
    }

    public double getAll_body() {
        return all_body;
    }

    public void setAll_body(double all_body) {
        this.all_body = all_body;
    }

    public double getLeft_arm_muscle() {
        return left_arm_muscle;
    }

    public void setLeft_arm_muscle(double left_arm_muscle) {
        this.left_arm_muscle = left_arm_muscle;
    }

    public double getRight_arm_muscle() {
        return right_arm_muscle;
    }

    public void setRight_arm_muscle(double right_arm_muscle) {
        this.right_arm_muscle = right_arm_muscle;
    }

    public double getLeft_leg_muscle() {
        return left_leg_muscle;
    }

    public void setLeft_leg_muscle(double left_leg_muscle) {
        this.left_leg_muscle = left_leg_muscle;
    }

    public double getRight_leg_muscle() {
        return right_leg_muscle;
    }

    public void setRight_leg_muscle(double right_leg_muscle) {
        this.right_leg_muscle = right_leg_muscle;
    }

    public double getAll_body_muscle() {
        return all_body_muscle;
    }

    public void setAll_body_muscle(double all_body_muscle) {
        this.all_body_muscle = all_body_muscle;
    }
}
