/*
 * Test helpers shared by AccountTest and BookingTest. server launches the booking server process
 * once, unless something already listens on the app's port. Other helpers tap views, pick dates
 * and times, and take each started activity in order with next. Volley delivers answers on the
 * main looper, so every wait runs that looper in a loop until a condition holds. register, signIn
 * and search chain these steps into the paths a user takes.
 */
package bookingcar.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.Socket;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Starts the server stand-in for the tests and drives the app's screens as a user does. */
final class Flow {

    /** Starts stubs/BookingServer.java on the port of Login's url string, unless one listens there. */
    static synchronized void server() throws Exception {
        // The port comes from the url resource, so the app and the server agree on it; a url with
        // no port would give -1.
        int port = URI.create(RuntimeEnvironment.getApplication().getString(R.string.url)).getPort();
        if (listening(port)) {
            return;
        }
        // Runs the server as a single-file Java source program with the running JVM, with the port
        // as its only argument and its output sent to a log file.
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/BookingServer.java", "" + port)
                .redirectErrorStream(true).redirectOutput(new File("target/booking-server.log")).start();
        // The hook kills the server process when the test JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        // Polls up to 300 times at 100 ms, about 30 s. It returns without error if the port never
        // opens, so that failure only shows later, in a request.
        for (int i = 0; i < 300 && !listening(port); i++) {
            Thread.sleep(100);
        }
    }

    private static boolean listening(int port) {
        // Any connect failure, including a refused connection, counts as not listening.
        try (Socket socket = new Socket("localhost", port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Runs the main looper, where Volley answers, until the condition holds. */
    static void await(BooleanSupplier done) throws InterruptedException {
        // At most 300 rounds with 20 ms sleeps, about 6 s plus looper work, before the final
        // assert fails the test.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Waits for the request behind the latest loading dialog to be answered. */
    static void answered() throws InterruptedException {
        // Needs a dialog to have been shown; the request counts as answered once the loading
        // dialog is dismissed.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Builds and shows the activity that was started last, after checking its class. */
    static <T extends Activity> T next(Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so each started screen is taken
        // once and in start order.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building from the intent passes its extras on; setup runs the lifecycle from create to
        // resume.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static CharSequence error(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getError();
    }

    /** Taps a field that opens a date picker and picks the date (month from 0). */
    static void pickDate(Activity activity, int id, int year, int month, int day) {
        activity.findViewById(id).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Sets the picker and presses OK as a user would, which fires the screen's date listener.
        dialog.updateDate(year, month, day);
        dialog.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    static void pickTime(Activity activity, int id, int hour, int minute) {
        activity.findViewById(id).performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    /** Opens Register the way a user does: intro, Skip, then Login's link. */
    static Register openRegister() {
        ValueProp intro = Robolectric.buildActivity(ValueProp.class).setup().get();
        intro.findViewById(R.id.skip).performClick();
        next(Login.class).findViewById(R.id.linkRegis).performClick();
        return next(Register.class);
    }

    /** Fills Register's form, with a SIM date and a photo chosen from the gallery. */
    static void fillRegister(Register register, String email, String password) {
        type(register, R.id.email, email);
        type(register, R.id.password, password);
        type(register, R.id.noSim, "SIM" + System.nanoTime());
        type(register, R.id.phone, "0812" + System.nanoTime() % 100000000);
        pickDate(register, R.id.valid, 2030, 0, 1);
        register.findViewById(R.id.linkPhoto).performClick();
        // The photo link starts a chooser for a result; its intent is kept so the result can
        // answer it.
        Intent chooser = shadowOf(register).getNextStartedActivityForResult().intent;
        // Also drops the chooser from the plain started list, so a later next does not take it.
        shadowOf(register).getNextStartedActivity();
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        // An 8 by 8 PNG is enough to serve as the chosen image.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, photo);
        Uri uri = Uri.parse("content://media/external/images/media/1");
        // Registers the bytes so that Register can open the content uri through its resolver.
        shadowOf(register.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(photo.toByteArray()));
        // Delivers the pick as RESULT_OK, with the uri as data.
        shadowOf(register).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** Registers a new user and returns the Login screen that Register opens. */
    static Login register(String email, String password) throws Exception {
        server();
        Register register = openRegister();
        fillRegister(register, email, password);
        ((CheckBox) register.findViewById(R.id.agree)).setChecked(true);
        register.findViewById(R.id.register).performClick();
        await(Flow::started);
        return next(Login.class);
    }

    /** Registers and signs in a new user; returns the MainActivity that Login opens. */
    static MainActivity signIn() throws Exception {
        // Login prefills only the email, so the password is typed again.
        Login login = register("user" + System.nanoTime() + "@kantor.co.id", "Rahasia9");
        type(login, R.id.password, "Rahasia9");
        login.findViewById(R.id.login).performClick();
        await(Flow::started);
        return next(MainActivity.class);
    }

    /** A year of its own for each run, so that runs against a long-lived server do not collide. */
    static final int YEAR = 2100 + new Random().nextInt(800);

    /** The "dd-MMM-yyyy HH:mm" that the form makes of a day of YEAR (month from 0) and a time. */
    static String time(int month, int day, String hour) {
        // Locale.US fixes English month names: time(0, 10, "08:00") gives "10-Jan-", then YEAR,
        // then " 08:00". An empty hour leaves a trailing space.
        return new SimpleDateFormat("dd-MMM-yyyy", Locale.US).format(new GregorianCalendar(YEAR, month, day).getTime())
                + " " + hour;
    }

    static boolean started() {
        // Peeks without removing, so next can still take the intent.
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
    }

    /** Fills the booking form for 08:00 to 17:30 on one day of YEAR and searches; seats is the spinner position, or -1 to leave it. */
    static <T extends Activity> T search(FragmentBooking form, int seats, int month, int day, Class<T> next) throws Exception {
        if (seats >= 0) {
            ((Spinner) form.findViewById(R.id.ukuran)).setSelection(seats);
        }
        pickDate(form, R.id.tanggal1, YEAR, month, day);
        pickTime(form, R.id.start, 8, 0);
        pickTime(form, R.id.end, 17, 30);
        type(form, R.id.use, "Rapat di klien");
        // Runs work posted by the pickers before the search click.
        shadowOf(Looper.getMainLooper()).idle();
        form.findViewById(R.id.search).performClick();
        await(Flow::started);
        // next asserts which screen was reached: ListCar from the plain form, DetailCar from
        // FragmentBooking1.
        return next(next);
    }

    /** Taps the car at a position of a grid of cars once it has loaded. */
    static void tapCar(Activity activity, int gridId, int position) throws Exception {
        GridView grid = activity.findViewById(gridId);
        // Waits until the grid holds more items than position, because cars load from the server.
        await(() -> grid.getAdapter().getCount() > position);
        grid.performItemClick(null, position, 0);
    }
}
