package org.selmeno.mypath;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.Assert;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.selmeno.mypath.database.StaticDatabaseHelper;
import org.selmeno.mypath.database.UserDatabaseHelper;
import org.selmeno.mypath.framework.ChoosewellActivity;
import org.selmeno.mypath.framework.ChoosewellUtils;
import org.selmeno.mypath.service.ReminderService;

/**
 * Does the host's part that Android does and Robolectric does not: starts the activities the app
 * asks for, binds ReminderService to its real binder, and runs the main looper.
 */
public class AppHost {
    public final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<? extends Activity> mController;

    public AppHost() {
        // Robolectric does not serve binds by itself; every bind to ReminderService gets the
        // binder of one instance created with this host.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ReminderService.class),
                Robolectric.setupService(ReminderService.class).onBind(null));
    }

    /** Launches the app as its launcher icon does, then follows the activities it starts. */
    public Activity launch() {
        return launch(new Intent(Intent.ACTION_MAIN).setClass(app, StartupActivity.class));
    }

    public Activity launch(Intent intent) {
        try {
            Class<? extends Activity> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // The previous screen is paused and stopped as when covered, and destroyed only if it
            // called finish.
            if (mController != null && !mController.get().isDestroyed()) {
                mController.pause().stop();
                if (mController.get().isFinishing())
                    mController.destroy();
            }
            // setup() runs create, start, resume and makes the activity visible.
            mController = Robolectric.buildActivity(type, intent).setup();
            // The new activity may start another at once, as a forwarding startup screen does;
            // follow chains those.
            return follow();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts each activity of this app that the current one asked for; other intents are left. */
    public Activity follow() {
        idle();
        // Only peeks, so an intent for another app stays queued for the test to check.
        Intent next = shadowOf(app).peekNextStartedActivity();
        if (next != null && next.getComponent() != null
                && next.getComponent().getPackageName().equals(app.getPackageName())) {
            return launch(shadowOf(app).getNextStartedActivity());
        }
        return current();
    }

    /** Marks sign-up complete, as its last step does, and launches the app onto the main screen. */
    public Activity launchSignedUp() {
        ChoosewellUtils.completeSignup(app);
        return launch();
    }

    public UserDatabaseHelper userDb() {
        return ((ChoosewellActivity) current()).getUserDbHelper();
    }

    public StaticDatabaseHelper staticDb() {
        return ((ChoosewellActivity) current()).getStaticDbHelper();
    }

    public void back(int times) {
        for (int i = 0; i < times; i++) {
            // Idles after each press so the pop or finish takes effect before the next one.
            current().onBackPressed();
            idle();
        }
    }

    public void assertToast(int resId) {
        Assert.assertEquals(app.getString(resId), ShadowToast.getTextOfLatestToast());
    }

    public Activity current() {
        return mController.get();
    }

    public ActivityController<? extends Activity> controller() {
        return mController;
    }

    /** Taps the view with this id on the current screen and follows where it leads. */
    public Activity tap(int id) {
        View v = current().findViewById(id);
        if (v == null)
            throw new AssertionError("no view " + app.getResources().getResourceEntryName(id));
        v.performClick();
        return follow();
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T view(int id) {
        return (T) current().findViewById(id);
    }

    public String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Sets text directly: no key events and no focus change, so focus-loss listeners do not run.
     */
    public void type(int id, String text) {
        ((TextView) view(id)).setText(text);
    }

    /** Taps a date field and picks the date in the dialog that opens. */
    public void pickDate(int id, int year, int month, int day) {
        tap(id);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        // Confirming through the button runs the OnDateSetListener as a user would; updateDate
        // alone only moves the picker.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the work of another thread shows, for at most ten seconds. */
    public void waitFor(BooleanSupplier done) {
        // A wall-clock deadline, because the other thread runs in real time while the main looper
        // runs only when idled.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Idling lets results the other thread posted reach the views.
            idle();
        }
        idle();
    }
}
