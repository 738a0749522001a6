/*
 * Holds the data logic behind the CO and formaldehyde sensor screens: an alarm counter kept in
 * SharedPreferences, deletion of a device's stored pushes and events, padding of a 24-hour history
 * up to the current hour, a colored level label, and y-axis scales for charts. The sensor type
 * given to the constructor picks the reading and thresholds each method uses. getRange and
 * getScaleLabels only read the arrays that computeScale fills for the same flag, so until it runs
 * for that flag they see zeros.
 */
package com.zenlavex.homemate.device.control.coAndFormalin;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.dao.MessagePushDao;
import com.zenlavex.homemate.dao.SensorEventDao;
import com.zenlavex.homemate.bo.Concentration.AvgConcentrationHour;
import com.zenlavex.homemate.bo.Concentration.BaseAvgConcentration;
import com.zenlavex.homemate.bo.Device;
import com.zenlavex.homemate.bo.SensorHourData;
import com.zenlavex.homemate.common.log.DebugLog;
import com.zenlavex.homemate.util.NumberFormatUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CoFormalinDataHelper {

    private Context context;
    /**
     * 1 reads CO values, 2 HCHO values divided by 100, 3 temperature divided by 10, 4 humidity, 9
     * the distribution-box value; other types fall to each method's default.
     */
    private int sensorType;

    /**
     * One four-tick y-axis scale per chart, indexed by the flag passed to computeScale, getRange
     * and getScaleLabels; ticks rise from index 0, which is always 0.
     */
    public float[] scaleValues0 = new float[]{0, 0, 0, 0};
    public float[] scaleValues1 = new float[]{0, 0, 0, 0};
    public float[] scaleValues2 = new float[]{0, 0, 0, 0};
    public float[] scaleValues3 = new float[]{0, 0, 0, 0};

    public CoFormalinDataHelper(Context context, int Style) {
        this.context = context;
        this.sensorType = Style;
    }

    /**
     * Counts alarms in a private preference file and reports whether the count has reached 3. With
     * isCurrentArm false and a count below 3 it adds one and commits, so a count of 2 becomes 3
     * yet this call still returns false; every later call returns true. isCurrentArm true never
     * changes the count, and nothing here resets it.
     */
    public boolean checkArmLimit(boolean isCurrentArm) {
        boolean isLimit = false;
        SharedPreferences sharedPreferences = context.getSharedPreferences("armCount", Context.MODE_PRIVATE);
        int count = sharedPreferences.getInt("armCount", 0);
        if (count >= 3) {
            isLimit = true;
        } else {
            if (!isCurrentArm) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt("armCount", ++count);
                editor.commit();
            }
        }
        return isLimit;
    }

    /**
     * Deletes the message pushes stored under uid and this device's uid, then the device's sensor
     * events; device must not be null.
     */
    public void clearDeviceData(String uid, Device device) {
        MessagePushDao messagePushDao = new MessagePushDao();
        messagePushDao.deleteMessagePush(uid, device.getUid());
        SensorEventDao sensorEventDao = new SensorEventDao();
        sensorEventDao.deleteSensorEvent(device.getUid());
    }


    /**
     * Device types 1, 3 and 4 pass through unchanged; every other value, 2 included, maps to 2.
     */
    public int mapType(int deviceType) {
        int type = 2;
        switch (deviceType) {
            case 1:
                type = 1;
                break;
            case 3:
                type = 3;
                break;
            case 4:
                type = 4;
                break;
        }
        return type;
    }

    /**
     * 填充最近24小时的数据
     * <p/>
     * 注意：保存24条数据后，将之前的数据删除
     *
     * @param sensorHourDatas
     */
    public void fillHourData(List<SensorHourData> sensorHourDatas) {
        // Acts only on a list of exactly 24 entries whose last entry holds the latest hour; any
        // other size is left untouched.
        if (sensorHourDatas != null && sensorHourDatas.size() == 24) {
            String latestTime = sensorHourDatas.get(23).getTime();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date latestTimeDate = null;
            try {
                latestTimeDate = sdf.parse(latestTime);
            } catch (ParseException e) {
                e.printStackTrace();
                DebugLog.getComm().errorTrace(e);
            }
            // If the time failed to parse, the latest time counts as the epoch.
            long latestTimeMillis = 0;
            if (latestTimeDate != null) {
                latestTimeMillis = latestTimeDate.getTime();
            }
            long nowMillis = System.currentTimeMillis();
            long spaceMillis = nowMillis - latestTimeMillis;
            if (spaceMillis > 0L) {
                // The division runs on longs before widening, so spanHours is already whole hours
                // rounded down and the ceil changes nothing. Example: latest 10:00, now 13:20
                // gives 3.
                double spanHours = spaceMillis / 3600000L;
                int needSpace = (int) Math.ceil(spanHours);
                // The first filler must not fall in the same hour as the latest entry.
                if (needSpace > 0 && formatHour(nowMillis - 3600000L * needSpace)
                        .compareTo(formatHour(latestTimeMillis)) <= 0) {
                    // In the example, now minus 3 hours is 10:20, which truncates to 10:00, the
                    // latest entry's hour, so needSpace drops to 2. The strings compare like times
                    // because the pattern is fixed-width.
                    needSpace--;
                }
                // 构造需要填充的数据

                for (int i = 0; i < needSpace; i++) {
                    SensorHourData sensorHourData = new SensorHourData();
                    // Fillers run from now minus needSpace hours to now minus one hour, each cut
                    // to its hour start, so the current hour is never added; in the example they
                    // are 11:00 and 12:00 with null values.
                    long millis = nowMillis - 3600000L * (needSpace - i);
                    sensorHourData.setTime(formatHour(millis));
                    sensorHourData.setAverage(null);
                    sensorHourData.setMax(null);
                    sensorHourData.setMin(null);
                    sensorHourDatas.add(sensorHourData);
                }
                // 将之前的删掉
                int size = sensorHourDatas.size();
                List<SensorHourData> sensorHourDatas1 = new ArrayList<SensorHourData>();
                // The list now holds 24 + needSpace entries; skipping the first needSpace keeps
                // exactly the newest 24.
                for (int i = needSpace; i < size; i++) {
                    sensorHourDatas1.add(sensorHourDatas.get(i));
                }
                sensorHourDatas.clear();
                sensorHourDatas.addAll(sensorHourDatas1);
            } else {
                // A latest time at or after now empties the list.
                sensorHourDatas.clear();
            }
        }
    }

    /**
     * Truncates millis to the start of its hour in the default time zone and formats it with the
     * pattern fillHourData parses, so minutes and seconds always read 00.
     */
    private String formatHour(long millis) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Date date = calendar.getTime();
        return sdf.format(date.getTime());
    }

    /**
     * Type 1 grades at 30, 50 and 100, type 2 at 0.04, 0.08 and 0.12, each bound opening the
     * higher grade, so a CO value of 50 gets the third name and #f4793a. Other types leave the
     * text alone but still paint the default color. The view's background must be a
     * GradientDrawable or the cast fails.
     */
    public void showLevel(TextView textView, float conc) {
        String pieceGradeName = "";
        int pieceGradeColor = Color.parseColor("#48bb44");
        if (sensorType == 1) {
            pieceGradeName = context.getString(R.string.co_levle1);
            if (conc < 30) {
                pieceGradeName = context.getString(R.string.co_levle1);
                pieceGradeColor = Color.parseColor("#48bb44");
            } else if (conc >= 30 && conc < 50) {
                pieceGradeName = context.getString(R.string.co_levle2);
                pieceGradeColor = Color.parseColor("#fe9f3a");
            } else if (conc >= 50 && conc < 100) {
                pieceGradeName = context.getString(R.string.co_levle3);
                pieceGradeColor = Color.parseColor("#f4793a");
            } else {
                pieceGradeName = context.getString(R.string.co_levle4);
                pieceGradeColor = Color.parseColor("#f55a49");
            }
            textView.setVisibility(View.VISIBLE);
            textView.setText(pieceGradeName);
        } else if (sensorType == 2) {
            pieceGradeName = context.getString(R.string.formalin_levle1);
            if (conc < 0.04) {
                pieceGradeName = context.getString(R.string.formalin_levle1);
                pieceGradeColor = Color.parseColor("#48bb44");
            } else if (conc >= 0.04 && conc < 0.08) {
                pieceGradeName = context.getString(R.string.formalin_levle2);
                pieceGradeColor = Color.parseColor("#fe9f3a");
            } else if (conc >= 0.08 && conc < 0.12) {
                pieceGradeName = context.getString(R.string.formalin_levle3);
                pieceGradeColor = Color.parseColor("#f4793a");
            } else {
                pieceGradeName = context.getString(R.string.formalin_levle4);
                pieceGradeColor = Color.parseColor("#f55a49");
            }
            textView.setVisibility(View.VISIBLE);
            textView.setText(pieceGradeName);
        }
        GradientDrawable grad = (GradientDrawable) textView.getBackground();
        grad.setColor(pieceGradeColor);
    }

    /**
     * Builds four ticks from 0 to a rounded-up top, worked in hundredths and divided back by 100,
     * and stores them in the array chosen by flag; any other flag discards the result and a null
     * list changes nothing.
     */
    public void computeScale(List<? extends BaseAvgConcentration> avgConcentrationList, int flag) {
        if (avgConcentrationList == null) {
            return;
        }
        float max = maxValue(avgConcentrationList);
        int max_ = 0;
        // Type 2 rounds to hundredths, so 0.07 gives (0.075 * 100) truncated to 7; other types
        // round to a whole unit first, so 37.2 gives 3770.
        if (sensorType == 2) {
            max_ = (int) ((max + 0.005f) * 100);
        } else {
            max_ = (int) ((max + 0.5f) * 100);
        }
        if (sensorType == 2) {
            // The top is raised to a multiple of 3 (7 becomes 9) or of 300 (3770 becomes 3900) so
            // it splits evenly into three intervals.
            int r = (max_ + 0) % 3;
            if (r != 0) {
                max_ += 3 - r;
            }
        } else {
            int r = (max_ + 0) % 300;
            if (r != 0) {
                max_ += 300 - r;
            }
        }
        // The top is 0 when the rounded maximum is 0, such as a type 2 list whose readings stay
        // under 0.005; types 1, 3 and 4 then use 300 and the rest use 3.
        if (max_ == 0) {
            if (sensorType == 1) {
                max_ = 300;
            } else if (sensorType == 2) {
                max_ = 3;
            } else if (sensorType == 3) {
                max_ = 300;
            } else if (sensorType == 4) {
                max_ = 300;
            } else {
                max_ = 3;
            }
        }
        float[] scaleValues = new float[4];
        float scale0 = 0;
        float scale3 = max_ + scale0;// y 轴的上限值
        float r = scale3 / 3;// 刻度间隔
        // A top of 3900 gives ticks 0, 13, 26 and 39; a top of 9 gives 0, 0.03, 0.06 and 0.09.
        scaleValues[0] = scale0 / 100f;
        scaleValues[1] = (scale0 + r) / 100f;
        scaleValues[2] = (scale0 + 2 * r) / 100f;
        scaleValues[3] = (scale0 + 3 * r) / 100f;


        if (flag == 0) {
            scaleValues0[0] = scaleValues[0];
            scaleValues0[1] = scaleValues[1];
            scaleValues0[2] = scaleValues[2];
            scaleValues0[3] = scaleValues[3];
        } else if (flag == 1) {
            scaleValues1[0] = scaleValues[0];
            scaleValues1[1] = scaleValues[1];
            scaleValues1[2] = scaleValues[2];
            scaleValues1[3] = scaleValues[3];
        } else if (flag == 2) {
            scaleValues2[0] = scaleValues[0];
            scaleValues2[1] = scaleValues[1];
            scaleValues2[2] = scaleValues[2];
            scaleValues2[3] = scaleValues[3];
        } else if (flag == 3) {
            scaleValues3[0] = scaleValues[0];
            scaleValues3[1] = scaleValues[1];
            scaleValues3[2] = scaleValues[2];
            scaleValues3[3] = scaleValues[3];
        }
    }

    /**
     * Returns the top tick, then the bottom tick, of the chosen scale; an unknown flag returns two
     * zeros.
     */
    public float[] getRange(int flag) {
        float[] range = new float[2];
        if (flag == 0) {
            range[0] = scaleValues0[3];
            range[1] = scaleValues0[0];
        } else if (flag == 1) {
            range[0] = scaleValues1[3];
            range[1] = scaleValues1[0];
        } else if (flag == 2) {
            range[0] = scaleValues2[3];
            range[1] = scaleValues2[0];
        } else if (flag == 3) {
            range[0] = scaleValues3[3];
            range[1] = scaleValues3[0];
        }
        return range;
    }

    /**
     * Returns the largest reading for the sensor type, using averages for hourly entries and
     * maxima for other entries with types 3 and 4. Float.MIN_VALUE is the smallest positive float,
     * so an empty list or readings all at or below zero yield that tiny positive value.
     */
    private float maxValue(List<? extends BaseAvgConcentration> avgConcentrationList) {
        float max = Float.MIN_VALUE;
        float tempMax = 0;
        if (avgConcentrationList != null) {
            for (int i = 0, size = avgConcentrationList.size(); i < size; i++) {
                BaseAvgConcentration baseAvgConcentration = avgConcentrationList.get(i);
                if (sensorType == 1) {
                    tempMax = baseAvgConcentration.getAvgCO();
                } else if (sensorType == 2) {
                    tempMax = baseAvgConcentration.getAvgHCHO() / 100f;
                } else if (sensorType == 3) {
                    if (baseAvgConcentration instanceof AvgConcentrationHour) {
                        tempMax = baseAvgConcentration.getAvgTemp() / 10.0f;
                    } else {
                        tempMax = baseAvgConcentration.getMaxTemp() / 10.0f;
                    }
                } else if (sensorType == 4) {
                    if (baseAvgConcentration instanceof AvgConcentrationHour) {
                        tempMax = baseAvgConcentration.getAvgHumidity();
                    } else {
                        tempMax = baseAvgConcentration.getMaxHumidity();
                    }
                } else if (sensorType == 9) {
                    if (baseAvgConcentration instanceof AvgConcentrationHour) {
                        tempMax = baseAvgConcentration.getAvgDistributionBox();
                    } else {
                        tempMax = 0;
                    }
                } else {
                    tempMax = 0;
                }
                max = max > tempMax ? max : tempMax;
            }
        }
        return max;
    }

    /**
     * Returns the tick labels highest first; an unknown flag yields labels for four zeros.
     */
    public List<String> getScaleLabels(int flag) {
        List<String> listLabel = new ArrayList<String>();
        float[] scales = new float[4];
        if (flag == 0) {
            scales = scaleValues0;
        } else if (flag == 1) {
            scales = scaleValues1;
        } else if (flag == 2) {
            scales = scaleValues2;
        } else if (flag == 3) {
            scales = scaleValues3;
        }
        for (int i = scales.length - 1; i >= 0; i--) {
            listLabel.add(NumberFormatUtil.formatNumber(String.valueOf(scales[i])));
        }
        return listLabel;
    }


}
