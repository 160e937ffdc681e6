/*
 * Runs once a day through the job library's DailyJob and posts a notification for each program in
 * CommonUtil.WALLETLIST whose expiry date string equals the date 7 or 30 days from today.
 * scheduleJob registers the daily request. The library then calls onRunDailyJob, which runs
 * checkExpiryReminder. That method builds the two target dates through MyDateUtil and calls
 * showNotification on a match. The wallet list is shared static state read on each run, so the
 * check sees whatever the app last stored there.
 */
package com.meldelix.singapore.job;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.evernote.android.job.DailyJob;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;
import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.MainActivity;
import com.meldelix.singapore.R;
import com.meldelix.singapore.util.MyDateUtil;
import com.meldelix.singapore.utilities.object.Program;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class ReminderDailyJob extends DailyJob {
  /**
   * Also the key ReminderJobCreator matches to build this job, so the two values must stay equal.
   */
  public static final String TAG = "show_reminder_daily_job";

  @NonNull @Override protected DailyJobResult onRunDailyJob(@NonNull Params params) {
    checkExpiryReminder();
    // Reports success whatever the check found, so the library is never asked to retry.
    return DailyJobResult.SUCCESS;
  }

  public static void scheduleJob() {
    // Returns early if any request with this tag already exists, so repeated calls add no
    // duplicates.
    if (!JobManager.instance().getAllJobRequestsForTag(TAG).isEmpty()) {
      return;
    }

    // Start and end are offsets from midnight for the daily window: 6 h is 21,600,000 ms and 8 min
    // is 480,000 ms.
    long start = TimeUnit.HOURS.toMillis(6);
    long end = TimeUnit.MINUTES.toMillis(8);

    DailyJob.schedule(new JobRequest.Builder(ReminderDailyJob.TAG), start, end);
    Timber.d("Job Scheduled");
  }

  private void showNotification(String reminderText) {
    PendingIntent pending = PendingIntent.getActivity(getContext(), 0,
        new Intent(getContext(), MainActivity.class), 0);
    // Posted on ReminderJob's channel, the one the app creates for expiry reminders.
    Notification notification = new NotificationCompat.Builder(getContext(), ReminderJob.TAG)
        .setContentTitle(getContext().getString(R.string.app_name))
        .setContentText(reminderText)
        .setAutoCancel(true)
        .setContentIntent(pending)
        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
        .setSmallIcon(R.mipmap.ic_launcher)
        .setShowWhen(true)
        .setLocalOnly(true)
        .build();

    // A random id makes every reminder its own notification, so a later run never replaces an
    // earlier one, unlike ReminderJob, which reuses one id per text.
    NotificationManagerCompat.from(getContext()).notify(new Random().nextInt(), notification);
  }

  private void checkExpiryReminder() {
    for (Program program : CommonUtil.WALLETLIST) {
      if (program == null) {
        continue;
      }
      String expiryDate = program.getProgramExpiryDate();
      Timber.d("Expiry date: %s, Thirty Day: %s, Seven Day: %s", expiryDate, getThirtyDays(),
          getSevenDays());
      // Skips only when both target dates failed to format; if just one is null,
      // equalsIgnoreCase(null) returns false, so the other comparison still runs.
      if (getThirtyDays() == null && getSevenDays() == null) {
        continue;
      }

      // The 7-day test runs first, so a program yields at most one notification per run. Example:
      // on a run on 15 Jan the targets are 22 Jan and 14 Feb in MyDateUtil's string form, and an
      // expiry string equal to the 14 Feb one gets the 30-day text.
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
      // Calendar carries across month and year ends, e.g. 15 Jan plus 30 days is 14 Feb.
      cal.add(Calendar.DAY_OF_MONTH, 30);

      expirydate = MyDateUtil.convertToDDMMYYYYForServer(cal.getTime());
    } catch (ParseException e) {
      // On a parse failure the method logs and returns null, which checkExpiryReminder treats as
      // no match.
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
