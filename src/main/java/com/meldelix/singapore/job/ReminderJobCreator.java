/*
 * Maps job tags to the two reminder job classes so the job library can rebuild a scheduled job
 * from its tag.
 */
package com.meldelix.singapore.job;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

public class ReminderJobCreator implements JobCreator {

  /**
   * "show_reminder_job" creates ReminderJob and ReminderDailyJob.TAG a ReminderDailyJob. Any other
   * tag returns null.
   */
  @Nullable @Override public Job create(@NonNull String tag) {
    switch (tag) {
      // This literal must equal ReminderJob.TAG or the periodic job can't be recreated.
      case "show_reminder_job":
        return new ReminderJob();
      case ReminderDailyJob.TAG:
        return new ReminderDailyJob();
      default:
        return null;
    }
  }
}
