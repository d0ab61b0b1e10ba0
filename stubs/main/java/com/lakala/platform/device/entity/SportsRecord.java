package com.lakala.platform.device.entity;

/**
 * Stand-in for the Lakala platform's (no registry serves it) sport record entity: one hour's walking and
 * running steps, the distance walked since the day began (m) and the hour's calories (kcal).
 */
public class SportsRecord {
    public static class SportsRecordHourItem {
        private final int hour;
        private final int walkCount;
        private final int runCount;
        private final int distance;
        private final int calorie;

        public SportsRecordHourItem(int hour, int walkCount, int runCount, int distance, int calorie) {
            this.hour = hour;
            this.walkCount = walkCount;
            this.runCount = runCount;
            this.distance = distance;
            this.calorie = calorie;
        }

        public int getWalkCount() {
            return walkCount;
        }

        public int getRunCount() {
            return runCount;
        }

        public int getDistance() {
            return distance;
        }

        public int getCalorie() {
            return calorie;
        }
    }
}
