/*
 * Repeating job that every five hours checks the shared CommonUtil.WALLETLIST for programs whose
 * expiry date string equals the date 7 or 30 days from today, and posts a notification for each
 * match. scheduleJob registers the periodic request and ReminderJobCreator builds the job from its
 * tag. onRunJob calls checkExpiryReminder, which calls showNotification. The date targets are
 * recomputed from MyDateUtil's today on each call, so runs on different days match different
 * programs.
 */
package com.meldelix.singapore.job;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.MainActivity;
import com.meldelix.singapore.R;
import com.meldelix.singapore.util.MyDateUtil;
import com.meldelix.singapore.utilities.object.Program;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class ReminderJob extends Job {
  /**
   * Used both as the job tag and as the notification channel id; ReminderDailyJob posts on this
   * channel too.
   */
  public static final String TAG = "show_reminder_job";

  @NonNull @Override protected Result onRunJob(@NonNull Params params) {
    checkExpiryReminder();
    return Result.SUCCESS;
  }

  public static void scheduleJob() {
    // The interval is 300 min = 18,000,000 ms and the flex is 10 min = 600,000 ms, so the library
    // may run the job in the last ten minutes of each period.
    long start = TimeUnit.MINUTES.toMillis(300); // 5 Hours
    long end = TimeUnit.MINUTES.toMillis(10); // 10 minutes delta

    // setUpdateCurrent(true) lets a repeated call replace the existing request with this tag
    // instead of adding a second one.
    int jobId = new JobRequest.Builder(ReminderJob.TAG)
        .setPeriodic(start, end)
        .setUpdateCurrent(true)
        .build()
        .schedule();
    Timber.d("Job id: %d", jobId);
  }

  private void showNotification(String reminderText) {
    PendingIntent pending = PendingIntent.getActivity(getContext(), 0,
        new Intent(getContext(), MainActivity.class), 0);
    // setOnlyAlertOnce keeps a re-posted notification with the same id silent, and BigTextStyle
    // shows long program and merchant names in full when expanded.
    Notification notification = new NotificationCompat.Builder(getContext(), TAG)
        .setContentTitle(getContext().getString(R.string.app_name))
        .setContentText(reminderText)
        .setAutoCancel(true)
        .setOnlyAlertOnce(true)
        .setContentIntent(pending)
        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
        .setSmallIcon(R.mipmap.ic_launcher)
        .setStyle(new NotificationCompat.BigTextStyle().bigText(reminderText))
        .setShowWhen(true)
        .setLocalOnly(true)
        .build();

    // Each notify call uses an id derived from the reminder text, so a repeated reminder replaces
    // the earlier one while different reminders do not overwrite each other. Collisions
    // remain possible.
    NotificationManagerCompat.from(getContext()).notify(reminderText.hashCode(), notification);
  }

  private void checkExpiryReminder() {
    for (Program program : CommonUtil.WALLETLIST) {
      if (program == null) {
        continue;
      }
      String expiryDate = program.getProgramExpiryDate();
      Timber.d("Expiry date: %s, Thirty Day: %s, Seven Day: %s", expiryDate, getThirtyDays(),
          getSevenDays());
      // Both targets are null only when both date formats failed, so nothing can match; if one is
      // null, the other is still compared.
      if (getThirtyDays() == null && getSevenDays() == null) {
        continue;
      }

      // Checks 7 days before 30, so each program gets at most one reminder per run; the formatted
      // text then becomes the notification id in showNotification.
      if (expiryDate.equalsIgnoreCase(getSevenDays())) {
        showNotification(String.format("%s from %s will expire in 7 days", program.getProgramTitle(),
            program.getMerchantName()));
      } else if (expiryDate.equalsIgnoreCase(getThirtyDays())) {
        showNotification(String.format("%s from %s will expire in 30 days", program.getProgramTitle(),
            program.getMerchantName()));
      }
    }
  }

  private static String getThirtyDays() {
    String expirydate = null;
    try {
      Date expiryDate = MyDateUtil.getTodayDate();
      Calendar cal = Calendar.getInstance();
      cal.setTime(expiryDate);
      // Adding to DAY_OF_MONTH rolls over month and year ends: 20 Dec plus 30 days gives 19 Jan of
      // the next year.
      cal.add(Calendar.DAY_OF_MONTH, 30);

      expirydate = MyDateUtil.convertToDDMMYYYYForServer(cal.getTime());
    } catch (ParseException e) {
      // Returns null after logging when today's date can't be parsed.
      Timber.e(e.getMessage());
    }
    return expirydate;
  }

  private static String getSevenDays() {
    String expirydate = null;
    try {
      Date expiryDate = MyDateUtil.getTodayDate();
      Calendar cal = Calendar.getInstance();
      cal.setTime(expiryDate);
      cal.add(Calendar.DAY_OF_MONTH, 7);

      expirydate = MyDateUtil.convertToDDMMYYYYForServer(cal.getTime());
    } catch (ParseException e) {
      Timber.e(e.getMessage());
    }
    return expirydate;
  }
}
