package bookingcar.myapplication;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IntroTest {

    @Test
    public void launcherShowsFivePagesAndSkipOpensLogin() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("bookingcar.myapplication");
        ValueProp intro = Robolectric.buildActivity(ValueProp.class, launch).setup().get();
        assertEquals(ValueProp.class.getName(), launch.getComponent().getClassName());

        ViewPager pager = intro.findViewById(R.id.start_pager);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(5, ((ViewGroup) intro.findViewById(R.id.start_indicator)).getChildCount());
        assertEquals("Registrasi User", Flow.text(intro, R.id.title));

        intro.findViewById(R.id.skip).performClick();
        Flow.next(Login.class);
    }
}
