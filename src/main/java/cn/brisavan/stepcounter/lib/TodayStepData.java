/*
 * A mutable bean for one row. Its three fields map directly to the today, date and step columns
 * that TodayStepDBHelper reads and writes.
 */
package cn.brisavan.stepcounter.lib;

/**
 * 一天的步数记录：日期(yyyy-MM-dd)、记录时间(毫秒)、步数
 */
class TodayStepData {
    private String today;
    private long date;
    private long step;

    public String getToday() {
        return today;
    }

    public void setToday(String today) {
        this.today = today;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public long getStep() {
        return step;
    }

    public void setStep(long step) {
        this.step = step;
    }
}
