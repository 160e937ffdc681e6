/*
 * Tests the expiry reminder jobs. Each test puts programs into the consumer's wallet with expiry
 * dates counted from today, then opens the main screen and the wallet tab so the wallet list is
 * loaded. It then runs the scheduled job by hand through the job library's platform job service.
 * The checks cover the notification channel name, the rule that only programs 7 or 30 days from
 * expiry are notified and only once per day, that a tap opens the main screen, and that the daily
 * job schedules its next run under a new job id.
 */
package com.meldelix.singapore.job;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobProxy;
import com.evernote.android.job.JobRequest;
import com.evernote.android.job.util.JobCat;
import com.evernote.android.job.v21.PlatformJobService;
import com.meldelix.singapore.CommonUtil;
import com.meldelix.singapore.ConsumerTabActivity;
import com.meldelix.singapore.MainActivity;
import com.meldelix.singapore.R;
import com.meldelix.singapore.SessionTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;
import java.util.stream.Collectors;

import backend.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

public class ExpiryReminderTest extends SessionTest {

    /**
     * The store program's expiry is moved to the given number of days from today before it is
     * added, so the reminder sees that date.
     */
    private void expiresIn(String title, int days) {
        Store.Program program = program(title);
        program.expiry = inDays(days);
        store.addToWallet(ann, program);
    }

    @Test
    public void scheduledJobNotifiesProgramsExpiringInSevenOrThirtyDays() {
        expiresIn("Kopi Corner Rewards", 7);
        expiresIn("Free Kopi", 30);
        expiresIn("Kaya Toast Set", 8);
        // Starting the main screen and then the wallet tab leaves a ReminderJob request scheduled
        // and the wallet list loaded.
        Robolectric.buildActivity(MainActivity.class).setup();
        ConsumerTabActivity tabs = openTabs();
        click(tabs, R.id.layoutTabButtonWallet);
        // Waiting for all three entries ensures the job sees the whole wallet when it runs.
        waitFor(() -> CommonUtil.WALLETLIST.size() == 3);

        JobRequest request = JobManager.instance().getAllJobRequestsForTag(ReminderJob.TAG).iterator().next();
        // JobProxy.Common, built on a running PlatformJobService with the request's id, lets the
        // test run the job as the platform would, without waiting for its schedule.
        JobProxy.Common system = new JobProxy.Common(Robolectric.setupService(PlatformJobService.class), new JobCat("test"), request.getJobId());
        JobRequest pending = system.getPendingRequest(true, false);
        system.executeJobRequest(pending, null);
        // The job runs every five hours; a second run on the same day posts nothing new.
        system.executeJobRequest(pending, null);

        NotificationManager notifications = (NotificationManager) tabs.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(tabs.getString(R.string.more_expiry_reminder), notifications.getNotificationChannel(ReminderJob.TAG).getName());
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        // Kaya Toast Set, 8 days away, gets nothing; the 7-day and 30-day programs get one
        // notification each even though the job ran twice.
        assertEquals(2, posted.size());
        // The texts are sorted so the check does not depend on the order of posting.
        assertEquals("[Free Kopi from Kopi Corner will expire in 30 days, Kopi Corner Rewards from Kopi Corner will expire in 7 days]",
                posted.stream().map(n -> shadowOf(n).getContentText().toString()).sorted().collect(Collectors.toList()).toString());
        // contentIntent is a PendingIntent; its saved intent shows that a tap opens MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void dailyJobRunsBesideTheReminderJobAndSchedulesItsNextDay() {
        expiresIn("Kopi Corner Rewards", 7);
        Robolectric.buildActivity(MainActivity.class).setup();
        ConsumerTabActivity tabs = openTabs();
        click(tabs, R.id.layoutTabButtonWallet);
        waitFor(() -> CommonUtil.WALLETLIST.size() == 1);

        // The daily job is scheduled by hand here, and its request is looked up under its own tag.
        ReminderDailyJob.scheduleJob();
        JobRequest request = JobManager.instance().getAllJobRequestsForTag(ReminderDailyJob.TAG).iterator().next();
        JobProxy.Common system = new JobProxy.Common(Robolectric.setupService(PlatformJobService.class), new JobCat("test"), request.getJobId());
        system.executeJobRequest(system.getPendingRequest(true, false), null);

        NotificationManager notifications = (NotificationManager) tabs.getSystemService(Context.NOTIFICATION_SERVICE);
        // Its one run posts the single 7-day reminder.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        // After running, the request under the daily tag has a different id, so the job has queued
        // a new request for its next run.
        assertNotEquals(request.getJobId(), JobManager.instance().getAllJobRequestsForTag(ReminderDailyJob.TAG).iterator().next().getJobId());
    }
}
