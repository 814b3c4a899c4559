/*
 * Checks the booking paths for a newly signed-in user per test: the home tips and car grid, the
 * search form's checks, the available cars, confirming, the booked summary, a car's schedule for a
 * day, and booking one chosen car. Each test searches its own month and day of Flow.YEAR, so
 * bookings made in one test do not change another test's car lists. Screens are reached only by
 * clicks, and each started activity is taken with Flow.next in the order it was started.
 */
package bookingcar.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The booking jobs, each on a day of its own in Flow.YEAR, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {

    MainActivity main;
    SharedPreferences pref;

    @Before
    public void signIn() throws Exception {
        // Each test starts from a new user, registered and signed in, with MainActivity built from
        // Login's intent.
        main = Flow.signIn();
        pref = RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
    }

    FragmentBooking openForm() {
        // Home's form control opens the search form.
        main.findViewById(R.id.form).performClick();
        return Flow.next(FragmentBooking.class);
    }

    /** Taps a car of the list and books it from its DetailCar; returns the Booking that opens. */
    Booking book(ListCar list, int position) throws Exception {
        Flow.tapCar(list, R.id.gridview, position);
        return confirm(Flow.next(DetailCar.class));
    }

    /** Taps DetailCar's Book and returns the Booking that opens once the server has answered. */
    Booking confirm(DetailCar detail) throws Exception {
        detail.findViewById(R.id.booking).performClick();
        // Booking only starts once the server has accepted, so the test waits for an activity to
        // be queued before taking it.
        Flow.await(Flow::started);
        return Flow.next(Booking.class);
    }

    @Test
    public void homeShowsTipsAndEveryCar() throws Exception {
        // The home pager holds four tip pages.
        assertEquals(4, ((ViewPager) main.findViewById(R.id.start_pager)).getAdapter().getCount());
        GridView grid = main.findViewById(R.id.recyclerview);
        // The grid fills from the server; six cars are expected in all.
        Flow.await(() -> grid.getAdapter().getCount() == 6);

        // Position 2 is the third car; its info screen shows name, plate and seats.
        Flow.tapCar(main, R.id.recyclerview, 2);
        InfoCar info = Flow.next(InfoCar.class);
        assertEquals("Honda Brio", Flow.text(info, R.id.mobil));
        assertEquals("B 1357 KJC", Flow.text(info, R.id.plat));
        assertEquals("4 Orang", Flow.text(info, R.id.capacity));

        openForm();
    }

    @Test
    public void searchShowsEveryEmptyFieldThenOpensTheList() throws Exception {
        FragmentBooking form = openForm();
        form.findViewById(R.id.search).performClick();
        // One click flags all five empty fields at once, not just the first one.
        for (int id : new int[]{R.id.tanggal1, R.id.tanggal2, R.id.start, R.id.end, R.id.use}) {
            assertTrue(Flow.error(form, id).length() > 0);
        }
        form.findViewById(R.id.info_location).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Jln. Sudirman"));

        // Spinner position 1 is the seven-seat choice, saved as size "7"; the window is saved as
        // the formatted pickup string.
        Flow.search(form, 1, 0, 10, ListCar.class);
        assertEquals(Flow.time(0, 10, "08:00"), pref.getString("pickup", ""));
        assertEquals("7", pref.getString("size", ""));

        // The form opened again from Home is empty: the window searched before is not sent again.
        FragmentBooking again = openForm();
        Flow.type(again, R.id.use, "Rapat di klien");
        again.findViewById(R.id.search).performClick();
        assertEquals("Select the date", Flow.error(again, R.id.tanggal1));
    }

    @Test
    public void availableCarsFitTheSeatsAndTheOddEvenRule() throws Exception {
        FragmentBooking form = openForm();
        // Turns on the odd-even filter for this search.
        form.findViewById(R.id.check).performClick();
        // The 11th is odd: of the 7-seat cars only B 1231 KJA has an odd last digit.
        ListCar list = Flow.search(form, 1, 1, 11, ListCar.class);
        // The list header shows the window with a " WIB" suffix.
        assertEquals(Flow.time(1, 11, "08:00") + " WIB", Flow.text(list, R.id.pickupTime));
        assertEquals(Flow.time(1, 11, "17:30") + " WIB", Flow.text(list, R.id.returnTime));
        Flow.tapCar(list, R.id.gridview, 0);
        // Peeked before Flow.next, so the DetailCar intent is read here without being consumed.
        assertEquals("7", shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getStringExtra("sizeCar"));
        GridView grid = list.findViewById(R.id.gridview);
        assertEquals(1, grid.getAdapter().getCount());
        DetailCar detail = Flow.next(DetailCar.class);
        assertEquals("Toyota Avanza   B 1231 KJA", Flow.text(detail, R.id.carName));

        // Edit reopens the form filled with the window and purpose just searched.
        list.findViewById(R.id.edit).performClick();
        FragmentBooking again = Flow.next(FragmentBooking.class);
        assertEquals(Flow.time(1, 11, "08:00"), Flow.text(again, R.id.tanggal1) + " " + Flow.text(again, R.id.start));
        assertEquals("Rapat di klien", Flow.text(again, R.id.use));
    }

    @Test
    public void confirmBooksTheCarSoTheNextSearchLeavesItOut() throws Exception {
        ListCar list = Flow.search(openForm(), 1, 2, 12, ListCar.class);
        Flow.tapCar(list, R.id.gridview, 0);
        DetailCar detail = Flow.next(DetailCar.class);
        assertEquals(Flow.time(2, 12, "08:00"), Flow.text(detail, R.id.waktu));
        assertEquals("7 Passengers", Flow.text(detail, R.id.capacity));
        assertEquals("Bensin penuh", Flow.text(detail, R.id.info));
        confirm(detail);

        ListCar after = Flow.search(openForm(), 1, 2, 12, ListCar.class);
        GridView grid = after.findViewById(R.id.gridview);
        // After the booking is confirmed, the same window lists two cars: the booked one is left
        // out.
        Flow.await(() -> grid.getAdapter().getCount() == 2);
    }

    @Test
    public void confirmShowsTheServersMessageAndConnectionErrors() throws Exception {
        ListCar list = Flow.search(openForm(), 0, 3, 13, ListCar.class);
        book(list, 0);

        ((GridView) list.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
        DetailCar twice = Flow.next(DetailCar.class);
        twice.findViewById(R.id.booking).performClick();
        Flow.answered();
        assertEquals("Mobil sudah dibooking pada waktu itu", ShadowToast.getTextOfLatestToast());

        // Pointing url at a port with nothing listening turns the next confirmation into a
        // connection failure, shown as the connection toast.
        pref.edit().putString("url", "http://localhost:1/").commit();
        ((GridView) list.findViewById(R.id.gridview)).performItemClick(null, 1, 0);
        DetailCar offline = Flow.next(DetailCar.class);
        offline.findViewById(R.id.booking).performClick();
        Flow.answered();
        assertEquals("Koneksi Eror", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bookedShowsTheWindowAndLeadsHome() throws Exception {
        Booking booking = book(Flow.search(openForm(), 0, 4, 14, ListCar.class), 0);
        assertEquals(Flow.time(4, 14, "08:00") + " WIB", Flow.text(booking, R.id.pickupTime));
        assertEquals(Flow.time(4, 14, "17:30") + " WIB", Flow.text(booking, R.id.returnTime));
        assertEquals("Rapat di klien", Flow.text(booking, R.id.use));
        // Back from Booking lands on home, not on DetailCar.
        booking.onBackPressed();
        Flow.next(MainActivity.class);
    }

    @Test
    public void carInfoListsTheBookingsOfAPickedDay() throws Exception {
        // Books the Toyota Agya (4 seats, fourth car) on 15 June, then looks at it from Home.
        ListCar list = Flow.search(openForm(), 0, 5, 15, ListCar.class);
        GridView cars = list.findViewById(R.id.gridview);
        Flow.await(() -> cars.getAdapter().getCount() > 0);
        int agya = 0;
        // The car is looked up by type, because the test does not fix its position in the
        // available list.
        while (!((ObjectCar) cars.getAdapter().getItem(agya)).getType().equals("Toyota Agya")) {
            agya++;
        }
        book(list, agya).onBackPressed();
        MainActivity home = Flow.next(MainActivity.class);

        // On home the same car sits at position 3.
        Flow.tapCar(home, R.id.recyclerview, 3);
        InfoCar info = Flow.next(InfoCar.class);
        // The first day InfoCar loads has no booking, so the empty-day toast appears.
        Flow.answered();
        assertEquals("Tidak ada jadwal booking", ShadowToast.getTextOfLatestToast());
        info.findViewById(R.id.tomorrow).performClick();
        Flow.answered();
        // The next day is empty too, which adds a second toast, two in all.
        assertEquals(2, ShadowToast.shownToastCount());

        // Picking the booked day lists exactly one booking.
        Flow.pickDate(info, R.id.calendar, Flow.YEAR, 5, 15);
        Flow.answered();
        ListView bookings = info.findViewById(R.id.mList);
        assertEquals(1, bookings.getAdapter().getCount());
        BookedCar booked = (BookedCar) bookings.getAdapter().getItem(0);
        // The booking's name is the signed-in email.
        assertEquals(pref.getString("email", ""), booked.getName());
        assertEquals(Flow.time(5, 15, "08:00"), booked.getPickup());
        assertFalse(booked.getContact().isEmpty());
        // ket_tanggal shows the day alone. time with an empty hour leaves a trailing space, hence
        // the trim.
        assertEquals(Flow.time(5, 15, "").trim(), Flow.text(info, R.id.ket_tanggal));

        // Book on InfoCar opens FragmentBooking1 for this car.
        info.findViewById(R.id.booking).performClick();
        Flow.next(FragmentBooking1.class);
    }

    @Test
    public void bookingAChosenCarEndsInItsDetailAndBooking() throws Exception {
        Flow.tapCar(main, R.id.recyclerview, 4);
        Flow.next(InfoCar.class).findViewById(R.id.booking).performClick();
        FragmentBooking1 form = Flow.next(FragmentBooking1.class);
        // The car at position 4 seats seven, and its form comes locked to that seat count.
        assertEquals("7 Passengers", ((Spinner) form.findViewById(R.id.ukuran)).getSelectedItem());

        // Passing -1 leaves the locked spinner alone; the search skips the list and opens the
        // car's DetailCar.
        DetailCar detail = Flow.search(form, -1, 6, 16, DetailCar.class);
        assertEquals("Suzuki Ertiga   B 9876 KJE", Flow.text(detail, R.id.carName));
        assertEquals("7 Passengers", Flow.text(detail, R.id.capacity));
        confirm(detail);
    }
}
