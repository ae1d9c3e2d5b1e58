/*
 * Zxing capture screen with a custom layout: initializeContent sets activity_coustom_capture and
 * returns its DecoratedBarcodeView, which must use the id zxing_barcode_scanner.
 */
package cn.alvarel.k12cloudslv1.activity;

import cn.alvarel.k12cloudslv1.R;

import com.journeyapps.barcodescanner.CaptureActivity;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

// 自定义扫码界面
public class CustomCaptureActivity extends CaptureActivity {

    @Override
    protected DecoratedBarcodeView initializeContent() {
        setContentView(R.layout.activity_coustom_capture);
        return (DecoratedBarcodeView)findViewById(R.id.zxing_barcode_scanner);
    }
}
