/*
 * Builds the reminder time-range text for a MessagePush from its start and end times. Each time is
 * read as hours and minutes, and any seconds are ignored. A missing time becomes 00:00:00, so when
 * both are missing the all-day text results.
 */
package com.zenlavex.homemate.util;

import android.content.Context;
import android.text.TextUtils;

import com.zenlavex.anxinzhineng.R;
import com.zenlavex.homemate.bo.MessagePush;

public class RemindTimeText {

	public static String buildRemindTimeText(Context context, MessagePush messagePush) {
		String remindTimeText = "";
		String startTime = messagePush.getStartTime();
		if (TextUtils.isEmpty(startTime)) {
			startTime = "00:00:00";
		}
		String endTime = messagePush.getEndTime();
		if (TextUtils.isEmpty(endTime)) {
			endTime = "00:00:00";
		}
		String times[] = startTime.split(":");
		String times1[] = endTime.split(":");
		// If either time has no colon, formatting is skipped and the empty string is returned.
		if (times.length > 1 && times1.length > 1) {
			int startHour = NumberUtil.toIntegerOrZero(times[0]);
			int startMinute = NumberUtil.toIntegerOrZero(times[1]);
			int endHour = NumberUtil.toIntegerOrZero(times1[0]);
			int endMinute = NumberUtil.toIntegerOrZero(times1[1]);

			// A start later than the end wraps past midnight: 22:00 to 06:30 uses the next-day
			// text.
			if (startHour > endHour
							|| (startHour == endHour && startMinute > endMinute)) {
				remindTimeText = String.format(context.getString(R.string.remind_time_to_next_day),
								TimeFormatUtils.formatTime(context, startHour,
												startMinute), TimeFormatUtils.formatTime(context, endHour,
								endMinute));
			} else {
				// Equal start and end, such as 08:00 to 08:00, means the whole day.
				if (endHour == startHour
								&& endMinute == startMinute) {
					remindTimeText = context.getString(R.string.time_interval_all_day);
				} else {
					remindTimeText = String.format(context.getString(R.string.remind_time_to),
									TimeFormatUtils.formatTime(context, startHour,
													startMinute), TimeFormatUtils.formatTime(context, endHour,
									endMinute));
				}
			}
		}
		return remindTimeText;
	}
}
