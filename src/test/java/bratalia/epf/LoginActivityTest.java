package bratalia.epf;

import static org.junit.Assert.assertEquals;

import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;

import bratalia.epf.Common.Storage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends EpfTest {

    @Test
    public void platformListSuggestsOnlySupportedPlatforms() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        AutoCompleteTextView platform = login.findViewById(R.id.edPlatform);
        waitFor(() -> platform.getAdapter() != null);

        assertEquals(3, Storage.platformList.size());
        ListAdapter suggestions = platform.getAdapter();
        assertEquals(2, suggestions.getCount());
        assertEquals("Bratalia Primary School", suggestions.getItem(0));
        assertEquals("Bratalia Hill School", suggestions.getItem(1));
    }
}
