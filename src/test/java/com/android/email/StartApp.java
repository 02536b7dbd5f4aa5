/*
 * Drives the email app under Robolectric from its launcher activity through account setup to the
 * main screen, saving a numbered screenshot at each stop. start() boots a local GreenMail SMTP and
 * IMAP server with one user and three messages, wires the sync service for binding, then hands
 * over to run(). run() repeatedly takes the next activity the app started, builds it, snapshots
 * it, and lets type() fill in and submit whatever setup screen it is. startServices() creates and
 * runs every service the app starts; idle() and nextStarted() call it on each pass, so started
 * services get their commands while the main looper is drained. The services map, the shot counter
 * and the startId counter are shared by all these calls, and the map is what the finally block
 * destroys.
 */
package com.android.email;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.android.email.activity.EmailActivity;
import com.android.email.activity.Welcome;
import com.android.email.service.ImapPopService;
import com.android.email.view.KeyValueEditor;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The start command (README): Robolectric as the host. It launches the LAUNCHER activity, Welcome,
 * starts each activity the app asks for, binds the app's sync service when the app binds it, and
 * writes a PNG of each screen to target/screens/. The mail server is GreenMail on this machine;
 * on the setup screens a user types the account of its one mailbox.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Relative path, so screenshots land under the working directory the run is started from.
     */
    private final File screens = new File("target/screens");
    /**
     * Keyed by service class name: a service is created once and reused for later start commands,
     * and every entry is destroyed when the run ends.
     */
    private final Map<String, ServiceController<? extends Service>> services =
            new HashMap<String, ServiceController<? extends Service>>();
    /**
     * Screenshots taken so far; snap pre-increments it, so file numbering starts at 01.
     */
    private int shot;
    /**
     * Last start id handed to a service; pre-incremented so each startCommand gets a new id, the
     * first being 1.
     */
    private int startId;

    @Test
    public void start() throws Exception {
        // Dynamic ports keep the servers off the standard ports; the real ports are read back
        // later through getSmtp() and getImap().
        GreenMail mail = new GreenMail(ServerSetup.dynamicPort(
                new ServerSetup[] {ServerSetup.SMTP, ServerSetup.IMAP}));
        mail.start();
        try {
            // The user is created before any mail arrives, so its mailbox has the login and
            // password that type() enters on the setup screens.
            mail.setUser("demo@mail.test", "demo", "demo");
            // Three messages sent over SMTP give the synced inbox something to list on the main
            // screen.
            for (String subject : new String[] {"Welcome to your mailbox", "Lunch on Friday",
                    "Quarterly report"}) {
                GreenMailUtil.sendTextEmail("demo@mail.test", "ann@mail.test", subject,
                        "Hello,\n" + subject, mail.getSmtp().getServerSetup());
            }
            // snap() writes into this directory; mkdirs does nothing when it already exists.
            screens.mkdirs();
            // Wired before the first activity is built, since the app may bind the service as soon
            // as it starts.
            bindSyncService();
            run(mail);
        } finally {
            // Destroys both the bound sync service and any service the app started, before the
            // mail server goes away.
            for (ServiceController<? extends Service> service : services.values()) {
                service.destroy();
            }
            mail.stop();
        }
    }

    /** Follows the app from its launcher activity to the main screen. */
    private void run(GreenMail mail) throws Exception {
        // Built with the MAIN/LAUNCHER intent, as a launcher would start it.
        Activity activity = Robolectric.buildActivity(Welcome.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        snap(activity, "welcome");
        // Caps the walk at 12 screens so a loop between screens cannot run forever; it stops as
        // soon as the main activity is reached.
        for (int step = 0; step < 12 && !(activity instanceof EmailActivity); step++) {
            Intent next = nextStarted();
            // Null means no activity was started within nextStarted's polling window; the walk
            // ends and the main-screen shots are skipped.
            if (next == null) {
                break;
            }
            activity = Robolectric.buildActivity(classOf(next), next).setup().get();
            // Gives the new screen time to load before its snapshot.
            idle(300);
            snap(activity, activity.getClass().getSimpleName());
            // type() presses Next on setup screens, which starts the activity the next pass picks
            // up.
            type(activity, mail);
        }
        if (activity instanceof EmailActivity) {
            // A longer wait so the sync can fetch the server's messages before the list is
            // captured.
            idle(3000);
            // The title action is sent once before the categories shot and again before the menu
            // icon action, and the menu shot follows both.
            snap(activity, "main-list");
            ((EmailActivity) activity).getActionBarController().handleAction(
                    com.android.email.R.id.title);
            idle(300);
            snap(activity, "main-categories");
            ((EmailActivity) activity).getActionBarController().handleAction(
                    com.android.email.R.id.title);
            ((EmailActivity) activity).getActionBarController().handleAction(
                    com.android.email.R.id.primary_icon);
            idle(600);
            snap(activity, "main-menu");
        }
    }

    /** What the user enters on the setup screens: the address, then the servers by hand. */
    private void type(Activity activity, GreenMail mail) {
        // Setup screens are recognised by which views they contain, not by their class; a screen
        // matching none of the branches is left untouched.
        View email = activity.findViewById(com.android.email.R.id.account_email);
        if (email instanceof EditText && activity.findViewById(com.android.email.R.id.email_next) != null) {
            ((EditText) email).setText("demo@mail.test");
            ((EditText) activity.findViewById(com.android.email.R.id.account_password)).setText("demo");
            snap(activity, "setup-address");
            activity.findViewById(com.android.email.R.id.email_next).performClick();
        } else if (activity.findViewById(com.android.email.R.id.imap) != null) {
            // Account-type screen: picks IMAP.
            activity.findViewById(com.android.email.R.id.imap).performClick();
        } else if (activity.findViewById(com.android.email.R.id.account_server_smtp) != null) {
            ((KeyValueEditor) activity.findViewById(com.android.email.R.id.account_server)).setText("127.0.0.1");
            ((KeyValueEditor) activity.findViewById(com.android.email.R.id.account_port)).setText(
                    String.valueOf(mail.getImap().getPort()));
            ((KeyValueEditor) activity.findViewById(com.android.email.R.id.account_server_smtp)).setText("127.0.0.1");
            ((KeyValueEditor) activity.findViewById(com.android.email.R.id.account_port_smtp)).setText(
                    String.valueOf(mail.getSmtp().getPort()));
            // Captured after all four server fields are filled and before Next submits them.
            snap(activity, "setup-servers");
            activity.findViewById(com.android.email.R.id.email_next).performClick();
        }
    }

    /** The system's part in binding: the app's service answers the app's bind intent. */
    private void bindSyncService() {
        // The service is created once and its onBind binder is registered for the app's bind
        // action, limited to the app's package, so the app's bindService call gets this binder.
        Intent intent = new Intent(app, ImapPopService.class);
        ServiceController<ImapPopService> service = Robolectric.buildService(ImapPopService.class,
                intent).create();
        // Stored under its class name so startServices() reuses this instance rather than creating
        // a second one when the app also starts it.
        services.put(ImapPopService.class.getName(), service);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.eldaren.email.IMAPPOP_SERVICE_INTENT").setPackage(app.getPackageName()),
                new ComponentName(app, ImapPopService.class), service.get().onBind(intent));
    }

    /** Runs the services the app started, as the system would. */
    private void startServices() throws ClassNotFoundException {
        // Drains every start request queued since the last call.
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null;
                intent = shadowOf(app).getNextStartedService()) {
            // A start intent without an explicit component cannot be turned into a class, so it is
            // skipped.
            if (intent.getComponent() == null) {
                continue;
            }
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            // The first start of a service creates it by reflection from the component's class
            // name.
            if (service == null) {
                service = Robolectric.buildService(
                        Class.forName(name).asSubclass(Service.class), intent).create();
                services.put(name, service);
            }
            // Each request is delivered with its own intent and a fresh start id, with flags 0.
            service.withIntent(intent).startCommand(0, ++startId);
        }
    }

    /**
     * Polls up to 500 times, running started services and idling about 20 ms each time, for an
     * activity start with an explicit component; implicit starts are read and dropped. Returns
     * null after the last pass.
     */
    private Intent nextStarted() throws Exception {
        for (int i = 0; i < 500; i++) {
            startServices();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                return next;
            }
            idle(20);
        }
        return null;
    }

    /**
     * Requires an explicit component; asSubclass throws ClassCastException if the class is not an
     * Activity.
     */
    private static Class<? extends Activity> classOf(Intent intent) throws ClassNotFoundException {
        return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
    }

    /**
     * Runs at least once even for 0 ms; each pass runs started services, drains the main looper
     * and sleeps 20 ms of real time so background threads progress. For 300 ms that is at most
     * about 15 passes.
     */
    private void idle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        do {
            startServices();
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /**
     * Draws the decor view into a bitmap of its laid-out size; the third shot named
     * "setup-address" would be written as 03-setup-address.png.
     */
    private void snap(Activity activity, String name) {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(screens, String.format("%02d-%s.png", ++shot, name));
        // try-with-resources closes the stream; an IOException is rethrown unchecked so callers
        // need not declare it.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // Prints each path so the run's output lists every screen written.
        System.out.println("screen: " + file);
    }
}
