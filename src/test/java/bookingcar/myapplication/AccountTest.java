/*
 * Drives sign-up and sign-in end to end through the real screens and a local booking server. It
 * checks the on-screen errors, toasts and "MyPref" values each step leaves. Every test registers a
 * new email built from System.nanoTime, so repeated runs against the same server do not clash.
 */
package bookingcar.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    SharedPreferences pref;

    @Before
    public void setUp() throws Exception {
        // Starts the server only if nothing listens on the app's port yet, so later tests reuse
        // it.
        Flow.server();
        pref = RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
    }

    @Test
    public void registerPostsTheFormAndOpensLoginWithTheEmail() throws Exception {
        String email = "baru" + System.nanoTime() + "@kantor.co.id";
        Login login = Flow.register(email, "Rahasia9");
        assertEquals(email, Flow.text(login, R.id.email));
        // The "x" default separates a missing key from an empty one: the test passes only if the
        // key is present and empty.
        assertEquals("", pref.getString("email_regis", "x"));
    }

    @Test
    public void loginSavesTheTokenAndOpensMain() throws Exception {
        Flow.signIn();
        assertTrue(pref.getString("token", "").length() > 0);
        // Login rewrites "url" from the string resource each time it is created.
        assertEquals("http://localhost:8090/", pref.getString("url", ""));
    }

    @Test
    public void loginShowsFieldErrorsAndTheServersMessage() throws Exception {
        Login login = Flow.register("salah" + System.nanoTime() + "@kantor.co.id", "Rahasia9");
        // With both fields empty, one click sets the required error on both.
        Flow.type(login, R.id.email, "");
        login.findViewById(R.id.login).performClick();
        assertEquals(login.getString(R.string.error_field_required), Flow.error(login, R.id.email));
        assertEquals(login.getString(R.string.error_field_required), Flow.error(login, R.id.password));

        // An email without "@" fails locally, before any request is sent.
        Flow.type(login, R.id.email, "tanpa-at");
        Flow.type(login, R.id.password, "x");
        login.findViewById(R.id.login).performClick();
        assertEquals(login.getString(R.string.error_invalid_email), Flow.error(login, R.id.email));

        // The registered email with a wrong password reaches the server. Its refusal message is
        // toasted, and no screen opens.
        Flow.type(login, R.id.email, pref.getString("email", ""));
        Flow.type(login, R.id.password, "Salah99");
        login.findViewById(R.id.login).performClick();
        Flow.answered();
        assertEquals("Email atau password salah", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void registerChecksRequiredFieldsAndTerms() throws Exception {
        Register register = Flow.openRegister();
        Flow.fillRegister(register, "a" + System.nanoTime() + "@kantor.co.id", "Rahasia9");
        Flow.type(register, R.id.phone, "");
        register.findViewById(R.id.register).performClick();
        assertEquals(register.getString(R.string.error_field_required), Flow.error(register, R.id.phone));

        Flow.type(register, R.id.phone, "08123");
        register.findViewById(R.id.register).performClick();
        assertEquals("Silahkan baca syarat dan ketentuan", ShadowToast.getTextOfLatestToast());
        // The phone number is saved even though registration stopped at the unticked terms box.
        assertEquals("08123", pref.getString("contact_regis", ""));

        // Back to Login and in again: an empty password, SIM date or photo is not taken as given.
        register.findViewById(R.id.linkRegis).performClick();
        Flow.next(Login.class).findViewById(R.id.linkRegis).performClick();
        Register again = Flow.next(Register.class);
        Flow.type(again, R.id.email, "b" + System.nanoTime() + "@kantor.co.id");
        Flow.type(again, R.id.noSim, "SIM" + System.nanoTime());
        Flow.type(again, R.id.phone, "08123");
        ((CheckBox) again.findViewById(R.id.agree)).setChecked(true);
        again.findViewById(R.id.register).performClick();
        // Each of the three fields not typed again reports its own error in the same click.
        assertEquals(again.getString(R.string.error_invalid_password), Flow.error(again, R.id.password));
        assertEquals(again.getString(R.string.error_field_required), Flow.error(again, R.id.valid));
        assertEquals(again.getString(R.string.error_field_required), Flow.error(again, R.id.linkPhoto));
    }

    @Test
    public void termsShowAndBackBringsTheFormBack() throws Exception {
        Register register = Flow.openRegister();
        String email = "t" + System.nanoTime() + "@kantor.co.id";
        Flow.fillRegister(register, email, "Rahasia9");
        register.findViewById(R.id.register).performClick();

        register.findViewById(R.id.term).performClick();
        Help help = Flow.next(Help.class);
        ViewGroup content = help.findViewById(android.R.id.content);
        // The terms text is the first child of the layout's root view.
        TextView terms = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertEquals(help.getString(R.string.terms), terms.getText().toString());
        help.onBackPressed();
        Register again = Flow.next(Register.class);
        // Back from Help rebuilds Register with the typed email and the SIM date that fillRegister
        // picked.
        assertEquals(email, Flow.text(again, R.id.email));
        assertEquals("01-Jan-2030", Flow.text(again, R.id.valid));
    }
}
