package garmevo.infogeonlib.Activity;

import android.os.Bundle;

/**
 * The sales capture form: the webform fields plus code rows (code and, as the report's flags
 * enable them, barcode, volume, revenue, discount and comment).
 */
public class SalesCaptureFormActivity extends OnDemandFromActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        classType = 3;
        salesCapture = true;
        super.onCreate(savedInstanceState);
    }
}
