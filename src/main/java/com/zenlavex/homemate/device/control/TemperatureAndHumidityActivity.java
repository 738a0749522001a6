/*
 * Shows one reading of a temperature or humidity sensor. The base class's deviceType picks the
 * reading: type 23 shows value2 as a whole percentage. Every other type shows value1 as a
 * temperature, in Celsius or Fahrenheit by the stored sensor-unit preference.
 */
package com.zenlavex.homemate.device.control;

import android.os.Bundle;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.DeviceStatus;
import com.zenlavex.homemate.prefs.SensorUnitPrefs;
import com.zenlavex.homemate.util.NumberConvert;

/**
 * A temperature (type 22, value1) or humidity (type 23, value2) sensor's page: the reading in
 * hundredths as reported, shown whole, the temperature in the user's unit.
 */
public class TemperatureAndHumidityActivity extends DeviceStatusActivity {
    private TextView valueView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_temperature_humidity);
        valueView = (TextView) findViewById(R.id.tv_value);
    }

    @Override
    protected void showStatus(DeviceStatus status) {
        if (status == null) {
            valueView.setText("");
        } else if (deviceType == 23) {
            // Only type 23 takes this branch. The reading is in hundredths, so it is cut to a
            // whole number by centiToInt before the percent sign is added.
            valueView.setText(NumberConvert.centiToInt(status.getValue2()) + "%");
        } else {
            String celsiusUnit = getString(R.string.conditioner_temperature_unit);
            int temperature = NumberConvert.centiToInt(status.getValue1());
            // The Celsius unit string is both the value compared against and the default passed to
            // SensorUnitPrefs. Conversion to Fahrenheit runs on the already whole Celsius value,
            // and the suffix comes from the same preference.
            if (!SensorUnitPrefs.isSensorUnit(celsiusUnit, celsiusUnit)) {
                temperature = NumberConvert.celsiusToFahrenheit(temperature);
            }
            valueView.setText(temperature + SensorUnitPrefs.getSensorUnit(celsiusUnit));
        }
    }
}
