package dradetec;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class AdLauncherActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reports a click on the last notified ad, held in static fields, then closes. When the
        // process was killed since, the fields are empty and it only closes.
        if (DradeTecService.api != null && DradeTecService.appNextAd != null) {
            DradeTecService.api.adClicked(DradeTecService.appNextAd);
        }
        finish();
    }
}
