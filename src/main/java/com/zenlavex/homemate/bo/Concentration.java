package com.zenlavex.homemate.bo;

import java.io.Serializable;

/**
 * Average sensor values shown in the CO/formaldehyde charts.
 */
public class Concentration {

    /**
     * Averages and maxima of one period (temperature in 0.1 degrees, HCHO in 0.01 units).
     */
    public static class BaseAvgConcentration implements Serializable {
        private float avgCO;
        private float avgHCHO;
        private float avgTemp;
        private float maxTemp;
        private float avgHumidity;
        private float maxHumidity;
        private float avgDistributionBox;

        public float getAvgCO() {
            return avgCO;
        }

        public float getAvgHCHO() {
            return avgHCHO;
        }

        public float getAvgTemp() {
            return avgTemp;
        }

        public float getMaxTemp() {
            return maxTemp;
        }

        public float getAvgHumidity() {
            return avgHumidity;
        }

        public float getMaxHumidity() {
            return maxHumidity;
        }

        public float getAvgDistributionBox() {
            return avgDistributionBox;
        }
    }

    /**
     * The averages of one hour.
     */
    public static class AvgConcentrationHour extends BaseAvgConcentration {
    }
}
